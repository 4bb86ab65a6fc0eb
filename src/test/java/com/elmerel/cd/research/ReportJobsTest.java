/*
 * Drives the research assistant's report jobs end to end through its menu commands and checks what
 * shows on screen, what lands on disk and which URLs are launched. setUp builds two projects on
 * the event thread, each with a text card. Volcanoes also gets a bookmark, and a loose bookmark is
 * filed outside every project. Each test selects a note, runs a command, then polls, because the
 * report view fills in after the command returns. Dialogs are answered ahead of time: answerPicker
 * and the Ui file-dialog and option helpers are set up before the command that opens them.
 */
package com.elmerel.cd.research;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.eb.radi.Bookmark;
import com.eb.radi.NoteCard;
import com.eb.radi.Project;
import com.eb.radi.RadiToolkit;
import com.eb.radi.User;
import com.eb.testutil.Ui;
import com.eb.util.EBToolkit;
import com.elmerel.contentfactory.identifiers.URLIdentifier;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.text.Document;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Report view, outline view, print and the three exports, driven through the main window's menu
 * commands.
 */
public class ReportJobsTest {

    private ResearchAssistant ra;
    private Project volcanoes;
    private Project bees;
    private NoteCard eruptions;
    private NoteCard hives;
    /**
     * Filed under the user's bookmarks rather than in a project, so it shows what the views do for
     * a note outside every project.
     */
    private Bookmark loose;
    /**
     * Fresh temporary folder; the export file dialogs are answered with names inside it.
     */
    private File dir;

    @Before
    public void setUp() throws Exception {
        dir = Files.createTempDirectory("reportjobs").toFile();
        // The model is built on the event thread where the window lives; the lambda returns null
        // only because onEdt takes a value-returning task.
        Ui.onEdt(() -> {
            ra = RadiToolkit.switchToResearchAssistant();
            User user = ra.getUser();
            volcanoes = new Project("Volcanoes");
            user.addNote(volcanoes);
            eruptions = new NoteCard("Eruptions");
            eruptions.setText("Lava is hot.");
            volcanoes.addNote(eruptions);
            Bookmark article = new Bookmark("Volcano article");
            article.setReference(new URLIdentifier(new URL("http://example.org/volcano")));
            // Added after Eruptions, so the article is child 1 of Volcanoes, which the outline
            // test relies on.
            volcanoes.addNote(article);
            bees = new Project("Bees");
            user.addNote(bees);
            hives = new NoteCard("Hives");
            hives.setText("Bees live in hives.");
            bees.addNote(hives);
            loose = new Bookmark("Loose bookmark");
            loose.setReference(new URLIdentifier(new URL("http://example.org/loose")));
            user.getBookmarks().addNote(loose);
            return null;
        });
    }

    @After
    public void tearDown() throws Exception {
        Ui.closeWindows();
    }

    @Test
    public void reportViewShowsTheReportOfTheSelectedNotesProject() throws Exception {
        Ui.edt(() -> {
            // Selecting a Volcanoes card before opening the view makes the report that of
            // Volcanoes.
            ra.setSelection(eruptions);
            ra.doMenuCommand(203);
        });
        // reportText yields "" until the pane shows, so the condition simply stays false while the
        // report is still loading.
        Ui.waitFor("the Volcanoes report", () -> reportText().contains("Lava is hot."));
        String text = Ui.onEdt(() -> reportText());
        assertTrue(text, text.contains("Volcanoes") && text.contains("Volcano article"));

        // Only the selection changes; the open report view must follow the new note's project.
        Ui.edt(() -> ra.setSelection(hives));
        Ui.waitFor("the Bees report", () -> reportText().contains("Bees live in hives."));
    }

    @Test
    public void noteInNoProjectShowsAsCardInReportAndOutlineView() throws Exception {
        // Same check for each of the two views: the view is opened with a project card, then a
        // note outside every project is selected and must show as its card, found by its title
        // field.
        for (int view : new int[] { 203, 204 }) {
            Ui.edt(() -> {
                ra.setSelection(eruptions);
                ra.doMenuCommand(view);
            });
            Ui.edt(() -> ra.setSelection(loose));
            Ui.waitFor("the bookmark's card", () -> Ui.showing(ra.getContentPane(), JTextField.class,
                    f -> "Loose bookmark".equals(f.getText())) != null);
        }
    }

