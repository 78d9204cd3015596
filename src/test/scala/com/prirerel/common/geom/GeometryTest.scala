/*
 * Tests Bresenham lines, the convex hull, and the circle, arc, superellipse and polygon builders.
 */
package com.prirerel.common.geom

import com.prirerel.common.tau
import org.junit.Assert._
import org.junit.Test

class GeometryTest {
  @Test def bresenhamLineIncludesBothEnds(): Unit = {
    // From (0,0) to (3,1), x steps every time and y steps once, midway.
    assertEquals(List(IVec2(0, 0), IVec2(1, 0), IVec2(2, 1), IVec2(3, 1)), Geometry.line(IVec2(0, 0), IVec2(3, 1)))
    assertEquals(List(IVec2(2, 2), IVec2(1, 1), IVec2(0, 0)), Geometry.line(IVec2(2, 2), IVec2(0, 0)))
    assertEquals(List(IVec2(1, 1)), Geometry.line(IVec2(1, 1), IVec2(1, 1)))
  }

  @Test def convexHullDropsInteriorAndCollinearPoints(): Unit = {
    // The hull must drop the edge midpoints, the interior point (1,1) and (2, 1e-12), which lies a
    // hair off the bottom edge.
    val points = Set(Vec2(0, 0), Vec2(1, 0), Vec2(2, 0), Vec2(2, 2), Vec2(0, 2), Vec2(1, 1), Vec2(0, 1), Vec2(2, 1e-12))
    val hull = Geometry.convexHull(points)
    assertEquals(Set(Vec2(0, 0), Vec2(2, 0), Vec2(2, 2), Vec2(0, 2)), hull.verts.toSet)
    assertNull(Geometry.convexHull(Set()))
  }

  @Test def shapeBuilders(): Unit = {
    // With radius 2, six sides and centre (1,1), the first vertex sits at angle 0, (3,1), and the
    // next at 60 degrees, (1 + 1, 1 + 2 sin 60).
    val hexagon = Geometry.makeCirclePolygon(2, 6, Vec2(1, 1))
    assertTrue(hexagon.size == 6 && hexagon(0).isClose(Vec2(3, 1)) && hexagon(1).isClose(Vec2(2, 1 + math.sqrt(3)), 1e-9))
    val arc = Geometry.makeArc(4, Vec2.zero, 1, 0, tau / 4)
    assertEquals(5, arc.size)
    assertTrue(arc(0).isClose(Vec2(1, 0)) && arc(4).isClose(Vec2(0, 1)))
    assertEquals(Vector.fill(4)(Vec2.fromAngle(0.5)), Geometry.makeArc(4, Vec2.zero, 1, 0.5, 0.5).verts)
    for ((big, size) <- Seq(false -> 5, true -> 7)) {
      // From (1,0) to (0,1) with radius 1, the centre is (1,1); the big flag takes the long way
      // round, through (2,1).
      val arc2 = Geometry.makeArc(if (big) 6 else 4, Vec2(1, 0), Vec2(0, 1), 1, big)
      assertEquals(size, arc2.size)
      assertTrue(arc2(0).isClose(Vec2(1, 0), 1e-9) && arc2(size - 1).isClose(Vec2(0, 1), 1e-9))
      assertTrue(arc2.verts.forall(v => math.abs(v.dist(Vec2(1, 1)) - 1) < 1e-9))
      assertEquals(big, arc2.verts.exists(_.isClose(Vec2(2, 1), 1e-9)))
    }
    val foci = Seq(Vec2(-1, 0), Vec2(1, 0))
    val ellipse = Geometry.makeSuperellipse(4, foci, 2)
    Seq(Vec2(2, 0), Vec2(0, math.sqrt(3)), Vec2(-2, 0), Vec2(0, -math.sqrt(3))).zip(ellipse.verts).foreach {
      case (expected, actual) => assertTrue(s"$expected != $actual", expected.isClose(actual, 1e-5))
    }
    // (0,1) is sqrt 2 from each focus, a sum of 2.83 under 4, while (0,2) sums to 2 sqrt 5, about
    // 4.47.
    assertTrue(Geometry.insideSuperellipse(Vec2(0, 1), foci, 4))
    assertFalse(Geometry.insideSuperellipse(Vec2(0, 2), foci, 4))
    val square = Geometry.makePoly(4, Seq(1.0, tau / 4))
    Seq(Vec2(-0.5, -0.5), Vec2(0.5, -0.5), Vec2(0.5, 0.5), Vec2(-0.5, 0.5)).zip(square.verts).foreach {
      case (expected, actual) => assertTrue(s"$expected != $actual", expected.isClose(actual, 1e-9))
    }
  }
}
