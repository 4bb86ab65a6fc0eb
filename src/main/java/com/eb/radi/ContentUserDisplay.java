/*
 * Shows a user's content under a fixed "Projects" heading, building the panel on the first
 * getJComponent call. The content display is created with this object as owner, and when it is a
 * tree its root is hidden so only the entries below the root show. setTitle ignores titles, since
 * the heading never changes.
 */
package com.eb.radi;

import java.awt.Color;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.SwingConstants;

/**
 * Display a user hierarchy that has its own content.
 */
class ContentUserDisplay extends UserDisplay {

    private JPanel userPanel;
    private JLabel titleLabel;

    public ContentUserDisplay(User user) {
        this.user = user;
    }

    public JComponent getJComponent() {
        if (userPanel == null)
            createUserPanel();

        return userPanel;
    }

    protected void createUserPanel() {
        userPanel = new JPanel();
        userPanel.setLayout(new BoxLayout(userPanel, BoxLayout.Y_AXIS));

        titleLabel = new JLabel("Projects", SwingConstants.LEFT);
        titleLabel.setBackground(Color.lightGray);

        userPanel.add(titleLabel);

        createContentDisplay();

        if (_contentDisplay != null)
            userPanel.add(_contentDisplay.getJComponent());

        userPanel.doLayout();
    }

    public void setTitle(String newTitle) {
        // do nothing
    }

    /**
     * Set User content display component(s).
     * This method instantiates the content display, and therefore
     * should only be called when necessary.
     */
    protected synchronized void createContentDisplay() {
        Content content = user.getContent();

        // Any display this object already owns is removed from the content first, because the
        // content refuses a second display for the same owner.
        if (_contentDisplay != null && content != null)
            content.removeDisplay(this);

        _contentDisplay = null;

        if (content != null) {
            try {
                _contentDisplay = (ContentDisplay)content.createDisplay(
                        Display.defaultDisplay, this);

                if (_contentDisplay instanceof JTreeDisplayer) {
                    JTree tree = ((JTreeDisplayer)_contentDisplay).getJTree();

                    tree.setRootVisible(false);
                }
            }
            catch (DisplayCreationException dce) {
                // On failure the panel is built with the heading alone.
                Debug.println("DefaultUserDisplay.createContentDisplay: " + dce);
            }
        }
    }

}
