/*
 * Implements Grid for a width-by-height rectangle starting at (0,0), leaving adjacent to
 * subclasses that choose the neighbourhood.
 */
package com.prirerel.common.grid

import com.prirerel.common.geom.IVec2

import com.prirerel.common.random.Random

abstract class RectGrid(val size: IVec2) extends Grid {
  val width = size.x
  val height = size.y

  override lazy val area = width * height

  override lazy val allTiles = for{
    x <- 0 until width
    y <- 0 until height
  } yield IVec2(x,y)

  override def isDefinedAt(loc: IVec2) = loc.x >= 0 && loc.y >= 0 && loc.x < width && loc.y < height

  /**
   * On a 5x5 grid, (1,3) gives min(1,3,3,1) = 1.
   */
  override def distFromEdge(loc: IVec2):Int = Seq(loc.x, loc.y, width-loc.x-1, height-loc.y-1).map(_.abs).min

  override def randomTile = IVec2(Random.nextInt(width), Random.nextInt(height))
}
