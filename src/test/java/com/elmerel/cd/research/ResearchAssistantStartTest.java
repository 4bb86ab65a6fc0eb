package com.elmerel.cd.research;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.eb.radi.RadiToolkit;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class ResearchAssistantStartTest {

    @Test
    public void mainWindowShowsUserTreeAndMenus() throws Exception {
        final ResearchAssistant[] ra = new ResearchAssistant[1];
        SwingUtilities.invokeAndWait(() -> ra[0] = RadiToolkit.switchToResearchAssistant());
        try {
            assertTrue(ra[0].isShowing());
            assertEquals("File", ra[0].getJMenuBar().getMenu(0).getText());
            JTree tree = findTree(ra[0], "Unfiled Note Cards");
            assertNotNull("the user's tree shows Unfiled Note Cards", tree);
        } finally {
            SwingUtilities.invokeAndWait(() -> {
                ra[0].setVisible(false);
                RadiToolkit.exit(ra[0], 0);
                ra[0].dispose();
            });
        }
    }

    static JTree findTree(Container c, String childTitle) {
        for (Component child : c.getComponents()) {
            if (child instanceof JTree) {
                JTree tree = (JTree) child;
                Object root = tree.getModel().getRoot();
                for (int i = 0; i < tree.getModel().getChildCount(root); i++) {
                    if (childTitle.equals(tree.getModel().getChild(root, i).toString())) {
                        return tree;
                    }
                }
            }
            if (child instanceof Container) {
                JTree found = findTree((Container) child, childTitle);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
