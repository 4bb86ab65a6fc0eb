package com.eb.radi;

import java.util.EventObject;

/**
 * Describes one add, remove or change within a container; indices and notes are parallel arrays.
 */
public class NoteContainerEvent extends EventObject {

    public NoteContainerEvent(NoteContainer source, int type) {
	super(source);
	this.parent = source;
	this.id = type;
	this.changedIndicies = null;
	this.changedNotes = null;
	
    }
    public NoteContainerEvent(NoteContainer source, int type, 
			      int[] indicies, Note[] changed) {
	super(source);
	this.parent = source;
	this.id = type;
	this.changedIndicies = indicies;
	this.changedNotes = changed;
    }


    public NoteContainer getParent() {
	return parent;
    }
    public int getType() {
	return(id);
    }
    /**
     * Returns a copy, or null when the event was built without indices.
     */
    public int[] getIndicies(){
	return changedIndicies == null ? null : changedIndicies.clone();
    }
    /**
     * Returns a copy, or null when the event was built without notes.
     */
    public Note[] getChanged() {
    return changedNotes == null ? null : changedNotes.clone(); 
    }
    /**
     * Replaces only the EventObject source; getParent still returns the original container.
     */
    public Object setSource(Object newSource) {
	Object old = source;
	source = newSource;
	return(old);
    }
    public boolean isChanged(Note n) { return(indexOfNote(n) != -1); }
    /**
     * Returns the container index recorded for n, not its array position. Notes are matched by
     * identity; -1 when n is null or absent.
     */
    public int indexOfNote(Note n) {
	int index = -1;
	if (n == null || changedNotes == null)
	    return(index);
	for (int ii=changedNotes.length; --ii>=0; ) {
	    if (changedNotes[ii] == n) {
		index = changedIndicies[ii];
		break;
	    }
	}
	return(index);
    }
    
    private final int[] changedIndicies;	// the index in the NoteContainer of each Note affected by this event
    private final Note[] changedNotes;		// the Notes affected by this event
    private final int id;		// an id indicating the event type
    private final NoteContainer parent;	// the source of the event

    public static final int NOTE_ADDED = 28000;
    public static final int NOTE_REMOVED = 28001;
    public static final int NOTE_CHANGED = 28002;
    public static final int CONTAINER_MOVED = 28003;
}
