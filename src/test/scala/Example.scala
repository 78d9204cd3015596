/*
 * Demo entry point that builds a square and a circle and prints several results: whether a point
 * is inside, their contact, where a segment crosses the circle, a convex hull, a point rotated
 * about (1,1) and the Moore neighbours of a grid corner. It then logs one line and ends through
 * the library's exit with code 0.
 */
import com.prirerel.common.exit
import com.prirerel.common.geom._
import com.prirerel.common.grid.MooreGrid
import com.prirerel.common.log.Log

/**
 * A short tour of the library: run it with the second command of the README.
 */
object Example {
  def main(args: Array[String]): Unit = {
    val square = Polygon(Vec2(0, 0), Vec2(2, 0), Vec2(2, 2), Vec2(0, 2))
    val circle = Circle(1, Vec2(2.5, 1))
    println("square contains (1,1): " + square.pointQuery(Vec2(1, 1)))
    println("circle against square: " + circle.intersects(square))
    println("segment through the circle: " + circle.segmentQuery(Vec2(0, 1), Vec2(5, 1)))
    println("convex hull: " + Geometry.convexHull(Set(Vec2(0, 0), Vec2(2, 0), Vec2(1, 1), Vec2(1, 3))).verts)
    println("quarter turn about (1,1) of (2,1): " + Matrix4.rotate(com.prirerel.common.tau / 4, Vec2(1, 1)) * Vec2(2, 1))
    println("neighbours of (0,0) in a 3x3 Moore grid: " + new MooreGrid(IVec2(3, 3)).adjacent(IVec2(0, 0)))
    Log("example", "done")
    exit(0)
  }
}
