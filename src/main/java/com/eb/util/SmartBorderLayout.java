package com.eb.util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Insets;

/**
 * A BorderLayout that never gives a border component more room than the container has. Plain
 * BorderLayout always gives NORTH and SOUTH their preferred height (and EAST and WEST their
 * preferred width), so in a small container they overlap or are cut off. Here each is limited to
 * the space still free, in the order north, south, east, west, so a scroll pane placed at a
 * border shrinks and scrolls instead. When everything fits, the result is the same as
 * BorderLayout's.
 */
public class SmartBorderLayout extends BorderLayout {

    public SmartBorderLayout() {
        super();
    }

    public SmartBorderLayout(int hgap, int vgap) {
        super(hgap, vgap);
    }

    public void layoutContainer(Container target) {
        synchronized (target.getTreeLock()) {
            Insets insets = target.getInsets();
            int top = insets.top;
            int bottom = target.getHeight() - insets.bottom;
            int left = insets.left;
            int right = target.getWidth() - insets.right;
            Component c;

            if ((c = getVisible(target, NORTH)) != null) {
                // Width first, so components whose height depends on width report it correctly.
                c.setSize(right - left, c.getHeight());
                int h = Math.min(c.getPreferredSize().height, Math.max(0, bottom - top));
                c.setBounds(left, top, right - left, h);
                top += h + getVgap();
            }
            if ((c = getVisible(target, SOUTH)) != null) {
                c.setSize(right - left, c.getHeight());
                int h = Math.min(c.getPreferredSize().height, Math.max(0, bottom - top));
                c.setBounds(left, bottom - h, right - left, h);
                bottom -= h + getVgap();
            }
            int height = Math.max(0, bottom - top);
            if ((c = getVisible(target, EAST)) != null) {
                c.setSize(c.getWidth(), height);
                int w = Math.min(c.getPreferredSize().width, Math.max(0, right - left));
                c.setBounds(right - w, top, w, height);
                right -= w + getHgap();
            }
            if ((c = getVisible(target, WEST)) != null) {
                c.setSize(c.getWidth(), height);
                int w = Math.min(c.getPreferredSize().width, Math.max(0, right - left));
                c.setBounds(left, top, w, height);
                left += w + getHgap();
            }
            if ((c = getVisible(target, CENTER)) != null) {
                c.setBounds(left, top, Math.max(0, right - left), height);
            }
        }
    }

    /**
     * The component at that place, taking the container's orientation into account, or null if
     * there is none or it is hidden.
     */
    private Component getVisible(Container target, Object where) {
        Component c = getLayoutComponent(target, where);
        return (c != null && c.isVisible()) ? c : null;
    }
}
