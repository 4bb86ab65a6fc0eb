/*
 * Stand-in for the encyclopedia reader (the host) that started and fed the organizer, which is not
 * part of this program. It lists the articles of the content folder, shows them through the
 * content engine stand-in, and makes the host's calls into the organizer.
 */
package com.elmerel.host;

import com.eb.radi.ArticleNotesModel;
import com.eb.radi.NoteCard;
import com.eb.radi.RadiToolkit;
import com.elmerel.cd.htmllayout.URLHandler;
import com.elmerel.cd.model.Library;
import com.elmerel.cd.research.NoteDialog;
import com.elmerel.contentbundle.ContentManager;
import com.elmerel.contentfactory.ContentIdentifier;
import com.elmerel.contentfactory.elements.BinaryElement;
import com.elmerel.contentfactory.identifiers.PageIdentifier;
import com.elmerel.contentfactory.identifiers.URLIdentifier;

import java.awt.BorderLayout;
import java.awt.FileDialog;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.text.html.HTMLDocument;

/**
 * The reader window: a list of the articles, the article shown, buttons for the organizer and the
 * count of notes on the current article.
 */
public class ReaderStandIn extends JFrame implements URLHandler, Observer {

    final Vector ids = new Vector();
    final Vector titles = new Vector();
    final JList list = new JList(titles);
    final JEditorPane article = new JEditorPane("text/html", "");
    final JLabel count = new JLabel();
    final ArticleNotesModel notes;

    public ReaderStandIn() throws Exception {
        super("Reader");
        File dir = new File(System.getProperty("content.dir", "stubs/content"), "articles");
        String[] names = dir.list();
        Arrays.sort(names);
        for (String name : names) {
            URLIdentifier id = new URLIdentifier("http:///articles/" + name);
            ids.add(id);
            titles.add(match("<title>(.*?)</title>", read(id)));
        }
        ((HTMLDocument) article.getDocument()).setBase(dir.toURI().toURL());
        article.setEditable(false);
        list.addListSelectionListener(e -> show(list.getSelectedIndex()));

        JPanel buttons = new JPanel();
        button(buttons, "Bookmark", e -> RadiToolkit.newBookmark(title(), current(), text()));
        button(buttons, "Note", e -> {
            NoteCard card = NoteCard.createTextNoteCard(article.getSelectedText(), title(), page());
            card.setReference(current());
            showNote(card);
        });
        button(buttons, "Image note", e -> {
            String src = match("<img src=\"([^\"]*)\"", read(current()));
            NoteCard card = NoteCard.createImageNoteCard(new URLIdentifier(new URL(current().getURL(), src)), title(), page());
            // null when the image can't be had
            if (card != null) {
                card.setReference(current());
                showNote(card);
            }
        });
        button(buttons, "Organizer", e -> RadiToolkit.switchToResearchAssistant());
        button(buttons, "Open", e -> {
            FileDialog fd = new FileDialog(this, "Open", FileDialog.LOAD);
            fd.setVisible(true);
            if (fd.getFile() != null) {
                RadiToolkit.switchToResearchAssistant(new File(fd.getDirectory(), fd.getFile()).getPath());
            }
        });
        button(buttons, "Quit", e -> quit());

        getContentPane().add(buttons, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(list), BorderLayout.WEST);
        getContentPane().add(new JScrollPane(article), BorderLayout.CENTER);
        getContentPane().add(count, BorderLayout.SOUTH);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                quit();
            }
        });
        setSize(760, 480);

        RadiToolkit.setURLHandler(this);
        notes = new ArticleNotesModel(null, this);
        list.setSelectedIndex(0);
    }

    /** Shows the article asked for and makes it the current article. */
    public void handleNavigate(ContentIdentifier id) {
        if (id instanceof PageIdentifier) {
            id = ((PageIdentifier) id).getIdentifier();
        }
        list.setSelectedIndex(ids.indexOf(id));
        toFront();
    }

    /** The notes on the current article changed, or the article or the user did. */
    public void update(Observable model, Object arg) {
        count.setText("Notes on this article: " + ((ArticleNotesModel) model).numMatchingNotes());
    }

    void show(int index) {
        if (index >= 0) {
            article.setText(read((URLIdentifier) ids.get(index)));
            article.setCaretPosition(0);
            RadiToolkit.setCurrentArticle((URLIdentifier) ids.get(index));
        }
    }

    void quit() {
        if (RadiToolkit.requestResearchAssistantExit()) {
            dispose();
        }
    }

    URLIdentifier current() {
        return (URLIdentifier) ids.get(list.getSelectedIndex());
    }

    String title() {
        return (String) titles.get(list.getSelectedIndex());
    }

    String text() throws Exception {
        return article.getDocument().getText(0, article.getDocument().getLength()).trim();
    }

    /** The current article as the page a note comes from. */
    PageIdentifier page() {
        PageIdentifier page = new PageIdentifier(current());
        page.setLibraryName(Library.EB.getId());
        return page;
    }

    void showNote(NoteCard card) {
        NoteDialog dialog = new NoteDialog(card);
        dialog.pack();
        dialog.setVisible(true);
    }

    static String read(ContentIdentifier id) {
        try {
            BinaryElement element = (BinaryElement) ContentManager.getInstance()
                    .getContentBundle(Library.EB.getId()).getChainedContentFactory().getContentElement(id);
            return new String(element.getAsByteArray(), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    static String match(String regex, String html) {
        Matcher m = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(html);
        return m.find() ? m.group(1) : null;
    }

    interface Action {
        void run(Object event) throws Exception;
    }

    static void button(JPanel bar, String label, Action action) {
        JButton button = new JButton(label);
        button.addActionListener(e -> {
            try {
                action.run(e);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
        bar.add(button);
    }

    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> {
            try {
                ReaderStandIn reader = new ReaderStandIn();
                reader.addWindowListener(new WindowAdapter() {
                    public void windowClosed(WindowEvent e) {
                        System.exit(0);
                    }
                });
                reader.setVisible(true);
            } catch (Exception ex) {
                ex.printStackTrace();
                System.exit(1);
            }
        });
    }
}
