/*
 * Builds integer grid lines and Vec2 polygons: a Bresenham line, a convex hull, circle, arc,
 * superellipse and turtle-walked shapes, plus separating-axis overlap tests. Each shape builder
 * works out its vertices in order and wraps them in a Polygon. makePoly expands its instructions
 * and hands them to turtle, and the chord-based makeArc finds a center and angle span before
 * calling the angle-based one. sepAxis calls satAxis once per axis and keeps the shallowest
 * overlap.
 */
package com.prirerel.common.geom

import com.prirerel.common._
import com.prirerel.common.log.{Log, Warn}

import scala.annotation.tailrec
import scala.collection.mutable.ListBuffer

object Geometry {
  /**Bresenham's line algorithm. Returns every grid point from start to end, both included.*/
  def line(start: IVec2, end: IVec2): List[IVec2] = {
    var x0 = start.x
    var y0 = start.y
    val x1 = end.x
    val y1 = end.y
    val dx = (x1 - x0).abs
    val dy = (y1 - y0).abs
    val sx = if(x0 < x1) 1 else -1
    val sy = if(y0 < y1) 1 else -1
    var err = dx - dy
    val points = ListBuffer[IVec2]()
    while(true) {
      points += IVec2(x0, y0)
      // Tracing (0,0) to (2,1): dx=2, dy=1, err=1, giving (0,0), (1,0), (2,1).
      if(x0 == x1 && y0 == y1) return points.result()
      val e2 = 2 * err
      if(e2 > -dy) {
        err -= dy
        x0 += sx
      }
      // This catches the end reached by the x step alone, so no y step can carry the walk past
      // end.
      if(x0 == x1 && y0 == y1) {
        points += IVec2(x0, y0)
        return points.result()
      }
      if(e2 < dx) {
        err += dx
        y0 += sy
      }
    }
    //unreachable
    throw Log.abort()
  }

  /**Convex hull of the points, found by sorting them by angle around the lowest-left point. Returns null for an empty set.*/
  def convexHull(points: Set[Vec2]): Polygon = {
    if(points.isEmpty) return null

    // p0 is the lowest point, taking the leftmost among ties within isClose, so every other point
    // lies at or above it.
    val lowestPoint = points.minBy(_.y)
    val lowestPoints = points.filter(point => isClose(point.y, lowestPoint.y))
    val leftPoint = lowestPoints.minBy(_.x)
    val leftPoints = lowestPoints.filter(point => isClose(point.x, leftPoint.x))
    val p0 = leftPoints.head

    // Every point close to p0 is dropped so that no angle is measured from p0 to itself.
    val pointsToConsider = points diff leftPoints toList

    // This works as an accumulator, so the output comes back reversed. It drops only neighbours
    // that are close to each other, so distinct points at the same angle both stay.
    def removeDupes(res: List[Vec2], points: List[Vec2]): List[Vec2] = points match {
      case Nil => res
      case List(x) => x :: res
      case x1 :: x2 :: xs =>
        if(x1 isClose x2) removeDupes(res, x1 :: xs)
        else removeDupes(x1 :: res, x2 :: xs)
    }

    val pointsToConsider2 = pointsToConsider.sortBy(p0 angleTowards)

    // For [p0, a, b] with no dupes this gives [b, a, p0]. The walk therefore runs in reverse angle
    // order and ends on p0.
    val pointsToConsider3 = removeDupes(Nil, p0 +: pointsToConsider2)

    @tailrec
    def go(hull: List[Vec2], remaining: List[Vec2]): List[Vec2] = (hull, remaining) match {
      case (a :: b :: rest, c :: tail) if isCollinear(b, a, c) =>
        val dir = (c - b).normalize
        val h2Proj = b dot dir
        val h1Proj = a dot dir
        val q1Proj = c dot dir
        // This ranks a's projection on the b→c direction. At 0, a lies behind b and the two swap.
        // At 1, a lies between them and is dropped. At 2, a lies beyond c, so c replaces a and a
        // is queued again.
        val h1Pos = Seq(h2Proj, h1Proj, q1Proj).sorted.indexOf(h1Proj)
        h1Pos match {
          case 0 => go(b :: a :: rest, remaining)
          case 1 => go(b :: rest, remaining)
          case 2 => go(c :: b :: rest, a :: tail)
        }
      case (a :: b :: rest, c :: tail) =>
        // A right turn at a keeps a and pushes c. Otherwise a is popped and c is tried again
        // against the new top.
        if(isRight(b, a, c)) {
          go(c :: hull, remaining.tail)
        } else {
          go(b :: rest, remaining)
        }
      case (_ :: _, c :: tail) => //hull has only one point
        go(c :: hull, tail)
      case (_, Nil) => hull
      case _ => throw Log.abort("Error in convexHull: should never get here")
    }

    // The walk finishes by pushing the trailing p0, and .tail removes that newest head.
    new Polygon(go(List(p0), pointsToConsider3).tail.toVector)
  }

