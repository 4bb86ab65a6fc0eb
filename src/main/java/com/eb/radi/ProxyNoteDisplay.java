package com.eb.radi;

/**
 *	Setter and getter for NoteCards interface.
 */

interface ProxyNoteDisplay extends ProxyDisplay {
	//	Returns the listener for the proxy event.
	public ProxyListener getProxyListener(); 
	//	Gets the attribute.
	public Object getAttribute(int attribute) throws IllegalArgumentException; 
	//	Sets the attribute.
	public void setAttribute(int attribute, Object value) throws ClassCastException, IllegalArgumentException; 
}
