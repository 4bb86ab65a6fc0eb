package com.eb.util;

import java.awt.FontMetrics;
import java.util.StringTokenizer;
import java.util.Vector;

/**
  Utility class for created a paragraph of text that is wrapped
  onto multiple lines based a given width (in pixels);
  useful for Graphics and GUI utilities.
**/
public class WrapText {

   /**
    * This is the widest line across the constructor and all append calls.
    */
   private int _maxWid;

   private Vector _lines;
   /**
    * Kept so that append, line widths and height use the same metrics.
    */
   private FontMetrics _fm;


   public WrapText(String text, int wrapWidth, FontMetrics fm) {
      _fm = fm;
      _lines = new Vector();
      _maxWid = wrap(text, wrapWidth, _fm, _lines);
   }


   /**
    * Adds lines after the existing ones. wrapWidth may differ from the constructor's.
    */
   public void append(String text, int wrapWidth) {
      int maxWid = wrap(text, wrapWidth, _fm, _lines);
      if (maxWid > _maxWid) {
         _maxWid = maxWid;
      }
   }


   public int numLines() { return _lines.size(); }
   public int lineHeight() { return _fm.getHeight(); }
   public int maxWidth() { return _maxWid; }
   /**
    * For example, 3 lines at 15 px gives 45.
    */
   public int maxHeight() { return lineHeight() * numLines(); }

   public String getLine(int lineIdx) {
      return (String)_lines.elementAt(lineIdx);
   }


   /**
     Returns the width of the string that is displayed on the given line
     (in pixels).
   **/
   public int getLineWidth(int lineIdx) {
      return _fm.stringWidth(getLine(lineIdx));
   }
   
   public Vector getLinesVect() { return _lines; }


   /**
     @param destLines is a list of String objects to add to
     @return greatest width of text that was wrapped
   **/
   public static int wrap(String text, int wrapWidth, FontMetrics fm, Vector destLines) {
      // Only spaces separate words, and runs of spaces collapse. Tabs and newlines stay inside
      // words.
      StringTokenizer tk = new StringTokenizer(text, " ", false);
      return wrap(tk, wrapWidth, fm, destLines);
   }


   /**
     @param destLines is a list of String objects to add to
     @return greatest width of text that was wrapped
   **/
   public static int wrap(StringTokenizer tk, int wrapWidth, FontMetrics fm, Vector destLines) {
      int greatestWidth = 0;
      String curLine = "";
      int curWidth = 0;
      // A word that did not fit is kept in curWord so it starts the next line.
      for (String curWord = null; curWord != null || tk.hasMoreTokens(); ) {
         if (curWord == null) {
            curWord = tk.nextToken();
         }
         boolean lineFirstWord = (curLine.length() == 0);
         String newLine = lineFirstWord ? curWord : curLine + " " + curWord;
         int newWidth = fm.stringWidth(newLine);
         boolean fits = (newWidth <= wrapWidth);
         // A first word is always accepted, so a line can exceed wrapWidth and the loop always
         // advances.
         if (fits || lineFirstWord) {
            // A first word wider than the line is kept whole
            curLine = newLine;
            curWidth = newWidth;
            curWord = null;
         }
   
         // A line is emitted when a word overflows or the tokens run out. Empty text adds no lines
         // and returns 0.
         if (!fits || !tk.hasMoreTokens()) {
            destLines.addElement(curLine);
            if (curWidth > greatestWidth) {
               greatestWidth = curWidth;
            }
            curLine = "";
            curWidth = 0;
         }
      }
      return greatestWidth;
   }
}
