/*
 * Tests the real and integer axis-aligned boxes, and that a box with reversed bounds logs a failed
 * requirement.
 */
package com.prirerel.common.geom

import org.junit.Assert._
import org.junit.Test

class BoxTest {
  @Test def boxes(): Unit = {
    // Corners may be given in any order, and the result equals AABB2(xmin, xmax, ymin, ymax).
    val a = AABB2(Vec2(2, 3), Vec2(0, 1))
    assertEquals(AABB2(0, 2, 1, 3), a)
    // Boxes sharing only an edge, here x = 2, count as intersecting.
    assertTrue(a intersects AABB2(2, 4, 3, 5))
    assertEquals(AABB2(0, 5, 1, 4), a merge AABB2(4, 5, 3, 4))
    assertTrue(a.contains(Vec2(2, 3)) && a.contains(AABB2(1, 2, 1, 2)) && !a.contains(AABB2(1, 3, 1, 2)))
    assertEquals(4.0, a.area, 0)
    assertEquals(Vec2(1, 2), a.center)
    assertEquals(AABB2(1, 3, 1, 3), a + Vec2(1, 0))
    val b = AABB3(Vec3.zero, 2, 4, 3)
    // The expected bounds centre x and z on the point with spans 2 and 4, and raise y from 0 to 3,
    // so the volume is 2 * 3 * 4 = 24.
    assertEquals(AABB3(-1, 1, 0, 3, -2, 2), b)
    assertEquals(24.0, b.volume, 0)
    assertTrue(b.intersects(AABB3(1, 2, 3, 4, 2, 3)) && !b.intersects(AABB3(1, 2, 3, 4, 2.5, 3)))
    assertTrue(b.contains(Vec3(1, 3, 2)) && b.contains(AABB3(0, 1, 0, 1, 0, 1)) && !b.contains(AABB3(0, 2, 0, 1, 0, 1)))
    assertEquals(AABB3(-1, 5, 0, 3, -2, 2), b merge AABB3(4, 5, 0, 1, 0, 1))
    val c = IAABB2(IVec2(-3, 0), IVec2(0, 2))
    assertEquals(6, c.area)
    assertEquals(IVec2(-1, 1), c.center)
    assertTrue(c.intersects(IAABB2(0, 1, 2, 3)) && !c.intersects(IAABB2(1, 2, 0, 1)))
    assertTrue(c.contains(IVec2(0, 2)) && c.contains(IAABB2(-1, 0, 0, 1)) && !c.contains(IAABB2(-1, 1, 0, 1)))
    assertEquals(IAABB2(-3, 2, 0, 2), c merge IAABB2(1, 2, 0, 0))
    assertEquals(Rect(1, 2, 3, 4), new Rect(IVec2(1, 2), IVec2(3, 4)))
  }

  @Test def reversedBoundsLogAndAbort(): Unit = {
    val out = new java.io.ByteArrayOutputStream()
    // The failed requirement is logged to stdout before the fatal dialog, which throws
    // HeadlessException in a run without a display.
    try { Console.withOut(out)(AABB2(1, 0, 0, 1)); fail() } catch { case _: java.awt.HeadlessException => }
    assertTrue(out.toString, out.toString.contains("Requirement failed: Invalid AABB2"))
  }
}