  private def isRight(a: Vec2, b: Vec2, c: Vec2): Boolean = {
    // All three points must be distinct, which removeDupes and the exclusion of points near p0
    // arrange.
    assert(!(a isClose b))
    assert(!(b isClose c))
    assert(!(c isClose a))
    if(isCollinear(a, b, c)) false
    else ((a - b) cross (b - c)) < 0
  }

  private def isCollinear(a: Vec2, b: Vec2, c: Vec2): Boolean = isClose((a - b) cross (b - c), 0.0)
  
  def makeCirclePolygon(radius: Real, nSides: Int, pos: Vec2 = Vec2.zero, angle: Real = 0): Polygon = {
    // With nSides=4 and angle 0, the vertices sit at angles 0, τ/4, τ/2 and 3τ/4 around pos.
    val coef = tau / nSides
    new Polygon((0 until nSides).map(i => Vec2.fromPolar(radius, i * coef + angle) + pos).toVector)
  }
  
  /**
    * Makes an arc, from angle a0 to a1, centered at center
    */
  def makeArc(nSides: Int, center: Vec2, r: Real, a0: Real, a1: Real): Polygon = {
    val diff = a1 - a0
    // For a0=0, a1=π and nSides=4, the step is π/4, giving 5 angles. A negative diff steps
    // backwards.
    val angles = if(diff == 0) Vector.fill(nSides + 1)(a0) else (a0 to a1 by diff / nSides).toVector
    Log.assert(angles.nonEmpty)
    // Floating-point stepping can stop short of a1, so a1 is appended when the last angle misses
    // it.
    val angles2 = if(!isClose(angles.last, a1)) angles ++ Vector(a1) else angles
    // When a0 and a1 coincide, the last angle is dropped, leaving nSides points.
    if(isClose(a0, a1)) {
      new Polygon(angles2.init.map(angle => center + Vec2(
        r * Math.cos(angle),
        r * Math.sin(angle))))
    } else {
      new Polygon(angles2.map(angle => center + Vec2(
        r * Math.cos(angle),
        r * Math.sin(angle))))
    }
  }
  
  def makeArc(nSides: Int, a: Vec2, b: Vec2, r: Real, bigArc: Boolean): Polygon = {
    val c = (a + b) * 0.5//center of line between two points
    val D = a dist c
    // D is half the chord, so r must be at least D for acos to be defined. h is the distance from
    // the chord's midpoint to the center p.
    val theta = Math.acos(D / r)
    val h = r * Math.sin(theta)
    val p = c + Vec2.fromPolar(h, (c angleTowards a) + tau / 4)
  
    val e = (c angleTowards a) - theta
    var f = (c angleTowards b) + theta
    // The span f−e moves by one τ: up to at least half a turn for the big arc, below half for the
    // small one. For example, e=0 and f=1 become f=1+τ.
    if(bigArc) {
      if(f - e < tau / 2) f += tau
    } else {
      if(f - e >= tau / 2) f -= tau
    }
  
    makeArc(nSides, p, r, e, f)
  }
  
  def makeSuperellipse(nSides: Int, foci: Seq[Vec2], size: Real, precision: Real = 0.000001) = {
    Log.require(precision > epsilon, "Invalid parameter in makeSuperellipse")
    val iMult = tau / nSides
    // r is the target sum of distances. With one focus at the origin and size 2, r=2, and the very
    // first guess of radius 2 is returned, giving a circle.
    val r = size + foci.tail.map(_.dist(foci.head)).sum
    def point(i: Int): Vec2 = {
      var approx = r / foci.size
      // This bounds a bisection along the ray from the origin at this angle, where min and max
      // bracket the radius whose distance sum equals r.
      var max = r * foci.size + 1 + foci.map(_.length).sum
      var min = 0.0
      val angle = i * iMult
      val cos = Math.cos(angle)
      val sin = Math.sin(angle)
      var approxv = Vec2.zero
      while(true) {
        approxv = Vec2(approx * cos, approx * sin)
        val dist = foci.map(_.dist(approxv)).sum
        if(dist > r) {
          max = approx
          approx = (approx + min) * 0.5
        }
        if(dist < r) {
          min = approx
          approx = (approx + max) * 0.5
        }
        // If the bracket shrinks below a tenth of the precision without the sum matching, the
        // search aborts.
        if((max - min).abs <= precision * 0.1) {
          throw Log.abort("Can't make superellipse! The size is probably too low.")
        }
        if(!((dist - r).abs > precision)) return approxv
      }
      //unreachable
      throw Log.abort()
    }

    new Polygon((0 until nSides).map(point).toVector)
  }
  
