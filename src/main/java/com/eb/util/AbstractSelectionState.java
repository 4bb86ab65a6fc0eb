package com.eb.util;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * Base for selection states that notify ChangeListeners. Listeners are keyed by the ChangeListener
 * class object, so add, remove and fire must all use the same key.
 */
public abstract class AbstractSelectionState implements SelectionState {

    protected EventListenerList         eventListeners = new EventListenerList();
    
		// ChangeListener class, resolved on first use
		static Class changeListenerClass;


    public void addChangeListener(ChangeListener listener) {
        // The class is looked up on first use and cached in the static field; later calls reuse
        // the same Class object.
        eventListeners.add((changeListenerClass == null ? (changeListenerClass = classForName("javax.swing.event.ChangeListener")) : changeListenerClass), listener);
    }
    public void removeChangeListener(ChangeListener listener) {
        eventListeners.remove((changeListenerClass == null ? (changeListenerClass = classForName("javax.swing.event.ChangeListener")) : changeListenerClass), listener);
    }
    
    protected void fireChangeEvent(ChangeEvent ce) {
        Object[] listeners = eventListeners.getListenerList();
        // The listener list holds pairs: class at even indexes, listener at the following odd
        // index. Walking back in steps of two notifies the most recently added listener first.
        for(int ii = listeners.length - 2; ii >= 0; ii-=2)
        {
            if (listeners[ii] == (changeListenerClass == null ? (changeListenerClass = classForName("javax.swing.event.ChangeListener")) : changeListenerClass))
            ((ChangeListener)listeners[ii+1]).stateChanged(ce);
        }
        
    }




    //  Looks up a class by name, turning a missing class into
    //  a NoClassDefFoundError.
    static Class classForName(String className)
    {
      try
      {
        return Class.forName(className);
      } 
      catch(ClassNotFoundException e)
      {
        throw new NoClassDefFoundError(e.getMessage());
      }
    } 

}
