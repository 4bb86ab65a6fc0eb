/*
 * Builds and runs a Swing window that shows a user's projects and bookmarks as trees on the left
 * and the chosen note in a workspace on the right. A tree selection goes to valueChanged and then
 * to setWorkspace, which picks a Displayer by view type and then calls setSelection. setSelection
 * brings every tree, the user's current project and note, and the edit menu into line with that
 * choice. The constructor calls setUser, which hooks this window's selection listener, the shared
 * double-click launcher and one DeletionListener onto the user's trees; deleteUserDisplay removes
 * these hooks when another user replaces it. Menu and toolbar commands enter through
 * doMenuCommand, which acts on whatever EditTracker last saw focused, and closing goes through
 * quit.
 */
package com.elmerel.cd.research;

import com.elmerel.contentfactory.identifiers.URLIdentifier;
import com.eb.radi.Display;
import com.eb.radi.DisplayCreationException;
import com.eb.radi.Displayer;
import com.eb.radi.ExitHandler;
import com.eb.radi.Frontable;
import com.eb.radi.HTMLReport;
import com.eb.radi.IconConstants;
import com.eb.radi.JTreeDisplayer;
import com.eb.radi.Note;
import com.eb.radi.NoteCard;
import com.eb.radi.NoteContainer;
import com.eb.radi.NoteContainerEvent;
import com.eb.radi.NoteContainerListener;
import com.eb.radi.NoteDisplay;
import com.eb.radi.Project;
import com.eb.radi.RadiToolkit;
import com.eb.radi.ReportContainerDisplay;
import com.eb.radi.ReportProjectDisplay;
import com.eb.radi.SizingGadgetFillPanel;
import com.eb.radi.TransferableNote;
import com.eb.radi.User;
import com.eb.util.ComponentTreeListener;
import com.eb.util.EditTracker;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.WindowConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

import org.apache.log4j.Category;

/**
 * Main window. The project tree sits above the bookmark tree on the left, and the workspace on the
 * right shows the selected note in card, report or outline view.
 */
public class ResearchAssistant extends JFrame implements TreeSelectionListener, Frontable, ResearchConstants, IconConstants {

	/**
	 *  Moves the selection to a nearby note when the selected note is removed.
	 */
	private class DeletionListener implements NoteContainerListener {

      public void noteAdded(NoteContainerEvent e) {
      }

      public void noteChanged(NoteContainerEvent e) {
      }

      public void noteContainerMoved(NoteContainerEvent e) {
      }

      /**
       * Acts only when the removed note was the selection. It then selects the sibling just before
       * it, or the note that took its place if it was first, and falls back to the container and
       * then to the default project. Example: removing child 3 of five selects child 2; removing
       * child 0 selects the new child 0, or the container if it is now empty.
       */
      public void noteRemoved(NoteContainerEvent ev) {

         Note selection = getSelection();

         // A selection that is still reachable from the user or from the bookmarks was not taken
         // away, so it stays.
         if (selection == null || user.isAncestorOf(selection)) {
            return;
         }

         if (user.getBookmarks().isAncestorOf(selection)) {
            return;
         }

         // If the container itself is no longer under the user or the bookmarks, no neighbour in
         // it can be shown.
         NoteContainer remaining = (NoteContainer) ev.getSource();
         if (!user.isAncestorOf(remaining) && !user.getBookmarks().isAncestorOf(remaining)) {
            _log.debug("DeletionListener invoking setSelection");
            setSelection(user.getDefaultProject());
            return;
         }

         Note[] changed = ev.getChanged();
         // Indices match the changed notes by position. Without indices, or if the selection is
         // not among the changed notes, the default project is chosen below.
         int indicies[] = ev.getIndicies();
         if (indicies != null) {
            for (int ii = 0; ii < changed.length; ii++) {
               if (changed[ii] != selection) {
                  continue;
               }

               int index = indicies[ii];
               if (index > 0) {
                  index--;
               }
               if (remaining.getChildCount() > index) {
                  _log.debug("DeletionListener invoking setSelection");
                  setSelection(remaining.getChild(index));
               } else {
                  _log.debug("DeletionListener invoking setSelection");
                  setSelection(remaining);
               }
               return;
            }
         }

         _log.debug("DeletionListener invoking setSelection");
         setSelection(user.getDefaultProject());
      }
   }

	protected static final Category _log = Category.getInstance(ResearchAssistant.class);
	/**
	 * Transfer flavor for URLIdentifier objects.
	 */
	static final DataFlavor URL_IDENTIFIER = new DataFlavor(URLIdentifier.class, "URLIdentifier");
	/**
	 * All three start at the toolkit's data directory, and a window opened from another one copies
	 * them.
	 */
	public File currentDirectory;
	public File imageDirectory;
	public File exportDirectory;

	public JRadioButtonMenuItem cardView;

	public JRadioButtonMenuItem reportView;
	/**
	 * getViewType reads the view from whichever of these radio items viewGroup has selected, and
	 * updateView sets them.
	 */
	public JRadioButtonMenuItem outlineView;
	public ButtonGroup viewGroup;

