/*
 * Implemented by ProxyNoteCardDisplay, whose setParent reports the new parent to its ProxyListener
 * as a PARENT change.
 */
package com.eb.radi;

interface ParentDisplayer {

	public void setParent(NoteContainer newParent);
}
