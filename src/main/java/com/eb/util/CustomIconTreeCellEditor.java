/*
 * Tree cell editor whose icon and text offset follow the renderer. When the renderer implements
 * IconTreeCellRenderer, the editor asks its per-cell getIcon for the icon. Any other renderer
 * gives the standard leaf, open or closed icon.
 */
package com.eb.util;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
    This class provides the Editor equivalent to CustomIconTreeCellRenderer.
*/

public class CustomIconTreeCellEditor extends DefaultTreeCellEditor {

  // **************** Constructor ****************

  public CustomIconTreeCellEditor(JTree tree, DefaultTreeCellRenderer renderer) {
    super(tree, renderer);
  }

  // *******************************************************

  protected void determineOffset(JTree tree, Object value,
                                 boolean isSelected, boolean expanded,
                                 boolean leaf, int row) {
    if (renderer instanceof IconTreeCellRenderer) {
	setEditingIcon(leaf, expanded, value, isSelected, row);
	// setEditingIcon must run first because the offset reads editingIcon. The offset is the gap
	// plus the icon width: a gap of 4 and a 16-pixel icon put the text 20 pixels in, and with no
	// icon only the gap remains.
	offset = renderer.getIconTextGap();
	if (editingIcon != null)
	  offset += editingIcon.getIconWidth();
    } else {
      super.determineOffset(tree, value, isSelected, expanded, leaf, row);
    }
  }
  
  protected void setEditingIcon(boolean leaf, boolean expanded,
					     Object value, boolean selected, int row) {

    if (renderer instanceof IconTreeCellRenderer) {
      IconTreeCellRenderer icr = (IconTreeCellRenderer)renderer;
      editingIcon = icr.getIcon(leaf, expanded, value, selected, row);
    } else if (renderer != null) {
      if (leaf)
        editingIcon = renderer.getLeafIcon();
      else if (expanded)
        editingIcon = renderer.getOpenIcon();
      else
        editingIcon = renderer.getClosedIcon();
    }
  }

}
