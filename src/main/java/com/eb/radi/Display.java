package com.eb.radi;

import com.eb.util.EBToolkit;

import java.awt.Dimension;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;

import javax.swing.JComponent;

/**
 * An object that is used to show the contents of its owning Displayable.
 * The type of the display is identified by a Display.Type.
 * Rather than calling a Display constructor directly, Displays are created
 * through Displayable.createDisplay().
 * The mechanism for creating Displays requires that the Display class be
 * named as follows:
 * {displayTypeName}{Displayable}Display */
public abstract class Display {

/**
 * Each name is a class-name prefix: defaultDisplay for a NoteCard resolves to
 * com.eb.radi.DefaultNoteCardDisplay.
 */
public static final Display.Type contentDisplay = new Display.Type("Content"),
								 defaultDisplay = new Display.Type("Default"),
								  reportDisplay = new Display.Type("Report"),
								 outlineDisplay = new Display.Type("Outline"),
								   proxyDisplay = new Display.Type("Proxy"),
								   titleDisplay = new Display.Type("Title"),
								 compactDisplay = new Display.Type("Compact"),
								bookmarkDisplay = new Display.Type("Bookmark");

/**
 * A Type of display.
 * Its name is used as the prefix of the display class name. */
public static final class Type {
	final String name;	// the display type -- as used in the name of the display class
	Type(String name) {
		this.name = name;
	}
	public String toString() {
		return "Display.Type:" + name;
	}
}

private static final String displayPackageName = "com.eb.radi.";

/**
 * Maps the simple class name of a Displayable to the name used for its
 * display class, so that such classes share the display of another. */
private static final Hashtable remapClassName = new Hashtable(3);
	static {
		// NOTE: see Display.createDisplay()
		remapClassName.put("ContainerContent", "Container");
		// A Bookmark is shown by the NoteCard display classes, which therefore take a Bookmark
		// constructor.
		remapClassName.put("Bookmark", "NoteCard");
		remapClassName.put("CitationTemplate", "Template");
	}

//---------------------------------------------------------------------------

/**
 * Creates a new display of the given type for the given displayable object */
static Display createDisplay(Displayable item, Display.Type type) throws DisplayCreationException {
	// From the type of the owningObject, determine the type of the associated Display
	Class itemClass = item.getClass();
	// The runtime class is used, so a subclass that is not remapped needs its own display class.
	String itemSimpleClassName = EBToolkit.getSimpleClassName(itemClass);

	if (remapClassName.containsKey(itemSimpleClassName))
		itemSimpleClassName = (String)remapClassName.get(itemSimpleClassName);

	String displayClassName =
			displayPackageName + type.name + itemSimpleClassName + "Display";

	try {
		Class displayClass = Class.forName(displayClassName);
		// getConstructor finds only a public constructor whose parameter is exactly the runtime
		// class; a constructor taking a supertype does not match.
		Constructor con = displayClass.getConstructor(new Class[] {itemClass});
		return (Display) con.newInstance(new Object[] {item});

	} catch (Exception e) {
		// A missing class, a missing constructor or an exception in the constructor all end here,
		// are logged and are rethrown wrapped.
		Debug.println("createDisplay(" + item + ", " + type + ")");
		Debug.println("  itemSimpleClassName = " + itemSimpleClassName);
		Debug.println("  displayClassName    = " + displayClassName);
		Debug.println("  " + e);
		if (e instanceof InvocationTargetException) {
			// Unwraps the exception thrown inside the display's constructor.
			Debug.println("    " + ((InvocationTargetException)e).getTargetException());
			((InvocationTargetException)e).getTargetException().printStackTrace(Debug.getPrintStream());
		}
		throw new DisplayCreationException(e);
	}
}

//---------------------------------------------------------------------------

/**
 * Returns the GUI component for the display */
public abstract JComponent getJComponent();

/**
 * Returns the Displayable shown by this display */
public abstract Displayable getDisplayable();

//---------------------------------------------------------------------------

/**
 * Repaints the GUI component for the display */
public void update() {
	JComponent component = getJComponent();
	if (component != null)
		component.repaint();
	}

/**
 * Does nothing here; subclasses release their resources and then call this.
 */
void dispose() {
}

/**
 * Returns the preferredSize of this component's display */
public Dimension getPreferredSize() {
	// Null when there is no component yet.
	JComponent	component = getJComponent();
	if (component != null)
		return component.getPreferredSize();
	else
		return null;
}

/**
 * Sets the size of this component's display */
public void setSize(Dimension size) {
	JComponent	component = getJComponent();
	if (component != null)
		component.setSize(size);
}

public Dimension getSize() {
	JComponent	component = getJComponent();
	if (component != null)
		return component.getSize();
	else
		return null;
}

} // Display
