package com.eb.dnd;

/**
 * This class is used to define the event sent to a DragSource when a
 * drag-and-drop operation is completed.
 */
public class DragSourceDropEvent extends DragSourceEvent {

	private boolean dropSuccess;
	private int dropAction = DnDConstants.ACTION_NONE;

	/**
	 * The action is stored as given, not masked against the source's actions.
	 */
	public DragSourceDropEvent(DragSource ds, int action, boolean success) {
		super(ds);
		dropSuccess = success;
		dropAction = action;
	}

	/**
	 * Reports a failed drop with action NONE.
	 */
	public DragSourceDropEvent(DragSource ds) {
		super(ds);
		dropSuccess = false;
	}

	/**
	 * Method used to determine whether or not the drop action was successful.
	 */
	public boolean getDropSuccess() {
		return dropSuccess;
	}

	/**
	 * Method used to get the drop action.
	 */
	public int getDropAction() {
		return dropAction;
	}

}
