/*
 * Unchecked exception thrown by Assert, optionally with a message.
 */
package com.eb.radi;

public class AssertException extends RuntimeException {
  AssertException() {}
  AssertException(String message) {
    super(message);
  }
}
