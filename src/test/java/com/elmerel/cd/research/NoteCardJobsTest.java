/*
 * Exercises note cards, projects and the Edit and Format menus in the ResearchAssistant main
 * window, sending Swing events or menu command numbers on the event thread through the Ui helpers.
 * Each test opens a window for a new current user, keeps that user's default project as unfiled,
 * and waits for the window to take the focus, because the menu, toolbar and key tests act on the
 * focused component. Every window is closed after each test. The helpers at the end make cards,
 * open menus, press toolbar buttons, select and focus tree nodes, start in-place editing and drag
 * rows, and each one waits or flushes so that the next assertion sees the result.
 */
package com.elmerel.cd.research;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.eb.radi.Bookmark;
import com.eb.radi.Note;
import com.eb.radi.NoteCard;
import com.eb.radi.NoteContainer;
import com.eb.radi.Project;
import com.eb.radi.RadiToolkit;
import com.eb.radi.User;
import com.eb.testutil.Ui;
import com.elmerel.contentfactory.identifiers.URLIdentifier;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Note cards and projects as a user makes, edits, moves and formats them in the main window.
 */
public class NoteCardJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ResearchAssistant ra;
    private User user;
    /**
     * The user's default project; the assertions treat it as the user's first child, which is
     * never deleted.
     */
    private Project unfiled;

    @Before
    public void open() throws Exception {
        // A fresh user for each test: the users outlive the windows within this JVM.
        ra = Ui.onEdt(() -> {
            User.setCurrentUser(new User("tester"));
            return RadiToolkit.switchToResearchAssistant();
        });
        user = ra.getUser();
        unfiled = user.getDefaultProject();
        // The menu and toolbar helpers need this focus: without it the Edit items and key events
        // would reach no component of this window.
        Ui.waitFor("the window to take the focus", () -> ra.isFocused());
    }

    @After
    public void close() throws Exception {
        Ui.closeWindows();
    }

    @Test
    public void newTextCardGoesAfterSelectionOrToUnfiledWhenABookmarkIsSelected() throws Exception {
        // Both later cards are made with first selected, so each goes directly after it: [first]
        // becomes [first, A], then [first, next, A], which leaves next at index 1.
        NoteCard first = newCard(unfiled);
        newCard(first);
        NoteCard next = newCard(first);
        assertSame(next, unfiled.getChild(1));
        assertSame(next, ra.getSelection());

        // A bookmark directly under the Bookmarks root is selected.
        Bookmark mark = new Bookmark("a bookmark");
        Ui.edt(() -> {
            user.getBookmarks().addNote(mark);
            ra.setSelection(mark);
        });
        // With the bookmark still selected, the new card must go to the end of unfiled, and the
        // bookmarks root keeps its one child.
        NoteCard filed = newCard(null);
        assertEquals(1, user.getBookmarks().getChildCount());
        assertSame(filed, unfiled.getChild(unfiled.getChildCount() - 1));
    }

    @Test
    public void titlesAreEditedInCardViewAndOnlyRemovableNotesRenameInTheTree() throws Exception {
        NoteCard card = newCard(unfiled);
        // field returns the showing text field whose text equals the card's current title, which
        // is the card view's title field.
        JTextField title = field(ra, card.getTitle());
        Ui.edt(() -> {
            title.setText("Volcanoes");
            title.postActionEvent();
        });
        assertEquals("Volcanoes", card.getTitle());

        // The project tree is the tree whose model root is the user.
        JTree tree = Ui.tree(ra, user);
        assertTrue("a card renames in place", startsEditing(tree, card));
        Ui.edt(() -> {
            Ui.find(tree, JTextField.class).setText("Lava");
            tree.stopEditing();
        });
        assertEquals("Lava", card.getTitle());
        // startsEditing reports whether the tree entered edit mode; for unfiled it must not.
        assertFalse("Unfiled Note Cards does not rename", startsEditing(tree, unfiled));
        // The command is the one that newProjectIsAddedToTheUserAndSelected shows adds a selected
        // project as the user's second child.
        Ui.edt(() -> ra.doMenuCommand(3));
        Project project = (Project) user.getChild(1);
        assertTrue(startsEditing(tree, project));
        Ui.edt(() -> {
            Ui.find(tree, JTextField.class).setText("Geology");
            tree.stopEditing();
        });
        // After stopEditing commits the rename, the card view of the selected project must show a
        // label with the new title.
        assertNotNull("the project's card view shows the new title",
                Ui.showing(ra, JLabel.class, l -> "Geology".equals(l.getText())));

        // After this command, a tree rooted at unfiled is showing, and Ui.tree finds it as the
        // outline.
        Ui.edt(() -> ra.doMenuCommand(204));
        Ui.edt(() -> ra.setSelection(unfiled));
        JTree outline = Ui.tree(ra, unfiled);
        Ui.edt(() -> {
            Rectangle r = outline.getPathBounds(new TreePath(unfiled));
            // A press and release 5 pixels inside the right end of unfiled's row, as a click on
            // its label would be; the outline must still not start editing.
            Ui.mouse(outline, MouseEvent.MOUSE_PRESSED, r.x + r.width - 5, r.y + r.height / 2, InputEvent.BUTTON1_DOWN_MASK, 1);
            Ui.mouse(outline, MouseEvent.MOUSE_RELEASED, r.x + r.width - 5, r.y + r.height / 2, 0, 1);
        });
        assertFalse("nor by a click in the outline", outline.isEditing());
    }

    @Test
    public void imageCardShowsTheImage() throws Exception {
        File gif = tmp.newFile("picture.gif");
        // A blank 30 by 20 GIF; the width of 30 is what the later wait matches the card view's
        // icon against.
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "gif", gif);
        Ui.edt(() -> ra.setSelection(unfiled));
        // The answering thread starts before the command, because Ui.edt blocks while the modal
        // file dialog is open.
        Ui.answerFileDialog(gif);
        Ui.edt(() -> ra.doMenuCommand(21));
        Ui.waitFor("the image card", () -> unfiled.getChildCount() == 1);
        NoteCard card = (NoteCard) unfiled.getChild(0);
        assertEquals("picture.gif", card.getTitle());
        Ui.waitFor("the image in card view", () -> Ui.showing(ra, JLabel.class,
                l -> l.getIcon() != null && l.getIcon().getIconWidth() == 30) != null);
    }

    @Test
    public void newProjectIsAddedToTheUserAndSelected() throws Exception {
        Ui.edt(() -> ra.doMenuCommand(3));
        // A new user starts with one child, its default project, so a new project makes two.
        assertEquals(2, user.getChildCount());
        assertTrue(user.getChild(1) instanceof Project);
        assertSame(user.getChild(1), ra.getSelection());
    }

    @Test
    public void editMenuCopiesPastesCutsAndDeletesNotesAndFieldText() throws Exception {
        NoteCard first = newCard(unfiled);
        NoteCard second = newCard(first);
        JTree tree = Ui.tree(ra, user);
        // select also focuses the tree, so Edit acts on notes and not on a text field.
        select(tree, first);
        menu("Edit", "Copy");
        assertTrue("other programs are offered the card as text", Arrays.asList(
                Toolkit.getDefaultToolkit().getSystemClipboard().getAvailableDataFlavors()).contains(DataFlavor.stringFlavor));
        select(tree, unfiled);
        menu("Edit", "Paste");
        // Pasting with unfiled selected inserts a copy at index 0; three children result, and the
        // copy has first's title but is a different object.
        assertEquals(3, unfiled.getChildCount());
        assertEquals(first.getTitle(), unfiled.getChild(0).getTitle());
        assertNotSame(first, unfiled.getChild(0));

        select(tree, second);
        menu("Edit", "Cut");
        assertFalse(user.isAncestorOf(second));
        select(tree, first);
        // Delete asks for confirmation, so Yes is queued before the menu click that blocks on the
        // modal dialog.
        Ui.answerOption(null, "Yes");
        menu("Edit", "Delete");
        assertFalse(user.isAncestorOf(first));

        // After the cut and the delete, only the pasted copy is left, at index 0.
        JTextField title = field(ra, unfiled.getChild(0).getTitle());
        Ui.edt(() -> title.setText("red rock"));
        // Once the title field holds the focus, Edit, Cut acts on its text: selecting 3 to 8 of
        // "red rock" takes " rock" and leaves "red".
        Ui.focus(title);
        Ui.edt(() -> title.select(3, 8));
        menu("Edit", "Cut");
        assertEquals("red", title.getText());

        // the toolbar's buttons, clicked faster than the focus moves to them
        Ui.edt(() -> title.select(1, 3));
        // Selecting 1 to 3 of "red" cuts "ed" and leaves "r"; the clipboard then holds "ed", so
        // pasting at caret 0 gives "edr".
        toolbar("Cut");
        assertEquals("r", title.getText());
        Ui.edt(() -> title.setCaretPosition(0));
        toolbar("Paste");
        assertEquals("edr", title.getText());
    }

    @Test
    public void unfiledIsNeverDeletedEditItemsFollowTheSelectionAndKeysReachTheEditMenu() throws Exception {
        NoteCard card = newCard(unfiled);
        JTree tree = Ui.tree(ra, user);
        select(tree, unfiled);
        // invokeLater is used rather than Ui.edt, so a modal question would not block this thread;
        // flush then returns once the command has run, or once its dialog's loop runs the flush
        // task.
        SwingUtilities.invokeLater(() -> ra.doMenuCommand(104));
        Ui.flush();
        // Any showing dialog is closed with No and returned, so the assertion below fails when a
        // question appeared.
        Dialog asked = Ui.onEdt(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof Dialog && w.isShowing()) {
                    Ui.findButton((Dialog) w, "No").doClick();
                    return (Dialog) w;
                }
            }
            return null;
        });
        assertNull("no question to delete Unfiled Note Cards", asked);
        assertSame(unfiled, user.getChild(0));
        // Menu action states are read straight from ResearchMenuFactory and must follow each
        // selection change here; for example 101 is disabled on a project and enabled on a card.
        assertFalse("a project is not cut", ResearchMenuFactory.getMenuAction(101).isEnabled());
        assertTrue(ResearchMenuFactory.getMenuAction(102).isEnabled());
        Ui.edt(() -> ra.setSelection(user));
        assertFalse("nothing edits the user", ResearchMenuFactory.getMenuAction(102).isEnabled());
        assertFalse(ResearchMenuFactory.getMenuAction(104).isEnabled());

        select(tree, card);
        assertTrue(ResearchMenuFactory.getMenuAction(101).isEnabled());
        // A Ctrl+X KEY_PRESSED event sent to the tree must reach the Edit menu's cut, leaving
        // unfiled empty.
        Ui.edt(() -> tree.dispatchEvent(new KeyEvent(tree, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
                InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_X, KeyEvent.CHAR_UNDEFINED)));
        assertEquals("Ctrl-X in the tree cuts the card", 0, unfiled.getChildCount());
    }

    @Test
    public void notesMoveAndCopyByDragAndDropInTheProjectTreeAndTheOutline() throws Exception {
        NoteCard first = newCard(unfiled);
        NoteCard second = newCard(first);
        Ui.edt(() -> ra.setSelection(unfiled));
        // Dropping first on second without Ctrl moves it after second: [first, second] becomes
        // [second, first], still two children.
        drag(Ui.tree(ra, user), user, first, second, false);
        assertSame("moved after the card it was dropped on", first, unfiled.getChild(1));
        assertEquals(2, unfiled.getChildCount());

        Ui.edt(() -> ra.doMenuCommand(204));
        // Dropping second on unfiled itself with Ctrl inserts a copy at index 0: [copy, second,
        // first], with second at index 1.
        drag(Ui.tree(ra, unfiled), unfiled, second, unfiled, true);
        assertEquals("a copy with Ctrl", 3, unfiled.getChildCount());
        assertEquals(second.getTitle(), unfiled.getChild(0).getTitle());
        assertSame(second, unfiled.getChild(1));
    }

    @Test
    public void formatMenuSetsJustificationAndIndentThatTheReportRenders() throws Exception {
        NoteCard card = newCard(unfiled);
        // newCard leaves the card selected, so the Format items apply to it; Align Right stores a
        // justification of 2, and two Indents render as two nested blockquotes around a
        // right-aligned div.
        menu("Format", "Align Right");
        menu("Format", "Indent");
        menu("Format", "Indent");
        assertEquals(2, card.getAttribute(Note.Attributes.JUSTIFICATION));
        String html = Ui.report(unfiled);
        assertTrue(html, html.contains("<blockquote><blockquote><div align=\"right\">"));

        // Three Outdents after two Indents must stop at an indent of 0, so the report has no
        // blockquote left.
        menu("Format", "Center");
        menu("Format", "Outdent");
        menu("Format", "Outdent");
        menu("Format", "Outdent");
        assertEquals("never below 0", 0, card.getAttribute(Note.Attributes.INDENT));
        html = Ui.report(unfiled);
        assertTrue(html, html.contains("<div align=\"center\">") && !html.contains("<blockquote>"));
    }

    @Test
    public void currentUserFollowsTheWindowInUse() throws Exception {
        // The answering thread types "second" into the option pane the command shows and presses
        // OK; the wait then needs two windows and "second" as the current user.
        Ui.answerOption("second", "OK");
        Ui.edt(() -> ra.doMenuCommand(4));
        Ui.waitFor("the second window", () -> RadiToolkit.getActiveResearchAssistantWindows().length == 2
                && "second".equals(User.getCurrentUser().getTitle()));
        // Focusing this window's tree makes it the window in use again, so the new card must land
        // in the first user's unfiled.
        Ui.focus(Ui.tree(ra, user));
        Ui.edt(() -> ra.doMenuCommand(20));
        assertEquals("the card lands in this window's user", 1, unfiled.getChildCount());
    }

    @Test
    public void urlFieldsFollowAReferenceChange() throws Exception {
        URLIdentifier a = new URLIdentifier("http://example.org/a");
        URLIdentifier b = new URLIdentifier("http://example.org/b");
        NoteCard card = new NoteCard("cited");
        card.setText("");
        card.setReference(a);
        Ui.edt(() -> {
            unfiled.addNote(card);
            ra.setSelection(card);
        });
        // Clicking the "Open Citation:" label expands the citation area so that its URL field
        // shows.
        JLabel expander = Ui.showing(ra, JLabel.class, l -> "Open Citation:".equals(l.getText()));
        Ui.edt(() -> expander.dispatchEvent(new MouseEvent(expander, MouseEvent.MOUSE_CLICKED,
                System.currentTimeMillis(), 0, 2, 2, 1, false)));
        // Changing the reference on the event thread must update the showing URL field to b's text
        // without reselecting the card.
        Ui.edt(() -> card.setReference(b));
        assertNotNull("the card's URL field follows", field(ra, b.toString()));

        Bookmark mark = new Bookmark("marked");
        mark.setReference(a);
        Ui.edt(() -> user.getBookmarks().addNote(mark));
        BookmarksFrame frame = Ui.onEdt(() -> (BookmarksFrame) RadiToolkit.editBookmarks());
        try {
            Ui.edt(() -> {
                frame.show();
                frame.setSelectedBookmark(mark);
            });
            // Polls because the bookmark editor's field may appear only after the frame shows and
            // lays out.
            Ui.waitFor("the bookmark's URL field", () -> field(frame, a.toString()) != null);
            Ui.edt(() -> mark.setReference(b));
            assertNotNull("the bookmark's URL field follows", field(frame, b.toString()));
        } finally {
            // Disposes the frame even when an assertion above fails.
            Ui.edt(() -> frame.dispose());
        }
    }

    // ---- helpers ----

    /** Makes a text card with File, New Text Note Card, after selecting the note when given. */
    private NoteCard newCard(Note after) throws Exception {
        // Selection, command and the read of the selection run in one event-thread task, so the
        // card returned is the one the command just made and selected; the cast fails when the
        // selection is not a NoteCard.
        return Ui.onEdt(() -> {
            if (after != null) {
                ra.setSelection(after);
            }
            ra.doMenuCommand(20);
            return (NoteCard) ra.getSelection();
        });
    }

    /** Opens the menu of the window's menu bar as a user does and clicks its item. */
    private void menu(String menuName, String itemName) throws Exception {
        // Finds the menu by its text, or null when none matches, in which case doClick throws.
        JMenu menu = Ui.onEdt(() -> {
            for (int i = 0; i < ra.getJMenuBar().getMenuCount(); i++) {
                if (menuName.equals(ra.getJMenuBar().getMenu(i).getText())) {
                    return ra.getJMenuBar().getMenu(i);
                }
            }
            return null;
        });
        Ui.edt(() -> menu.doClick());
        // Waits until the popup shows and the root pane holds the focus, as it does when a user
        // opens the menu, before any item is clicked.
        Ui.waitFor("the open menu", () -> menu.isPopupMenuVisible() && ra.getRootPane().isFocusOwner());
        Ui.edt(() -> {
            for (Component c : menu.getMenuComponents()) {
                if (c instanceof JMenuItem && itemName.equals(((JMenuItem) c).getText())) {
                    ((JMenuItem) c).doClick();
                }
            }
            // Every item with a matching label is clicked, then the menu is closed; the flush lets
            // events posted by the item run before the next assertion.
            MenuSelectionManager.defaultManager().clearSelectedPath();
        });
        Ui.flush();
    }

    /** Presses and releases the toolbar button with the tooltip at once, as a quick click does. */
    private void toolbar(String tip) throws Exception {
        Ui.edt(() -> {
            // The button is found by its tooltip, and the press and release are sent back to back,
            // so its action runs before the focus could move away from the text field.
            JButton b = Ui.find(ra, JButton.class, x -> tip.equals(x.getToolTipText()));
            Ui.mouse(b, MouseEvent.MOUSE_PRESSED, 5, 5, InputEvent.BUTTON1_DOWN_MASK, 1);
            Ui.mouse(b, MouseEvent.MOUSE_RELEASED, 5, 5, 0, 1);
        });
        Ui.flush();
    }

    /** Selects the note in the tree and gives the tree the focus, as a click does. */
    private void select(JTree tree, Note note) throws Exception {
        Ui.edt(() -> ra.setSelection(note));
        // Ui.focus waits up to ten seconds for the tree to own the focus.
        Ui.focus(tree);
    }

    private boolean startsEditing(JTree tree, Note note) throws Exception {
        return Ui.onEdt(() -> {
            ra.setSelection(note);
            // The path is taken from the user, the root of the project tree; the tree's own rules
            // decide whether editing starts.
            tree.startEditingAtPath(new TreePath(user.getPathTo(note)));
            return tree.isEditing();
        });
    }

    /** Drags the from note by its icon onto the to note with the left button, Ctrl held to copy. */
    private void drag(JTree tree, NoteContainer root, Note from, Note to, boolean copy) throws Exception {
        Ui.edt(() -> {
            Rectangle a = tree.getPathBounds(new TreePath(root.getPathTo(from)));
            Rectangle b = tree.getPathBounds(new TreePath(root.getPathTo(to)));
            int mods = InputEvent.BUTTON1_DOWN_MASK | (copy ? InputEvent.CTRL_DOWN_MASK : 0);
            // Presses 4 pixels into the source row, where its icon is, and moves 8 pixels down to
            // start the drag, then moves 30 pixels into the target row and releases with the
            // button bit cleared but Ctrl kept.
            Ui.mouse(tree, MouseEvent.MOUSE_PRESSED, a.x + 4, a.y + a.height / 2, mods, 1);
            Ui.mouse(tree, MouseEvent.MOUSE_DRAGGED, a.x + 4, a.y + a.height / 2 + 8, mods, 1);
            Ui.mouse(tree, MouseEvent.MOUSE_DRAGGED, b.x + 30, b.y + b.height / 2, mods, 1);
            Ui.mouse(tree, MouseEvent.MOUSE_RELEASED, b.x + 30, b.y + b.height / 2, mods & ~InputEvent.BUTTON1_DOWN_MASK, 1);
        });
        Ui.flush();
    }

    /**
     * Returns the first showing text field below the container whose text equals the string, or
     * null.
     */
    private static JTextField field(Container c, String text) {
        return Ui.showing(c, JTextField.class, f -> text.equals(f.getText()));
    }
}
