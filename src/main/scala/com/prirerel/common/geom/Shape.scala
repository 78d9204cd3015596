/*
 * Defines the collision shapes (convex polygons, circles and line segments) with their area,
 * centroid, moment of inertia and point and segment queries. Shape.intersects routes each ordered
 * pair of shapes to one private helper and always returns contacts with a as this and b as other;
 * helpers built on separating-axis results pass through genContacts. Every Contact carries a
 * negative dist for overlap, and an empty Seq means no touch. All shapes are immutable, and
 * translation or transformation builds a new instance.
 */
package com.prirerel.common.geom

import com.prirerel.common.{filterAdjacent, mod, Real, tau}
import com.prirerel.common.log.{Error, Log}
import Geometry._

import scala.collection.mutable.ListBuffer

/**
  * Concrete shapes with physics
  */
sealed abstract class Shape {
  val center: Vec2
  val area: Real
  def moment(mass: Real, offset: Vec2 = Vec2.zero): Real

  def +(other: Vec2): Shape
  def -(other: Vec2): Shape
  def vertexArray(nVerts: Int): Array[Vec2]
  def transformBy(matrix: Matrix4): Shape
  def pointQuery(point: Vec2): Boolean
  /**
   * Implementations return the nearest boundary point, the query point itself when inside (else
   * that boundary point again), and a distance; Circle's distance is signed, while Polygon and
   * LineSegment report it unsigned.
   */
  def nearestPointQuery(point: Vec2): (Vec2, Vec2, Real)
  /**
   * Each result pairs a hit point with the normal at that point.
   */
  def segmentQuery(start: Vec2, end: Vec2): Set[(Vec2, Vec2)]
  def aabb: AABB2

  /**
    * Geometric intersections
    */
  final def intersects(other: Shape): Seq[Contact] = {
    (this, other) match {
      case (a: Circle, b: Circle)           => circleCircleIntersect(a, b)
      case (a: Circle, b: LineSegment)      => circleLineIntersect(a, b)
      case (a: Circle, b: Polygon)          => circlePolyIntersect(a, b)
      case (a: LineSegment, b: Circle)      => circleLineIntersect(b, a).map(_.swapAB)
      case (a: LineSegment, b: Polygon)     => linePolyIntersect(a, b)
      case (a: Polygon, b: Circle)          => circlePolyIntersect(b, a).map(_.swapAB)
      case (a: Polygon, b: LineSegment)     => linePolyIntersect(b, a).map(_.swapAB)
      case (a: Polygon, b: Polygon)         => polyPolyIntersect(a, b)
      case (_: LineSegment, _: LineSegment) => Seq()
    }
  }

  private def circleCircleIntersect(a: Circle, b: Circle): Seq[Contact] = {
    // Negative d is the overlap depth. For example, centers (0,0) and (3,0) with radii 2 and 2
    // give 3 - 4 = -1, so one contact with normal pointing from b to a, here (-1,0).
    val d = a.center.dist(b.center) - ((a.radius + b.radius))
    if (d >= 0) {
      Seq()
    } else {
      val normal   = (a.center - b.center).normalize
      val aClosest = a.center.lerpAbsolute(b.center, a.radius)
      val bClosest = b.center.lerpAbsolute(a.center, b.radius)
      Seq(Contact(normal, aClosest, bClosest, d))
    }
  }

  private def circleLineIntersect(a: Circle, b: LineSegment): Seq[Contact] = {
    // The contact point on the segment is the clamped projection of the circle center, so
    // endpoints act as rounded caps.
    val p = b.closestPointTo(a.center)
    val d = a.center.dist(p) - a.radius
    if (d >= 0) {
      Seq()
    } else {
      Seq(
        Contact(
          (a.center - p).normalize,
          a.center + (p - a.center).normalize * a.radius,
          p,
          d
        )
      )
    }
  }

