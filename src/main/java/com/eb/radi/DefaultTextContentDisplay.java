/*
 * Wraps the text area made by OutlineTextContentDisplay in a scroll pane, created on the first
 * getJComponent call and reused afterwards.
 */
package com.eb.radi;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

/**
 * The default display for a TextContent.
 */
class DefaultTextContentDisplay extends OutlineTextContentDisplay {

private JScrollPane textPane;

//---------------------------------------------------------------------------

public DefaultTextContentDisplay(TextContent textContent) {
	super(textContent);
}

//---------------------------------------------------------------------------

public JComponent getJComponent() {
	if (textPane == null) {
		// The superclass component is cast to TextContentTextArea, and its doSetSize flag is
		// turned off before it goes into the scroll pane.
		TextContentTextArea tcta = (TextContentTextArea)super.getJComponent();
		tcta.doSetSize = false;
		textPane = new JScrollPane(tcta);
		textPane.setViewportBorder(new EmptyBorder(2,2,2,2));
	}
	return textPane;
}

} // DefaultTextContentDisplay
