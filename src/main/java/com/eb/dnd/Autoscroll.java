package com.eb.dnd;

import java.awt.Insets;
import java.awt.Point;

/**
 * The Autoscroll interface is designed to provide scrolling of components during drag and drop operations.
 */
public interface Autoscroll {

	/**
	 * Insets for the autoscroll region.
	 */
    Insets getAutoscrollInsets();

    /**
     * Scroll the component according to the current location of the mouse pointer.
     */
    void autoscroll(Point cursorLoc);
}
