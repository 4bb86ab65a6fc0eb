package com.eb.radi;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

/**
 * TransferableNote provides Transferable support for drag and drop and
 * copy/paste of Note Objects. The Transferable will always provide
 * its Note as a DataFlavor.stringFlavor, and if of the right type
 * as a NoteDataFlavor.
 */
public class TransferableNote 
    implements Transferable, ClipboardOwner
{
    private Note note;
	
    /**
     * Test DataFlavor support to see if flavor is a NoteDataFlavor.
     *
     * @param flavor The DataFlavor to be tested.
     * @return true, if flavor is a NoteDataFlavor, or false if not.
     */
    public static boolean isNoteDataFlavor(DataFlavor flavor) { 
        // True only for the two note flavors. stringFlavor does not count here.
        return flavor.equals(RadiToolkit.projectDataFlavor) || 
               flavor.equals(RadiToolkit.noteCardDataFlavor); 
    }
	
    /**
     * Make a TransferableNote out of a Note.
     *
     * @param note The Note to be made Transferable.
     */
    public TransferableNote(Note note) {
        setNote(note);
    }

    /**
     * Lists the note's own flavor, then stringFlavor. A Note that is neither type lists
     * stringFlavor alone.
     */
    public DataFlavor [] getTransferDataFlavors() { 
        if (note instanceof NoteCard) {
            return new DataFlavor []{RadiToolkit.noteCardDataFlavor, DataFlavor.stringFlavor};
        } else if (note instanceof Project) {
            return new DataFlavor []{RadiToolkit.projectDataFlavor, DataFlavor.stringFlavor};
        } else { 
            return new DataFlavor []{DataFlavor.stringFlavor};
        }
    }
		
    public boolean isDataFlavorSupported(DataFlavor flavor) { 
        if (flavor == null) { 
            return false;
        }
        // stringFlavor is accepted for any note. A null flavor is never supported.
        return flavor.equals(DataFlavor.stringFlavor) ||
               (note instanceof Project && flavor.equals(RadiToolkit.projectDataFlavor)) ||
               (note instanceof NoteCard && flavor.equals(RadiToolkit.noteCardDataFlavor));
    }
		
    public Object getTransferData(DataFlavor flavor)
        throws UnsupportedFlavorException, IOException
    {
        if (isDataFlavorSupported(flavor)) {
            // A note flavor gives the same Note object held here. stringFlavor gives its export
            // text.
            if (isNoteDataFlavor(flavor)) {
                return note;
            } else {
                return note.getContentExportText();
            }
        } else { 
            throw new UnsupportedFlavorException(flavor);
        }
    }
		
    public void setNote(Note note) { 
        this.note = note;
    }
		
    /**
     * No cleanup is needed when another owner replaces this one on the clipboard.
     */
    public void lostOwnership(Clipboard clipboard, Transferable contents)
    {
        // nothing to do
    }
}
