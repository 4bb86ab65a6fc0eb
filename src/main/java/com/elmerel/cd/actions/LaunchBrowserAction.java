package com.elmerel.cd.actions;

import java.awt.Desktop;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.net.URI;

import javax.swing.AbstractAction;

import org.apache.log4j.Category;

/**
 * Opens the URL given as the event's action command in the desktop's web browser: through
 * java.awt.Desktop where it can browse, else through xdg-open, which honours $BROWSER.
 * A failed launch beeps.
 */
public class LaunchBrowserAction extends AbstractAction {

    private static final Category _log = Category.getInstance(LaunchBrowserAction.class);
    private static final LaunchBrowserAction INSTANCE = new LaunchBrowserAction();

    private LaunchBrowserAction() {
        super("LaunchBrowserAction");
    }

    public static LaunchBrowserAction getInstance() {
        return INSTANCE;
    }

    public void actionPerformed(ActionEvent ev) {
        String url = ev.getActionCommand();
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(new URI(url));
            } else {
                new ProcessBuilder("xdg-open", url).inheritIO().start();
            }
        } catch (Exception ex) {
            _log.warn("launch of '" + url + "' failed", ex);
            Toolkit.getDefaultToolkit().beep();
        }
    }
}
