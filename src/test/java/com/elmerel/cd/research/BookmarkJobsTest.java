/*
 * Drives the bookmarks window and the import command of a ResearchAssistant as a user would,
 * through Ui helpers that run code on the event thread and answer dialogs from background threads.
 * Each test gets a fresh temporary folder named in the bookmarks.dir system property, sets a
 * current user on the event thread, opens the organizer window, and closes every window afterward.
 * The import tests write text files into that folder before importing; the assertions treat each
 * file as one browser, so Alpha.txt becomes a folder named "Alpha bookmarks" and an empty folder
 * means no browsers at all.
 */
package com.elmerel.cd.research;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.eb.radi.Bookmark;
import com.eb.radi.Note;
import com.eb.radi.NoteContainer;
import com.eb.radi.NoteContainerEvent;
import com.eb.radi.NoteContainerListener;
import com.eb.radi.RadiToolkit;
import com.eb.radi.User;
import com.eb.testutil.Ui;
import com.elmerel.contentfactory.identifiers.URLIdentifier;

import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BookmarkJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File dir;
    private ResearchAssistant ra;

    @Before
    public void start() throws Exception {
        // The property is set before any import runs, so each test reads browsers only from its
        // own folder, which starts empty.
        dir = tmp.newFolder("bookmarks");
        System.setProperty("bookmarks.dir", dir.getPath());
        User tester = new User("tester");
        // The user is set before switchToResearchAssistant, so the window it returns belongs to
        // this user; ra.getUser() is where the tests read bookmarks from.
        Ui.edt(() -> User.setCurrentUser(tester));
        ra = Ui.onEdt(RadiToolkit::switchToResearchAssistant);
    }

    @After
    public void close() throws Exception {
        // Quits the organizer windows and disposes every other window, so the next test starts
        // with no leftover frame or dialog.
        Ui.closeWindows();
    }

    @Test
    public void bookmarksWindowAfterAChangeOfUserIsTheNewUsers() throws Exception {
        // editBookmarks is called on each side of a change of current user; the second frame must
        // be a different object, and its New Folder button must add to the other user's bookmarks.
        BookmarksFrame first = (BookmarksFrame) Ui.onEdt(RadiToolkit::editBookmarks);
        User other = new User("other");
        Ui.edt(() -> User.setCurrentUser(other));
        BookmarksFrame second = (BookmarksFrame) Ui.onEdt(RadiToolkit::editBookmarks);
        assertNotSame(first, second);
        Ui.edt(() -> Ui.findButton(second, "New Folder").doClick());
        assertEquals("New Folder", other.getBookmarks().getChild(0).toString());
    }

    @Test
    public void bookmarkEditorShowBoxAndDelete() throws Exception {
        User user = ra.getUser();
        Bookmark bookmark = Ui.onEdt(() -> RadiToolkit.newBookmark("Lighthouse",
                new URLIdentifier("https://example.org/lighthouse"), null));
        BookmarksFrame frame = (BookmarksFrame) Ui.onEdt(RadiToolkit::editBookmarks);
        // selecting the new bookmark shows its editor; its URL field sets the reference
        Ui.edt(() -> {
            // The first text field found in the frame is taken as the URL field of the selected
            // bookmark's editor.
            JTextField url = Ui.find(frame, JTextField.class);
            url.setText("https://example.org/beacon");
            // postActionEvent fires the field's action listeners, as Enter does; the assertion
            // shows this is what commits the text to the bookmark's reference.
            url.postActionEvent();
        });
        assertEquals("https://example.org/beacon", bookmark.getReference().toString());
        // The first check box in the frame is clicked once; getProperty is given TRUE as its
        // default, so the check fails if the property was never written.
        Ui.edt(() -> Ui.find(frame, JCheckBox.class).doClick());
        assertEquals("FALSE", user.getProperty("bookmarks.open", "TRUE"));
        // an unremovable note is refused, a removable one goes after Yes
        Bookmark pinned = new Bookmark("Pinned") {
            public boolean isRemovable() {
                return false;
            }
        };
        Ui.edt(() -> user.getBookmarks().addNote(pinned));
        // The answering thread starts before the click, because clickTrash blocks in invokeAndWait
        // while a modal dialog is open; it presses the first button and keeps the message.
        AtomicReference<Object> refusal = Ui.captureOption();
        clickTrash(frame, pinned);
        Ui.waitFor("the refusal", () -> refusal.get() != null);
        assertEquals("Can't delete \"Pinned\"", refusal.get());
        AtomicReference<Boolean> onEventThread = new AtomicReference<Boolean>();
        // Records whether noteRemoved runs on the event dispatch thread; only the delete confirmed
        // below removes a note.
        user.getBookmarks().addNoteContainerListener(new NoteContainerListener() {
            public void noteRemoved(NoteContainerEvent e) {
                onEventThread.set(SwingUtilities.isEventDispatchThread());
            }
            public void noteAdded(NoteContainerEvent e) { }
            public void noteChanged(NoteContainerEvent e) { }
            public void noteContainerMoved(NoteContainerEvent e) { }
        });
        // Yes is given for the confirmation of the removable bookmark; afterward the pinned one
        // must still sit under the bookmarks root.
        Ui.answerOption(null, "Yes");
        clickTrash(frame, bookmark);
        // A removed note's parent becomes null; polling allows for a removal that finishes after
        // the click returns.
        Ui.waitFor("the delete", () -> bookmark.getParent() == null);
        assertSame(user.getBookmarks(), pinned.getParent());
        assertTrue("the tree changes on the event thread", onEventThread.get());
    }

    @Test
    public void importAsksWhichBrowserAndBringsItsFoldersAndBookmarks() throws Exception {
        // Alpha.txt holds a folder line, "Reading" followed by a tab and "{", then its entries and
        // "}", and after it one top-level entry; the assertions expect one folder with two
        // children, the Reading folder and Wiki.
        Files.writeString(new File(dir, "Alpha.txt").toPath(), "Reading\t{\nBooks\thttps://example.org/books\n}\n"
                + "Wiki\thttps://example.org/wiki\n");
        Files.writeString(new File(dir, "Beta.txt").toPath(), "Other\thttps://example.org/other\n");
        NoteContainer bookmarks = ra.getUser().getBookmarks();
        // the bookmarks window's Import... button runs the import that File > Import runs
        BookmarksFrame frame = (BookmarksFrame) Ui.onEdt(RadiToolkit::editBookmarks);
        // With two browser files, the import asks which one to use; OK accepts the preselected
        // choice, which the assertions require to be Alpha.
        Ui.answerOption(null, "OK");
        Ui.edt(() -> Ui.findButton(frame, "Import...").doClick());
        // Polls until the root holds exactly one child, the folder of the chosen browser.
        Ui.waitFor("the import", () -> bookmarks.getChildCount() == 1);
        NoteContainer alpha = (NoteContainer) bookmarks.getChild(0);
        assertEquals("Alpha bookmarks", alpha.toString());
        assertEquals(2, alpha.getChildCount());
        NoteContainer reading = (NoteContainer) alpha.getChild(0);
        assertEquals("Reading", reading.toString());
        assertEquals("https://example.org/books", ((Bookmark) reading.getChild(0)).getReference().toString());
        assertEquals("Wiki", alpha.getChild(1).toString());
    }

    @Test
    public void importWithoutBrowsersOrBookmarksSaysSo() throws Exception {
        // With the folder still empty, the command is expected to show an alert; captureOption
        // reads its message and dismisses it.
        AtomicReference<Object> message = Ui.captureOption();
        Ui.edt(() -> ra.doMenuCommand(10));
        Ui.waitFor("the alert", () -> message.get() != null);
        assertEquals("Unable to locate any supported Web browsers.", message.get());
        // one browser is taken without asking
        Files.writeString(new File(dir, "Gamma.txt").toPath(), "");
        AtomicReference<Object> none = Ui.captureOption();
        Ui.edt(() -> ra.doMenuCommand(10));
        Ui.waitFor("the alert", () -> none.get() != null);
        assertEquals("No bookmarks found for Gamma.", none.get());
        assertEquals(0, ra.getUser().getBookmarks().getChildCount());
    }

    @Test
    public void doubleClickOnABookmarkReachesTheBrowserWithoutAURLHandler() throws Exception {
        // With no URL handler set, the double click has to reach the browser launch; Ui.launched
        // reads the launched links from the file named by LAUNCHED_URLS.
        assertNull(RadiToolkit.getURLHandler());
        // nanoTime makes the link unique, so a link launched earlier cannot satisfy the wait.
        String link = "https://example.org/launch/" + System.nanoTime();
        Bookmark bookmark = Ui.onEdt(() -> RadiToolkit.newBookmark("Launch", new URLIdentifier(link), null));
        BookmarksFrame frame = (BookmarksFrame) Ui.onEdt(RadiToolkit::editBookmarks);
        Ui.edt(() -> {
            JTree tree = Ui.find(frame, JTree.class);
            tree.setSelectionPath(new TreePath(ra.getUser().getBookmarks().getPathTo(bookmark)));
            // A single MOUSE_CLICKED event with a click count of 2 at 5,5 acts as the double click
            // on the selected row.
            Ui.mouse(tree, MouseEvent.MOUSE_CLICKED, 5, 5, 0, 2);
        });
        Ui.waitFor("the launch", () -> Ui.launched().contains(link));
    }

    /**
     * Selects the note in the frame and clicks the first JLabel found there, which these tests use
     * as the trash icon. It runs through invokeAndWait, so when the click opens a modal dialog the
     * call returns only after an answering thread, started beforehand, closes it.
     */
    private static void clickTrash(BookmarksFrame frame, Note note) throws Exception {
        Ui.edt(() -> {
            frame.setSelectedBookmark(note);
            JLabel trash = Ui.find(frame, JLabel.class);
            Ui.mouse(trash, MouseEvent.MOUSE_CLICKED, 5, 5, 0, 1);
        });
    }
}
