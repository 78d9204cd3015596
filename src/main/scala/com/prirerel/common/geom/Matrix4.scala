/*
 * A column-major 4x4 double matrix for 3D and 2D transforms, with companion builders for
 * projection and camera matrices. Field mCR holds column C, row R, so m30, m31 and m32 hold the
 * translation. The instance methods translate, scale and rotate each return this matrix times the
 * new transform, so calls chain left to right and the last one called acts first on a vector.
 * Instances are immutable, and every operation builds a new Matrix4. store writes the values out
 * as floats in the same column order.
 */
package com.prirerel.common.geom

import java.nio.FloatBuffer

/**
 * Column major 4x4 matrix
 */
case class Matrix4(m00: Double, m01: Double, m02: Double, m03: Double,
                   m10: Double, m11: Double, m12: Double, m13: Double,
                   m20: Double, m21: Double, m22: Double, m23: Double,
                   m30: Double, m31: Double, m32: Double, m33: Double) {
  /**
   * Prints one row per line by walking each row across the columns, so the output reads as the
   * usual mathematical layout rather than the storage order.
   */
  override def toString: String =
    s"[$m00 $m10 $m20 $m30]\n[$m01 $m11 $m21 $m31]\n[$m02 $m12 $m22 $m32]\n[$m03 $m13 $m23 $m33]\n"

  /**
   * Writes the 16 values column by column, so m30, m31 and m32 land at buffer indices 12 to 14.
   * The buffer position advances by 16, and a buffer with fewer than 16 floats remaining makes put
   * throw. Values are narrowed to float, so precision is lost.
   */
  def store(buf: FloatBuffer): Unit = {
    buf.put(m00.toFloat)
    buf.put(m01.toFloat)
    buf.put(m02.toFloat)
    buf.put(m03.toFloat)
    buf.put(m10.toFloat)
    buf.put(m11.toFloat)
    buf.put(m12.toFloat)
    buf.put(m13.toFloat)
    buf.put(m20.toFloat)
    buf.put(m21.toFloat)
    buf.put(m22.toFloat)
    buf.put(m23.toFloat)
    buf.put(m30.toFloat)
    buf.put(m31.toFloat)
    buf.put(m32.toFloat)
    buf.put(m33.toFloat)
  }

  /**
   * Returns this × other. Result column j is this matrix applied to column j of other, so
   * transforming a vector by the result applies other first and then this.
   */
  def *(other: Matrix4): Matrix4 =
    Matrix4(m00 * other.m00 + m10 * other.m01 + m20 * other.m02 + m30 * other.m03,
      m01 * other.m00 + m11 * other.m01 + m21 * other.m02 + m31 * other.m03,
      m02 * other.m00 + m12 * other.m01 + m22 * other.m02 + m32 * other.m03,
      m03 * other.m00 + m13 * other.m01 + m23 * other.m02 + m33 * other.m03,

      m00 * other.m10 + m10 * other.m11 + m20 * other.m12 + m30 * other.m13,
      m01 * other.m10 + m11 * other.m11 + m21 * other.m12 + m31 * other.m13,
      m02 * other.m10 + m12 * other.m11 + m22 * other.m12 + m32 * other.m13,
      m03 * other.m10 + m13 * other.m11 + m23 * other.m12 + m33 * other.m13,

      m00 * other.m20 + m10 * other.m21 + m20 * other.m22 + m30 * other.m23,
      m01 * other.m20 + m11 * other.m21 + m21 * other.m22 + m31 * other.m23,
      m02 * other.m20 + m12 * other.m21 + m22 * other.m22 + m32 * other.m23,
      m03 * other.m20 + m13 * other.m21 + m23 * other.m22 + m33 * other.m23,

      m00 * other.m30 + m10 * other.m31 + m20 * other.m32 + m30 * other.m33,
      m01 * other.m30 + m11 * other.m31 + m21 * other.m32 + m31 * other.m33,
      m02 * other.m30 + m12 * other.m31 + m22 * other.m32 + m32 * other.m33,
      m03 * other.m30 + m13 * other.m31 + m23 * other.m32 + m33 * other.m33)

  /**
   * Negates every entry, including m33, so the result is not an inverse or a reversed transform.
   */
  def unary_- : Matrix4 =
    Matrix4(-m00, -m01, -m02, -m03,
      -m10, -m11, -m12, -m13,
      -m20, -m21, -m22, -m23,
      -m30, -m31, -m32, -m33)

  /**
   * Treats the vector as a point with w = 1, so translation applies, and drops the resulting w
   * without dividing by it.
   */
  def transform(vec: Vec3): Vec3 = Vec3(m00 * vec.x + m10 * vec.y + m20 * vec.z + m30,
    m01 * vec.x + m11 * vec.y + m21 * vec.z + m31,
    m02 * vec.x + m12 * vec.y + m22 * vec.z + m32)
  def transform(vec: Vec4): Vec4 = Vec4(m00 * vec.x + m10 * vec.y + m20 * vec.z + m30 * vec.w,
    m01 * vec.x + m11 * vec.y + m21 * vec.z + m31 * vec.w,
    m02 * vec.x + m12 * vec.y + m22 * vec.z + m32 * vec.w,
    m03 * vec.x + m13 * vec.y + m23 * vec.z + m33 * vec.w)

  def *(other: Vec3): Vec3 = transform(other)
  def *(other: Vec4): Vec4 = transform(other)

  /**
   * Uses only the top-left 2x2 block plus the x/y translation, ignoring z and w. For example, the
   * matrix from Matrix4.translate(Vec2(5, 0)) maps Vec2(1, 1) to Vec2(6, 1).
   */
  def transform(vec: Vec2): Vec2 = Vec2(m00 * vec.x + m10 * vec.y + m30,
    m01 * vec.x + m11 * vec.y + m31)
  def *(other: Vec2): Vec2 = transform(other)

  def transform(vec: IVec2): Vec2 = transform(vec.toVec2)
  def *(other: IVec2): Vec2 = transform(other.toVec2)

  /**
   * Post-multiplies by a translation by adding the linear combination of columns 0 to 2 into
   * column 3. For example, identity.translate(Vec3(1, 2, 3)) sets m30 = 1, m31 = 2 and m32 = 3.
   */
  def translate(vec: Vec3): Matrix4 =
    Matrix4(m00, m01, m02, m03, m10, m11, m12, m13, m20, m21, m22, m23,
      m30 + m00 * vec.x + m10 * vec.y + m20 * vec.z,
      m31 + m01 * vec.x + m11 * vec.y + m21 * vec.z,
      m32 + m02 * vec.x + m12 * vec.y + m22 * vec.z,
      m33 + m03 * vec.x + m13 * vec.y + m23 * vec.z)
  def translate(vec: Vec2): Matrix4 = translate(Vec3(vec.x, vec.y, 0))

  /**
   * Post-multiplies by a scale by multiplying columns 0, 1 and 2 by x, y and z; the translation
   * column is left unchanged.
   */
  def scale(vec: Vec3): Matrix4 =
    Matrix4(m00 * vec.x, m01 * vec.x, m02 * vec.x, m03 * vec.x, m10 * vec.y, m11 * vec.y, m12 * vec.y, m13 * vec.y,
      m20 * vec.z, m21 * vec.z, m22 * vec.z, m23 * vec.z, m30, m31, m32, m33)
  /**
   * z is given as 1 so the 2D form leaves depth unscaled.
   */
  def scale(vec: Vec2): Matrix4 = scale(Vec3(vec.x, vec.y, 1))

  /**
   * Builds the axis-angle rotation with the angle in radians (as Math.cos and Math.sin take it)
   * and post-multiplies it into the upper 3x3, leaving column 3 untouched. The axis is normalized
   * first, so its length does not matter.
   */
  def rotate(angle: Double, axis: Vec3): Matrix4 = {
    val axis_ = axis.normalize
    val c = Math.cos(angle)
    val s = Math.sin(angle)
    val oneminusc = 1.0 - c
    val xy = axis_.x * axis_.y
    val yz = axis_.y * axis_.z
    val xz = axis_.x * axis_.z
    val xs = axis_.x * s
    val ys = axis_.y * s
    val zs = axis_.z * s

    // f_ij is column i, row j of the rotation. For the z axis with angle π/2, f00 = 0, f01 = 1,
    // f10 = -1 and f11 = 0, so x maps to y.
    val f00 = axis_.x * axis_.x * oneminusc + c
    val f01 = xy * oneminusc + zs
    val f02 = xz * oneminusc - ys
    val f10 = xy * oneminusc - zs
    val f11 = axis_.y * axis_.y * oneminusc + c
    val f12 = yz * oneminusc + xs
    val f20 = xz * oneminusc + ys
    val f21 = yz * oneminusc - xs
    val f22 = axis_.z * axis_.z * oneminusc + c

    Matrix4(m00 * f00 + m10 * f01 + m20 * f02,
      m01 * f00 + m11 * f01 + m21 * f02,
      m02 * f00 + m12 * f01 + m22 * f02,
      m03 * f00 + m13 * f01 + m23 * f02,
      m00 * f10 + m10 * f11 + m20 * f12,
      m01 * f10 + m11 * f11 + m21 * f12,
      m02 * f10 + m12 * f11 + m22 * f12,
      m03 * f10 + m13 * f11 + m23 * f12,
      m00 * f20 + m10 * f21 + m20 * f22,
      m01 * f20 + m11 * f21 + m21 * f22,
      m02 * f20 + m12 * f21 + m22 * f22,
      m03 * f20 + m13 * f21 + m23 * f22,
      m30, m31, m32, m33)
  }
  def rotate(angle: Double): Matrix4 = rotate(angle, Vec3.zAxis)

  /**
   * Translating to center, rotating, then translating back turns points about center instead of
   * the origin, because the last translate acts on the vector first.
   */
  def rotate(angle: Double, center: Vec2): Matrix4 = translate(center).rotate(angle).translate(-center)

  def transpose: Matrix4 =
    Matrix4(m00, m10, m20, m30,
      m01, m11, m21, m31,
      m02, m12, m22, m32,
      m03, m13, m23, m33)

  /**
   * Cofactor expansion along column 0 (m00 to m03), each term multiplied by a 3x3 minor written
   * out in full.
   */
  def determinant: Double =
    m00 * (m11 * m22 * m33 + m12 * m23 * m31 + m13 * m21 * m32 - m13 * m22 * m31 - m11 * m23 * m32 - m12 * m21 * m33) -
      m01 * (m10 * m22 * m33 + m12 * m23 * m30 + m13 * m20 * m32 - m13 * m22 * m30 - m10 * m23 * m32 - m12 * m20 * m33) +
      m02 * (m10 * m21 * m33 + m11 * m23 * m30 + m13 * m20 * m31 - m13 * m21 * m30 - m10 * m23 * m31 - m11 * m20 * m33) -
      m03 * (m10 * m21 * m32 + m11 * m22 * m30 + m12 * m20 * m31 - m12 * m21 * m30 - m10 * m22 * m31 - m11 * m20 * m32)

  /**
   * Returns the adjugate divided by the determinant. Only an exact zero determinant returns null,
   * so nearly singular matrices still yield huge, unstable values and callers must check for null.
   */
  def inverse: Matrix4 = {
    val det = determinant
    if (det != 0) {
      val detInv = 1.0 / det

      val t00 = Matrix4.determinant3x3(m11, m12, m13, m21, m22, m23, m31, m32, m33) * detInv
      val t01 = -Matrix4.determinant3x3(m10, m12, m13, m20, m22, m23, m30, m32, m33) * detInv
      val t02 = Matrix4.determinant3x3(m10, m11, m13, m20, m21, m23, m30, m31, m33) * detInv
      val t03 = -Matrix4.determinant3x3(m10, m11, m12, m20, m21, m22, m30, m31, m32) * detInv

      val t10 = -Matrix4.determinant3x3(m01, m02, m03, m21, m22, m23, m31, m32, m33) * detInv
      val t11 = Matrix4.determinant3x3(m00, m02, m03, m20, m22, m23, m30, m32, m33) * detInv
      val t12 = -Matrix4.determinant3x3(m00, m01, m03, m20, m21, m23, m30, m31, m33) * detInv
      val t13 = Matrix4.determinant3x3(m00, m01, m02, m20, m21, m22, m30, m31, m32) * detInv

      val t20 = Matrix4.determinant3x3(m01, m02, m03, m11, m12, m13, m31, m32, m33) * detInv
      val t21 = -Matrix4.determinant3x3(m00, m02, m03, m10, m12, m13, m30, m32, m33) * detInv
      val t22 = Matrix4.determinant3x3(m00, m01, m03, m10, m11, m13, m30, m31, m33) * detInv
      val t23 = -Matrix4.determinant3x3(m00, m01, m02, m10, m11, m12, m30, m31, m32) * detInv

      val t30 = -Matrix4.determinant3x3(m01, m02, m03, m11, m12, m13, m21, m22, m23) * detInv
      val t31 = Matrix4.determinant3x3(m00, m02, m03, m10, m12, m13, m20, m22, m23) * detInv
      val t32 = -Matrix4.determinant3x3(m00, m01, m03, m10, m11, m13, m20, m21, m23) * detInv
      val t33 = Matrix4.determinant3x3(m00, m01, m02, m10, m11, m12, m20, m21, m22) * detInv

      // The cofactors t_ij are laid out transposed here, which forms the adjugate.
      Matrix4(t00, t10, t20, t30,
        t01, t11, t21, t31,
        t02, t12, t22, t32,
        t03, t13, t23, t33)
    } else null
  }
}

