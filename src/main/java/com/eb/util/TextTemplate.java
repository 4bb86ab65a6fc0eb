package com.eb.util;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.util.Vector;

/**
  Use this for text templates with portions of the text
  that needs replacing.
  If a substitution name is not found, it is ignored.
  <p>
  Replacing a substitution with null hides that portion of the text.
**/
public class TextTemplate implements PubliclyCloneable {

   private static final boolean DEBUG = false;

   /**
    * Substitutions hold inclusive start/end offsets into this buffer, and Substitution.replace
    * edits it in place.
    */
   StringBuilder text;
   Substitution subs[];


   protected TextTemplate() {
   }


   public TextTemplate(Reader reader,
                       String singularSubstitutionStrings[],
                       String pairedSubstitutionStrings[][])
         throws IOException
   {
      if (reader != null) {
         readTemplate(reader);
      }
      setSubstitutionStrings(singularSubstitutionStrings, pairedSubstitutionStrings);
   }


   public void readTemplate(Reader reader)
         throws IOException
   {
      // Append to StringBuilder instead of String, so that insert and replace can be used by substitutions.
      StringWriter out = new StringWriter();
      EBToolkit.copyReader(reader, out);
      text = new StringBuilder(out.getBuffer());
      // Old offsets do not match the new text, so substitutions are discarded.
      subs = null;
   }


   /**
     Note that the order of singularSubstitutionStrings and pairedSubstitutionStrings is relevant:  the
     singularSubstitutionStrings strings are searched for first and then the pairedSubstitutionStrings.
   **/
   public void setSubstitutionStrings(String singularSubstitutionStrings[],
                                      String pairedSubstitutionStrings[][])
   {
      StringBuilder s = text;
      // This is only a capacity hint. It is zero only when both arrays are null.
      int size = (singularSubstitutionStrings == null ? 0 : singularSubstitutionStrings.length + 1) +
                 (pairedSubstitutionStrings == null ? 0 : pairedSubstitutionStrings.length + 1);
      // With no text or no arrays, any existing subs are left as they were.
      if (s == null || s.length() == 0 || size == 0) {
         return;
      }
      Vector v = new Vector(size);
   
      // Find each substitution string in the text
      if (singularSubstitutionStrings != null) {
         for (int ii = 0; ii < singularSubstitutionStrings.length; ii++) {
            String subStr = singularSubstitutionStrings[ii];
            int subLen = subStr.length();
            // An empty string would match everywhere, so it is skipped.
            if (subLen > 0) {
               int index = -1;
               while ((index = EBToolkit.indexOf(s, subStr, index)) >= 0) {
                  // The end is inclusive. For example, "${x}" found at 5 gives 5..8.
                  Substitution sub = new Substitution(subStr, index, index+subLen-1);
                  v.addElement(sub);
                  // Searching resumes after the whole match, so occurrences never overlap.
                  index += subLen;
               }
            }
         }
      }
   
      // Find each start/end string pair in the text
      if (pairedSubstitutionStrings != null) {
         for (int ii = 0; ii < pairedSubstitutionStrings.length; ii++) {
            String[] array = pairedSubstitutionStrings[ii];
            // Each pair is {start marker, end marker}. The range covers both markers and
            // everything between them.
            String subStr = array[0];
            String endStr = array[1];
            int subLen = subStr.length();
            int endLen = endStr.length();
            if (subLen > 0) {
               int index = -1;
               int end = -1;
               // Stops at the first start marker that has no later end marker.
               while ((index = EBToolkit.indexOf(s, subStr, index)) >= 0 &&
                      (end = EBToolkit.indexOf(s, endStr, index+subLen)) >= 0)
               {
                  // For example, "<!--" at 10 and "-->" at 20 give end 23 and range 10..22.
                  end += endLen;
                  Substitution sub = new Substitution(subStr, index, end-1);
                  v.addElement(sub);
                  index = end;
               }
            }
         }
      }
   
      // Order is singular strings first, then pairs, each in array order. Subs are not sorted by
      // position and may overlap.
      subs = new Substitution[v.size()];
      v.copyInto(subs);
   }


