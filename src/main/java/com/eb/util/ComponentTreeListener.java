package com.eb.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.Hashtable;
import java.util.Vector;

/*
 *      This class is initialized with a component from the UI to
 *      listen to, presumably, the entire component tree from that
 *      parent.  Listeners may be added and removed from components
 *      at any time in the life of this ComponentTreeListener.  Each
 *      listener must of course be added to this listener so that the
 *      components installed at that time can be updated for that
 *      listener, and so that components added at a later time
 *      will also receive that listener.
 */

public class ComponentTreeListener implements ContainerListener {

    // **************** Instance variables ****************

    private static final boolean LIST = false;

    /**
     * Every component currently tracked in the tree. Both this field and listeners are created on
     * first need, so either may be null.
     */
    private Vector components;
    /**
     * Maps a listener Class to a Vector of listeners registered under that class.
     */
    private Hashtable listeners;

    // **************** Constructors ****************

    public ComponentTreeListener() {
    }

    /**
     * Tracks the given component and, if it is a Container, all of its descendants.
     */
    public ComponentTreeListener(Component component) {
	addComponent(component);
    }

    // **************** Building the Tree ****************

    public synchronized void addComponent(Component comp) {

	// Adding an already added component is allowed, but it will
	// have no effect.  A component that has been removed may be
	// added again.
	if ((comp != null) && ((components == null) || !components.contains(comp))) {
	    // Holding the AWT tree lock keeps child lists from changing while the subtree is walked.
	    synchronized(comp.getTreeLock()) {
		updateListeners(comp, true);
	    }
	}
    }

    public synchronized void removeComponent(Component comp) {

	// It is ok to remove something that was never added
	if (	(comp != null) &&
		(components != null) &&
		components.contains(comp))	{
	    synchronized(comp.getTreeLock()) {
		updateListeners(comp, false);
	    }
	}
    }


    // **************** Adding Listeners ****************

   /**
     *   Adds the EventListener to the hash table of listeners for
     *   the given class.  For each component that has been
     *   installed into this listener, the add method  that is
     *   appropriate for this listener is looked up on that component.
     *   It is then called on that component and the listener is
     *   passed as the listener to handle.
     *
     *   @param   listener
     *            The listener to be registered.
     *   @param   listenerClass
     *            The listener registration interface.
     *   @param   update
     *            When true, the listener is also installed on the
     *            components already known to this listener.
     */
    public final synchronized void addListener(EventListener listener, Class listenerClass, boolean update)
        throws SecurityException, InvocationTargetException, IllegalArgumentException {

        // Components are searched for a method taking exactly listenerClass, so the listener must
        // implement it. A null listener fails isInstance and is rejected here.
        if ((listenerClass == null) || !listenerClass.isInstance(listener))
          throw new IllegalArgumentException();


	if (listeners == null) 
	    listeners = new Hashtable();
	
	Object obj = listeners.get(listenerClass);
	Vector v;
	if (obj == null){
	    v = new Vector();
	    listeners.put(listenerClass, v);
	} else {
	    v = (Vector) obj;
	    // A listener registered twice under the same class is ignored, so no component receives it
	    // twice from here.
	    if (v.contains(listener))
		return;
	}
	
	v.addElement(listener);
	
	// With update false, only components tracked after this call receive the listener.
	if (!update || components == null || components.size() <= 0)
          return;
        
        Enumeration enumeration = components.elements();
        while(enumeration.hasMoreElements()) {
          // An InvocationTargetException from one component ends the loop. The listener is already
          // recorded in the Vector at that point.
          addListenerToComponent((Component)enumeration.nextElement(), listener, listenerClass);
        }
    }



    /**
     *   Removes the listener from the hash table of listeners
     *   for the given class.  For each component that has
     *   been installed into this listener, the remove method  that
     *   is appropriate for this listener is looked up on that
     *   component.  It is then called on that component and the
     *   listener is passed as the listener being removed.
     *
     *    @param   listener
     *             The listener to be removed.
     *    @param   listenerClass
     *             The listener registration interface.
     *    @param   update
     *             When true, the listener is also removed from the
     *             components already known to this listener.
     */
    public final synchronized void removeListener(EventListener listener, Class listenerClass, boolean update)
        throws SecurityException, InvocationTargetException, IllegalArgumentException {


        if ((listenerClass == null) || !listenerClass.isInstance(listener))
          throw new IllegalArgumentException();

	Vector v;
	
	// Removing under a class that has no listeners does nothing.
	if ((listeners == null) || ((v = (Vector)listeners.get(listenerClass)) == null))
	  return;
	v.removeElement(listener);
	
	// Empty Vectors are dropped, so listeners holds only classes that still have listeners.
	if (v.size() == 0)
	    listeners.remove(listenerClass);
	  
        if (!update || components == null || components.size() <= 0)
          return;
        
        Enumeration enumeration = components.elements();
        while(enumeration.hasMoreElements())
	    removeListenerFromComponent((Component)enumeration.nextElement(), listener, listenerClass);
    }


