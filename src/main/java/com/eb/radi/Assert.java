/*
 * Throws AssertException when a given predicate is false; ON is a constant flag.
 */
package com.eb.radi;

public class Assert {
  public static final boolean ON = false;
  public static void check(boolean predicate) throws AssertException {
    if (!predicate) throw new AssertException();
  }
  public static void check(boolean predicate, String message) throws AssertException {
    if (!predicate) throw new AssertException(message);
  }
}