object Matrix4 {
  /**
   * Shared immutable constants, safe to reuse as a base for the builders below.
   */
  val identity = Matrix4(1, 0, 0, 0,
    0, 1, 0, 0,
    0, 0, 1, 0,
    0, 0, 0, 1)
  val zero = Matrix4(0, 0, 0, 0,
    0, 0, 0, 0,
    0, 0, 0, 0,
    0, 0, 0, 0)
  def translate(vec: Vec3): Matrix4 = identity.translate(vec)
  def scale(vec: Vec3): Matrix4 = identity.scale(vec)
  def rotate(angle: Double, axis: Vec3): Matrix4 = identity.rotate(angle, axis)

  def translate(vec: Vec2): Matrix4 = translate(Vec3(vec.x, vec.y, 0))
  def scale(vec: Vec2): Matrix4 = scale(Vec3(vec.x, vec.y, 1))
  def rotate(angle: Double): Matrix4 = rotate(angle, Vec3.zAxis)
  def rotate(angle: Double, center: Vec2): Matrix4 = translate(center).rotate(angle).translate(-center)

  /**
   * Standard OpenGL-style projection: w becomes -z, so the view looks down -z, and after the
   * divide zNear maps to -1 and zFar to +1. With yFOV = π/2, f = 1. zFar equal to zNear divides by
   * zero.
   */
  def perspective(yFOV: Double, aspectRatio: Double, zNear: Double, zFar: Double): Matrix4 = {
    val f = 1 / Math.tan(yFOV * 0.5)
    Matrix4(f / aspectRatio, 0, 0, 0,
      0, f, 0, 0,
      0, 0, -(zFar + zNear) / (zFar - zNear), -1,
      0, 0, -2 * zFar * zNear / (zFar - zNear), 0)
  }

