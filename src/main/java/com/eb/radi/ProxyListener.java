package com.eb.radi;

import java.util.EventListener;

/**
 * ProxyListener is notified of changes reported by proxy displays:
 * attribute changes and deletion of notes.
 */

public interface ProxyListener 
	extends java.util.EventListener {

	//	Called when an attribute of the displayed object changes

	public void proxyAttributeChanged(Display display, int attrID, Object newValue);

	/**
	 * index is the removed note's position in parent, taken from the removal event.
	 */
	public void proxyNoteDeleted(Display display, NoteContainer parent, int index);
}
