/*
 * Integer 2D axis-aligned boxes with the same checked constructor and the same overlap,
 * containment, merge and translate operations as the real-valued box, over Int bounds.
 */
package com.prirerel.common.geom

import com.prirerel.common.log.Log

object IAABB2 {
  /**
   * Corners are taken as given, not sorted, so start must not exceed end on either axis.
   */
  def apply(start: IVec2, end: IVec2): IAABB2 = IAABB2(start.x, end.x, start.y, end.y)
}

// represents [left, right] and [bottom, top]
case class IAABB2(left: Int, right: Int, bottom: Int, top: Int) {

  Log.require(left <= right && bottom <= top, "Invalid IAABB2")

  lazy val start = IVec2(left, bottom)
  lazy val end = IVec2(right, top)

  def intersects(other: IAABB2): Boolean =
    left <= other.right && other.left <= right &&
    bottom <= other.top && other.bottom <= top

  def merge(other: IAABB2): IAABB2 =
    IAABB2(left min other.left,
           right max other.right,
           bottom min other.bottom,
           top max other.top)

  /**
   * Int arithmetic wraps on overflow; a box with left == right has area 0, yet contains still
   * accepts points on it.
   */
  def area: Int = (right - left) * (top - bottom)

  /**
   * Int division truncates toward zero, so the center of [-3,0] on an axis is -1 and of [0,3] is
   * 1.
   */
  def center: IVec2 = IVec2((left + right)/2, (bottom + top)/2)

  def +(other: IVec2): IAABB2 = IAABB2(left + other.x, right + other.x, bottom + other.y, top + other.y)

  def contains(other: IAABB2): Boolean =
    left <= other.left && right >= other.right &&
    bottom <= other.bottom && top >= other.top

  def contains(other: IVec2): Boolean =
    left <= other.x && right >= other.x &&
    bottom <= other.y && top >= other.y

  override def toString(): String = s"IAABB2($left, $right, $bottom, $top)"

}
