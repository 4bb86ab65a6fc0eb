/*
 * Callback that receives a note deleted from its parent container, with its index.
 */
package com.eb.radi;

public interface DeletedNoteHandler {
	public void noteDeleted(Note note, NoteContainer parent, int index);
}
