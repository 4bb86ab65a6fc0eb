/*
 * Checks the organizer as reached through a ReaderStandIn window's buttons (Bookmark, Note, Image
 * note, Open, Quit). It looks at the effects on the current User, the BookmarksFrame, NoteDialog
 * and ResearchAssistant windows, and on saved files. Before each test a new current user named
 * tester is set and a reader is shown; after it every window is closed. File dialogs and option
 * panes are answered in advance with Ui.answerFileDialog, Ui.answerOption or Ui.captureOption,
 * always before the click that raises them. Helpers find the reader's controls and showing windows
 * by type or text.
 */
package com.eb.radi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.eb.testutil.Ui;
import com.elmerel.cd.research.BookmarksFrame;
import com.elmerel.cd.research.NoteDialog;
import com.elmerel.cd.research.ResearchAssistant;
import com.elmerel.contentfactory.identifiers.URLIdentifier;
import com.elmerel.host.ReaderStandIn;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTree;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The host's calls into the organizer, made through the stand-in reader's buttons.
 */
public class HostStandInTest {

    /**
     * Bookmarks and notes made before the reader's list selection changes carry this reference, as
     * several tests assert.
     */
    static final URLIdentifier HONEYBEE = id("http:///articles/honeybee.html");
    /**
     * Used only as the reference of a bookmark saved to a file, so it differs from the article the
     * reader shows.
     */
    static final URLIdentifier LIGHTHOUSE = id("http:///articles/lighthouse.html");

    /**
     * Each test gets its own directory, removed afterwards, for its user, note and bookmark files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    ReaderStandIn reader;
    User user;

    @Before
    public void openReader() throws Exception {
        // The user is set and read back on the event thread, so the field holds the same object
        // the code under test sees as current.
        user = Ui.onEdt(() -> {
            User.setCurrentUser(new User("tester"));
            return User.getCurrentUser();
        });
        // The reader is built and shown on the event thread, and every button the tests click
        // belongs to it.
        reader = Ui.onEdt(() -> {
            ReaderStandIn r = new ReaderStandIn();
            r.setVisible(true);
            return r;
        });
    }

    @After
    public void closeWindows() throws Exception {
        Ui.closeWindows();
    }

    /**
     * Bookmark adds a bookmark for the current article and shows the frame with it selected.
     * Import works before any organizer window exists, raising the count from 1 to 2. After the
     * checkbox is toggled and the frame closed, another Bookmark makes 3 without reopening the
     * frame.
     */
    @Test
    public void bookmarkShowsInTheBookmarksWindowWhenAskedAndItImports() throws Exception {
        click("Bookmark");
        BookmarksFrame frame = showing(BookmarksFrame.class);
        assertNotNull(frame);
        JTree tree = Ui.find(frame, JTree.class);
        Bookmark bookmark = (Bookmark) tree.getSelectionPath().getLastPathComponent();
        assertEquals("The Honey Bee", bookmark.getTitle());
        assertEquals(HONEYBEE, bookmark.getReference());
        assertTrue(((TextContent) bookmark.getContent()).getText().contains("small flying insect"));
        // its import works before any organizer window has opened
        Ui.answerOption(null, "OK");
        Ui.edt(() -> Ui.findButton(frame, "Import...").doClick());
        Ui.waitFor("the import", () -> user.getBookmarks().getChildCount() == 2);

        Ui.edt(() -> {
            // The frame's first checkbox is toggled, then WINDOW_CLOSING is dispatched as the
            // close box would send it. The last assertion shows the frame stays hidden on the next
            // bookmark.
            Ui.find(frame, JCheckBox.class).doClick();
            frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
        });
        click("Bookmark");
        assertEquals(3, user.getBookmarks().getChildCount());
        assertEquals(null, showing(BookmarksFrame.class));
    }

