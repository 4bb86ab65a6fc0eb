package com.eb.radi;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Default display for displaying a Project that has its own content.
 */
class ContentProjectDisplay extends ProjectDisplay {

    private JPanel projectPanel;
    private JLabel titleLabel;

    public ContentProjectDisplay(Project project) {
        this.project = project;
    }

    public JComponent getJComponent() {
        if (projectPanel == null)
            createProjectPanel();

        return projectPanel;
    }

    protected void createProjectPanel() {
        projectPanel = new JPanel();
        projectPanel.setLayout(new BoxLayout(projectPanel, BoxLayout.Y_AXIS));
        projectPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

        // The label must exist before setTitle, which writes to it; until createProjectPanel has
        // run, setTitle has no label to write, and the panel takes the title when it is made.
        titleLabel = new JLabel(" ");
        titleLabel.setBackground(Color.lightGray);
        setTitle(project.getTitle());

        projectPanel.add(titleLabel);

        createContentDisplay();

        if (_contentDisplay != null)
            projectPanel.add(_contentDisplay.getJComponent());

        projectPanel.doLayout();
}

    /**
     * Update the project name.
     */
    public synchronized void setTitle(String newTitle) {
        if (titleLabel != null)
            titleLabel.setText(newTitle);

        // The content display also receives the title when it can show one.
        if (_contentDisplay instanceof TitleDisplayer)
            ((TitleDisplayer)_contentDisplay).setTitle(newTitle);
    }

    /**
     * Set Project content display component(s).
     * This method instantiates the content display, and therefore
     * should only be called when necessary.
     */
    protected synchronized void createContentDisplay() {
        Content content = project.getContent();

        // Content allows one display per owner, so the one registered under this object is removed
        // before a new one is created.
        if (_contentDisplay != null && content != null)
            content.removeDisplay(this);

        _contentDisplay = null;

        if (content != null) {
            try {
                _contentDisplay = (ContentDisplay)content.createDisplay(
                        getContentDisplayType(), this);
            }
            catch (DisplayCreationException dce) {
                // On failure _contentDisplay stays null and the panel shows only the title.
                Debug.println("DefaultProjectDisplay.createContentDisplay:");
                dce.printStackTrace(Debug.getPrintStream());
            }
        }
    }


    protected Display.Type getContentDisplayType() {
        return Display.defaultDisplay;
    }
}
