package com.eb.util;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JScrollPane;
import javax.swing.ScrollPaneLayout;
import javax.swing.border.Border;

/**
 * A ScrollPaneLayout whose preferred size is just the view's preferred size plus the borders and
 * headers. Scroll bars are counted only when their policy is ALWAYS; the standard layout also adds
 * them whenever the view is currently bigger than the viewport, which makes an enclosing panel
 * grow each time the pane starts scrolling.
 */
public class CompactScrollPaneLayout extends ScrollPaneLayout {

    public Dimension preferredLayoutSize(Container parent) {
        JScrollPane pane = (JScrollPane)parent;
        Dimension size = (viewport != null) ? viewport.getPreferredSize() : new Dimension(0, 0);

        Insets insets = pane.getInsets();
        size.width += insets.left + insets.right;
        size.height += insets.top + insets.bottom;

        Border border = pane.getViewportBorder();
        if (border != null) {
            Insets bi = border.getBorderInsets(parent);
            size.width += bi.left + bi.right;
            size.height += bi.top + bi.bottom;
        }
        if (rowHead != null && rowHead.isVisible())
            size.width += rowHead.getPreferredSize().width;
        if (colHead != null && colHead.isVisible())
            size.height += colHead.getPreferredSize().height;
        if (vsb != null && vsbPolicy == VERTICAL_SCROLLBAR_ALWAYS)
            size.width += vsb.getPreferredSize().width;
        if (hsb != null && hsbPolicy == HORIZONTAL_SCROLLBAR_ALWAYS)
            size.height += hsb.getPreferredSize().height;
        return size;
    }
}
