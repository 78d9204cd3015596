/*
 * Rectangular grid whose adjacency is the eight surrounding cells, diagonals included, kept to the
 * grid by isDefinedAt.
 */
package com.prirerel.common.grid

import com.prirerel.common.geom.IVec2

object MooreGrid {
  def directions = Seq(IVec2(-1, 0), IVec2(1, 0), IVec2(0, -1), IVec2(0, 1), IVec2(-1, -1), IVec2(1, -1), IVec2(1, 1), IVec2(-1, 1))
}

class MooreGrid(size: IVec2) extends RectGrid(size) {
  override def adjacent(loc: IVec2): Seq[IVec2] = {
    MooreGrid.directions.map(loc + _).filter(isDefinedAt)
  }
}
