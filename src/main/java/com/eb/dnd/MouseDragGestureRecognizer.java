package com.eb.dnd;

import java.awt.Component;
import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.TooManyListenersException;
import java.util.Vector;

/**
 * Recognizes drag gestures from the mouse events of a component.
 */

public class MouseDragGestureRecognizer implements MouseListener, MouseMotionListener {
    public MouseDragGestureRecognizer(DragSource ds, Component c, int act, DragGestureListener dgl) {
      if (ds == null) throw new IllegalArgumentException("null DragSource");

      dragSource       = ds;
      component        = c;
      // Only the MOVE and COPY bits are kept; for example, MOVE|LINK becomes MOVE.
      sourceActions    = act & (DnDConstants.ACTION_MOVE | DnDConstants.ACTION_COPY);

      // The listener field is still null here, so this add cannot throw. With a null listener, no
      // mouse listeners are registered until one is added.
      if(dgl != null) try { addDragGestureListener(dgl); } catch (TooManyListenersException tmle) {}
  }

    /**
     * The left button alone gives MOVE and left plus Ctrl gives COPY. Any other button or extra
     * modifier gives NONE; for example, left plus Shift gives NONE.
     */
    protected int mapDragOperationFromModifiers(MouseEvent e) {
        int mods = e.getModifiers();

        // Treat an event without a button bit as a left-button event.
        if((mods & BUTTON_MASK) == 0) mods |= BUTTON_MASK;

        // Only the left button, optionally with the copy modifier, starts a drag.
        if ( (mods & ~(BUTTON_MASK | COPY_MODIFIER_MASK)) == 0
            && (mods & BUTTON_MASK) == BUTTON_MASK) {


            // Only the copy bit can remain, so mods is now 0 or COPY_MODIFIER_MASK.
            mods &= COPY_MODIFIER_MASK;

            if(mods ==0) return DnDConstants.ACTION_MOVE;
            else if(mods == COPY_MODIFIER_MASK) return DnDConstants.ACTION_COPY;
            else return DnDConstants.ACTION_NONE;
        } else return DnDConstants.ACTION_NONE;
    }

    protected void registerListeners() {
        component.addMouseListener(this);
        component.addMouseMotionListener(this);
    }

    protected void unregisterListeners() {
        component.removeMouseListener(this);
        component.removeMouseMotionListener(this);
    }

    /**
     * Only one listener is allowed. Mouse listeners are attached only while a listener is set and
     * the component is non-null.
     */
    public synchronized void addDragGestureListener(DragGestureListener dgl) throws TooManyListenersException {
      if (dragGestureListener != null) {
          throw new TooManyListenersException();
      } else {
          dragGestureListener = dgl;
          if (component != null) registerListeners();
      }
    }

    /**
     * Throws for anything but the current listener, including null.
     */
    public synchronized void removeDragGestureListener(DragGestureListener dgl) {
      if (dragGestureListener != null && dragGestureListener.equals(dgl)) {
        dragGestureListener = null;
        if (component != null) unregisterListeners();
      } else {
          throw new IllegalArgumentException();
      }
    }

  protected synchronized void fireDragGestureRecognized(int dragAction, Point p) {
        if (dragGestureListener != null) {
          // The listener gets a copy, so clearing the list below leaves the event's own list
          // intact. The list is cleared even with no listener, so each gesture needs a new press.
          dragGestureListener.dragGestureRecognized(new DragGestureEvent(this, dragAction, p, (Vector)events.clone()));
        }
        events.removeAllElements();

    }

    public MouseEvent getTriggerEvent() {
        // The first recorded event is the press that started the sequence.
        return events.isEmpty() ? null : (MouseEvent)events.elementAt(0);
    }

    public Component getComponent() { return component; }

    public DragSource getDragSource() { return dragSource; }

    public int getSourceActions() { return sourceActions; }

    protected synchronized void appendEvent(InputEvent event) {
        events.addElement(event);
    }

    /**
     * Invoked when the mouse has been clicked on a component.
     */
    public void mouseClicked(MouseEvent e) {
    }

    /**
     * Invoked when a mouse button has been pressed on a component.
     */
    public void mousePressed(MouseEvent e) {
        // Each press starts a new sequence. The press is recorded only if its modifiers map to a
        // drag action.
        events.removeAllElements();


        if(mapDragOperationFromModifiers(e) != DnDConstants.ACTION_NONE)
            appendEvent(e);
    }

    /**
     * Invoked when a mouse button has been released on a component.
     */
    public void mouseReleased(MouseEvent e) {
      events.removeAllElements();
    }

    /**
     * Invoked when the mouse enters a component.
     */
    public void mouseEntered(MouseEvent e) {
      events.removeAllElements();
    }

    /**
     * Invoked when the mouse exits a component.
     */
    public void mouseExited(MouseEvent e) {
      // Leaving the component with a recorded press fires at once, at the press point, whatever
      // the distance moved.
      if (!events.isEmpty()) {
          int dragAction = mapDragOperationFromModifiers(e);

          if(dragAction != DnDConstants.ACTION_NONE) {
            appendEvent(e);
            fireDragGestureRecognized(dragAction, getTriggerEvent().getPoint());
          } else {
              events.removeAllElements();
          }
      }
    }

    /**
     * Invoked when a mouse button is pressed on a component and then
     * dragged.  Mouse drag events will continue to be delivered to
     * the component where the first originated until the mouse button is
     * released (regardless of whether the mouse position is within the
     * bounds of the component).
     */
    public void mouseDragged(MouseEvent e) {
        if (!events.isEmpty()) {
            int  dop = mapDragOperationFromModifiers(e);

            // Modifiers that do not map to a drag skip this event but keep the recorded press.
            // Returning to valid modifiers can still start the drag.
            if(dop == DnDConstants.ACTION_NONE) return;

            MouseEvent trigger = getTriggerEvent();

            Point origin = trigger.getPoint();
            Point current = e.getPoint();

            int dx = Math.abs(origin.x - current.x);
            int dy = Math.abs(origin.y - current.y);

            // The threshold is strict on each axis. A move of 5 px in both x and y keeps
            // recording; 6 px on either axis fires at the press point.
            if( dx > motionThreshold || dy > motionThreshold) {
                 fireDragGestureRecognized(dop, origin);
            } else appendEvent(e);
        }
    }

    /**
     * Invoked when the mouse is moved with no buttons down.
     */
    public void mouseMoved(MouseEvent e) {
    }

    // fields

    protected static final int motionThreshold = 5;
    protected DragSource dragSource;
    protected Component component;
    protected DragGestureListener dragGestureListener;
    protected int sourceActions;
    protected java.util.Vector events = new java.util.Vector(1);

    // Get tired of typing these out ...

    protected static final int  BUTTON_MASK = java.awt.event.InputEvent.BUTTON1_MASK;

    protected static final int  COPY_MODIFIER_MASK = java.awt.event.InputEvent.CTRL_MASK;
}
