/*
 * Holds the state of a single drag: startDrag stores the gesture trigger, cursor, transferable and
 * listener, then hands itself to the tracker, which reads those values back while routing mouse
 * events. Listener callbacks are forwarded to the stored listener when one is set, and dragDropEnd
 * clears all four fields after forwarding. Default cursors and source actions are derived from the
 * trigger's drag action and its gesture recognizer.
 */
package com.eb.dnd;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.datatransfer.Transferable;

/**
 * The DragSource is an object which is responsible for the initiation of the
 * Drag-and-Drop operation. DragSource makes use of a DragAndDropTracker to
 * perform these functions.
 */
public class DragSource implements DragSourceListener {

	// Default cursors:
	public static final Cursor DEFAULT_COPY_DROP = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
	public static final Cursor DEFAULT_MOVE_DROP = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
	/**
	 * Each no-drop cursor reuses the opposite drop cursor: a copy that cannot drop shows the move
	 * cursor, and a move that cannot drop shows the hand cursor.
	 */
	public static final Cursor DEFAULT_COPY_NO_DROP = DEFAULT_MOVE_DROP;
	public static final Cursor DEFAULT_MOVE_NO_DROP = DEFAULT_COPY_DROP;

	// Variables:
	private static DragSource _defaultDragSource;

	private DragAndDropTracker _dragAndDropTracker;

	private DragGestureEvent _trigger;
	private Cursor _dragCursor;
	private Transferable _transferable;
	private DragSourceListener _dragSourceListener;

	/**
	 * Built on the first call around the shared default tracker.
	 */
	public static DragSource getDefaultDragSource() {
		if (_defaultDragSource == null) {
			_defaultDragSource = new DragSource(DragAndDropTracker.getDefaultTracker());
		}
		return _defaultDragSource;
	}

	public static boolean isDragImageSupported() {
		return false;
	}

	public DragSource(DragAndDropTracker tracker) {
		_dragAndDropTracker = tracker;
	}

	public DragGestureEvent getTrigger() {
		return _trigger;
	}

	public Component getComponent() {
		return _trigger == null ? null : _trigger.getComponent();
	}

	public Transferable getTransferable() {
		return _transferable;
	}

	/**
	 * The trigger's source must be a MouseDragGestureRecognizer; with no trigger the result is
	 * ACTION_NONE.
	 */
	public int getSourceActions() {
		return _trigger == null ? DnDConstants.ACTION_NONE : ((MouseDragGestureRecognizer) _trigger.getSource())
			.getSourceActions();
	}

	public java.awt.Cursor getDefaultCursor(boolean canDrop) {
		int action = _trigger == null ? DnDConstants.ACTION_NONE : _trigger.getDragAction();
		return getDefaultCursor(canDrop, action);
	}

	/**
	 * Only exact ACTION_COPY or ACTION_MOVE gets a cursor, so ACTION_COPY_OR_MOVE (3) and
	 * ACTION_NONE return null. Example: ACTION_COPY with canDrop false returns the move cursor.
	 */
	public java.awt.Cursor getDefaultCursor(boolean canDrop, int action) {
		if (action == DnDConstants.ACTION_COPY) {
			return canDrop ? DEFAULT_COPY_DROP : DEFAULT_COPY_NO_DROP;
		} else if (action == DnDConstants.ACTION_MOVE) {
			return canDrop ? DEFAULT_MOVE_DROP : DEFAULT_MOVE_NO_DROP;
		} else {
			return null;
		}
	}

	public void setCursor(java.awt.Cursor c) {
		_dragCursor = c;
	}

	public java.awt.Cursor getCursor() {
		return _dragCursor;
	}

	public void startDrag(DragGestureEvent trigger, Cursor dragCursor, Image dragImage, Point imageOffset,
		Transferable transferable, DragSourceListener dsl) throws DnDOperationException {
		// Fields are set before calling the tracker, which reads the trigger and cursor back
		// through getTrigger and getCursor.
		_trigger = trigger;
		_dragCursor = dragCursor;
		_transferable = transferable;
		_dragSourceListener = dsl;
		_dragAndDropTracker.startDrag(this);
	}

	public void startDrag(DragGestureEvent trigger, Cursor dragCursor, Transferable transferable, DragSourceListener dsl)
		throws DnDOperationException {
		// Passes no image or offset, matching isDragImageSupported returning false.
		startDrag(trigger, dragCursor, null, null, transferable, dsl);
	}

	public MouseDragGestureRecognizer createDragGestureRecognizer(Component c, int actions, DragGestureListener dgl) {
		return new MouseDragGestureRecognizer(this, c, actions, dgl);
	}

	public void dragEnter(DragSourceDragEvent dsde) {
		if (this._dragSourceListener != null) {
			this._dragSourceListener.dragEnter(dsde);
		}
	}

	public void dragOver(DragSourceDragEvent dsde) {
		if (this._dragSourceListener != null) {
			_dragSourceListener.dragOver(dsde);
		}
	}

	public void dropActionChanged(DragSourceDragEvent dsde) {
		if (this._dragSourceListener != null) {
			_dragSourceListener.dropActionChanged(dsde);
		}
	}

	public void dragExit(DragSourceEvent dse) {
		if (this._dragSourceListener != null) {
			_dragSourceListener.dragExit(dse);
		}
	}

	public void dragDropEnd(DragSourceDropEvent dsde) {
		if (this._dragSourceListener != null) {
			_dragSourceListener.dragDropEnd(dsde);
		}
		// Clearing after the callback leaves the source ready for another startDrag; until then
		// getSourceActions reports ACTION_NONE and getComponent returns null.
		_trigger = null;
		_dragCursor = null;
		_transferable = null;
		_dragSourceListener = null;
	}

}