  private def linePolyIntersect(a: LineSegment, b: Polygon): Seq[Contact] = {
    val v1       = a.a
    val v2       = a.b
    // The segment is tested like a two-sided polygon: its two perpendiculars are the axes and its
    // endpoints are the vertices.
    val aMinPen  = sepAxis(Vector((v2 - v1).normalize.ccwPerp, (v2 - v1).normalize.cwPerp), Vector(v1, v2), b.verts)
    val bMinPen = sepAxis(b.normals.toVector, b.verts, Vector(v1, v2))
    (aMinPen, bMinPen) match {
      // Contacts are built only when both axis searches return a result; the side with the smaller
      // second value (the penetration) supplies the contact.
      case (Some(s1 @ (_, _, _, _)), Some(s2 @ (_, _, _, _))) =>
        if (s1._2 < s2._2) {
          genContacts(s1._1, s1._2, s1._3, s1._4)
        } else {
          // When b's axis wins, the normal is negated and the point lists are swapped so the
          // contact still points from b toward a as in the other branch.
          genContacts(-s2._1, s2._2, s2._4, s2._3)
        }
      case _ => Seq()
    }
  }

  private def polyPolyIntersect(a: Polygon, b: Polygon): Seq[Contact] = {
    val aMinPen = sepAxis(a.normals.toVector, a.verts, b.verts)
    val bMinPen = sepAxis(b.normals.toVector, b.verts, a.verts)
    (aMinPen, bMinPen) match {
      case (Some(s1 @ (_, _, _, _)), Some(s2 @ (_, _, _, _))) =>
        if (s1._2 < s2._2) {
          genContacts(s1._1, s1._2, s1._3, s1._4)
        } else {
          genContacts(-s2._1, s2._2, s2._4, s2._3)
        }
      case _ => Seq()
    }
  }

  private def circlePolyIntersect(a: Circle, b: Polygon): Seq[Contact] = {
    //segment intersect
    val segMinPen: Option[(Vec2, Real, Vector[Vec2], Vector[Vec2])] = {
      // Candidate axes are the polygon's edge normals plus the directions from the circle center
      // to each vertex; the circle is projected as the two points a.center ± axis * radius.
      val vals = (b.normals ++ b.verts.map(vert => (vert - a.center).normalize))
        .map(
          axis =>
            satAxis(
              axis,
              b.verts,
              Vector(a.center - axis * a.radius, a.center + axis * a.radius)
          )
        )
        .toSeq
        .collect { case Some(s) => s }
      // With 2 * size axes tested, any axis that gives None leaves fewer results and disables the
      // segment case.
      if (vals.size < b.size * 2) {
        None
      } else {
        Some(vals.minBy(_._2))
      }
    }
    //point intersect
    val pointMinPen_ = b.verts.minBy(vert => vert.distSquared(a.center))
    // Uses squared distances so the vertex test avoids a square root; a vertex strictly inside the
    // circle qualifies.
    val pointMinPen = if (pointMinPen_.distSquared(a.center) < a.radius * a.radius) {
      Some(pointMinPen_)
    } else {
      None
    }
    ((segMinPen, pointMinPen) match {
      case (Some(_), None)       => 0
      case (None, Some(pt))      => 1
      // Selector 0 uses the axis result, 1 uses the vertex. When both exist, the vertex wins if
      // the axis penetration exceeds the vertex's depth inside the circle (radius minus distance).
      case (Some(seg), Some(pt)) => if (seg._2 > a.radius - pt.dist(a.center)) 1 else 0
      case (None, None)          => 1
    }) match {
      // Selector 0 is only produced when segMinPen is Some, so the destructuring below gets a
      // value.
      case 0 =>
        segMinPen match {
          case None => Log.abort("Error in circlePolyIntersect")
          case Some((normal, pen, pt1, pt2)) =>
            genContacts(-normal, pen, pt1, pt2)
        }
      case 1 =>
        pointMinPen match {
          case None => Seq()
          case Some(p) =>
            // If the polygon center lies inside the circle, the normal is taken from the polygon
            // center and dist adds the vertex distance to the radius, giving a deeper negative
            // value.
            if (b.center.dist(a.center) <= a.radius) {
              Seq(Contact((a.center - b.center).normalize, p, p, -p.dist(a.center) - a.radius))
            } else {
              Seq(Contact((a.center - p).normalize, p, p, p.dist(a.center) - a.radius))
            }
        }
    }
  }

