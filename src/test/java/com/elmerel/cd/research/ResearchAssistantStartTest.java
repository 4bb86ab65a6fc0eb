/*
 * Opens the main window on the event thread and checks its first screen: it is showing, its first
 * menu is File, the user's tree starts with Unfiled Note Cards, and the splash's help button,
 * found by its listener, fits inside the content pane's width.
 */
package com.elmerel.cd.research;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.eb.radi.RadiToolkit;
import com.eb.testutil.Ui;

import java.awt.Rectangle;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class ResearchAssistantStartTest {

    @Test
    public void mainWindowShowsUserTreeMenusAndTheWholeSplash() throws Exception {
        ResearchAssistant ra = Ui.onEdt(RadiToolkit::switchToResearchAssistant);
        try {
            assertTrue(ra.isShowing());
            assertEquals("File", ra.getJMenuBar().getMenu(0).getText());
            JTree tree = Ui.find(ra, JTree.class, t -> t.getModel().getChildCount(t.getModel().getRoot()) > 0
                    && "Unfiled Note Cards".equals(t.getModel().getChild(t.getModel().getRoot(), 0).toString()));
            assertNotNull("the user's tree shows Unfiled Note Cards", tree);
            // the how-to button of the user's splash shows whole in the opening window
            JButton howTo = Ui.find(ra, JButton.class, b -> Arrays.asList(b.getActionListeners()).contains(LaunchHelpAction.INSTANCE));
            // Converts the button's bounds from its parent into content-pane coordinates so its
            // right edge can be compared with the pane width.
            Rectangle r = Ui.onEdt(() -> SwingUtilities.convertRectangle(howTo.getParent(), howTo.getBounds(), ra.getContentPane()));
            assertTrue(r + " in " + ra.getContentPane().getSize(), r.x + r.width <= ra.getContentPane().getWidth());
        } finally {
            // In finally so a failed check still closes the window before later tests.
            Ui.closeWindows();
        }
    }
}
