/*
 * Holds one shared scala.util.Random, and nextInt(n) returns a value in [0, n).
 */
package com.prirerel.common.random

object Random {
  private val random = new scala.util.Random()

  def nextInt(n: Int): Int = random.nextInt(n)
}
