/*
 * Rectangular grid whose adjacency is the four orthogonal neighbours, filtered to positions inside
 * the bounds.
 */
package com.prirerel.common.grid

import com.prirerel.common.geom.IVec2

object VonNeumannGrid {
  def directions = Seq(IVec2(-1, 0), IVec2(1, 0), IVec2(0, -1), IVec2(0, 1))
}

class VonNeumannGrid(size:IVec2) extends RectGrid(size){
  override def adjacent(loc: IVec2):Seq[IVec2] = {
    VonNeumannGrid.directions.map(loc + _).filter(isDefinedAt)
  }
}
