/*
 * Builds a modal picker of report templates. findTemplates gathers the bundled names and every
 * folder of the template directory, each with a preview image, and the constructor lays them out
 * in a one-row list with the project's default template selected. OK, Enter and a double-click
 * clear the canceled flag through close(false); Cancel and Escape set it; the close box disposes
 * without touching it. The constructor packs but does not show the dialog, so the caller shows it,
 * waits because it is modal, then reads isCanceled and getSelection.
 */
package com.elmerel.cd.research;

import com.elmerel.cd.util.ResourceUtil;
import com.eb.radi.HTMLReport;
import com.eb.radi.Project;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

/**
 * Modal dialog listing the report templates, each with its preview image. The project's default
 * template is selected at first. Closing the dialog counts as cancel.
 */
public class ReportTemplatePicker extends JDialog {

    /**
     * The templates bundled with the program, listed first and used when the template directory
     * can't be read.
     */
    private static final String[] BUNDLED = { "simple", "elegant" };

    /**
     * One template folder. toString() is the folder name.
     */
    public static final class Template {
        /**
         * The folder name, compared with the project's default template name when choosing the
         * preselection.
         */
        private final String name;
        /**
         * Null when no preview.gif was found; the cell then shows the name with no icon.
         */
        private final ImageIcon preview;

        private Template(String name, ImageIcon preview) {
            this.name = name;
            this.preview = preview;
        }

        public String toString() {
            return name;
        }
    }

    private final JList list;
    private final Template initial;
    /**
     * Starts true because the close box disposes without calling close, so closing the window
     * counts as cancel.
     */
    private boolean canceled = true;

    public ReportTemplatePicker(ResearchAssistant ra, String message, Project project) {
        super(ra, "Report Template", true);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        // Never empty: the two bundled names are always in the result.
        Template[] templates = findTemplates();
        list = new JList(templates);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // With one visible row the templates sit side by side, and the scroll pane scrolls
        // sideways when they don't fit.
        list.setLayoutOrientation(JList.HORIZONTAL_WRAP);
        list.setVisibleRowCount(1);
        list.setCellRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList l, Object value, int index,
                                                          boolean selected, boolean focus) {
                // The superclass sets the text from toString and the colours for the selection
                // state; the lines below then put the preview above the centred name.
                super.getListCellRendererComponent(l, value, index, selected, focus);
                setIcon(((Template)value).preview);
                setHorizontalTextPosition(SwingConstants.CENTER);
                setVerticalTextPosition(SwingConstants.BOTTOM);
                setHorizontalAlignment(SwingConstants.CENTER);
                setBorder(new EmptyBorder(6, 6, 6, 6));
                return this;
            }
        });
        // Stays on the first bundled template when the project is null, has no default, or names a
        // template not listed; names are unique, so at most one entry matches.
        Template preselect = templates[0];
        String defaultName = (project != null) ? project.getDefaultReportTemplate() : null;
        for (int i = 0; i < templates.length; i++) {
            if (templates[i].name.equals(defaultName)) {
                preselect = templates[i];
            }
        }
        // Kept so getSelection still has an answer if the list's selection is cleared.
        initial = preselect;
        // true scrolls the list so the preselected template is visible.
        list.setSelectedValue(preselect, true);
        list.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent me) {
                // The null check keeps a double-click from closing as OK with nothing selected.
                if (me.getClickCount() == 2 && list.getSelectedValue() != null) {
                    close(false);
                }
            }
        });

        JButton ok = new JButton("OK");
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                close(false);
            }
        });
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                close(true);
            }
        });
        getRootPane().setDefaultButton(ok);
        // Escape anywhere in the window runs the cancel action below, which ends as the Cancel
        // button does.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
            .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
        getRootPane().getActionMap().put("cancel", new AbstractAction() {
            public void actionPerformed(ActionEvent ae) {
                close(true);
            }
        });

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);

        JPanel content = new JPanel(new BorderLayout(0, 8));
        content.setBorder(new EmptyBorder(10, 10, 6, 10));
        // A null message leaves NORTH empty, so the list starts at the top.
        if (message != null) {
            content.add(new JLabel(message), BorderLayout.NORTH);
        }
        content.add(new JScrollPane(list), BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        // Sizes the dialog first so setLocationRelativeTo centres its final size over the window.
        pack();
        setLocationRelativeTo(ra);
    }

    public boolean isCanceled() {
        return canceled;
    }

    /**
     * The selected template, or the preselected one if the list has no selection.
     */
    public Template getSelection() {
        Template t = (Template)list.getSelectedValue();
        return (t != null) ? t : initial;
    }

    private void close(boolean cancel) {
        // Set before dispose, so the value is in place when the caller's modal show returns.
        canceled = cancel;
        dispose();
    }

    /**
     * The folders of the template directory, bundled ones first; the bundled names alone when
     * the directory can't be read.
     */
    private static Template[] findTemplates() {
        // Bundled names come first; a Vector lets directory names be appended after them and
        // duplicates found with contains.
        Vector names = new Vector(Arrays.asList(BUNDLED));
        File dir = null;
        try {
            // A failure is logged and leaves dir null, so only the bundled templates are listed.
            dir = HTMLReport.getTemplateDirectory();
        } catch (Exception ex) {
            ResearchAssistant._log.error("ReportTemplatePicker template directory -> " + ex);
        }
        // listFiles gives null when dir can't be read as a directory, which also leaves the
        // bundled names alone.
        File[] folders = (dir != null) ? dir.listFiles() : null;
        if (folders != null) {
            // Sorting gives extra templates a stable order. Example: folders modern, elegant,
            // classic give simple, elegant, classic, modern, with elegant skipped as already
            // present.
            Arrays.sort(folders);
            for (int i = 0; i < folders.length; i++) {
                // Plain files in the directory are ignored.
                if (folders[i].isDirectory() && !names.contains(folders[i].getName())) {
                    names.addElement(folders[i].getName());
                }
            }
        }
        Template[] templates = new Template[names.size()];
        for (int i = 0; i < templates.length; i++) {
            String name = (String)names.elementAt(i);
            // A preview found among the program's resources wins; the template folder's own
            // preview.gif is tried only when that lookup yields null.
            ImageIcon preview = ResourceUtil.instance().getImageIcon("ra/template/" + name + "/preview.gif");
            // dir is null when the directory lookup failed, so no file is tried then.
            if (preview == null && dir != null) {
                File file = new File(new File(dir, name), "preview.gif");
                if (file.isFile()) {
                    preview = new ImageIcon(file.getPath());
                }
            }
            templates[i] = new Template(name, preview);
        }
        return templates;
    }
}
