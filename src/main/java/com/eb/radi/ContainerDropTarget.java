/*
 * Lets notes be dropped onto the project tree and scrolls the tree while a drag nears its edges.
 * dragOver, which dragEnter and dropActionChanged reuse, accepts only note card or project data
 * with a plain move or copy. drop maps the location to the closest tree node and resolves a
 * content node to its owning note. It then either takes the dropped note out of its old parent or
 * clones it, places it at the target and selects it; a move that fails midway puts the note back
 * at its old index. The autoscroll methods work in tree coordinates against the scroll pane's
 * vertical bar.
 */
package com.eb.radi;

import com.eb.dnd.Autoscroll;
import com.eb.dnd.DropTargetDragEvent;
import com.eb.dnd.DropTargetDropEvent;
import com.eb.dnd.DropTargetEvent;
import com.eb.dnd.DropTargetListener;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.apache.log4j.Category;

/**
 * Implementation of DropTargetListener and Autoscroll
 * that handles DnD via the project/folder tree JTree.
 */
public class ContainerDropTarget implements DropTargetListener, Autoscroll {
    private static final Category LOG =
        Category.getInstance(ContainerDropTarget.class);

    private JTree tree;
    private JScrollPane treePane;
    private Insets autoscrollInsets;

    public ContainerDropTarget(JTree tree, JScrollPane treePane,
            Insets autoscrollInsets) {
        this.tree = tree;
        this.treePane = treePane;
        this.autoscrollInsets = autoscrollInsets;

        // Registers this object as both the drop listener and the autoscroll handler for the tree.
        RadiToolkit.createDropTarget(tree, DnDConstants.ACTION_COPY_OR_MOVE,
                this, this);
    }

    public void dragEnter(DropTargetDragEvent dtde) {
        dragOver(dtde);
    }

    public void dragOver(DropTargetDragEvent dtde) {
        int dragAction = dtde.getDropAction();

        // Any other action, such as a link, or any other data flavor is rejected.
        if ((dtde.isDataFlavorSupported(RadiToolkit.noteCardDataFlavor) 
        ||  dtde.isDataFlavorSupported(RadiToolkit.projectDataFlavor))
        &&  (dragAction == DnDConstants.ACTION_MOVE
        ||  dragAction == DnDConstants.ACTION_COPY)) {
            dtde.acceptDrag(dragAction);
        }
        else {
            dtde.rejectDrag();
        }
    }

    public void dropActionChanged(DropTargetDragEvent dtde) {
        dragOver(dtde);
    }

    public void dragExit(DropTargetEvent dte) {
    }

