/*
 * Immutable RGBA colors whose Real channels are expected to lie in 0..1. Every operation returns a
 * new Color, and most of them change only r, g and b while passing alpha through unchanged. The
 * companion object builds colors from components, from a single gray level or from HSV, and holds
 * the named constants.
 */
package com.prirerel.common

import java.awt.{Color => AWTColor}

import com.prirerel.common.log.Log

/** Determines an RGB color with alpha. */
class Color(val r: Real, val g: Real, val b: Real, val a: Real) {

  /** All components are from 0 to 1 */
  def asFloatArray: Array[Float] = Array[Float](r.toFloat, g.toFloat, b.toFloat, a.toFloat)

  def awtColor: AWTColor = new AWTColor(r.toFloat, g.toFloat, b.toFloat, a.toFloat)

  /**
   * Alpha is not passed through f, so map(_ + m) in hsv raises only the color channels.
   */
  def map(f: Real => Real): Color = Color(f(r), f(g), f(b), a)

  def witha(a: Real): Color = Color(r, g, b, a)

  def *(x: Real): Color = Color(r * x, g * x, b * x, a)

  def /(x: Real): Color = Color(r / x, g / x, b / x, a)

  /**
   * Moves each color channel toward 1 by fraction x, which gives the same result as light(x).
   */
  def desaturate(x: Real): Color = Color(com.prirerel.common.lerp(r, 1, x), com.prirerel.common.lerp(g, 1, x), com.prirerel.common.lerp(b, 1, x), a)

  /**
   * Shifts r, g and b by x and clamps each one into 0..1, so white + 0.2 stays white.
   */
  def +(x: Real): Color = Color(clamp(0, 1, r + x), clamp(0, 1, g + x), clamp(0, 1, b + x), a)

  def -(x: Real): Color = this + (-x)

  /** Alpha blend.  `this` is the background and `other` is in the foreground. */
  def +(other: Color): Color = Color(
    r * (1 - other.a) + other.r * other.a,
    g * (1 - other.a) + other.g * other.a,
    b * (1 - other.a) + other.b * other.a,
    1 - (1 - a) * (1 - other.a)
  )

  private def **(x: Real): Color = Color(r * x, g * x, b * x, a * x)

  /**
   * Mean of r, g and b weighted by alpha, so opaque gray gives 0.5 and a fully transparent color
   * gives 0.
   */
  def brightness: Double = a * (r + g + b) / 3

  def dark(x: Real): Color = Color(com.prirerel.common.lerp(r, 0, x), com.prirerel.common.lerp(g, 0, x), com.prirerel.common.lerp(b, 0, x), a)

  def light(x: Real): Color = Color(com.prirerel.common.lerp(r, 1, x), com.prirerel.common.lerp(g, 1, x), com.prirerel.common.lerp(b, 1, x), a)

  def dark: Color = dark(0.5)
  def light: Color = light(0.5)

  /**
   * Each channel, alpha too, comes out as (1 - frac) * this + frac * other.
   */
  def lerp(other: Color, frac: Real): Color = Color(com.prirerel.common.lerp(r, other.r, frac), com.prirerel.common.lerp(g, other.g, frac), com.prirerel.common.lerp(b, other.b, frac), com.prirerel.common.lerp(a, other.a, frac))

  /**
   * Alpha is not carried over, and the default in apply makes the result opaque.
   */
  def inverse: Color = Color(1 - r, 1 - g, 1 - b)
}

object Color {
  def apply(r: Real, g: Real, b: Real, a: Real = 1): Color = new Color(r, g, b, a)

  def apply(value: Real): Color = apply(value, value, value)

  /**
   * A negative s uses |s| and turns the hue half a circle. For h = 0.5 and s = v = 1: h2 = 3, d =
   * 0 and x = 1, so sector 3 gives Color(0, 1, 1), and m = 0 leaves it cyan.
   */
  def hsv(h: Real, s: Real = 1, v: Real = 1, a: Real = 1): Color = {
    val s2 = s.abs
    val c = v * s2
    val h2 = mod(h + (if(s < 0) 1.0 / 2 else 0), 1) * 6
    val d = mod(h2, 2) - 1
    val x = c * (1 - d.abs).toFloat
    val m = v - c
    val color = h2.toInt match {
      case 0 => Color(c, x, 0, a)
      case 1 => Color(x, c, 0, a)
      case 2 => Color(0, c, x, a)
      case 3 => Color(0, x, c, a)
      case 4 => Color(x, 0, c, a)
      // Sector 6 is accepted as well as 5, which catches h2 landing exactly on 6.
      case 5 | 6 => Color(c, 0, x, a)
      case _ => Log.abort(s"Internal error in hsv: $h2")
    }
    color.map(_ + m)
  }

  val black: Color = Color(0)
  val white: Color = Color(1)
  val gray: Color = Color(1 / 2.0)
  val red: Color = Color(1, 0, 0)
  val green: Color = Color(0, 1, 0)
  val blue: Color = Color(0, 0, 1)
  val yellow: Color = Color(1, 1, 0)
  val cyan: Color = Color(0, 1, 1)
  val magenta: Color = Color(1, 0, 1)
  val orange: Color = Color(1, 0.5, 0)
}
