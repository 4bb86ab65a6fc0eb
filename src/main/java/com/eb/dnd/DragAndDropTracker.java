/*
 * Coordinates drag-and-drop by listening to mouse events on registered components and turning them
 * into enter, over, exit and drop calls on the active DragSource and the DropTarget under the
 * pointer. A DragSource hands itself to startDrag, which replays the gesture's recorded mouse
 * events so the inner tracker knows where the pointer is. Drop targets are kept in a table keyed
 * by their component, and mouseEntered picks the current target from that table. Targets set the
 * drag and drop operations through acceptDrag and acceptDrop, and dropComplete or clearDragDrop
 * resets all drag state once a drop ends.
 */
package com.eb.dnd;

import com.eb.util.ComponentTreeListener;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Hashtable;

import javax.swing.SwingUtilities;

import org.apache.log4j.Category;

/**
 * The DragAndDropTracker tracks mouse events used to support drag-and-drop
 * operations.
 */
public class DragAndDropTracker {
	private static final Category LOG = Category.getInstance(DragAndDropTracker.class);
	public static final boolean DEBUG_DND = false;
	/**
	 * Shared instance built lazily by getDefaultTracker; volatile so the double-checked lock
	 * publishes a fully built object.
	 */
	private static volatile DragAndDropTracker _defaultTracker;
	private ComponentTreeListener _componentTracker;
	/**
	 * Maps each target's component to its DropTarget; adding a second target for the same
	 * component replaces the first.
	 */
	private Hashtable _dropTargets;
	private Hashtable _autoscrollers;
	/**
	 * Operation chosen by the current gesture; it is ANDed with a target's default actions to get
	 * the action sent in drag and drop events.
	 */
	private int _dragOperation = DnDConstants.ACTION_NONE;
	/**
	 * Action a target accepted through acceptDrop; dropComplete reports it to the source.
	 */
	private int _dropOperation = DnDConstants.ACTION_NONE;

	private volatile DragSource _dragSource;
	private volatile DropTarget _dropTarget;
	private MouseTracker _mouseTracker;

	public static DragAndDropTracker getDefaultTracker() {
		if (_defaultTracker == null) {
			synchronized (DragAndDropTracker.class) {
				if (_defaultTracker == null) {
					_defaultTracker = new DragAndDropTracker();
				}
			}
		}
		return _defaultTracker;
	}

	public DragAndDropTracker() {
		_componentTracker = new ComponentTreeListener();
		_mouseTracker = new MouseTracker();
		try {
			// The inner tracker is registered for both listener types, so every component added
			// later feeds it mouse and motion events.
			_componentTracker.addListener(_mouseTracker, MouseListener.class, true);
			_componentTracker.addListener(_mouseTracker, MouseMotionListener.class, true);
		} catch (Exception ex) {
		}
		_dropTargets = new Hashtable();
	}

	public synchronized void addComponent(java.awt.Component comp) {
		_componentTracker.addComponent(comp);
		updateState();
	}

	/**
	 * Also removes any target and autoscroller keyed by this component, so mouseEntered and
	 * getComponentAutoscroll no longer find them.
	 */
	public synchronized void removeComponent(java.awt.Component comp) {
		_componentTracker.removeComponent(comp);
		if (_dropTargets != null)
			_dropTargets.remove(comp);
		if (_autoscrollers != null)
			_autoscrollers.remove(comp);
		updateState();
	}