   /**
     @return substitution count, 0 if text not found.
   **/
   public int replace(String name, String str) {
      int count = 0;
      if (subs != null) {
         for (int ii = 0; ii < subs.length; ii++) {
            Substitution sub = subs[ii];
            if (sub.name.equals(name)) {
               count++;
               int delta = sub.replace(str);
               if (delta != 0) {
                  // Called after sub.end has already been moved, so only substitutions starting
                  // after this one shift.
                  adjustSubstitutions(sub.start, delta);
               }
            }
         }
      }
      return count;
   }


   /**
    * Only substitutions starting strictly after start are shifted; ranges beginning at or before
    * it keep both offsets.
    */
   public void adjustSubstitutions(int start, int delta) {
      if (subs != null) {
         for (int ii = 0; ii < subs.length; ii++) {
            Substitution sub = subs[ii];
            if (sub.start > start) {
               sub.start += delta;
               sub.end += delta;
            }
         }
      }
   }


   private void check(int x, int hide[][], int len) {
   }


   /**
     @return the template with all the hidden portions removed.
   **/
   public synchronized String toString() {
      if (text == null) {
         return "";
      }
      if (subs == null) {
         return text.toString();
      }

      // Order is by lowest occurrence first.  That is, where starting index is lowest.
      int hide[][] = new int[subs.length][2];
      int hcnt = 0; // next index to store in hide
      for (int ii = 0; ii < subs.length; ii++) {
         if (subs[ii].hidden) {
            boolean done = false;
            int s1 = subs[ii].start;
            int e1 = subs[ii].end;
            int node[] = hide[0];
            // Add new range to hidden array:  try to append or prepend it to an existing
            // range, otherwise insert a new range in the correct place.
            for (int jj = 0; jj < hcnt; jj++) {
               node = hide[jj];
               boolean merge = false;
               int s2 = node[0];
               int e2 = node[1];
               if (s2 < s1) {
                  // The new range lies inside this one.
                  if (e2 > e1) {
                     // Current range fits in range -- no change
                     done = true;
                     break;
                  }
                  // A gap of at least one character means later ranges are checked. Adjacent
                  // ranges (s1 == e2+1) merge.
                  if (s1 > (e2+1)) {
                     continue;
                  }
                  // Extend current range
                  node[1] = e1;
                  merge = true;
               }
               else if (e2 > e1) {
                  // Taking the spare row before shifting keeps every row distinct. A range
                  // touching this one is prepended instead.
                  if (s2 > (e1+1)) {
                     // insert new range
                     node = hide[hcnt];
                     System.arraycopy(hide, jj, hide, jj+1, hcnt - jj);
                     hcnt++;
                     hide[jj] = node;
                     node[0] = s1;
                     node[1] = e1;
                  }
                  else {
                     // Prepend range
                     node[0] = s1;
                  }
                  done = true;
                  break;
               }
               else {
                  // The new range covers this one entirely, so it replaces it and may now reach
                  // later ranges.
                  node[0] = s1;
                  node[1] = e1;
                  merge = true;
               }
               if (merge) {
                  // Consolidate with following ranges if now overlapping
                  int kk = jj + 1;
                  for ( ; kk < hcnt; kk++) {
                     // if end of current range is less than beginning of next range -1 then done
                     s2 = hide[kk][0];
                     // Stops at the first range separated by a gap. Touching ranges merge.
                     if (e1 < s2-1) {
                        break;
                     }
                     // if end of current range extends past range next, then it is redundant: end further search
                     e2 = hide[kk][1];
                     if (e2 > (e1)) {
                        node[1] = e2;
                        kk++;
                        break;
                     }
                  }
                  // This is the number of rows absorbed into node.
                  int merged = kk - jj - 1;
                  if (merged > 0) {
                     if (kk < hcnt) {
                        System.arraycopy(hide, kk, hide, jj+1, hcnt - kk);
                        // The rows left at the end still share their arrays with the moved
                        // rows, so they get fresh ones and stay distinct spare rows.
                        for (int rr = hcnt - merged; rr < hcnt; rr++) {
                           hide[rr] = new int[2];
                        }
                     }
                     hcnt -= merged;
                  }
                  done = true;
                  break;
               }
            }
            // No existing range took it, and every range starts before it, so appending keeps the
            // order.
            if (!done) {
               node = hide[hcnt];
               node[0] = s1;
               node[1] = e1;
               hcnt++;
            }
         }
      }
   
      if (hcnt == 0) {
         return text.toString();
      }
   
      int chcnt = text.length();
      for (int hh = 0; hh < hcnt; hh++) {
         // For example, length 20 with hidden 2..4 and 10..10 leaves 20-3-1 = 16 characters.
         chcnt -= hide[hh][1] - hide[hh][0] + 1;
      }
      if (chcnt <= 0) {
         return "";
      }
      char chr[] = new char[chcnt];
      int index = 0;
      int chindex = 0;
      for (int hh = 0; hh < hcnt; hh++) {
         int start = hide[hh][0];
         // Copies the visible span before each hidden range.
         if (index < start) {
            text.getChars(index, start, chr, chindex);
            chindex += start - index;
         }
         index = hide[hh][1] + 1;
      }
      if (index < text.length()) {
         text.getChars(index, text.length(), chr, chindex);
         chindex += text.length() - index;
      }
      return new String(chr, 0, chindex);
   }


