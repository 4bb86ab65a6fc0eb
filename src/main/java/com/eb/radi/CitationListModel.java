/*
 * Swing list model over one User's citation templates, reading user.getTemplates() on each access.
 * The size is cached until an add or remove event for the same user clears it, and events for
 * other users are ignored. The constructor registers the model as a listener, so dispose must be
 * called to unregister it.
 */
package com.eb.radi;

import javax.swing.AbstractListModel;

public class CitationListModel extends AbstractListModel implements TemplateListListener {

	/**
	 * -1 means not yet counted, which makes getSize reload the count.
	 */
	protected int size = -1;
	protected User user;

	public CitationListModel(User user) {
		this.user = user;
		user.addTemplateListListener(this);
	}

	public void dispose() {
		user.removeTemplateListListener(this);
	}

	public int getSize() {
		if (size == -1) {
			size = user.getTemplates().length;
		}
		return size;
	}

	public Object getElementAt(int index) {
		CitationTemplate[] templates = user.getTemplates();
		if (index >= templates.length) {
			Debug.println("template index out of range: " + index + " >= " + templates.length);
			return null;
		} else {
			return templates[index];
		}
	}

	public void templateAdded(User user, CitationTemplate template, int index) {
		if (user == this.user) {
			size = -1;
			fireIntervalAdded(template, index, index);
		}
	}

	public void templateRemoved(User user, CitationTemplate template, int index) {
		if (user == this.user) {
			size = -1;
			fireIntervalRemoved(template, index, index);
		}
	}

	/**
	 * A rename does not change the count, so the cached size is kept.
	 */
	public void templateRenamed(User user, CitationTemplate template, int index) {
		if (user == this.user) {
			fireContentsChanged(template, index, index);
		}
	}
}
