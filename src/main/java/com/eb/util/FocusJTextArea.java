package com.eb.util;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextArea;
import javax.swing.text.Document;

/**
 * A JTextArea that gives special treatment to SpecialFocusListeners.  Such
 * a listener receives a focus gain event <b>after</b> the widget has
 * acquired focus.  This allows the focus listener to execute commands that
 * affect the widget while its already in focus.
 */
public class FocusJTextArea extends JTextArea {

    /**
     * SpecialFocusListeners live here, not in the Component's listener list, so normal dispatch
     * never reaches them; processFocusEvent calls them directly.
     */
    private FocusListener specialFocusListener;

    /**
     * Creates a new JTextArea.
     */
    public FocusJTextArea() {
        super();
    }

    /**
     * Creates a new JTextArea with the specified text displayed.
     *
     * @param text the String to display
     */
    public FocusJTextArea(String text) {
        super(text);
    }

    /**
     * Creates a new textarea with the specified number of rows and
     * columns.
     *
     * @param rows the number of rows >= 0
     * @param columns the number of columns >= 0
     */
    public FocusJTextArea(int rows, int columns) {
        super(rows, columns);
    }

    /**
     * Creates a new textarea with the specified text and number of rows
     * and columns.
     *
     * @param text the string to display
     * @param rows the number of rows >= 0
     * @param columns the number of columns >= 0
     */
    public FocusJTextArea(String text, int rows, int columns) {
        super(text, rows, columns);
    }

    /**
     * Creates a new JTextArea with the given document model, and defaults
     * for all of the other arguments (null, 0, 0).
     *
     * @param doc the document model
     */
    public FocusJTextArea(Document doc) {
        super(doc);
    }

    /**
     * Creates a new JTextArea with the specified number of rows and
     * columns, and the given model.
     *
     * @param doc the document model, or null to get a default model.
     * @param text the text to be displayed, or null
     * @param rows the number of rows >= 0
     * @param columns the number of columns >= 0
     */     
    public FocusJTextArea(Document doc, String text, int rows, int columns) {
        super(doc, text, rows, columns);
    }

    /**
     * Adds the specified focus listener to receive focus events
     * from this component.  This component is keyed off the 
     * <code>SpecialFocusListener</code> class so that focus change events
     * that occur transparently can be detected.
     */
    public synchronized void addFocusListener(FocusListener l) {
        if (l instanceof SpecialFocusListener) {
            specialFocusListener = AWTEventMulticaster.add(specialFocusListener, l);
            // Enables focus events so processFocusEvent runs even with no ordinary focus listener.
            enableEvents(AWTEvent.FOCUS_EVENT_MASK);
        } else {
            super.addFocusListener(l);
        }
    }

    /**
     * Removes the specified focus listener so that it no longer
     * receives focus events from this component.  This method performs
     * no function, nor does it throw an exception, if the listener
     * specified by the argument was not previously added to this component.
     *
     * This component is keyed off the <code>SpecialFocusListener</code> class
     * so that focus change events that occur transparently can be detected.
     */
    public synchronized void removeFocusListener(FocusListener l) {
        if (l instanceof SpecialFocusListener) {
            specialFocusListener = AWTEventMulticaster.remove(specialFocusListener, l);
            // Ordinary focus listeners still get events after this, since AWT delivers to
            // registered listeners regardless of the mask.
            if (specialFocusListener == null) {
                disableEvents(AWTEvent.FOCUS_EVENT_MASK);
            }
        } else {
            super.removeFocusListener(l);
        }
    }

    /**
     * Processes focus events occuring on this component by
     * dispatching them to any registered FocusListener objects.
     * This method is not called unless focus events are
     * enabled for this component. Focus events are enabled
     * when one of the following occurs:
     * <p><ul>
     * <li>A SpecialFocusListener object is registered
     *      via <code>addFocusListener()</code>.
     * <li>Focus events are enabled via <code>enableEvents()</code>.
     * </ul>
     * @param e the focus event
     * @see java.awt.event.FocusEvent
     * @see java.awt.event.FocusListener
     * @see SpecialFocusListener
     * @see java.awt.Component#addFocusListener
     * @see java.awt.Component#enableEvents
     */
    protected void processFocusEvent(FocusEvent e) {
        // Local copy, so a listener removed during dispatch does not change this call.
        FocusListener listener = specialFocusListener;
        switch (e.getID()) {
        case FocusEvent.FOCUS_GAINED:
            // On gain, ordinary listeners run first and the special ones afterwards, once the area
            // already has focus.
            super.processFocusEvent(e);
            if (listener != null) {
                listener.focusGained(e);
            }
            break;
        case FocusEvent.FOCUS_LOST:
            // On loss, the special listeners run before the ordinary ones, the reverse of the gain
            // order.
            if (listener != null) {
                listener.focusLost(e);
            }
            super.processFocusEvent(e);
            break;
        }
    }
}
