/*
 * Checks Color arithmetic, blends, HSV construction and the named colours against expected channel
 * values.
 */
package com.prirerel.common

import org.junit.Assert._
import org.junit.Test

class ColorTest {
  /**
   * Compares all four channels with a 1e-9 tolerance, since the expected values come out of double
   * arithmetic.
   */
  private def assertColor(expected: Color, actual: Color): Unit =
    assertArrayEquals(Array(expected.r, expected.g, expected.b, expected.a), Array(actual.r, actual.g, actual.b, actual.a), 1e-9)

  @Test def colorArithmeticAndBlends(): Unit = {
    val c = Color(0.4, 0.6, 0.8, 0.5)
    assertColor(Color(0.8, 1.2, 1.6, 0.5), c * 2)
    // Blue 0.8 + 0.3 gives 1 and red 0.4 - 0.5 gives 0, so scalar + and - clamp, while * 2 keeps
    // 1.6; alpha stays 0.5 in all three.
    assertColor(Color(0.7, 0.9, 1, 0.5), c + 0.3)
    assertColor(Color(0, 0.1, 0.3, 0.5), c - 0.5)
    assertColor(Color(0.25, 0.35, 0.45, 0.75), c + Color(0.1, 0.1, 0.1, 0.5))
    assertColor(Color.red, Color.blue + Color.red)
    assertColor(Color(0.25), Color.black.lerp(Color.white, 0.25))
    assertColor(Color(0.2, 0.3, 0.4, 0.5), c.dark)
    assertColor(Color(0.7, 0.8, 0.9, 0.5), c.light)
    assertColor(Color(0.55, 0.7, 0.85, 0.5), c.desaturate(0.25))
    assertColor(Color(0.6, 0.4, 0.2, 1), c.inverse)
    assertEquals(0.3, c.brightness, 1e-9)
    assertArrayEquals(Array(0.4f, 0.6f, 0.8f, 0.5f), c.asFloatArray, 1e-6f)
    assertEquals(java.awt.Color.ORANGE.getRGB, Color(1, 200 / 255.0, 0).awtColor.getRGB)
  }

  @Test def hsvAndNamedColours(): Unit = {
    assertColor(Color.red, Color.hsv(0))
    assertColor(Color.green, Color.hsv(1 / 3.0))
    assertColor(Color(0.5, 1, 0), Color.hsv(0.25))
    assertColor(Color(1, 0.5, 0.5, 0.5), Color.hsv(1, 0.5, 1, 0.5))
    // A negative saturation turns hue 0 into cyan, the opposite hue.
    assertColor(Color.cyan, Color.hsv(0, -1))
    assertColor(Color.red, Color.hsv(-1e-17))
    assertColor(Color(0.5, 0.5, 0.5), Color.gray)
    assertColor(Color(1, 0.5, 0), Color.orange)
  }
}
