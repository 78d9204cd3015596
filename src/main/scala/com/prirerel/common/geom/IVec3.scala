/*
 * Immutable integer 3D vectors with Int arithmetic, dot and cross products, lengths and
 * per-component helpers, plus conversion to the real-valued Vec3. Every operation returns a new
 * vector, and sums or products wrap on Int overflow.
 */
package com.prirerel.common.geom

import java.lang.Math._

import com.prirerel.common.div

object IVec3 {
  def apply(size: Int): IVec3 = IVec3(size, size, size)

  val zero: IVec3 = IVec3(0, 0, 0)

  val xAxis: IVec3 = IVec3(1, 0, 0)
  val yAxis: IVec3 = IVec3(0, 1, 0)
  val zAxis: IVec3 = IVec3(0, 0, 1)
}

case class IVec3(x: Int, y: Int, z: Int) {
  def +(other: IVec3) = IVec3(x + other.x, y + other.y, z + other.z)
  def -(other: IVec3) = IVec3(x - other.x, y - other.y, z - other.z)
  def *(scalar: Int) = IVec3(x * scalar, y * scalar, z * scalar)
  /**
   * Int division truncates toward zero, e.g. IVec3(-3, 3, 1) / 2 is (-1, 1, 0); componentDiv
   * instead hands each axis to the shared div helper.
   */
  def /(scalar: Int) = IVec3(x / scalar, y / scalar, z / scalar)

  def dot(other: IVec3) = x * other.x + y * other.y + z * other.z
  /**
   * Right-handed: xAxis cross yAxis gives (0,0,1), which is zAxis.
   */
  def cross(other: IVec3) = IVec3(y * other.z - z * other.y, z * other.x - x * other.z, x * other.y - y * other.x)
  def vproj(other: IVec3) = other * dot(other)
  def sproj(other: IVec3) = dot(other) / other.length

  //these operations aren't mathematically meaningful, but are useful nonetheless
  def componentMult(other: IVec3) = IVec3(x * other.x, y * other.y, z * other.z)
  def componentDiv(other: IVec3) = IVec3(div(x, other.x), div(y, other.y), div(z, other.z))

  def unary_- = IVec3(-x, -y, -z)
  override def toString(): String = "(" + x + "," + y + "," + z + ")"

  def lengthSquared: Int = this dot this
  /**
   * Only the root is real-valued; lengthSquared and distSquared stay exact in Int, so comparing
   * them avoids the sqrt.
   */
  def length: Double = sqrt(this.lengthSquared)
  def distSquared(other: IVec3) = (other - this).lengthSquared
  def dist(other: IVec3) = (other - this).length

  def toVec3: Vec3 = Vec3(x, y, z)

  def map(f: Int => Int) = IVec3(f(x), f(y), f(z))

  def mod(max: IVec3): IVec3 = IVec3(com.prirerel.common.mod(x, max.x), com.prirerel.common.mod(y, max.y), com.prirerel.common.mod(z, max.z))

  override def equals(other: Any): Boolean = other match {
    case that: IVec3 => (x == that.x) && (y == that.y) && (z == that.z)
    case _ => false
  }

  /**
   * Mixes components with factor 41, so (1,2,3) hashes to 70687 and (3,2,1) to 74047; it agrees
   * with equals above.
   */
  override def hashCode(): Int = 41 * (41 * (41 + x) + y) + z
}
