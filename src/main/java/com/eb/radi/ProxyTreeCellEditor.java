package com.eb.radi;

import com.eb.util.CustomIconTreeCellEditor;
import com.eb.util.JTextEditListener;
import com.eb.util.SpecialFocusListener;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;

import org.apache.log4j.Category;

class ProxyTreeCellEditor extends CustomIconTreeCellEditor
	implements ProxyListener, ChangeListener, CellEditorListener {

	/**
	 * Shared by all instances and looked up once, on the first setValue call.
	 */
	private static java.lang.reflect.Field _delegateField;

	private static final Category LOG = 
		Category.getInstance(ProxyTreeCellEditor.class);

	protected ProxyTextField _textField;
	protected Displayable _displayable;

	ProxyTreeCellEditor(JTree tree, DefaultTreeCellRenderer renderer) {
		super(tree, renderer);
	}
	
	//--- Sets up the tree cell editor with its own special text field,
	//--- whose edits are pushed into the proxy display of the edited node.
	
	protected TreeCellEditor createTreeCellEditor() {
		Border aBorder = new LineBorder(Color.black, 1);
		// Edits flow from the text field to stateChanged, then fireTitleChanged, then the proxy
		// display's TITLE attribute.
		_textField = new ProxyTextField(this, aBorder);
		// Reports edits of the text field back through stateChanged
		new JTextEditListener(_textField, this);

		DefaultCellEditor editor = new ProxyCellEditor(this, _textField);

		// Registered so the displayable can be released whenever editing ends.
		editor.addCellEditorListener(this);
		// A single click starts editing.
		editor.setClickCountToStart(1);
		return editor;
	}

	protected Container createContainer() {
		return new ProxyEditContainer(this);
	}

	static class ProxyEditContainer extends DefaultTreeCellEditor.EditorContainer {

		private final ProxyTreeCellEditor owner;

		ProxyEditContainer(ProxyTreeCellEditor owner) {
			owner.super();
			this.owner = owner;
		}

		public Dimension getPreferredSize() {
			Dimension dim = super.getPreferredSize();
			if( owner.getEditingComponent() != null) {
				// While an editor component is showing, the container grows 2 pixels each way,
				// e.g. 120x18 becomes 122x20.
				dim.width += 2;
				dim.height += 2;
			}
			return dim;
		}
	}

	public boolean isCellEditable(EventObject event) {
		boolean retValue = super.isCellEditable(event);
		// A Note that is not removable is never editable; other nodes keep the superclass result.
		Object node = getEditNode(event);
		if (retValue && node instanceof Note) {
			retValue &= ((Note) node).isRemovable();  //only removable notes can be edited
		}
		return retValue;
	}

	/**
	 * The node an edit starts on: the one under the mouse for a click, otherwise the selected one
	 * at lastPath, which the edit timer and the edit key start on. _displayable is still the node
	 * of the previous edit at this point.
	 */
	Object getEditNode(EventObject event) {
		TreePath path = lastPath;
		if (event instanceof MouseEvent)
			path = tree.getPathForLocation(((MouseEvent) event).getX(), ((MouseEvent) event).getY());
		return (path == null) ? null : path.getLastPathComponent();
	}

	/*	Switches to the given displayable and returns its proxy display.	*/
	protected synchronized Display setDisplayable(Displayable displayable) {
		if (_displayable != displayable) {
			if (_displayable != null)
				_displayable.removeDisplay(this);
			_displayable = displayable;
		}
		if (_displayable != null) {
			try {
				return createDisplay();
			} catch (DisplayCreationException dce) {
				Debug.println("ProxyTreeCellEditor: " +  dce);
				_displayable = null;
			}
		}
		return null;
	}

	protected Display createDisplay() throws DisplayCreationException {
		// Reuses this editor's existing display or creates a proxy one. Either way it must be a
		// ProxyDisplay, and this editor becomes its listener.
		Display display = _displayable.getDisplay(this);
		if (display == null) {
			 display = _displayable.createDisplay(Display.proxyDisplay, this);
		}
		((ProxyDisplay) display).setProxyListener(this);
		return display;
	}

	protected void fireTitleChanged() {
		Displayable displayable = _displayable;
		if (displayable != null) {
			//---Push the edited title into the proxy display
			ProxyNoteDisplay display = (ProxyNoteDisplay) displayable.getDisplay(this);
			if (display != null) {
				display.setAttribute(Note.Attributes.TITLE, _textField.getText());
			}
		}
	}

	//---Proxy Listener Events : 
	//---Proxy events that change the content fire events to this object
	//---Which pushes those changes into the editor.  

	public void proxyAttributeChanged(Display display, int attribute, Object value) {
		// Only title changes reach the editor. Other attributes, and any change arriving before
		// the text field exists, are ignored.
		if (_textField != null) {
			switch (attribute) {
				case Note.Attributes.TITLE :
					((ProxyCellEditor)realEditor).setValue(value);
			}
		}
	}
	public void proxyNoteDeleted(Display display, NoteContainer parent, int index) {
	}
	//--- Interface ChangeListener  ---
	 
	//---Capture events from the proxy frontend that indicate that the user has entered
	//---text into the tree editor.  Passes the new title on to the proxy display
	public void stateChanged(ChangeEvent changeEvent) {
		Object source = changeEvent.getSource();
		// Only edits from this editor's own text field are passed on.
		if (source == _textField) {
			fireTitleChanged();
		}
	}

	//-- CellEditorListener
	public void editingStopped(ChangeEvent changeEvent) {
		//uneregister the listener
		setDisplayable(null);
	}
	/**
	 * Cancelling is handled like stopping: the displayable is released.
	 */
	public void editingCanceled(ChangeEvent changeEvent) {
		editingStopped(changeEvent);
	}
	
	static class ProxyCellEditor extends DefaultCellEditor {

		private final ProxyTreeCellEditor owner;

		ProxyCellEditor(ProxyTreeCellEditor owner, JTextField tfield) {
			super(tfield);
			this.owner = owner;
		};

		public Component getTreeCellEditorComponent(JTree myTree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row) {
			Displayable displayable;
			// Tree nodes are unwrapped to their user object; any other value must itself be
			// Displayable, or the cast throws.
			if (value instanceof DefaultMutableTreeNode) {
				Object object = ((DefaultMutableTreeNode)value).getUserObject();
				if (LOG.isDebugEnabled())
					LOG.debug("value = " +  object + "  class = " +  object.getClass());
				displayable = (Displayable) object;
			}
			else {
				displayable = (Displayable)value;
			}
			// Switches the proxy display to the edited node before the superclass fills in the
			// field.
			owner.setDisplayable(displayable);
			// Chain up
			return super.getTreeCellEditorComponent(myTree, value, isSelected, expanded, leaf, row);
		}

		// Sets the editor value through DefaultCellEditor's protected "delegate" field
		void setValue(Object value) {
			// If the delegate field cannot be reached, the failure is only printed and the field
			// text is left unchanged.
			try {
				if  (_delegateField == null) {
					Class cls = DefaultCellEditor.class;
					_delegateField = cls.getDeclaredField("delegate");
				}
				
				DefaultCellEditor.EditorDelegate delegateObject = (DefaultCellEditor.EditorDelegate)_delegateField.get(this);
				delegateObject.setValue(value);
			}
			catch (NoSuchFieldException nsfe) {
				Debug.println("Can't get \"delegate\" field. " + nsfe);
			}
			catch (IllegalAccessException iae) {
				Debug.println("Bummer...access to \"delegate\" field denied.");
			}
		}
	}

	public static class ProxyTextField extends DefaultTreeCellEditor.DefaultTextField {

		protected FocusListener specialFocusListener;

		private final ProxyTreeCellEditor owner;

		ProxyTextField(ProxyTreeCellEditor owner, Border border) {
			owner.super(border);
			this.owner = owner;
		}

		public synchronized void addFocusListener(FocusListener fl) {
			// Special focus listeners are kept apart so processFocusEvent can order them around
			// normal dispatch. Enabling the mask makes sure focus events arrive even when no
			// normal listener is registered.
			if (fl instanceof com.eb.util.SpecialFocusListener) {
				specialFocusListener = AWTEventMulticaster.add(specialFocusListener, fl);
				enableEvents(AWTEvent.FOCUS_EVENT_MASK);
			}
			else {
				super.addFocusListener(fl);
			}
		}

		public synchronized void removeFocusListener(FocusListener fl) {
			if (fl instanceof com.eb.util.SpecialFocusListener) {
				specialFocusListener = AWTEventMulticaster.remove(specialFocusListener, fl);
				// The mask is dropped with the last special listener; normal listeners are still
				// served because AWT delivers to registered listeners regardless of the mask.
				if (specialFocusListener == null)
					disableEvents(AWTEvent.FOCUS_EVENT_MASK);
			}
			else {
				super.removeFocusListener(fl);
			}
		}

		protected void processFocusEvent(FocusEvent fe) {
			FocusListener fl = specialFocusListener;
			switch(fe.getID()) {
				case FocusEvent.FOCUS_GAINED:

					// On focus gain, normal listeners run first and the special one after them.
					super.processFocusEvent(fe);
					if (fl != null) 
						fl.focusGained(fe);
					break;

				case FocusEvent.FOCUS_LOST:

					// On focus loss the order is reversed: the special listener runs first, and
					// losing focus always ends tree editing.
					if (fl != null) 
						fl.focusLost(fe);
					super.processFocusEvent(fe);

					owner.stopTreeEditing();
					break;
			}
		}
	}

	void stopTreeEditing() {
		tree.stopEditing();
	}

	Component getEditingComponent() {
		return editingComponent;
	}



}
