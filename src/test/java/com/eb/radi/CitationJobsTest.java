/*
 * Drives the organizer's card view through Swing on the event thread to check how a card's
 * citation editor feeds the Citation model, saved CitationTemplates, the Launch button and the
 * report HTML. Each test opens the organizer in openWindow and tears down in closeWindow. A test
 * makes cards with newCardWithOpenCitation and finds controls by label text or by a combo's first
 * item (formSelector, usesSelector, field). It changes them with select and edit, which fire the
 * same listeners a user's choice or Enter key would. The assertions then read the Citation, the
 * user's templates, recorded launches or the report text.
 */
package com.eb.radi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eb.testutil.Ui;
import com.eb.util.JTextEditListener;
import com.elmerel.cd.research.CitationListEditor;
import com.elmerel.cd.research.ResearchAssistant;
import com.elmerel.contentfactory.ContentIdentifier;
import com.elmerel.contentfactory.identifiers.PageIdentifier;
import com.elmerel.contentfactory.identifiers.URLIdentifier;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A card's citation as the card view shows it: its form, fields, saved sources, Launch button,
 * and its place in the report.
 */
public class CitationJobsTest {

    /**
     * Set before every test; closeWindow also uses its user to close that user's saved-sources
     * editor.
     */
    private ResearchAssistant ra;

    @Before
    public void openWindow() throws Exception {
        // Ui.onEdt runs the lambda on the event dispatch thread and hands back its result, so the
        // window is built on the thread Swing requires.
        ra = Ui.onEdt(() -> RadiToolkit.switchToResearchAssistant());
    }

    @After
    public void closeWindow() throws Exception {
        // The saved-sources editor is closed through the user it belongs to before the general
        // window cleanup runs.
        Ui.edt(() -> CitationListEditor.closeCitationListEditor(ra.getUser()));
        Ui.closeWindows();
    }

    /**
     * Book form shows a Chapter field and stores its Title under PUBLICATION. Custom form hides
     * Chapter and takes free text committed on focus loss. "Save this source" adds a template to
     * the user, and "New source" detaches it. Choosing the saved template on a second card copies
     * its form and text.
     */
    @Test
    public void cardCitationFormFieldsAndSavedSources() throws Exception {
        NoteCard a = newCardWithOpenCitation();
        Citation ca = a.getCitation();
        // Selecting a form in the combo swaps the field editors shown under it, which the
        // following field lookups depend on.
        select(formSelector(), Citation.BOOK_CITATION);
        assertNotNull("the Book form shows its Chapter field", field("Chapter"));
        edit((JTextField) field("Title"), "Rivers");
        // The editor is labelled Title, but the value lands under Citation.PUBLICATION, as this
        // assertion pins down.
        assertEquals("the Book's Title is its Publication", "Rivers", ca.getFieldValue(Citation.PUBLICATION));

        select(formSelector(), Citation.CUSTOM_CITATION);
        // Chapter belongs to the Book form only, so field finds no such label once the Custom form
        // is shown and returns null.
        assertNull(field("Chapter"));
        // The citation text commits on focus loss rather than on Enter. The test therefore calls
        // focusLost on the area's JTextEditListener handlers only, leaving any other focus
        // listeners untouched.
        Ui.edt(() -> {
            JTextArea area = citationTextArea();
            area.setText("Doe. Old Maps.");
            for (FocusListener l : area.getFocusListeners())
                if (l instanceof JTextEditListener)
                    l.focusLost(new FocusEvent(area, FocusEvent.FOCUS_LOST));
        });
        assertEquals("Doe. Old Maps.", ca.getFieldValue("Citation Text"));

        // The uses combo holds command strings alongside saved templates. Choosing "Save this
        // source" attaches a new CitationTemplate to the citation.
        select(usesSelector(), "Save this source");
        CitationTemplate saved = ca.getCitationTemplate();
        assertNotNull(saved);
        // getTemplates returns an array, so it is wrapped in a list to test membership.
        assertTrue(Arrays.asList(ra.getUser().getTemplates()).contains(saved));
        select(usesSelector(), "New source");
        assertNull("New source detaches the card", ca.getCitationTemplate());

        // A second card replaces the shown citation, so usesSelector and citationTextArea now
        // reach card b's editors.
        NoteCard b = newCardWithOpenCitation();
        select(usesSelector(), saved);
        // Picking the saved template on b carries over both the Custom form and the saved text.
        assertEquals(Citation.CUSTOM_CITATION, b.getCitation().getForm());
        assertEquals("Doe. Old Maps.", Ui.onEdt(() -> citationTextArea().getText()));
    }

