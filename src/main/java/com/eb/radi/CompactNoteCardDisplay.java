/*
 * Builds a compact note card on top of DefaultNoteCardDisplay. A row above the content names the
 * card's parent container with its icon, the content is framed under a caption, the area below
 * gets a small margin, and no date component is supplied. To follow the parent, setParent
 * registers a proxy display on it, with this object as both owner and proxy listener, so a parent
 * rename updates the label and a parent deletion clears it. Title changes go to an optional
 * TitleDisplayer, and dispose releases the proxy held on the parent.
 */
package com.eb.radi;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;

public class CompactNoteCardDisplay extends DefaultNoteCardDisplay 
    implements ParentDisplayer, ProxyListener
{

    /**
     * Created by the first setParent call; a non-null parentLabel is what later code takes as
     * proof that both labels exist.
     */
    protected JLabel parentLabelLabel;
    protected JLabel parentLabel;

    private NoteContainer parentNote;
    /**
     * Non-null only while a proxy display is registered on parentNote with this object as owner.
     */
    private ProxyProjectDisplay parentDisplay;

    private TitleDisplayer titleListener;

    /** Creates a new instance of CompactNoteCardDisplay */
    public CompactNoteCardDisplay(NoteCard noteCard) {
        super(noteCard);
    }

    public CompactNoteCardDisplay(Bookmark bookmark) {
        // The cast picks the NoteCard constructor; a Bookmark is a NoteCard.
        this((NoteCard)bookmark);
    }

    /**
     * @param   listener added to notify of title events.
     */
    public void setTitleListener(TitleDisplayer listener) {
        titleListener = listener;
        // Pushes the current title at once, so a newly attached listener does not wait for the
        // next change.
        fireTitleEvent();
    }

    protected void fireTitleEvent() {
        if (titleListener != null)
            titleListener.setTitle(noteCard.getTitle());
    }

    public void setTitle(String newTitle) {
        super.setTitle(newTitle);
        fireTitleEvent();
    }

    /**
     * Does nothing when _titleField has not been created.
     */
    public void selectTitle() {
        if (_titleField != null) {
            _titleField.selectAll();
            _titleField.requestFocus();
        }
    }

    protected void createAboveContentComponent() {  
        super.createAboveContentComponent();

        JComponent comp = getParentDisplayComponent();

        if (comp != null)
            _aboveContentComponent.add(comp);
    }

    protected void createContentComponent() {
        super.createContentComponent();

        if (_contentComponent != null) {
            JPanel panel = new JPanel(new BorderLayout());

            panel.add(new JLabel(" Content of note:", SwingConstants.LEFT),
                       BorderLayout.NORTH);
            panel.add(_contentComponent, BorderLayout.CENTER);
            panel.setBorder(new BevelBorder(BevelBorder.LOWERED));
            _contentComponent = panel;
        }
    }

    protected void createBelowContentComponent() {
        super.createBelowContentComponent();

        if (_belowContentComponent != null) {
            JPanel panel = new JPanel(new BorderLayout());

            panel.add(_belowContentComponent, BorderLayout.CENTER);
            // Margin of 3 pixels above and below and 2 on each side.
            panel.setBorder(new EmptyBorder(3, 2, 3, 2));
            _belowContentComponent = panel;
        }
    }

    protected JComponent getDateComponent() {
        return null;
    }

    /**
     * setParent runs first because its first call builds parentLabelLabel and parentLabel, which
     * the lines below dereference.
     */
    protected JComponent getParentDisplayComponent() {
        JPanel panel = new JPanel(new BorderLayout());

        setParent(noteCard.getParent());

        parentLabelLabel.setBorder(getSpacer());
        parentLabelLabel.setLabelFor(parentLabel);

        /*
         * Make parent smaller and not bold.
         */
        Font plainFont = parentLabelLabel.getFont();

        if (plainFont != null) {
            int size = 10;

            // For example, a 12-point bold font becomes a new plain 10-point font of the same
            // family, while a font that is already plain 10-point is reused; only parentLabel gets
            // it.
            if (plainFont.getSize() != size
            ||  plainFont.getStyle() != Font.PLAIN)
                plainFont = new Font(plainFont.getName(), Font.PLAIN, size);

            parentLabel.setFont(plainFont);
        }

        parentLabel.setForeground(Color.black);

        panel.add(parentLabelLabel, BorderLayout.WEST);
        panel.add(parentLabel, BorderLayout.CENTER);
        panel.setBorder(getSpacer());

        return panel;
    }

    public void setParent(NoteContainer newParent) {
        // The early return needs the labels to exist, so the first call builds them even for a
        // null parent; a repeat call with the same parent does nothing.
        if (parentLabel != null && newParent == parentNote)
            // no change
            return;

        String parentName;
        ImageIcon icon;

        // The old proxy is released from the old parent before any new one is registered, so this
        // object holds a proxy on at most one parent.
        if (parentDisplay != null) {
            parentNote.removeDisplay(this);
            parentDisplay = null;
        }

        if (newParent == null) {
            parentName = "";
            icon = RadiToolkit.getIcon("ra_icon_close-folder");
        }
        else {
            parentName = newParent.getTitle();
            icon = RadiToolkit.getIcon(newParent.getIconName(false));

            try {
                parentDisplay = (ProxyProjectDisplay)newParent.createDisplay(
                        Display.proxyDisplay, this);
                parentDisplay.setProxyListener(this);
            }
            catch (DisplayCreationException dce) {
                dce.printStackTrace(Debug.getPrintStream());
            }
        }

        parentNote = newParent;

        if (parentLabel != null) {
            parentLabelLabel.setIcon(icon);
            parentLabel.setText(parentName);
        }
        else {
            parentLabelLabel = new JLabel("In Project Folder:", icon,
                    SwingConstants.LEFT);
            parentLabel = new JLabel(parentName,
                    SwingConstants.LEFT);
        }
    }

    public void proxyAttributeChanged(Display proxy, int attribute, 
            Object newValue) 
    {
        if (proxy == parentDisplay) {
            // Only title changes from the current parent's proxy are shown; other attributes and
            // other proxies are ignored.
            if (attribute == Note.Attributes.TITLE) {
                if (parentLabel != null)
                    parentLabel.setText((String)newValue);
            }
        }
    }

    public void proxyNoteDeleted(Display proxy, NoteContainer parent,
            int index)
    {
        // setParent(null) releases the proxy and shows the closed-folder icon with an empty name.
        if (proxy == parentDisplay)
            setParent(null);
    }

    void dispose() {
        // Clearing the listener stops title pushes to it from here on.
        titleListener = null;

        // The parent drops this display's proxy and disposes it.
        if (parentDisplay != null)
            parentNote.removeDisplay(this);

        super.dispose();
    }

}
