/*
 * Wraps the component built by OutlineImageContentDisplay in a scroll pane that is created on the
 * first getJComponent call and reused afterwards. The pane scrolls 8 pixels per unit in both
 * directions and has a 2-pixel viewport margin.
 */
package com.eb.radi;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

/**
 * The default display for an ImageContent.
 */
class DefaultImageContentDisplay extends OutlineImageContentDisplay {

private JScrollPane imagePane;

//---------------------------------------------------------------------------

public DefaultImageContentDisplay(ImageContent imageContent) {
	super(imageContent);
}

//---------------------------------------------------------------------------

public JComponent getJComponent() {
	if (imagePane == null) {
		imagePane = new JScrollPane(super.getJComponent());
		setScrollBarIncrement(imagePane.getHorizontalScrollBar(), 8);
		setScrollBarIncrement(imagePane.getVerticalScrollBar(), 8);
		imagePane.setViewportBorder(new EmptyBorder(2,2,2,2));
	}
	return imagePane;
}

//---------------------------------------------------------------------------
// Set the scroll-level increment of the scroll bar

private void setScrollBarIncrement(JScrollBar bar, int barIncrement) {
	// A null bar is skipped; the unit increment is the distance of one step, such as an arrow
	// click.
	if (bar != null)
		bar.setUnitIncrement(barIncrement);
}

} // DefaultImageContentDisplay
