package com.eb.radi;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Adapts a NoteContainer tree to Swing's TreeModel and passes the container's change events on to
 * tree listeners. Only NoteContainers have children; every other node is a leaf.
 */
class NoteJTreeModel implements TreeModel,NoteContainerListener
{
  protected final NoteContainer _root;
  protected final EventListenerList _listeners = new EventListenerList();

/** Creates a TreeModel which shows the tree rooted at the given NoteContainer.
 */
 NoteJTreeModel(final NoteContainer root)
  {
    super();
    _root=root;
    // Subscribes to the root, so changes anywhere in the container reach tree listeners through
    // the note* callbacks below.
    root.addNoteContainerListener(this);
  }

public Object getChild(Object parent,int index)
 { 
  if (parent instanceof NoteContainer)
   { NoteContainer nc=(NoteContainer)parent;
     return nc.getChild(index);
   }
  return null; // Or throw an exception?
 }

public int getChildCount(Object parent) 
 { 
  if (parent instanceof NoteContainer)
   return ((NoteContainer)parent).getChildCount();
  else
   return 0;
 }

public int getIndexOfChild(Object parent, Object child)
 {
  if (parent instanceof NoteContainer)
   { NoteContainer nc=(NoteContainer)parent;
     return nc.getChildIndex((Note)child);
   }   
  else
   return -1; // Or throw an exception?
 }
   
public Object getRoot()
 { return _root;
 }

public boolean isLeaf(Object node)
 { return !(node instanceof NoteContainer);
 }

/**
 * fireTreeModelEvent compares against the same key, because EventListenerList matches entries by
 * it.
 */
public void addTreeModelListener(TreeModelListener tml)
 { _listeners.add(TreeModelListener.class,tml);
 }

public void removeTreeModelListener(TreeModelListener tml)
 { _listeners.remove(TreeModelListener.class,tml); }

public void valueForPathChanged(TreePath path, Object newValue)
 { Note note=(Note)path.getLastPathComponent();
   note.setTitle((String)newValue); // Assume for now only titles are editable.
   fireTreeModelChangedEvent(note);
 }

/**
 * Builds a change event for one note. It is addressed to the note's parent at the note's index,
 * or, for a parentless container, to the container itself at index 0.
 */
protected void fireTreeModelChangedEvent(Note note)
 {
  NoteContainer parent=note.getParent();
  NoteContainer target=parent; int index=0;
  if (parent==null)
   { if (!(note instanceof NoteContainer))
      return; // Don't generate event for root of non-note subtree.
     target=(NoteContainer)note;
     index=0;
   }
  else if (parent!=null)
   { index =parent.getChildIndex(note);
   }
  fireTreeModelEvent
   (new NoteContainerEvent(target,NoteContainerEvent.NOTE_CHANGED,new int[]{index},new Note[]{note}));
 }

/**
 * EventListenerList stores class/listener pairs, so the loop steps by two from the end. The first
 * matching listener builds the TreeModelEvent, and the rest reuse it.
 */
protected void fireTreeModelEvent(NoteContainerEvent ncEvent)
 { 
  // Fire the event only once to the listeners (as opposed to firing
  // once per listener).
  TreeModelEvent tmEvent=null;
  // Guaranteed listeners & listenerTypes have the same lengths and are paired.
  Object []listeners=_listeners.getListenerList();
  // Fire the event to matching listeners type by type then listener by listener.
  for (int ii=listeners.length-2; ii>=0; ii-=2)
   { if (listeners[ii] == TreeModelListener.class)
       tmEvent=fireTreeModelEvent((TreeModelListener)listeners[ii+1],tmEvent,ncEvent);
   }
 }

/**
 * Returns the event it fired, so the caller can reuse it. If the source is not under _root, or a
 * non-structure event has no indices, the result is null and nothing is fired.
 */
protected TreeModelEvent fireTreeModelEvent(TreeModelListener tml,TreeModelEvent tme,
                                            NoteContainerEvent ncEvent)
 { int ncType=ncEvent.getType();
   if (tme==null)
    { Note path[]=_root.getPathTo((Note)ncEvent.getSource());
      if (path!=null)
       { if (ncType==NoteContainerEvent.CONTAINER_MOVED)
          tme=new TreeModelEvent(this,path);
         else
          { int indicies[]=ncEvent.getIndicies();
            if (indicies!=null)
             tme=new TreeModelEvent(this,path,indicies,ncEvent.getChanged());
          }
       }
    }
   if (tme!=null)
    { switch (ncType)
       { case NoteContainerEvent.NOTE_ADDED:
          tml.treeNodesInserted(tme);
          break;
         case NoteContainerEvent.NOTE_REMOVED:
          tml.treeNodesRemoved(tme);
          break;
         case NoteContainerEvent.NOTE_CHANGED:
          tml.treeNodesChanged(tme);
          break;
         case NoteContainerEvent.CONTAINER_MOVED:
          tml.treeStructureChanged(tme);
          break;
       }
    }
   return tme;
 }

public void noteAdded(NoteContainerEvent e) { fireTreeModelEvent(e); }
public void  noteRemoved(NoteContainerEvent e) { fireTreeModelEvent(e); }
public void  noteChanged(NoteContainerEvent e) { fireTreeModelEvent(e); }
public void  noteContainerMoved(NoteContainerEvent e) { fireTreeModelEvent(e); }

}
