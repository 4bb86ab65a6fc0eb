/*
 * Callbacks for notes added to, removed from or changed in a container, and for container moves.
 */
package com.eb.radi;

import java.util.EventListener;

public interface NoteContainerListener extends EventListener {
  
    public void noteAdded(NoteContainerEvent event);
    public void noteRemoved(NoteContainerEvent event);
    public void noteChanged(NoteContainerEvent event);
    public void noteContainerMoved(NoteContainerEvent event);
 
    
}
