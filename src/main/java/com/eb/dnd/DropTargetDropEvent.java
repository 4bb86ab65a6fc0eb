package com.eb.dnd;

import java.awt.Point;
import java.awt.datatransfer.Transferable;

/**
 * Sent to a drop target when the mouse is released over it. The listener either accepts the drop
 * and later calls dropComplete, or calls rejectDrop; both end the operation.
 */
public class DropTargetDropEvent extends DropTargetEvent {

	public DropTargetDropEvent(DropTargetContext dtc, Point location, int dropAction, int sourceActions) {
		super(dtc, location, dropAction, sourceActions);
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
