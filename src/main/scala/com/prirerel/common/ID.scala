/*
 * Integer identities. IDGen hands out IDs counting up from 0, and each HasID object takes the next
 * one from the shared IDGen object when it is built, then compares and hashes by that number.
 */
package com.prirerel.common

case class ID(id: Int) {
  override def toString(): String = id.toString

  override def equals(other: Any): Boolean = other match {
    case o: ID => id == o.id
    case _ => false
  }

  override def hashCode(): Int = id.hashCode()
}

class IDGen {
  private var x: ID = ID(0)
  def next(): ID = {
    val res = x
    x = ID(x.id + 1)
    res
  }
}

object IDGen extends IDGen

trait HasID {
  val id: ID = IDGen.next()

  override val hashCode: Int = id.id.hashCode()

  override def toString(): String = id.toString

  override def equals(other: Any): Boolean = other match {
    case h: HasID => id.id == h.id.id
    case _ => false
  }
}
