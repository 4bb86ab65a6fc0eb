/*
 * Fills a strip of fixed height with a solid colour, with a given minimum width and no width
 * limit.
 */
package com.eb.radi;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.border.Border;

public class SizingGadgetFillPanel extends JPanel {

    public SizingGadgetFillPanel(int minWidth) {
        String osname = System.getProperty("os.name");
        if (osname.startsWith("Mac")) {
            m_sizingGadgetHeight = 15;
        }

        m_maxSize = new Dimension(Short.MAX_VALUE, m_sizingGadgetHeight);
        setBackground(ms_fillColor);
        setBorder(null);
        Dimension minSize = new Dimension(minWidth, m_sizingGadgetHeight);
        setMinimumSize(minSize);
        setPreferredSize(minSize);
        setMaximumSize(m_maxSize);
    }

    /**
     * This initializer runs before the constructor body, so the Mac check can raise 0 to 15; on
     * other systems the strip has no height.
     */
    private int m_sizingGadgetHeight = 0;
    private Dimension m_maxSize;

    private static final Color ms_fillColor = new Color(51, 102, 153);
    private static final Border ms_border
            = new EdgeBorder(1, 0, 0, 0, Color.black);
}