    @Test
    public void outlineShowsABookmarksTitleAndEditsReachTheCard() throws Exception {
        Ui.edt(() -> {
            ra.setSelection(eruptions);
            ra.doMenuCommand(204);
        });
        JTree tree = Ui.tree(ra.getContentPane(), volcanoes);
        // Asks the renderer for child 1 of Volcanoes, the article bookmark, as an unselected,
        // collapsed leaf at row 3 without focus, to read the label the tree would draw.
        Component row = Ui.onEdt(() -> tree.getCellRenderer().getTreeCellRendererComponent(tree,
                volcanoes.getChild(1), false, false, true, 3, false));
        assertEquals("a bookmark without text shows its title", "Volcano article", ((JLabel) row).getText());
        assertNotNull("and its icon", ((JLabel) row).getIcon());
        JTextArea area = Ui.onEdt(() -> {
            // The card's content sits in the tree as the card's child, hence project, card,
            // content.
            TreePath text = new TreePath(new Object[] { volcanoes, eruptions, eruptions.getContent() });
            // as a click on the card's text selects it and starts the edit there
            tree.setSelectionPath(text);
            tree.startEditingAtPath(text);
            return Ui.find(tree, JTextArea.class);
        });
        assertNotNull("the card's text is edited in place", area);
        Ui.edt(() -> {
            area.insert("Red ", 0);
            // the edit is handed on when the text area loses the focus, as on a click elsewhere;
            // told to the listeners, since the focus manager drops a loss the area never had
            for (FocusListener listener : area.getFocusListeners()) {
                listener.focusLost(new FocusEvent(area, FocusEvent.FOCUS_LOST));
            }
        });
        // Inserting at offset 0 gives "Red Lava is hot."; finding it in the card's content shows
        // the edit was committed.
        assertEquals("Red Lava is hot.", eruptions.getContent().getExportText());
    }

    @Test
    public void printWritesThePrintPageAndOpensItInTheBrowser() throws Exception {
        // Deleted first so a page left from an earlier run can't pass the Cancel check.
        File printFile = new File(RadiToolkit.getDataDirectory(), "cache/print.html");
        printFile.delete();
        Ui.edt(() -> ra.setSelection(eruptions));

        answerPicker(null, "Cancel");
        Ui.edt(() -> ra.doMenuCommand(9));
        assertFalse("Cancel prints nothing", printFile.exists());

        // Picking a template also stores it as the project's default, checked below.
        answerPicker("elegant", "OK");
        Ui.edt(() -> ra.doMenuCommand(9));
        String page = read(printFile);
        // The page calls print on load and holds the selected project's card text.
        assertTrue(page, page.contains("<body onLoad=\"window.print()\" ") && page.contains("Lava is hot."));
        assertEquals("elegant", volcanoes.getDefaultReportTemplate());
        Ui.waitFor("the print page in the browser", () -> Ui.launched().stream().anyMatch(u -> u.endsWith("/print.html")));
    }

    @Test
    public void exportHtmlWritesAFileOrAFolderWithTheImages() throws Exception {
        Ui.edt(() -> ra.setSelection(hives));
        answerPicker(null, "OK");
        // Answered without an extension; the export adds it, giving bees.html.
        Ui.answerFileDialog(new File(dir, "bees"));
        Ui.edt(() -> ra.doMenuCommand(30));
        assertTrue(read(new File(dir, "bees.html")).contains("Bees live in hives."));

        // With an image in Volcanoes the export becomes a folder: index.html plus the image,
        // referenced by a relative src.
        addPicture();
        Ui.edt(() -> ra.setSelection(eruptions));
        answerPicker(null, "OK");
        Ui.answerFileDialog(new File(dir, "volcanoes"));
        Ui.edt(() -> ra.doMenuCommand(30));
        String page = read(new File(dir, "volcanoes/index.html"));
        assertTrue(page, page.contains("Lava is hot.") && page.contains("<img src=\"volcano.gif\""));
        assertTrue(new File(dir, "volcanoes/volcano.gif").isFile());
    }

