/*
 * Shows one note card in its own window. A compact display of the note fills the centre, a row of
 * buttons sits on top and a sizing panel sits at the bottom. Go to Organizer and Save & Close both
 * add the note to the current user before acting, while Cancel closes without adding it. Every
 * button that closes the window goes through the overridden dispose, which first sends focus-lost
 * to the focused component.
 */
package com.elmerel.cd.research;

import com.eb.radi.CompactNoteCardDisplay;
import com.eb.radi.Content;
import com.eb.radi.ImageContent;
import com.eb.radi.NoteCard;
import com.eb.radi.RadiToolkit;
import com.eb.radi.SizingGadgetFillPanel;
import com.eb.radi.User;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.apache.log4j.Category;

public class NoteDialog extends JFrame
{
    static final Category _log = Category.getInstance(NoteDialog.class);

    /**
     * Set once in the constructor; the button handlers and getPreferredSize read it.
     */
    protected NoteCard _note;

    public NoteDialog(NoteCard noteCard)
    {
        super();
        getContentPane().setLayout(new BorderLayout());

        setTitle(noteCard.getTitle());
        setIconImage(RadiToolkit.getIcon("ra_titlebar_icon").getImage());

        // DISPOSE_ON_CLOSE makes the title-bar close call dispose as well, so it gets the same
        // focus-lost step as the buttons.
        this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        _note = noteCard;
        JPanel notePanel = new JPanel(new BorderLayout());
        
        CompactNoteCardDisplay d = new CompactNoteCardDisplay(_note);
        notePanel.add(BorderLayout.CENTER, d.getJComponent());

        getContentPane().add(BorderLayout.CENTER, notePanel);

        Box buttonbar = Box.createHorizontalBox();
        Insets margin = new Insets(3, 3, 3, 3);
        JButton btn;

        btn = new JButton("Go to Organizer", RadiToolkit.getIcon("ra_titlebar_icon"));
        btn.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // The note joins the user before it is selected, so the organizer's selection
                    // refers to a note that is already in a project. The organizer is not in front
                    // yet, so the note is selected in the window that switching returns.
                    User.addUserNote(_note);
                    RadiToolkit.switchToResearchAssistant().setSelection(_note);
                    dispose();
                }
            });
        btn.setMargin(margin);
        buttonbar.add(btn);
        buttonbar.add(Box.createGlue());

        btn = new JButton("Save & Close", RadiToolkit.getIcon("ra_icon_open-folder"));
        btn.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Adding the note before saving puts it into the written file. A user with no
                    // file yet goes through Save As from the research assistant window, which is
                    // switched to first.
                    User user = User.getCurrentUser();
                    User.addUserNote(_note);
                    File userFile = user.getFile();
                    if (userFile != null) {
                        try {
                            user.save(userFile);
                        } catch (IOException ex) {
                            // On failure the alert appears, but the note stays added to the user
                            // and the window still closes.
                            Dialogs.showAlert(NoteDialog.this, "Failed to save '"+userFile+"'");
                        }
                    } else {
                        ResearchAssistant ra = RadiToolkit.switchToResearchAssistant();
                        ResearchUserCommand.saveUserAs(ra);
                    }
                    dispose();
                }
            });
        btn.setMargin(margin);
        buttonbar.add(btn);
        buttonbar.add(Box.createHorizontalStrut(4));

        btn = new JButton("Cancel", RadiToolkit.getIcon("ra_note_trashcan"));
        btn.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    dispose();
                }
            });
        btn.setMargin(margin);
        buttonbar.add(btn);
        buttonbar.add(Box.createHorizontalStrut(4));

        btn = new JButton("Help", RadiToolkit.getIcon("ra_note_help"));
        // Help reuses the shared help action and leaves the window open.
        btn.addActionListener(LaunchHelpAction.INSTANCE);
        btn.setMargin(margin);
        buttonbar.add(btn);

        // The horizontal bar is wrapped in a vertical box and then a horizontal box, each with
        // 3-pixel struts, giving the bar a 3-pixel border on every side.
        Box buttonbar2 = Box.createVerticalBox();
        buttonbar2.add(Box.createVerticalStrut(3));
        buttonbar2.add(buttonbar);
        buttonbar2.add(Box.createVerticalStrut(3));

        Box buttonbar3 = Box.createHorizontalBox();
        buttonbar3.add(Box.createHorizontalStrut(3));
        buttonbar3.add(buttonbar2);
        buttonbar3.add(Box.createHorizontalStrut(3));

        getContentPane().add(BorderLayout.NORTH, buttonbar3);

        JPanel sizer = new SizingGadgetFillPanel(800);
        sizer.setBackground(this.getBackground());
        getContentPane().add(BorderLayout.SOUTH, sizer);
    }

    /**
     * For an image note, the width is the image height plus 100 and the height is the image width
     * plus 200, raised to at least 375. A 300-wide, 100-high image gives 200 by 500. AWT reports
     * -1 for a size that is not known yet, which gives 99 by 375. Other content gets 450 by 375.
     */
    public Dimension getPreferredSize() {
        Content content = this._note.getContent();
        if (content instanceof ImageContent) {
            Image image = ((ImageContent)content).getImage();
            int x = image.getHeight(this) + 100;
            int y = image.getWidth(this) + 200;
            _log.debug("getPreferredSize is "+x+","+y);
            return new Dimension(x,y < 375 ? 375 : y);
        }
        else return new Dimension(450, 375);
    }

    public void dispose()
    {
        // let the focused component commit its state before the window goes away
        Component focus = getFocusOwner();
        if (focus != null)
        {
            // dispatchEvent delivers the event synchronously, so the component handles it before
            // super.dispose releases the window.
            focus.dispatchEvent(new FocusEvent(focus, FocusEvent.FOCUS_LOST));
        }
        super.dispose();
    }
}
