/*
 * Runs the two import commands. importImageNoteCard asks for an image file and, when a readable
 * file is chosen, adds a note card that refers to it by its file URL; importBookmarks brings up
 * the bookmarks window and hands off to its import. ImportBookmarkThread does the browser import
 * on its own thread: it asks which browser when there are several, turns that browser's folder
 * tree into nested projects of bookmarks, adds the result to the user's bookmarks on the event
 * thread, and clears the frame's importing flag however it ends.
 */
package com.elmerel.cd.research;

import com.elmerel.cd.research.bookmark.WebBookmark;
import com.elmerel.cd.research.bookmark.WebBookmarkFolder;
import com.elmerel.cd.research.bookmark.WebBrowser;
import com.elmerel.cd.util.SwingWorker;
import com.elmerel.contentfactory.identifiers.URLIdentifier;
import com.eb.radi.Bookmark;
import com.eb.radi.NoteCard;
import com.eb.radi.Project;
import com.eb.radi.RadiToolkit;
import com.eb.radi.RadiWindow;
import com.eb.radi.User;

import java.awt.FileDialog;
import java.io.File;
import java.io.FilenameFilter;
import java.net.MalformedURLException;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Category;

/**
 * Static helpers for the import commands: image note cards from files and bookmarks from the
 * installed web browsers.
 */
public class ResearchImportCommand implements ResearchConstants {
    protected final static Category _log = Category.getInstance(ResearchAssistant.class);

    private ResearchImportCommand() {
    }

    /**
     * Asks for a GIF or JPEG file and adds a note card showing it after the current note.
     */
    public static void importImageNoteCard(final ResearchAssistant research) {
        SwingWorker worker = new SwingWorker() {
            @Override
            public Object construct() {
                // Matching is case-insensitive through the lowercased name, so .GIF and .Jpeg
                // files pass, and .jpeg is accepted as well as .jpg.
                FilenameFilter filter = new FilenameFilter() {
                    public boolean accept(File dir, String name) {
                        String lower = name.toLowerCase();
                        return lower.endsWith(".gif") || lower.endsWith(".jpg") || lower.endsWith(".jpeg");
                    }
                };
                return ResearchFileCommand.getFileFromDialog(research, research.imageDirectory, null, filter,
                                                             "Import Image (*.gif, *.jpg)", FileDialog.LOAD);
            }

            @Override
            public void finished() {
                File file = (File)get();
                // A null value means no file came back, so nothing happens and the remembered
                // directory stays.
                if (file == null) {
                    return;
                }
                // Set before the checks, so the next image dialog opens in this folder even if
                // this import fails.
                research.imageDirectory = file.getParentFile();
                try {
                    // A missing file or a directory becomes an exception so the handler below
                    // reports it like any other failure.
                    if (!file.isFile()) {
                        throw new java.io.FileNotFoundException(file.toString());
                    }
                    NoteCard card = new NoteCard(file.getName());
                    // toURI escapes spaces and other such characters before the URL is built.
                    card.setImage(new URLIdentifier(file.toURI().toURL()));
                    User.addUserNote(card);
                }
                catch (Exception ex) {
                    Dialogs.showAlert(research, "Failed to import image '" + file + "'");
                    _log.error("importImageNoteCard exception -> " + ex);
                    if (_log.isDebugEnabled()) {
                        ex.printStackTrace(System.err);
                    }
                }
            }
        };
        worker.start();
    }

    /**
     * Opens the bookmarks window and imports from a web browser, as its Import button does.
     */
    public static void importBookmarks(ResearchAssistant research) {
        BookmarksFrame frame;
        try {
            RadiWindow window = RadiToolkit.editBookmarks();
            // Any other kind of window, null included, means the import is not offered here.
            if (!(window instanceof BookmarksFrame)) {
                Dialogs.showAlert(research, "Import bookmark feature not available.", true);
                return;
            }
            frame = (BookmarksFrame)window;
            frame.show();
        }
        catch (Exception ex) {
            _log.error("importBookmarks exception -> " + ex);
            Dialogs.showAlert(research, "Unable to open the bookmarks window.", true);
            return;
        }
        // Outside the try, so a failure in the frame's own import is neither caught nor reported
        // here.
        frame.importBookmarks();
    }

