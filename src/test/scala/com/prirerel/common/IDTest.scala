/*
 * Checks that an IDGen counts from 0, that consecutive HasID objects get consecutive ids, and that
 * their hash and equality follow the id.
 */
package com.prirerel.common

import org.junit.Assert._
import org.junit.Test

class IDTest {
  class Thing extends HasID

  @Test def idsComeInOrderAndDecideEquality(): Unit = {
    val gen = new IDGen
    assertEquals(Seq(ID(0), ID(1)), Seq(gen.next(), gen.next()))
    assertEquals(ID(IDGen.next().id + 1), IDGen.next())
    val (a, b) = (new Thing, new Thing)
    assertEquals(a.id.id + 1, b.id.id)
    assertEquals(a.id.id.hashCode, a.hashCode)
    assertEquals(2, Set(a, b, a).size)
    assertNotEquals(a, b)
  }
}