    /**
     * Each of the four name fields commits on Enter, and the parts are joined into one Author
     * value. For example, John and Smith give "John Smith"; adding Jr and then R gives "John R.
     * Smith Jr". Emptying all four removes the value and marks the card modified. The report then
     * shows the title with no empty name block before it.
     */
    @Test
    public void nameEditsReachTheCitationAndAClearedNameIsRemoved() throws Exception {
        NoteCard a = newCardWithOpenCitation();
        Citation ca = a.getCitation();
        select(formSelector(), Citation.BOOK_CITATION);
        // nameParts returns the fields in component order, taken here as first, middle, last and
        // generation at indexes 0 to 3.
        JTextField[] author = nameParts("Author");
        edit(author[0], "John");
        edit(author[2], "Smith");
        assertEquals("John Smith", String.valueOf(ca.getFieldValue("Author")));
        // a generation or middle name added later is an edit too
        edit(author[3], "Jr");
        edit(author[1], "R");
        // The middle initial is written with a period, and the generation follows the last name.
        assertEquals("John R. Smith Jr", String.valueOf(ca.getFieldValue("Author")));

        edit(author[0], "");
        edit(author[1], "");
        edit(author[2], "");
        // Clearing the flag just before the last field is emptied makes the next assertion show
        // that removing the name itself marks the card modified.
        a.setModified(false);
        edit(author[3], "");
        assertNull("a cleared name is removed", ca.getFieldValue("Author"));
        assertTrue("clearing it modifies the card", a.isModified());
        edit((JTextField) field("Title"), "Rivers");
        // Ui.report yields the project's report as HTML text, which the assertions search as plain
        // strings.
        String html = Ui.report(a.getRootProject());
        assertTrue(html, html.contains("<i>Rivers</i>."));
        // A space before a period would be left where an empty author block was still written.
        assertFalse("no empty name block", html.contains(" ."));
    }

    /**
     * Launch on the URL form sends the web address to the browser, recorded by Ui.launched.
     * Another form reuses the card's reference. Content identifiers go to the URL handler
     * installed on RadiToolkit instead.
     */
    @Test
    public void launchShowsAContentLinkInTheReaderAndAWebLinkInTheBrowser() throws Exception {
        // Collects, in order, every identifier the installed handler receives, so the last
        // assertion checks both order and that nothing else arrived.
        Vector navigated = new Vector();
        RadiToolkit.setURLHandler(id -> navigated.addElement(id));
        // Ui.launched may already hold entries, so the assertions count only from this size
        // onward.
        int before = Ui.launched().size();
        NoteCard a = newCardWithOpenCitation();
        select(formSelector(), Citation.URL_CITATION);
        edit(urlField(), "https://example.org/launch-url-form");
        launch();
        // The test polls rather than asserting at once, so a launch that lands after doClick
        // returns still counts.
        Ui.waitFor("the link in the browser", () -> Ui.launched().size() == before + 1);

        // another form falls back to the card's reference
        select(formSelector(), Citation.BCD_CITATION);
        // The BCD form has no URL field of its own; its launch is expected to open the same
        // address again.
        launch();
        Ui.waitFor("the reference in the browser", () -> Ui.launched().size() == before + 2);
        assertEquals(Arrays.asList("https://example.org/launch-url-form", "https://example.org/launch-url-form"),
                Ui.launched().subList(before, before + 2));

        // a content link, by its address or as a page of the library, goes to the reader
        URLIdentifier maps = new URLIdentifier("http:///articles/maps.html");
        select(formSelector(), Citation.URL_CITATION);
        edit(urlField(), maps.toString());
        launch();
        // Setting a PageIdentifier wrapping the same URL as the citation's content identifier
        // makes Launch pass the page instead. Navigated then holds maps followed by page.
        ContentIdentifier page = new PageIdentifier(maps);
        a.getCitation().setContentIdentifier(page);
        launch();
        assertEquals(Arrays.asList(maps, page), navigated);
    }

