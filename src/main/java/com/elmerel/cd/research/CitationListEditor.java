/*
 * Edits the citation templates of one user in a dialog, with one dialog per user kept in a static
 * table. getEditor creates it on demand, parented to that user's Research Assistant window when
 * there is one. The template list and its New/Delete buttons sit on top. Any change of list
 * selection, or a new template, goes through setSelection, which puts that template's display in
 * the lower panel and enables Delete. Closing the window removes the dialog from the table and
 * disposes it, which releases its displays and list model.
 */
package com.elmerel.cd.research;

import com.eb.radi.CitationListModel;
import com.eb.radi.CitationTemplate;
import com.eb.radi.Debug;
import com.eb.radi.DefaultTemplateDisplay;
import com.eb.radi.Display;
import com.eb.radi.DisplayCreationException;
import com.eb.radi.Displayer;
import com.eb.radi.RadiToolkit;
import com.eb.radi.User;
import com.eb.util.SmartBorderLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;

public class CitationListEditor extends JDialog {

	/**
	 * Keyed by User; getEditor is synchronized around reads and writes.
	 */
	private static final Hashtable editors = new Hashtable();
	/**
	 * A single listener shared by every editor; windowActivated makes the dialog's user the
	 * current user.
	 */
	private static java.awt.event.WindowListener dialogCloser;
	private Dimension minimumSize;
	private final User user;
	private CitationTemplate selection;
	private JList list;
	private JButton newButton;
	private JButton deleteButton;
	private JPanel citationContainer;
	private Displayer templateDisplays;

	protected static java.awt.event.WindowListener getDialogCloser() {
		if (dialogCloser == null) {
			dialogCloser = new java.awt.event.WindowAdapter() {
				public void windowClosing(java.awt.event.WindowEvent we) {
					CitationListEditor editor = (CitationListEditor) we.getSource();
					// Disposed too, so its list and displays stop listening to the user.
					closeCitationListEditor(editor.user);
				}

				public void windowActivated(java.awt.event.WindowEvent we) {
					CitationListEditor editor = (CitationListEditor) we.getSource();
					User.setCurrentUser(editor.user);
				}
			};
		}
		return dialogCloser;
	}

	public static CitationListEditor showEditor(User user) {
		CitationListEditor editor = getEditor(user);
		editor.show();
		return editor;
	}

	/**
	 * Returns the same dialog for the same user until closeCitationListEditor removes it.
	 */
	public synchronized static CitationListEditor getEditor(User user) {
		CitationListEditor editor = (CitationListEditor) editors.get(user);
		if (editor == null) {
			ResearchAssistant ra = RadiToolkit.getResearchAssistantWindowForUser(user);
			if (ra == null)
				editor = new CitationListEditor(user);
			else
				editor = new CitationListEditor(user, ra);
			editor.addWindowListener(getDialogCloser());
			editors.put(user, editor);
		}
		return editor;
	}

	public static void closeCitationListEditor(User user) {
		if (user != null) {
			// Removed from the table before disposing, so a later getEditor builds a fresh dialog.
			CitationListEditor editor = (CitationListEditor) editors.remove(user);
			if (editor != null)
				editor.dispose();
		}
	}

	private CitationListEditor(User user) {
		this.user = user;
		init();
	}

	private CitationListEditor(User user, ResearchAssistant ra) {
		super(ra);
		this.user = user;
		init();
	}

	private void init() {
		setTitle("Edit Citation Sources for " + user.getTitle());
		createGUI();
		pack();
		// The fixed size replaces the packed size.
		setSize(460, 348);
	}

	public void show() {
		super.show();
	}

