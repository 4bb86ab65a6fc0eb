package com.eb.radi;

import java.util.Enumeration;

/**
 * A TextContent is a String of text, owned by a NoteCard.
 */
public class TextContent extends Content{
    private static final long serialVersionUID = 989012465421344562L;

	private NoteCard owner;
    private String text;
    private boolean wrap;

    /**
     * Defaults to empty text with wrapping on.
     */
    TextContent(NoteCard owner) {
	this(owner, "", true);
    }
    TextContent(NoteCard owner, String text) {
	this(owner, text, true);
    }
    TextContent(NoteCard owner, String text, boolean wrap) {
	this.owner = owner;
	// Goes through both setters, so the owner gets two contentChanged calls during construction. A
	// null owner throws NullPointerException here.
	setText(text);
	setWrap(wrap);
    }
    
    String getText() {
        return text;
    }   
    boolean getWrap() {
        return wrap;
    }

    /**
     * Make a copy of this TextContent owned by cloneOwner, with
     * the same text and wrap.
     * 
     * @param cloneOwner the cloneOwner
     * @return a clone
     */
    public Object clone(Note cloneOwner) { 
        // cloneOwner must be a NoteCard, or the cast throws ClassCastException.
        return new TextContent((NoteCard)cloneOwner, text, wrap);
    }

    /**
     * The TextContent's owner is a NoteCard.
     * @return The NoteCard. 
     */
    public Note getOwner() {
	return owner;
    }      

    /**
     * Get the TextContent's icon name.
     * @return The icon name.
     */
    public String getIconName() {
	return "ra_icon_notecard";
    }

    public String getExportText() {
	return getText();
    }

    /**
     * Pushes the text to every registered display before telling the owner. Each display must be a
     * TextContentDisplay, or the cast fails.
     */
    public synchronized void setText(String newText) { 
	text = newText;
	if (displays != null) { 
	    for (Enumeration enumeration = displays.elements();
		 enumeration.hasMoreElements();) { 
		TextContentDisplay tcd
		    = (TextContentDisplay)enumeration.nextElement();
		tcd.setText(newText);
	    }
	}

	owner.contentChanged(this, true);
    } 

    /**
     * Same order as setText: displays first, then the owner.
     */
    public synchronized void setWrap(boolean newWrap) { 
	wrap = newWrap;
	if (displays != null) { 
	    for (Enumeration enumeration = displays.elements();
		 enumeration.hasMoreElements();) { 
		TextContentDisplay tcd
		    = (TextContentDisplay)enumeration.nextElement();
		tcd.setWrap(newWrap);
	    }
	}

	owner.contentChanged(this, true); 
    }
}
