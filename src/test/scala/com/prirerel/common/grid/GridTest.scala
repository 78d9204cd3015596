/*
 * Tests Moore, von Neumann and hex grids: neighbours, area, distance from the edge, coverage by
 * random tiles, and hex distance and steering.
 */
package com.prirerel.common.grid

import com.prirerel.common.geom.IVec2
import org.junit.Assert._
import org.junit.Test

class GridTest {
  @Test def rectGrids(): Unit = {
    val moore = new MooreGrid(IVec2(5, 3))
    val vonNeumann = new VonNeumannGrid(IVec2(5, 3))
    assertEquals(Seq(IVec2(1, 0), IVec2(0, 1), IVec2(1, 1)), moore.adjacent(IVec2(0, 0)))
    assertEquals(8, moore.adjacent(IVec2(2, 1)).size)
    assertEquals(Seq(IVec2(1, 0), IVec2(0, 1)), vonNeumann.adjacent(IVec2(0, 0)))
    assertEquals(15, vonNeumann.area)
    assertEquals(15, vonNeumann.allTiles.toSet.size)
    // On a 5 by 3 grid, the middle row is 1 from the edge.
    assertEquals(1, vonNeumann.distFromEdge(IVec2(2, 1)))
    assertEquals(0, vonNeumann.distFromEdge(IVec2(4, 2)))
    // 500 random draws are expected to hit all 15 tiles.
    assertEquals(moore.allTiles.toSet, Seq.fill(500)(moore.randomTile).toSet)
  }

  @Test def hexGrid(): Unit = {
    val hex = HexGrid(2, 1, 1)
    assertEquals(10, hex.area)
    assertEquals(10, hex.allTiles.size)
    assertTrue(hex.isDefinedAt(IVec2(3, 1)))
    assertFalse(hex.isDefinedAt(IVec2(3, 0)) || hex.isDefinedAt(IVec2(0, 2)))
    assertEquals(Set(IVec2(1, 0), IVec2(0, 1), IVec2(1, 1)), hex.adjacent(IVec2(0, 0)).toSet)
    val small = HexGrid(1)
    assertEquals(6, small.adjacent(IVec2(1, 1)).size)
    assertEquals(1, small.distFromEdge(IVec2(1, 1)))
    assertEquals(0, small.distFromEdge(IVec2(2, 1)))
    assertEquals(hex.allTiles.toSet, Seq.fill(500)(hex.randomTile).toSet)
    // (1,1) is a single hex step, so (3,1) is 3 away, while (3,-1) needs 4.
    assertEquals(3, HexGrid.dist(IVec2(0, 0), IVec2(3, 1)))
    assertEquals(4, HexGrid.dist(IVec2(0, 0), IVec2(3, -1)))
    assertEquals(IVec2(1, 1), HexGrid.directionTowards(IVec2(0, 0), IVec2(2, 2)))
    // Ten tries per target: whatever step is picked must be one of the directions and cut the
    // distance by exactly one.
    for (target <- Seq(IVec2(3, 1), IVec2(1, 3), IVec2(2, -1)); _ <- 1 to 10) {
      val step = HexGrid.directionTowards(IVec2(0, 0), target)
      assertTrue(HexGrid.directions.contains(step))
      assertEquals(HexGrid.dist(IVec2(0, 0), target) - 1, HexGrid.dist(step, target))
    }
  }
}
