/*
 * Sends a window close request to the owning window's quit, which may save, close or keep the
 * window open.
 */
package com.elmerel.cd.research;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ResearchWindowListener extends WindowAdapter {

      private final ResearchAssistant owner;

      ResearchWindowListener(ResearchAssistant owner) {
         this.owner = owner;
      }


      public void windowClosing(WindowEvent we) {
         this.owner.quit();
      }

}