  // builds at most one contact from the collision points found on each side
  private def genContacts(normal: Vec2, pen: Real, points1: Vector[Vec2], points2: Vector[Vec2]): Seq[Contact] = {
    // With two points on both sides, each side's point is the midpoint of its own pair.
    // For example, points1 (0,0) and (2,0) give (1,0) as the first point.
    val cont = (points1.size, points2.size) match {
      // With one point on each side, each point is used as it stands.
      case (1, 1) => Some(points1.head, points2.head)
      // One point against an edge pair uses the lone point for both positions.
      case (1, 2) => Some(points1.head, points1.head)
      case (2, 1) => Some(points2.head, points2.head)
      case (2, 2) => Some((points1(0) + points1(1)) * 0.5, (points2(0) + points2(1)) * 0.5)
      case _ =>
        Log(Error, "Invalid number of collision points in genContacts: " + (points1.size, points2.size).toString)
        None
    }
    cont match {
      // The penetration comes in as a positive depth and is negated, matching the negative dist
      // used by the other helpers.
      case Some((p1, p2)) => Seq(Contact(normal, p1, p2, -pen))
      case None           => Seq()
    }
  }
}

object Polygon {
  def apply(verts: Vec2*): Polygon = Polygon(verts.toVector)
}

/**
  * a polygon with verts in counterclockwise winding order
  */
