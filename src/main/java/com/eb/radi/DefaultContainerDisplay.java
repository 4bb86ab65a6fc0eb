/*
 * Shows a note container as an editable, single-selection JTree inside a scroll pane, backed by a
 * NoteJTreeModel built over the container's notes. The constructor builds the tree with a proxy
 * renderer and editor, then makes it both a drag source, reporting to this class's
 * dragGestureRecognized, and a drop target. A drag starts only when the object under the pointer's
 * icon is a Note, which is wrapped in a TransferableNote. setTitle pushes a new title into the
 * model's root, and getJComponent and getJTree hand out the scroll pane and the tree.
 */
package com.eb.radi;

import com.eb.dnd.DragGestureEvent;
import com.eb.dnd.DragGestureListener;
import com.eb.dnd.DragSource;
import com.eb.dnd.MouseDragGestureRecognizer;
import com.eb.util.EBToolkit;

import java.awt.Insets;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.log4j.Category;

class DefaultContainerDisplay extends ContainerDisplay
								implements TitleDisplayer, JTreeDisplayer,
										   DragGestureListener {

private static final Category _log = Category.getInstance(DefaultContainerDisplay.class);

private JTree	_tree;
private JScrollPane _treePane;
private NoteJTreeModel _model;

//---------------------------------------------------------------------------

public DefaultContainerDisplay(ContainerContent containerContent) {
	this.containerContent = containerContent;

	_model = new NoteJTreeModel(containerContent.getNoteContainer());
	_tree = new JTree(_model);
	ProxyTreeCellRenderer renderer = new ProxyTreeCellRenderer();
	_tree.setCellRenderer(renderer);
	// The editor is given the same renderer instance that the tree uses for display.
	_tree.setCellEditor(new ProxyTreeCellEditor(_tree, renderer));
	// When editing is interrupted, for example by a selection change, Swing calls stopCellEditing,
	// so the edit is committed rather than cancelled.
	_tree.setInvokesStopCellEditing(true);
	// No Swing transfer handler, so Ctrl-X, C and V reach the Edit menu
	_tree.setTransferHandler(null);

	_tree.setShowsRootHandles(true);
	_tree.setEditable(true);
	_tree.getSelectionModel().setSelectionMode
												(TreeSelectionModel.SINGLE_TREE_SELECTION);
	// The same insets serve as the tree's padding and are passed to ContainerDropTarget below.
	Insets treeInsets = new Insets(4, 2, 4, 2);
	_tree.setBorder(new EmptyBorder(treeInsets));

	// Row 0 is the root, so expanding it shows the container's first level of notes.
	_tree.expandRow(0);

	_treePane = new JScrollPane(_tree);

	// Add the drag gesture recognizer
	RadiToolkit.createDragGestureRecognizer(_tree, DnDConstants.ACTION_COPY_OR_MOVE, this);
	// and the drop target, so the tree accepts the notes dropped on it
	new ContainerDropTarget(_tree, _treePane, treeInsets);
	}

public JComponent getJComponent() {
	return _treePane;
	}

//---------------------------------------------------------------------------

public void dragGestureRecognized(DragGestureEvent dge) {
	Object dragObject = EBToolkit.getTreeObjectForIconAt(_tree, dge.getDragOrigin());
	Transferable dragTransferable = null;

	// Any object other than a Note, including null when no icon is under the origin, leaves the
	// transferable null, and no drag starts.
	if (dragObject instanceof Note)
		dragTransferable = new TransferableNote((Note)dragObject);

	if (dragTransferable != null) {
		// The cast expects the event to come from a MouseDragGestureRecognizer.
		DragSource source = ((MouseDragGestureRecognizer)dge.getSource()).getDragSource();
		source.startDrag(dge,
						 source.getDefaultCursor	// initial cursor
						 	(true,	// isCopyAction
							 dge.getDragAction()), 	// dragAction
						 dragTransferable,
						 null			// doesn't use the DragSourceListener
						);
		}
	}

//---------------------------------------------------------------------------

/**
 * Implements the TitleDisplayer interface
 **/
public void setTitle(String newTitle) {
	// Until the constructor has built the tree there is nothing to update, so the call is ignored.
	if (_tree != null) {
		TreeModel model = _tree.getModel();
		// The title change is reported to the model as a new value for the root path.
		model.valueForPathChanged(new TreePath(model.getRoot()), newTitle);
		}
	}

//---------------------------------------------------------------------------

public JTree getJTree() {
	return _tree;
	}

//---------------------------------------------------------------------------

} // DefaultContainerDisplay
