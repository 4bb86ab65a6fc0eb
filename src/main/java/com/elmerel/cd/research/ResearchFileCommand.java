/*
 * Static file commands for the research window: adding a project, saving the selected note to its
 * own file, and printing or exporting the report of the selected note's root project. Each command
 * starts from the research assistant's current selection and returns quietly when there is none.
 * Report commands get an HTMLReport from the template picker, or directly for an image-only
 * export, and then ask for a destination through getFileFromDialog, which yields null on cancel.
 * The chosen folder is stored back on the research assistant as currentDirectory or
 * exportDirectory, so the next dialog opens there.
 */
package com.elmerel.cd.research;

import com.elmerel.cd.model.Library;
import com.elmerel.contentbundle.ContentManager;
import com.elmerel.contentfactory.ContentFactory;
import com.elmerel.contentfactory.ContentFactoryException;
import com.elmerel.contentfactory.ContentIdentifier;
import com.elmerel.contentfactory.elements.BinaryElement;
import com.elmerel.contentfactory.identifiers.URLIdentifier;
import com.eb.radi.Bookmark;
import com.eb.radi.DisplayCreationException;
import com.eb.radi.HTMLReport;
import com.eb.radi.Note;
import com.eb.radi.NoteCard;
import com.eb.radi.NoteContainer;
import com.eb.radi.Project;
import com.eb.radi.RadiToolkit;
import com.eb.util.EBToolkit;

import java.awt.Component;
import java.awt.FileDialog;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.Enumeration;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.apache.log4j.Category;

public class ResearchFileCommand implements ResearchConstants
{
    /**
     * Logs under the ResearchAssistant category, so this class's output is filtered together with
     * that window's.
     */
    private static final Category _log = Category.getInstance(ResearchAssistant.class);

    /**
     * Never instantiated; all commands are static and take the research assistant as their
     * context.
     */
    private ResearchFileCommand()
    {
    }

    public static void newProject(ResearchAssistant researchAssistant)
    {
        addProject(researchAssistant, new Project(researchAssistant.getUser().getNewProjectName()));
    }

    /**
     * The new project goes into the bookmarks project when the selection lies inside it, and into
     * the user's top level otherwise; with no selection nothing is added. The project then becomes
     * the selection, and the tree showing its container scrolls it into view.
     */
    public static void addProject(ResearchAssistant researchAssistant, Project project)
    {
        Note selection = researchAssistant.getSelection();
        if (selection == null)
            return;

        NoteContainer nc;
        Project bookmarks = researchAssistant.getUser().getBookmarks();
        if (bookmarks.isAncestorOf(selection))
            nc = bookmarks;
        else
            nc = researchAssistant.getUser();

        nc.addNote(project);
        researchAssistant.setSelection(project);

        try
        {
            // The path runs from the container to the project and becomes the TreePath of that
            // container's JTree. If the display cannot be created, the error is only logged and
            // the project stays added and selected.
            Note[] path = nc.getPathTo(project);
            JTree tree = researchAssistant.getJTree(researchAssistant.contentDisplays.getDisplay(nc));
            tree.scrollPathToVisible(new TreePath(path));
        }
        catch (DisplayCreationException e)
        {
            _log.error("addProject exception -> " + e);
            if (_log.isDebugEnabled())
                e.printStackTrace(System.err);
        }
    }