  /**
   * Same x, y and w as above, but the depth row is all zero, so clip z is always 0.
   */
  def perspective(yFOV: Double, aspectRatio: Double): Matrix4 = {
    val f = 1 / Math.tan(yFOV * 0.5)
    Matrix4(f / aspectRatio, 0, 0, 0,
      0, f, 0, 0,
      0, 0, 0, -1,
      0, 0, 0, 0)
  }

  /**
   * Builds a view matrix: f points from eye to center, s = f × up is the camera right, and u is
   * recomputed as s × f so the three are orthonormal. The rows are s, u and -f, and the dot
   * products move eye to the origin. up must not be parallel to f.
   */
  def lookAt(eye: Vec3, center: Vec3, up: Vec3): Matrix4 = {
    val f = (center - eye).normalize
    val u_ = up.normalize
    val s = f.cross(u_).normalize
    val u = s.cross(f)
    Matrix4(s.x, u.x, -f.x, 0.0,
      s.y, u.y, -f.y, 0.0,
      s.z, u.z, -f.z, 0.0,
      -s.dot(eye), -u.dot(eye), f.dot(eye), 1.0)
  }

  /**
   * Expansion along the first row, with each 2x2 minor's sign folded into the term order.
   */
  private def determinant3x3(t00: Double, t01: Double, t02: Double,
                             t10: Double, t11: Double, t12: Double,
                             t20: Double, t21: Double, t22: Double): Double =
    t00 * (t11 * t22 - t12 * t21) +
      t01 * (t12 * t20 - t10 * t22) +
      t02 * (t10 * t21 - t11 * t20)
}
