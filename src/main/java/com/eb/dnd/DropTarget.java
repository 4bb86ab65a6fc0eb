package com.eb.dnd;

import java.awt.Component;

/**
 * Ties a component to a DropTargetListener. The target registers itself with its
 * DragAndDropTracker, which calls the drag methods below while a drag is over the component;
 * each is passed on to the listener.
 */
public class DropTarget {

	private DragAndDropTracker tracker;
	private Component component;
	private int actions;
	private DropTargetListener listener;
	private boolean active;
	private DropTargetContext context;

	/**
	 * Registration replaces any earlier target of the same component.
	 */
	public DropTarget(DragAndDropTracker tracker, Component component, int actions,
			DropTargetListener listener, boolean active) {
		this.tracker = tracker;
		this.component = component;
		this.actions = actions;
		this.listener = listener;
		this.active = active;
		tracker.addDropTarget(this);
	}

	public Component getComponent() {
		return component;
	}

	DragAndDropTracker getTracker() {
		return tracker;
	}

	public int getDefaultActions() {
		return actions;
	}

	public boolean isActive() {
		return active;
	}

	/**
	 * One context serves a whole drag, so the Transferable it caches belongs to that drag.
	 */
	public synchronized DropTargetContext getDropTargetContext() {
		if (context == null) {
			context = new DropTargetContext(this);
			context.setTargetActions(actions);
		}
		return context;
	}

	/**
	 * Called by the tracker when a drag ends; the next drag gets a fresh context.
	 */
	synchronized void clearDropTargetContext() {
		context = null;
	}

	public void dragEnter(DropTargetDragEvent dtde) {
		if (listener != null)
			listener.dragEnter(dtde);
	}

	public void dragOver(DropTargetDragEvent dtde) {
		if (listener != null)
			listener.dragOver(dtde);
	}

	public void dragExit(DropTargetEvent dte) {
		if (listener != null)
			listener.dragExit(dte);
	}

	public void drop(DropTargetDropEvent dtde) {
		if (listener != null)
			listener.drop(dtde);
	}
}
