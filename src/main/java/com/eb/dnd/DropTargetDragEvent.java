package com.eb.dnd;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;

/**
 * Sent to a drop target as a drag enters, moves over or leaves it. Accepting or rejecting the
 * drag goes through the context to the tracker.
 */
public class DropTargetDragEvent extends DropTargetEvent {

	public DropTargetDragEvent(DropTargetContext dtc, Point location, int dropAction, int sourceActions) {
		super(dtc, location, dropAction, sourceActions);
	}

	public boolean isDataFlavorSupported(DataFlavor df) {
		return getDropTargetContext().isDataFlavorSupported(df);
	}

	public void acceptDrag(int dragOperation) {
		getDropTargetContext().acceptDrag(dragOperation);
	}

	public void rejectDrag() {
		getDropTargetContext().rejectDrag();
	}
}
