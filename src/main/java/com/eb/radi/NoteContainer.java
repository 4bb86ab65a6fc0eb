/*
 * A note holding an ordered, lazily created Vector of child notes, which keeps listeners and
 * displays informed of structural changes. Add, insert and remove change the vector under the
 * container's lock, then set or clear the child's parent and fire the event outside the lock. Each
 * ancestor is notified first, then this container and its nested containers. Title changes reach
 * the displays and send NOTE_CHANGED up the parent chain. Readers copy the children field to a
 * local and treat a null vector as empty.
 */
package com.eb.radi;

import com.elmerel.contentfactory.ContentIdentifier;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Stack;
import java.util.Vector;

public abstract class NoteContainer extends Note {

    public NoteContainer() {}
   
    /**
     * Created lazily under the lock, so each container gets only one ContainerContent.
     */
    public synchronized Content getContent() { 
	if(content == null)
	    content = new ContainerContent(this);
	return(content); 
    }    
    
    /**
     * Locks both this container and the source vector while copying, then deep-clones each child
     * and reparents it to x. setSize followed by setElementAt keeps every child at its original
     * index. A null vector stays null in the copy.
     */
    protected synchronized void clone(NoteContainer x) throws CloneNotSupportedException {
	Vector v;
	Vector cv = this.children;
	super.clone(x);
	x.createdDate = createdDate;
	x.modifiedDate = modifiedDate;
	if (cv != null) synchronized (cv) {
	    int size = cv.size();
	    v = new Vector(size);
	    v.setSize(size);
	    for (int c=0; c<size; c++) {
		Note child = (Note)((Note)cv.elementAt(c)).clone();
		child.setParent(x);
		v.setElementAt(child, c);
	    }
	} else
	    v = null;
	x.children = v;
    }
    