  /**Is the sum of distances from `point` to the foci less than `r`?*/
  def insideSuperellipse(point: Vec2, foci: Seq[Vec2], r: Real): Boolean = foci.map(_.dist(point)).sum < r
  
  private def turtle(instrs: Vector[Real]): Polygon = {
    Log.require(instrs.size % 2 == 0, "", "Invalid parameter to turtle")
    val points = new Array[Vec2](instrs.size / 2)
    var pos = Vec2.zero
    var angle: Real = 0
    for(i <- 0 until instrs.size / 2) {
      val dist = instrs(i * 2)
      val angle2 = instrs(i * 2 + 1)
      // Each position is recorded before moving, so the first vertex is the origin and the final
      // move's endpoint is not kept. Four pairs of (1, τ/4) give the corners of a unit square.
      points(i) = pos
      pos += Vec2.fromPolar(dist, angle)
      angle += angle2
    }
    new Polygon(points.toVector)
  }
  
  private def turtle(instrs: Seq[Real]): Polygon = {
    turtle(instrs.toVector)
  }
  
  /**
    * The created polygon will have numSides sides.
    * This function repeats its arguments until there are numSides pairs.
    * The first element of every pair is treated as a distance to walk, and the second an angle to turn.
    * The polygon is then centered at the origin.
    * This system of defining a polygon lets turtle graphics be used.
    */
  def makePoly(numSides: Int, instrs: Vector[Real]): Polygon = {
    Log.require(instrs.size % 2 == 0, "", "Invalid parameter in makePoly")
    val instrs2 = new Array[Double](numSides * 2)

    var ref = 0
    for(i <- 0 until numSides) {
      instrs2(i * 2) = instrs(ref)
      instrs2(i * 2 + 1) = instrs(ref + 1)
      // ref wraps around, so 4 values with numSides=3 produce the pairs p0, p1, p0. Empty instrs
      // passes the size check but fails on instrs(0).
      ref = (ref + 2) % instrs.size
    }

    turtle(instrs2.toVector).centerAtOrigin
  }
  
  def makePoly(numSides: Int, instrs: Seq[Real]): Polygon = makePoly(numSides, instrs.toVector)
  
  private[common] def sepAxis(axes: Vector[Vec2], a: Vector[Vec2], b: Vector[Vec2]): Option[(Vec2, Real, Vector[Vec2], Vector[Vec2])] = {
    val vals = axes.map(satAxis(_, a, b)).toSeq.collect{case Some(x) => x}
    // A None from any axis means a gap on that axis, so the shapes are apart. vals can be empty
    // only when axes is empty.
    if(vals.size < axes.size) return None
    else if(vals.isEmpty) {
      Log(Warn, "The impossible happened in sepAxis")
      None
    } else {
      Some(vals.minBy(_._2))
    }
  }

  private[common] def satAxis(axis: Vec2, a: Vector[Vec2], b: Vector[Vec2]): Option[(Vec2, Real, Vector[Vec2], Vector[Vec2])] = {
    def pointsAt(xs: Vector[(Vec2, Double)], x: Double): Vector[Vec2] = xs.filter(p => isClose(p._2, x)).map(_._1)

    val a2 = a.zip(a.map(_ dot axis))
    val b2 = b.zip(b.map(_ dot axis))

    val aMin = a2.minBy(_._2)._2
    val aMax = a2.maxBy(_._2)._2
    val bMin = b2.minBy(_._2)._2
    val bMax = b2.maxBy(_._2)._2

    // The tuple holds the push direction, the depth, and the extreme points of a and of b. For a
    // on [0,2] and b on [1,3], the depth is 1 along −axis. Zero depth counts as touching.
    val pen = if(aMin < bMin) (-axis, aMax - bMin, pointsAt(a2, aMax), pointsAt(b2, bMin)) else (axis, bMax - aMin, pointsAt(a2, aMin), pointsAt(b2, bMax))
    if(pen._2 >= 0) Some(pen) else None
  }
}
