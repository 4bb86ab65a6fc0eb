package com.eb.radi;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * The SingleNoteJTreeModel is an implementation of the
 * TreeModel interface meant for use inside ProxyTreeCellEditors.
 * The TreeModel has only one node, in this case the Note
 * being edited.
 *
 * This model only has one node, root. root only has one child, the
 * note being displayed.
 */
class SingleNoteJTreeModel
    implements TreeModel
{
    protected final Object root;			// the target's only parent.
    protected final Note node;			// the note being edited
    protected final EventListenerList listeners	// lists of TreeModelListeners
	= new EventListenerList();	// initially empty

    /**
     * Create a new SingleNoteJTreeModel. The model's root is
     * new Object(). The model's child is the note.
     *
     * @param note The note to be displayed
     */
    SingleNoteJTreeModel(Note note) {	//no sanity checks.
	// root is a private Object, so no outside node can equal it, and only root reports a child.
	root = new Object();
	node = note;			// so getChild(root, 0) returns this
    }

    /**
     * Get the model's only child. Children can only be the note
     * specified in the constructor.
     *
     * @param parent The parent of the desired child.
     * @param index The index of the desired child.
     * @return the note specified in the constructor, in this case.
     */
    public Object getChild(Object parent, int index) {
	// Ignores parent and index, so it returns the note for any parent or index.
	return node;			// there is only one child
    }
	
    /**
     * Get the number of children for a node (ie, parent of child).
     * Will be 0 or 1.
     *
     * @param parent The parent whose number of children is to be determined.
     * @return The number of children of specified node.
     */
    public int getChildCount(Object parent) {
	if (parent == root) {
	    return 1;
        }
        
	return 0;
    }

    /**
     * Get the index of a particular node, given its parent. Will be 0 or -1.
     *
     * @param parent The parent of the node whose index is to be determined.
     * @param child The node whose index is to be determined.
     * @return 0 if the specified child is note, or -1 otherwise.
     */
    public int getIndexOfChild(Object parent, Object child) {
	if (parent == root && child == node) {
	    return 0;
        }
	return -1;
    }
	
    /**
     * Get the root of this model. Will be root.
     * @return the root.
     */
    public Object getRoot() {
	return root;
    }

    /**
     * Determine if a particular node is a leaf node (ie, doesn't
     * have any children. Will only return false if asked about root.
     *
     * @param node The node which is to be queried.
     * @return false if the node is root, or true if not.
     */
    public boolean isLeaf(Object node) {
	if (node == root) {
	    return false;
        }
	return true;
    }

    /**
     * Add a TreeModelListener to this model.
     *
     * @see javax.swing.tree.TreeModel
     */
    public void addTreeModelListener(TreeModelListener tml) {
	// Add and remove must use the same key, or remove would not find the entry.
	listeners.add(TreeModelListener.class, tml);

    }

    /**
     * Remove a TreeModelListener from this model.
     *
     * @see javax.swing.tree.TreeModel
     */
    public void removeTreeModelListener(TreeModelListener tml) {
	listeners.remove(TreeModelListener.class, tml);
    }

    /**
     * Specify the new value for the node at a particular TreePath.
     * The only path expect is [root, note].
     *
     * @param path The path to the node.
     * @param value The new value of the node.
     * @see javax.swing.tree.TreeModel
     */
    public void valueForPathChanged(TreePath path, Object value) {
	// The path is ignored. A value that is not a String throws ClassCastException before any
	// listener is told.
	node.setTitle((String)value);

	TreeModelEvent tmEvent = null;
	Object[] listeners = this.listeners.getListenerList();
	// The listener list holds class and listener in pairs, so it is walked two at a time from the
	// end. The last listener added is told first.
	for (int ii = listeners.length - 2; ii >= 0; ii -= 2) {
	    if (listeners[ii] == TreeModelListener.class) {
		// The first matching listener builds the event and the rest reuse it. No event is built
		// when nothing is registered.
		tmEvent = fireTreeModelEvent((TreeModelListener)listeners[ii + 1],
					     tmEvent);
            }
	}
    }

    /**
     * Builds the event only when tme is null, and returns it so the caller can pass it on.
     */
    protected TreeModelEvent fireTreeModelEvent(TreeModelListener tml,
					      TreeModelEvent tme) {
	if (tme == null) {
	    Object[] path = new Object[] { root, node };
	    int[] indicies = new int[] { 0 };
	    tme = new TreeModelEvent(this,
				     path,
				     indicies,
				     new Object[] { node });
	}
	tml.treeNodesChanged(tme);
	return tme;
    }
}
