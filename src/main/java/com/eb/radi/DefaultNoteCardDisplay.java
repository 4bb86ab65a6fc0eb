/*
 * Builds the detailed view of a note card: a panel with the dates and an editable title above, the
 * card's content display in the center, and its citation display below. getJComponent builds the
 * panel lazily, and createNotePanel creates the center first, then the north and south parts,
 * adding each one only when it is non-null. The content and citation displays come from asking the
 * card's Content and Citation to create a default display owned by this object. Title edits flow
 * from the text field through a JTextEditListener to stateChanged, which writes them back to the
 * card.
 */
package com.eb.radi;

import com.elmerel.contentfactory.ContentIdentifier;
import com.eb.util.JTextEditListener;
import com.eb.util.SmartBorderLayout;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Font;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The default display of a NoteCard.
 * The default kind of display, which shows detail information about a NoteCard,
 * as opposed to something more compact, such as when displayed in an Outline list */
public class DefaultNoteCardDisplay
		extends NoteCardDisplay
		implements DateDisplayer, ChangeListener {

/**
 * The leading spaces pad this text, which is shown on the right of the date panel.
 */
protected static String MODIFIED_LABEL = "  Modified on: ";
protected static String CREATED_LABEL  =  "Created on: ";

protected JPanel _notePanel;
protected Container _aboveContentComponent, _contentComponent,
					_belowContentComponent;
protected ContentDisplay _myContentDisplay;
protected CitationDisplay _citationDisplay;
protected JTextField _titleField;
protected JLabel _createdDateLabel, _modifiedDateLabel;

private JTextEditListener _titleEditListener;

private Border _spacer;

//---------------------------------------------------------------------------

public DefaultNoteCardDisplay(NoteCard noteCard) {
	this.noteCard = noteCard;
}

/**
 * Display.createDisplay looks up a constructor taking the item's exact class, and it maps Bookmark
 * to this NoteCard display, so this overload is what it finds for a Bookmark.
 */
public DefaultNoteCardDisplay(Bookmark noteCard) {
	this((NoteCard)noteCard);
}

//---------------------------------------------------------------------------

public JComponent getJComponent() {

	if (_notePanel == null)
		createNotePanel();
	return _notePanel;
}

//---------------------------------------------------------------------------

protected void createNotePanel() {
	_notePanel = new JPanel(new SmartBorderLayout());

	createContentComponent();
	if (_contentComponent != null)
		_notePanel.add(_contentComponent, BorderLayout.CENTER);

	createAboveContentComponent();
	if (_aboveContentComponent != null)
		_notePanel.add(_aboveContentComponent, BorderLayout.NORTH);

	createBelowContentComponent();
	if (_belowContentComponent != null)
		_notePanel.add(_belowContentComponent, BorderLayout.SOUTH);

	// Lays out the panel immediately rather than waiting for the next validation.
	_notePanel.doLayout();
}

//---------------------------------------------------------------------------

protected void createAboveContentComponent() {
	_aboveContentComponent = new Box(BoxLayout.Y_AXIS);

	// This must run before getDateComponent: its first call creates both date labels, which
	// getDateComponent then places in its panel.
	setModifiedDate(noteCard.getModifyDate());

	JComponent comp;
	if ((comp = getDateComponent()) != null)
		_aboveContentComponent.add(comp);
	// getTitleComponent creates _titleField through setTitle before adding it.
	if ((comp = getTitleComponent()) != null)
		_aboveContentComponent.add(comp);
}

//---------------------------------------------------------------------------

protected void createContentComponent() {
	_contentComponent = null;

	createContentDisplay();
	// If the card has no content or its display cannot be created, this stays null and the panel
	// gets no center.
	if (_contentDisplay != null)
		_contentComponent = _contentDisplay.getJComponent();
}

//---------------------------------------------------------------------------

protected void createBelowContentComponent() {
	_belowContentComponent = null;

	createCitationDisplay();
	if (_citationDisplay != null)
		_belowContentComponent = _citationDisplay.getJComponent();
}

//---------------------------------------------------------------------------

protected JComponent getDateComponent() {
	JPanel datePanel = new JPanel(new SmartBorderLayout());
	datePanel.add(_createdDateLabel, BorderLayout.WEST);
	datePanel.add(_modifiedDateLabel, BorderLayout.EAST);

	// Set a border around the panel
	//
	datePanel.setBorder(getSpacer());

	return datePanel;
}

//---------------------------------------------------------------------------

protected Border getSpacer() {
	if (_spacer == null)
		_spacer = new EmptyBorder(2,2,2,2);
	return _spacer;
}

//---------------------------------------------------------------------------

protected JComponent getTitleComponent() {
	JPanel panel = new JPanel(new BorderLayout());

	JLabel label = new JLabel("Title: ", SwingConstants.LEFT);
	label.setBorder(getSpacer());
	// The first call creates the field; later calls only replace the text when it differs.
	setTitle(noteCard.getTitle());
	panel.add(label, BorderLayout.WEST);
	panel.add(_titleField, BorderLayout.CENTER);

	// Set a border around the panel
	//
	panel.setBorder(getSpacer());

	return panel;
}

//---------------------------------------------------------------------------

public void setModifiedDate(Date newDate) {

	// The date uses the medium style and the time the short style, both in the default locale.
	DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
														   DateFormat.SHORT);
	String dateString = dateFormat.format(newDate);

	if (_modifiedDateLabel != null)
		_modifiedDateLabel.setText(MODIFIED_LABEL + dateString);
	else {
		// Only the first call builds the labels, and it also fills in the creation date; later
		// calls replace just the modified text.
		_modifiedDateLabel = new JLabel(MODIFIED_LABEL + dateString,
														SwingConstants.RIGHT);

		// --- also create the creation-date label ---
		newDate = noteCard.getCreationDate();
		dateString = dateFormat.format(newDate);
		_createdDateLabel = new JLabel(CREATED_LABEL + dateString,
														SwingConstants.LEFT);

		// Make the font a smaller-than-normal size
		//
		Font smallFont = _createdDateLabel.getFont();
		if (smallFont != null) {
			// Both labels get a plain 9-point font with the original font's name; a new Font is
			// made only when the size or the style differs.
			int size = 9;
			if (smallFont.getSize() != size || smallFont.getStyle() != Font.PLAIN)
				smallFont = new Font(smallFont.getName(), Font.PLAIN, size);
			_createdDateLabel.setFont(smallFont);
			_modifiedDateLabel.setFont(smallFont);
		}
	}
}

