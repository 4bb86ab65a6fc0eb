/*
 * Extends the note tree model so each NoteCard with content gets that content as its only child,
 * at index 0, and edits to content are reported as a change to the owning note. On a NOTE_CHANGED
 * firing, the base event shared by all listeners is cached. For each changed NoteCard, a matching
 * event for its content child is built once and sent to each listener after the base event.
 */
package com.eb.radi;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/** Model for JTree which displays an outline.
 */
 class OutlineJTreeModel extends NoteJTreeModel
 { private TreeModelEvent lastSuperTME;
   /**
    * Content-child events built for lastSuperTME; they are rebuilt only when a new base event
    * arrives.
    */
   private TreeModelEvent lastThisTME[];

OutlineJTreeModel(NoteContainer root)
 { super(root);
 }

public Object getChild(Object parent,int index)
 { if (parent instanceof NoteCard && index==0)
    return ((NoteCard)parent).getContent();
   else
    return super.getChild(parent,index);
 }

public int getChildCount(Object parent)
 { if (parent instanceof NoteCard && ((NoteCard)parent).getContent()!=null)
    return 1; // Note cards have 0 or 1 children in an Outline display.
   else
    return super.getChildCount(parent);
 }

public int getIndexOfChild(Object parent,Object child)
 {
  if (parent instanceof NoteCard && ((NoteCard)parent).getContent()==child)
   return 0;
  else
   return super.getIndexOfChild(parent,child);
 }

public boolean isLeaf(Object node)
 { if (node instanceof NoteCard && ((NoteCard)node).getContent()!=null)
    return false;
   else
    return super.isLeaf(node);
 }

/**
 * Nodes that aren't notes are content; an edit to one is announced as a change to the owning note.
 */
public void valueForPathChanged(TreePath path, Object newValue)
 { Object node=path.getLastPathComponent();
   if (node instanceof Note)
    super.valueForPathChanged(path, newValue);
   else
    fireTreeModelChangedEvent((Content)node);
 }

void fireTreeModelChangedEvent(Content changedContent)
 { fireTreeModelChangedEvent(changedContent.getOwner());
 }

protected synchronized TreeModelEvent fireTreeModelEvent(TreeModelListener tml,
                                               TreeModelEvent tme,
                                               NoteContainerEvent ncEvent)
 { 
  // The base class reuses one tme for every listener in a single firing, so comparing it with
  // lastSuperTME tells a new firing from a repeat.
  tme=super.fireTreeModelEvent(tml,tme,ncEvent);
  // If the call above generated the event, create a list of TMEs that match the TME
  // for the content component.  The order should match the other (view) TMEs.
  if (ncEvent.getType()==NoteContainerEvent.NOTE_CHANGED)
   { if (tme!=lastSuperTME) // Is new
      { lastThisTME=null;
        if (tme!=null)
         { TreePath path = tme.getTreePath();
           if (path!=null)
            { Note changed[]=ncEvent.getChanged();
              // NoteCards are counted first so the array is sized exactly; for example, changed =
              // {card, plain note, card} gives two events.
              int count=0;
              {for (int n=changed.length;--n>=0;)
                { if (changed[n] instanceof NoteCard)
                   count++;
                }
              }
              if (count>0)
               { lastThisTME=new TreeModelEvent[count];
                 count=0;
                 for (int n=0;n<changed.length;n++)
                  { 
                   if (changed[n] instanceof NoteCard)
                    { NoteCard card=(NoteCard)changed[n];
                      Content content = card.getContent();
                      // Each event names the card's path and gives its content as child 0,
                      // matching getChild.
                      lastThisTME[count++]=
                       new TreeModelEvent(this,path.pathByAddingChild(card),new int[]{0},
                                          new Object[]{content});
                    }
                  }
               }
            } 
         }
        lastSuperTME=tme;
      }
     // If no base event was built, for example because the source isn't under the root, no content
     // events are sent.
     if (lastSuperTME!=null && lastThisTME!=null) // Events match; fire
      for (int n=0;n<lastThisTME.length;n++)
       tml.treeNodesChanged(lastThisTME[n]);
    }
   return tme;
 }

}
