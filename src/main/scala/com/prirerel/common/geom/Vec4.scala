/*
 * Immutable real-valued 4D vectors with component-wise arithmetic, dot, length and interpolation
 * helpers like Vec3, but no cross product or flooring. toVec3 treats them as homogeneous
 * coordinates, dividing x, y and z by w, so (2,4,6,2) becomes (1,2,3).
 */
package com.prirerel.common.geom

import com.prirerel.common.{Real, epsilon}

object Vec4 {
  def apply(size: Real): Vec4 = new Vec4(size, size, size, size)

  val zero: Vec4 = new Vec4(0.0, 0.0, 0.0, 0.0)

  val xAxis: Vec4 = new Vec4(1.0, 0.0, 0.0, 0.0)
  val yAxis: Vec4 = new Vec4(0.0, 1.0, 0.0, 0.0)
  val zAxis: Vec4 = new Vec4(0.0, 0.0, 1.0, 0.0)
  val wAxis: Vec4 = new Vec4(0.0, 0.0, 0.0, 1.0)
}

case class Vec4(x: Real, y: Real, z: Real, w: Real) {
  def +(other: Vec4) = Vec4(x + other.x, y + other.y, z + other.z, w + other.w)
  def -(other: Vec4) = Vec4(x - other.x, y - other.y, z - other.z, w - other.w)
  def *(scalar: Real) = Vec4(x * scalar, y * scalar, z * scalar, w * scalar)
  def /(scalar: Real) = Vec4(x / scalar, y / scalar, z / scalar, w / scalar)

  def dot(other: Vec4) = x * other.x + y * other.y + z * other.z + w * other.w
  def vproj(other: Vec4) = other * dot(other)
  def sproj(other: Vec4) = dot(other) / other.length

  //these operations aren't mathematically meaningful, but are useful nonetheless
  def componentMult(other: Vec4) = Vec4(x * other.x, y * other.y, z * other.z, w * other.w)
  def componentDiv(other: Vec4) = Vec4(x / other.x, y / other.y, z / other.z, w / other.w)

  def unary_- = Vec4(-x, -y, -z, -w)
  override def toString(): String = "(" + x + "," + y + "," + z + "," + w + ")"

  def lengthSquared: Double = this dot this
  def length: Double = math.sqrt(this.lengthSquared)
  def distSquared(other: Vec4) = (other - this).lengthSquared
  def dist(other: Vec4) = (other - this).length
  /**
   * As in Vec2, the zero vector normalizes to NaN components.
   */
  def normalize: Vec4 = this * (1.0 / length)
  def isNormalized: Boolean = com.prirerel.common.isClose(this.lengthSquared, 1.0)

  def map(f: Real => Real) = Vec4(f(x), f(y), f(z), f(w))

  /**
   * Distance includes w, so (1,1,1,1) and (2,2,2,2) are not close even though toVec3 maps both to
   * (1,1,1).
   */
  def isClose(other: Vec4, dist: Real = epsilon) = distSquared(other) <= dist*dist

  /**
   * Averages raw components including w; after toVec3 this lands midway between the two points
   * only when both share the same w.
   */
  def average(other: Vec4): Vec4 = (this + other) * 0.5
  def lerpAbsolute(other: Vec4, d: Real): Vec4 = this + (other - this) * (d / this.dist(other))
  def lerpRelative(other: Vec4, d: Real): Vec4 = this + (other - this) * d

  // homogeneous coordinates: divide by w
  def toVec3 = Vec3(x / w, y / w, z / w)
}
