package com.eb.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
  The ChangeListener is notified when a conceptual change to the
  contents of the JTextComponent takes place.  This is preferable to
  using the DocumentListener because that listener is notified of every
  change, at every keypress, rather than an overall conceptual change.
  <p>
  A change is reported when the component loses focus after its text
  was edited, or when a JTextField fires its action.
  <p>
**/
public class JTextEditListener
   implements DocumentListener, FocusListener, ActionListener {

   private ChangeListener listener;
   private JTextComponent jtext;

   /**
     Set on any document change;
     reset to false when the change is fired.
   **/
   private volatile boolean textChanged;
   

   /**
    * Registers for document, focus and, on a JTextField only, action events; dispose() removes the
    * same set.
    */
   public JTextEditListener(JTextComponent jtext, ChangeListener listener) {
      this.jtext = jtext;
      this.listener = listener;
      jtext.getDocument().addDocumentListener(this);
      jtext.addFocusListener(this);
      if (jtext instanceof JTextField) {
         ((JTextField) jtext).addActionListener(this);
      }
   }


   /**
    * Clearing the listener first means any event that still reaches fireTextChanged reports
    * nothing. After this the instance cannot be reattached, since jtext is null.
    */
   public synchronized void dispose() {
      listener = null;
      jtext.getDocument().removeDocumentListener(this);
      jtext.removeFocusListener(this);
      if (jtext instanceof JTextField) {
         ((JTextField) jtext).removeActionListener(this);
      }
      jtext = null;
   }
   

   /**
    * Document events only set the flag, so typing never reports; the report waits for focus loss
    * or the field's action.
    */
   public void insertUpdate(DocumentEvent de) {
      textChanged = true;
   }


   public void removeUpdate(DocumentEvent de) {
      textChanged = true;
   }


   public void changedUpdate(DocumentEvent de) {
      textChanged = true;
   }


   /**
    * Fires only if the text was edited since the last report, so tabbing through an unchanged
    * field reports nothing.
    */
   public synchronized void focusLost(FocusEvent fe) {
      if (textChanged) {
         fireTextChanged();
      }
   }
   

   public void focusGained(FocusEvent fe) {
   }


   public void actionPerformed(ActionEvent ae) {
      // An action reports even when the text is unchanged.
      if (ae.getSource() == jtext) {
         fireTextChanged();
      }
   }


   protected void fireTextChanged() {
      // Cleared before notifying, so a focus loss after Enter does not report the same edit a
      // second time.
      textChanged = false;
      // fire the state changed event
      if (listener != null) {
         listener.stateChanged(new ChangeEvent(this));
      }
   }
}
