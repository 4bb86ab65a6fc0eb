package com.eb.radi;

import java.util.Vector;

import javax.swing.JComponent;

/**
 * Handles the control of Displays, and their Displayables.
 * Creates a Display of its type for each Displayable it is asked for,
 * and keeps track of those Displayables. */
public class Displayer implements DeletedNoteHandler {

private final Display.Type displayType;
/**
 * Created on the first getDisplay and set back to null by removeAll.
 */
private Vector displayables;
private DeletedNoteHandler deletionHandler;

public Displayer(Display.Type type) {
	// Deletions are then ignored.
	this(type, null);
}

//-----------------------------------------------------------------------

public Displayer(Display.Type type, DeletedNoteHandler handler) {
	displayType = type;
	deletionHandler = handler;
}

//-----------------------------------------------------------------------

Display.Type getDisplayType() {
	return displayType;
}

//-----------------------------------------------------------------------

public synchronized Display getDisplay(Displayable item)
									throws DisplayCreationException {
	if (displayables == null)
		displayables = new Vector();

	Display display;
	// Each item gets one display per Displayer; later calls fetch it instead of creating another.
	if (displayables.contains(item))
		display = item.getDisplay(this);
	else {
		// If creation throws, the item is not recorded, so the next call tries again.
		display = item.createDisplay(displayType, this);
		displayables.addElement(item);
	}

	return display;
}

//----------------------------------------------------------------------

public JComponent getJComponent(Displayable item) throws DisplayCreationException {
	Display display = getDisplay(item);
	return display.getJComponent();
}

//-----------------------------------------------------------------------

public synchronized Display remove(Displayable item) {
	// If the displayables vector is not null, and it contains the given item,
	// then remove the display from the item
	if (displayables != null && displayables.removeElement(item))
		return item.removeDisplay(this);
	else
		return null;
}

//---------------------------------------------------------------------------

public synchronized void removeAll()	{
	// Afterwards the vector is dropped; the next getDisplay starts a new one. The Displayer's own
	// lock, which getDisplay and remove take too, keeps them from seeing a half-emptied vector.
	if (displayables != null) synchronized (displayables) {
		// Iterate backwards over the displayables (since .removeElementAt()
		// in the loop below is destructive)
		for (int ii = displayables.size(); --ii >= 0;) {
			// Get the Displayable at the current position in the Vector
			Displayable item = (Displayable)displayables.elementAt(ii);

			// Remove the Displayable from the Vector
			displayables.removeElementAt(ii);

			// Finally, remove this Displayer's (myself) display from the item
			item.removeDisplay(this);
		}

		// Set the displayables to null;
		displayables = null;
		}
}

//---------------------------------------------------------------------------
// Implements the DeletedNoteHandler interface

public void noteDeleted(Note note, NoteContainer parent, int index) {
	// Without a handler the deletion is ignored.
	if (deletionHandler != null)
		deletionHandler.noteDeleted(note, parent, index);
}

//---------------------------------------------------------------------------

} // Displayer
