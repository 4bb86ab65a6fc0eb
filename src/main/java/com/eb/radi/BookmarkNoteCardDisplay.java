package com.eb.radi;

import com.elmerel.contentfactory.ContentIdentifier;
import com.elmerel.contentfactory.identifiers.URLIdentifier;
import com.eb.util.JTextEditListener;

import java.awt.BorderLayout;
import java.net.MalformedURLException;
import java.util.Date;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;

import org.apache.log4j.Category;

public class BookmarkNoteCardDisplay extends DefaultNoteCardDisplay {

  private JTextField urlEdit;
  private JTextEditListener urlEditListener;
  
  public BookmarkNoteCardDisplay(Bookmark bookmark) {
    super(bookmark);
  }
  /**
   * Here we must override so that the contentTextEdit box is not included
   */
  protected void createAboveContentComponent() {
    // Null means nothing is shown above the content.
    _aboveContentComponent = null;
  }

  /**
   * Here we do everything that DefaultNoteCardDisplay does but surround in a box with
   * an explanatory outer border and label stating it is for notes
   */
  protected void createContentComponent() {
    super.createContentComponent();
    // The superclass may leave the content null, and then no wrapping panel is built.
    if (_contentComponent != null) {
      JPanel panel = new JPanel(new BorderLayout());
      panel.add(new JLabel(" Notes:", SwingConstants.LEFT), // $NON-NLS-1$
          BorderLayout.NORTH);
      panel.add(_contentComponent, BorderLayout.CENTER);
      panel.setBorder(new BevelBorder(BevelBorder.LOWERED));
      _contentComponent = panel;
    }
  }

  /**
   * Here we create a box with a URL edit field
   */
  protected void createBelowContentComponent() {
    // Built only once. For a reference that is not a URL, no component is created and urlEdit
    // stays null, so setReference does nothing.
    if (_belowContentComponent == null) {
      ContentIdentifier cid = noteCard.getReference();
      if (cid instanceof URLIdentifier) {
        this.urlEdit = new JTextField(8);
        urlEdit.setText(((URLIdentifier) cid).getURL().toExternalForm());
        // Puts the caret at the start so that the beginning of a long URL is visible.
        urlEdit.setCaretPosition(0);
        this.urlEditListener = new JTextEditListener(urlEdit, this);
        _belowContentComponent = Box.createHorizontalBox();
        JLabel label = new JLabel("URL: ");
        _belowContentComponent.add(label);
        _belowContentComponent.add(urlEdit);
        label.setLabelFor(urlEdit);
      }
    }
  }

  /**
   * Here we pass back null so that no date component is created
   */
  protected JComponent getDateComponent() {
    // Returning null suppresses the date display entirely.
    return null;
  }
  /**
   * Bookmarks are initially dated but they do not change.
   */
  public void setModifiedDate(Date newDate) {
  }
  /**
   * Title changes are ignored by this display.
   */
  public void setTitle(String newTitle) {
  }
  void setReference(ContentIdentifier reference) {
    // Null, or a reference that is not a URL, is shown as an empty field. The text is replaced
    // only when it differs, so an unchanged value leaves the field untouched.
    String referenceURL = (reference instanceof URLIdentifier) ? ((URLIdentifier) reference).getURL().toExternalForm() : "";
    if (urlEdit != null && !referenceURL.equals(urlEdit.getText()))
      urlEdit.setText(referenceURL);
  }
  public void stateChanged(ChangeEvent ev) {
    // Only edits from the URL field are applied. A malformed URL is logged and the card keeps its
    // previous reference.
    if (ev.getSource() == urlEditListener) {
      try {
        this.noteCard.setReference(new URLIdentifier(urlEdit.getText()));
      } catch (MalformedURLException ex) {
        _log.warn("Couldn't set new url");
      }
    }
  }

  static private Category _log = Category.getInstance(BookmarkNoteCardDisplay.class);
}
