package com.eb.util;

import java.awt.Component;
import java.awt.event.FocusEvent;

import javax.swing.AbstractButton;
import javax.swing.JRootPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.text.JTextComponent;

/**
 * Tracks the edit state for a particular component.  An 'edit component'
 * is a component for which a user has done some work.  For example, the
 * document being edited in an ArticleEditor has a single 'edit component'
 * that represents its document.  For a DefinitionEditor, the 'edit component'
 * would be the component for which the user has give focus to last.  This
 * might be the 'User Edit' component, the 'Overview' comoponent, etc.
 * <p>
 * The state, eg, selection bounds, etc, of an edit component is saved
 * when it gets focus so it can be restored later.  When focus changes,
 * the previous component's state is saved.  When the tracked component
 * is again given focus, its state is restored.
 * <p>
 * The edit tracker is also a changed listener so owners can track
 * changes to a component's state.
 * <p>
 * The edit tracker is also a focus listener since it needs to save 
 * component state when focus changes.
 */
public class EditTracker implements SpecialFocusListener, ChangeListener {

    private final static boolean SHOW_FOCUS = false;

    private Component editComponent;

    private SelectionState editState;

    /**
     * Set while forwarding a caret change, so a listener calling getEditComponent does not get the
     * saved selection restored over the one just made.
     */
    private boolean processingCaretEvent;

    private EventListenerList eventListeners = new EventListenerList();

    /**
     * Returns the current 'edit component'.
     */
    public synchronized Component getEditComponent() {
	// Only restore the saved state when not forwarding a caret change, nor while the component
	// still holds the focus (a click on a button can act before the focus moves): its selection
	// is the current one.
	if (!processingCaretEvent && editState != null && !editComponent.isFocusOwner()) { 
	    // Reading the edit component also puts its saved selection back.
	    editState.restoreState(editComponent);
	}
	return editComponent;
    }

    /**
     * Clears all edit state information.  This method should be
     * called during an owner's <code>removeNotify()</code> method.
     */
    public synchronized void clearEditSelection() {
	// Collapses any selection to its end before the component is forgotten.
	if (editComponent instanceof JTextComponent) {
	    JTextComponent jtext = (JTextComponent)editComponent;
	    jtext.setSelectionStart(jtext.getSelectionEnd());
	}
	editComponent = null;
	editState = null;
    }

    /**
     * Listeners are keyed by the ChangeListener class.
     */
    public void addChangeListener(ChangeListener listener) {
        eventListeners.add(ChangeListener.class, listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        eventListeners.remove(ChangeListener.class, listener);
    }

    protected void fireChangeEvent(ChangeEvent ce) {
        Object[] listeners = eventListeners.getListenerList();
        // EventListenerList holds class/listener pairs. Walking back from the end notifies the
        // most recently added first.
        for (int ii = listeners.length-2; ii >= 0; ii-=2) {
            if (listeners[ii] == ChangeListener.class) {
                ((ChangeListener) listeners[ii+1]).stateChanged(ce);
            }
        }
    }

    public void stateChanged(ChangeEvent ce) {
	try {
	    processingCaretEvent = true;
	    // finally clears the flag even if a listener throws.
	    fireChangeEvent(new ChangeEvent(this));
	} finally {
	    processingCaretEvent = false;
	}
    }

    /**
     * Buttons are ignored, so clicking one after working in a text pane keeps that pane as the
     * edit component with its state. So is the root pane, which holds the focus while a menu is
     * open, so a menu command acts on the component that had the focus before.
     */
    public void focusGained(FocusEvent fe) {
	// Ignore focus changes to buttons and other widgets that 
	// exactly duplicate working on a text pane and then clicking
	// the button.
	if (fe.getSource() instanceof AbstractButton || fe.getSource() instanceof JRootPane) {
	    return;
	}

	synchronized (this) {

	    if (editComponent == fe.getComponent()) {
		// Restore previous edit state.
		if  (editState != null) {
		    // Restoring happens before the caret listener is reattached, so the restore's own
		    // caret moves are not reported.
		    editState.restoreState(editComponent);
		}

		// Install change listener so selection state can be
		// notified when we receive focus.
		if (editComponent instanceof JTextComponent) {
		    JTextComponent jtext = (JTextComponent)editComponent;
		    ((JTextSelectionState)editState).skip(1);
		    jtext.addCaretListener((JTextSelectionState)editState);
		    // focusLost removed this listener along with the caret listener.
		    editState.addChangeListener(this);
		}
	    } else {
		// Clean up old component, if any.
		clearEditSelection();
		// For the moment, we only track state for JTextComponents.
		editComponent = fe.getComponent();
		// Only JTextComponents get a saved state; any other component is tracked with none.
		if (editComponent instanceof JTextComponent) {
		    JTextComponent jtext = (JTextComponent)editComponent;
		    editState = new JTextSelectionState(jtext);
                    editState.addChangeListener(this);
		    jtext.addCaretListener((JTextSelectionState)editState);
		} else {
		    editState = null;
		}
	    }

	    fireChangeEvent(new ChangeEvent(this));
	}
    }

    public void focusLost(FocusEvent fe) {
	// Ignore focus changes to buttons and other widgets that 
	// exactly duplicate working on a text pane and then clicking
	// the button.
	if (fe.getSource() instanceof AbstractButton || fe.getSource() instanceof JRootPane) {
	    return;
	}

	synchronized (this) {

	    // The caret and change listeners are detached but the component and its state are kept. A
	    // later focusGained on the same component can then restore them.
	    if (editComponent instanceof JTextComponent && 
		editState != null) {
		JTextSelectionState jstate = (JTextSelectionState)editState;
		((JTextComponent)editComponent).removeCaretListener(jstate);
                jstate.removeChangeListener(this);
	    }
	    fireChangeEvent(new ChangeEvent(this));
	}
    }
}
