/*
 * Exercises the user-file commands of the main window: making a new user, Save, Save As, saving a
 * selection, opening files and quitting. Before each test an exit handler is installed that
 * records exit statuses in exits instead of ending the program, and the current user is cleared so
 * the window opens on a fresh one. Option and file dialog answers are queued before the command
 * that shows them. Files are written to a temporary folder, and what is reopened is compared with
 * what was built.
 */
package com.elmerel.cd.research;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eb.radi.Bookmark;
import com.eb.radi.Citation;
import com.eb.radi.ExitHandler;
import com.eb.radi.ImageContent;
import com.eb.radi.Note;
import com.eb.radi.NoteCard;
import com.eb.radi.Project;
import com.eb.radi.RadiToolkit;
import com.eb.radi.User;
import com.eb.testutil.Ui;
import com.elmerel.contentfactory.identifiers.URLIdentifier;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JTextArea;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UserFileJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Statuses passed to the exit handler, one per call. */
    private final Vector exits = new Vector();
    private ResearchAssistant ra;

    @Before
    public void openWindow() throws Exception {
        // Installed before any window opens so no command in a test can end the JVM; exitCancel
        // does nothing.
        RadiToolkit.setExitHandler(new ExitHandler() {
            public void exit(int status) {
                exits.addElement(Integer.valueOf(status));
            }

            public void exitCancel(int status) {
            }
        });
        // a fresh user, not one an earlier test left current
        ra = Ui.onEdt(() -> {
            User.setCurrentUser(null);
            return RadiToolkit.switchToResearchAssistant();
        });
    }

    @After
    public void closeWindows() throws Exception {
        Ui.closeWindows();
    }

    /** Runs a menu command of the window on the event thread and waits for it. */
    private static void command(ResearchAssistant w, int code) throws Exception {
        Ui.edt(() -> w.doMenuCommand(code));
    }

    @Test
    public void newUserOpensAnOffsetWindowForANamedUserOnly() throws Exception {
        // A name of only blanks must open no window; join waits until that answer is used before
        // the next one is queued.
        Thread blank = Ui.answerOption("   ", "OK");
        command(ra, 4);
        blank.join();

        Ui.answerOption("Alice", "OK");
        command(ra, 4);
        Ui.waitFor("a window for Alice", () -> RadiToolkit.getActiveResearchAssistantWindows().length > 1);
        // Lets pending events run so the count below is final.
        Ui.flush();
        // no window for the blank name
        assertEquals(2, RadiToolkit.getActiveResearchAssistantWindows().length);
        ResearchAssistant second = RadiToolkit.getActiveResearchAssistantWindows()[1];
        assertEquals("Alice", second.getUser().getTitle());
        Point first = ra.getLocation();
        // The new window is offset 16 pixels right of and below the first.
        assertEquals(new Point(first.x + 16, first.y + 16), second.getLocation());
    }

    @Test
    public void userSavedAndOpenedAgainComesBackWhole() throws Exception {
        // a file that can't be written: Save says so
        File blocked = new File(tmp.newFile("plain"), "blocked.user");
        Ui.edt(() -> ra.getUser().setFile(blocked));
        AtomicReference<Object> alert = Ui.captureOption();
        command(ra, 6);
        Ui.waitFor("the alert", () -> alert.get() != null);
        assertEquals("Failed to save '" + blocked + "'", alert.get());

        byte[] image = Files.readAllBytes(new File("stubs/content/images/lighthouse.gif").toPath());
        // Picture's source is deleted before saving and Beam's appears only before reopening; both
        // must come back with the same bytes.
        NoteCard picture = imageCard("Picture", image);
        // an image whose file can't be read while the user is saved, but can when it is opened
        File later = new File(tmp.getRoot(), "Beam.gif");
        NoteCard beam = new NoteCard("Beam");
        beam.setImage(new URLIdentifier(later.toURI().toURL()));
        Ui.edt(() -> {
            User user = ra.getUser();
            Project project = new Project("Harbors");
            user.addNote(project);
            NoteCard text = new NoteCard("Lamp");
            text.setText("a fixed light");
            Citation citation = new Citation(text, Citation.URL_CITATION);
            citation.setFieldValue("Article", "Lamps");
            text.setCitation(citation);
            project.addNote(text);
            project.addNote(picture);
            project.addNote(beam);
            Bookmark bookmark = new Bookmark("Tower");
            bookmark.setText("stone");
            user.getBookmarks().addNote(bookmark);
        });
        File saved = new File(tmp.getRoot(), "harbor.user");
        // Answered without an extension; Save As writes harbor.user.
        Ui.answerFileDialog(new File(tmp.getRoot(), "harbor"));
        command(ra, 7);
        // The file existing and the modified flag cleared together mark Save As as finished.
        Ui.waitFor("the user file", () -> saved.isFile() && !ra.getUser().isModified());

        // a change typed into the card and saved in place by Save User's shortcut
        Ui.edt(() -> ra.setSelection(((Project)ra.getUser().getChild(1)).getChild(0)));
        JTextArea area = Ui.onEdt(() -> Ui.showing(ra, JTextArea.class, a -> "a fixed light".equals(a.getText())));
        Ui.focus(area);
        Ui.edt(() -> {
            area.setText("a flashing light");
            // Ctrl+S pressed on the focused card text must save in place to harbor.user, shown by
            // the modified flag clearing.
            area.dispatchEvent(new KeyEvent(area, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
                    InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_S, KeyEvent.CHAR_UNDEFINED));
        });
        Ui.waitFor("the saved change", () -> !ra.getUser().isModified());

        // a fresh state: no image left but the saved one
        for (File f : new File(RadiToolkit.getDataDirectory(), "cache").listFiles()) {
            f.delete();
        }
        // Beam's image file exists from here on, only for the open.
        Files.write(later.toPath(), image);
        User before = ra.getUser();
        Ui.answerFileDialog(saved);
        command(ra, 5);
        // Open replaces the window's user object, so a change of identity marks completion.
        Ui.waitFor("the opened user", () -> ra.getUser() != before);
        User user = ra.getUser();
        assertEquals(saved, user.getFile());
        Project project = (Project)user.getChild(1);
        assertEquals("Harbors", project.getTitle());
        NoteCard text = (NoteCard)project.getChild(0);
        assertEquals("a flashing light", text.getContentExportText());
        assertEquals("Lamps", text.getCitation().getFieldValue("Article"));
        // Both image cards return the original bytes from their local image files.
        assertArrayEquals(image, imageBytes((NoteCard)project.getChild(1)));
        assertArrayEquals(image, imageBytes((NoteCard)project.getChild(2)));
        Bookmark bookmark = (Bookmark)user.getBookmarks().getChild(0);
        assertEquals("Tower", bookmark.getTitle());
        assertEquals("stone", bookmark.getContent().getExportText());
    }

    /** An image card of the image, whose source file is gone again, as after reopening elsewhere. */
    private NoteCard imageCard(String title, byte[] image) throws Exception {
        File gif = tmp.newFile(title + ".gif");
        Files.write(gif.toPath(), image);
        NoteCard card = new NoteCard(title);
        card.setImage(new URLIdentifier(gif.toURI().toURL()));
        // Deleted once the card holds its identifier, so the path no longer resolves to a file.
        gif.delete();
        return card;
    }

    /** The bytes of the image card's image, as kept in its local file. */
    private static byte[] imageBytes(NoteCard card) throws Exception {
        ImageContent content = (ImageContent)card.getContent();
        URLIdentifier local = (URLIdentifier)content.getLocalImageIdentifier();
        // The local identifier's URL path is read as a file path.
        return Files.readAllBytes(new File(local.getURL().getPath()).toPath());
    }

    /** Presses the File menu's Open... item and answers its dialog with the file. */
    private void openItem(File file) throws Exception {
        Ui.answerFileDialog(file);
        Ui.edt(() -> {
            javax.swing.JMenu menu = ra.getJMenuBar().getMenu(0);
            for (int i = 0; i < menu.getItemCount(); i++) {
                javax.swing.JMenuItem item = menu.getItem(i);
                // Non-item entries come back null from getItem and are skipped.
                if (item != null && "Open...".equals(item.getText())) {
                    item.doClick();
                }
            }
        });
    }

    /** Selects the note and saves it with Save Selection As under the name; returns the file written. */
    private File saveSelection(Note note, String name, String type) throws Exception {
        Ui.edt(() -> ra.setSelection(note));
        Ui.answerFileDialog(new File(tmp.getRoot(), name));
        command(ra, 8);
        // The extension depends on the kind of note saved; callers pass proj, note or bmrk.
        File file = new File(tmp.getRoot(), name + "." + type);
        assertTrue(file + " written", file.isFile());
        return file;
    }

    @Test
    public void savedSelectionsOpenBackIntoTheUser() throws Exception {
        User user = ra.getUser();
        Project project = new Project("Volcanoes");
        byte[] image = Files.readAllBytes(new File("stubs/content/images/volcano.gif").toPath());
        NoteCard card = imageCard("Lava", image);
        Bookmark bookmark = new Bookmark("Crater");
        Ui.edt(() -> {
            user.addNote(project);
            project.addNote(card);
            user.getBookmarks().addNote(bookmark);
        });
        File projectFile = saveSelection(project, "volcanoes", "proj");
        File cardFile = saveSelection(card, "lava", "note");
        File bookmarkFile = saveSelection(bookmark, "crater", "bmrk");

        Ui.edt(() -> ra.setSelection(user.getDefaultProject()));
        // With the default project selected, the opened project is appended to the user as child
        // 2.
        openItem(projectFile);
        Ui.waitFor("the project", () -> user.getChildCount() == 3);
        assertEquals("Volcanoes", user.getChild(2).getTitle());
        // The bookmark joins the user's bookmarks after Crater.
        openItem(bookmarkFile);
        Ui.waitFor("the bookmark", () -> user.getBookmarks().getChildCount() == 2);
        assertEquals("Crater", user.getBookmarks().getChild(1).getTitle());
        // A card file goes into the selected project, so Volcanoes is selected first.
        Ui.edt(() -> ra.setSelection(project));
        openItem(cardFile);
        Ui.waitFor("the card", () -> project.getChildCount() == 2);
        assertArrayEquals(image, imageBytes((NoteCard)project.getChild(1)));

        // Plain text under a .note name must be refused with an alert.
        File text = tmp.newFile("plain.note");
        Files.write(text.toPath(), "not research".getBytes());
        AtomicReference<Object> alert = Ui.captureOption();
        openItem(text);
        Ui.waitFor("the alert", () -> alert.get() != null);
        assertEquals("Failed to load research file '" + text + "'", alert.get());
    }

    @Test
    public void quitAsksToSaveAndTheLastWindowEndsTheProgram() throws Exception {
        // A second window for user Bob, so quitting one still leaves another.
        ResearchAssistant second = Ui.onEdt(() -> new ResearchAssistant(ra, new User("Bob")));
        // the active window quits first, so the other has to become the active one
        ResearchAssistant first = Ui.onEdt(() -> RadiToolkit.getActiveResearchAssistant());
        // last is whichever window is not the active one.
        ResearchAssistant last = (first == ra) ? second : ra;
        Ui.answerOption(null, "Cancel");
        command(first, 1);
        assertTrue(first.isDisplayable());

        Ui.answerOption(null, "Yes");
        // Yes to saving, then a cancelled file dialog.
        Ui.answerFileDialog(null);
        command(first, 1);
        assertTrue("a cancelled Save As keeps the window", first.isDisplayable());

        Ui.answerOption(null, "No");
        command(first, 1);
        assertFalse(first.isDisplayable());
        // The quit window wasn't the last, so nothing reached the exit handler.
        assertTrue(exits.isEmpty());

        // the close box of the last window, for a user never saved
        File saved = new File(tmp.getRoot(), "last.user");
        Ui.answerOption(null, "Yes");
        Ui.answerFileDialog(new File(tmp.getRoot(), "last"));
        // A window-closing event, as from the close box.
        Ui.edt(() -> last.dispatchEvent(new WindowEvent(last, WindowEvent.WINDOW_CLOSING)));
        assertTrue(saved.isFile());
        assertFalse(last.isDisplayable());
        // Vector's toString of a single Integer 0.
        assertEquals("one exit, with status 0", "[0]", exits.toString());
    }
}