    /**
     * Writes a clone of the selection, not the live note, so the selection itself is untouched. If
     * cloning throws or returns null, nothing is asked or saved. Only bookmarks, note cards and
     * projects are saved; any other note type returns before a dialog opens.
     */
    public static void saveSelectionAs(ResearchAssistant researchAssistant)
    {
        final Note selection = researchAssistant.getSelection();
        if (selection == null)
            return;

        Note note;
        try
        {
            note = (Note)selection.clone();
        }
        catch (Exception cce)
        {
            _log.debug("saveSelectionAs clone exception", cce);
            return;
        }

        if (note == null)
            return;

        String message = null;
        if (note instanceof Bookmark)
            message = "Save bookmark '";
        else if (note instanceof NoteCard)
            message = "Save note card '";
        else if (note instanceof Project)
            message = "Save project '";
        else
            return;

        // The filter shows only names ending in a dot plus the note's file type, and the dialog
        // suggests the note's title as the name.
        final String suffix = "." + note.getFileNameType();
        FilenameFilter filter = new FilenameFilter()
            {
                public boolean accept(File dir, String name)
                {
                    return name.endsWith(suffix);
                }
            };

        _log.debug("saveSelectionAs choose file");

        // ask the user for a name
        File file = getFileFromDialog(researchAssistant,
                                      researchAssistant.currentDirectory,
                                      note.getTitle(),
                                      filter,
                                      message + note.getTitle() + "'", FileDialog.SAVE);
        _log.debug("saveSelectionAs step 1");

        // A null file means the dialog was cancelled, so nothing is written.
        if (file != null)
        {
            _log.debug("saveSelectionAs step 2");
            ObjectOutputStream os = null;
            try
            {
                file = RadiToolkit.setFileType(file, note.getFileNameType());
                _log.debug("saveSelectionAs step 3");
                os = new ObjectOutputStream(new FileOutputStream(file));
                _log.debug("saveSelectionAs step 4");
                note.save(os);
                _log.debug("saveSelectionAs step 5");
                // currentDirectory moves only after note.save succeeds, so a failed save leaves
                // the next dialog's start folder unchanged.
                researchAssistant.currentDirectory = file.getParentFile();
                _log.debug("saveSelectionAs step 6");
            }
            catch (Exception e)
            {
                _log.debug("saveSelectionAs exception");
                Dialogs.showAlert(researchAssistant,
                                  "Unable to save '" + note.getTitle() + "' to file '"
                                  + file.getAbsolutePath() + "'.",
                                  true);
            }
            finally
            {
                _log.debug("saveSelectionAs finished");
                // The stream is closed whether or not the save worked; a failing close is ignored.
                if (os != null)
                {
                    try
                    {
                        os.close();
                    }
                    catch (Exception nex)
                    {
                        // nothing
                    }
                }
            }
        }

        _log.debug("saveSelectionAs final");

    }

    /**
     * Prints the selection's root project. A cancelled template picker or a note with no root
     * project ends the command. The report's print file is handed to RadiToolkit as a URL to open;
     * an IOException is only logged.
     */
    public static void printReport(ResearchAssistant researchAssistant)
    {
        Note selection = researchAssistant.getSelection();
        if (selection == null)
            return;

        Project proj = selection.getRootProject();
        if (proj == null)
            return;

        HTMLReport report = getHTMLReportFromReportTemplatePicker(researchAssistant,
                                                                  proj,
                                                                  "Select a template to print");
        if (report == null)
            return;

        File printFile;
        URL openURL;
        try
        {
            printFile = report.getPrintFile();
            // "file://localhost/" + path doubles the slash of an absolute Unix path, which
            // xdg-open can't find; the file's own URI is right on every platform.
            openURL = printFile.toURI().toURL();
            RadiToolkit.launchContentIdentifier(new URLIdentifier(openURL));
        }
        catch (IOException e)
        {
            _log.error("printReport exception -> " + e);
            if (_log.isDebugEnabled())
                e.printStackTrace(System.err);
        }
        finally {
            // The no-op observer passed to getReport is removed once launching is done, whether or
            // not it worked.
            if (report != null)
                report.deleteObserver(nullObserver);
        }
    }