   /**
     Makes a copy of the TextTemplate, with duplicate contents
     in the StringBuilder.  This is because the replace method
     (public) modifies the StringBuilder directly.
   **/
   public Object clone()
      throws CloneNotSupportedException
   {
      TextTemplate newThis = newCloneInstance();
      // A template read from a null reader has no text, and neither has its copy.
      newThis.text = (text == null) ? null : new StringBuilder(text.toString());
      if (subs != null) {
         newThis.subs = new Substitution[subs.length];
         for (int ii = 0; ii < newThis.subs.length; ii++) {
            Substitution sub = subs[ii];
            // Bound to newThis so that replace on the copy edits the copy's own text.
            newThis.subs[ii] = newThis.new Substitution(sub.name, sub.start, sub.end);
            // A portion hidden in this template stays hidden in the copy.
            newThis.subs[ii].hidden = sub.hidden;
            }
      }
      return newThis;
   }


   /**
     Creates a new instance of this object, to be used by the clone()
     method.  This is protected so that a subclass can provide its special
     TextTemplate subclass without overriding the complexities of
     clone() in the subclass.
   **/
   protected TextTemplate newCloneInstance() {
      // Override to return a subclass instance; clone() then fills in text and subs.
      return new TextTemplate();
   }

   /*
   * * * * * * * * * * * * * * * * * * * *
   * S U B S T I T U T I O N   C L A S S *
   * * * * * * * * * * * * * * * * * * * *
   */

   protected class Substitution implements PubliclyCloneable {
      String name;
      boolean hidden; // whether it is hidden
      int start;
      int end;
   
      Substitution(String name, int start, int end) {
         this.name = name;
         this.start = start;
         this.end = end;
      }


      /**
        @return the difference in size between the new substitution and the old -- if no change, return zero!
      **/
      int replace(String str) {
         // Hiding leaves the text untouched, so a later non-null replace still rewrites the
         // original span.
         if (str == null) {
            hidden = true;
            return 0;
         }
         hidden = false;
         // Subsequent substitutions must be shifted by the difference between
         // the length of the new string and the length of the old one.
         int delta = str.length() - (end-start+1);
         text.replace(start, end+1, str);
         end += delta;
         return delta;
      }


      /**
       * A shallow copy stays bound to the original template, so its replace edits that template's
       * text.
       */
      public Object clone()
         throws CloneNotSupportedException
      {
         // don't clone name -- it's immutable
         return super.clone();
      }
   }
}
