/*
 * Tests real and integer vector arithmetic, conversions, and the 2D cross and complex products.
 */
package com.prirerel.common.geom

import org.junit.Assert._
import org.junit.Test

class VecTest {
  @Test def realVectors(): Unit = {
    val a = Vec2(3, 4)
    assertEquals(Vec2(4, 6), a + Vec2(1, 2))
    assertEquals(11.0, a dot Vec2(1, 2), 0)
    // The 2D cross is 3 * 2 - 4 * 1 = 2.
    assertEquals(2.0, a cross Vec2(1, 2), 0)
    // (1 + 2i)(3 + 4i) = -5 + 10i.
    assertEquals(Vec2(-5, 10), Vec2(1, 2) complexMult Vec2(3, 4))
    assertEquals((Vec2(0, -1), Vec2(0, 1)), (Vec2.xAxis.cwPerp, Vec2.xAxis.ccwPerp))
    assertEquals(5.0, a.length, 0)
    assertTrue(a.normalize isClose Vec2(0.6, 0.8))
    // lerpAbsolute moves a fixed distance, here 1, toward the target.
    assertTrue(Vec2.zero.lerpAbsolute(a, 1) isClose Vec2(0.6, 0.8))
    // Conversion floors, so -0.5 becomes -1, not 0.
    assertEquals(IVec2(-1, 0), Vec2(-0.5, 0.2).toIVec2)
    assertEquals(Vec2(1, 4), Vec2(1, 2).map(x => x * x))
    assertEquals(Vec3.zAxis, Vec3.xAxis cross Vec3.yAxis)
    assertEquals(IVec3(-1, 0, 2), Vec3(-0.5, 0.2, 2.9).toIVec3)
    assertEquals(Vec4(2, 4, 6, 8), Vec4(1, 2, 3, 4) * 2)
    // toVec3 divides by w: (2,4,6) / 2.
    assertEquals(Vec3(1, 2, 3), Vec4(2, 4, 6, 2).toVec3)
  }

  @Test def integerVectors(): Unit = {
    assertEquals(IVec2(4, 1), IVec2(-1, 6) mod IVec2(5, 5))
    // componentDiv floors -7 / 2 to -4, while / truncates it to -3.
    assertEquals(IVec2(-4, 1), IVec2(-7, 3) componentDiv IVec2(2, 2))
    assertEquals(IVec2(-3, 1), IVec2(-7, 3) / 2)
    assertEquals(Vec2(1, 2), IVec2(1, 2).toVec2)
    assertEquals(IVec3(4, 1, 0), IVec3(-1, 6, 5) mod IVec3(5))
    assertEquals(IVec3(0, 0, 1), IVec3.xAxis cross IVec3.yAxis)
    assertEquals(Vec3(1, 2, 3), IVec3(1, 2, 3).toVec3)
    assertEquals(IVec3(2, 4, 6), IVec3(1, 2, 3).map(_ * 2))
  }
}
