/*
 * Immutable real-valued 2D vectors with arithmetic, dot and scalar cross products, polar
 * construction, normalization, perpendiculars, angles, interpolation and flooring to IVec2. Angles
 * are radians counterclockwise from xAxis through cos, sin and atan2, so fromAngle and toAngle
 * round-trip within (-pi, pi].
 */
package com.prirerel.common.geom

import java.lang.Math._

import com.prirerel.common.{Real, epsilon}

object Vec2 {
  def apply(size: Real): Vec2 = Vec2(size, size)

  def fromAngle(angle: Real): Vec2 = Vec2(cos(angle), sin(angle))
  def fromPolar(radius: Real, angle: Real): Vec2 = Vec2(radius * cos(angle), radius * sin(angle))

  val zero: Vec2 = Vec2(0.0, 0.0)

  val xAxis: Vec2 = Vec2(1.0, 0.0)
  val yAxis: Vec2 = Vec2(0.0, 1.0)
}

case class Vec2(x: Real, y: Real) {
  def +(other: Vec2) = Vec2(x + other.x, y + other.y)
  def -(other: Vec2) = Vec2(x - other.x, y - other.y)
  def *(scalar: Real) = Vec2(x * scalar, y * scalar)
  def /(scalar: Real) = Vec2(x / scalar, y / scalar)

  def dot(other: Vec2) = x * other.x + y * other.y
  def cross(other: Vec2) = x * other.y - y * other.x //analagous to 3D cross product, but z is assumed to be 0, thus only z is nonzero, and return val is the magnitude of z
  def vproj(other: Vec2) = other * dot(other)
  def sproj(other: Vec2) = dot(other) / other.length

  /**
   * Treats vectors as complex numbers, so lengths multiply and angles add: yAxis complexMult yAxis
   * is (-1, 0).
   */
  def complexMult(other: Vec2) = Vec2(x * other.x - y * other.y, x * other.y + y * other.x)
  //these operations aren't mathematically meaningful, but are useful nonetheless
  def componentMult(other: Vec2) = Vec2(x * other.x, y * other.y)
  def componentDiv(other: Vec2) = Vec2(x / other.x, y / other.y)

  def unary_- = Vec2(-x, -y)
  override def toString(): String = "(" + x + "," + y + ")"

  def lengthSquared: Double = this dot this
  def length: Double = sqrt(this.lengthSquared)
  def distSquared(other: Vec2) = (other - this).lengthSquared
  def dist(other: Vec2) = (other - this).length
  /**
   * length is a Double, so for the zero vector 1.0 / length is infinite and every component
   * becomes NaN.
   */
  def normalize: Vec2 = this * (1.0 / length)
  def isNormalized: Boolean = com.prirerel.common.isClose(this.lengthSquared, 1.0)

  /**
   * Floors rather than truncates, so Vec2(-0.5, 1.5) maps to (-1, 1), the grid cell holding the
   * point.
   */
  def toIVec2: IVec2 = IVec2(x.floor.toInt, y.floor.toInt)

  def map(f: Real => Real) = Vec2(f(x), f(y))

  /**
   * Compares squared distances to skip the sqrt; the default tolerance is the shared epsilon.
   */
  def isClose(other: Vec2, dist: Real = epsilon) = distSquared(other) <= dist*dist

  /**
   * xAxis.cwPerp is (0,-1), and applying it twice negates the vector.
   */
  def cwPerp: Vec2 = Vec2(y, -x)

  def ccwPerp: Vec2 = Vec2(-y, x)

  def toAngle: Double = atan2(y, x)

  def average(other: Vec2): Vec2 = (this + other) * 0.5
  /**
   * Moves a fixed distance d from this toward other, e.g. from (0,0) toward (10,0) with d 3 gives
   * (3,0); equal points give NaN components.
   */
  def lerpAbsolute(other: Vec2, d: Real): Vec2 = this + (other - this) * (d / this.dist(other))
  /**
   * d is a fraction of the way: 0 gives this, 1 gives other, 0.5 matches average.
   */
  def lerpRelative(other: Vec2, d: Real): Vec2 = this + (other - this) * d

  def angleTowards(other: Vec2): Double = {
    val diff = other - this
    atan2(diff.y, diff.x)
  }
}
