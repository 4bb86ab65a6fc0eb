package com.eb.dnd;

import java.util.EventObject;

/**
 * This is a base class for all Source Events in support of Drag and Drop. All
 * Drag and Drop Source Events are subclasses of this class.
 */
public class DragSourceEvent extends EventObject {

	public DragSourceEvent(DragSource ds) {
		super(ds);
	}

	/**
	 * The cast holds because the only constructor takes a DragSource as the source.
	 */
	public DragSource getDragSource() {
		return (DragSource) getSource();
	}

}