	public JCheckBoxMenuItem toolBarView;
	/**
	 * Builds the tree displays of the user and of the bookmarks; the three private Displayers
	 * below supply the workspace for the card, report and outline views.
	 */
	public Displayer contentDisplays = new Displayer(Display.contentDisplay);

	User user;

	/**
	 * Lock held while doMenuCommand runs a command.
	 */
	private final Object processingEvent = new Object();
	private JPanel toolBarComponent;
	private JPanel projectOutlinePanel;
	private JPanel bookmarkOutlinePanel;
	private JPanel workSpacePanel;
	/**
	 * Counts the windows made since start or since resetWindowNum; it drives each window's title
	 * and opening offset.
	 */
	private static int windowNum;

	/**
	 * Field initializers run after the super call in the constructor, so the title reads the count
	 * before this window adds itself. See the example there.
	 */
	private int thisWindowNum = ++windowNum;

	private Displayer defaultDisplays = new Displayer(Display.defaultDisplay);
	private Displayer reportDisplays = new Displayer(Display.reportDisplay);
	private Displayer outlineDisplays = new Displayer(Display.outlineDisplay);
	/**
	 * What the workspace shows, as set by setWorkspace; setSelection reads both to scroll the
	 * workspace to the selected note.
	 */
	private Displayer workSpaceDisplayer;
	private Note workSpaceNote;
	private NoteContainerListener workSpaceDeletionListener;
	private ComponentTreeListener componentTracker;

   /**
    * Attached by componentTracker as a FocusListener, it records the component that getEditObject
    * hands to cut, copy, paste and delete.
    */
   private EditTracker editTracker;

   // Double-clicking a note card in a tree launches its citation or reference.
   private static MouseAdapter jtreeLauncher = new MouseAdapter() {
      public void mouseClicked(MouseEvent me) {
         if (me.getClickCount() != 2) {
            return;
         }
         JTree tree = (JTree) me.getSource();
         TreePath path = tree.getSelectionPath();
         if (path == null) {
            return;
         }
         Object node = path.getLastPathComponent();
         if (node instanceof NoteCard) {
            NoteCard note = (NoteCard) node;
            if (note.getCitation() != null && note.getCitation().getContentIdentifier() != null) {
               RadiToolkit.launchContentIdentifier(note.getCitation().getContentIdentifier());
            } else if (note.getReference() != null) {
               RadiToolkit.launchContentIdentifier(note.getReference());
            }
         }
      }
   };

	/**
	 * Opens a window for the current user.
	 */
	public ResearchAssistant() {
		this(User.getCurrentUser());
	}
	
	/**
	 *  Make a new ResearchAssistant given this instantiator.
	 *
	 *@param  instantiator  ResearchAssistant that is instantiating new window
	 */
	public ResearchAssistant(ResearchAssistant instantiator) {
		this(instantiator, User.getCurrentUser());
	}

   /**
    * Opens 16 pixels right of and below the instantiating window, with its directories and view.
    * The selection is copied only when both windows show the same user.
    */
   public ResearchAssistant(ResearchAssistant instantiator, User user) {

		this(user);
		Point loc = instantiator.getLocation();
		loc.translate(16, 16);
		this.setLocation(loc);
		this.currentDirectory = instantiator.currentDirectory;
		this.exportDirectory = instantiator.exportDirectory;
		this.imageDirectory = instantiator.imageDirectory;
		// updateView resets the workspace to the current note of this window's user, so the copied
		// selection is applied after it.
		this.updateView(instantiator.getViewType());
		if (instantiator.user == user)
      {
			_log.debug("constructor invoking setSelection");
      	setSelection(instantiator.getSelection());
      }
	}

	public ResearchAssistant(User user) {
		// Example: the first window is titled without a number. The second sees windowNum 1, so it
		// is titled with ":2", and its thisWindowNum then becomes 2.
		super(windowNum == 0 ? "Research Organizer" : "Research Organizer:" + (windowNum + 1));
		_log.debug("constructor where user is '" + user + "'");
		getContentPane().setLayout(new BorderLayout());
		// Each further window opens 16 pixels lower and further right, so window 3 starts at (42,
		// 42). setSize later replaces the 600 by 430 size.
		this.setBounds(10 + (this.thisWindowNum - 1) * 16, 10 + (this.thisWindowNum - 1) * 16, 600, 430);
		// A close request goes to ResearchWindowListener and then to quit, which can keep the
		// window open.
		this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		this.setIconImage(RadiToolkit.getIcon("ra_titlebar_icon").getImage());
		this.currentDirectory = RadiToolkit.getDataDirectory();
		this.exportDirectory = this.currentDirectory;
		this.imageDirectory = this.currentDirectory;

		ResearchMenuFactory factory = new ResearchMenuFactory(this);
		JMenuBar menuBar = factory.createMenuBar();
		JToolBar toolBar = factory.createToolBar();

		RadiToolkit.init(this);

		addWindowListener(new ResearchWindowListener(this));

		componentTracker = new ComponentTreeListener(this);
		editTracker = new EditTracker();

		try {
         // A failure here is logged, and construction goes on.
         componentTracker.addListener(editTracker, FocusListener.class, true);
		} catch (InvocationTargetException ex) {
			_log.error("constructor componentTracker.addListener exception -> " + ex);
			ex.printStackTrace(System.err);
		}

		this.setJMenuBar(menuBar);

		JPanel toolBarPanel = new JPanel(new GridLayout(1, 1));
		toolBarPanel.add(toolBar);
		toolBarComponent = new JPanel();
		toolBarComponent.setLayout(new BoxLayout(toolBarComponent, BoxLayout.X_AXIS));
		toolBarComponent.add(Box.createHorizontalStrut(2));
		toolBarComponent.add(new JLabel(RadiToolkit.getIcon("ra_image_logo")));
		toolBarComponent.add(toolBarPanel);

		getContentPane().add(toolBarComponent, BorderLayout.NORTH);

		this.projectOutlinePanel = new JPanel(new BorderLayout());

		this.bookmarkOutlinePanel = new JPanel(new BorderLayout());

		this.workSpacePanel = new JPanel(new BorderLayout());

		// The project outline sits above the bookmark outline on the left, and the workspace is on
		// the right.
		JSplitPane topDownJSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, this.projectOutlinePanel, this.bookmarkOutlinePanel);
		topDownJSplitPane.setOneTouchExpandable(true);

