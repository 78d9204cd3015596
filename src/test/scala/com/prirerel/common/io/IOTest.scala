/*
 * Tests the file helpers, plain and gzipped binary streams, and console prompts that re-ask until
 * an answer is recognised.
 */
package com.prirerel.common.io

import java.io.{ByteArrayOutputStream, File, StringReader}
import java.nio.file.Files

import org.junit.Assert._
import org.junit.Test

class IOTest {
  /**
   * JUnit makes a new instance per test, so each test gets its own temporary directory.
   */
  private val dir = Files.createTempDirectory("iotest").toFile

  @Test def fileUtils(): Unit = {
    val file = new File(dir, "notes.txt")
    Files.write(file.toPath, "hi".getBytes("UTF-8"))
    assertEquals("hi", FileUtils.read(file.getPath))
    assertEquals("default", FileUtils.read(new File(dir, "missing.txt").getPath, "default"))
    // Dotfiles and names without a dot have no extension.
    assertEquals(Seq("txt", "", ""), Seq("notes.txt", ".bashrc", "README").map(p => FileUtils.extension(p)))
    val moved = new File(dir, "sub/notes2.txt")
    // The target's sub directory does not exist yet, so rename must create it.
    assertTrue(FileUtils.rename(file, moved))
    assertEquals("hi", FileUtils.read(moved))
    assertEquals("/a/b/x.txt", FileUtils.concatPaths("/a/", "b/", "/a/x.txt"))
    assertEquals(new File(System.getProperty("user.dir")), FileUtils.currentDirectory)
    val name = "prirerel-common-test-" + System.nanoTime
    val storage = FileUtils.storageDirectory(name)
    try assertTrue(storage.isDirectory && storage.getName == "." + name) finally storage.delete()
  }

  @Test def binaryStreamsPlainAndGzipped(): Unit = {
    for (gzipped <- Seq(false, true)) {
      val file = new File(dir, "data" + gzipped)
      StreamUtils.withBinaryOutputStream(file.getPath, gzipped) { s => s.writeInt(42); s.writeBytes("abca!") }
      // readMany takes bytes while they are in "abc", and returns them along with the first byte
      // that is not.
      assertEquals((42, ("abca", '!'.toByte)),
        StreamUtils.withBinaryInputStream(file, gzipped) { s => (s.readInt(), StreamUtils.readMany(s, "abc")) })
    }
    // Without the gzip flag the file is read raw, so its first two bytes are the gzip magic
    // 0x1f8b.
    assertEquals(0x1f8b, StreamUtils.withBinaryInputStream(new File(dir, "datatrue").getPath)(_.readUnsignedShort()))
  }

  private def answering[A](input: String)(f: => A): (A, String) = {
    val out = new ByteArrayOutputStream()
    // Feeds the input to stdin and captures stdout while f runs.
    val result = Console.withIn(new StringReader(input))(Console.withOut(out)(f))
    (result, out.toString("UTF-8"))
  }

  @Test def promptsReaskUntilTheAnswerIsKnown(): Unit = {
    assertEquals(("Bob", "Name? "), answering("Bob\n")(CommandLine.prompt("Name?")))
    // A blank line and "xyz" are re-asked before "Yes" is accepted.
    assertEquals(true, answering("\nxyz\nYes\n")(CommandLine.yesno("Sure?"))._1)
    assertEquals(1, answering("z\na\n")(CommandLine.prompt("Pick", Map('a' -> 1), 2))._1)
    // A blank answer takes the default, 2.
    assertEquals(2, answering("\n")(CommandLine.prompt("Pick", Map('a' -> 1), 2))._1)
    assertEquals("red", answering("RED\n")(CommandLine.prompt("Colour", Seq("red", "blue")))._1)
    val (byNumber, out) = answering("green\n2\n")(CommandLine.prompt("Size", Seq("small" -> 1, "large" -> 2)))
    assertEquals(2, byNumber)
    // The invalid "green" makes the list of choices print a second time.
    assertEquals(2, "Your choices are 1. small or 2. large".r.findAllIn(out).size)
    assertEquals("a\nb\n", answering("")(CommandLine.print(Seq("a", "b")))._2.replace("\r", ""))
  }
}
