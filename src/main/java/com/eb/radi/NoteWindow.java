/*
 * A RadiWindow that can also hand back a Note through getNote.
 */
package com.eb.radi;

public interface NoteWindow extends RadiWindow
{
  Note getNote();
}