		JSplitPane leftRightSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, topDownJSplitPane, this.workSpacePanel);
		leftRightSplitPane.setOneTouchExpandable(false);
		leftRightSplitPane.setDividerSize(4);

		getContentPane().add(leftRightSplitPane, BorderLayout.CENTER);

		JPanel sizingGadget = new SizingGadgetFillPanel(800);

		sizingGadget.setBackground(getBackground());
		getContentPane().add(sizingGadget, BorderLayout.SOUTH);
		_log.debug("constructor invoking setUser");
		try {
         // This must come before updateView, which reads the selection through this.user.
         setUser(user);
		} catch (DisplayCreationException ex) {
			_log.error("setUser exception -> " + ex);
			ex.printStackTrace(System.err);
		}
		_log.debug("constructor invoking updateView");
      updateView(VIEW_NOTECARD);

      this.addWindowFocusListener(new ResearchFocusListener(this));

		if (_log.isDebugEnabled()) {
			getContentPane().addComponentListener(new ComponentListener() {
				public void componentHidden(ComponentEvent e) {
				}

				public void componentMoved(ComponentEvent e) {
				}

				public void componentShown(ComponentEvent e) {
				}

				public void componentResized(ComponentEvent e) {
					_log.debug("size is " + getSize());
				}
			});
		}
		// The size and show come before the divider positions because a split pane ignores a
		// proportional location such as 0.667 until it has a size.
		this.setSize(702, 475);
		this.show();

		leftRightSplitPane.setDividerLocation(253);
		topDownJSplitPane.setDividerLocation(0.667);
	}

	/**
	 *  TreeSelectionEvent - sent by the JTree
	 *
	 * @param  tse  parameter
	 */
	public void valueChanged(TreeSelectionEvent tse) {
		// setSelection clears the other trees, which can send events with no new lead path. Those
		// are ignored, so the workspace stays on the note just chosen.
		TreePath path = tse.getNewLeadSelectionPath();
		if (path != null) {
			this.setWorkspace((Note) path.getLastPathComponent());

		}
	}

	/**
	 *  Returns the current user.
	 *
	 * @return    The user value
	 */
	public User getUser() {
		return this.user;
	}

	/**
	 *  Gets the selection attribute of the ResearchAssistant object
	 *
	 * @return    The selection value
	 */
	public Note getSelection() {
		// The selection is stored on the User as its current note, so every window showing that
		// user shares it.
		User u = this.getUser();
		return u == null ? null : u.getCurrentNote();
	}

	/**
	 * Fields pass their text on when they lose the focus. A save by its shortcut moves no focus, so
	 * the focus owner is told of a loss, as in quit(), and of the gain that gives it back.
	 */
	private void passOnFocusedEdit() {
		Component focus = getFocusOwner();
		if (focus != null) {
			focus.dispatchEvent(new FocusEvent(focus, FocusEvent.FOCUS_LOST));
			focus.dispatchEvent(new FocusEvent(focus, FocusEvent.FOCUS_GAINED));
		}
	}

	/**
	 * The focus loss is sent first so that a field still being edited passes on its text before
	 * isModified is checked.
	 */
	public synchronized void quit() {

		Component focus;
		if ((focus = getFocusOwner()) != null) {

			focus.dispatchEvent(new FocusEvent(focus, FocusEvent.FOCUS_LOST));

		}

		if (user.isModified()) {

			// Yes saves and then closes, and No closes without saving. Cancel, or closing the
			// dialog, keeps the window open, as does a Save As dialog cancelled after Yes.
			int choice = JOptionPane.showConfirmDialog(this, "Do you want to save \"" + user + "\" before closing it ?", "", JOptionPane.YES_NO_CANCEL_OPTION);
			if (choice == JOptionPane.YES_OPTION) {

				if (!ResearchUserCommand.saveUserNow(this)) {
					return;
				}

				this.setVisible(false);
				RadiToolkit.exit(this, 0);
				dispose();
			} else if (choice == JOptionPane.NO_OPTION) {

				this.setVisible(false);
				RadiToolkit.exit(this, 0);
				dispose();
			} else if (choice == JOptionPane.CANCEL_OPTION) {
				return;
			}
		} else {

			setVisible(false);
			RadiToolkit.exit(this, 0);
			dispose();
		}

	}

   /**
    * Returns the component EditTracker last recorded. For a tree, it returns the note selected in
    * it, as getJTreeEdit works out.
    */
   synchronized Object getEditObject()
   {
      
		Object edit = editTracker.getEditComponent();
		if (edit instanceof JTree)
      {
			edit = getJTreeEdit((JTree) edit);
      }
		return edit;
	}

	/**
	 * @param  tree  parameter
	 * @return       The JTreeEdit value
	 */
	public Object getJTreeEdit(JTree tree) {
		// A tree that is editing, or that has no selection, is returned as itself. It is neither a
		// text component nor a Note, so cut, copy, paste and delete then do nothing.
		if (tree.isEditing()) {
			return tree;
		}
		TreePath path = tree.getSelectionPath();
		return path == null ? tree : path.getLastPathComponent();
	}

	/**
	 *  Gets the jTree attribute of the ResearchAssistant class
	 *
	 * @param  display  parameter
	 * @return          The jTree value
	 */
	public JTree getJTree(Display display) {
		// Unwraps NoteDisplays one level at a time until it reaches a JTreeDisplayer. Any other
		// display gives null.
		if (display instanceof JTreeDisplayer) {
			return ((JTreeDisplayer) display).getJTree();
		} else if (display instanceof NoteDisplay) {
			return getJTree(((NoteDisplay) display).getContentDisplay());
		}
		return null;
	}

	/**
	 *  Gets the viewType attribute of the ResearchAssistant object
	 *
	 * @return    The viewType value
	 */
	private int getViewType() {
		ButtonModel bm = this.viewGroup.getSelection();
		// The card view is the answer when the card item or no item is selected.
		return bm == this.reportView.getModel() ? VIEW_REPORT :
		         bm == this.outlineView.getModel() ? VIEW_OUTLINE : VIEW_NOTECARD;
	}

	/**
	 * VIEW_NOTECARD selects card, VIEW_REPORT report and VIEW_OUTLINE outline. Other values leave
	 * the radio items alone but still refresh the workspace.
	 */
	private void updateView(int command) {
		switch (command) {
			case VIEW_NOTECARD:
				this.cardView.setSelected(true);
				break;

			case VIEW_REPORT:
				this.reportView.setSelected(true);
				break;

			case VIEW_OUTLINE:
				this.outlineView.setSelected(true);
				break;

		}
		this.setWorkspace(this.getSelection());
		// In report view the report for the selection's root project is rebuilt. This is skipped
		// when the user itself, or a note in no project, is selected.
		if (getSelection() != this.user && command == VIEW_REPORT && getSelection().getRootProject() != null) {
			Project root = getSelection().getRootProject();
			try {
				// The report display is the content display inside the NoteDisplay for the root
				// project. A failed cast or report build is logged, and the workspace already set
				// stays.
				ReportContainerDisplay display = (ReportContainerDisplay) ((NoteDisplay) this.reportDisplays.getDisplay(root)).getContentDisplay();
				HTMLReport report = HTMLReport.getReport(root, true, display);
				report.showHTML();
				display.updateReport();
			} catch (Exception ex) {
				_log.error("updateView exception -> " + ex);
				ex.printStackTrace(System.err);
			}
		}
	}

	/**
	 * For text, Swing cuts the selection to the clipboard and the caret returns to where the
	 * selection began. For a note, a clone goes to the toolkit clipboard before the note itself is
	 * deleted. A failure is logged and shown to the user.
	 */
	private static void cut(ResearchAssistant research) {

		Object target = research.getEditObject();
		if (target instanceof JTextComponent) {

         
			JTextComponent textComp = (JTextComponent) target;
			int selStart = textComp.getSelectionStart();
			textComp.cut();
			textComp.setCaretPosition(selStart);
			research.editTracker.clearEditSelection();
			textComp.requestFocus();
		} else if (target instanceof Note) {
			try {
				Note note = (Note) target;
				note = (Note) note.clone();
				Transferable transfer = new TransferableNote(note);
				RadiToolkit.getClipboard().setContents(transfer, null);
				((Note) target).delete();
			} catch (Exception ex) {
				_log.warn("cut failed", ex);
				Dialogs.showAlert(research, "Can not cut \"" + target + "\"", true);
			}
		}
	}

	/**
	 * A note is copied as a clone, not as the note itself; a text component copies its own
	 * selection.
	 */
	private static void copy(ResearchAssistant research) {

		Object target = research.getEditObject();
		if (target instanceof JTextComponent) {

			JTextComponent textComp = (JTextComponent) target;
			textComp.copy();

			textComp.requestFocus();
		} else if (target instanceof Note) {
			try {
				Note note = (Note) target;
				note = (Note) note.clone();
				Transferable transfer = new TransferableNote(note);
            
               RadiToolkit.getClipboard().setContents(transfer, null);
            
			} catch (Exception ex) {
				_log.warn("copy failed", ex);
            Dialogs.showAlert(research, "Can not copy \"" + target + "\"", true);
			}
		}
	}

	/**
	 * Text components paste their own content. A note target takes a note card or a project from
	 * the system clipboard.
	 */
	private void paste() {
      
		Clipboard systemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		Object target = getEditObject();
		Transferable data = systemClipboard.getContents(target);

		if (target instanceof JTextComponent) {
			_log.debug("paste JTextComponent");
			JTextComponent textComp = (JTextComponent) target;
			textComp.paste();

			textComp.requestFocus();
		} else if (target instanceof Note && data != null) {
			try {
				if (data.isDataFlavorSupported(RadiToolkit.noteCardDataFlavor)) {
					_log.debug("paste note");
					Note note = (Note) data.getTransferData(RadiToolkit.noteCardDataFlavor);
					// A transferred note that already has a parent is cloned, and the clone
					// replaces it in the transferable. Example: a note from cut has no parent and
					// is added as it is; once added it has a parent, so a second paste adds a new
					// clone.
					if (note.getParent() != null) {
						note = (Note) note.clone();
						((TransferableNote) data).setNote(note);
					}
					User.addUserNote(note);
				} else if (data.isDataFlavorSupported(RadiToolkit.projectDataFlavor)) {
					_log.debug("paste project");
					Note note = (Note) data.getTransferData(RadiToolkit.projectDataFlavor);
					if (note.getParent() != null) {
						note = (Note) note.clone();
					}
					// Projects are cloned the same way but are added as projects rather than as
					// user notes.
					ResearchFileCommand.addProject(this, (Project) note);
				} else if (data.isDataFlavorSupported(DataFlavor.stringFlavor)) {
					_log.debug("paste text - not yet implemented ?");
					data.getTransferData(DataFlavor.stringFlavor).toString();
				} else {
					_log.debug("paste unknown - not yet implemented ?");
				}
			} catch (Exception ex) {
				_log.error("paste exception", ex);
			}
		}
	}

	/**
	 * For text, the selection is replaced with nothing. A note is deleted only after confirmation.
	 * The note titled "Unfiled Note Cards" is never deleted, and any failure is shown as an alert.
	 */
	private static void delete(ResearchAssistant research) {

		Object target = research.getEditObject();
		if (target instanceof JTextComponent) {

			((JTextComponent) target).replaceSelection("");
			research.editTracker.clearEditSelection();
		} else if (target instanceof Note) {

			try {
				Note note = (Note) target;
				if ("Unfiled Note Cards".equals(note.getTitle())) {
					return;
				}
				if (Dialogs.showConfirm(research, "Are you sure you want to delete \"" + note + "\" ?")) {

					(note.getParent()).removeNote(note);
					note.delete();
				}
			} catch (Exception ex) {

            Dialogs.showAlert(research, "Can't delete \"" + target + "\"", true);
			}
		}
	}

	/**
	 * Undoes what setUser did for the current user. It unhooks this window from the title, user
	 * and bookmark trees, removes the launcher and the deletion listener, and drops the user's
	 * displays. It must run while this.user is still the old user.
	 */
	public void deleteUserDisplay() throws DisplayCreationException {
		Display userTitleDisplay;
		JComponent userTitleJComponent;
		JTree userTitleTree;
		Display userDisplay;
		JComponent userJComponent;
		JTree userTree;
		Display bookmarkDisplay;
		JComponent bookmarkJComponent;
		JTree bookmarkTree;

		_log.debug("deleteUserDisplay removing user title display");
		userTitleDisplay = user.getDisplay(this);
		userTitleJComponent = userTitleDisplay.getJComponent();

		userTitleTree = getJTree(userTitleDisplay);
		if (userTitleTree != null) {
			userTitleTree.removeTreeSelectionListener(this);
		}

		user.removeDisplay(this);

		_log.debug("deleteUserDisplay removing user display");
		userDisplay = this.contentDisplays.getDisplay(this.user);
		userJComponent = userDisplay.getJComponent();

		userTree = getJTree(userDisplay);
		if (userTree != null)
      {
			userTree.removeTreeSelectionListener(this);
         userTree.removeMouseListener(jtreeLauncher);
      }

		user.removeNoteContainerListener(workSpaceDeletionListener);


		_log.debug("deleteUserDisplay removing bookmark display");
		bookmarkDisplay = this.contentDisplays.getDisplay(this.user.getBookmarks());
		bookmarkJComponent = bookmarkDisplay.getJComponent();

		bookmarkTree = getJTree(bookmarkDisplay);
		if (bookmarkTree != null)
      {
			bookmarkTree.removeTreeSelectionListener(this);
         bookmarkTree.removeMouseListener(jtreeLauncher);
      }
		user.getBookmarks().removeNoteContainerListener(workSpaceDeletionListener);
		this.defaultDisplays.remove(this.user);
	}

   public synchronized void setUser(User newUser) throws DisplayCreationException
   {
		Display userTitleDisplay;
		JComponent userTitleJComponent;
		JTree userTitleTree;
		Display userDisplay;
		JComponent userJComponent;
		JTree userTree;
		Display bookmarkDisplay;
		JComponent bookmarkJComponent;
		JTree bookmarkTree;

		// A single listener is reused for every user, so that the instance removed in
		// deleteUserDisplay is the one that was added.
		if (this.workSpaceDeletionListener == null) {
			this.workSpaceDeletionListener = new DeletionListener();
		}

		// Both outline panels stay hidden while they are rebuilt. The finally block shows them
		// again even if a display cannot be created.
		this.projectOutlinePanel.setVisible(false);

		this.projectOutlinePanel.removeAll();

		this.bookmarkOutlinePanel.setVisible(false);

		this.bookmarkOutlinePanel.removeAll();

		try {
			if (this.user != null) {

				deleteUserDisplay();
			}

			// The new user becomes current before its displays are created.
			User.setCurrentUser(newUser);
			this.user = newUser;

			_log.debug("setUser creating user title display");
			userTitleDisplay = newUser.createDisplay(Display.titleDisplay, this);
			userTitleJComponent = userTitleDisplay.getJComponent();

			userTitleTree = getJTree(userTitleDisplay);
			if (userTitleTree != null) {
				userTitleTree.addTreeSelectionListener(this);
			}

			_log.debug("setUser creating user display");
			userDisplay = this.contentDisplays.getDisplay(newUser);
			userJComponent = userDisplay.getJComponent();

			userTree = getJTree(userDisplay);
			if (userTree != null)
         {
				userTree.addTreeSelectionListener(this);
            userTree.addMouseListener(jtreeLauncher);
         }

			this.projectOutlinePanel.add(userTitleJComponent, BorderLayout.NORTH);
			this.projectOutlinePanel.add(userJComponent, BorderLayout.CENTER);
			newUser.addNoteContainerListener(this.workSpaceDeletionListener);

			_log.debug("setUser creating bookmark display");
			bookmarkDisplay = this.contentDisplays.getDisplay(newUser.getBookmarks());
			bookmarkJComponent = bookmarkDisplay.getJComponent();


			bookmarkTree = getJTree(bookmarkDisplay);
			if (bookmarkTree != null) {
				bookmarkTree.addTreeSelectionListener(this);
            bookmarkTree.addMouseListener(jtreeLauncher);
            // The bookmarks root is hidden, so only its children appear as top rows.
            bookmarkTree.setRootVisible(false);
			}

			this.bookmarkOutlinePanel.add(bookmarkJComponent, BorderLayout.CENTER);
			newUser.getBookmarks().addNoteContainerListener(this.workSpaceDeletionListener);


			// A new user always opens with the user itself shown in the card view.
			setWorkspace(this.user);
		} finally {

			this.projectOutlinePanel.setVisible(true);

			this.bookmarkOutlinePanel.setVisible(true);
		}
	}

	/**
	 *  Shows the given note in the workspace panel using the current view.
	 *
	 * @param  note  parameter
	 */
	protected void setWorkspace(Note note) {
		_log.debug("setWorkspace(" + note + ")");
		int viewType = getViewType();
		// A null note, or a User, falls back to this window's user in the card view.
		if (note == null || (note instanceof User)) {
			note = this.user;
			viewType = VIEW_NOTECARD;
		} else if (note.getRootProject() == null) {
			// A note in no project, such as a bookmark right under the bookmarks, has no report
			// or outline and shows as a card.
			viewType = VIEW_NOTECARD;
		}
		switch (viewType) {
			default:
			case VIEW_NOTECARD:
				this.workSpaceDisplayer = this.defaultDisplays;
				this.workSpaceNote = note;
				break;

			case VIEW_REPORT:
				this.workSpaceDisplayer = this.reportDisplays;
				// The report and outline views show the whole root project; setSelection then
				// scrolls that display to the chosen note.
				this.workSpaceNote = note.getRootProject();
				break;
			case VIEW_OUTLINE:
				this.workSpaceDisplayer = this.outlineDisplays;
				this.workSpaceNote = note.getRootProject();
				break;
		}

		try {
			// The panel is hidden while its child is swapped and shown again in finally. If
			// display creation fails, it is shown empty.
			this.workSpacePanel.setVisible(false);
			this.workSpacePanel.removeAll();
			this.workSpacePanel.add(this.workSpaceDisplayer.getJComponent(this.workSpaceNote), BorderLayout.CENTER);
			_log.debug("setWorkspace invoking setSelection");
			// The selection is set after the new display is added, so that setSelection scrolls
			// the display that is now showing.
			setSelection(note);
			this.workSpacePanel.validate();
		} catch (DisplayCreationException ex) {
			_log.error("Can't create workspace display: " + ex);
			ex.printStackTrace(System.err);
		} finally {
			this.workSpacePanel.setVisible(true);
		}
	}

	/**
	 *  Selects the given note in the matching tree and makes it the current note.
	 *
	 * @param  note  parameter
	 */
	public void setSelection(Note note)
      {

         JTree tree = null;

         Project bookmarks = user.getBookmarks();
         // The tree is chosen in this order: the bookmarks tree if the note lies under the
         // bookmarks, then the title tree for the user itself with the path root to user, then the
         // user's project tree.
         Object[] path = bookmarks.getPathTo(note);
         
         _log.debug("setSelection(" + note + ")");

         try
         {
            JTree userNameTree = this.getJTree(this.user.getDisplay(this));
            JTree bookmarkTree = this.getJTree(this.contentDisplays.getDisplay(bookmarks));
            JTree userTree = this.getJTree(this.contentDisplays.getDisplay(this.user));
            if (path != null)
            {
               tree = bookmarkTree;
            }
            else if (note == this.user) 
            {
               tree = userNameTree;
               if (tree != null)
               {
                  path = new Object[]{tree.getModel().getRoot(), note};
               }
            }
            else if ((path = this.user.getPathTo(note)) != null)
            {
               
					tree = userTree;
            }
            
            // The current project becomes the note itself if it is a Project, otherwise its parent
            // if that is a Project. A note whose parent is not a Project leaves the current
            // project and note as they were.
            if (note == this.user) 
            {
               this.user.setCurrentProject(null);
					this.user.setCurrentNote(this.user);
            }
            else if (note != null)
            {
               Project proj = null;
               if (note instanceof Project) 
               {
                  proj = (Project) note;
               }
               else
               {
                  NoteContainer container = note.getParent();
                  if (container instanceof Project)
                  {
                     proj = (Project) container;
                  }
               }
               if (proj != null)
               {
                  this.user.setCurrentProject(proj);
                  this.user.setCurrentNote(note);
               }
            }
            if (tree != null)
            {
               TreePath treePath = new TreePath(path);
               // The parent path is expanded so the selected row can be shown. Example: the path
               // [root, project, note] expands [root, project].
               if (path.length > 1)
               {
                  Object[] parentPath = new Object[path.length - 1];
                  System.arraycopy(path, 0, parentPath, 0, parentPath.length);
                  tree.expandPath(new TreePath(parentPath));
               }
               tree.setSelectionPath(treePath);
               // Only one of the three trees keeps a selection. Each other tree first stops any
               // edit in progress and then has its selection cleared.
               if (tree != userNameTree && userNameTree != null)
               {
                  userNameTree.stopEditing();
                  userNameTree.clearSelection();
               }
               if (tree != bookmarkTree && bookmarkTree != null)
               {
                  bookmarkTree.stopEditing();
                  bookmarkTree.clearSelection();
               }
               if (tree != userTree && userTree != null)
               {
                  userTree.stopEditing();
                  userTree.clearSelection();
               }
            }
            // A recorded text selection is dropped unless the chosen tree is itself editing.
            if (this.getEditObject() instanceof JTextComponent && (tree == null || !tree.isEditing()))
            {
               this.editTracker.clearEditSelection();
            }
            // When the workspace shows a project, its tree loses its own selection and is scrolled
            // to the note. If the note is that project, the view scrolls back to the top left
            // corner. A report display without a tree scrolls to the note instead.
            if (this.workSpaceNote instanceof Project)
            {
               try
               {
                  Display wsDisplay = this.workSpaceDisplayer.getDisplay(this.workSpaceNote);
                  tree = this.getJTree(wsDisplay);
                  if (tree != null)
                  {
						tree.stopEditing();
						tree.clearSelection();
						path = ((Project) this.workSpaceNote).getPathTo(note);
						if (path != null)
                  {
							tree.scrollPathToVisible(new TreePath(path));
							if (this.workSpaceNote == note)
							{
								Display spDisplay = wsDisplay;
								if (spDisplay instanceof NoteDisplay) {
									spDisplay = ((NoteDisplay) spDisplay).getContentDisplay();
								}
								JComponent comp = spDisplay.getJComponent();
								if (comp instanceof JScrollPane)
								{
									JScrollPane pane = (JScrollPane) comp;
									JScrollBar sb = pane.getVerticalScrollBar();
									if (sb != null)
									{
										sb.setValue(sb.getMinimum());
									}
									sb = pane.getHorizontalScrollBar();
									if (sb != null)
									{
										sb.setValue(sb.getMinimum());
									}
								}
							}
						}
               }
               else if (wsDisplay instanceof ReportProjectDisplay)
               {
                  ReportProjectDisplay rpDisplay = (ReportProjectDisplay)wsDisplay;
                  
						rpDisplay.scrollToNote(note);
					}
				} catch (DisplayCreationException ex)
            {
               _log.error("Can't find workspace display: " + ex);
               ex.printStackTrace(System.err);
				}
			}

			_log.debug("setSelection invoking enableMenus");
         // If a display cannot be found, the catch below skips this menu update.
         enableMenus();
		}catch (DisplayCreationException dce)
      {
         _log.error("setSelection DisplayCreationException", dce);
      }
	}

	/**
	 *  Enables the edit menu actions according to the current selection.
	 */
	public void enableMenus() {
		_log.debug("enableMenus");
		try {
			Note note = getSelection();
			// Delete, copy and paste are off only for the user; cut is also off for projects.
			boolean isNotProject = !(note instanceof Project);
			boolean isNotUser = !(note instanceof User);
			ResearchMenuFactory.getMenuAction(EDIT_DELETE).setEnabled(isNotUser);
			ResearchMenuFactory.getMenuAction(EDIT_CUT).setEnabled(isNotUser && isNotProject);
			ResearchMenuFactory.getMenuAction(EDIT_COPY).setEnabled(isNotUser);
			ResearchMenuFactory.getMenuAction(EDIT_PASTE).setEnabled(isNotUser);
		} catch (Exception ex) {
			_log.error("enableMenus exception", ex);
		}
		_log.debug("enableMenus done");
	}

	/**
	 *  Dispatches a menu or toolbar command.
	 *
	 * @param  command  parameter
	 */
	public synchronized void doMenuCommand(int command) {
		// Every command runs under both the window lock and processingEvent, and the menus are
		// refreshed after each command.
		_log.debug("doMenuCommand");
		synchronized (this.processingEvent) {


			switch (command) {
				case EDIT_DELETE:
					delete(this);
					break;
				case EDIT_CUT:
					cut(this);
					break;
				case EDIT_COPY:
					copy(this);
					break;
				case EDIT_PASTE:
					paste();
					break;
				case VIEW_NOTECARD:
				case VIEW_REPORT:
				case VIEW_OUTLINE:
					updateView(command);
					break;
				case VIEW_SHOW_TOOLBAR:
					this.toolBarComponent.setVisible(this.toolBarView.getState());
					break;
				case FORMAT_JUSTIFY_LEFT:
				case FORMAT_JUSTIFY_CENTER:
				case FORMAT_JUSTIFY_RIGHT:
					// Left, center and right are the justification values 0, 1 and 2.
					getSelection().setAttribute(Note.Attributes.JUSTIFICATION, new Integer(command - FORMAT_JUSTIFY_LEFT));
					break;
				case FORMAT_INDENT:
				case FORMAT_OUTDENT:
					// One step in or out; the indent never goes below 0.
					int indent = ((Number) getSelection().getAttribute(Note.Attributes.INDENT)).intValue() + (command == FORMAT_INDENT ? 1 : -1);
					getSelection().setAttribute(Note.Attributes.INDENT, new Integer(Math.max(indent, 0)));
					break;
				case FILE_NEW_TEXT_NOTECARD:
					// A new text card starts empty, under the user's next card name, and is added
					// through User.addUserNote.
					NoteCard note = new NoteCard(this.user.getNewNoteCardName());
					note.setText("");
					User.addUserNote(note);
					break;
				case FILE_NEW_IMAGE_NOTECARD:
					ResearchImportCommand.importImageNoteCard(this);
					break;
				case FILE_NEW_PROJECT:
					ResearchFileCommand.newProject(this);
					break;
				case FILE_NEW_USER:
					ResearchUserCommand.newUser(this);
					break;
				case FILE_OPEN_USER:
					ResearchUserCommand.openUser(this);
					break;
				case FILE_SAVE_USER:
					passOnFocusedEdit();
					ResearchUserCommand.saveUser(this);
					break;
				case FILE_SAVE_USER_AS:
					passOnFocusedEdit();
					ResearchUserCommand.saveUserAs(this);
					break;
				case FILE_EXPORT_HTML:
					ResearchFileCommand.exportHTMLReport(this, false);
					break;
				case FILE_EXPORT_PLAIN:
					ResearchFileCommand.exportPlainTextReport(this);
					break;
				case FILE_EXPORT_IMAGES:

					ResearchFileCommand.exportHTMLReport(this, true);
					break;
				case FILE_PRINT:
					ResearchFileCommand.printReport(this);
					break;
				case FILE_QUIT:
					this.quit();

					break;
            case FILE_IMPORT:
               ResearchImportCommand.importBookmarks(this);
               break;
				case EDIT_CITATIONS:
					CitationListEditor.showEditor(this.user);
					break;
            case FILE_SAVE_SELECTION_AS:
               ResearchFileCommand.saveSelectionAs(this);
               break;
			}
			_log.debug("doMenuCommand invoking enableMenus");
			enableMenus();
		}
		_log.debug("doMenuCommand done");
	}

	public static void resetWindowNum()
	{
		// The next window made gets the title without a number and the first opening position
		// again.
		windowNum = 0;
	}

	public static void main(String[] args) 
   {
		// The program ends when its last organizer window quits, even while windows such as the
		// bookmarks are still open.
		RadiToolkit.setExitHandler(new ExitHandler() {
			public void exit(int status) {
				System.exit(status);
			}

			public void exitCancel(int status) {
			}
		});
		RadiToolkit.switchToResearchAssistant();
	}
}
