/*
 * A named, reusable citation: the template owns a private NoteCard and Citation, built by copying
 * an example citation. fillCitation copies that citation and the card's reference into another
 * card. Renames are passed to User.renameUserTemplate and to each TemplateDisplay, and displays
 * are kept per owner object as in Citation.
 */
package com.eb.radi;

import com.elmerel.contentfactory.ContentIdentifier;
import com.eb.util.PubliclyCloneable;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

public class CitationTemplate implements Displayable, Serializable, PubliclyCloneable {

	private final static long serialVersionUID = 875273598702398L;
	private String name = "";
	private NoteCard card = new NoteCard();
	private Citation template = new Citation(card);
	private transient Hashtable displays;

	public CitationTemplate() {
		this(null);
	}

	/**
	 * The inner citation is attached to its card before the example is copied into it. The name
	 * comes from defaultTemplateName and is cut to its first 39 characters when longer than 40.
	 * The final setCitationTemplate runs that method's fill and registration steps on the inner
	 * card.
	 */
	public CitationTemplate(Citation example) {
		card.setCitation(template);
		if (example != null) {
			example.clone(template);
			name = example.defaultTemplateName();
			if (name.length() > 40) {
				name = name.substring(0, 39);
			}
			NoteCard exampleCard = example.getOwner();
			if (exampleCard != null) {
				card.setReference(exampleCard.getReference());
			}
		}
		template.setCitationTemplate(this);
	}

	/**
	 * If the card has no citation, one is created and attached. The card's reference is
	 * overwritten only when this template's card has one. The card is notified last, after
	 * copying.
	 */
	public Citation fillCitation(NoteCard card) {
		Citation citation = card.getCitation();
		if (citation == null) {
			citation = new Citation(card);
			card.setCitation(citation);
		}
		template.clone(citation);
		ContentIdentifier ref = this.card.getReference();
		if (ref != null) {
			citation.getOwner().setReference(ref);
		}
		card.citationChanged(citation);
		return citation;
	}

	public void setName(String name) {
		// The strings are compared by identity, so an equal but distinct string still triggers the
		// rename and the display updates.
		if (this.name != name) {
			this.name = name;
			User.renameUserTemplate(this);
			if (displays != null) {
				Enumeration e = displays.elements();
				while (e.hasMoreElements()) {
					TemplateDisplay display = (TemplateDisplay)e.nextElement();
					display.setName(name);
				}
			}
		}
	}

	public String getName() {
		return name;
	}

	public String toString() {
		return name;
	}

	public Citation getCitation() {
		return template;
	}

	/**
	 * The constructor derives a name from the inner citation, so the clone's name is then set to
	 * this template's name.
	 */
	public Object clone() {
		CitationTemplate clone = new CitationTemplate(template);
		clone.name = name;
		return clone;
	}

	public synchronized void updateDisplays() {
		
		if (displays == null) {
			return;
		}
		Enumeration e = displays.elements();
		while (e.hasMoreElements()) {
			Display display = (Display)e.nextElement();
			display.update();
		}
	}

	public synchronized Display createDisplay(Display.Type type, Object owner)
			throws DisplayCreationException {

		if (displays != null && displays.containsKey(owner)) {
			throw new DisplayCreationException("Owner already owns a display for " + this);
		}

		Display d = Display.createDisplay(this, type);

		if (displays == null) {
			displays = new Hashtable();
		}
		displays.put(owner, d);

		return d;
	}

	public synchronized Display getDisplay(Object owner) {

		Display d = null;
		if (displays != null) {
			d = (Display)displays.get(owner);
		}
		return d;
	}

	public synchronized Display removeDisplay(Object owner) {

		if (displays != null) {
			Display display = (Display)displays.remove(owner);
			if (displays.size() == 0) {
				displays = null;
			}
			if (display != null) {
				display.dispose();
				return display;
			}
		}
		return null;
	}
}