    /**
     * The report numbers the cards' citations as links in card order, then lists the sources under
     * a Sources heading in the same order.
     */
    @Test
    public void reportNumbersTheCardsCitations() throws Exception {
        Ui.edt(() -> ra.doMenuCommand(3));
        NoteCard a = newCardWithOpenCitation();
        select(formSelector(), Citation.BOOK_CITATION);
        edit((JTextField) field("Title"), "Rivers");
        newCardWithOpenCitation();
        select(formSelector(), Citation.BOOK_CITATION);
        edit((JTextField) field("Title"), "Lakes");
        String html = Ui.report(a.getRootProject());
        // indexOf gives -1 when text is absent, so "> 0" demands that (1) appears, and the second
        // clause demands that (2) comes after it.
        assertTrue(html, html.indexOf(">(1)</a>") > 0 && html.indexOf(">(2)</a>") > html.indexOf(">(1)</a>"));
        int sources = html.indexOf("<h2>Sources</h2>");
        // For example, with (2) at 300 and the heading at 500, Rivers must sit past 500 and Lakes
        // past Rivers.
        assertTrue(html, sources > html.indexOf(">(2)</a>") && html.indexOf("<i>Rivers</i>") > sources
                && html.indexOf("<i>Lakes</i>") > html.indexOf("<i>Rivers</i>"));
    }

    /**
     * In the saved-sources editor, New adds a template. Its name field renames the template, and
     * its form and fields edit the template's citation. A card choosing the template takes those
     * values. A rename is announced to the card's combo, Delete removes the template and detaches
     * the card, and the card's "Edit saved sources..." item opens a new editor.
     */
    @Test
    public void savedSourcesEditorNewRenameEditAndDelete() throws Exception {
        User user = ra.getUser();
        NoteCard card = newCardWithOpenCitation();
        // After this command the test waits for a CitationListEditor window to show.
        Ui.edt(() -> ra.doMenuCommand(105));
        CitationListEditor editor = showingEditor();
        Ui.edt(() -> Ui.findButton(editor, "New").doClick());
        // The user has no templates before New here, so exactly one exists afterwards, at index 0.
        assertEquals(1, user.getTemplates().length);
        CitationTemplate source = user.getTemplates()[0];
        // The first showing text field in the editor is taken as the name field; the predicate
        // accepts any field.
        edit(Ui.onEdt(() -> Ui.showing(editor, JTextField.class, x -> true)), "Smith book");
        assertEquals("Smith book", source.getName());
        // The editor is passed as the search root, so the editor's form combo and fields are found
        // rather than the card's.
        select(formSelector(editor), Citation.BOOK_CITATION);
        edit((JTextField) field(editor, "Title"), "Rivers");
        assertEquals("Rivers", source.getCitation().getFieldValue(Citation.PUBLICATION));

        select(usesSelector(), source);
        assertEquals("Rivers", card.getCitation().getFieldValue(Citation.PUBLICATION));
        Vector renamed = new Vector();
        // The assertion expects the contentsChanged event's source to be the renamed template
        // itself.
        usesSelector().getModel().addListDataListener(new ListDataListener() {
            public void contentsChanged(ListDataEvent e) { renamed.addElement(e.getSource()); }
            public void intervalAdded(ListDataEvent e) { }
            public void intervalRemoved(ListDataEvent e) { }
        });
        edit(Ui.onEdt(() -> Ui.showing(editor, JTextField.class, x -> true)), "Smith book 2");
        assertTrue("the card's selector hears of the new name", renamed.contains(source));

        // With one template in the editor, Delete leaves the user's list empty.
        Ui.edt(() -> Ui.findButton(editor, "Delete").doClick());
        assertEquals(0, user.getTemplates().length);
        assertNull("the card drops a deleted source", card.getCitation().getCitationTemplate());

        // the card's own way into the editor
        Ui.edt(() -> CitationListEditor.closeCitationListEditor(user));
        select(usesSelector(), "Edit saved sources...");
        assertTrue(showingEditor() != editor);
    }

    // ----------------------------------------------------------------------------------------

    private static CitationListEditor showingEditor() throws Exception {
        // Waits until some CitationListEditor is showing and returns it; the predicate accepts
        // any.
        return Ui.waitForWindow(CitationListEditor.class, w -> true);
    }