    /**
     * Opening a saved user file from the reader switches the organizer to that user. A later
     * Bookmark then shows the new current user's bookmarks.
     */
    @Test
    public void bookmarksWindowFollowsTheUserOpened() throws Exception {
        click("Bookmark");
        File file = tmp.newFile("traveler.user");
        // The stream is closed by try-with-resources before Open reads the file.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            new User("Traveler").save(out);
        }
        Ui.answerFileDialog(file);
        click("Open");
        waitForOrganizerOf("Traveler");
        assertEquals(file, showing(ResearchAssistant.class).getUser().getFile());

        click("Bookmark");
        BookmarksFrame frame = showing(BookmarksFrame.class);
        Note bookmark = (Note) Ui.find(frame, JTree.class).getSelectionPath().getLastPathComponent();
        // Identity with the current user's first bookmark shows the frame lists the opened user's
        // bookmarks, not tester's.
        assertSame(User.getCurrentUser().getBookmarks().getChild(0), bookmark);
    }

    /**
     * Save & Close asks for a file, answered in advance, writes the user there and disposes the
     * dialog. Reloading the file finds the note first in the default project with the article's
     * title and reference.
     */
    @Test
    public void noteSaveAndCloseSavesTheUserWithTheNote() throws Exception {
        // The file is not created beforehand; its appearance is what signals the save happened.
        File file = new File(tmp.getRoot(), "tester.user");
        click("Note");
        NoteDialog dialog = showing(NoteDialog.class);
        assertEquals("The Honey Bee", dialog.getTitle());

        Ui.answerFileDialog(file);
        Ui.edt(() -> Ui.findButton(dialog, "Save & Close").doClick());
        Ui.waitFor("the user file", () -> file.exists());
        // isDisplayable being false means the dialog was disposed, not merely hidden.
        assertFalse(dialog.isDisplayable());
        NoteCard card = (NoteCard) User.loadUser(file).getDefaultProject().getChild(0);
        assertEquals("The Honey Bee", card.getTitle());
        assertEquals(HONEYBEE, card.getReference());
    }

    /**
     * Go to Organizer puts the note first in the default project and selects it, both as the
     * organizer's selection and in the tree of the user's display.
     */
    @Test
    public void goToOrganizerSelectsTheNote() throws Exception {
        click("Note");
        Ui.edt(() -> Ui.findButton(showing(NoteDialog.class), "Go to Organizer").doClick());

        ResearchAssistant ra = RadiToolkit.getActiveResearchAssistant();
        Note card = user.getDefaultProject().getChild(0);
        assertEquals("The Honey Bee", card.getTitle());
        assertSame(card, ra.getSelection());
        // contentDisplays gives the display for the user, and getJTree that display's tree, whose
        // selection must match.
        JTree tree = ra.getJTree(ra.contentDisplays.getDisplay(user));
        assertSame(card, tree.getSelectionPath().getLastPathComponent());
    }

    /**
     * A note made while a bookmark is selected still goes to the default project. Two notes leave
     * one bookmark and two project children.
     */
    @Test
    public void dialogNotesStayOutOfTheBookmarks() throws Exception {
        File file = new File(tmp.getRoot(), "tester.user");
        click("Bookmark");
        ResearchAssistant ra = Ui.onEdt(RadiToolkit::switchToResearchAssistant);
        Note bookmark = user.getBookmarks().getChild(0);
        // The selection is set back to the bookmark before each note, since Go to Organizer moves
        // it to the new note.
        Ui.edt(() -> ra.setSelection(bookmark));
        click("Note");
        Ui.edt(() -> Ui.findButton(showing(NoteDialog.class), "Go to Organizer").doClick());
        Ui.edt(() -> ra.setSelection(bookmark));
        click("Image note");
        Ui.answerFileDialog(file);
        Ui.edt(() -> Ui.findButton(showing(NoteDialog.class), "Save & Close").doClick());
        Ui.waitFor("the user file", () -> file.exists());

        assertEquals(1, user.getBookmarks().getChildCount());
        assertEquals(2, user.getDefaultProject().getChildCount());
    }

    /**
     * The Image note dialog shows the article's image at 120 by 90 pixels.
     */
    @Test
    public void imageNoteShowsTheArticlesImage() throws Exception {
        click("Image note");
        NoteDialog dialog = showing(NoteDialog.class);
        AtomicReference<JLabel> image = new AtomicReference<JLabel>();
        Ui.waitFor("the image", () -> {
            // Only icons wider than 50 pixels match, so smaller icons are skipped. The
            // AtomicReference carries the found label out of the lambda, which may only capture
            // effectively final locals.
            image.set(Ui.find(dialog, JLabel.class, l -> l.getIcon() != null && l.getIcon().getIconWidth() > 50));
            return image.get() != null;
        });
        assertEquals(120, image.get().getIcon().getIconWidth());
        assertEquals(90, image.get().getIcon().getIconHeight());
    }

    /**
     * Open loads a .note file into the default project and a .bmrk file into the bookmarks. An
     * empty file raises the alert "File could not be loaded.". The note's HONEYBEE reference makes
     * the article's count read 1.
     */
    @Test
    public void openFilesSavedNotesAndBookmarksAndWarnsOfOthers() throws Exception {
        NoteCard note = NoteCard.createTextNoteCard("Bees dance.", "Bees", null);
        note.setReference(HONEYBEE);
        Bookmark bookmark = new Bookmark("Lighthouses");
        bookmark.setReference(LIGHTHOUSE);
        File noteFile = tmp.newFile("bees.note");
        File bookmarkFile = tmp.newFile("lighthouses.bmrk");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(noteFile))) {
            note.save(out);
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(bookmarkFile))) {
            bookmark.save(out);
        }
        // The label is looked up once, before any open, and its text is read again later.
        JLabel count = count();

        Ui.answerFileDialog(noteFile);
        click("Open");
        Ui.waitFor("the note counted", () -> count.getText().equals("Notes on this article: 1"));
        assertEquals("Bees", user.getDefaultProject().getChild(0).getTitle());

        Ui.answerFileDialog(bookmarkFile);
        click("Open");
        Ui.waitFor("the bookmark", () -> user.getBookmarks().getChildCount() == 1);
        assertEquals(LIGHTHOUSE, ((Bookmark) user.getBookmarks().getChild(0)).getReference());

        // Records the message of the next option pane so it can be compared below.
        AtomicReference<Object> alert = Ui.captureOption();
        // newFile creates an empty file, which the Open path fails to load.
        Ui.answerFileDialog(tmp.newFile("empty.note"));
        click("Open");
        Ui.waitFor("the alert", () -> alert.get() != null);
        assertEquals("File could not be loaded.", alert.get());
    }

    /**
     * With both users modified, answering Cancel to Quit leaves both organizers and the reader
     * showing. Once every modified flag is cleared, Quit disposes both organizers and then the
     * reader.
     */
    @Test
    public void quitClosesEveryOrganizerWindowThenTheReaderUnlessCancelled() throws Exception {
        ResearchAssistant ra = Ui.onEdt(RadiToolkit::switchToResearchAssistant);
        User bob = new User("Bob");
        // A second organizer for another user, so Quit has more than one window to close.
        ResearchAssistant second = Ui.onEdt(() -> new ResearchAssistant(ra, bob));
        Ui.edt(() -> {
            user.setModified(true);
            bob.setModified(true);
        });
        Ui.answerOption(null, "Cancel");
        click("Quit");
        assertTrue(ra.isShowing() && second.isShowing());
        assertTrue(reader.isShowing());

        // Both the users' and their bookmarks' flags are cleared, so the second Quit is clicked
        // with no answer queued.
        Ui.edt(() -> {
            for (User u : new User[] { user, bob }) {
                u.setModified(false);
                u.getBookmarks().setModified(false);
            }
        });
        click("Quit");
        assertFalse(ra.isDisplayable() || second.isDisplayable());
        assertFalse(reader.isDisplayable());
    }

    /**
     * The count goes from 0 to 2 after two notes sent to the organizer. It drops to 1 after one is
     * removed from its parent and deleted, and to 0 after another list row is selected.
     */
    @Test
    public void noteCountFollowsAddsAndRemovals() throws Exception {
        JLabel count = count();
        assertEquals("Notes on this article: 0", count.getText());
        click("Note");
        Ui.edt(() -> Ui.findButton(showing(NoteDialog.class), "Go to Organizer").doClick());
        click("Image note");
        Ui.edt(() -> Ui.findButton(showing(NoteDialog.class), "Go to Organizer").doClick());
        assertEquals("Notes on this article: 2", count.getText());

        Ui.edt(() -> {
            Note card = user.getDefaultProject().getChild(0);
            try {
                // removeNote throws the checked UnremovableNoteException, which the lambda cannot
                // throw, so it is rethrown as an AssertionError to fail the test.
                card.getParent().removeNote(card);
                card.delete();
            } catch (UnremovableNoteException ex) {
                throw new AssertionError(ex);
            }
        });
        assertEquals("Notes on this article: 1", count.getText());
        // Selecting row 1 of the reader's list changes the article, and that article has no notes.
        Ui.edt(() -> Ui.find(reader, JList.class).setSelectedIndex(1));
        assertEquals("Notes on this article: 0", count.getText());
    }

    /**
     * After a bookmark is made and the reader moves to row 2, double-clicking the bookmark in the
     * organizer brings the reader back to the bookmarked article and its text.
     */
    @Test
    public void doubleClickedBookmarkComesBackToTheReader() throws Exception {
        click("Bookmark");
        Ui.edt(() -> Ui.find(reader, JList.class).setSelectedIndex(2));
        ResearchAssistant ra = Ui.onEdt(RadiToolkit::switchToResearchAssistant);
        JTree tree = ra.getJTree(ra.contentDisplays.getDisplay(user.getBookmarks()));
        Ui.edt(() -> {
            // Row 0 is selected first so the double click acts on the bookmark just made.
            tree.setSelectionRow(0);
            Ui.mouse(tree, MouseEvent.MOUSE_CLICKED, 20, 8, 0, 2);
        });
        assertTrue(text().contains("The honey bee is a small flying insect"));
        assertEquals(HONEYBEE, RadiToolkit.getCurrentArticle());
    }

    void click(String button) throws Exception {
        // Finds the reader's button by its text and clicks it on the event thread.
        Ui.edt(() -> Ui.findButton(reader, button).doClick());
    }

    static void waitForOrganizerOf(String title) throws Exception {
        // Polls until a showing organizer belongs to the named user, so a window still showing an
        // earlier user does not satisfy the wait.
        Ui.waitFor(title + "'s organizer", () -> {
            ResearchAssistant ra = showing(ResearchAssistant.class);
            return ra != null && title.equals(ra.getUser().getTitle());
        });
    }

    /** The reader's count of notes on the current article. */
    JLabel count() {
        // The first reader label whose text starts with "Notes", i.e. the count label.
        return Ui.find(reader, JLabel.class, l -> l.getText().startsWith("Notes"));
    }

    String text() throws Exception {
        return Ui.onEdt(() -> {
            JEditorPane pane = Ui.find(reader, JEditorPane.class);
            // Reads the document's plain text rather than the pane's markup, so assertions match
            // words.
            return pane.getDocument().getText(0, pane.getDocument().getLength());
        });
    }

    static <T extends Window> T showing(Class<T> type) {
        // Returns any showing window of the type, or null when none is showing.
        return Ui.showing(type, w -> true);
    }

    static URLIdentifier id(String url) {
        try {
            // The constructor throws a checked exception, so it is wrapped in an unchecked one to
            // let static fields be initialized through id.
            return new URLIdentifier(url);
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }
}
