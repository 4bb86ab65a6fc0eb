package com.eb.radi;

import javax.swing.JComponent;

/**
 * Used as the default Note Card display for notes with content.
 * Delegates to its content component.
 */
class ContentNoteCardDisplay extends NoteCardDisplay {

    private ContentDisplay display;

    public ContentNoteCardDisplay(NoteCard noteCard) 
    throws DisplayCreationException {
        this.noteCard = noteCard;
        // The content display is registered under this object as owner; creation errors propagate
        // to the caller.
        display = (ContentDisplay)noteCard.getContent().createDisplay(
                Display.defaultDisplay, this);
    }

    public JComponent getJComponent() {
        return display.getJComponent();
    }

    public void setTitle(String newTitle) {
        // do nothing
    }

}
