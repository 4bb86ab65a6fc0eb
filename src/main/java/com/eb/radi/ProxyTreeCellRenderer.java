/*
 * Chooses tree node icons by value type, turning icon names into icons through
 * RadiToolkit.getIcon. NoteCard values use the card's own icon name for closed, open and leaf
 * states. NoteContainer values pass false for the closed icon and true for the open icon. Users
 * get an icon only in the leaf state, and every other value falls back to the inherited icon.
 */
package com.eb.radi;

import com.eb.util.CustomIconTreeCellRenderer;

import javax.swing.Icon;

class ProxyTreeCellRenderer extends CustomIconTreeCellRenderer {
	
	/* (non-Javadoc)
	 * @see com.eb.util.CustomIconTreeCellRenderer#getClosedIcon(java.lang.Object, boolean, int)
	 */
	public Icon getClosedIcon(Object value, boolean selected, int row) {
		Icon icon;

		// NoteCard is tested before NoteContainer, so a value that is both gets the card icon.
		if(value instanceof NoteCard)
			icon=RadiToolkit.getIcon(((NoteCard)value).getIconName());
		else if(value instanceof NoteContainer)
			icon=RadiToolkit.getIcon(((NoteContainer)value).getIconName(false));
		else
			icon=super.getClosedIcon(value, selected, row);

		return icon;
	}
	
	/* (non-Javadoc)
	 * @see com.eb.util.CustomIconTreeCellRenderer#getOpenIcon(java.lang.Object, boolean, int)
	 */
	public Icon getOpenIcon(Object value, boolean selected, int row) {
		Icon icon;

		if(value instanceof NoteCard)
			icon=RadiToolkit.getIcon(((NoteCard)value).getIconName());
		else if(value instanceof NoteContainer)
			icon=RadiToolkit.getIcon(((NoteContainer)value).getIconName(true));
		else
			icon=super.getOpenIcon(value, selected, row);

		return icon;

	}
	
	/* (non-Javadoc)
	 * @see com.eb.util.CustomIconTreeCellRenderer#getLeafIcon(java.lang.Object, boolean, int)
	 */
	public Icon getLeafIcon(Object value, boolean selected, int row) {
		Icon icon;

		// A NoteContainer drawn as a leaf is not matched here and gets the inherited leaf icon.
		if(value instanceof NoteCard)
			icon=RadiToolkit.getIcon(((NoteCard)value).getIconName());
		else if(value instanceof User)
			icon=RadiToolkit.getIcon(((User)value).getIconName(true));
		else
			icon=super.getLeafIcon(value, selected, row);

		return icon;
	}
}
