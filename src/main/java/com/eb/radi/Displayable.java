package com.eb.radi;

/**
 *  A Displayable component.
 * createDisplay() is called to create a Display for a given owner;
 * getDisplay() and removeDisplay() look up and remove that owner's Display. */
public interface Displayable {

public void updateDisplays();

//---------------------------------------------------------------------------

public Display createDisplay(Display.Type displayType, Object owner)
												throws DisplayCreationException;

/**
 * Returns the display that createDisplay made for this owner; Displayer relies on that.
 */
public Display getDisplay(Object owner);

/**
 * Returns the removed display for that owner.
 */
public Display removeDisplay(Object owner);

} // Displayable
