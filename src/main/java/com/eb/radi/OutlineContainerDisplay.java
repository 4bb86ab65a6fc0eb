package com.eb.radi;

import com.eb.dnd.DragGestureEvent;
import com.eb.dnd.DragGestureListener;
import com.eb.dnd.DragSource;
import com.eb.dnd.MouseDragGestureRecognizer;
import com.eb.util.EBToolkit;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.log4j.Category;

/**
 * Shows a note container as an editable outline tree in which note cards expand to show their
 * content inline. The tree sits in the scroll pane returned by getJComponent.
 */
class OutlineContainerDisplay extends ContainerDisplay
 implements TitleDisplayer,JTreeDisplayer,DragGestureListener
 { private static final Category LOG =
    Category.getInstance(OutlineContainerDisplay.class);
   private JTree _tree;
   private JScrollPane _treePane;
   private OutlineJTreeModel _model;
   private TreeCellEditor _editor;

public OutlineContainerDisplay(ContainerContent containerContent)
 { this.containerContent = containerContent;
   _model=new OutlineJTreeModel(containerContent.getNoteContainer());
   _tree=new OutlineJTree(this,_model);
   OutlineTreeCellRenderer renderer=new OutlineTreeCellRenderer(this);
   _editor=new OutlineTreeCellEditor(this,_tree,renderer);
   _tree.setCellRenderer(renderer);
   _tree.setCellEditor(_editor);
   // Makes an interrupted edit, such as a selection change, commit instead of discarding the text.
   _tree.setInvokesStopCellEditing(true);
   _tree.setTransferHandler(null); // So Ctrl-X, C and V reach the Edit menu
   _tree.setShowsRootHandles(true);
   _tree.setEditable(true);
   _tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
   // A non-positive row height lets each row take its renderer's preferred height. Content rows
   // vary in size.
   _tree.setRowHeight(-1);
   EBToolkit.expandJTree(_tree,-1);
   Insets treeInsets=new Insets(4,2,4,2);
   _tree.setBorder(new EmptyBorder(treeInsets));
   _treePane=new JScrollPane(_tree);
   RadiToolkit.createDragGestureRecognizer(_tree,DnDConstants.ACTION_COPY_OR_MOVE,this);
   new ContainerDropTarget(_tree,_treePane,treeInsets);
 }

public void dragGestureRecognized(DragGestureEvent dge)
 { 
  // A drag starts only when the object found at the origin is a Note. Content rows and empty space
  // are ignored.
  Object dragObject= EBToolkit.getTreeObjectForIconAt(_tree, dge.getDragOrigin());
  Transferable dragTransferable = null;
  if (dragObject instanceof Note) {
      dragTransferable = new TransferableNote((Note)dragObject);
  }
  
  if (dragTransferable != null) {
    DragSource source = ((MouseDragGestureRecognizer)dge.getSource()).getDragSource();
    source.startDrag(dge,
                     source.getDefaultCursor(true, dge.getDragAction()),
                     dragTransferable,null);
  }
 }

public JComponent getJComponent() { return _treePane; }

/**
 * The title belongs to the root, so the change goes through the model and reaches listeners as a
 * node change.
 */
public void setTitle(String newTitle)
 { 
  if (_tree != null) {
    TreeModel model = _tree.getModel();
    model.valueForPathChanged(new TreePath(model.getRoot()), newTitle);
  }
 }

public JTree getJTree()
 { return _tree;
 }

protected static class OutlineJTree extends JTree
 {
	private final OutlineContainerDisplay owner;
	
	OutlineJTree(OutlineContainerDisplay owner, TreeModel model) {
		super(model);
		this.owner =owner;
	}
	
	/**
	 * Brings a note card's content row into view together with its title, not just the title row.
	 */
	public void scrollPathToVisible(TreePath path)
	 { if (path != null)
	    { 
         makeVisible(path); // xxx needed?
	      Rectangle bounds=getPathBounds(path);
	      if (bounds != null) // Will be if and only if path is visible
		      { // For a note card, include its content in the scrolled area.
		       Object p=path.getLastPathComponent();
		       if (p instanceof NoteCard)
		        { Content content; // Handles possibility content is null.
		          if ((content=((NoteCard)p).getContent())!=null)
		           { path=path.pathByAddingChild(content);
		             Rectangle cBounds=getPathBounds(path);
		             if (cBounds!=null) // Will not be (should be) if not visible.
		              { if (cBounds.height>0) // The last title might be trying to scroll off the screen or partly off
		                 cBounds.height++;
		                bounds=bounds.union(cBounds);
		              }
		           }
		        }
		       scrollRectToVisible(bounds);
		       if (accessibleContext != null)
		        { ((AccessibleJTree)accessibleContext).fireVisibleDataPropertyChange();
		        }
		 }
	    }
	 }
	


	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, 
										  int direction)
	 { int x=super.getScrollableUnitIncrement(visibleRect,orientation,direction);
	   if (x>16) // Limit max scroll increment.
	    x=16;
	   return x;
	 }
 }

