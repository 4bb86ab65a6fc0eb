/*
 * A note-card display for outlines that adds nothing to ContentNoteCardDisplay.
 */
package com.eb.radi;

/** Outline specific NoteCardDisplay
 */
class OutlineNoteCardDisplay extends ContentNoteCardDisplay
{

public OutlineNoteCardDisplay(NoteCard noteCard)
  throws DisplayCreationException
{
  super(noteCard);
}

}
