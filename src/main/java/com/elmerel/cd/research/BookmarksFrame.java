/*
 * Shows the current user's bookmark tree, built from user.getBookmarks(), with an
 * import/new-folder/trash row above it and an edit area below it. The constructor builds the
 * control, tree and edit panels in that order and then restores the bounds that the last dispose
 * saved. Selecting a tree node calls setBookmarkSelection, which swaps that bookmark's component
 * from the bookmarkDisplays Displayer into the edit panel. While importing is true, the import,
 * New Folder and delete actions do nothing. The static canImport keeps the import button disabled
 * in later frames once an import attempt has failed.
 */
package com.elmerel.cd.research;

import com.elmerel.cd.gui.RoundRectangleButton;
import com.elmerel.cd.research.bookmark.BrowserToolkit;
import com.elmerel.cd.research.bookmark.WebBrowser;
import com.eb.radi.Debug;
import com.eb.radi.Display;
import com.eb.radi.DisplayCreationException;
import com.eb.radi.Displayer;
import com.eb.radi.JTreeDisplayer;
import com.eb.radi.Note;
import com.eb.radi.NoteCard;
import com.eb.radi.NoteDisplay;
import com.eb.radi.Project;
import com.eb.radi.RadiToolkit;
import com.eb.radi.UnremovableNoteException;
import com.eb.radi.User;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.TreePath;

public class BookmarksFrame extends JFrame implements com.eb.radi.RadiWindow {

	static final org.apache.log4j.Category _log =
		org.apache.log4j.Category.getInstance(BookmarksFrame.class);

	/**
	 * Saved by dispose and shared by all frames, so a new frame reopens where the last one closed;
	 * null until the first frame is disposed.
	 */
	private static Rectangle lastPosition;
	/**
	 * Set false once no browsers can be found; later frames then get a disabled import button with
	 * no listener.
	 */
	private static boolean canImport = true;
	private Display display;
	private Displayer bookmarkDisplays;
	private JButton importButton;
	private JButton newFolderButton;
	private JLabel deleteButton;
	private JCheckBox openOnNewBookmark;

	private Component curEditComponent;

	protected JPanel controlPanel;
	protected JPanel bookmarkTreePanel;
	protected JPanel bookmarkEditPanel;
	protected User user = User.getCurrentUser();
	/**
	 * Set true in importBookmarks just before the import thread is created.
	 */
	boolean importing;

	public static Rectangle getLastWindowPosition() {
		return lastPosition;
	}

	public BookmarksFrame() {
		super("Bookmarks");
		setIconImage(RadiToolkit.getIcon("ra_titlebar_icon").getImage());
		createControlPanel();
		createBookmarkTreePanel();
		createBookmarkEditPanel();
		Container content = getContentPane();
		((BorderLayout) content.getLayout()).setVgap(4);
		// The tree panel is null when the display could not be created; the edit panel is always
		// built, so it is added without a check.
		if (controlPanel != null)
			content.add(controlPanel, BorderLayout.NORTH);
		if (bookmarkTreePanel != null)
			content.add(bookmarkTreePanel, BorderLayout.CENTER);
		content.add(bookmarkEditPanel, BorderLayout.SOUTH);
		// pack sizes the components first; setBounds then replaces that size with the saved bounds
		// or the default 260x380 at (30,40).
		pack();
		if (lastPosition != null)
			setBounds(lastPosition);
		else
			setBounds(30, 40, 260, 380);
	}