   /**
     *   Add the listener to the indicated Component.  This will
     *   be done via a call to the "add" method on the Component, with
     *   the name of the method formed by prefixing the simple name of
     *   the listener class with "add".  The class is
     *   stipulated in case there are several listener types that
     *   apply and only one of many needs to be added.
     *   @param   comp
     *            The component to add this listener to.
     *   @param   listener
     *            The listener to be added to the component.
     *   @param   listenerClass
     *            The class for the listener that is to be added to
     *            this component.  That class is used to find the
     *            add method to use on the component.
     */
    protected void addListenerToComponent(Component comp, Object listener, Class listenerClass) 
	throws SecurityException, InvocationTargetException {
	// Chop off the package name, if any, and use as listener name
	String listenerName = EBToolkit.getSimpleClassName(listenerClass);
		
	try {
	    // The method name comes from the simple class name. For example, MouseListener gives
	    // addMouseListener(MouseListener). Only public methods are found, and components without a
	    // match are skipped silently.
	    Method addMethod = comp.getClass().getMethod("add" + listenerName,
							 new Class[] {listenerClass});
	    addMethod.invoke(comp, new Object[]{listener});
	
	} catch (NoSuchMethodException nsme) {
	    // Ignore.  Didn't add it.
	} catch (IllegalAccessException iae) {
	    
	}
    }
	    
   /**
     *    Removes the listener from the indicated Component.
     *    This will be done via a call to the "remove" method on the
     *    Component, with the name of the method formed by prefixing
     *    the simple name of the listener class with "remove".  The
     *    class is stipulated in case there are several
     *    listener types that apply and only one of many needs to be
     *    removed.
     *
     *    @param   comp
     *             The component to remove this listener from.
     *    @param   listener
     *             The listener to be removed from the component.
     *    @param   listenerClass
     *             The class for the listener that is to be removed
     *             from this component.  That class is used to find
     *             the remove method to use on the component.
     */
    protected void removeListenerFromComponent(Component comp, Object listener, Class listenerClass)
    throws SecurityException, InvocationTargetException {
	// Chop off the package name, if any, and use as listener name
	String listenerName = EBToolkit.getSimpleClassName(listenerClass);
		
	try {
	    Method removeMethod = comp.getClass().getMethod("remove" + listenerName,
							 new Class[] {listenerClass});
	    removeMethod.invoke(comp, new Object[]{listener});
	} catch (NoSuchMethodException nsme) {
	    // Ignore.  Didn't remove it.
	} catch (IllegalAccessException iae) {
	    
	}
    }

    // **************** Implementation ****************

    protected void addListenersToComponent(Component comp) {

        if (components == null)
            components = new Vector();
        // The component is recorded before its listeners are installed. The containment checks in
        // addComponent and removeComponent rely on this list.
        components.addElement(comp);

	// Listening on each container lets children added or removed later be tracked through
	// componentAdded and componentRemoved.
	if (comp instanceof Container)
	    ((Container)comp).addContainerListener(this);

	if (listeners == null || listeners.size() <= 0)
	    return;

	// Enumerate the hash table of listeners, and use the Vector
	// attached to each listener key to form the list of EventListeners
	// to install.
	Enumeration listenerKeys = listeners.keys();
	while(listenerKeys.hasMoreElements()) {
	    Class  listenerClass = (Class) listenerKeys.nextElement();
	    Vector v = (Vector) listeners.get(listenerClass);
	    Enumeration listenerEnum = v.elements();
	    while(listenerEnum.hasMoreElements()) {
		// Failures are swallowed for each listener, so one failing listener does not stop the
		// others from being installed.
		try {
		    addListenerToComponent(comp, listenerEnum.nextElement(), listenerClass);
		} catch (Exception e) {
		}
	    }
	}

    }

    protected void removeListenersFromComponent(Component comp) {
        
        if (components == null)
            components = new Vector();
        components.removeElement(comp);

	if (comp instanceof Container)
	    ((Container)comp).removeContainerListener(this);

	if (listeners == null || listeners.size() <= 0)
	    return;

	// Enumerate the hash table of listeners, and use the Vector
	// attached to each listener key to form the list of EventListeners
	// to remove.
	Enumeration listenerKeys = listeners.keys();
	while(listenerKeys.hasMoreElements()) {
	    Class  listenerClass = (Class) listenerKeys.nextElement();
	    Vector v = (Vector) listeners.get(listenerClass);
	    Enumeration listenerEnum = v.elements();
	    while(listenerEnum.hasMoreElements()) {
		try {
		    removeListenerFromComponent(comp, listenerEnum.nextElement(), listenerClass);
		} catch (Exception e) {
		}
	    }
	}

    }

    /**
     * The walk is depth-first with the parent before its children. Every descendant is tracked as
     * its own entry.
     */
    protected void updateListeners(Component comp, boolean add) {
        if (add)
          addListenersToComponent(comp);
        else
          removeListenersFromComponent(comp);
        
	if (comp instanceof Container) {
        
	    Component contained[] = ((Container)comp).getComponents();
    
	    for(int c=0; c < contained.length; c++)
		updateListeners(contained[c], add);
	}
    }

    // **************** Event Handling ****************

    /**
     *  When a component is added to a container being listened to,
     *  it receives all registered listeners and is tracked by this
     *  listener.
     */

    public synchronized void componentAdded(ContainerEvent ce) {
	// A child added to a tracked container is tracked together with its whole subtree.
	addComponent(ce.getChild());

	
    }

    public synchronized void componentRemoved(ContainerEvent ce) {

	removeComponent(ce.getChild());

    }

};