case class Polygon(verts: Vector[Vec2]) extends Shape {
  def size: Int               = verts.size
  def apply(i: Int): Vec2     = verts(i)
  /**
   * Shoelace formula. For the unit square (0,0),(1,0),(1,1),(0,1) the cross terms are 0,1,1,0, so
   * total is 2 and area is 1.
   */
  override lazy val area: Real = {
    var total = 0.0
    for (i <- 0 until size) {
      total += verts(i) cross verts((i + 1) % size)
    }
    math.abs(total) * 0.5
  }
  /**
   * Centroid from the signed shoelace sum. For the same square vsum is (2,1)+(1,2) = (3,3),
   * divided by 3 * 2 gives (0.5,0.5); a degenerate polygon with total 0 divides by zero.
   */
  override lazy val center: Vec2 = {
    var vsum = Vec2.zero
    var total = 0.0
    for (i <- 0 until size) {
      total += verts(i) cross verts((i + 1) % size)
      val v1 = verts(i)
      val v2 = verts((i + 1) % size)
      vsum = vsum + (v1 + v2) * (v1 cross v2)
    }
    vsum / (3.0 * total)
  }
  // moment of inertia summed over the triangles formed by each edge and the origin
  override def moment(mass: Real, offset: Vec2): Real = {
    var sum1  = 0.0
    var sum2  = 0.0
    for (i <- 0 until size) {
      val v1 = verts(i) + offset
      val v2 = verts((i + 1) % size) + offset
      // Uses v2 cross v1, the opposite sign to area; because the same value weights both sums, the
      // sign cancels in the final ratio.
      val a  = v2 cross v1
      val b  = (v1 dot v1) + (v1 dot v2) + (v2 dot v2)
      sum1 += a * b
      sum2 += a
    }
    (mass * sum1) / (6.0 * sum2)
  }

  def centerAtOrigin: Polygon = this - center

  def map(f: Vec2 => Vec2): Polygon = new Polygon(verts.map(f))

  def foreach(f: Vec2 => Unit): Unit = verts.foreach(f)

  override def +(other: Vec2): Polygon = new Polygon(verts.map(_ + other))
  override def -(other: Vec2): Polygon = new Polygon(verts.map(_ - other))

  def *(other: Real): Polygon = new Polygon(verts.map(_ * other))
  def /(other: Real): Polygon = new Polygon(verts.map(_ / other))

  def ++(other: Polygon) = new Polygon(this.verts ++ other.verts)

  /**
   * The vertex count is ignored; the outline closes by repeating the first vertex.
   */
  override def vertexArray(nVerts: Int) = vertexArray
  def vertexArray                       = (verts :+ verts.head).toArray

  /**
   * Edge i runs from vertex i to i+1 with wraparound, and its normal is the normalized clockwise
   * perpendicular of that edge.
   */
  def normals: scala.collection.immutable.IndexedSeq[Vec2] =
    (0 until verts.size).map { i =>
      (verts((i + 1) % verts.size) - verts(i)).normalize.cwPerp
  }

  /**
    * Moves each vertex along its corner bisector so that the edges shift by amount
    * Returns the polygon and, per vertex, sqrt(d * d - amount * amount) where d is how far the vertex moved
    */
  def enlargeBy(amount: Real): (Polygon, Vector[Real]) = {
    val poly  = Array.ofDim[Vec2](size)
    val dists = Array.ofDim[Real](size)
    for (i <- 0 until size) {
      val v1    = apply(i)
      // mod keeps the previous index non-negative, so vertex 0 pairs with the last vertex.
      val v0    = apply(mod(i - 1, size))
      val v2    = apply(mod(i + 1, size))
      val a1     = (((v0 - v1).normalize + (v2 - v1).normalize) * 0.5).angleTowards(Vec2.zero)
      val alpha = v1.angleTowards(v0)
      val d2     = amount / math.cos(alpha + tau / 4 - a1)
      poly(i) = v1 + Vec2.fromPolar(d2, a1)
      // d2 is the distance the vertex moves along the bisector, so this is the leg length beside
      // amount in the right triangle whose hypotenuse is d2.
      dists(i) = math.sqrt(d2 * d2 - amount * amount)
    }
    (new Polygon(poly.toVector), dists.toVector)
  }

  override def transformBy(matrix: Matrix4): Polygon = new Polygon(verts.map(matrix.transform))

  /**
   * Even-odd ray casting: each edge whose y-range straddles the point and crosses to the right of
   * it flips c. j trails i by one with wraparound, starting at the last vertex.
   */
  override def pointQuery(point: Vec2): Boolean = {
    var c = false
    var i = 0
    var j = verts.size - 1
    while (i < verts.size) {
      if ((verts(i).y > point.y) != (verts(j).y > point.y) &&
        point.x < (verts(j).x - verts(i).x) * (point.y - verts(i).y) / (verts(j).y - verts(i).y) + verts(i).x)
        c = !c
      j = (j + 1) % verts.size
      i += 1
    }
    c
  }

  override def nearestPointQuery(point: Vec2): (Vec2, Vec2, Real) = {
    // The Int.MaxValue starting distance is replaced by the first edge, so the nulls survive only
    // for an empty polygon.
    var min: (Vec2, Vec2, Real) = (null, null, Int.MaxValue)
    for (i <- 0 until size) {
      val res1 = LineSegment(verts(i), verts((i + 1) % size)).nearestPointQuery(point)
      if (res1._3 < min._3) min = res1
    }
    // min is now the min (edgeP, d)
    val edgeP = min._1
    val d = min._3
    (
      edgeP,
      if (pointQuery(point)) {
        point
      } else edgeP,
      d
    )
  }

  override def segmentQuery(start: Vec2, end: Vec2): Set[(Vec2, Vec2)] = {
    // A separating-axis check first rules out misses cheaply; only a hit leads to testing each
    // edge.
    if (intersects(LineSegment(start, end)).nonEmpty) {
      val res = new ListBuffer[(Vec2, Vec2)]
      for (i <- 0 until verts.size) {
        val segment1       = LineSegment(verts(i), verts((i + 1) % verts.size))
        val queryRes1 = segment1.segmentQuery(start, end)
        if (queryRes1.size == 1) {
          res += (queryRes1.head)
        } else {
          // LineSegment.segmentQuery returns at most one hit, so any edge that doesn't hit must
          // return the empty set; equal hits at a shared vertex merge in the Set.
          assert(queryRes1.isEmpty)
        }
      }
      res.toSet
    } else {
      Set()
    }
  }

  override def aabb: AABB2 = {
    // An empty polygon fails here on verts(0). The else-if is enough because min and max start
    // equal, so one vertex can't be beyond both bounds.
    var minX = verts(0).x
    var minY = verts(0).y
    var maxX = minX
    var maxY = minY
    for (i <- 1 until verts.size) {
      val vert = verts(i)
      if (vert.x < minX) {
        minX = vert.x
      } else if (vert.x > maxX) {
        maxX = vert.x
      }
      if (vert.y < minY) {
        minY = vert.y
      } else if (vert.y > maxY) {
        maxY = vert.y
      }
    }
    AABB2(minX, maxX, minY, maxY)
  }

  def mirrorOnX: Polygon = {
    // Reflection reverses orientation, so the vertex order is reversed to keep counterclockwise
    // winding; mirrorOnY does the same.
    new Polygon(verts.map(vert => Vec2(-vert.x, vert.y)).reverse)
  }

  def mirrorOnY: Polygon = {
    new Polygon(verts.map(vert => Vec2(vert.x, -vert.y)).reverse)
  }

  def removeDuplicates: Polygon = {
    // Relies on filterAdjacent with a predicate that is true for neighbours that are not close.
    Polygon(filterAdjacent(verts, (a: Vec2, b:Vec2) => !(a isClose b)): _*)
  }
}