    /**
     * The picker stores the chosen template as the project's default, but the text written comes
     * from the project's getExportText followed by one newline. A cancelled picker or file dialog
     * ends the command without writing.
     */
    public static void exportPlainTextReport(ResearchAssistant researchAssistant)
    {
        Note selection = researchAssistant.getSelection();
        if (selection == null)
            return;

        Project proj = selection.getRootProject();
        if (proj == null)
            return;

        HTMLReport report = getHTMLReportFromReportTemplatePicker(researchAssistant,
                                                                  proj,
                                                                  "Select a template to export into plain text");
        if (report == null)
            return;

        FilenameFilter filter = new FilenameFilter()
            {
                public boolean accept(File dir, String name)
                {
                    return name.endsWith(".txt");
                }
            };

        File reportFile = getFileFromDialog(researchAssistant,
                                            researchAssistant.exportDirectory,
                                            "report",
                                            filter,
                                            "Export plain text report to file",
                                            FileDialog.SAVE);
        if (reportFile == null)
            return;

        OutputStreamWriter os = null;
        try
        {
            reportFile = RadiToolkit.setFileType(reportFile, "txt");
            // The text is encoded as ISO-8859-1; OutputStreamWriter replaces characters outside
            // that set instead of failing.
            os = new OutputStreamWriter(new FileOutputStream(reportFile), "ISO-8859-1");
            os.write(proj.getExportText());
            os.write(EBToolkit.newline);
            // exportDirectory is updated only after both writes succeed.
            researchAssistant.exportDirectory = reportFile.getParentFile();
        }
        catch (IOException e)
        {
            Dialogs.showAlert(researchAssistant, "Can't write text report.");
            _log.error("exportPlainTextReport '" + reportFile + "' exception -> " + e);
            if (_log.isDebugEnabled())
                e.printStackTrace(System.err);
        }
        finally
        {
            if (os != null)
            {
                try
                {
                    os.close();
                }
                catch (Exception ex)
                {
                    // ignore
                }
            }
        }
    }

