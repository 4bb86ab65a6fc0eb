package com.elmerel.cd.research;

import com.eb.radi.IconConstants;
import com.eb.radi.RadiToolkit;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

import org.apache.log4j.Category;

/**
 * Builds the menu bar and toolbar of one ResearchAssistant window. Every item and button runs
 * doMenuCommand with its ResearchConstants code on the window it belongs to.
 *
 * The edit actions (cut, copy, paste, delete) are shared by all windows, one Action per code, so
 * enableMenus can reach them through the static getMenuAction. A shared action finds the window
 * to act on from the component that fired the event.
 */
public class ResearchMenuFactory implements ResearchConstants, IconConstants {

    private static final Category _log = Category.getInstance(ResearchMenuFactory.class);

    /**
     * Shared edit actions keyed by Integer code, created on first use.
     */
    private static final Hashtable editActions = new Hashtable();

    private final ResearchAssistant ra;

    public ResearchMenuFactory(ResearchAssistant ra) {
        this.ra = ra;
    }

    /**
     * Returns the shared action for an edit code (101 to 104). Any other code gets null.
     */
    public static synchronized Action getMenuAction(int code) {
        Integer key = Integer.valueOf(code);
        Action action = (Action)editActions.get(key);
        if (action == null) {
            String name = getLabel(code);
            if (code < EDIT_CUT || code > EDIT_DELETE || name == null) {
                return null;
            }
            action = new EditAction(name, code);
            editActions.put(key, action);
        }
        return action;
    }

