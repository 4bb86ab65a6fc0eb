package com.eb.util;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.text.JTextComponent;

import org.apache.log4j.Category;

/**
  SelectionState for JTextComponents.
  <p>
  This class implicitly assumes that the text content of the
  JTextComponent never changes, so the original
  selection position remains valid, regardless of text changes.
  Positions beyond the current document length are clipped or dropped
  when the state is restored.
 **/
public class JTextSelectionState extends AbstractSelectionState
    implements CaretListener
{
   private static final Category LOG = Category.getInstance(JTextSelectionState.class);

   private static final boolean SHOW_CARET = false;

   /**
    * -1 means nothing remembered for that value.
    */
   private int caretPosition = -1;
   private int selectionStart = -1;
   private int selectionEnd = -1;
   private int skipCount;


   public JTextSelectionState() {
   }


   /**
     Constructor.
     @param jtext, if non-null, rememberState() is called for that JTextComponent.
   **/
   public JTextSelectionState(JTextComponent jtext) {
      rememberState(jtext);
   }


   /**
     CaretListener implementation.
     When the caret position is updated, remembers the
     position and selection parameters.
   **/
   public void caretUpdate(CaretEvent ce) {
      // While skipCount is positive, caret updates are ignored instead of remembered.
      if (skipCount > 0) {
         skipCount--;
      }
      else {
         rememberState(ce.getSource());
      }
   }


   public void skip(int count) {
      // Replaces any remaining count rather than adding to it.
      skipCount = count;
   }


   /**
     @param obj, can be null
   **/
   public void rememberState(Object obj)
         throws ClassCastException
   {
      // Null forgets everything, and listeners are still notified.
      if (obj == null) {
         caretPosition = -1;
         selectionStart = -1;
         selectionEnd = -1;
      }
      else {
         // Throws ClassCastException for anything other than a JTextComponent.
         JTextComponent jtext = (JTextComponent)obj;
         caretPosition = jtext.getCaretPosition();
         selectionStart = jtext.getSelectionStart();
         selectionEnd = jtext.getSelectionEnd();
      }

      fireChangeEvent(new ChangeEvent(this));
   }


   /**
     Does not mess with the position or size of the component
     or even ensures that the component is visible.
   **/
   public void restoreState(Object obj)
         throws ClassCastException
   {
      // A null object restores nothing and fires no event.
      JTextComponent jtext = (JTextComponent)obj;
      if (jtext != null) {
         int length = jtext.getDocument().getLength();
         if (caretPosition != -1) {
            // Clamps the stored field too, so later restores use the clamped caret.
            if (caretPosition > length) {
               caretPosition = length;
            }
            jtext.setCaretPosition(caretPosition);
         }
         // An out-of-range selection is dropped rather than clipped. For example, with length 10,
         // start 10 or end 11 discards both ends.
         if (selectionStart >= length || selectionEnd > length) {
            selectionEnd = -1;
            selectionStart = -1;
         }
         // Runs after the caret is set, so a valid selection replaces the caret's position.
         if (selectionStart != -1) {
            jtext.setSelectionStart(selectionStart);
         }
         if (selectionEnd != -1) {
            jtext.setSelectionEnd(selectionEnd);
         }

         fireChangeEvent(new ChangeEvent(this));
      }
   }

   public String toString() {
      return "caret:"+caretPosition+" selection:"+selectionStart+","+selectionEnd;
   }

}