	protected void createControlPanel() {
		Container controlPanelInner = Box.createHorizontalBox();
		importButton = new RoundRectangleButton("Import...");
		// When canImport is false the button is disabled here and, below, gets no action listener.
		if (!canImport)
			importButton.setEnabled(false);
		newFolderButton = new RoundRectangleButton("New Folder");
		deleteButton =
			new JLabel(RadiToolkit.getIcon("ra_note_trashcan"));
		if (canImport) {
			importButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent ae) {
					importBookmarks();
				}
			});
		}
		newFolderButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent ae) {
				if (importing) {
					return;
				}
				// The folder is always added at the root of the bookmarks and then selected and
				// put into editing so the user can rename it right away.
				Project newFolder = new Project("New Folder");
				Project bookmarks = user.getBookmarks();
				bookmarks.addNote(newFolder);
				JTree tree = getJTree();
				TreePath path = new TreePath(bookmarks.getPathTo(newFolder));
				if (tree != null) {
					// Selected first: the tree's editor renames the selected node.
					tree.setSelectionPath(path);
					tree.startEditingAtPath(path);
				}
			}
		});
		// The trash is an icon JLabel, so clicks come from a mouse listener rather than an action
		// listener.
		deleteButton.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent me) {
				if (importing) {
					return;
				}
				if (me.getClickCount() == 1) {
					final JTree tree = getJTree();
					if (tree != null) {
						final Note selected = getSelectedNote();
						if (selected != null) {
							// The alert, the confirmation and the delete run later on the event
							// thread, which owns the tree, so the mouse handler returns before the
							// user answers.
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									if (!selected.isRemovable()) {
										Dialogs.showAlert(BookmarksFrame.this, "Can't delete \"" + selected + "\"");
									} else {
										if (Dialogs.showConfirm(BookmarksFrame.this, "Are you sure you want to delete \"" + selected + "\" ?")) {
											try {
												// The row above the deleted node is taken before the
												// delete; the loop then walks upward to the nearest
												// Note and stops at row 0. Example: deleting row 5
												// starts at row 4 and selects it if that row holds a
												// Note.
												int row = tree.getSelectionRows()[0] - 1;
												selected.delete();
												while (row > 0) {
													if (tree.getPathForRow(row).getLastPathComponent() instanceof Note)
														break;
													--row;
												}
												tree.setSelectionRow(row);
											} catch (UnremovableNoteException une) {
												une.printStackTrace(Debug.getPrintStream());
											}
										}
									}
								}
							});
						}
					}
				}
			}
		});
		deleteButton.setBorder(new EmptyBorder(3, 3, 3, 3));
		controlPanelInner.add(importButton);
		controlPanelInner.add(newFolderButton);
		controlPanelInner.add(Box.createGlue());
		controlPanelInner.add(deleteButton);
		controlPanel = new JPanel(new BorderLayout());
		controlPanel.setBorder(new EmptyBorder(2, 2, 0, 2));
		controlPanel.add(controlPanelInner, BorderLayout.CENTER);
	}

	/**
	 * Imports from a web browser of the toolkit; used by the Import button and by File > Import.
	 */
	void importBookmarks() {
		// A second import is ignored while the first still runs.
		if (importing) {
			return;
		}

		WebBrowser[] browsers;
		try {
			browsers = BrowserToolkit.getToolkit().getWebBrowsers();
		} catch (Exception e) {
			Dialogs.showAlert(BookmarksFrame.this, "Import bookmark feature not available.", true);
			importButton.setEnabled(false);
			canImport = false;
			return;
		}
		if (browsers.length == 0) {
			Dialogs.showAlert(BookmarksFrame.this, "Unable to locate any supported Web browsers.", true);
			importButton.setEnabled(false);
			canImport = false;
		} else {
			importing = true;
			new ResearchImportCommand.ImportBookmarkThread(BookmarksFrame.this, user, browsers);
		}
	}

	protected void createBookmarkTreePanel() {
		try {
			// The display is registered on the bookmarks with this frame as owner, and dispose
			// unregisters it. If creation throws, display and bookmarkTreePanel stay null and the
			// frame shows no tree.
			display = user.getBookmarks().createDisplay(Display.contentDisplay, this);
			bookmarkTreePanel = new JPanel(new BorderLayout());
			bookmarkTreePanel.setBorder(new BevelBorder(BevelBorder.LOWERED));
			bookmarkTreePanel.add(display.getJComponent());
			JTree tree = getJTree();
			if (tree != null) {
				// Bookmark rows start collapsed, while folder rows keep their expansion.
				collapseNoteNodes(tree);
				tree.addMouseListener(new MouseAdapter() {
					public void mouseClicked(MouseEvent me) {
						// A double click opens the bookmark's reference. Folders are ignored
						// because they are not NoteCards, and so is a click with nothing selected.
						if (me.getClickCount() == 2 && tree.getSelectionPath() != null) {
							Object node = tree.getSelectionPath().getLastPathComponent();
							if (node instanceof NoteCard) {
								NoteCard note = (NoteCard) node;
								_log.debug("mouseClicked where url is '" + note.getReference() + "'");
								RadiToolkit.launchContentIdentifier(note.getReference());
							}
						}
					}
				});
				tree.addTreeSelectionListener(new javax.swing.event.TreeSelectionListener() {
					public void valueChanged(javax.swing.event.TreeSelectionEvent tse) {
						final TreePath path = tse.getPath();
						if (path != null) {
							// Every tree node is assumed to be a Note; folders as well as
							// bookmarks reach setBookmarkSelection.
							final Note note = (Note) path.getLastPathComponent();
							BookmarksFrame.this.setBookmarkSelection(note);
						}
					}
				});
			}
		} catch (DisplayCreationException ex) {
			_log.error("createBookmarkTreePanel exception -> " + ex);
			ex.printStackTrace(System.err);
		}
	}

	protected void createBookmarkEditPanel() {
		// The edit area always asks for a height of 136 pixels, whatever its content; its width
		// comes from the frame's layout.
		bookmarkEditPanel = new JPanel(new BorderLayout()) {
			// keeps a fixed preferred height for the edit area
			public Dimension getPreferredSize() {
				final Dimension d = super.getPreferredSize();
				d.height = 136;
				return d;
			}
		};
		// A missing property counts as "TRUE"; any stored value other than exactly "TRUE" leaves
		// the box unchecked.
		boolean doShow =
			"TRUE".equals(user.getProperty("bookmarks.open", "TRUE"));
		openOnNewBookmark =
			new JCheckBox("Show when a bookmark is added", doShow);
		openOnNewBookmark.addItemListener(new ItemListener() {
			public void itemStateChanged(final ItemEvent ie) {
				boolean selected = (ie.getStateChange() == ItemEvent.SELECTED);
				// Stored as the strings "TRUE"/"FALSE" so the check above reads it back the same
				// way.
				user.setProperty("bookmarks.open", selected ? "TRUE" : "FALSE");
			}
		});
		JPanel p = new JPanel(new BorderLayout());
		p.add(openOnNewBookmark, BorderLayout.CENTER);
		p.setBorder(new EmptyBorder(2, 4, 2, 4));
		bookmarkEditPanel.add(p, BorderLayout.SOUTH);
		// Makes the per-bookmark edit components that setBookmarkSelection places in the edit
		// panel's center; dispose clears them with removeAll.
		bookmarkDisplays = new Displayer(Display.bookmarkDisplay);
	}

	public void closeWindow() {
		dispose();
	}

	public void dispose() {
		// The bounds are saved before super.dispose so the next frame can reopen at this place.
		lastPosition = getBounds();
		if (display != null)
			user.getBookmarks().removeDisplay(this);
		if (bookmarkDisplays != null)
			bookmarkDisplays.removeAll();
		super.dispose();
	}

	protected JTree getJTree() {
		Display jtreeDisplay = display;
		// The tree may be wrapped in a NoteDisplay, so its content display is unwrapped first; any
		// other kind of display yields null, which every caller checks.
		if (jtreeDisplay instanceof NoteDisplay) {
			jtreeDisplay =
				((NoteDisplay) jtreeDisplay).getContentDisplay();
		}
		if (jtreeDisplay instanceof JTreeDisplayer) {
			return ((JTreeDisplayer) jtreeDisplay).getJTree();
		}
		return null;
	}

	protected Note getSelectedNote() {
		final JTree tree = getJTree();
		if (tree == null)
			return null;
		final TreePath path = tree.getSelectionPath();
		if (path == null)
			return null;
		final Note note = (Note) path.getLastPathComponent();
		// The bookmarks root is never reported as selected, so the delete action can't reach it.
		if (note == user.getBookmarks())
			return null;
		return note;
	}

	public void setSelectedBookmark(final Note bookmark) {
		final Note[] path = user.getBookmarks().getPathTo(bookmark);
		// A null path means the note is not under this user's bookmarks.
		if (path == null) {
			Debug.println("Bookmark " + bookmark + " is not a bookmark for " + user);
			return;
		}
		final JTree tree = getJTree();
		if (tree != null)
			tree.setSelectionPath(new TreePath(path));
	}

	protected void setBookmarkSelection(final Note note) {
		if (bookmarkEditPanel != null) {
			// The previous editor is removed first, so a folder selection leaves only the checkbox
			// showing.
			if (curEditComponent != null) {
				bookmarkEditPanel.setVisible(false);
				bookmarkEditPanel.remove(curEditComponent);
				curEditComponent = null;
				bookmarkEditPanel.invalidate();
			}
			if (note instanceof com.eb.radi.Bookmark) {
				try {
					curEditComponent = bookmarkDisplays.getJComponent(note);

					// The panel is hidden while its center changes and shown again before validate
					// lays the frame out anew.
					bookmarkEditPanel.setVisible(false);
					bookmarkEditPanel.add(
						curEditComponent,
						BorderLayout.CENTER);
					curEditComponent.invalidate();
				} catch (DisplayCreationException dce) {
					Debug.println("Bookmark display creation failed: " + dce);
				}
			}
			bookmarkEditPanel.setVisible(true);
			validate();
		}
	}

	private static void collapseNoteNodes(JTree tree) {
		// getRowCount is read on every pass because collapsing a row removes its children's rows.
		for (int row = 0; row < tree.getRowCount(); ++row) {
			if (tree.getPathForRow(row).getLastPathComponent() instanceof NoteCard) {
				tree.collapseRow(row);
			}
		}		
	}
}
