/*
 * Models a hexagonal board in axial coordinates, where each tile's six neighbours are the four
 * axis steps plus the (1,1) and (-1,-1) diagonals. The companion object supplies the hex distance
 * and a one-step move towards a target. The class bounds the hexagon by a, b and c inside the box
 * 0..a+c by 0..b+c, and allTiles, randomTile and adjacent all filter through isDefinedAt.
 */
package com.prirerel.common.grid

import com.prirerel.common.geom.IVec2

import com.prirerel.common.random.Random

object HexGrid{
  def apply(a: Int, b: Int, c: Int): HexGrid = new HexGrid(a, b, c)

  def apply(r: Int): HexGrid = new HexGrid(r, r, r)

  /**
   * Same-sign offsets share diagonal steps: dx=2, dy=1 gives 2, while dx=2, dy=-1 gives 3.
   */
  def dist(a: IVec2, b: IVec2): Int = {
    val dx = b.x - a.x
    val dy = b.y - a.y

    if(dx.signum == dy.signum) dx.abs.max(dy.abs)
    else dx.abs + dy.abs
  }

  def directions = Seq(IVec2(-1, 0), IVec2(1, 0), IVec2(0, -1), IVec2(0, 1), IVec2(-1, -1), IVec2(1, 1))

  def directionTowards(a: IVec2, b: IVec2): IVec2 = {
    val xdiff = b.x - a.x
    val ydiff = b.y - a.y

    val xdir = xdiff.signum
    val ydir = ydiff.signum

    // Equal offsets take the straight diagonal; otherwise either returned step lowers the
    // distance, e.g. (0,0) towards (3,1) picks (1,0) or (1,1).
    if(
      xdir == 0 ||
        ydir == 0 ||
        xdiff == ydiff
    ) {
      IVec2(xdir, ydir)
    } else {
      if(xdir == ydir) {
        val choices =
          if(xdiff.abs > ydiff.abs) {
            Seq(IVec2(xdir, 0), IVec2(xdir, ydir))
          } else {
            Seq(IVec2(0, ydir), IVec2(xdir, ydir))
          }

        choices(Random.nextInt(choices.size))
      } else {
        val choices = Seq(IVec2(xdir, 0), IVec2(0, ydir))
        choices(Random.nextInt(choices.size))
      }
    }
  }
}

class HexGrid(val a: Int, val b: Int, val c: Int) extends Grid{
  /**
   * For a=b=c=1 this gives 1*3 + 2*2 = 7 tiles.
   */
  override lazy val area: Int = a * (b + c + 1) + (b+1)*(c+1)

  override lazy val allTiles: IndexedSeq[IVec2] = for {
    x <- 0 to a+c
    y <- 0 to b+c
    pos = IVec2(x, y)
    if isDefinedAt(pos)
  } yield pos

  override def isDefinedAt(loc: IVec2): Boolean =
    loc.x >= 0 && loc.y >= 0 &&
      loc.x - loc.y <= a &&
      loc.y - loc.x <= b &&
      loc.x <= a + c && loc.y <= b + c

  override def distFromEdge(loc: IVec2): Int =
    Seq(
      loc.x,
      loc.y,
      a - loc.x + loc.y,
      b - loc.y + loc.x,
      loc.x - a - c,
      loc.y - b - c
    ).map(_.abs).min

  /**
   * Rejection sampling over the bounding box until a tile inside the hexagon is drawn.
   */
  override def randomTile: IVec2 = {
    var loc = IVec2(Random.nextInt(a+c+1), Random.nextInt(b+c+1))

    while (!isDefinedAt(loc)) {
      loc = IVec2(Random.nextInt(a+c+1), Random.nextInt(b+c+1))
    }

    loc
  }

  override def adjacent(loc: IVec2): Seq[IVec2] = {
    HexGrid.directions.map(loc + _).filter(isDefinedAt)
  }
}
