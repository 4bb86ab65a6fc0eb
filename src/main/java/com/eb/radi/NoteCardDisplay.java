/*
 * A display bound to a NoteCard, exposing that card as its Displayable.
 */
package com.eb.radi;

import com.elmerel.contentfactory.ContentIdentifier;

public abstract class NoteCardDisplay extends NoteDisplay {
    protected NoteCard noteCard;
    void setReference(ContentIdentifier reference) {  }
    
    public Displayable getDisplayable() { return(noteCard); }

}