	public synchronized void startDrag(DragSource source) {
		// The source is stored first because the inner tracker's handlers read _dragSource to
		// decide whether a drag is active.
		_dragSource = source;
		DragGestureEvent trigger = source.getTrigger();
		MouseEvent ev = trigger.getTriggerEvent();
		// Last event seen before the drag began; it is replayed after the recorded events so the
		// tracker ends at the pointer's latest position.
		MouseEvent current = _mouseTracker.mouseEvent;
		// A synthetic enter on the trigger component makes mouseEntered look up a drop target and
		// install the drag cursor there.
		MouseEvent triggerEnter = new MouseEvent(ev.getComponent(),
				MouseEvent.MOUSE_ENTERED, ev.getWhen(), ev.getModifiers(),
				ev.getX(), ev.getY(), ev.getClickCount(), false);
		MouseEvent[] events = trigger.getEvents();

		// Need to do this to force mouse tracker to get current pos right:
		_mouseTracker.mouseEntered(triggerEnter);

		// Post all events back to mouse tracker:
		for (int ee = 1; ee < events.length; ++ee) {
			// The loop starts at index 1, so the first recorded gesture event is not replayed.
			_mouseTracker.postEvent(events[ee]);
		}

		_mouseTracker.postEvent(current);

		updateCursor();
	}

	public synchronized void addDropTarget(DropTarget dropTarget) {
		Component c = dropTarget.getComponent();
		_dropTargets.put(c, dropTarget);
		updateState();
	}

	public synchronized void removeDropTarget(DropTarget dropTarget) {
		Component c = dropTarget.getComponent();
		// State is refreshed only when a target was actually registered for this component.
		if (_dropTargets.remove(c) != null) {
			updateState();
		}
	}

	public Autoscroll getComponentAutoscroll(java.awt.Component c) {
		Autoscroll autoscroll = null;
		if (_autoscrollers != null) {
			autoscroll = (Autoscroll) _autoscrollers.get(c);
		}
		return (autoscroll);
	}

	/**
	 * The table is created on first use under the tracker's lock; a later call for the same
	 * component replaces its autoscroller.
	 */
	public void setComponentAutoscroll(java.awt.Component c, Autoscroll a) {
		if (_autoscrollers == null) {
			synchronized (this) {
				if (_autoscrollers == null) {
					_autoscrollers = new Hashtable();
				}
			}
		}
		_autoscrollers.put(c, a);
	}

	public Transferable getTransferable() {
		// Read once into a local so a concurrent clearDragDrop cannot null the field between the
		// check and the call.
		DragSource source = _dragSource; // atomic
		if (source != null) {
			return source.getTransferable();
		}
		return null;
	}

	/**
	 * Notifies the source only when it exists, a target is current and mouseReleased has marked a
	 * drop in progress; in every case the drag state is then cleared.
	 */
	synchronized void dropComplete(boolean success) {
		// Only notify the source if a drop is actually being performed.
		DragSource source = _dragSource; // atomic
		if (source != null && _dropTarget != null && _mouseTracker.dropping) {
			DragSourceDropEvent dsde = new DragSourceDropEvent(source,
					_dropOperation, success);
			source.dragDropEnd(dsde);
			_mouseTracker.restoreCursor();
		}
		clearDragDrop();
	}

	/**
	 * mouseMoved and mouseEntered later overwrite this value with the gesture's drag action.
	 */
	void acceptDrag(int dragOperation) {
		_dragOperation = dragOperation;
	}

	void rejectDrag() {
		_dragOperation = DnDConstants.ACTION_NONE;
	}

	void acceptDrop(int dropOperation) {
		_dropOperation = dropOperation;
	}

	/**
	 * Ends the drop as failed, which also clears all drag state.
	 */
	void rejectDrop() {
		dropComplete(false);
	}

	protected void updateCursor() {
	}

	protected void updateState() {
		if (_mouseTracker.tracking) {
		}
	}

	/**
	 * Resets both operations to ACTION_NONE, lets the current target clear its context and
	 * restores the cursor, so the next drag starts from empty state.
	 */
	protected void clearDragDrop() {
		_dragSource = null;
		_dragOperation = DnDConstants.ACTION_NONE;
		if (_dropTarget != null) {
			_dropTarget.clearDropTargetContext();
			_dropTarget = null;
		}
		_mouseTracker.dropping = false;
		_mouseTracker.restoreCursor();
		_dropOperation = DnDConstants.ACTION_NONE;
	}

	// ****************** Mouse Tracker *******************

