/*
 * Provides file, stream and console helpers as three stateless objects. FileUtils reads whole
 * files as text, takes file extensions, picks a per-user storage directory and rewrites paths.
 * StreamUtils opens a binary data stream, gzip-wrapped if asked, passes it to a callback and
 * closes it afterwards; it also scans bytes from such a stream. CommandLine wraps console input
 * and output, and its prompts repeat until the reply matches a choice. It also holds terminal
 * escape strings for colors.
 */
package com.prirerel.common

import log._
import scala.io.Source
import java.io.{Console => _, _}
import java.util.zip._

package object io {
  object FileUtils {
    def read(file : File) : String = {
      // Directories and missing paths are rejected here, before Source opens anything.
      Log.require(file.isFile, "Trying to read something that's not a file!")
      val src = Source fromFile file
      // close runs in finally, so the source is released even when mkString throws.
      try src.mkString finally src.close()
    }
    def read(path : String) : String = { read(new File(path)) }

    def read(file : File, default : String) : String = {
      // Only existence is tested, so an existing directory still goes on to the isFile check in
      // read(file).
      if (!file.exists)
        default
      else
        read(file)
    }
    def read(path : String, default : String) : String = {
      read(new File(path), default)
    }

    def extension(path : String) : String = {
      val i = path.lastIndexOf('.')
      // Uses i > 0 rather than >= 0, so a leading dot gives no extension. For example ".bashrc"
      // gives "", "a.tar.gz" gives "gz" and "README" gives "".
      if (i > 0)
        path.substring(i+1)
      else
        ""
    }

    def extension(file : File) : String = extension(file.getPath())

    def storageDirectory(appname : String) : File = {
      // Windows is recognised by "WIN" in the upper-cased os.name. Other systems get a hidden
      // dot-directory under the home directory.
      val OS = System.getProperty("os.name").toUpperCase()
      val dir = {
        if (OS.contains("WIN"))
          new File(System.getenv("AppData"), appname)
        else
          new File(System.getProperty("user.home"), "." + appname)
      }
      // The mkdir result is ignored, so a directory that already exists is reused. Parent
      // directories are not created.
      dir.mkdir();
      dir
    }

    def currentDirectory = new File(System.getProperty("user.dir"))

    def rename(file : File, newFile : File) = {
      newFile.getParentFile.mkdirs()
      // Creates the target's parent directories first, then returns renameTo's success flag.
      file.renameTo(newFile)
    }

    //From fullpath baseDir/file, create baseDir/insertDir/file
    def concatPaths(baseDir : String, insertDir : String, file : String) = {
      if (!(file startsWith baseDir))
        Log.abort("In concatPaths, the filename must start with baseDir.")
      // No separator is added, so the slashes must come with the arguments. For example "/data/",
      // "out/" and "/data/a.txt" give "/data/out/a.txt".
      baseDir + insertDir + (file drop baseDir.size)
    }
  }

  object StreamUtils {
    //gzipped defaults to false if not present
    def withBinaryOutputStream(filename : String, gzipped : Boolean)(fn : DataOutputStream => Unit) : Unit = {
      withBinaryOutputStream(new File(filename), gzipped)(fn)
    }

    def withBinaryOutputStream(filename : String)(fn : DataOutputStream => Unit) : Unit = {
      withBinaryOutputStream(new File(filename), false)(fn)
    }

    def withBinaryOutputStream(file : File, gzipped : Boolean = false)(fn : DataOutputStream => Unit) : Unit = {
      val file_output_stream = new FileOutputStream(file)
      val output_stream : OutputStream = {
        if (gzipped)
          new GZIPOutputStream(file_output_stream)
        else
          file_output_stream
      }
      // Closing this outer stream also closes the gzip and file streams beneath it, which flushes
      // the gzip trailer.
      val stream = new DataOutputStream(output_stream)
      try fn(stream)
      finally stream.close()
    }

    def withBinaryInputStream[a](filename : String, gzipped : Boolean)(fn : DataInputStream => a) : a = {
      withBinaryInputStream(new File(filename), gzipped)(fn)
    }

    def withBinaryInputStream[a](filename : String)(fn : DataInputStream => a) : a = {
      withBinaryInputStream(new File(filename), false)(fn)
    }

    def withBinaryInputStream[a](file : File, gzipped : Boolean = false)(fn : DataInputStream => a) : a = {
      val file_input_stream = new FileInputStream(file)
      val input_stream : InputStream = {
        if (gzipped)
          // The GZIPInputStream constructor reads the header. If that fails, no wrapper exists yet
          // to close the file, so it is closed here.
          try new GZIPInputStream(file_input_stream) catch { case e : IOException => file_input_stream.close(); throw e }
        else
          file_input_stream
      }
      val stream = new DataInputStream(input_stream)
      try fn(stream) finally stream.close()
    }

    //Read characters from stream which are specified as allowed into a string which is returned, along
    //with the first character which is not allowed.
    def readMany(stream : DataInputStream, allowed : String) : (String, Byte) = {
      // Each byte is read as a char, and the first disallowed byte is consumed and returned. With
      // allowed "0123456789" and input "42,", the result is ("42", ','). Reaching the end of the
      // stream makes readByte throw.
      val input = new StringBuilder();
      var in : Byte = stream.readByte()
      while (allowed contains in.toChar) {
        input += in.toChar
        in = stream.readByte()
      }
      (input.toString, in)
    }
  }

  object CommandLine {
    def flush() : Unit = {
      Console.flush()
    }

    def print(str : String) : Unit = {
      Console.print(str)
    }

    def print(lines : Seq[String]) : Unit = {
      for (line <- lines)
        println(line)
    }

    def println(str : String) : Unit = {
      Console.println(str)
    }

    def readLine() : String = {
      Console.readLine()
    }

    def prompt(str : String) : String = {
      //Add a space to the end if there isn't already one.
      if (str.last.isWhitespace)
        print(str)
      else
        print(str + " ")
      flush()
      readLine()
    }

    def prompt[A](str : String, choices : Map[Char, A]) : A = {
      var result : Option[A] = None
      // Only the lower-cased first character is looked up, so keys must be lower case to match. An
      // empty reply asks again.
      while (!result.isDefined) {
        val response = prompt(str)
        if (response.size >= 1) {
          result = choices.get(response.head.toLower)
        }
      }
      result.get
    }

    def prompt[A](str : String, choices : Map[Char, A], default : A) : A = {
      val response = prompt(str)
      if (response.size >= 1)
        // getOrElse evaluates its fallback lazily, so recursion happens only when the key is
        // unknown. An empty reply returns the default.
        choices.getOrElse(response.head.toLower, prompt(str, choices, default))
      else
        default
    }

    //Prompt with a list of strings, returning the chosen one.
    def prompt(str : String, choices : Seq[String]) : String = {
      // Each string serves as both its label and its value.
      prompt(str, choices map (x => (x, x)))
    }

    def prompt[A](choices : Seq[(String, A)]) : A = {
      prompt("", choices)
    }

    def prompt[A](str : String, choices : Seq[(String, A)]) : A = {
      if (!str.isEmpty)
        println(str)

      println("Your choices are " +
        formatList("or",
          choices.zipWithIndex map (_ match {
            case ((s1, _), i) => (i+1) + ". " + s1
          })
        )
      )

      val response = readLine()
      (choices map (x => (x._1.toLowerCase, x._2))).toMap get response.toLowerCase match {
        case Some(value) => value
        case None => {
          try {
            val i = response.toInt - 1
            if (choices.isDefinedAt(i))
              choices(i)._2
            else
              // Passes an empty header, so a retry reprints only the numbered choices.
              prompt("", choices)
          }
          catch {
            case x : NumberFormatException => prompt("", choices)
          }
        }
      }
    }

    /**
     * Asks again until the reply starts with y or n.
     */
    def yesno(str : String) : Boolean = prompt(str, Map('y' -> true, 'n' -> false))

    //Terminal color escape codes
    val Black = "\u001b[30m"
    /**
     * Each bright variant is the base color code followed by the bold attribute code.
     */
    val DarkGray = "\u001b[30m\u001b[1m"
    val LightGray = "\u001b[37m"
    val White = "\u001b[37m\u001b[1m"
    val DarkRed = "\u001b[31m"
    val Red = "\u001b[31m\u001b[1m"
    val DarkGreen = "\u001b[32m"
    val Green = "\u001b[32m\u001b[1m"
    val DarkBlue = "\u001b[34m"
    val Blue = "\u001b[34m\u001b[1m"
    val DarkCyan = "\u001b[36m"
    val Cyan = "\u001b[36m\u001b[1m"
    val DarkMagenta = "\u001b[35m"
    val Magenta = "\u001b[35m\u001b[1m"
    val DarkYellow = "\u001b[33m"
    val Yellow = "\u001b[33m\u001b[1m"

    val Underlined = "\u001b[4m"
    /**
     * Clears both color and underline, so append it after styled text.
     */
    val ResetStyles = "\u001b[0m"
  }
}
