/*
 * Runs the user-level research commands for a ResearchAssistant window: creating a user, opening
 * research files and saving the user. Most commands wrap a dialog in a SwingWorker whose
 * construct() returns the dialog result and whose finished() reads it back through get() and acts
 * on the window's user. The file dialogs start in the folder of the current user's file, or in
 * research.currentDirectory when the user has no file, and a successful load or save updates
 * currentDirectory. saveUser falls back to Save As when no file is known, and saveUserNow runs
 * that same Save As worker without starting it.
 */
package com.elmerel.cd.research;

import com.elmerel.cd.util.SwingWorker;
import com.eb.radi.Bookmark;
import com.eb.radi.Note;
import com.eb.radi.NoteObjectInputStream;
import com.eb.radi.Project;
import com.eb.radi.RadiToolkit;
import com.eb.radi.User;

import java.awt.FileDialog;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Category;

public class ResearchUserCommand implements ResearchConstants {
    /**
     * Messages are logged under the ResearchAssistant category, so they follow that category's
     * level and debug setting.
     */
    protected final static Category _log = Category.getInstance(ResearchAssistant.class);

    /**
     * The private constructor leaves only the static commands in use.
     */
    private ResearchUserCommand() {
    }

    /**
     * Asks for a name and opens a new ResearchAssistant window for a fresh User with that name.
     */
    public static void newUser(final ResearchAssistant research) {
        SwingWorker worker = new SwingWorker() {
            @Override
            public Object construct() {
                return JOptionPane.showInputDialog(research, "New user name", "Create New User", JOptionPane.PLAIN_MESSAGE);
            }

            @Override
            public void finished() {
                String name = (String)get();
                // A cancelled dialog gives null, and a name of only spaces trims to empty; both
                // cases create nothing. The untrimmed name is the one passed to User.
                if (name != null && !"".equals(name.trim())) {
                    User user = new User(name, true);
                    new ResearchAssistant(research, user);
                    // The User is told its window is built only after the ResearchAssistant
                    // constructor has returned.
                    user.doneBuildingRAWindow();
                }
            }
        };
        worker.start();
    }
    
    /**
     * Opens any of the four research file kinds and acts according to the type of the first object
     * stored in the file.
     */
    public static void open(final ResearchAssistant research) {
        SwingWorker worker = new SwingWorker() {
            @Override
            public Object construct() {
                FilenameFilter filter = new FilenameFilter() {
                    public boolean accept(File dir, String name) {
                        // Matching is by case-sensitive suffix, so a file named "a.USER" is not
                        // offered.
                        return (name.endsWith(".user") || name.endsWith(".bmrk") || name.endsWith(".note") || name.endsWith(".proj")); // research files
                    }
                };
                File userFile = research.getUser().getFile();
                // For example, a user file at /home/x/notes/me.user starts the dialog in
                // /home/x/notes with me.user proposed as the name.
                File dir = (userFile != null) ? userFile.getParentFile() : research.currentDirectory;
                String filename = (userFile != null) ? userFile.getName() : null;
                return ResearchFileCommand.getFileFromDialog(research, dir, filename, filter, "Open Research file", FileDialog.LOAD);
            }

            @Override
            public void finished() {
                File file = (File)get();
                if (file != null && file.exists()) {
                    FileInputStream fis = null;
                    ObjectInputStream ois = null;
                    try {
                        fis = new FileInputStream(file);
                        ois = new NoteObjectInputStream(new BufferedInputStream(fis));
                        // Only the first object is read. A file whose first object is not a Note
                        // fails the cast and ends in the catch below.
                        Note note = (Note)ois.readObject();
                        if (note instanceof User) {
                            // A User file is loaded again from disk through User.loadUser rather
                            // than taken from the object just read. It then becomes the window's
                            // user, with its file and directory recorded.
                            research.setUser(User.loadUser(file));
                            research.getUser().setFile(file);
                            research.currentDirectory = file.getParentFile();
                        }
                        else if (note instanceof Bookmark) {
                            research.getUser().addUserBookmark((Bookmark)note);
                        }
                        else if (note instanceof Project) {
                            ResearchFileCommand.addProject(research, (Project)note);
                        }
                        else {
                            // Any other Note, including a plain note, is added to the current
                            // user.
                            research.getUser().addUserNote(note);
                        }
                    }
                    catch (Exception ex) {
                        Dialogs.showAlert(research, "Failed to load research file '"+file+"'");
                        _log.error("openFile exception -> "+ex);
                        if (_log.isDebugEnabled()) {
                            ex.printStackTrace(System.err);
                        }
                    }
                    finally {
                        // The wrapping stream is closed before the file stream, and errors from
                        // either close are ignored.
                        if (ois != null) {
                            try { ois.close(); } catch (Exception ex) {}
                        }
                        if (fis != null) {
                            try { fis.close(); } catch (Exception ex) {}                        
                        }
                    }
                }
            }
        };
        worker.start();
    }

