/*
 * Tests Matrix4 building, inversion, storage, projection and view matrices, and quaternion
 * rotation against the matching matrices.
 */
package com.prirerel.common.geom

import java.nio.FloatBuffer

import com.prirerel.common.tau
import org.junit.Assert._
import org.junit.Test

class MatrixTest {
  private def assertClose(expected: Vec3, actual: Vec3, dist: Double = 1e-9): Unit =
    assertTrue(s"$expected != $actual", expected.isClose(actual, dist))

  @Test def matrixTransforms(): Unit = {
    // Chained calls equal the left-to-right product below, so the rotation acts on the point
    // first: the x axis turns to (0,1,0), is scaled to (0,2,0) and is moved to (1,4,3). A scale of
    // 2 gives determinant 8.
    val m = Matrix4.translate(Vec3(1, 2, 3)).scale(Vec3(2)).rotate(tau / 4, Vec3.zAxis)
    assertClose(Vec3(1, 4, 3), m * Vec3.xAxis)
    assertEquals(m, Matrix4.translate(Vec3(1, 2, 3)) * Matrix4.scale(Vec3(2)) * Matrix4.rotate(tau / 4, Vec3.zAxis))
    assertEquals(8.0, m.determinant, 1e-9)
    assertClose(Vec3(5, -6, 7), m.inverse * (m * Vec3(5, -6, 7)))
    assertNull(Matrix4.zero.inverse)
    assertEquals(m, m.transpose.transpose)
    val buffer = FloatBuffer.allocate(16)
    m.store(buffer)
    // Index 14 holds the z translation 3, so store writes in column-major order.
    assertEquals(3f, buffer.get(14), 0)
    for (r <- Seq(Matrix4.rotate(tau / 4, Vec2(1, 1)), Matrix4.identity.rotate(tau / 4, Vec2(1, 1)))) {
      assertTrue((r * Vec2(1, 1)) isClose Vec2(1, 1))
      assertTrue((r * Vec2(2, 1)) isClose Vec2(1, 2))
    }
  }

  @Test def projectionsAndViews(): Unit = {
    val p = Matrix4.perspective(tau / 4, 2, 1, 3)
    // With aspect 2 and the far plane at 3, the point at z = -3 lands at depth 1, and x becomes 2
    // / (2 * 1 * 3) = 1/3 after division by w.
    assertClose(Vec3(1 / 3.0, 1 / 3.0, 1), (p * Vec4(2, 1, -3, 1)).toVec3)
    assertTrue(Vec4(1, 1, 0, 3) isClose Matrix4.perspective(tau / 4, 2) * Vec4(2, 1, -3, 1))
    val view = Matrix4.lookAt(Vec3(5, 0, 0), Vec3.zero, Vec3.yAxis)
    assertClose(Vec3.zero, view * Vec3(5, 0, 0))
    assertClose(Vec3(0, 1, -5), view * Vec3.yAxis)
  }

  @Test def quaternions(): Unit = {
    val q = Quat.fromAngleAxis(tau / 4, Vec3.zAxis)
    assertClose(Vec3.yAxis, q.rotate(Vec3.xAxis))
    assertClose(Vec3.yAxis, q.toMatrix * Vec3.xAxis)
    assertClose(Vec3.xAxis * -1, (q * q).rotate(Vec3.xAxis))
    val q2 = Quat.fromAngleAxis(0.7, Vec3(1, 2, 3).normalize)
    // Matrix4.rotate gets the raw axis (1,2,3) and the quaternion gets its normalised form; both
    // must give the same image.
    val expected = Matrix4.rotate(0.7, Vec3(1, 2, 3)) * Vec3.xAxis
    assertClose(Vec3(0.7816, 0.5501, -0.2940), expected, 1e-4)
    assertClose(expected, q2 * Vec3.xAxis)
    assertClose(expected, q2.toMatrix * Vec3.xAxis)
    assertEquals(Quat.k, Quat.i * Quat.j)
    assertEquals(Quat.k * -1, Quat.j * Quat.i)
    assertEquals(Quat(1, -2, -3, -4), Quat(1, 2, 3, 4).conjugate)
    assertEquals(1.0, Quat(1, 2, 3, 4).normalize.length, 1e-12)
    assertEquals("(0.71, 0.00, 0.00, 0.71)", q.round2)
  }
}