    /** Makes a new text card through the File menu and opens its citation in the card view. */
    private NoteCard newCardWithOpenCitation() throws Exception {
        // The selection before the command, so the wait below ends only on a different NoteCard.
        Note before = Ui.onEdt(() -> ra.getSelection());
        Ui.edt(() -> ra.doMenuCommand(20));
        Ui.waitFor("the new card", () -> ra.getSelection() instanceof NoteCard && ra.getSelection() != before);
        NoteCard card = Ui.onEdt(() -> (NoteCard) ra.getSelection());
        // The card view may show the citation label after the selection changes, so the test polls
        // until it appears.
        Ui.waitFor("the card's citation", () -> expander() != null);
        Ui.edt(() -> {
            JLabel expander = expander();
            // A single click (count 1) at point (2,2) with no modifiers is dispatched straight to
            // the label, and the label's listener opens the citation.
            expander.dispatchEvent(new MouseEvent(expander, MouseEvent.MOUSE_CLICKED,
                    System.currentTimeMillis(), 0, 2, 2, 1, false));
        });
        return card;
    }

    private JLabel expander() {
        // Returns null until a label with exactly this text is showing; the wait in
        // newCardWithOpenCitation polls on that.
        return Ui.showing(ra, JLabel.class, l -> "Open Citation:".equals(l.getText()));
    }

    private JComboBox formSelector() throws Exception {
        return formSelector(ra);
    }

    private static JComboBox formSelector(Container root) throws Exception {
        // The form combo is recognized by its first item being Citation.NO_CITATION, compared by
        // identity.
        return Ui.onEdt(() -> Ui.showing(root, JComboBox.class, c -> c.getItemAt(0) == Citation.NO_CITATION));
    }

    private JComboBox usesSelector() throws Exception {
        // The uses combo is recognized by "New source" as its first item.
        return Ui.onEdt(() -> Ui.showing(ra, JComboBox.class, c -> "New source".equals(c.getItemAt(0))));
    }

    private static void select(JComboBox box, Object item) throws Exception {
        Ui.edt(() -> box.setSelectedItem(item));
    }

    /** The editor of the shown citation field with the label, or null. */
    private JComponent field(String label) throws Exception {
        return field(ra, label);
    }

    private static JComponent field(Container root, String label) throws Exception {
        return Ui.onEdt(() -> {
            // The citation panel is taken as the form combo's grandparent, and labels are searched
            // only inside it. The text must match exactly, e.g. "Title: " for label Title.
            Container citation = Ui.showing(root, JComboBox.class, c -> c.getItemAt(0) == Citation.NO_CITATION).getParent().getParent();
            JLabel l = Ui.showing(citation, JLabel.class, x -> (label + ": ").equals(x.getText()));
            // The returned editor is the component bound to the label with setLabelFor.
            return l == null ? null : (JComponent) l.getLabelFor();
        });
    }

    private JTextArea citationTextArea() {
        JLabel l = Ui.showing(ra, JLabel.class, x -> "Citation Text: ".equals(x.getText()));
        // This label is bound to a scroll pane, so the text area is taken from its viewport.
        return (JTextArea) ((JScrollPane) l.getLabelFor()).getViewport().getView();
    }

    /** The text field of the URL form's link editor. */
    private JTextField urlField() throws Exception {
        // The URL label is bound to a container; its first text field holds the address.
        return Ui.find((Container) field("URL"), JTextField.class);
    }

    /** First, middle, last and Jr./Sr. fields of a name editor. */
    private JTextField[] nameParts(String label) throws Exception {
        Container editor = field(label);
        List<JTextField> parts = new Vector<JTextField>();
        for (Component c : editor.getComponents())
            if (c instanceof JTextField)
                parts.add((JTextField) c);
        // A four-slot array is filled in order. If fewer fields exist the remaining slots stay
        // null, and if more exist toArray returns a larger array.
        return parts.toArray(new JTextField[4]);
    }

    /** Types the text and presses Enter. */
    private static void edit(JTextField field, String text) throws Exception {
        Ui.edt(() -> {
            field.setText(text);
            // postActionEvent fires the field's action listeners as Enter would, which is how
            // these editors commit a value.
            field.postActionEvent();
        });
    }

    private void launch() throws Exception {
        // The search is limited to the citation's LinkEditor, so only its Launch button is
        // clicked.
        AbstractButton launcher = Ui.onEdt(() -> Ui.findButton(
                Ui.showing(ra, DefaultCitationDisplay.LinkEditor.class, x -> true), "Launch"));
        Ui.edt(() -> launcher.doClick());
    }
}