protected static class OutlineTreeCellEditor extends ProxyTreeCellEditor
 implements DocumentListener
 { Displayer displayer;
   private final OutlineContainerDisplay owner;
   Object editObject;
   private Document listenedDocument; // the document isCellEditable last listened to
   OutlineTreeCellEditor(OutlineContainerDisplay owner, JTree tree,OutlineTreeCellRenderer renderer)
    { super(tree,renderer);
      this.owner = owner;
      displayer = new Displayer(Display.outlineDisplay);
    }
   /**
    * Content gets a display from the outline display pool; anything else uses the default editor
    * display.
    */
   protected Display createDisplay() throws DisplayCreationException
    { 
      Display d;
      if (_displayable instanceof Content) // xx won't need if TreeCellEditor not asked to do non-content
       d=displayer.getDisplay(_displayable);
      else
       d=super.createDisplay();
      return d;
    }
 
   public Component getTreeCellEditorComponent(JTree myTree, Object value,
                                       boolean selected, boolean expanded,
													 boolean leaf, int row)
    { Component comp;
      if (value instanceof Content)
       { Display display = setDisplayable((Displayable)value);
         if (display == null)
          {
           Debug.println("Can't create editor display.");
           comp=new JLabel("ERROR");
          }
         else
          { // HACK!
            JComponent jcomp=display.getJComponent();
            if (jcomp instanceof OutlineTextContentDisplay.TextContentTextArea)
             {
              OutlineTextContentDisplay.TextContentTextArea ta =
               (OutlineTextContentDisplay.TextContentTextArea)jcomp;
              ta.setTreeInfo(myTree,row);
             }
            jcomp.setBorder(new LineBorder(Color.black,1));
            comp=jcomp;
          }
       }
      else // Use almost default behavior.
       { comp = super.getTreeCellEditorComponent(myTree, value, selected, expanded, leaf, row);
         Font myFont=comp.getFont();
         if (myFont != null)
          { int style=row==0 ? Font.BOLD : Font.PLAIN;
            if (myFont.getStyle() != style)
             { comp.setFont(new Font(myFont.getName(),style,myFont.getSize()));
               // Resizes after the font change so the component fits the new text metrics.
               comp.setSize(comp.getPreferredSize());
             }
          }
       }
      return comp;
    }

   /**
    * A mouse event allows editing only on a left click inside the hit region. A null event,
    * meaning a start from code, always allows it; any other event never does.
    */
   protected boolean canEditImmediately(EventObject event)
    { 
	  boolean result;
	  if (event instanceof MouseEvent)
	   { if (SwingUtilities.isLeftMouseButton((MouseEvent)event))
	      { MouseEvent me = (MouseEvent)event;
               result = inHitRegion(me.getX(), me.getY());
	      }
	     else
	      result=false;
	   }
	  else
	   result=event==null;
	  return result;
    }

   /**
    * Records the edited object in editObject. For text content, it also starts listening to the
    * content's document; stopCellEditing looks the listener up through editObject to remove it,
    * and the next call removes it from the document it was last added to.
    */
   public boolean isCellEditable(EventObject anEvent)
    { Object node=getEditNode(anEvent);
      if (listenedDocument != null)
       listenedDocument.removeDocumentListener(this);
      editObject=node;
      boolean result;
      if (node instanceof Content)
       { 
        result=node instanceof TextContent; // For now just let "text" content be editable
		if (result)
         try // Listen to the document so the tree follows edits
          { JComponent jcomp=displayer.getJComponent((Displayable)node);
            if (jcomp instanceof JTextComponent)
             (listenedDocument=((JTextComponent)jcomp).getDocument()).addDocumentListener(this);
          }
         catch (DisplayCreationException dce)
          { dce.printStackTrace(Debug.getPrintStream());
          }
       }
	  else
       result=super.isCellEditable(anEvent);

      return result;
    }

   public boolean shouldSelectCell(EventObject anEvent)
    { if (_displayable instanceof Content)
       return _displayable instanceof TextContent;
	  else
       return super.shouldSelectCell(anEvent);
    }

  /**
   * Clears the editing border and detaches the document listener before the superclass ends the
   * edit. Resetting editObject makes later document events do nothing.
   */
  public boolean stopCellEditing()
    { if (editingComponent instanceof JComponent)
       ((JComponent)editingComponent).setBorder(null);
	  if (editObject instanceof TextContent)
	   try // This is to unset the listener added in isCellEditable
   	    { JComponent jcomp=displayer.getJComponent((Displayable)editObject);
	      if (jcomp instanceof JTextComponent)
	       ((JTextComponent)jcomp).getDocument().removeDocumentListener(this);
	    }
 	   catch (DisplayCreationException dce)
	    { dce.printStackTrace(Debug.getPrintStream());
	    }
	  editObject=null;
      return super.stopCellEditing();
    }

  /**
   * Cancelling also keeps the edit, since it goes through stopCellEditing.
   */
  public void cancelCellEditing()
    { stopCellEditing();
    }
  
  /** Resizes the component as contents grow.
   */
  public void removeUpdate(DocumentEvent de)
    { if (editObject instanceof TextContent)
       { TextContent content = (TextContent)editObject;
         try
          { final JTextComponent text = (JTextComponent) displayer.getJComponent(content);

            // The change is announced for the content's owning note. OutlineJTreeModel adds a
            // matching event for the content row, so the tree can recompute that row's height.
            owner._model.fireTreeModelChangedEvent(content);
              
		  // Update size after updating display, otherwise size might be wrong.
             if (de.getDocument() == text.getDocument())
              {
               // This needs to be done in the event thread.
               SwingUtilities.invokeLater(new Runnable()
                 { public void run()
                    {
                     Dimension pSize=text.getPreferredSize();
                     Dimension size =text.getSize();
                     if (!size.equals(pSize))
                      { 
                       text.setSize(pSize);
                      }
                    }
                 });
              }
          }
         catch (DisplayCreationException dce)
          { Debug.println("Can't get JComp: "+dce);
          }
        }
    }

  /** Resizes the component as contents grow.
   */
  public void insertUpdate(DocumentEvent de)
   { removeUpdate(de);
   }
  /**
   * All three kinds of document change are handled the same way.
   */
  public void changedUpdate(DocumentEvent de)
   { removeUpdate(de);
   }
 }

