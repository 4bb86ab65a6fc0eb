package com.eb.testutil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Window;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Test helper that answers the program's dialogs as a user would, from a background thread.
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

    /** Waits for a showing dialog of the given type whose test passes. */
    static <T extends Dialog> T waitForDialog(Class<T> type, java.util.function.Predicate<T> test) throws Exception {
        AtomicReference<T> found = new AtomicReference<T>();
        waitFor("a " + type.getSimpleName(), () -> {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing() && test.test(type.cast(w))) {
                    found.set(type.cast(w));
                    return true;
                }
            }
            return false;
        });
        return found.get();
    }

    /**
     * Answers the next file dialog with the file, or cancels it when file is null. Returns at
     * once; the answer is given from another thread once the dialog shows.
     */
    public static Thread answerFileDialog(final File file) {
        return answer(() -> {
            FileDialog fd = waitForDialog(FileDialog.class, d -> true);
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
            Dialog d = waitForDialog(Dialog.class, w -> find(w, JOptionPane.class) != null);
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
            Dialog d = waitForDialog(Dialog.class, w -> find(w, JOptionPane.class) != null);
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
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Finds the button with the label below the container, or null. */
    public static AbstractButton findButton(Container c, String label) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && label.equals(((AbstractButton) child).getText())) {
                return (AbstractButton) child;
            }
            if (child instanceof Container) {
                AbstractButton found = findButton((Container) child, label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
