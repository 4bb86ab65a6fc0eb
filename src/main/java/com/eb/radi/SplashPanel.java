/*
 * Builds a splash view from a foreground image, with a note's title and dates and a help button
 * beneath it, laid over a background image that is rescaled to cover the panel. The panel uses no
 * layout manager, so the constructor places the foreground panel by hand and setBounds sizes the
 * background label on every resize. The foreground panel is added first, so it has the lower index
 * and paints above the background label.
 */
package com.eb.radi;

import com.elmerel.cd.research.LaunchHelpAction;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.text.DateFormat;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SplashPanel extends JPanel {
    static final int INSET_HEIGHT = 28;
    static final int INSET_WIDTH = 28;
    protected DateFormat dateFormat
        = DateFormat.getDateInstance(DateFormat.SHORT);
    /**
     * Static, so each new SplashPanel replaces the image that all instances share.
     */
    private static ImageIcon backgroundImage;
    private double ratio;
    /**
     * Holds the foreground image label at first and then the background label; setBounds works on
     * the background label.
     */
    private JLabel label;
    private JLabel titleLabel;

    public SplashPanel(String splashImageFile, Note note) {
        setLayout(null);
        setOpaque(false);
        JPanel panel = new JPanel(new BorderLayout());
        panel.setOpaque(false);
        ImageIcon icon = RadiToolkit.getIcon(splashImageFile);
        label = new JLabel(icon);
        label.setHorizontalAlignment(JLabel.LEFT);
        label.setVerticalAlignment(JLabel.TOP);
        panel.add(label, BorderLayout.CENTER);
        panel.add(createHowToPanel(icon.getIconWidth(), note),
                  BorderLayout.SOUTH);
        add(panel);
        // With no layout manager these bounds are the panel's only size, and its height stays 400
        // whatever the image height.
        panel.setBounds(0, 0, icon.getIconWidth(), 400);
        backgroundImage = RadiToolkit.getIcon("ra_image_books");
        // aspect ratio used when scaling the background
        ratio = (double) backgroundImage.getIconWidth()
            / (double) backgroundImage.getIconHeight();
        label = new JLabel(backgroundImage);
        add(label);

        // The preferred and minimum sizes follow the foreground image, not the background.
        setPreferredSize(new Dimension(icon.getIconWidth(),
                                       icon.getIconHeight()));
        setMinimumSize(new Dimension(icon.getIconWidth(),
                                     icon.getIconHeight()));
    }

    /**
     * Resize the background.
     */
    public void setBounds(int x, int y, int w, int h) {
        super.setBounds(x, y, w, h);

        // The image is shown unscaled, and cropped by the panel, only when both sides are smaller
        // than it; if either side reaches the image size, the image is scaled to cover the panel.
        if (
            (w < backgroundImage.getIconWidth())
            && (h < backgroundImage.getIconHeight())) {
            label.setIcon(backgroundImage);
            label.setBounds(
                0, 0, backgroundImage.getIconWidth(),
                backgroundImage.getIconHeight());
        } else {
            // Grows one side to keep the image's aspect ratio so that it covers the panel, e.g. an
            // 800x600 image (ratio 4/3) in a 1000x600 panel gives h = round(1000 / (4/3)) = 750, a
            // 1000x750 label cropped at the bottom. super.setBounds has already received the
            // original size, so only the label changes.
            if ((double) w / (double) h < ratio) {
                w = (int) Math.round((double) h * ratio);
            } else if ((double) w / (double) h > ratio) {
                h = (int) Math.round((double) w / ratio);
            }

            Image scaled = backgroundImage.getImage()
                .getScaledInstance(w, h, Image.SCALE_DEFAULT);
            label.setIcon(new ImageIcon(
                              scaled));
            label.setBounds(0, 0, w, h);
        }
    }

    /**
     * offset is the foreground image width, from which the length of the line beside the button is
     * derived.
     */
    public Component createHowToPanel(int offset, Note note) {
        ImageIcon icon = RadiToolkit.getIcon("ra_howto1");
        JButton button = new JButton(icon);
        icon = RadiToolkit.getIcon("ra_howto2");
        button.setRolloverIcon(icon);
        button.addActionListener(LaunchHelpAction.INSTANCE);
        button.setBorder(BorderFactory.createEmptyBorder());

        Dimension size = new Dimension(icon.getIconWidth(),
                                       icon.getIconHeight());
        button.setMinimumSize(size);
        button.setPreferredSize(size);
        button.setMaximumSize(size);

        Image line = RadiToolkit.getIcon("ra_howto_line").getImage();
        // icon holds the rollover image here, so its width is used; e.g. offset 600 and a
        // 100-pixel icon give 600 - 84 - 100 = 416 pixels.
        int lineSize = offset - 24 - 44 - 16 - icon.getIconWidth();
        // Stretches the line image to lineSize pixels wide and 1 pixel high by repeating pixels,
        // without smoothing.
        Image newLine = line.getScaledInstance(lineSize, 1, Image.SCALE_REPLICATE);
        icon = new ImageIcon(newLine);
        JLabel label = new JLabel(icon);

        Box d = Box.createVerticalBox();
        d.add(createProjectTitle(note));
        d.add(Box.createVerticalStrut(INSET_HEIGHT));

        // Row holding the inset, the line column, the button and a trailing strut, with glue
        // taking any spare width.
        Box c = Box.createHorizontalBox();
        c.add(Box.createHorizontalStrut(INSET_WIDTH));

        Box f = Box.createVerticalBox();
        f.add(label);
        // Nothing is laid out yet, so the preferred heights stand for the heights.
        f.add(Box.createVerticalStrut(button.getPreferredSize().height - label.getPreferredSize().height));
        f.add(Box.createHorizontalStrut(label.getWidth()));

        c.add(f);
        c.add(button);
        c.add(Box.createHorizontalStrut(14 + 42));
        c.add(Box.createHorizontalGlue());

        d.add(c);
        d.add(Box.createVerticalStrut(INSET_HEIGHT));

        return d;
    }

    public Component createProjectTitle(Note note) {
        Box d = Box.createHorizontalBox();

        // A null note yields an empty box and leaves titleLabel unset.
        if (note != null) {
            Font titleFont = new Font("SansSerif", Font.BOLD, 14);
            Font textFont = new Font("SansSerif", Font.PLAIN, 10);
            Box c = Box.createVerticalBox();
            Color titleFontColor = new Color(153, 204, 255);
            c.add(Box.createVerticalStrut(15));

            JLabel label = titleLabel = new JLabel(note.getTitle());
            label.setFont(titleFont);
            label.setForeground(titleFontColor);
            c.add(label);

            // The creation date is left out only for a note titled exactly "Unfiled Note Cards";
            // the last modified date is always shown.
            if (! note.getTitle().equals("Unfiled Note Cards")) {
                label = new JLabel("created on: " +
                                   dateFormat.format(note.getCreationDate()));

                label.setFont(textFont);
                label.setForeground(Color.white);
                c.add(label);
            }

            label = new JLabel("last modified: " +
                               dateFormat.format(note.getModifyDate()));

            label.setFont(textFont);
            label.setForeground(Color.white);
            c.add(label);
            d.add(Box.createHorizontalStrut(INSET_WIDTH));
            d.add(c);
            d.add(Box.createHorizontalGlue());
        }

        return d;
    }

    /**
     * Shows the note's new title.
     */
    public void setTitle(String title) {
        // Needs a panel built with a non-null note, because titleLabel is set only when
        // createProjectTitle receives one.
        titleLabel.setText(title);
    }

    /**
     * Opens the splash in a frame with a test note card so it can be viewed on its own.
     */
    public static void main(String[] args) throws Exception {
        JFrame frame = new JFrame();
        SplashPanel panel = new SplashPanel(
            "ra_image_splash", new NoteCard("testing"));
        frame.getContentPane().add(panel);
        frame.pack();
        frame.show();
    }
}
