package com.prirerel.common.grid

import com.prirerel.common.geom.IVec2

abstract class Grid {
  /**
   * Subclasses filter neighbours and tiles through this test, so it fixes the grid's shape.
   */
  def isDefinedAt(loc: IVec2): Boolean

  /**
    * @return Returns the distance from the closest edge on the grid
    */
  def distFromEdge(loc: IVec2): Int

  /**
    * @return Returns a sequence containing all the valid tiles
    */
  def allTiles: Seq[IVec2]

  /**
    * @return Returns a random valid tile
    */
  def randomTile: IVec2

  /**
    * @return Returns a sequence with all adjacent locations that are valid
    */
    def adjacent(loc: IVec2):Seq[IVec2]

  def area: Int
}
