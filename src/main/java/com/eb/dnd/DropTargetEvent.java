package com.eb.dnd;

import java.util.EventObject;

/**
 * Base class of the events sent to a DropTarget's listener. The source is the target's
 * DropTargetContext.
 */
public class DropTargetEvent extends EventObject {

	public DropTargetEvent(DropTargetContext dtc) {
		super(dtc);
	}

	public DropTargetContext getDropTargetContext() {
		return (DropTargetContext) getSource();
	}
}
