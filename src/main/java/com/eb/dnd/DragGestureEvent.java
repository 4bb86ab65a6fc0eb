package com.eb.dnd;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.Vector;

/**
 * Sent by a MouseDragGestureRecognizer to its DragGestureListener when a drag gesture is
 * recognized. It carries the drag action, the point where the gesture started and the mouse
 * events recorded for the gesture, the first being the press that started it.
 */
public class DragGestureEvent extends EventObject {

	private int dragAction;
	private Point origin;
	private Vector events;

	/**
	 * The events vector is kept as given, so the recognizer passes its own copy.
	 */
	public DragGestureEvent(MouseDragGestureRecognizer dgr, int dragAction, Point origin, Vector events) {
		super(dgr);
		if (events == null || events.isEmpty())
			throw new IllegalArgumentException("no trigger events");
		this.dragAction = dragAction;
		this.origin = origin;
		this.events = events;
	}

	public Component getComponent() {
		return ((MouseDragGestureRecognizer) getSource()).getComponent();
	}

	public int getDragAction() {
		return dragAction;
	}

	/**
	 * The point of the press that started the gesture, in the component's coordinates.
	 */
	public Point getDragOrigin() {
		return origin;
	}

	/**
	 * Read from this event's own list, since the recognizer clears its list once the event is
	 * fired.
	 */
	public MouseEvent getTriggerEvent() {
		return (MouseEvent) events.elementAt(0);
	}

	/**
	 * All recorded events in order; index 0 is the trigger.
	 */
	public MouseEvent[] getEvents() {
		MouseEvent[] result = new MouseEvent[events.size()];
		events.copyInto(result);
		return result;
	}
}
