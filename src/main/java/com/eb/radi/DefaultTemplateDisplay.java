/*
 * Edits a citation template: a panel with a name field on top and the template's citation display
 * below, always expanded. getJComponent builds the panel lazily. Typing in the name field reaches
 * stateChanged through a JTextEditListener and is written back with template.setName, while
 * setName and selectName change the field from outside.
 */
package com.eb.radi;

import com.eb.util.JTextEditListener;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DefaultTemplateDisplay extends TemplateDisplay
									implements  ChangeListener {

protected DefaultCitationDisplay citationDisplay;
protected JTextField nameField;
protected JPanel templatePanel;

private JTextEditListener nameEditListener;

//---------------------------------------------------------------------------

public DefaultTemplateDisplay(CitationTemplate template) {
	this.template = template;
}

//---------------------------------------------------------------------------

public JComponent getJComponent() {
	if (templatePanel == null)
		createTemplatePanel();

	return templatePanel;
}

//---------------------------------------------------------------------------

protected void createTemplatePanel() {

	JPanel panel = new JPanel(new BorderLayout());

	JLabel label = new JLabel("Citation Name: ", SwingConstants.LEFT);
	// The first call creates nameField, so this must come before the field is added.
	setName(template.getName());
	panel.add(label, BorderLayout.WEST);
	panel.add(nameField, BorderLayout.CENTER);

	createCitationDisplay();
	// The expander is hidden and the display forced open, so every citation field is always shown.
	citationDisplay.setHasExpander(false);
	citationDisplay.setExpanded(true);

	// Leaves a 2-pixel vertical gap between the name row and the citation display.
	templatePanel = new JPanel(new BorderLayout(0, 2));
	templatePanel.add(panel, BorderLayout.NORTH);
	templatePanel.add(citationDisplay.getJComponent(), BorderLayout.CENTER);
}

//---------------------------------------------------------------------------

protected synchronized void createCitationDisplay() {

	Citation citation = template.getCitation();

	// Unregisters the display this object already owns from the citation before creating a new
	// one.
	if (citationDisplay != null && citation != null)
		citation.removeDisplay(this);

	citationDisplay = null;

	try {
		// The result is cast to DefaultCitationDisplay, because createTemplatePanel uses its
		// expander methods.
		citationDisplay = (DefaultCitationDisplay)
					citation.createDisplay(Display.defaultDisplay, this);
	} catch (DisplayCreationException dce) {
		Debug.println("DefaultTemplateDisplay.createCitationDisplay: " + dce);
	}
}

//---------------------------------------------------------------------------

public void setName(String newName) {
	if (nameField != null)
		nameField.setText(newName);
	else {
		nameField = new JTextField(newName);
		nameEditListener = new JTextEditListener(nameField, this);
	}
}

//---------------------------------------------------------------------------

public void selectName(boolean selectText) {
	if (nameField != null) {
		String name = nameField.getText();
		if (name != null && name.length() > 0) {
			// With selectText true the whole name is selected; with false the caret goes to the
			// end with nothing selected, so for "Book" both ends become 4.
			nameField.setSelectionStart(selectText ? 0 : name.length());
			nameField.setSelectionEnd(name.length());
		}

		// If selectText is true, give the name field the focus
		//
		if (selectText)
			nameField.requestFocus();
	}
}

//---------------------------------------------------------------------------
// Implements the ChangeListener interface

public void stateChanged(ChangeEvent ev) {
	// Only events from the name listener update the template.
	if (ev.getSource() == nameEditListener)
		template.setName(nameField.getText());
}

//---------------------------------------------------------------------------

void dispose() {
	// Releases the name listener and the citation display before the superclass's own cleanup.
	if (nameEditListener != null)
		nameEditListener.dispose();

	if (citationDisplay != null)
		citationDisplay.dispose();
	super.dispose();
}

} // DefaultTemplateDisplay
