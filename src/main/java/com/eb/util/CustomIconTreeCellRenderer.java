package com.eb.util;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
    This class provides an extension to the TreeCellRenderer to
    support dynamically setting Icons for each cell, based on the
    cell values.  The standard Open, Closed, and Leaf icons are still
    used by default; subclasses may override the per-cell icon
    methods to choose icons from the cell values.
*/

public class CustomIconTreeCellRenderer extends DefaultTreeCellRenderer 
    implements IconTreeCellRenderer {
    
  public Component getTreeCellRendererComponent(JTree tree, Object value,
						boolean selected, boolean expanded,
						boolean leaf, int row,
						boolean hasFocus) {
    Component comp = 
	super.getTreeCellRendererComponent(tree, value, selected, expanded,leaf, 
					   row, hasFocus);
    // This is set after the superclass call so that the per-cell icon replaces the one the default
    // renderer chose.
    setIcon(getIcon(leaf, expanded, value, selected, row));
    return comp;

  }
  
  /**
   * A leaf takes precedence over expanded, the same order the default renderer uses.
   */
  public Icon getIcon(boolean leaf, boolean expanded, Object value,
		      boolean selected, int row) {
    Icon	icon;

    if (leaf) {
      icon = getLeafIcon(value, selected, row);
    } else if (expanded) {
      icon = getOpenIcon(value, selected, row);
    } else {
      icon = getClosedIcon(value, selected, row);
    }

    return icon;
  }

  /**
   * These defaults ignore value, selection and row. Subclasses override them to choose icons per
   * cell.
   */
  public Icon getClosedIcon(Object value, boolean selected, int row) {
    return getClosedIcon();
  }

  public Icon getOpenIcon(Object value, boolean selected, int row) {
    return getOpenIcon();
  }
  
  public Icon getLeafIcon(Object value, boolean selected, int row) {
    return getLeafIcon();
  }
  
}