case class Circle(radius: Real, center: Vec2 = Vec2.zero) extends Shape {
  Log.require(radius >= 0, "Invalid radius in Circle")
  val area: Real                                  = 0.5 * tau * radius * radius
  /**
   * Moment of a disc about its own center plus the parallel-axis term for center + offset.
   */
  override def moment(mass: Real, offset: Vec2): Real = mass * (0.5 * (radius * radius) + (center + offset).lengthSquared)
  override def +(other: Vec2): Circle                = Circle(radius, center + other)
  override def -(other: Vec2): Circle                = Circle(radius, center - other)

  override def vertexArray(nVerts: Int): Array[Vec2] =
    (center +: makeCirclePolygon(radius, nVerts, center).vertexArray).toArray

  override def transformBy(matrix: Matrix4): Circle = new Circle(radius, matrix.transform(center))

  override def pointQuery(point: Vec2): Boolean = point.distSquared(center) < radius * radius

  override def nearestPointQuery(point: Vec2): (Vec2, Vec2, Real) = {
    val edgeP = (point - center).normalize * radius + center
    (
      edgeP,
      if (pointQuery(point)) {
        point
      } else edgeP,
      point.dist(center) - radius
    )
  }
  override def segmentQuery(start: Vec2, end: Vec2): Set[(Vec2, Vec2)] = {
    val closestPoint = LineSegment(start, end).closestPointTo(center)
    val d = center.dist(closestPoint) - radius
    if (d >= 0) {
      Set()
    } else {
      // x is the signed offset of the closest point along the line normal, and y is half the chord
      // length from Pythagoras.
      val x = (closestPoint - center) sproj (end - start).ccwPerp
      val y = math.sqrt(radius * radius - x * x)
      val lineNormal = (end - start).ccwPerp.normalize
      // complexMult rotates the local (x, ±y) pair into the line's frame before adding the center.
      val intersect1 = center + (Vec2(x, y) complexMult lineNormal)
      val intersect2 = center + (Vec2(x, -y) complexMult lineNormal)
      //check for off the ends
      val startProj = start sproj (end - start)
      val endProj = end sproj (end - start)
      val intersect1Proj = intersect1 sproj (end - start)
      val intersect2Proj = intersect2 sproj (end - start)
      val intersects: Set[Vec2] =
        (if (intersect1Proj >= startProj && intersect1Proj <= endProj) Set(intersect1) else Set()) ++
        (if (intersect2Proj >= startProj && intersect2Proj <= endProj) Set(intersect2) else Set())
      intersects.map(point => (point, (point - center).normalize))
    }
  }

  override def aabb: AABB2 = {
    AABB2(center.x - radius, center.x+radius, center.y-radius, center.y+radius)
  }

}

