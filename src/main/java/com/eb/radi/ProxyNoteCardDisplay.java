package com.eb.radi;

import com.elmerel.contentfactory.ContentIdentifier;
import com.elmerel.contentfactory.identifiers.URLIdentifier;

import java.awt.Image;
import java.net.MalformedURLException;
import java.util.Date;

import javax.swing.JComponent;

import org.apache.log4j.Category;

/**
 *	ProxyNotecardDisplay is a display without a component that exposes the
 *	attributes of a NoteCard and reports their changes to a ProxyListener.
 */
public class ProxyNoteCardDisplay 
	extends com.eb.radi.NoteCardDisplay
	implements ProxyNoteDisplay, DateDisplayer, ParentDisplayer, NoteContainerListener, NoteCard.Attributes
{

	private static final Category _log = Category.getInstance(ProxyNoteCardDisplay.class);

	//proxy listening for changes in this object
	private ProxyListener  proxyListener;
	//the parent listened to, which dispose leaves also after the card has moved
	private NoteContainer listenedParent;
	
	/**
	 * Creates a new ProxyNoteCardDisplay and listens to the card's parent.
	 */
	public ProxyNoteCardDisplay(NoteCard noteCard) {
		// Listens to the parent so noteRemoved can report this card's deletion; dispose
		// unregisters from that same parent, wherever the card is by then.
		this.noteCard = noteCard;
		NoteContainer nc = listenedParent = noteCard.getParent();
		if (nc != null) 
			nc.addNoteContainerListener(this);
	}
	
	/**
	 * Creates a new ProxyNoteCardDisplay for a bookmark.
	 */
	public ProxyNoteCardDisplay(Bookmark hyperLink) {
		this((NoteCard)hyperLink);
	}

	/**
	 * Synchronized together with createContentDisplay, so a content display created at the same
	 * time still gets the listener set here.
	 */
	public synchronized void setProxyListener(ProxyListener listener) {
		proxyListener = listener;
		// Pass the listener on to the content display as well
		if (_contentDisplay != null)
			((ProxyContentDisplay) _contentDisplay).setProxyListener(listener);
	}

	
	/** Gets the proxy listener; returns null if not set or if set to null.
	  */
	
	public ProxyListener getProxyListener() {
		return proxyListener;
	}
	
	/* <b>Overrides Display:</b> getJComponent */
	
	public JComponent getJComponent() {
		return null;
	}
	
	/*	Title has changed.  Post an event for listeners.	*/
	
	public void setTitle(String title) {
		// This only reports the new title to the listener; the card itself is not changed here.
		ProxyListener listener = proxyListener;
		if (listener != null)
			listener.proxyAttributeChanged(this, Note.Attributes.TITLE, title);
	}

	/**
	 * 
	 * <b>Implements DateDisplayer: </b> setModifiedDate
	 */
	public void setModifiedDate(Date date) 	{
		ProxyListener listener = proxyListener;
		if (listener != null) { 
			listener.proxyAttributeChanged(this,Note.Attributes.MODIFIED_DATE,date);
		}
	}

	/**
	 * <b>Overrides ParentDisplayer: </b> setParent
	 */
	public void setParent(NoteContainer parent)	{
		//	Post an event for listeners.	
		ProxyListener listener = proxyListener;
		if (listener != null) 
			listener.proxyAttributeChanged(this, Note.Attributes.PARENT, parent);
	}

	//	Reference has changed. Post an event for listeners.

	void setReference(ContentIdentifier ref) {
		ProxyListener listener = proxyListener;
		if (listener != null) 
			listener.proxyAttributeChanged(this, NoteCard.Attributes.REFERENCE, ref);
	}

	public Object getNoteCardAttribute(int attribute) throws IllegalArgumentException {
		return getAttribute(attribute);
	}
	
	/** Gets the specified attribute. Currently supports only TITLE,
	  * PARENT, CONTENT_VALUE, MODIFIED_DATE, CREATION_DATE and REFERENCE.
	  * @param attribute One of the attribute constants.
	  *	@return The attribute specified by the parameter.
	  * @throws IllegalArgumentException If parameter is not
	  *			supported.
	  */
	
	public Object getAttribute(int attribute) throws IllegalArgumentException {
		Object val = null;
		switch (attribute) {
			case Note.Attributes.TITLE :
				val = noteCard.getTitle();
				break;
			case Note.Attributes.PARENT :
				val = noteCard.getParent();
				break;
			case NoteCard.Attributes.CONTENT_VALUE: {
				// The content display is created lazily, and image content needs it because the
				// ProxyImage is built there.
				if (_contentDisplay == null)
					createContentDisplay();
				

				//Text content is returned as its text, image content as a ProxyImage
				Content c = noteCard.getContent();
				
				// Text content is returned as a String; any other content, or none, gives null.
				if(c instanceof TextContent) 
					val = ((TextContent)c).getText();
				else if (c instanceof ImageContent) 
					val = ((ProxyImageContentDisplay)_contentDisplay).getProxyImage();
			}
			break;
			case Note.Attributes.MODIFIED_DATE :
				val = noteCard.getModifyDate();
				break;
			case Note.Attributes.CREATION_DATE :
				val = noteCard.getCreationDate();
				break;
			case NoteCard.Attributes.REFERENCE :
				val = noteCard.getReference();
				break;
			default :
				throw new IllegalArgumentException("Unsupported attribute: " + attribute);
		}
		return val;
	}
	
	/** Sets the mutable attributes of the note card. Currently, supported attributes include 
	  *	TITLE, PARENT, CONTENT_VALUE and REFERENCE.
	  *	@param attribute	One of the attribute constants.
	  *	@param newValue		Input valus.  Must cast correctly.
	  *	@throws ClassCastException			Cast failed.
	  *	@throws IllegalArgumentException	Attribute not supported.
	  */
	
	public void setNoteCardAttribute(int attribute,
								 Object newValue)
	throws ClassCastException, IllegalArgumentException {
		setAttribute( attribute,  newValue);
	}
	
	public void setAttribute(int attribute,
								 Object newValue)
	throws ClassCastException, IllegalArgumentException {
		switch (attribute) {
			case Note.Attributes.TITLE :
				noteCard.setTitle((String) newValue);
				break;
			case Note.Attributes.PARENT :
				
				// A move removes the card from the old parent before adding it to the new one, and
				// the same parent (by identity) does nothing. A null parent only removes the card. A
				// value that is not a NoteContainer throws ClassCastException before anything
				// changes. If the old parent refuses the removal, the exception is swallowed and the
				// card stays where it is.
				try {
					NoteContainer origParent = noteCard.getParent();
					if (origParent != (NoteContainer)newValue) {
						if (origParent != null) {
							origParent.removeNote(noteCard);
						}
						if (newValue != null)
							((NoteContainer)newValue).addNote(noteCard);
					}
				}
				catch (UnremovableNoteException unre) {
					// ignore
				}
	
				break;
			case NoteCard.Attributes.CONTENT_VALUE : {
				if (_contentDisplay == null)
					createContentDisplay();
				// A String sets text content; a ContentIdentifier or Image sets an image. Any
				// other type throws ClassCastException.
				if (newValue instanceof String)
					noteCard.setText((String)newValue);
				else if (newValue instanceof ContentIdentifier)
					noteCard.setImage((ContentIdentifier)newValue);
				else if (newValue instanceof Image)
					noteCard.setImage((Image)newValue);
				else 
					throw new ClassCastException("Unknown content type: " + newValue.getClass().getName());
			}
			break;
			case NoteCard.Attributes.REFERENCE : {
				try {
					// A String is parsed as a URL, and a malformed one is logged while the
					// reference stays as it was. Other value types are ignored.
					if (newValue instanceof String)
						noteCard.setReference(new URLIdentifier((String) newValue));
					else if (newValue instanceof ContentIdentifier) 
						noteCard.setReference((ContentIdentifier) newValue);
				}
				catch (MalformedURLException me) {
					_log.warn("Couldn't set refernence", me);
					
				}
				
			}
			break;
			default :
				throw new IllegalArgumentException("Unsupported attribute: " + attribute);
		}
	}
	protected synchronized void createContentDisplay() {
		Content content = noteCard.getContent();
		// Detaches from the current content before replacing the display. If creation fails,
		// _contentDisplay stays null and the error is only printed.
		if ( _contentDisplay != null && content != null) {
			content.removeDisplay(this);
		} 
		_contentDisplay = null;
		if (content != null) {
			try {
				// The content must yield a ProxyContentDisplay for proxyDisplay. The listener is
				// passed on so content edits reach the same listener as card edits.
				_contentDisplay = (ContentDisplay) content.createDisplay(Display.proxyDisplay, this);
				((ProxyContentDisplay) _contentDisplay).setProxyListener(proxyListener);
			} catch (DisplayCreationException dce) {
				Debug.println("ProxyNoteCardDisplay.createContentDisplay: " + dce);
			}
		}
	}
	
	/**
	 * Setting the listener to null also clears it on the content display, so neither display fires
	 * events after disposal.
	 */
	void dispose() {
		NoteContainer nc = listenedParent;
		if (nc != null) 
			nc.removeNoteContainerListener(this);
		// Don't rely on the proxy to dispose my own listener
		setProxyListener(null);
		// Chain up
		super.dispose();
	}
	public void noteRemoved(NoteContainerEvent e) {
		// If this card was removed, tell the listener.
		int index = e.indexOfNote(noteCard);
		// The event covers the container's removals; -1 means this card was not among them.
		if (index != -1 ) { 
			ProxyListener listener = proxyListener;
			if (listener != null) 
				listener.proxyNoteDeleted(this, (NoteContainer)e.getSource(), index );
				
		}
	}
	// Interface Implementations
	public void noteAdded(NoteContainerEvent e) {}
	public void noteChanged(NoteContainerEvent e) {}
	public void noteContainerMoved(NoteContainerEvent e) {}
	
	

}