    /**
     * Works like open but offers only .user files and always replaces the window's user.
     */
    public static void openUser(final ResearchAssistant research) {
        SwingWorker worker = new SwingWorker() {
            @Override
            public Object construct() {
                FilenameFilter filter = new FilenameFilter() {
                    public boolean accept(File dir, String name) {
                        return name.endsWith(".user"); // only research User files
                    }
                };
                File userFile = research.getUser().getFile();
                File dir = (userFile != null) ? userFile.getParentFile() : research.currentDirectory;
                String filename = (userFile != null) ? userFile.getName() : null;
                return ResearchFileCommand.getFileFromDialog(research, dir, filename, filter,
                                                             "Open Research User file (*.user)", FileDialog.LOAD);
            }

            @Override
            public void finished() {
                File file = (File)get();
                if (file != null && file.exists()) {
                    try {
                        // setUser is reached only if loadUser succeeds, so a failed load leaves
                        // the current user and currentDirectory unchanged. setFile then applies to
                        // the newly set user.
                        research.setUser(User.loadUser(file));
                        research.getUser().setFile(file);
                        research.currentDirectory = file.getParentFile();
                    }
                    catch (Exception ex) {
                        Dialogs.showAlert(research, "Failed to load '"+file+"'");
                        _log.error("openFile exception -> "+ex);
                        if (_log.isDebugEnabled()) {
                            ex.printStackTrace(System.err);
                        }
                    }
                }
            }
        };
        worker.start();
    }

    /**
     * Saves to the user's known file, or asks for one through saveUserAs when there is none.
     */
    public static void saveUser(final ResearchAssistant research) {
        final File file = research.getUser().getFile();
        if (file == null) {
            saveUserAs(research);
        }
        else {
            // The save is queued on the Swing event thread through invokeLater, so saveUser
            // returns before the file is written. Only an IOException reaches the alert.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    try {
                        research.getUser().save(file);
                    }
                    catch (IOException ex) {
                        Dialogs.showAlert(research, "Failed to save '"+file+"'");
                    }
                }
            });
        }
    }

    /**
     * Saves the user before returning, through the Save As dialog when it has no file yet.
     * Returns false when the user is still unsaved, as after a cancelled dialog.
     */
    static boolean saveUserNow(ResearchAssistant research) {
        File file = research.getUser().getFile();
        if (file == null) {
            // Calling run() rather than start(), as saveUserAs does, keeps the dialog and the save
            // inside this call, so isModified below reflects their outcome.
            saveUserAsWorker(research).run();
        }
        else {
            try {
                research.getUser().save(file);
            }
            catch (IOException ex) {
                Dialogs.showAlert(research, "Failed to save '"+file+"'");
            }
        }
        // The result comes from the user's modified flag rather than from the save call, so it
        // reports whatever state either branch left behind.
        return !research.getUser().isModified();
    }

    /**
     * Starts the Save As worker and returns without waiting for it.
     */
    public static void saveUserAs(final ResearchAssistant research) {
        saveUserAsWorker(research).start();
    }

    /**
     * Builds the Save As worker without starting it, so each caller chooses start() or run().
     */
    private static SwingWorker saveUserAsWorker(final ResearchAssistant research) {
        SwingWorker worker = new SwingWorker() {
            @Override
            public Object construct() {
                FilenameFilter filter = new FilenameFilter() {
                    public boolean accept(File dir, String name) {
                        return name.endsWith(".user"); // only research User files
                    }
                };
                File userFile = research.getUser().getFile();
                File dir = (userFile != null) ? userFile.getParentFile() : research.currentDirectory;
                // With no file yet, the dialog proposes the user's title as the file name; a title
                // of "Thesis" gives "Thesis".
                String filename = (userFile != null) ? userFile.getName() : research.getUser().getTitle();
                return ResearchFileCommand.getFileFromDialog(research, dir, filename, filter,
                                                      "Save Research User file (*.user)", FileDialog.SAVE);
            }

            @Override
            public void finished() {
                File file = (File)get();
                if (file != null) {
                    // The chosen file is passed through RadiToolkit.setFileType with "user". The
                    // returned File is the one that gets saved and named in any alert.
                    file = RadiToolkit.setFileType(file, "user");
                    try {
                        research.getUser().save(file);
                        // currentDirectory changes only after the save succeeds.
                        research.currentDirectory = file.getParentFile();
                    }
                    catch (Exception ex) {
                        Dialogs.showAlert(research, "Failed to save '"+file+"'");
                        _log.error("saveUserAs exception -> "+ex);
                        if (_log.isDebugEnabled()) {
                            ex.printStackTrace(System.err);
                        }
                    }
                }
            }
        };
        return worker;
    }
}
