package com.elmerel.cd.research;

import com.eb.radi.User;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class ResearchFocusListener extends FocusAdapter {

      private final ResearchAssistant owner;

      ResearchFocusListener(ResearchAssistant owner) {
         this.owner = owner;
      }

      /**
       * Makes this window's user the current user whenever the window gains focus.
       */
      public void focusGained(FocusEvent fe){

            User.setCurrentUser(owner.user);
      }

}
