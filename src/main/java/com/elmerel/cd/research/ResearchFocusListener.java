/*
 * Makes the owning window's user the current User each time that window gains focus.
 */
package com.elmerel.cd.research;

import com.eb.radi.User;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ResearchFocusListener extends WindowAdapter {

      private final ResearchAssistant owner;

      ResearchFocusListener(ResearchAssistant owner) {
         this.owner = owner;
      }

      public void windowGainedFocus(WindowEvent we){

            User.setCurrentUser(owner.user);
      }

}