//---------------------------------------------------------------------------

public void setTitle(String newTitle) {
	if (_titleField != null) {
		// Only a different title replaces the text, so saving the field's own edit keeps its
		// selection for the Edit menu.
		if (!newTitle.equals(_titleField.getText()))
			_titleField.setText(newTitle);
	}
	else {
		// The listener reports edits to stateChanged, with itself as the event source.
		_titleField = new JTextField(newTitle);
		_titleEditListener =
					new JTextEditListener(_titleField, this);
	}
}

//---------------------------------------------------------------------------

void setReference(ContentIdentifier reference) {
	// The reference is shown as a URL field; nothing happens if no citation display exists.
	if (_citationDisplay != null)
		_citationDisplay.setFieldValue(new Field("URL", reference));
}

//-------------------------------------------------------------------------

protected synchronized void createContentDisplay() {

	// Remove any previous contentDisplay as a listener
	//
	Content content = noteCard.getContent();

	// The display this object owns is unregistered from the content before a replacement is made.
	if (_contentDisplay != null && content != null)
		content.removeDisplay(this);

	// Now create the display for the Content
	_contentDisplay = null;

	if (content != null) {
		try {
			// Passing this as the owner lets removeDisplay(this) find the display later.
			_contentDisplay = (ContentDisplay)
					content.createDisplay(Display.defaultDisplay, this);
		} catch (DisplayCreationException dce) {
			// A failure is only logged, which leaves the content display null.
			Debug.println("DefaultNoteCardDisplay.createContentDisplay: " + dce);
		}
	}
}

//-------------------------------------------------------------------------

protected synchronized void createCitationDisplay() {

	Citation citation = noteCard.getCitation();

	if (_citationDisplay != null && citation != null) {
		// remove any previous citationDisplay as a listener
		citation.removeDisplay(this);
	}

	_citationDisplay = null;

	// A card without a citation gets a default one built from its reference, which is then read
	// back from the card.
	if (citation == null) {
		RadiToolkit.createDefaultCitation(noteCard, noteCard.getReference());
		citation = noteCard.getCitation();
	}

	try {
		_citationDisplay = (CitationDisplay)
					citation.createDisplay(Display.defaultDisplay, this);
	} catch (DisplayCreationException dce) {
		Debug.println("DefaultNoteCardDisplay.createCitationDisplay: " + dce);
	}
}

//---------------------------------------------------------------------------
// Implements the ChangeListener interface

public void stateChanged(ChangeEvent ev) {
	// Only events from the title listener are acted on.
	if (ev.getSource() == _titleEditListener)
		noteCard.setTitle(_titleField.getText());
}

//---------------------------------------------------------------------------

void dispose() {
	// Releases the title listener and the child displays before the superclass's own cleanup.
	if (_titleEditListener != null)
		_titleEditListener.dispose();
	if (_contentDisplay != null)
		_contentDisplay.dispose();
	if (_citationDisplay != null)
		_citationDisplay.dispose();
	super.dispose();
}

} // DefaultNoteCardDisplay
