package com.eb.radi;

import javax.swing.JComponent;

/**
 * ProxyProjectDisplay is a display without a component for a Project that
 * reports title changes and note deletions to a ProxyListener.
 */

class ProxyProjectDisplay 
	extends ProjectDisplay
	implements ProxyNoteDisplay, DeletedNoteHandler, Note.Attributes 
{

	private ProxyListener proxyListener;
	
	public ProxyProjectDisplay(Project project) {
		this.project = project;
	}
	 
	//	Sets up the listener.	
	public  synchronized void setProxyListener(ProxyListener listener)  {
		proxyListener = listener;
	}
	public ProxyListener getProxyListener() {
		return proxyListener;
	}
 	/* <b>Overrides Display:</b> getJComponent */
 	
 	public JComponent getJComponent() {
 		return null;
	}
	/*	Title has changed.  Post an event for listeners.	*/
	public void setTitle(String title) {
		// This only reports the new title; the project itself is not changed here.
		ProxyListener listener = proxyListener;
		if (listener != null) 
			listener.proxyAttributeChanged(this, Note.Attributes.TITLE, title);
	}
	/*	A note was deleted.  Post an event for listeners.	*/
	public void noteDeleted(Note note, NoteContainer parent, int index) {
		ProxyListener listener = proxyListener;
		if (listener != null) 
			listener.proxyNoteDeleted(this, parent, index);
	}
	/*	Return the attribute of a note.	*/
	public Object getAttribute(int attribute) throws IllegalArgumentException {
		Object val = null;
		switch (attribute) {
			case Note.Attributes.TITLE : val = project.getTitle();
										 break;
			case Note.Attributes.PARENT : val = project.getParent();
										  break;
			// Only TITLE and PARENT can be read from a project.
			default : {
				throw new IllegalArgumentException("Unsupported attribute: " + attribute);
			}
		}
		return val;
	}
	public void setAttribute(int attribute, Object value) throws ClassCastException, IllegalArgumentException {
		switch (attribute) {
			case Note.Attributes.TITLE : 
				project.setTitle((String) value);
				break;
			// Same move rule as for note cards: no change when the parent is identical, a
			// non-container value throws before removal, and a refused removal is swallowed.
			case Note.Attributes.PARENT : {
				try {
					NoteContainer tmpParent = project.getParent();
					if (tmpParent != (NoteContainer)value) {
						if (tmpParent != null) {  
							tmpParent.removeNote(project);	
						}
						((NoteContainer)value).addNote(project); //readd to the parent
					}
				}
				catch (UnremovableNoteException unre) {
					// ignore
				}
			}
			break;
			default : 
				throw new IllegalArgumentException("Unsupported attribute: " + attribute);
		}
	}
	void dispose() {
		// Clearing the listener first means no events fire during or after disposal.
		setProxyListener(null);
		super.dispose();
	}
} //end class