	private class MouseTracker implements MouseListener, MouseMotionListener {
		volatile boolean locked;
		volatile boolean inUse;
		volatile boolean tracking;
		/**
		 * True only from the start of a drop in mouseReleased until the next clearDragDrop;
		 * dropComplete reports to the source only while it is set.
		 */
		volatile boolean dropping;
		volatile MouseEvent mouseEvent;

		/**
		 * Cursor change queued for the last entered component; restoreCursor cancels it.
		 */
		CursorSetter setter;

		/**
		 * Routes a recorded event to its handler by ID; clicks and any other IDs are ignored.
		 */
		void postEvent(MouseEvent event) {
			switch (event.getID()) {
			case MouseEvent.MOUSE_PRESSED:
				mousePressed(event);
				break;
			case MouseEvent.MOUSE_RELEASED:
				mouseReleased(event);
				break;
			case MouseEvent.MOUSE_MOVED:
				mouseMoved(event);
				break;
			case MouseEvent.MOUSE_ENTERED:
				mouseEntered(event);
				break;
			case MouseEvent.MOUSE_EXITED:
				mouseExited(event);
				break;
			case MouseEvent.MOUSE_DRAGGED:
				mouseDragged(event);
				break;
			}
		}

		public void mouseDragged(MouseEvent me) {
			DragSource source = _dragSource; // atomic
			DropTarget target = _dropTarget;

			mouseEvent = me;
			if (source != null && target != null && target.isActive()) {

				// Example: a target whose default actions are ACTION_COPY_OR_MOVE (3) under a move
				// gesture (2) gives 3 & 2 = 2, ACTION_MOVE; a copy-only target gives 1 & 2 = 0,
				// ACTION_NONE.
				int dropAction = target.getDefaultActions() & _dragOperation;
				DragSourceDragEvent sourceEvent = new DragSourceDragEvent(
						source, dropAction, target.getDefaultActions(), source
								.getTrigger().getTriggerEvent().getModifiers());
				DropTargetDragEvent targetEvent = new DropTargetDragEvent(
						target.getDropTargetContext(), getTranslatedPoint(me,
								target.getComponent()), dropAction, source
								.getSourceActions());
				source.dragOver(sourceEvent);
				target.dragOver(targetEvent);

			}
		}

		/**
		 * Refreshes the drag operation from the gesture, replacing any value set by acceptDrag or
		 * rejectDrag.
		 */
		public void mouseMoved(MouseEvent me) {
			DragSource source = _dragSource; // atomic
			tracking = true;
			mouseEvent = me;
			if (source != null) {
				_dragOperation = source.getTrigger().getDragAction();
			}
		}

		public void mouseEntered(MouseEvent me) {
			DragSource source = _dragSource; // atomic
			tracking = true;
			mouseEvent = me;
			if (source != null) {

				Component comp = (Component) me.getSource();
				// The target is looked up by the component that sent the event; entering a
				// component with no registered target makes the current target null.
				DropTarget target = (DropTarget) _dropTargets.get(comp);

				_dragOperation = source.getTrigger().getDragAction();
				_dropTarget = target;
				if (target != null && target.isActive()) {
					int dropAction = target.getDefaultActions() & _dragOperation;
					DragSourceDragEvent sourceEvent = new DragSourceDragEvent(
							source, dropAction,
							target.getDefaultActions(),
							source.getTrigger().getTriggerEvent()
									.getModifiers());
					DropTargetDragEvent targetEvent = new DropTargetDragEvent(
							target.getDropTargetContext(), getTranslatedPoint(
									me, target.getComponent()), dropAction,
							source.getSourceActions());
					source.dragEnter(sourceEvent);
					target.dragEnter(targetEvent);

				}

				// Add the cursor to the component:
				java.awt.Cursor c = source.getCursor();

				// The cursor is set later on the event dispatch thread; a null source cursor
				// leaves the component's cursor unchanged.
				if (c == null) {
					setter = null;
				} else {
					setter = new CursorSetter(comp, c);
					SwingUtilities.invokeLater(setter);
				}

			}
		}

