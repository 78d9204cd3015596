/*
 * Tests Polygon, Circle and LineSegment measures, transforms, point and segment queries, and the
 * contacts between each pair of shape kinds.
 */
package com.prirerel.common.geom

import org.junit.Assert._
import org.junit.Test

class ShapeTest {
  private val square = Polygon(Vec2(0, 0), Vec2(2, 0), Vec2(2, 2), Vec2(0, 2))
  private val circle = Circle(1, Vec2(5, 5))
  private val segment = LineSegment(Vec2(0, 0), Vec2(2, 0))

  @Test def shapeMeasures(): Unit = {
    assertEquals(4.0, square.area, 1e-12)
    assertEquals(Vec2(1, 1), square.center)
    // Moments are about the origin. The square's 2/3 about its centre plus 2 for the offset gives
    // 8/3, the circle's r²/2 = 2 plus 1 gives 3, and the segment's 1/3 plus 1 gives 4/3.
    assertEquals(8 / 3.0, square.moment(1), 1e-12)
    assertEquals(math.Pi, circle.area, 1e-12)
    assertEquals(3.0, Circle(2, Vec2(1, 0)).moment(1), 1e-12)
    assertEquals(2.0, segment.area, 0)
    assertEquals(4 / 3.0, segment.moment(1), 1e-12)
    assertEquals(AABB2(0, 2, 0, 2), square.aabb)
    assertEquals(AABB2(4, 6, 4, 6), circle.aabb)
    assertEquals(square.verts :+ Vec2(0, 0), square.vertexArray.toVector)
    assertEquals(6, circle.vertexArray(4).length)
  }

  @Test def movingAndEditingShapes(): Unit = {
    val move = Matrix4.translate(Vec2(1, 0))
    assertEquals(square + Vec2(1, 0), square.transformBy(move))
    assertEquals(Circle(1, Vec2(6, 5)), circle.transformBy(move))
    assertEquals(Circle(1, Vec2(4, 5)), circle - Vec2(1, 0))
    assertTrue((square + Vec2(3, 3)).centerAtOrigin.center isClose Vec2.zero)
    val (bigger, dists) = square.enlargeBy(1)
    // Each edge moves out by 1, so the 0..2 square becomes -1..3, which is s * 2 - (1,1) for each
    // vertex.
    assertTrue(bigger.verts.zip(square.verts).forall { case (b, s) => b.isClose(s * 2 - Vec2(1, 1), 1e-9) })
    assertTrue(dists.forall(d => math.abs(d - 1) < 1e-9))
    // Negating x alone would give (0,0), (-2,0), (-2,2), (0,2); the expected order is that list
    // reversed, which keeps the winding.
    assertEquals(Polygon(Vec2(0, 2), Vec2(-2, 2), Vec2(-2, 0), Vec2(0, 0)), square.mirrorOnX)
    // (1, 1e-9) counts as a duplicate of (1,0) and is dropped.
    assertEquals(Polygon(Vec2(0, 0), Vec2(1, 0), Vec2(0, 1)), Polygon(Vec2(0, 0), Vec2(1, 0), Vec2(1, 1e-9), Vec2(0, 1)).removeDuplicates)
    // Normal i belongs to the edge from vertex i to i + 1 and points outward.
    assertEquals(Vector(Vec2(0, -1), Vec2(1, 0), Vec2(0, 1), Vec2(-1, 0)), square.normals)
  }

  @Test def pointQueryUsesTheEvenOddRule(): Unit = {
    assertTrue(square.pointQuery(Vec2(1, 1)))
    assertFalse(square.pointQuery(Vec2(3, 1)))
    val ell = Polygon(Vec2(0, 0), Vec2(3, 0), Vec2(3, 1), Vec2(1, 1), Vec2(1, 3), Vec2(0, 3))
    assertTrue(ell.pointQuery(Vec2(0.5, 2)) && ell.pointQuery(Vec2(2, 0.5)))
    assertFalse(ell.pointQuery(Vec2(2, 2)))
    assertTrue(circle.pointQuery(Vec2(5.5, 5)))
    assertFalse(circle.pointQuery(Vec2(6, 5)))
    assertFalse(segment.pointQuery(Vec2(1, 0)))
  }

  @Test def nearestPointQuery(): Unit = {
    // The tuple holds the nearest boundary point, the nearest point of the filled shape (the query
    // itself when inside) and a distance.
    assertEquals((Vec2(1, 2), Vec2(1, 1.5), 0.5), square.nearestPointQuery(Vec2(1, 1.5)))
    assertEquals((Vec2(2, 1), Vec2(2, 1), 1.0), square.nearestPointQuery(Vec2(3, 1)))
    assertEquals((Vec2(6, 5), Vec2(5.5, 5), -0.5), circle.nearestPointQuery(Vec2(5.5, 5)))
    assertEquals((Vec2(6, 5), Vec2(6, 5), 1.0), circle.nearestPointQuery(Vec2(7, 5)))
    assertEquals((Vec2(1, 0), Vec2(1, 0), 5.0), segment.nearestPointQuery(Vec2(1, 5)))
  }