    public String getIconName(boolean open) { 
	if (open)
	    return("ra_icon_open-folder"); 
	else 
	    return("ra_icon_close-folder"); 
    } 
    /**
     * newTitle must be non-null, since equals is called on it. An unchanged title does nothing.
     * The NOTE_CHANGED event uses the parent as its source and carries this note's index within
     * that parent.
     */
    public synchronized void setTitle(String newTitle) {
	if (!newTitle.equals(title)) {
	    title = newTitle;
	    if (displays != null)
		for (Enumeration enumeration=displays.elements(); enumeration.hasMoreElements(); )
		    ((NoteDisplay)enumeration.nextElement()).setTitle(newTitle);
	    setModified();
	    /* send a note changed event to the parent */
	    if (parent != null)
		parent.changeNotify(new NoteContainerEvent(parent, NoteContainerEvent.NOTE_CHANGED,
							   new int[] { parent.getChildIndex(this) },
							   new Note[] { this }));
	}
    }
    /**
     * Always returns a fresh array, never null. Locking the vector keeps the size and the copy
     * consistent with each other.
     */
    public final Note[] getChildren() {
	Vector cv = children;
	if (cv == null)
	    return(new Note[0]);
	synchronized (cv) {
	    Note[] array = new Note[cv.size()];
	    cv.copyInto(array);
	    return(array);
	}
    }
    public final int getChildCount() {
	Vector cv = children;
	if (cv == null)
	    return 0;
	return cv.size();
    }
    /**
     * Returns -1 both when there is no vector and when the note is not a child.
     */
    public final int getChildIndex(Note child) {
	Vector cv = children;
	if (cv == null)
	    return -1;
	return cv.indexOf(child);
    }
    /**
     * The size read before appending is the new note's position; with 3 children, for example, it
     * gets index 3.
     */
    public final void addNote(Note note) {
	int index;
	synchronized (this) {
	    if (children == null)
		children = new Vector();
	    index = children.size();
	    children.addElement(note);
	    setModified();
	}
	note.setParent(this);
	addNotify(new NoteContainerEvent(this, NoteContainerEvent.NOTE_ADDED,
					 new int[] { index }, new Note[] { note }));
    }
    /**
     * Without a vector only index 0 is accepted. Otherwise Vector.insertElementAt throws for any
     * index above the current size.
     */
    public final void insertNote(Note note, int index) throws IndexOutOfBoundsException {	    
	synchronized (this) {
	    if (children == null) {
		if (index != 0)
		    throw new IndexOutOfBoundsException("insertNote()");
		children = new Vector();
	    }
	    children.insertElementAt(note, index);
	    setModified();
	}
	note.setParent(this);
	addNotify(new NoteContainerEvent(this, NoteContainerEvent.NOTE_ADDED,
					 new int[] { index }, new Note[] { note }));
    }
    public final void removeNote(Note note) throws NoSuchElementException, UnremovableNoteException {
	removeNote(note, false);
    }
    /**
     * The package-level variant can skip the isRemovable check. A note that is not a child fails
     * before removability is tested. The index is captured before removal, so the event reports
     * the note's old position.
     */
    void removeNote(Note note, boolean ignoreRemovable) throws NoSuchElementException, UnremovableNoteException {	    
	int index;
	synchronized (this) {
	    if (children == null || (index = children.indexOf(note)) < 0)
		throw new NoSuchElementException("removeNote");
	    if (!ignoreRemovable && !note.isRemovable())
		throw new UnremovableNoteException();
	    children.removeElementAt(index);
	    setModified();
	}
	note.setParent(null);
	removeNotify(new NoteContainerEvent(this, NoteContainerEvent.NOTE_REMOVED,
					    new int[] { index }, new Note[] { note }));
    }
    /**
     * Returns null both when there is no vector and when it is empty, because
     * NoSuchElementException is swallowed.
     */
    public final Note firstChild() {
	Note first = null;
	Vector cv = children;
	if (cv != null)
	    try {
		first = (Note)cv.firstElement();
	    } catch (NoSuchElementException e) { }
	return(first);
    }
    public final Note lastChild() {
	Note last = null;
	Vector cv = children;
	if (cv != null)
	    try {
		last = (Note)cv.lastElement();
	    } catch (NoSuchElementException e) { }
	return(last);
    }
    /**
     * Any out-of-range index, negative ones included, yields null instead of throwing.
     */
    public final Note getChild(int index) {
	Note child = null;
	Vector cv = children;
	if (cv != null) {
	    try {
		child = (Note)cv.elementAt(index);
	    } catch (IndexOutOfBoundsException e) { }
        }

	return(child);
    } 
    /**
     * An absent child gives index -2 and the first child gives -1; both return null.
     */
    public final Note prevChild(Note child) {
	Note prev = null;
	Vector cv = children;
	if (cv != null) synchronized (cv) {
	    int index = cv.indexOf(child) - 1;
	    if (index >= 0)
		prev = (Note)cv.elementAt(index);
	}
	return(prev);
    }
    /**
     * An absent child gives index 0, which the index > 0 guard rejects. The last child gives index
     * == size; both return null.
     */
    public final Note nextChild(Note child) {
	Note next = null;
	Vector cv = children;
	if (cv != null) synchronized (cv) {
	    int index = cv.indexOf(child) + 1;
	    if (index > 0 && index < cv.size())
		next = (Note)cv.elementAt(index);
	}
	return(next);
    }
    /**
     * Sets beingDeleted before recursing. The snapshot array is walked from last to first, so
     * removals during deletion cannot disturb the loop, and this container is deleted after all
     * its children.
     */
    synchronized void delete(boolean ignoreRemovable) throws UnremovableNoteException {	    
	beingDeleted = true;
	// recursively delete descendants:
	Note[] children = getChildren();
	for (int ii=children.length; --ii>=0; )
	    children[ii].delete(ignoreRemovable);
	// now delete myself:
	super.delete(ignoreRemovable);
    }
    /**
     * The walk starts at the descendant's parent, so a container is never its own ancestor. A null
     * argument yields false.
     */
    public final boolean isAncestorOf(Note descendant) {
	boolean result = false;
	if (descendant != null) {
	    NoteContainer parent = descendant.getParent();
	    while (parent != null && !result) {
		if (this == parent)
		    result = true;
		else
		    parent = parent.getParent();
	    }
	}
	return result;
    }
    /**
     * Searches depth-first from the last child and stops at the first image card. An empty
     * container yields false.
     */
    public boolean containsImageNoteCard() {
	boolean result = false;
	Note[] children = getChildren();
	for (int ii=children.length; --ii>=0 && !result; ) {
	    Note child = children[ii];
	    if (child instanceof NoteContainer)
		result = ((NoteContainer)child).containsImageNoteCard();
	    else
		result = (child.getContent() instanceof ImageContent);
	}
	return result;
    }
    /**
     * Popping reverses the walk. For this → A → card the result is [this, A, card], and passing
     * this itself gives [this].
     */
    public final Note[] getPathTo(Note child) {
	// Walks up from child to this container; returns null if this is not an ancestor.
	Stack stack = new Stack();
	while (child != null) {
	    stack.push(child);
	    if (child == this)
		break;
	    child = child.getParent();
	}
	Note[] path = null;
	int count = stack.size();
	if (count != 0 && child != null) {
	    path = new Note[count];
	    for (int ii=0; ii < count; ii++)
		path[ii] = (Note)stack.pop();
	}
	return(path);
    }
    /**
     * Maps each card's reference to the card, switching to a Vector once a second card shares it.
     * With reference R, the first card stores R → card1, the second replaces it with [card1,
     * card2], and a third is appended. Cards without a reference are skipped.
     */
    synchronized void markArticleNotes(Hashtable table) {
	Note[] children = getChildren();
	for(int ii=0; ii<children.length; ii++) {
	    Note n = children[ii];
	    if (n instanceof NoteContainer)
		((NoteContainer)n).markArticleNotes(table);
	    else if (n instanceof NoteCard) {
		ContentIdentifier cardRef = ((NoteCard)n).getReference();
		if (cardRef == null) continue;
		Object match = table.get(cardRef);
		if (match == null)
		    table.put(cardRef, n);
		else if (match instanceof Vector)
		    ((Vector)match).addElement(n);
		else {
		    Vector v = new Vector(3);
		    v.addElement(match);
		    v.addElement(n);
		    table.put(cardRef, v);
		}
	    }	
	}
    }
    public void addNoteContainerListener(NoteContainerListener ncl) {
	noteContainerListener = RAEventMulticaster.add(noteContainerListener, ncl);
    }
    public void removeNoteContainerListener(NoteContainerListener ncl) {
	noteContainerListener = RAEventMulticaster.remove(noteContainerListener, ncl);
    }
    /**
     * Runs from this container up to the root. Unlike add and remove, descendants are not
     * notified.
     */
    void changeNotify(NoteContainerEvent nce) {
	NoteContainer current = this;
	do {
	    current.doChangeNotify(nce);
	    current = current.getParent();
	} while (current != null);
    }
    private void doChangeNotify(NoteContainerEvent nce) {
	if (content != null)
	    content.updateDisplays();
	if (noteContainerListener != null)
	    noteContainerListener.noteChanged(nce);
    }
    /**
     * Ancestors are notified first, nearest first, then this container and its nested containers.
     */
    private void addNotify(NoteContainerEvent nce) {
	NoteContainer parent = this.getParent();
	while(parent != null) {
	    parent.doAddNotify(nce);
	    parent = parent.getParent();
	} 
	addNotifyDescendants(nce);
    }
    protected void doAddNotify(NoteContainerEvent nce) {
	if (content != null)
	    content.updateDisplays();
	if (noteContainerListener != null)
	    noteContainerListener.noteAdded(nce);
    }
    /**
     * Skips any subtree whose root is one of the event's changed notes. An added container
     * therefore does not receive its own NOTE_ADDED, and neither do its descendants.
     */
    private void addNotifyDescendants(NoteContainerEvent nce) {
	if (!nce.isChanged(this)) {
	    doAddNotify(nce);
	    Note kids[] = this.getChildren();
	    for(int nn=0; nn<kids.length; nn++) {
		if( kids[nn] instanceof NoteContainer) {
		    NoteContainer container = (NoteContainer)kids[nn];
		    container.addNotifyDescendants(nce);
		}
	    }
	}
    }
    /**
     * Descendants are visited without the changed-note check. The removed note is no longer in
     * children by this point, so it is not reached.
     */
    private void removeNotify(NoteContainerEvent nce) {
	NoteContainer parent = this.getParent();
	while( parent != null) {
	    parent.doRemoveNotify(nce);
	    parent = parent.getParent();
	}
	removeNotifyDescendants(nce);
    }
    private void removeNotifyDescendants(NoteContainerEvent nce) {
	doRemoveNotify(nce);
	Note kids[] = getChildren();
	for(int nn=0; nn<kids.length; nn++) {
	    if( kids[nn] instanceof NoteContainer) {
		NoteContainer container = (NoteContainer)kids[nn];
		container.removeNotifyDescendants(nce);
	    }
	}
    }
    private void doRemoveNotify(NoteContainerEvent nce) {
	if (content != null)
	    content.updateDisplays();
	if (noteContainerListener != null)
	    noteContainerListener.noteRemoved(nce);
    }
    protected ContainerContent content;
    protected Vector children; 
    protected String defaultReportTemplate;
   private	static final long	serialVersionUID = 300769494082654161L;  
    /**
     * Transient, so it is null after deserialization until listeners register again.
     */
    protected transient NoteContainerListener noteContainerListener;
}
