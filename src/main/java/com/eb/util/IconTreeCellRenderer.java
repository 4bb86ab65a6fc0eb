package com.eb.util;

import javax.swing.Icon;
import javax.swing.tree.TreeCellRenderer;

/**
 * A TreeCellRenderer that supports separate icons for open,
 * closed and leaf nodes.  It can be installed with
 * setCellRenderer().
 */
public interface IconTreeCellRenderer extends TreeCellRenderer {

    /**
     * Return the icon to used for the specified closed node
     */
    public Icon getClosedIcon(Object node, boolean isSelected, int row);

    /**
     * Return the icon to used for the specified open node
     */
    public Icon getOpenIcon(Object node, boolean isSelected, int row);

    /**
     * Return the icon to used for the specified leaf node
     */
    public Icon getLeafIcon(Object node, boolean isSelected, int row);

    /**
     * Return the icon to used for the specified treeNode
     */
    public Icon getIcon(boolean leaf, boolean expanded, Object node, 
                        boolean isSelected, int row);
}