  @Test def segmentQueryFindsCrossingPointsWithTheirNormals(): Unit = {
    val across = Set((Vec2(4, 5), Vec2(-1, 0)), (Vec2(6, 5), Vec2(1, 0)))
    // Each crossing comes with the outward normal at that point, whichever way the segment runs.
    assertEquals(across, circle.segmentQuery(Vec2(3, 5), Vec2(7, 5)))
    assertEquals(across, circle.segmentQuery(Vec2(7, 5), Vec2(3, 5)))
    assertEquals(Set((Vec2(4, 5), Vec2(-1, 0))), circle.segmentQuery(Vec2(3, 5), Vec2(5, 5)))
    assertEquals(Set(), circle.segmentQuery(Vec2(3, 7), Vec2(7, 7)))
    assertEquals(Set(), circle.segmentQuery(Vec2(4.8, 5), Vec2(5.2, 5)))
    // At y = 3, a radius-5 circle is crossed at x = ±4, since 3² + 4² = 5².
    assertEquals(Set(Vec2(-4, 3), Vec2(4, 3)), Circle(5).segmentQuery(Vec2(-10, 3), Vec2(10, 3)).map(_._1))
    assertEquals(Set(Vec2(-4, -3), Vec2(4, -3)), Circle(5).segmentQuery(Vec2(-10, -3), Vec2(10, -3)).map(_._1))
    assertEquals(Set((Vec2(1, 0), Vec2(0, -1))), segment.segmentQuery(Vec2(1, -1), Vec2(1, 1)))
    assertEquals(Set(), segment.segmentQuery(Vec2(0, 1), Vec2(2, 1)) ++ segment.segmentQuery(Vec2(3, -1), Vec2(3, 1)))
    assertEquals(Set((Vec2(0, 1), Vec2(-1, 0)), (Vec2(2, 1), Vec2(1, 0))), square.segmentQuery(Vec2(-1, 1), Vec2(3, 1)))
  }

  @Test def contactsForEveryPairOfShapes(): Unit = {
    val c = Circle(1, Vec2(2.5, 1))
    val line = LineSegment(Vec2(-2, 0), Vec2(2, 0))
    // A Contact holds the normal, pointing from the second shape toward the first, a point for
    // each shape and the signed distance, which is negative for overlap.
    val lineContact = Contact(Vec2(0, 1), Vec2(0, -0.5), Vec2(0, 0), -0.5)
    val polyContact = Contact(Vec2(1, 0), Vec2(1.5, 1), Vec2(1.5, 1), -0.5)
    assertEquals(Seq(Contact(Vec2(-1, 0), Vec2(1, 0), Vec2(0.5, 0), -0.5)), Circle(1).intersects(Circle(1, Vec2(1.5, 0))))
    // Circles that exactly touch, with centres 2 apart and radii summing to 2, give no contact.
    assertEquals(Seq(), Circle(1).intersects(Circle(1, Vec2(2, 0))))
    assertEquals(Seq(lineContact), Circle(1, Vec2(0, 0.5)).intersects(line))
    assertEquals(Seq(lineContact.swapAB), line.intersects(Circle(1, Vec2(0, 0.5))))
    assertEquals(Seq(polyContact), c.intersects(square))
    assertEquals(Seq(polyContact.swapAB), square.intersects(c))
    val corner = Circle(1, Vec2(2.5, 2.5)).intersects(square)
    assertTrue(corner.toString, corner.size == 1 && corner.head.aPos == Vec2(2, 2) && corner.head.normal.isClose(Vec2(1, 1).normalize))
    // The corner (2,2) is sqrt 0.5 from the centre (2.5,2.5), so the overlap with radius 1 is sqrt
    // 0.5 - 1.
    assertEquals(math.sqrt(0.5) - 1, corner.head.dist, 1e-12)
    val poke = Contact(Vec2(0, -1), Vec2(1, 0.5), Vec2(1, 0.5), -0.5)
    assertEquals(Seq(poke), LineSegment(Vec2(1, -1), Vec2(1, 0.5)).intersects(square))
    assertEquals(Seq(poke.swapAB), square.intersects(LineSegment(Vec2(1, -1), Vec2(1, 0.5))))
    // The squares overlap 0.5 in x and 1.5 in y, and the contact uses the smaller x overlap.
    assertEquals(Seq(Contact(Vec2(-1, 0), Vec2(2, 1), Vec2(1.5, 1.5), -0.5)), square.intersects(square + Vec2(1.5, 0.5)))
    assertEquals(Seq(), segment.intersects(LineSegment(Vec2(1, -1), Vec2(1, 1))))
    assertEquals(Seq(), square.intersects(square + Vec2(3, 0)))
  }
}
