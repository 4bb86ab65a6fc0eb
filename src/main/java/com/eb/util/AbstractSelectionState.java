/*
 * Base for SelectionState implementations that keeps a ChangeListener registry; subclasses call
 * fireChangeEvent after a change so that every registered listener gets the same event.
 */
package com.eb.util;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

public abstract class AbstractSelectionState implements SelectionState {

    protected EventListenerList         eventListeners = new EventListenerList();

    public void addChangeListener(ChangeListener listener) {
        eventListeners.add(ChangeListener.class, listener);
    }
    public void removeChangeListener(ChangeListener listener) {
        eventListeners.remove(ChangeListener.class, listener);
    }
    
    protected void fireChangeEvent(ChangeEvent ce) {
        Object[] listeners = eventListeners.getListenerList();
        // EventListenerList holds class/listener pairs, so the loop steps by two from the last
        // pair and notifies the latest listener first.
        for(int ii = listeners.length - 2; ii >= 0; ii-=2)
        {
            if (listeners[ii] == ChangeListener.class)
            ((ChangeListener)listeners[ii+1]).stateChanged(ce);
        }
        
    }

}
