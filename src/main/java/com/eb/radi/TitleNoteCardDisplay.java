package com.eb.radi;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * TitleNoteCardDisplay is the class which shows only the NoteCard title.
 */
public class TitleNoteCardDisplay extends NoteCardDisplay {
    private JLabel noteLabel;

    public TitleNoteCardDisplay(NoteCard noteCard) {
        this.noteCard = noteCard;
    }

    /**
     * Built on first request, using the title the card has at that moment.
     */
    public JComponent getJComponent() {
        if (noteLabel == null) {
            noteLabel = new JLabel(noteCard.getTitle(), JLabel.LEFT);
            noteLabel.setBackground(Color.lightGray);
        }

        return noteLabel;
    }

    /**
     * Set the title that displayed.
     * @param newTitle the new title.
     */
    public void setTitle(String newTitle) {
        // Before the label exists there is nothing to update. The label reads the current title
        // when it is created.
        if (noteLabel != null) {
            noteLabel.setText(newTitle);
        }
    }
}
