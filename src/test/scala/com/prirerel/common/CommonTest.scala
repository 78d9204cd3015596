/*
 * Tests the package-level helpers: exit callbacks and the shutdown hook, number and range
 * functions, rounding to strings, list formatting, sequence utilities, hex and byte conversion,
 * timing and stack traces.
 */
package com.prirerel.common

import com.prirerel.common.geom.{LineSegment, Vec2}
import org.junit.Assert._
import org.junit.Test

class CommonTest {
  /**
   * Code 0 runs only the atexit callbacks, newest first. A nonzero code runs the atexitError ones
   * before them, also newest first, and one that throws does not stop the rest.
   */
  @Test def errorCallbacksRunFirstLastRegisteredFirstPastAThrowingOne(): Unit = {
    val ran = collection.mutable.ArrayBuffer[String]()
    atexit(() => ran += "normal1")
    atexit(() => ran += "normal2")
    atexitError(() => ran += "error1")
    atexitError(() => throw new RuntimeException("callback fails"))
    atexitError(() => ran += "error2")
    doAtExit(0)
    assertEquals(Seq("normal2", "normal1"), ran)
    // Callbacks stay registered after doAtExit, so the second call runs them again.
    ran.clear()
    doAtExit(1)
    assertEquals(Seq("error2", "error1", "normal2", "normal1"), ran)
  }

  @Test def shutdownHookRunsTheCallbacksOnlyWhenExitWasNotCalled(): Unit = {
    var runs = 0
    atexitError(() => runs += 1)
    // Removing the hook proves EnsureExitCalled was registered with the JVM, and keeps it from
    // running again at shutdown.
    assertTrue(Runtime.getRuntime.removeShutdownHook(EnsureExitCalled))
    EnsureExitCalled.run()
    assertEquals(1, runs)
    EnsureExitCalled.exitCalled = true
    EnsureExitCalled.run()
    assertEquals(1, runs)
  }

  @Test def numberHelpers(): Unit = {
    // mod gives a non-negative result for a positive divisor, and div floors, so -7 / 2 is -4
    // rather than -3.
    assertEquals(4, mod(-1, 5))
    assertEquals(0.5, mod(-1.5, 2.0), 1e-12)
    assertEquals(-4, div(-7, 2))
    assertEquals(2.5, lerp(2.0, 3.0, 0.5), 1e-12)
    assertEquals(25.0, lerp(0, 10, 20, 30, 5), 1e-12)
    assertEquals(3, clamp(0, 3, 7))
    assertTrue(closedClosedRange(0, 1, 1) && closedOpenRange(0, 1, 0) && openClosedRange(0, 1, 1) && openOpenRange(0, 1, 0.5))
    assertFalse(closedOpenRange(0, 1, 1) || openClosedRange(0, 1, 0) || openOpenRange(0, 1, 0))
    assertTrue(isClose(1.0, 1.0 + 1e-9))
    assertEquals(-5.0, compareMod(10, 5, 0), 1e-12)
    // 0.1 and tau - 0.1 are 0.2 apart across the wrap, not tau - 0.2.
    assertEquals(0.2, compareAngles(0.1, tau - 0.1), 1e-12)
  }

  @Test def roundAndFormatList(): Unit = {
    assertEquals("3.142", round(math.Pi, 3))
    // The two arguments here are auto-tupled into one pair, printed with the default two digits,
    // which matches the explicit tuple form below.
    assertEquals("((1.00,2.00);  3.00)", round(Vec2(1, 2), 3.0))
    assertEquals("((1.0,2.0);  3.0)", round((Vec2(1, 2), 3.0), 1))
    assertEquals("(0.0,0.0), (1.0,1.0)", round(Array(Vec2(0, 0), Vec2(1, 1)), 1))
    assertEquals("((0.00,0.00), (1.00,2.00))", round(LineSegment(Vec2(0, 0), Vec2(1, 2))))
    assertEquals("a, b and c", formatList("and", Seq("a", "b", "c")))
    assertEquals("", formatList("or", Seq()))
  }

  @Test def sequenceHelpers(): Unit = {
    assertEquals(Seq(1, 3, 2), filterAdjacent(Seq(1, 1, 3, 3, 2), (a: Int, b: Int) => a != b))
    assertEquals(Seq(1, 2, 1, 2, 1), cycle(Seq(1, 2)).take(5).toList)
    val numbers = Iterator.from(1)
    assertEquals(4, satisfy(() => numbers.next(), (x: Int) => x % 4 == 0))
  }

  @Test def bytesAndHex(): Unit = {
    assertArrayEquals(Array[Byte](1, -1, 16), hex2bytes("01:ff:10"))
    assertEquals("01ff10", bytes2hex(Array[Byte](1, -1, 16)))
    assertEquals("01 ff 10", bytes2hex(Array[Byte](1, -1, 16), Some(" ")))
    assertEquals("h\u00e9llo", fromBytes(toBytes("h\u00e9llo")))
  }

  @Test def timeAndStackTraces(): Unit = {
    val start = getTime()
    sleep(1.025)
    assertTrue(getTime() - start >= 1.025)
    assertTrue(getStackTrace(), getStackTrace().startsWith("  at com.prirerel.common.CommonTest.timeAndStackTraces("))
    assertTrue(getStackTrace(new Exception("boom")).startsWith("java.lang.Exception: boom"))
  }
}