protected static class OutlineTreeCellRenderer extends ProxyTreeCellRenderer
 { private final OutlineContainerDisplay owner;
 
   protected OutlineTreeCellRenderer(OutlineContainerDisplay owner)
    {
    	this.owner=owner;
    }
   public Component getTreeCellRendererComponent(JTree tree, Object value,
                                                 boolean selected, boolean expanded,
                                                 boolean leaf, int row,
                                                 boolean hasFocus)
    {
      Component comp=super.getTreeCellRendererComponent(tree, value, selected, expanded,
       leaf, row, hasFocus);

      Border border;
      // Content rows are drawn with the editor's own component, so a content row looks the same
      // whether or not it is being edited. A note without content is a leaf too, drawn as a title.
      if (value instanceof Content) // we hope editor display is from a pool
       { comp = owner._editor.getTreeCellEditorComponent
		                (tree, value, selected|hasFocus, expanded, leaf, row);
         if (comp instanceof JComponent)
          { Dimension d = comp.getPreferredSize();
            comp.setSize(d);
            if (selected | hasFocus)
             border= new LineBorder(Color.black,1);
            else if (comp instanceof JTextArea)
             border= new LineBorder(Color.white,1);
            else
             border=null;
            ((JComponent)comp).setBorder(border);
          }
       }
      else
       { if (comp instanceof JComponent) // OK, it always is
          {
           // A note title gets a black border only when it is selected without focus.
           if (selected & !hasFocus)
            border= new LineBorder(Color.black,1);
           else
            border=null;
           ((JComponent)comp).setBorder(border);
           // xxx Not sure this is correct way to do it, but it passes some tests
           Font font = comp.getFont();
           if (font != null)
            { int style=row==0 ? Font.BOLD : Font.PLAIN;
              if (font.getStyle()!=style)
               { comp.setFont(new Font(font.getName(),style,font.getSize()));
                 comp.setSize(comp.getPreferredSize());
               }
            }
          }
       }
		  
      return comp;
    }

   /**
    * Content rows are drawn without a leaf icon; a note without content keeps its own.
    */
   public Icon getLeafIcon(Object value, boolean mySelected, int row)
	{
		return value instanceof Note ? super.getLeafIcon(value, mySelected, row) : null;
	}
	
   public Icon getLeafIcon()
    { return null;
    }
 }
}
