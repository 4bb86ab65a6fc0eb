package com.elmerel.cd.gui;

import javax.swing.JButton;

/**
 * A push button with rounded corners, as the look and feel draws them.
 */
public class RoundRectangleButton extends JButton {

    public RoundRectangleButton(String text) {
        super(text);
    }
}
