/*
 * Note display base whose displayable is the user it shows.
 */
package com.eb.radi;

abstract class UserDisplay extends NoteDisplay
{
  protected User user;

  public Displayable getDisplayable()
  {
    return user;
  }
}
