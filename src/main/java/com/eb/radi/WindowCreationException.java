/*
 * Checked exception for failure to create a window.
 */
package com.eb.radi;

public class WindowCreationException extends Exception
{
  public WindowCreationException()
  {}
  public WindowCreationException(String message)
  {
    super(message);
  }
}