		/**
		 * Tracking stops even when no drag is active; with a drag, the target and cursor are
		 * cleared after any dragExit calls.
		 */
		public void mouseExited(MouseEvent me) {
			DragSource source = _dragSource; // atomic
			if (source != null) {
				DropTarget target = _dropTarget;

				if (target != null && target.isActive()) {
					int dropAction = target.getDefaultActions() & _dragOperation;
					DragSourceDragEvent sourceEvent = new DragSourceDragEvent(
							source, dropAction,
							target.getDefaultActions(),
							source.getTrigger().getTriggerEvent()
									.getModifiers());
					DropTargetDragEvent targetEvent = new DropTargetDragEvent(
							target.getDropTargetContext(), getTranslatedPoint(
									me, target.getComponent()), dropAction,
							source.getSourceActions());
					source.dragExit(sourceEvent);
					target.dragExit(targetEvent);

				}

				_dropTarget = null;
				restoreCursor();
			}
			tracking = false;
		}

		public void mouseReleased(MouseEvent me) {
			DragSource source = _dragSource; // atomic
			DropTarget target = _dropTarget;
			if (source != null) {
				try {
					if (target != null && target.isActive()) {
						// Set before calling drop so that a dropComplete made during the target's
						// drop handling reaches the source.
						dropping = true;
						DropTargetDropEvent targetEvent = new DropTargetDropEvent(
								target.getDropTargetContext(),
								getTranslatedPoint(me, target.getComponent()),
								target.getDefaultActions() & _dragOperation,
								source.getSourceActions());
						target.drop(targetEvent);
					}
				} finally {
					// If the drop was already completed, clearDragDrop has reset dropping and only
					// cleanup runs; a drop still pending, or one whose handler threw, is reported
					// as failed.
					if (dropping) {
						dropComplete(false);
					} else {
						clearDragDrop();
					}
				}
			}
		}

		public void mouseClicked(MouseEvent me) {
		}

		public void mousePressed(MouseEvent me) {
			tracking = true;
			mouseEvent = me;
		}

		/**
		 * Converts the event point from the sender's coordinates to the target's through their
		 * screen positions, so both must be showing. Example: sender at (100, 50), target at (40,
		 * 20) and event point (5, 5) give (65, 35).
		 */
		private Point getTranslatedPoint(MouseEvent me, Component targetComp) {
			Component sourceComp = (Component) me.getSource();

			Point sourceLoc = sourceComp.getLocationOnScreen();
			Point targetLoc = targetComp.getLocationOnScreen();
			// get pt relative to source
			Point pt = me.getPoint();
			// now translate to target
			pt.translate((sourceLoc.x - targetLoc.x),
					(sourceLoc.y - targetLoc.y));
			return pt;
		}

		// Restore original cursor:
		void restoreCursor() {
			// The field is nulled before cancelling, so a second call does nothing.
			CursorSetter cs = setter;
			setter = null;
			if (cs != null) {
				cs.cancel();
				cs = null;
			}
		}

		/**
		 * Swaps a component's cursor for the drag cursor on the event dispatch thread and can undo
		 * the swap; both methods lock the setter, so cancel and run never interleave.
		 */
		class CursorSetter implements Runnable {

			private Component comp;
			private Cursor oldCursor;
			private Cursor cursor;

			CursorSetter(Component comp, Cursor cursor) {
				this.comp = comp;
				this.cursor = cursor;
			}

			synchronized void cancel() {
				if (comp != null && oldCursor != null) {
					// The old cursor is put back only if the component still shows the drag
					// cursor; if cancel runs before run, nothing is restored and the cleared
					// component makes the later run do nothing.
					if (comp.getCursor() == cursor) {
						comp.setCursor(oldCursor);
					}
				}
				oldCursor = null;
				comp = null;
			}

			public synchronized void run() {
				if (comp != null && cursor != null) {
					oldCursor = comp.getCursor();
					comp.setCursor(cursor);
				}
			}
		}
	}
}
