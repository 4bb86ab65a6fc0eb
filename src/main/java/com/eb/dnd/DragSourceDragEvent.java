package com.eb.dnd;

/**
 * Event carrying the drop action, target actions and gesture modifiers of a
 * drag in progress.
 */
public class DragSourceDragEvent extends DragSourceEvent {

	private int targetActions = DnDConstants.ACTION_NONE;
	private int dropAction = DnDConstants.ACTION_NONE;
	private int gestureModifiers = 0;

	public DragSourceDragEvent(DragSource ds, int dropAction, int actions, int modifiers) {
		super(ds);
		targetActions = actions;
		gestureModifiers = modifiers;
		this.dropAction = dropAction;
	}

	public int getTargetActions() {
		return targetActions;
	}

	public int getGestureModifiers() {
		return gestureModifiers;
	}

	public int getUserAction() {
		return dropAction;
	}

	/**
	 * Intersects user, target and source actions; for example 3 & 1 & 3 = 1 (copy). getUserAction
	 * returns the unmasked value.
	 */
	public int getDropAction() {
		return dropAction & targetActions & getDragSource().getSourceActions();
	}
}