/**
  * A LineSegment with the given density
  */
case class LineSegment(a: Vec2, b: Vec2, density: Real = 1) extends Shape {
  override val center: Vec2 = (a + b) * 0.5
  val area: Real                                  = a.dist(b) * density
  /**
   * Thin-rod moment length² / 12 about the midpoint plus the parallel-axis term for the offset
   * midpoint.
   */
  override def moment(mass: Real, offset: Vec2): Real = mass * (b.distSquared(a) / 12.0 + (offset + ((a + b) * 0.5)).lengthSquared)
  override def +(other: Vec2): LineSegment           = LineSegment(a + other, b + other, density)
  override def -(other: Vec2): LineSegment           = LineSegment(a - other, b - other, density)
  override def vertexArray(nVerts: Int)              = Array(a, b)
  override def transformBy(matrix: Matrix4)          = LineSegment(matrix.transform(a), matrix.transform(b), density)

  /**
   * A segment has no interior, so no point is ever inside; nearestPointQuery therefore returns the
   * same point twice.
   */
  override def pointQuery(point: Vec2): Boolean = false // a LineSegment doesn't contain any area
  def closestPointTo(point: Vec2): Vec2 = {
    val l2 = a.distSquared(b)
    // t is the projection parameter along a to b. For a=(0,0), b=(4,0) and point (1,3), t = 4 / 16
    // = 0.25, giving (1,0); a zero-length segment returns a.
    val t  = (point - a).dot((b - a) / l2)
    if (l2 == 0 || (t < 0)) {
      a
    } else if (t > 1) {
      b
    } else {
      a + (b - a) * t
    }
  }
  override def nearestPointQuery(point: Vec2): (Vec2, Vec2, Real) = {
    val p = closestPointTo(point)
    (p, p, p.dist(point))
  }

  override def segmentQuery(start: Vec2, end: Vec2): Set[(Vec2, Vec2)] = {
    val p = a
    val r = b - a
    val s = end - start
    // Parallel or collinear segments report no hit, even when they overlap.
    if ((r cross s) == 0) return Set(/*colinear and overlapping or not intersecting at all*/ )
    // t locates the hit along this segment and u along the query. For a=(0,0), b=(2,0),
    // start=(1,-1) and end=(1,1), r cross s is 4 and t = u = 0.5, giving (1,0).
    val t = (start - p) cross (s / (r cross s))
    val u = (start - p) cross (r / (r cross s))
    if (t >= 0 && t <= 1 && u >= 0 && u <= 1) {
      val normal = r.cwPerp.normalize
      Set((p + r * t, normal))
    } else {
      Set()
    }
  }

  override def aabb: AABB2 = AABB2(a.x min b.x, a.x max b.x, a.y min b.y, a.y max b.y)
}

case class Contact private[common] (normal: Vec2, aPos: Vec2, bPos: Vec2, dist: Real) {
  /**
   * Swaps the two positions and flips the normal so the same contact is seen from the other shape;
   * dist is unchanged.
   */
  private[common] def swapAB = Contact(-normal, bPos, aPos, dist)
}
