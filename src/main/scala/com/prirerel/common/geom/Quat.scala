/*
 * Represents quaternions as four doubles and uses them to rotate 3D vectors, either by sandwiching
 * the vector between the quaternion and its conjugate or through a 4x4 matrix. Both paths give a
 * pure rotation only for unit quaternions, such as those built by fromAngleAxis or normalize.
 */
package com.prirerel.common.geom

import com.prirerel.common._

case class Quat(w: Double, x: Double, y: Double, z: Double) {
  def +(other: Quat): Quat =
    Quat(w + other.w, x + other.x, y + other.y, z + other.z)

  def *(scalar: Double): Quat = Quat(w * scalar, x * scalar, y * scalar, z * scalar)
  def *(other: Vec3): Vec3 = rotate(other)
  /**
   * Hamilton product, which is not commutative: i * j gives k while j * i gives -k.
   */
  def *(other: Quat): Quat = Quat(
    w * other.w - x * other.x - y * other.y - z * other.z,
    w * other.x + x * other.w + y * other.z - z * other.y,
    w * other.y - x * other.z + y * other.w + z * other.x,
    w * other.z + x * other.y - y * other.x + z * other.w)

  def lengthSquared: Double = w * w + x * x + y * y + z * z
  def length = math.sqrt(lengthSquared)

  def conjugate: Quat = Quat(w, -x, -y, -z)

  /**
   * Values already of unit length return unchanged, while a zero quaternion divides by zero length
   * and yields NaN components.
   */
  def normalize: Quat = if (isNormalized) this else this * (1.0 / length)
  def isNormalized: Boolean = isClose(lengthSquared, 1.0)

  /**
   * The conjugate acts as the inverse only at unit length, and otherwise the result is also scaled
   * by lengthSquared.
   */
  def rotate(other: Vec3): Vec3 = (this * Quat(0.0, other) * conjugate).vecPart

  def vecPart: Vec3 = new Vec3(x, y, z)

  // Rotation matrix corresponding to this quaternion
  def toMatrix: Matrix4 = {
    val x2 = x * x
    val y2 = y * y
    val z2 = z * z
    val xy = x * y
    val xz = x * z
    val yz = y * z
    val wx = w * x
    val wy = w * y
    val wz = w * z

    new Matrix4(
      1 - 2 * (y2 + z2), 2 * (xy + wz), 2 * (xz - wy), 0.0,
      2 * (xy - wz), 1 - 2 * (x2 + z2), 2 * (yz + wx), 0.0,
      2 * (xz + wy), 2 * (yz - wx), 1 - 2 * (x2 + y2), 0.0,
      0.0, 0.0, 0.0, 1.0
    )
  }

  def print(): Unit = {
    println(this)
    println(length)
    println()
  }

  def round2: String = s"(${round(w)}, ${round(x)}, ${round(y)}, ${round(z)})"
}

object Quat {
  val one = Quat(1.0, 0.0, 0.0, 0.0)
  val i = Quat(0.0, 1.0, 0.0, 0.0)
  val j = Quat(0.0, 0.0, 1.0, 0.0)
  val k = Quat(0.0, 0.0, 0.0, 1.0)

  def apply(real: Double, vec: Vec3): Quat = Quat(real, vec.x, vec.y, vec.z)
  /**
   * The half angle is used, so angle Pi about unit z gives about (0, 0, 0, 1), which is k.
   */
  def fromAngleAxis(angle: Double, axis: Vec3): Quat = Quat(math.cos(angle / 2), axis * math.sin(angle / 2))
}
