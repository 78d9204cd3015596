/*
 * Shared helpers: an exit mechanism that runs registered cleanup callbacks, plus numeric, timing,
 * string-formatting and byte-conversion utilities. Callbacks from atexit and atexitError go on
 * stacks, so the most recently registered runs first. exit marks itself as called, runs the
 * callbacks, then ends the JVM. A shutdown hook runs them with a failure code if the JVM stops
 * some other way.
 */
package com.prirerel

import com.prirerel.common.log._
import com.prirerel.common.geom._

import scala.annotation.tailrec
import scala.collection._

package object common {
  type Real = Double
  def toReal(x: Float): Double = x.toDouble
  def toReal(x: Double): Double = x
  val tau: Real = math.Pi * 2

  // The hook is registered when the package object first initializes, that is, on first use of any
  // member of common.
  Runtime.getRuntime.addShutdownHook(EnsureExitCalled)

  private val atexit_ = mutable.Stack[() => Unit]()
  private val atexitError_ = mutable.Stack[() => Unit]()

  def exit(successCode: Int = 0): Nothing = {
    // Must be set before sys.exit, which starts shutdown hooks; otherwise the hook would run every
    // callback a second time.
    EnsureExitCalled.exitCalled = true
    doAtExit(successCode)
    sys.exit(successCode)
  }

  /**
   * Error callbacks run first and only for a nonzero code. Each callback's Throwable is swallowed,
   * so one failing callback does not stop the rest.
   */
  private[common] def doAtExit(successCode: Int) {
    if (successCode != 0) {
      for (f <- atexitError_) {
        try {
          f()
        } catch {
          case t: Throwable =>
        }
      }
    }
    for (f <- atexit_) {
      try {
        f()
      } catch {
        case t: Throwable =>
      }
    }
  }

  private[common] object EnsureExitCalled extends Thread {
    var exitCalled = false
    override def run() {
      if (!exitCalled) {
        if (atexit_.size > 0 || atexitError_.size > 0) {
          Log(Error,
              "Please use common.exit() to exit; exiting via other methods might cause atexit() to not work properly.")
        }
        // Code 1 treats an unplanned shutdown as a failure, so error callbacks run too.
        doAtExit(1)
      }
    }
  }

  def atexit(f: () => Unit): mutable.Stack[() => Unit] = atexit_.push(f)
  def atexitError(f: () => Unit): mutable.Stack[() => Unit] = atexitError_.push(f)

  def getStackTrace(e: Exception): String = {
    val sw = new java.io.StringWriter();
    val pw = new java.io.PrintWriter(sw);
    e.printStackTrace(pw);
    return sw.toString()
  }

  def getStackTrace(): String = {
    // drop(2) removes the exception header line and this method's own frame; tail strips each
    // frame line's leading tab before re-indenting.
    getStackTrace(new Exception()).split("\n").drop(2).map("  " + _.tail).mkString("\n")
  }

  def sleep(delay: Double) = {
    val millis = (delay * 1000).floor.toLong
    // Remainder below one millisecond, e.g. 0.0015 s gives 1 ms and 500000 ns.
    val nanos = ((delay * 1000 - millis) * 1000000).floor.toInt
    assert(nanos >= 0)
    assert(nanos < 1000000)
    Thread.sleep(millis, nanos)
  }

  private def getRawTime(): Double = System.nanoTime / 1000000000.0
  private val startTime = getRawTime()
  /**
   * Seconds elapsed since the package object initialized.
   */
  def getTime(): Double = getRawTime() - startTime

  /**
   * The result is non-negative for positive b, e.g. mod(-7, 3): -7 % 3 is -1, plus 3 gives 2.
   */
  def mod(a: Int, b: Int): Int = {
    var res = a % b
    if (res < 0) res += b
    res
  }
  def mod(a: Real, b: Real): Real = {
    var res = a % b
    if (res < 0) res += b
    res
  }
  def mod(a: Float, b: Float): Float = {
    var res = a % b
    if (res < 0) res += b
    res
  }

  /**
   * Floor division: div(-7, 2) is floor(-3.5) = -4, whereas -7 / 2 gives -3.
   */
  def div(a: Int, b: Int): Int = {
    (a / b.toDouble).floor.toInt
  }

  def lerp(a: Real, b: Real, frac: Real) = (1 - frac) * a + frac * b
  def lerp(a: Float, b: Float, frac: Float) = (1 - frac) * a + frac * b

  /**
   * Maps x linearly from [x0, x1] onto [y0, y1], e.g. x0=0, x1=10, y0=0, y1=100, x=3 gives 30; x0
   * equal to x1 divides by zero.
   */
  def lerp(x0: Real, x1: Real, y0: Real, y1: Real, x: Real): Double = {
    y0 + (y1 - y0) * (x - x0) / (x1 - x0)
  }

  /**
   * Keeps calling generator until checker accepts a value, so it never returns if no accepted
   * value is ever produced.
   */
  def satisfy[T](generator: () => T, checker: T => Boolean): T = {
    var x = generator()
    while (!checker(x))
      x = generator()
    x
  }

  def cycle[T](xs: Seq[T]): Stream[T] = {
    // Lazily repeats xs end to end without limit, so callers must take a finite prefix.
    Stream.continually(xs.toStream).flatten
  }

  val epsilon: Real = 1e-8
  def isClose(a: Real, b: Real, epsilon: Real = epsilon) = math.abs(a - b) < epsilon

  def clamp(min: Int, max: Int, x: Int): Int = math.max(math.min(x, max), min)
  def clamp(min: Real, max: Real, x: Real): Real = math.max(math.min(x, max), min)
  def clamp(min: Float, max: Float, x: Float): Float = math.max(math.min(x, max), min)

  def closedClosedRange(min: Real, max: Real, x: Real): Boolean = (x >= min && x <= max)
  def closedOpenRange(min: Real, max: Real, x: Real): Boolean = (x >= min && x < max)
  def openClosedRange(min: Real, max: Real, x: Real): Boolean = (x > min && x <= max)
  def openOpenRange(min: Real, max: Real, x: Real): Boolean = (x > min && x < max)

  def round(p: Vec2, decimals: Int): String = "(" + round(p.x, decimals) + "," + round(p.y, decimals) + ")"
  def round(p: Vec2, a: Real, decimals: Int): String = "(" + round(p, decimals) + ";  " + round(a, decimals) + ")"
  def round(x: Real, decimals: Int): String = {
    // pads the rounded value with zeros up to the requested number of decimals
    val str = (((x * math.pow(10, decimals)).round) / math.pow(10, decimals)).toString
    // Counts digits after the point, e.g. round(1.5, 2): 150 / 100 gives "1.5", one decimal, so
    // one zero is appended for "1.50".
    val numDecimals = str.drop(str.indexOf(".") + 1).size
    str + ("0" * (decimals - numDecimals))
  }
  def round(a: Vec2, b: Vec2, decimals: Int): String = round(a, decimals) + " - " + round(b, decimals)
  def round(xs: Array[Vec2], decimals: Int): String = {
    xs.map(x => round(x, decimals)).mkString(", ")
  }
  def round(x: LineSegment): String = "(" + round(x.a) + ", " + round(x.b) + ")"
  def round(x: (_, _), decimals: Int): String = x match {
    case (p : Vec2, a : Real) => round(p, a, decimals)
    case (a : Vec2, b : Vec2) => round(a, b, decimals)
    // Any other pair yields this message instead of throwing.
    case _ => s"Type error in round"
  }
  def round(p: Vec2): String = round(p, 2)
  def round(p: Vec2, a: Real): String = round(p, a, 2)
  def round(x: Real): String = round(x, 2)
  def round(a: Vec2, b: Vec2): String = round(a, b, 2)
  def round(x: (_, _)): String = round(x, 2)

  /**
   * The first element is always kept; each later one is kept when pred(previous input element, it)
   * holds, where prev is the preceding input, not the last kept element. An empty seq fails on
   * head.
   */
  def filterAdjacent[A](seq: Seq[A], pred: (A, A) => Boolean): Seq[A] = {
    var result = mutable.ArrayBuffer[A]()
    result += seq.head
    var prev = seq.head
    for (x <- seq.tail) {
      if (pred(prev, x))
        result += x
      prev = x
    }
    result.toSeq
  }

  // Brings a - b into the range [-mod/2, mod/2)
  def compareMod(mod: Double, a: Double, b: Double): Double = {
    @tailrec
    def compareMod2(x: Double): Double = {
      if (x < -mod / 2)
        compareMod2(x + mod)
      else if (x >= mod / 2)
        compareMod2(x - mod)
      else
        x
    }
    // Recursion adds or subtracts mod until in range, e.g. compareAngles(0.1, tau - 0.1): 0.2 -
    // tau is below -pi, so tau is added, giving 0.2.
    compareMod2(a - b)
  }
  def compareAngles(a: Real, b: Real) = compareMod(tau, a, b)

  def hex2bytes(hex: String): Array[Byte] = {
    // Non-hex characters such as spaces or colons are stripped first, then digits are paired; an
    // odd count leaves a lone last digit parsed by itself.
    hex.replaceAll("[^0-9A-Fa-f]", "").sliding(2, 2).map(Integer.parseInt(_, 16).toByte).toArray
  }
  def bytes2hex(bytes: Array[Byte], sep: Option[String] = None): String = {
    if (sep == None)
      bytes.map("%02x".format(_)).mkString
    else
      bytes.map("%02x".format(_)).mkString(sep.get)
  }

  def toBytes(str: String): Array[Byte] = str.getBytes("UTF-8")
  def fromBytes(bytes: Array[Byte]): String = new String(bytes, "UTF-8")

  def formatList(sep: String, xs: Seq[String]): String = {
    xs.size match {
      case 0 => ""
      case 1 => xs.head
      // formatList("and", Seq("a", "b", "c")) gives "a, b and c".
      case _ => xs.init.mkString(", ") + " " + sep + " " + xs.last
    }
  }
}
