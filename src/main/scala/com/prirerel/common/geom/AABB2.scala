/*
 * Axis-aligned 2D boxes over closed intervals on both axes, built from four bounds or from two
 * corners in any order. The constructor checks bound order with Log.require, and every query or
 * builder returns a plain value or a fresh box.
 */
package com.prirerel.common.geom

import com.prirerel.common.Real
import com.prirerel.common.log.Log

object AABB2 {
  def apply(start: Vec2, end: Vec2): AABB2 = {
    // Sorting each axis with min/max lets callers pass opposite corners in any order, e.g. (3,1)
    // and (0,4) give left 0, right 3, bottom 1, top 4.
    AABB2(start.x min end.x, start.x max end.x, start.y min end.y, start.y max end.y)
  }
}

// represents [left, right] and [bottom, top]
case class AABB2(left: Real, right: Real, bottom: Real, top: Real) {

  Log.require(left <= right && bottom <= top, "Invalid AABB2")

  lazy val start = Vec2(left, bottom)
  lazy val end = Vec2(right, top)

  lazy val width = right - left
  lazy val height = top - bottom

  /**
   * Every comparison is inclusive, so boxes that only share an edge count as intersecting.
   */
  def intersects(other: AABB2): Boolean =
    left <= other.right && other.left <= right &&
    bottom <= other.top && other.bottom <= top

  def merge(other: AABB2): AABB2 =
    AABB2(left min other.left,
          right max other.right,
          bottom min other.bottom,
          top max other.top)

  def area: Double = (right - left) * (top - bottom)

  def center: Vec2 = Vec2((left + right)/2, (bottom + top)/2)

  def +(other: Vec2): AABB2 = AABB2(left + other.x, right + other.x, bottom + other.y, top + other.y)

  def contains(other: AABB2): Boolean =
    left <= other.left && right >= other.right &&
    bottom <= other.bottom && top >= other.top

  def contains(other: Vec2): Boolean =
    left <= other.x && right >= other.x &&
    bottom <= other.y && top >= other.y

  override def toString(): String = s"aabb2($left, $right, $bottom, $top)"

}
