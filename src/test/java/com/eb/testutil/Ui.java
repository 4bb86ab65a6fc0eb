package com.eb.testutil;

import com.eb.radi.HTMLReport;
import com.eb.radi.Project;
import com.eb.radi.RadiToolkit;
import com.elmerel.cd.research.ResearchAssistant;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

/**
 * Test helper: answers the program's dialogs as a user would, from a background thread, and finds
 * the windows and components a user sees.
 */
public final class Ui {

    private Ui() {
    }

    /** Runs the code on the event thread and returns its value. */
    public static <T> T onEdt(Callable<T> code) throws Exception {
        AtomicReference<T> result = new AtomicReference<T>();
        AtomicReference<Exception> error = new AtomicReference<Exception>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(code.call());
            } catch (Exception ex) {
                error.set(ex);
            }
        });
        if (error.get() != null) {
            throw error.get();
        }
        return result.get();
    }

    /** Runs the code on the event thread. */
    public static void edt(Runnable code) throws Exception {
        SwingUtilities.invokeAndWait(code);
    }

    /** Waits until the event queue has run everything posted so far. */
    public static void flush() throws Exception {
        SwingUtilities.invokeAndWait(() -> { });
    }

    /** Waits up to ten seconds for a condition. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!Boolean.TRUE.equals(onEdt(condition))) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    /** The first showing window of the type whose test passes, or null. */
    public static <T extends Window> T showing(Class<T> type, Predicate<T> test) {
        for (Window w : Window.getWindows()) {
            if (type.isInstance(w) && w.isShowing() && test.test(type.cast(w))) {
                return type.cast(w);
            }
        }
        return null;
    }

    /** Waits for a showing window of the type whose test passes. */
    public static <T extends Window> T waitForWindow(Class<T> type, Predicate<T> test) throws Exception {
        waitFor("a " + type.getSimpleName(), () -> showing(type, test) != null);
        return onEdt(() -> showing(type, test));
    }

    /**
     * Answers the next file dialog with the file, or cancels it when file is null. Returns at
     * once; the answer is given from another thread once the dialog shows.
     */
    public static Thread answerFileDialog(final File file) {
        return answer(() -> {
            FileDialog fd = waitForWindow(FileDialog.class, d -> true);
            Thread.sleep(200);
            edt(() -> {
                if (file != null) {
                    fd.setDirectory(file.getParent() + File.separator);
                    fd.setFile(file.getName());
                } else {
                    fd.setFile(null);
                }
                fd.setVisible(false);
            });
            return null;
        });
    }

    /**
     * Answers the next option pane: types the text into its field when text is not null, then
     * presses the button with the label.
     */
    public static Thread answerOption(final String text, final String button) {
        return answer(() -> {
            Dialog d = waitForWindow(Dialog.class, w -> find(w, JOptionPane.class) != null);
            Thread.sleep(200);
            edt(() -> {
                if (text != null) {
                    find(d, JTextField.class).setText(text);
                }
                AbstractButton b = findButton(d, button);
                if (b == null) {
                    throw new AssertionError("no button " + button + " in " + d);
                }
                b.doClick();
            });
            return null;
        });
    }

    /** Returns the message of the next option pane and presses its first button. */
    public static AtomicReference<Object> captureOption() {
        AtomicReference<Object> message = new AtomicReference<Object>();
        answer(() -> {
            Dialog d = waitForWindow(Dialog.class, w -> find(w, JOptionPane.class) != null);
            edt(() -> {
                JOptionPane pane = find(d, JOptionPane.class);
                message.set(pane.getMessage());
                find(d, AbstractButton.class).doClick();
            });
            return null;
        });
        return message;
    }

    private static Thread answer(Callable<Void> work) {
        Thread t = new Thread(() -> {
            try {
                work.call();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }, "dialog answer");
        t.setDaemon(true);
        t.start();
        return t;
    }

    /** Finds the first component of the type below the container, or null. */
    public static <T> T find(Container c, Class<T> type) {
        return find(c, type, x -> true);
    }

    /** Finds the first component of the type below the container that passes the test, or null. */
    public static <T> T find(Container c, Class<T> type, Predicate<T> test) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && test.test(type.cast(child))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Finds the first showing component of the type below the container that passes the test. */
    public static <T extends Component> T showing(Container c, Class<T> type, Predicate<T> test) {
        return find(c, type, x -> x.isShowing() && test.test(x));
    }

    /** Finds the button with the label below the container, or null. */
    public static AbstractButton findButton(Container c, String label) {
        return find(c, AbstractButton.class, b -> label.equals(b.getText()));
    }

    /** The tree whose model root is the object, or null. */
    public static JTree tree(Container c, Object root) {
        return find(c, JTree.class, t -> t.getModel().getRoot() == root);
    }

    /**
     * Gives the component the focus. Without a window manager a closed dialog leaves no window
     * focused: the window asks again.
     */
    public static void focus(Component c) throws Exception {
        Window w = SwingUtilities.getWindowAncestor(c);
        waitFor("the focus on a " + c.getClass().getSimpleName(), () -> {
            if (!w.isFocused()) {
                w.toFront();
            }
            if (!c.isFocusOwner()) {
                c.requestFocus();
            }
            return c.isFocusOwner();
        });
    }

    /** The HTML of the project's report, as the report view shows it. */
    public static String report(Project project) throws Exception {
        HTMLReport report = onEdt(() -> HTMLReport.getReport(project, true, (o, arg) -> { }));
        return new String(Files.readAllBytes(report.getFile().toPath()), "UTF-8");
    }

    /** Sends a left-button mouse event of the id to the component. */
    public static void mouse(Component c, int id, int x, int y, int mods, int clicks) {
        c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), mods, x, y, clicks, false, MouseEvent.BUTTON1));
    }

    /** The links the browser stand-in was asked to open so far. */
    public static List<String> launched() throws Exception {
        File file = new File(System.getenv("LAUNCHED_URLS"));
        return file.exists() ? Files.readAllLines(file.toPath()) : new Vector<String>();
    }

    /** Quits every organizer window without asking and closes every other window. */
    public static void closeWindows() throws Exception {
        edt(() -> {
            RadiToolkit.closeBookmarkEditorWindow();
            for (ResearchAssistant w : RadiToolkit.getActiveResearchAssistantWindows()) {
                w.setVisible(false);
                RadiToolkit.exit(w, 0);
            }
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }
}
