/*
 * Axis-aligned 3D boxes over closed intervals on x, y and z, mirroring the 2D box. Factories
 * compute the six bounds, the constructor checks their order with Log.require, and each query or
 * builder works axis by axis.
 */
package com.prirerel.common.geom

import com.prirerel.common.Real
import com.prirerel.common.log.Log

object AABB3 {
  /**
   * Unlike the 2D factory, corners are not sorted, so start must hold the smaller coordinate on
   * every axis or the constructor's bound check fails.
   */
  def apply(start: Vec3, end: Vec3): AABB3 =
    AABB3(start.x, end.x, start.y, end.y, start.z, end.z)
  /**
   * Centers the box on x and z but rests it on y, e.g. bottomCenter (0,0,0) with width 2, depth 4,
   * height 3 gives x in [-1,1], y in [0,3], z in [-2,2].
   */
  def apply(bottomCenter: Vec3, width: Real, depth: Real, height: Real): AABB3 =
    AABB3(bottomCenter.x - width/2, bottomCenter.x + width/2,
          bottomCenter.y, bottomCenter.y + height,
          bottomCenter.z - depth/2, bottomCenter.z + depth/2)
}

// represents [left, right], [bottom, top] and [back, front]
case class AABB3(left: Real, right: Real, bottom: Real, top: Real, back: Real, front: Real) {

  Log.require(left <= right && bottom <= top && back <= front, "Invalid AABB3")

  lazy val start = Vec3(left, bottom, back)
  lazy val end = Vec3(right, top, front)

  /**
   * Touching faces count as intersecting because all six comparisons are inclusive.
   */
  def intersects(other: AABB3): Boolean =
    left <= other.right && other.left <= right &&
    bottom <= other.top && other.bottom <= top &&
    back <= other.front && other.back <= front

  def merge(other: AABB3): AABB3 =
    AABB3(left min other.left,
          right max other.right,
          bottom min other.bottom,
          top max other.top,
          back min other.back,
          front max other.front)

  def volume: Double = (right - left) * (top - bottom) * (front - back)

  def center: Vec3 = Vec3((left + right)/2, (bottom + top)/2, (back + front)/2)

  def +(other: Vec3): AABB3 =
    AABB3(left + other.x, right + other.x,
          bottom + other.y, top + other.y,
          back + other.z, front + other.z)

  def contains(other: AABB3): Boolean =
    left <= other.left && right >= other.right &&
    bottom <= other.bottom && top >= other.top &&
    back <= other.back && front >= other.front

  def contains(other: Vec3): Boolean =
    left <= other.x && right >= other.x &&
    bottom <= other.y && top >= other.y &&
    back <= other.z && front >= other.z

  override def toString(): String = s"aabb3($left, $right, $bottom, $top, $back, $front)"

}
