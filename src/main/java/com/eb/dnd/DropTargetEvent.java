package com.eb.dnd;

import java.awt.Point;
import java.util.EventObject;

/**
 * Base class of the events sent to a DropTarget's listener. The source is the target's
 * DropTargetContext.
 */
public class DropTargetEvent extends EventObject {

	private Point location;
	private int dropAction;
	private int sourceActions;

	public DropTargetEvent(DropTargetContext dtc) {
		super(dtc);
	}

	/**
	 * The location is in the target component's coordinates. The drop action is already masked by
	 * the tracker against the target's actions.
	 */
	protected DropTargetEvent(DropTargetContext dtc, Point location, int dropAction, int sourceActions) {
		super(dtc);
		this.location = location;
		this.dropAction = dropAction;
		this.sourceActions = sourceActions;
	}

	public DropTargetContext getDropTargetContext() {
		return (DropTargetContext) getSource();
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
}
