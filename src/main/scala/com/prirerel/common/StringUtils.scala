/*
 * Holds string and sequence helpers: grouping by a separator, greedy word wrapping over text or
 * generic token sequences, splitting a string at characters picked by a predicate, and a natural
 * sort order that compares digit runs by numeric value.
 */
package com.prirerel.common

import scala.util.matching.Regex

object StringUtils {

  /**
   * Consecutive or leading separators never start an empty group, but a trailing one leaves an
   * empty last group, so Seq(1,0,0,2,0) with sep 0 gives [[1],[2],[]], and empty input gives one
   * empty group.
   */
  def splitBySeparator[T](l: Seq[T], sep: T): Seq[Seq[T]] = {
    val b = scala.collection.mutable.ListBuffer[scala.collection.mutable.ListBuffer[T]]()
    b += scala.collection.mutable.ListBuffer[T]()

    l.foreach(e => {
      if (e == sep) {
        if (b.last.nonEmpty) {
          b += scala.collection.mutable.ListBuffer[T]()
        }
      } else {
        b.last += e
      }
    })

    b.map(_.toSeq)
  }

  /**
   * Greedy wrapping: a word joins the current line only if fits accepts the result, and a word
   * that never fits still gets a line of its own. Lines after the first begin with hangingIndent
   * and no space.
   */
  def wordwrap(fits: String => Boolean, text: String, hangingIndent: String): List[String] = {
    val output = new scala.collection.mutable.ListBuffer[String]()

    var words = text.split(" ").toList
    var builder = new StringBuilder()
    var firstWordOnLine = true

    while (words.nonEmpty) {
      if (!builder.isEmpty && !fits(builder.toString() + " " + words.head)) {
        output += builder.result()
        builder = new StringBuilder()
        builder ++= hangingIndent
        firstWordOnLine = true
      }
      if (!firstWordOnLine) {
        builder += ' '
      }
      builder ++= words.head
      firstWordOnLine = false

      words = words.tail
    }
    output += builder.result()
    output.result()
  }

  /**
   * Same greedy algorithm as the String version, with words already tokenised and space as the
   * joining element.
   */
  def wordwrap[T](fits: Seq[T] => Boolean, words_ : Seq[Seq[T]], hangingIndent: Seq[T], space: T): List[Seq[T]] = {
    val output = new scala.collection.mutable.ListBuffer[Seq[T]]

    var words: Seq[Seq[T]] = words_
    var builder: Seq[T] = Seq()
    var firstWordOnLine = true

    while (words.nonEmpty) {
      if (builder.nonEmpty && !fits(builder ++ Seq(space) ++ words.head)) {
        output += builder
        builder = hangingIndent
        firstWordOnLine = true
      }
      if (!firstWordOnLine) {
        builder = builder ++ Seq(space)
      }
      builder = builder ++ words.head
      firstWordOnLine = false

      words = words.tail
    }
    output += builder
    output.result()
  }

  abstract class StringSplitter {
    def apply(char: Char): Boolean
  }

  /**
   * Each character the splitter accepts starts a new piece that includes it, so "fooBar" with an
   * upper-case test gives ["foo","Bar"].
   */
  def splitBy(str: String, splitter: StringSplitter): List[String] = {
    val result = scala.collection.mutable.ListBuffer[scala.collection.mutable.StringBuilder]()
    result += new StringBuilder(str.head.toString)

    // The first character always opens the first piece, so this result is ignored.
    splitter(str.head)
    str.tail.foreach(c => {
      if (splitter(c)) {
        result += new StringBuilder(c.toString)
      } else {
        result.last += c
      }
    })

    result.result().map(_.result())
  }

  private val naturalOrdering = new Ordering[String] {
    // Leading run of digits, or leading run of non-digits
    def groupIt(str: String) = if (str.nonEmpty && str.head.isDigit) str.takeWhile(_.isDigit) else str.takeWhile(!_.isDigit)
    val dec: Regex = "(\\d+)".r
    // Walks both strings one run at a time until a run differs or both are used up, so "a9" sorts
    // before "a10".
    override def compare(str1: String, str2: String): Int = {
      var a = str1
      var b = str2
      var result: Option[Int] = None
      while (result.isEmpty) {
        val t1 = groupIt(a)
        val t2 = groupIt(b)
        if (t1 == "" && t2 == "") {
          result = Some(0)
        } else {
          (t1, t2) match {
            // Equal numbers may differ in length, as with "01" and "1", so each side drops its own
            // run length.
            case (dec(n1), dec(n2)) if BigInt(n1) == BigInt(n2) =>
              a = a.substring(n1.size)
              b = b.substring(n2.size)
            case (dec(n1), dec(n2)) =>
              result = Some(BigInt(n1) compare BigInt(n2))
            case (str1, str2) if str1 == str2 =>
              a = a.substring(str1.size)
              b = b.substring(str2.size)
            // Covers a digit run against a non-digit run and an exhausted string, which sorts
            // first.
            case (str1, str2) =>
              result = Some(str1.compareTo(str2))
          }
        }
      }
      result.get
    }
  }
  def naturalSort(xs: Seq[String]): Seq[String] = xs.sorted[String](naturalOrdering)
  def naturalSortBy[A](xs: Seq[A], f: A => String): Seq[A] = xs.sortBy[String](f)(naturalOrdering)
}
