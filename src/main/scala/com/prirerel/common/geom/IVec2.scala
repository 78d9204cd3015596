package com.prirerel.common.geom

import java.lang.Math._

import com.prirerel.common.div

object IVec2 {
  def apply(size: Int): IVec2 = IVec2(size, size)

  val zero: IVec2 = IVec2(0, 0)

  val xAxis: IVec2 = IVec2(1, 0)
  val yAxis: IVec2 = IVec2(0, 1)
}

/**
 * Arithmetic is Int and wraps silently on overflow.
 */
case class IVec2(x: Int, y: Int) {
  def +(other: IVec2) = IVec2(x + other.x, y + other.y)
  def -(other: IVec2) = IVec2(x - other.x, y - other.y)
  def *(scalar: Int) = IVec2(x * scalar, y * scalar)
  /**
   * Int division truncates toward zero, e.g. -3 / 2 is -1.
   */
  def /(scalar: Int) = IVec2(x / scalar, y / scalar)

  def dot(other: IVec2) = x * other.x + y * other.y
  def cross(other: IVec2) = x * other.y - y * other.x //analagous to 3D cross product, but z is assumed to be 0, thus only z is nonzero, and return val is the magnitude of z
  def vproj(other: IVec2) = other * dot(other)
  /**
   * dot is Int but length is Double, so the quotient is a Double.
   */
  def sproj(other: IVec2) = dot(other) / other.length

  def complexMult(other: IVec2) = IVec2(x * other.x - y * other.y, x * other.y + y * other.x)
  //these operations aren't mathematically meaningful, but are useful nonetheless
  def componentMult(other: IVec2) = IVec2(x * other.x, y * other.y)
  def componentDiv(other: IVec2) = IVec2(div(x, other.x), div(y, other.y))

  def unary_- = IVec2(-x, -y)
  override def toString(): String = "(" + x + "," + y + ")"

  /**
   * Stays within Int while every |component| is at most 32767.
   */
  def lengthSquared: Int = this dot this
  def length: Double = sqrt(this.lengthSquared)
  def distSquared(other: IVec2) = (other - this).lengthSquared
  def dist(other: IVec2) = (other - this).length

  def toVec2: Vec2 = Vec2(x, y)

  def map(f: Int => Int) = IVec2(f(x), f(y))

  def mod(max: IVec2): IVec2 = IVec2(com.prirerel.common.mod(x, max.x), com.prirerel.common.mod(y, max.y))

  /**
   * xAxis.cwPerp is (0,-1); ccwPerp is its negation.
   */
  def cwPerp: IVec2 = IVec2(y, -x)

  def ccwPerp: IVec2 = IVec2(-y, x)

  /**
   * equals and hashCode must agree so IVec2 keys behave in hash maps and sets.
   */
  override def equals(other: Any): Boolean = other match {
    case that: IVec2 => (x == that.x) && (y == that.y)
    case _ => false
  }

  /**
   * For (1,2): 41*(41+1)+2 = 1724.
   */
  override def hashCode(): Int = 41 * (41 + x) + y
}
