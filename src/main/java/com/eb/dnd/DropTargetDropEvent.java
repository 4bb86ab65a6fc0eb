package com.eb.dnd;

import java.awt.Point;
import java.awt.datatransfer.Transferable;

/**
 * Sent to a drop target when the mouse is released over it. The listener either accepts the drop
 * and later calls dropComplete, or calls rejectDrop; both end the operation.
 */
public class DropTargetDropEvent extends DropTargetEvent {

	private Point location;
	private int dropAction;
	private int sourceActions;

	/**
	 * The location is in the target component's coordinates.
	 */
	public DropTargetDropEvent(DropTargetContext dtc, Point location, int dropAction, int sourceActions) {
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

	/**
	 * The dragged data, or null when no drag is under way.
	 */
	public Transferable getTransferable() {
		return getDropTargetContext().getTransferable();
	}

	public void acceptDrop(int dropAction) {
		getDropTargetContext().acceptDrop(dropAction);
	}

	public void rejectDrop() {
		getDropTargetContext().rejectDrop();
	}

	public void dropComplete(boolean success) {
		getDropTargetContext().dropComplete(success);
	}
}
