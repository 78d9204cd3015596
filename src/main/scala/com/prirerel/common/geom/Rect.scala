/*
 * Integer rectangle stored as a position plus a size.
 */
package com.prirerel.common.geom

case class Rect(x: Int, y: Int, width: Int, height: Int) {
  /**
   * Takes x and y from pos, and width and height from size.
   */
  def this(pos: IVec2, size: IVec2) = this(pos.x, pos.y, size.x, size.y)
}
