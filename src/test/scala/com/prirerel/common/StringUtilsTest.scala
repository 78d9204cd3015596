/*
 * Tests splitting, word wrapping and natural sorting in StringUtils.
 */
package com.prirerel.common

import com.prirerel.common.StringUtils._
import org.junit.Assert._
import org.junit.Test

class StringUtilsTest {
  @Test def splitting(): Unit = {
    assertEquals(Seq(Seq('a'), Seq('b'), Seq()), splitBySeparator(Seq('-', 'a', '-', '-', 'b', '-'), '-'))
    assertEquals(List("Hello", "World", "Foo"), splitBy("HelloWorldFoo", new StringSplitter { def apply(c: Char) = c.isUpper }))
  }

  @Test def wordwrapKeepsAnOverlongWordAndIndentsFollowingLines(): Unit = {
    // The predicate decides whether a line fits. The overlong word still gets its own line, and
    // continuation lines start with the indent.
    assertEquals(List("aaa bb", "  cc", "  dddddddd"), wordwrap((s: String) => s.length <= 6, "aaa bb cc dddddddd", "  "))
    assertEquals(List(Seq(1, 1, 9, 2), Seq(0, 3, 3)), wordwrap((s: Seq[Int]) => s.size <= 4, Seq(Seq(1, 1), Seq(2), Seq(3, 3)), Seq(0), 9))
  }

  @Test def naturalSortComparesDigitRunsByValue(): Unit = {
    // Digit runs compare by value, so file2 precedes file10, and File1 sorts before file1.
    assertEquals(Seq("File1", "file1", "file1b", "file2", "file10"), naturalSort(Seq("file10", "file2", "File1", "file1b", "file1")))
    assertEquals(Seq(1 -> "a9", 2 -> "a10"), naturalSortBy(Seq(2 -> "a10", 1 -> "a9"), (p: (Int, String)) => p._2))
    // A 14-digit run, beyond Int range, still compares by value after 9.
    assertEquals(Seq("t9", "t20261214000000"), naturalSort(Seq("t20261214000000", "t9")))
  }
}
