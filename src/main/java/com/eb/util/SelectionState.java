package com.eb.util;

import javax.swing.event.ChangeListener;

/**
 * Remembers selection details from one object and reapplies them to another. An argument of the
 * wrong type throws ClassCastException.
 */
public interface SelectionState {

   /**
     Remembers the parameters in the object.
   **/
   public void rememberState(Object obj) throws ClassCastException;
   
   /**
     Restores the parameters in the object that were previously
     remembered.
   **/
   public void restoreState(Object obj) throws ClassCastException;
   
   
   public void addChangeListener(ChangeListener listener);
   
   public void removeChangeListener(ChangeListener listener);
   
}