    /**
     * Reads one browser's bookmarks and adds them to the user's bookmarks as a project holding
     * one subproject per folder. Starts itself; the frame's importing flag is cleared at the end.
     */
    public static class ImportBookmarkThread extends Thread {
        private final BookmarksFrame frame;
        private final User user;
        private final WebBrowser[] browsers;

        /**
         * start() comes last, after every field is set, so run sees them all; creating the object
         * is enough to begin the import.
         */
        public ImportBookmarkThread(BookmarksFrame frame, User user, WebBrowser[] browsers) {
            super("ImportBookmarkThread");
            this.frame = frame;
            this.user = user;
            this.browsers = browsers;
            start();
        }

        public void run() {
            try {
                // A one-element array lets the Runnable below, which can only read final locals,
                // hand the chosen browser back.
                final WebBrowser[] choice = new WebBrowser[1];
                // With one browser there is nothing to ask. With none, reading browsers[0] fails
                // inside invokeAndWait, which rethrows it so the catch below reports an import
                // failure.
                if (browsers.length == 1) {
                    choice[0] = browsers[0];
                }
                else {
                    // invokeAndWait shows the chooser on the event thread and blocks this thread
                    // until the user answers.
                    SwingUtilities.invokeAndWait(new Runnable() {
                        public void run() {
                            choice[0] = (WebBrowser)JOptionPane.showInputDialog(frame,
                                    "Import bookmarks from:", "Import Bookmarks",
                                    JOptionPane.QUESTION_MESSAGE, null, browsers, browsers[0]);
                        }
                    });
                }
                // Cancelling the chooser gives null; returning here still runs the finally block.
                if (choice[0] == null) {
                    return;
                }

                WebBookmarkFolder folder = choice[0].importBookmarks();
                // A null or empty top folder counts as no bookmarks; a folder holding only empty
                // subfolders passes and yields empty projects.
                if (folder == null || folder.getBookmarks().length == 0) {
                    Dialogs.showAlert(frame, "No bookmarks found for " + choice[0] + ".");
                    return;
                }
                final Project project = toProject(folder);
                // The tree is built on this thread; only adding it to the user's bookmarks runs on
                // the event thread.
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        user.getBookmarks().addNote(project);
                    }
                });
            }
            catch (Exception ex) {
                _log.error("ImportBookmarkThread exception -> " + ex);
                if (_log.isDebugEnabled()) {
                    ex.printStackTrace(System.err);
                }
                Dialogs.showAlert(frame, "Unable to import bookmarks.");
            }
            finally {
                // Runs on every path: success, cancel, no bookmarks and any exception.
                frame.importing = false;
            }
        }

        /**
         * Folders become projects, bookmarks with a valid URL become bookmark cards.
         */
        private static Project toProject(WebBookmarkFolder folder) {
            Project project = new Project(folder.getName());
            WebBookmark[] contents = folder.getBookmarks();
            for (int i = 0; i < contents.length; i++) {
                WebBookmark wb = contents[i];
                // Example: folder Work holding subfolder News with two links, then one link of its
                // own, becomes project Work holding project News with two bookmarks, then one
                // bookmark.
                if (wb instanceof WebBookmarkFolder) {
                    project.addNote(toProject((WebBookmarkFolder)wb));
                }
                else if (wb.getURL() != null) {
                    try {
                        URLIdentifier id = new URLIdentifier(wb.getURL());
                        String name = wb.getName();
                        // A null or empty name falls back to the URL text as the title.
                        Bookmark bookmark = new Bookmark((name == null || name.length() == 0) ? wb.getURL() : name);
                        bookmark.setReference(id);
                        project.addNote(bookmark);
                    }
                    catch (MalformedURLException ex) {
                        _log.debug("skipping bookmark '" + wb.getName() + "' -> " + ex);
                    }
                }
            }
            return project;
        }
    }
}