	protected void createGUI() {
		templateDisplays = new Displayer(Display.defaultDisplay);
		Container content = getContentPane();
		((BorderLayout) content.getLayout()).setVgap(6);
		if (content instanceof JComponent)
			((JComponent) content).setBorder(new EmptyBorder(8, 8, 8, 8));

		// One column of equal-height buttons, wrapped below in a flow-layout panel so they keep
		// their preferred size instead of stretching.
		JPanel buttons = new JPanel(new GridLayout(0, 1, 0, 3));
		newButton = new JButton("New");
		newButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent ae) {
				CitationTemplate t = new CitationTemplate();
				t.setName("new citation source");
				user.addTemplate(t);
				// Passing true selects the new template's name in its display, ready for typing.
				setSelection(t, true);
			}
		});
		buttons.add(newButton);
		deleteButton = new JButton("Delete");
		deleteButton.setEnabled(false);
		deleteButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent ae) {
				// Get selected index to set next one after delete is processed
				int index = list.getSelectedIndex();
				user.deleteTemplate(selection);
				// Set selected index (based on previous selected index)
				int size = list.getModel().getSize();
				// The size is read after the delete. Example: with three templates, deleting index
				// 2 selects index 1, deleting index 0 selects the new index 0, and an empty list
				// clears the selection, which in turn disables Delete.
				if (size == 0) {
					// No selection
					list.setSelectedIndex(-1);
				} else {
					// Select the previous line
					if (index > 0)
						index--;
					list.setSelectedIndex(index);
				}
			}
		});
		buttons.add(deleteButton);
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(buttons);

		JPanel center = new JPanel(new BorderLayout(6, 2));
		center.add(createList(), BorderLayout.CENTER);
		center.add(buttonPanel, BorderLayout.EAST);
		content.add(center, BorderLayout.CENTER);

		citationContainer =
			new JPanel(new BorderLayout()) {
				// Fixed 3-pixel insets around the template display.
				Insets insets = new Insets(3, 3, 3, 3);
				public Insets getInsets() {
					return insets;
				}
			};

		JPanel south = new JPanel(new SmartBorderLayout()) {
			// The lower panel always asks for 440x207.
			public Dimension getPreferredSize() {
				return new Dimension(440, 207);
			}
		};
		south.setBorder(new BevelBorder(BevelBorder.LOWERED));
		south.add(citationContainer, BorderLayout.NORTH);
		content.add(south, BorderLayout.SOUTH);
	}

	protected Component createList() {
		list = new JList(new CitationListModel(user));
		list.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
			public void valueChanged(javax.swing.event.ListSelectionEvent lse) {
				setSelection((CitationTemplate) list.getSelectedValue(), false);
			}
		});
		return new JScrollPane(list);
	}

	public void setSelection(CitationTemplate selection, boolean selectName) {
		// This early return also ends the round trip caused by setSelectedValue below, which fires
		// the list listener with the same template.
		if (this.selection == selection)
			return;
		CitationTemplate oldSelection = this.selection;
		this.selection = selection;
		if (citationContainer != null) {
			try {
				if (oldSelection != null) {
					citationContainer.remove(templateDisplays.getJComponent(oldSelection));
				}
			} catch (DisplayCreationException dce) {
				Debug.println("Exception removing citation template: " + dce);
			}
			try {
				if (selection != null) {
					citationContainer.add(templateDisplays.getJComponent(selection));
					// The cast assumes the default display kind given to templateDisplays in
					// createGUI.
					DefaultTemplateDisplay display =
						(DefaultTemplateDisplay) templateDisplays.getDisplay(selection);
					citationContainer.add(display.getJComponent());
					display.selectName(selectName);
					citationContainer.repaint();
				}
			} catch (DisplayCreationException dce) {
				Debug.println("Exception adding citation template: " + dce);
			}
			citationContainer.invalidate();
			validate();
		}
		list.setSelectedValue(selection, true);
		// Delete is only enabled while a template is selected.
		deleteButton.setEnabled(selection != null);
	}

	public void dispose() {
		// Called from closeCitationListEditor; the list model is disposed so it no longer follows
		// the user's templates.
		templateDisplays.removeAll();
		if (list != null)
			((CitationListModel) list.getModel()).dispose();
		super.dispose();
	}

	public Dimension getMinimumSize() {
		return minimumSize();
	}

	public Dimension minimumSize() {
		if (minimumSize == null)
			minimumSize = new Dimension(200, 300);
		return minimumSize;
	}

	/**
	 * AWT's setBounds delegates to reshape, so each resize is clamped to at least 200x300.
	 * Example: a request for 150x400 becomes 200x400.
	 */
	public void reshape(int x, int y, int width, int height) {
		Dimension minSize = minimumSize();
		if (width < minSize.width)
			width = minSize.width;
		if (height < minSize.height)
			height = minSize.height;
		super.reshape(x, y, width, height);
	}

}
