/*
 * Base for displays of a note that holds an optional content display and, when disposed, detaches
 * itself from the note's content.
 */
package com.eb.radi;

abstract public class NoteDisplay extends Display implements TitleDisplayer {

    
    public ContentDisplay getContentDisplay() {
        
	 return(_contentDisplay);

    }
   
    protected ContentDisplay _contentDisplay;
  
    
    void setAttribute(String attribute, Object value) { }
    /**
     * getDisplayable() must return a Note. The display is removed from the content before the
     * superclass disposal runs.
     */
    void dispose() { 
	Note note = (Note)getDisplayable();
	Content c = note.getContent();
	if (c != null)
	    c.removeDisplay(this);
	super.dispose();
    }
  
}
