package com.eb.dnd;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;

/**
 * Sent to a drop target as a drag enters, moves over or leaves it. Accepting or rejecting the
 * drag goes through the context to the tracker.
 */
public class DropTargetDragEvent extends DropTargetEvent {

	private Point location;
	private int dropAction;
	private int sourceActions;

	/**
	 * The location is in the target component's coordinates. The drop action is already masked by
	 * the tracker against the target's actions.
	 */
	public DropTargetDragEvent(DropTargetContext dtc, Point location, int dropAction, int sourceActions) {
		super(dtc);
		this.location = location;
		this.dropAction = dropAction;
		this.sourceActions = sourceActions;
	}

	public Point getLocation() {
		return location;
	}

	public int getDropAction() {
		return dropAction;
	}

	public int getSourceActions() {
		return sourceActions;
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