    /**
     * Builds the File, Edit, View and Format menus and assigns the window's view items (cardView,
     * reportView, outlineView in viewGroup) and its toolbar item (toolBarView).
     */
    public JMenuBar createMenuBar() {
        int mod = RadiToolkit.getMenuModifier();
        JMenuBar bar = new JMenuBar();

        JMenu file = new JMenu("File");
        file.setMnemonic(KeyEvent.VK_F);
        file.add(item(FILE_NEW_TEXT_NOTECARD, KeyStroke.getKeyStroke(KeyEvent.VK_N, mod)));
        file.add(item(FILE_NEW_IMAGE_NOTECARD, null));
        file.add(item(FILE_NEW_PROJECT, null));
        file.addSeparator();
        file.add(item(FILE_NEW_USER, null));
        file.add(item(FILE_OPEN_USER, KeyStroke.getKeyStroke(KeyEvent.VK_O, mod)));
        JMenuItem open = new JMenuItem("Open...");
        open.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                ResearchUserCommand.open(ra);
            }
        });
        file.add(open);
        file.add(item(FILE_SAVE_USER, KeyStroke.getKeyStroke(KeyEvent.VK_S, mod)));
        file.add(item(FILE_SAVE_USER_AS, null));
        file.add(item(FILE_SAVE_SELECTION_AS, null));
        file.addSeparator();
        file.add(item(FILE_IMPORT, null));
        file.add(item(FILE_EXPORT_HTML, null));
        file.add(item(FILE_EXPORT_PLAIN, null));
        file.add(item(FILE_EXPORT_IMAGES, null));
        file.add(item(FILE_PRINT, KeyStroke.getKeyStroke(KeyEvent.VK_P, mod)));
        file.addSeparator();
        file.add(item(FILE_QUIT, KeyStroke.getKeyStroke(KeyEvent.VK_Q, mod)));
        bar.add(file);

        JMenu edit = new JMenu("Edit");
        edit.setMnemonic(KeyEvent.VK_E);
        edit.add(item(EDIT_CUT, KeyStroke.getKeyStroke(KeyEvent.VK_X, mod)));
        edit.add(item(EDIT_COPY, KeyStroke.getKeyStroke(KeyEvent.VK_C, mod)));
        edit.add(item(EDIT_PASTE, KeyStroke.getKeyStroke(KeyEvent.VK_V, mod)));
        // No accelerator: the Delete key belongs to the text fields.
        edit.add(item(EDIT_DELETE, null));
        edit.addSeparator();
        edit.add(item(EDIT_CITATIONS, null));
        bar.add(edit);

        JMenu view = new JMenu("View");
        view.setMnemonic(KeyEvent.VK_V);
        ra.viewGroup = new ButtonGroup();
        ra.cardView = (JRadioButtonMenuItem)listen(new JRadioButtonMenuItem(getLabel(VIEW_NOTECARD), true), VIEW_NOTECARD);
        ra.reportView = (JRadioButtonMenuItem)listen(new JRadioButtonMenuItem(getLabel(VIEW_REPORT)), VIEW_REPORT);
        ra.outlineView = (JRadioButtonMenuItem)listen(new JRadioButtonMenuItem(getLabel(VIEW_OUTLINE)), VIEW_OUTLINE);
        ra.viewGroup.add(ra.cardView);
        ra.viewGroup.add(ra.reportView);
        ra.viewGroup.add(ra.outlineView);
        view.add(ra.cardView);
        view.add(ra.reportView);
        view.add(ra.outlineView);
        view.addSeparator();
        ra.toolBarView = (JCheckBoxMenuItem)listen(new JCheckBoxMenuItem(getLabel(VIEW_SHOW_TOOLBAR), true), VIEW_SHOW_TOOLBAR);
        view.add(ra.toolBarView);
        bar.add(view);

        JMenu format = new JMenu("Format");
        format.setMnemonic(KeyEvent.VK_O);
        format.add(item(FORMAT_JUSTIFY_LEFT, null));
        format.add(item(FORMAT_JUSTIFY_CENTER, null));
        format.add(item(FORMAT_JUSTIFY_RIGHT, null));
        format.addSeparator();
        format.add(item(FORMAT_INDENT, null));
        format.add(item(FORMAT_OUTDENT, null));
        bar.add(format);

        return bar;
    }

    /**
     * Icon-only buttons with tooltips. A button takes the focus as a menu does; the edit tracker
     * ignores buttons, so the edit commands act on the field or tree that had it.
     */
    public JToolBar createToolBar() {
        JToolBar bar = new JToolBar();
        bar.setFloatable(false);
        bar.add(button(EDIT_CUT, ICON_TB_CUT));
        bar.add(button(EDIT_COPY, ICON_TB_COPY));
        bar.add(button(EDIT_PASTE, ICON_TB_PASTE));
        bar.add(button(EDIT_DELETE, ICON_TB_DELETE));
        bar.addSeparator();
        bar.add(button(FILE_NEW_TEXT_NOTECARD, ICON_TB_NEW_TEXT));
        bar.add(button(FILE_NEW_PROJECT, ICON_TB_NEW_PROJECT));
        bar.addSeparator();
        bar.add(button(VIEW_NOTECARD, ICON_TB_VIEW_NOTE));
        bar.add(button(VIEW_REPORT, ICON_TB_VIEW_REPORT));
        bar.add(button(VIEW_OUTLINE, ICON_TB_VIEW_OUTLINE));
        bar.addSeparator();
        bar.add(button(FILE_EXPORT_HTML, ICON_TB_EXPORT));
        bar.add(button(FILE_PRINT, ICON_TB_PRINT));
        bar.addSeparator();
        bar.add(button(FORMAT_JUSTIFY_LEFT, ICON_TB_JUSTIFY_LEFT));
        bar.add(button(FORMAT_JUSTIFY_CENTER, ICON_TB_JUSTIFY_CENTER));
        bar.add(button(FORMAT_JUSTIFY_RIGHT, ICON_TB_JUSTIFY_RIGHT));
        bar.add(button(FORMAT_INDENT, ICON_TB_INDENT));
        bar.add(button(FORMAT_OUTDENT, ICON_TB_OUTDENT));
        return bar;
    }

    /**
     * A menu item for a code: edit codes use the shared action, the rest call this window.
     */
    private JMenuItem item(int code, KeyStroke accelerator) {
        Action shared = getMenuAction(code);
        JMenuItem item = (shared != null) ? new JMenuItem(shared)
                                          : (JMenuItem)listen(new JMenuItem(getLabel(code)), code);
        if (accelerator != null) {
            item.setAccelerator(accelerator);
        }
        return item;
    }

    private JButton button(int code, String iconName) {
        Action shared = getMenuAction(code);
        JButton button = (shared != null) ? new JButton(shared) : (JButton)listen(new JButton(), code);
        button.setHideActionText(true);
        button.setIcon(RadiToolkit.getIcon(iconName));
        button.setToolTipText(getLabel(code).replaceAll("\\.\\.\\.$", ""));
        return button;
    }

    private AbstractButton listen(AbstractButton b, final int code) {
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                ra.doMenuCommand(code);
            }
        });
        return b;
    }

    private static String getLabel(int code) {
        switch (code) {
            case FILE_QUIT: return "Quit";
            case FILE_NEW_TEXT_NOTECARD: return "New Text Note Card";
            case FILE_NEW_IMAGE_NOTECARD: return "New Image Note Card...";
            case FILE_NEW_PROJECT: return "New Project";
            case FILE_NEW_USER: return "New User...";
            case FILE_OPEN_USER: return "Open User...";
            case FILE_SAVE_USER: return "Save User";
            case FILE_SAVE_USER_AS: return "Save User As...";
            case FILE_SAVE_SELECTION_AS: return "Save Selection As...";
            case FILE_PRINT: return "Print Report...";
            case FILE_IMPORT: return "Import Bookmarks...";
            case FILE_EXPORT_HTML: return "Export Report as HTML...";
            case FILE_EXPORT_PLAIN: return "Export Report as Text...";
            case FILE_EXPORT_IMAGES: return "Export Report Images...";
            case EDIT_CUT: return "Cut";
            case EDIT_COPY: return "Copy";
            case EDIT_PASTE: return "Paste";
            case EDIT_DELETE: return "Delete";
            case EDIT_CITATIONS: return "Edit Saved Sources...";
            case VIEW_NOTECARD: return "Note Card";
            case VIEW_REPORT: return "Report";
            case VIEW_OUTLINE: return "Outline";
            case VIEW_SHOW_TOOLBAR: return "Toolbar";
            case FORMAT_JUSTIFY_LEFT: return "Align Left";
            case FORMAT_JUSTIFY_CENTER: return "Center";
            case FORMAT_JUSTIFY_RIGHT: return "Align Right";
            case FORMAT_INDENT: return "Indent";
            case FORMAT_OUTDENT: return "Outdent";
            default: return null;
        }
    }

    /**
     * Finds the window an event came from. A menu item sits in a popup menu, whose invoker is the
     * menu in the window's menu bar.
     */
    static ResearchAssistant findResearchAssistant(Object source) {
        Component c = (source instanceof Component) ? (Component)source : null;
        while (c != null) {
            if (c instanceof ResearchAssistant) {
                return (ResearchAssistant)c;
            }
            c = (c instanceof JPopupMenu) ? ((JPopupMenu)c).getInvoker() : c.getParent();
        }
        return RadiToolkit.getActiveResearchAssistant();
    }

    /**
     * One instance per edit code, shared by the menus and toolbars of every window.
     */
    private static class EditAction extends AbstractAction {
        private final int code;

        EditAction(String name, int code) {
            super(name);
            this.code = code;
        }

        public void actionPerformed(ActionEvent ae) {
            ResearchAssistant target = findResearchAssistant(ae.getSource());
            if (target != null) {
                target.doMenuCommand(code);
            } else {
                _log.warn("no window for edit command " + code);
            }
        }
    }
}