    /**
     * Move or copy the dropped note next to (or into) the tree node
     * closest to the drop location.  If that is not possible,
     * the drop is rejected.
     *
     * @param dtde DropTargetDropEvent by AWT when drop occurs
     */
    public void drop(DropTargetDropEvent dtde) {
        Point dropLoc = dtde.getLocation();

        // The location is in tree coordinates, so a drop outside the tree's bounds falls through
        // to rejectDrop.
        if (tree.contains(dropLoc)) {
            TreePath nodePath = tree.getClosestPathForLocation(
                    dropLoc.x, dropLoc.y);
            Object node;

            if (nodePath == null)
                // Must be dropping on empty tree
                node = tree.getModel().getRoot();
            else
                node = nodePath.getLastPathComponent();

            Transferable dropTrans = dtde.getTransferable();

            // Tree nodes may be Content objects; the drop then targets the note that owns that
            // content.
            if (node instanceof Content)
                node = ((Content)node).getOwner();

            if (node instanceof Note 
            &&  dropTrans != null) {
                DataFlavor dropFlavor;

                // When both flavors are offered, the note card flavor wins.
                if (dropTrans.isDataFlavorSupported(
                            RadiToolkit.noteCardDataFlavor))
                    dropFlavor = RadiToolkit.noteCardDataFlavor;
                else if (dropTrans.isDataFlavorSupported(
                            RadiToolkit.projectDataFlavor))
                    dropFlavor = RadiToolkit.projectDataFlavor;
                else
                    dropFlavor = null;

                if (dropFlavor != null) {
                    // A moved note's place in its old parent, kept until the note is placed again.
                    Note dropNote = null;
                    NoteContainer dropParent = null;
                    // Stays -1 unless a move has taken the note out of its old parent, so the
                    // catch block only restores notes that were actually removed.
                    int dropIndex = -1;
                    try {
                    	int index;
                        Note closestNote = (Note)node;
                        NoteContainer closestParent =
                                closestNote.getParent(); // could be null
                        dropNote = (Note)dropTrans.getTransferData(
                                dropFlavor);
                        dropParent = dropNote.getParent();
                        int dropAction = dtde.getDropAction();
                        boolean copyOK = true;
                        boolean moveOK = true;

                        // Dropping a note onto itself refuses both actions.
                        if (closestNote == dropNote) {
                            copyOK = false;
                            moveOK = false;
                        }
                        else if (dropNote instanceof NoteContainer) {
                            NoteContainer dropContainer =
                                    (NoteContainer)dropNote;

                            // A container dropped on one of its own descendants may be copied
                            // there but not moved, since a move would detach the subtree that
                            // holds the target.
                            if (dropContainer.isAncestorOf(closestNote))
                                moveOK = false;
                        }

                        if ((copyOK && dropAction == DnDConstants.ACTION_COPY)
                        ||  (moveOK && dropAction == DnDConstants.ACTION_MOVE)) {
                            if (dropAction == DnDConstants.ACTION_MOVE 
                            &&  dropParent != null) {
                                // The old index is taken before removal so the catch block can
                                // restore the note; a note with no parent is moved without any
                                // removal.
                                dropIndex = dropParent.getChildIndex(dropNote);
                                dropNote.getParent().removeNote(dropNote);
                            }
                            else if (dropAction == DnDConstants.ACTION_COPY)
                                dropNote = (Note)dropNote.clone();

                            if (dropAction == DnDConstants.ACTION_MOVE 
                            ||  dropAction == DnDConstants.ACTION_COPY) {
                                dtde.acceptDrop(dropAction);

                                // A container target receives the note as its first child, and any
                                // other note gets it right after itself. For example, moving A
                                // onto C within one parent holding A, B, C, D removes A first, so
                                // C sits at index 1 and A is inserted at 2, landing after C.
                                if (closestNote instanceof NoteContainer) {
                                	index = 0;
                                    closestParent = (NoteContainer)closestNote;
                                }
                                else 
                                    index = closestParent.getChildIndex(
                                            closestNote) + 1;

                                // An index equal to the child count, as after the last child,
                                // appends instead of inserting.
                                if (index >= closestParent.getChildCount())
                                    closestParent.addNote(dropNote);
                                else
		                    closestParent.insertNote(dropNote, index);

                                // Treats the model root as a NoteContainer; the path from it to
                                // the dropped note becomes the tree selection.
                                Note[] path = 
                                    ((NoteContainer)tree.getModel().getRoot()).
                                    getPathTo(dropNote);
                                tree.setSelectionPath(new TreePath(path));
                                dtde.dropComplete(true);
                                return;
                            }
                        }
                    }
                    catch (Exception e) {
                        // Any failure here, including a null closestParent for a non-container
                        // target, ends in rejectDrop below. A moved note that was not placed again
                        // goes back where it was.
                        Debug.println("Can't drop in tree: " + e);
                        if (dropIndex >= 0 && dropNote.getParent() == null)
                            dropParent.insertNote(dropNote, dropIndex);
                    }
                }
            }
        }

        // Reached by every case that did not complete the drop above, including after an
        // exception.
        dtde.rejectDrop();
    }


    //////////////////////////// AutoScroll //////////////////////////////////

    public Insets getAutoscrollInsets() {
        // When the tree is larger than its visible area, the insets are shifted into tree
        // coordinates so they border the visible window. For example, with insets of 10, a tree
        // 500 high and a visible rectangle at y 100 with height 200, top becomes 110 and bottom
        // becomes 500 - 200 - 100 + 10 = 210.
        Insets insets = autoscrollInsets;

        if (tree != null) {
            Rectangle visRect = tree.getVisibleRect();
            Dimension size = tree.getSize();

            if (size.width != visRect.width 
            ||  size.height != visRect.height) {
                insets = new Insets(
                    autoscrollInsets.top + visRect.y,
                    autoscrollInsets.left + visRect.x,
                    size.height - visRect.height - visRect.y
                        + autoscrollInsets.bottom,
                    size.width - visRect.width - visRect.x
                        + autoscrollInsets.right
                );
            }
        }

        return insets;
    }

    public void autoscroll(Point cursorLoc) {
        if (tree != null && treePane != null) {
            Rectangle r = tree.getVisibleRect();
            JScrollBar vbar = treePane.getVerticalScrollBar();

            if (vbar != null) {
                // The direction follows which half of the visible area holds the cursor: with r.y
                // 100 and height 200, a cursor at y 150 gives 50 < 100, so the tree scrolls up.
                int dir = (cursorLoc.y - r.y < r.height / 2) ? -1 : 1;
		int value = vbar.getValue();
                int inc = (Math.abs(vbar.getUnitIncrement(dir)) * dir);

                if (inc == 0) {
                    // No unit increment: allow a small fixed step
                    // within the scroll bar range.
                    if (dir < 0) {
                        if (value > vbar.getMinimum()) {
                            // For example, a value of 5 with a minimum of 0 gives max(-5, -16) =
                            // -5, stopping exactly at the minimum.
                            inc = Math.max(vbar.getMinimum() - value, -16);
                        }
                    }
                    else if (value < vbar.getMaximum()) {
                        inc = Math.min(vbar.getMaximum() - value, 16);
                    }
                }

                vbar.setValue(vbar.getValue() + inc);

                // Adjust mouse location to match view change.
                cursorLoc.y += inc;
            }
        }
    }


}
