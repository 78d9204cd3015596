/*
 * Tests console and file logging with separate levels and exclusions, the fatal abort, assert and
 * require paths, and the FPS logger.
 */
package com.prirerel.common.log

import java.io.{ByteArrayOutputStream, File}

import com.prirerel.common.{doAtExit, sleep}
import org.junit.Assert._
import org.junit.Test

class LogTest {
  private def console(f: => Unit): String = {
    val out = new ByteArrayOutputStream()
    Console.withOut(out)(f)
    out.toString("UTF-8")
  }

  @Test def logsToConsoleAndFileEachWithItsOwnLevelAndExclusions(): Unit = {
    val file = new File("log.txt")
    // log.txt is appended to, so only the text past its old length is checked.
    val before = file.length
    Log.excludeComponent("quiet")
    Log.fileExcludeComponent("secret")
    val out = console {
      Log("net", "hello\nworld")
      Log(Debug, "hidden")
      Log("quiet", "in the file only")
      Log("secret", "on the console only")
      Log(Warn, "careful")
      Log("next")
    }
    // A multiline message gets the component prefix and time on each line.
    assertTrue(out, out.matches("(?s).*net.*\\] t=\\d+\\.\\d\\d: hello\n.*net.*\\] t=\\d+\\.\\d\\d: world\n.*"))
    // Debug is below the console level, and "quiet" is excluded from the console only.
    assertFalse(out.contains("hidden") || out.contains("in the file only"))
    assertTrue(out.contains("on the console only") && out.contains("  at com.prirerel.common.log.LogTest"))
    doAtExit(0)
    // The file is read after doAtExit(0), and its callbacks must have left all the lines in it.
    val text = scala.io.Source.fromFile(file).mkString.substring(before.toInt)
    for ((component, message) <- Seq("net" -> "hello", "net" -> "world", "debug" -> "hidden",
                                     "quiet" -> "in the file only", "warn" -> "careful", "info" -> "next"))
      // File lines carry no styling. Messages with only a level use the level name, and
      // Log("next") is logged as info.
      assertTrue(text, text.split("\n").exists(_.matches(s"\\[$component\\] t=[\\d.]+: $message")))
    assertFalse(text.contains("on the console only"))
    assertFalse(text, text.contains(")["))
  }

  @Test def fatalPathsLogAndThenShowTheDialog(): Unit = {
    def prefixed(out: String, component: String, message: String) =
      out.contains(component + com.prirerel.common.io.CommandLine.ResetStyles + "] t=") && out.contains(message)
    val calls = Seq[(() => Unit, String, String)](
      (() => Log.abort("net", "broken"), "net", "broken"),
      (() => Log.assert(false, "state", "bad state"), "state", "Assertion failed: bad state"),
      (() => Log.require(false, "input", "bad input"), "input", "Requirement failed: bad input"))
    for ((call, component, message) <- calls) {
      val out = console {
        // Each fatal path logs first, then throws HeadlessException here because the dialog can't
        // open without a display.
        try { call(); fail() } catch { case _: java.awt.HeadlessException => }
      }
      assertTrue(out, prefixed(out, component, message))
    }
    val out = console { Log.assert(true); Log.desire(false, "audio", "nice to have") }
    // A passing assert prints nothing, and a failed desire only logs.
    assertTrue(out, prefixed(out, "audio", "Desire failed: nice to have") && !out.contains("Assertion failed"))
  }

  @Test def fpsLoggerReportsTheRateSinceTheLastLog(): Unit = {
    val fps = new FPSLogger(0.05)
    val out = console { for (_ <- 1 to 10) { fps.update(); sleep(0.01) } }
    assertTrue(out, out.contains("FPS: "))
    // Ten frames about 0.01 s apart give roughly 100 FPS; the wide bounds allow for timing jitter.
    assertTrue(fps.lastFPS.toString, fps.lastFPS > 20 && fps.lastFPS < 200)
  }
}