    /**
     * Three modes. With justImages, only the images go into a chosen folder. A report that has
     * images becomes a folder holding index.html beside its images. A report with no images
     * becomes a single .html file.
     */
    public static void exportHTMLReport(ResearchAssistant researchAssistant,
                                        boolean justImages)
    {
        Note selection = researchAssistant.getSelection();
        if (selection == null)
            return;

        Project proj = selection.getRootProject();
        if (proj == null)
            return;

        HTMLReport report;
        if (justImages)
        {
            try
            {
                // An image-only export skips the picker and builds the report from the project's
                // current default template.
                report = HTMLReport.getReport(proj, false, ResearchFileCommand.nullObserver);
            }
            catch (Exception ex)
            {
                _log.error("exportHTMLReport exception -> " + ex);
                if (_log.isDebugEnabled())
                    ex.printStackTrace(System.err);
                report = null;
            }
        }
        else
        {
            report = getHTMLReportFromReportTemplatePicker(researchAssistant,
                                                           proj,
                                                           "Select a template to export into file/folder");
        }

        if (report == null)
            return;

        Vector images = report.getImageIDs();
        // Only a null list counts as no images. An empty list in image mode still creates the
        // folder and writes nothing.
        if (justImages && images == null)
        {
            Dialogs.showAlert(researchAssistant, "Report doesn't contain any images.");
            return;
        }

        final int dialogType;
        File file;
        String filename = proj.getTitle();
        FilenameFilter filter;
        if (justImages)
        {
            // Export images
            dialogType = FileDialog.SAVE;
            filter = new FilenameFilter()
                {
                    public boolean accept(File dir, String name)
                    {
                        return new File(dir, name).isDirectory();
                    }
                };

            // All three modes use a save dialog. The first two filter for folders and the last
            // filters for .htm and .html names; the project's title is suggested in each.
            file = getFileFromDialog(researchAssistant,
                                     researchAssistant.exportDirectory,
                                     filename,
                                     filter,
                                     "Export image(s) to a folder",
                                     dialogType);

        }
        else if (images != null)
        {
            // Export html report with folder for images
            dialogType = FileDialog.SAVE;
            filter = new FilenameFilter()
                {
                    public boolean accept(File dir, String name)
                    {
                        return new File(dir, name).isDirectory();
                    }
                };
            file = getFileFromDialog(researchAssistant,
                                     researchAssistant.exportDirectory,
                                     filename,
                                     filter,
                                     "Export report to a folder",
                                     dialogType);
        }
        else
        {
            // Export html report only, just html file
            dialogType = FileDialog.SAVE;
            filter = new FilenameFilter()
                {
                    public boolean accept(File dir, String name)
                    {
                        return name.endsWith(".htm") || name.endsWith(".html");
                    }
                };
            file = getFileFromDialog(researchAssistant,
                                     researchAssistant.exportDirectory,
                                     filename,
                                     filter,
                                     "Export report to a html file",
                                     dialogType);
        }

        if (file == null)
            return;
        // The export folder is remembered as soon as a path is chosen, even if writing fails
        // later.
        researchAssistant.exportDirectory = file.getParentFile();

        try
        {
            if (justImages)
            {
                file.mkdirs();
            }
            else if (images == null)
            {
                // Just copy the file
                file.getParentFile().mkdirs();
                // File.delete removes only an empty directory, so a non-empty folder with that
                // name stays and the copy below then fails with an IOException that is only
                // logged.
                file = RadiToolkit.setFileType(file, "html");
                if (file.exists() && file.isDirectory())
                    file.delete();
                EBToolkit.copyFile(report.getFile(), file);
                // Returning here skips the image loop, since this mode has no images.
                return;
            }
            else
            {
                file.mkdirs();
                // The report file is copied into the new folder as index.html, and the images
                // below are written into the same folder.
                EBToolkit.copyFile(report.getFile(), new File(file, "index.html"));
            }

            Vector badImages = new Vector();
            for (Enumeration e = images.elements(); e.hasMoreElements(); )
            {
                ContentIdentifier id = (ContentIdentifier)e.nextElement();
                System.out.println("Image Identifier:" + id);
                // Each image is named by its identifier's resource name. A name not ending in
                // .gif, .jpg or .jpeg, checked case-insensitively, is passed through setFileType
                // with gif; for example, "PHOTO.JPG" lowercases to "photo.jpg" and is kept as it
                // is.
                String imageName = EBToolkit.getURLResourceName(id);
                File imageFile = new File(file, imageName);
                try
                {
                    String lowerName = imageName.toLowerCase();
                    if (!lowerName.endsWith(".gif") && !lowerName.endsWith(".jpg") && !lowerName.endsWith(".jpeg"))
                    {
                        imageFile = RadiToolkit.setFileType(imageFile, "gif");
                    }
                    // URL identifiers are copied from the local file at the URL's path. Other
                    // identifiers are read as binary elements from the chained content factory of
                    // the EB library's content bundle.
                    if (id instanceof URLIdentifier)
                    {
                        URLIdentifier urlId = (URLIdentifier)id;
                        System.out.println(urlId.getPath());
                        EBToolkit.copyFile(new File(urlId.getPath()), imageFile);
                    }
                    else
                    {
                        try
                        {
                            ContentFactory factory = ContentManager.getInstance().getContentBundle(Library.EB.getId()).getChainedContentFactory();
                            BinaryElement element = (BinaryElement)factory.getContentElement(id);
                            EBToolkit.copyStream(element.getAsInputStream(), new FileOutputStream(imageFile));
                        }
                        catch (ContentFactoryException e2)
                        {
                            e2.printStackTrace();
                            _log.warn("Bad image: " + imageName);
                            // A failing image is recorded and the loop goes on, so one bad image
                            // doesn't stop the others.
                            badImages.addElement(imageName);
                        }
                    }
                }
                catch (IOException ioe)
                {
                    ioe.printStackTrace();
                    badImages.addElement(imageName);
                }
            }
            // All failures are reported together in one alert after the loop, and only if there
            // were any.
            imageErrorDialog(researchAssistant, badImages);

        }
        catch (IOException ex)
        {
            // Failures outside the per-image handling, such as copying the report, are logged
            // without an alert.
            _log.error("exportHTMLReport exception -> " + ex);
            if (_log.isDebugEnabled())
                ex.printStackTrace(System.err);
        }

    }

