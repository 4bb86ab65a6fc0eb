package com.eb.dnd;

import java.util.EventListener;

/**
 * The DragSourceListener interface is used to track the state of a user
 * initiated Drag and Drop operation. Events are generated when the state of the
 * Drag Operation changes.
 */
public interface DragSourceListener extends EventListener {

	/**
	 * Called as the drag enters a drop target.
	 */
	public void dragEnter(DragSourceDragEvent dsde);

	/**
	 * Called as the cursor moves over a drop target.
	 */
	public void dragOver(DragSourceDragEvent dsde);

	/**
	 * Called when the user has modified the drop gesture.
	 */
	public void dropActionChanged(DragSourceDragEvent dsde);

	/**
	 * Called as the cursor exits a drop target.
	 */
	public void dragExit(DragSourceEvent dse);

	/**
	 * Called when the drag-and-drop has completed.
	 */
	public void dragDropEnd(DragSourceDropEvent dsde);

}
