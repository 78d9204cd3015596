/*
 * Immutable real-valued 3D vectors with the same arithmetic, length, tolerance and interpolation
 * helpers as Vec2, plus a true cross product and flooring to IVec3. Each method builds a new Vec3
 * from per-component expressions.
 */
package com.prirerel.common.geom

import com.prirerel.common.{Real, epsilon}

object Vec3 {
  def apply(size: Real): Vec3 = Vec3(size, size, size)

  val zero: Vec3 = Vec3(0.0, 0.0, 0.0)

  val xAxis: Vec3 = Vec3(1.0, 0.0, 0.0)
  val yAxis: Vec3 = Vec3(0.0, 1.0, 0.0)
  val zAxis: Vec3 = Vec3(0.0, 0.0, 1.0)
}

case class Vec3(x: Real, y: Real, z: Real) {
  def +(other: Vec3) = Vec3(x + other.x, y + other.y, z + other.z)
  def -(other: Vec3) = Vec3(x - other.x, y - other.y, z - other.z)
  def *(scalar: Real) = Vec3(x * scalar, y * scalar, z * scalar)
  def /(scalar: Real) = Vec3(x / scalar, y / scalar, z / scalar)

  def dot(other: Vec3) = x * other.x + y * other.y + z * other.z
  /**
   * Right-handed: xAxis cross yAxis is zAxis, and swapping the operands negates the result.
   */
  def cross(other: Vec3) = Vec3(y * other.z - z * other.y, z * other.x - x * other.z, x * other.y - y * other.x)
  def vproj(other: Vec3) = other * dot(other)
  def sproj(other: Vec3) = dot(other) / other.length

  //these operations aren't mathematically meaningful, but are useful nonetheless
  def componentMult(other: Vec3) = Vec3(x * other.x, y * other.y, z * other.z)
  /**
   * Plain per-component division, unlike the div helper IVec3 uses; a zero component in other
   * gives infinite or NaN values.
   */
  def componentDiv(other: Vec3) = Vec3(x / other.x, y / other.y, z / other.z)

  def unary_- = Vec3(-x, -y, -z)
  override def toString(): String = "(" + x + "," + y + "," + z + ")"

  def lengthSquared: Double = this dot this
  def length: Double = math.sqrt(this.lengthSquared)
  def distSquared(other: Vec3) = (other - this).lengthSquared
  def dist(other: Vec3) = (other - this).length
  def normalize: Vec3 = this * (1.0 / length)
  /**
   * Checks the squared length against 1.0 through the shared isClose, so no sqrt is needed.
   */
  def isNormalized: Boolean = com.prirerel.common.isClose(this.lengthSquared, 1.0)

  /**
   * Floor, not truncation: Vec3(-0.2, 0.7, -1.0) becomes (-1, 0, -1).
   */
  def toIVec3: IVec3 = IVec3(x.floor.toInt, y.floor.toInt, z.floor.toInt)

  def map(f: Real => Real) = Vec3(f(x), f(y), f(z))

  def isClose(other: Vec3, dist: Real = epsilon) = distSquared(other) <= dist*dist

  def average(other: Vec3): Vec3 = (this + other) * 0.5
  /**
   * d is an absolute distance along the line to other; a d larger than that distance overshoots
   * other, and a negative d moves away from it.
   */
  def lerpAbsolute(other: Vec3, d: Real): Vec3 = this + (other - this) * (d / this.dist(other))
  def lerpRelative(other: Vec3, d: Real): Vec3 = this + (other - this) * d
}