    @Test
    public void exportPlainTextWritesTheProjectsExportText() throws Exception {
        Ui.edt(() -> ra.setSelection(hives));
        answerPicker(null, "OK");
        Ui.answerFileDialog(new File(dir, "bees"));
        Ui.edt(() -> ra.doMenuCommand(31));
        // The file is the project's export text followed by one platform line break.
        assertEquals(bees.getExportText() + EBToolkit.newline, read(new File(dir, "bees.txt")));
    }

    @Test
    public void exportImagesWritesTheImagesOrAlertsWhenThereAreNone() throws Exception {
        Ui.edt(() -> ra.setSelection(hives));
        // Bees has no image, so the command only alerts and no file dialog is answered.
        AtomicReference<Object> alert = Ui.captureOption();
        Ui.edt(() -> ra.doMenuCommand(32));
        assertEquals("Report doesn't contain any images.", alert.get());

        addPicture();
        Ui.edt(() -> ra.setSelection(eruptions));
        Ui.answerFileDialog(new File(dir, "images"));
        Ui.edt(() -> ra.doMenuCommand(32));
        assertTrue(new File(dir, "images/volcano.gif").isFile());
    }

    @Test
    public void linkClickedInTheReportViewIsLaunched() throws Exception {
        Ui.edt(() -> {
            ra.setSelection(eruptions);
            ra.doMenuCommand(203);
        });
        Ui.waitFor("the Volcanoes report", () -> reportText().contains("Volcano article"));
        Ui.edt(() -> {
            JEditorPane pane = Ui.find(ra.getContentPane(), JEditorPane.class);
            try {
                // An offset two characters into the link text puts the click inside the link
                // rather than on its edge, at the line's vertical middle; the checked exception is
                // wrapped so the test fails with its cause.
                Rectangle r = pane.modelToView2D(reportText().indexOf("Volcano article") + 2).getBounds();
                Ui.mouse(pane, MouseEvent.MOUSE_CLICKED, r.x, r.y + r.height / 2, InputEvent.BUTTON1_DOWN_MASK, 1);
            } catch (Exception ex) {
                throw new AssertionError(ex);
            }
        });
        Ui.waitFor("the link in the browser", () -> Ui.launched().contains("http://example.org/volcano"));
    }

    /** Adds an image card to the Volcanoes project. */
    private void addPicture() throws Exception {
        Ui.onEdt(() -> {
            NoteCard picture = new NoteCard("Volcano picture");
            // Relative path, resolved against the working directory of the test run.
            picture.setImage(new URLIdentifier(new File("stubs/content/images/volcano.gif").toURI().toURL()));
            volcanoes.addNote(picture);
            return null;
        });
    }

    /**
     * Answers the next report template picker: selects the template when a name is given, then
     * presses the button.
     */
    private static void answerPicker(String template, String button) {
        // A separate thread answers the picker while the command that opened it is still running;
        // started before that command so it is already waiting.
        Thread t = new Thread(() -> {
            try {
                ReportTemplatePicker picker = Ui.waitForWindow(ReportTemplatePicker.class, w -> true);
                Thread.sleep(200);
                Ui.edt(() -> {
                    if (template != null) {
                        JList list = Ui.find(picker, JList.class);
                        // Selects the entry whose toString matches; a name that matches nothing
                        // leaves the list as it was.
                        for (int i = 0; i < list.getModel().getSize(); i++) {
                            if (template.equals(list.getModel().getElementAt(i).toString())) {
                                list.setSelectedIndex(i);
                            }
                        }
                    }
                    Ui.findButton(picker, button).doClick();
                });
            } catch (Exception ex) {
                // Failures are only printed; the test then fails on its own later check.
                ex.printStackTrace();
            }
        }, "picker answer");
        // Daemon, so a picker that never opens can't keep the JVM alive.
        t.setDaemon(true);
        t.start();
    }

    /** The text of the report shown in the workspace, or "" when none shows. */
    private String reportText() throws Exception {
        JEditorPane pane = Ui.find(ra.getContentPane(), JEditorPane.class);
        // A missing or hidden pane means no report yet; callers poll on the empty result.
        if (pane == null || !pane.isShowing()) {
            return "";
        }
        Document doc = pane.getDocument();
        return doc.getText(0, doc.getLength());
    }

    private static String read(File file) throws Exception {
        // ISO-8859-1 maps every byte to one char, so any file decodes without error.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
    }
}