    /**
     * The result is read right after show(), so this relies on show() returning only after the
     * picker has closed. The chosen template's string is stored as the project's default before
     * the report is built, so it also stays the default for later image-only exports. Returns null
     * on cancel, and on an IOException after showing an alert.
     */
    public static HTMLReport getHTMLReportFromReportTemplatePicker(ResearchAssistant researchAssistant,
                                                                   Project proj,
                                                                   String message)
    {
        try
        {
            ReportTemplatePicker picker = new ReportTemplatePicker(researchAssistant,
                                                                   message,
                                                                   proj);
            picker.show();
            if (picker.isCanceled())
                return null;
            ReportTemplatePicker.Template t = picker.getSelection();
            proj.setDefaultReportTemplate(t.toString());
            return HTMLReport.getReport(proj, false, nullObserver);
        }
        catch (IOException ex)
        {
            Dialogs.showAlert(researchAssistant, "Failed to select template.");
            _log.error("exportHTMLReport exception -> " + ex);
            if (_log.isDebugEnabled())
                ex.printStackTrace(System.err);
            return null;
        }
    }

    /**
     * Returns null for a dialog type other than SAVE or LOAD, and when the user cancels. The start
     * folder is applied only if it exists as a directory, while the suggested name and the filter
     * are applied when they are not null.
     */
    public static File getFileFromDialog(JFrame researchAssistant,
                                         File dir,
                                         String filename,
                                         FilenameFilter filter,
                                         String message,
                                         int dialogType)
    {
        _log.debug("getFileFromDialog begin");
        if (FileDialog.SAVE != dialogType && FileDialog.LOAD != dialogType)
            return null;

        _log.debug("getFileFromDialog step 1");
        FileDialog d = new FileDialog(researchAssistant, message, dialogType);
        _log.debug("getFileFromDialog step 2");

        if (dir != null && dir.isDirectory())
            d.setDirectory(dir.getPath());

        _log.debug("getFileFromDialog step 3");

        if (filename != null)
            d.setFile(filename);

        _log.debug("getFileFromDialog step 4");


        if (filter != null)
        {
            d.setFilenameFilter(filter);
        }

        _log.debug("getFileFromDialog step 5");

        // FileDialog is modal, so this blocks until the user confirms or cancels.
        d.show();

        _log.debug("getFileFromDialog step 6");

        if (d.getFile() == null)
            return null;

        _log.debug("getFileFromDialog finished step 7");

        // The result joins the dialog's directory and file name; it may not exist yet in save
        // mode.
        return new File(d.getDirectory(), d.getFile());
    }

    /**
     * Ignores every update; it is passed to HTMLReport.getReport, where an observer is required,
     * and removed after printing.
     */
    private static final Observer nullObserver = new Observer()
        {
            public void update(Observable o, Object a)
            {
            }
        };

    /**
     * Reports nothing for an empty list. Up to three names go into one sentence, with ", " between
     * names and " and " before the last, so "a", "b", "c" gives The images "a", "b" and "c"
     * couldn't be written. One name gives The image "a" couldn't be written. Four or more give
     * only a count, such as 4 images couldn't be written.
     */
    private static void imageErrorDialog(Component frame, Vector badImages)
    {
        int nbad = badImages.size();
        if (nbad > 0)
        {
            if (nbad <= 3)
            {
                StringBuffer sb = new StringBuffer(50);
                sb.append("The image");
                if (nbad > 1)
                    sb.append('s');
                sb.append(' ');
                for (int i = 0; i < nbad; i++)
                {
                    sb.append('"');
                    sb.append(badImages.elementAt(i));
                    sb.append('"');
                    if (i < nbad - 2)
                        sb.append(", ");
                    else if (i == nbad - 2)
                        sb.append(" and ");
                }
                sb.append(" couldn't be written.");
                Dialogs.showAlert(frame, sb.toString());
            }
            else
            {
                Dialogs.showAlert(frame, nbad + " images couldn\'t be written.");
            }
        }
    }
}
