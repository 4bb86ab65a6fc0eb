/*
 * Holds one note card's bibliographic citation as a list of named Field values under a chosen
 * Form, plus an optional CitationTemplate and content identifier. Changes made through
 * setFieldValue, setForm and setCitationTemplate are pushed to each registered CitationDisplay and
 * then reported to the owning NoteCard through citationChanged. Displays are kept per owner object
 * in a transient table that is created by the first createDisplay and dropped when the last one is
 * removed. A citation is copied into another through clone(Citation), which replaces the target's
 * fields and resets its displays. Name and Contributor hold people's names and format them for
 * citations.
 */
package com.eb.radi;

import com.elmerel.contentfactory.ContentIdentifier;
import com.eb.util.EBToolkit;
import com.eb.util.PubliclyCloneable;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;

import org.apache.log4j.Category;

public class Citation implements Displayable, Serializable {

	protected final static Category _log = Category.getInstance(Citation.class);
	private final static long serialVersionUID = -1234591651901421L;

	/**
	 * These keys name the fields, and they are also the labels shown by default, since
	 * Form.getFieldLabel falls back to the key when a form maps no label for it.
	 */
	public static final String LINK = "URL",
			AUTHOR = "Author",
			TITLE = "Title",
			INTERVIEWEE = "Interviewee",
			SECTION = "Article",
			PUBLICATION = "Publication",
			EDITION = "Edition",
			EDITOR = "Editor",
			CITY = "City",
			PUBLISHER = "Publisher",
			YEAR = "Year",
			DATE = "Date",
			PAGES = "Pages",
			DOCUMENT_TYPE = "Document Type",
			INTERVIEW_TYPE = "Interview Type",
			CITATION_TEXT = "Citation Text";

	/**
	 * Each Form pairs a name with the field keys it uses and optional {key, label} pairs that
	 * rename a key for that form only; for example, URL_CITATION shows PUBLICATION as "Web Site".
	 * An empty label array, as in BCD_CITATION, leaves fieldLabels null.
	 */
	public static final Form NO_CITATION = new Form("No Citation", new String[] {}),
			BCD_CITATION = new Form("Britannica CD/DVD", new String[] { SECTION, TITLE, PUBLICATION,
					PUBLISHER, DATE, LINK }, new String[][] {}),
			URL_CITATION = new Form("Internet / URL", new String[] { AUTHOR,
					PUBLICATION, EDITION, SECTION, PUBLISHER, YEAR, DATE, LINK },
					new String[][] { { PUBLICATION, "Web Site" }, { DATE, "Date Accessed" } }),
			BOOK_CITATION = new Form("Book", new String[] { AUTHOR, SECTION,
					PUBLICATION, EDITION, EDITOR, CITY, PUBLISHER, YEAR, PAGES },
					new String[][] { { SECTION, "Chapter" }, { PUBLICATION, "Title" },
							{ EDITION, "Edition/Volume" } }),
			PERIODICAL_CITATION = new Form("Periodical",
					new String[] { AUTHOR, SECTION, PUBLICATION, EDITION,
							DATE, PAGES },
					new String[][] { { EDITION, "Volume" } }),
			INTERVIEW_CITATION = new Form("Interview", new String[] { AUTHOR,
					INTERVIEWEE, INTERVIEW_TYPE, CITY, DATE },
					new String[][] { { AUTHOR, "Interviewer" }, { CITY, "Location" },
							{ DATE, "Interview Date" } }),
			UNPUBLISHED_CITATION = new Form("Unpublished work", new String[] { AUTHOR,
					SECTION, DOCUMENT_TYPE, PUBLISHER, YEAR },
					new String[][] { { SECTION, TITLE }, { PUBLISHER, "Association" } }),
			MEDIA_CITATION = new Form("Media / Production",
					new String[] { AUTHOR, PUBLICATION, CITY, PUBLISHER, DATE },
					new String[][] { { PUBLICATION, TITLE }, { PUBLISHER, "Venue" } }),
			CUSTOM_CITATION = new Form("Custom Citation", new String[] { CITATION_TEXT });

	/**
	 * readResolve searches this array by name, so a form left out of it is not mapped back to a
	 * shared instance after deserialization.
	 */
	public static final Form[] forms = { NO_CITATION, BCD_CITATION, URL_CITATION,
			BOOK_CITATION,	PERIODICAL_CITATION, INTERVIEW_CITATION, UNPUBLISHED_CITATION,
			MEDIA_CITATION, CUSTOM_CITATION };

	private NoteCard owner;
	/**
	 * Holds Field objects, or is null when there are none. Entries are found by indexOf with a new
	 * Field of the same name, so lookups depend on how Field.equals compares.
	 */
	private Vector fields;
	private Form form;
	private CitationTemplate template;
	/**
	 * Maps each owner object to its display. The table is not serialized, so a deserialized
	 * citation starts with no displays.
	 */
	private transient Hashtable displays;
	private ContentIdentifier _identifier;

	public Citation(NoteCard owner) {

		this(owner, null);
	}

	public Citation(NoteCard owner, Form f) {

		this.owner = owner;
		if (f == null && owner != null && getContentIdentifier() != null) {
			f = BCD_CITATION;
		}
		// A form is applied only when one is given or defaulted; otherwise the citation starts
		// with no form.
		if (f != null) {
			setForm(f);
		}
	}

	public synchronized void setFieldValue(String name, Object value) {

		setFieldValue(name, value, true, true);
	}

	/**
	 * A null value removes the named field, and any other value creates or updates it. Only the
	 * lookup runs under the lock; the form hook, the append and the notifications happen after it.
	 * The display flag controls both the display updates and the owner notification, while the
	 * value is stored either way.
	 */
	void setFieldValue(String name, Object value, boolean activateCurrentForm, boolean display) {

		boolean addit;
		Field field;

		synchronized(this) {

			// With no fields and a null value there is nothing to remove, so the method returns
			// without creating the vector.
			if (fields == null) {
				if (value == null) {
					return;
				}
				fields = new Vector(7);
			}

			addit = false;
			field = null;
			Field f = new Field(name);
			if (value == null) {
				// The removed field itself is kept, so its old value is seen and reported below.
				int ix = fields.indexOf(f);
				if (ix >= 0) {
					field = (Field)fields.elementAt(ix);
					fields.removeElementAt(ix);
				}
				// The vector is dropped when its last field goes, which keeps the rule that null
				// means no fields.
				if (fields.size() == 0) {
					fields = null;
				}
			} else {
				field = getField(name);
				if (field == null) {
					field = f;
					addit = true;
				}
			}
		}

		// The form's setField may return a different Field object, and the one it returns is the
		// one stored and updated.
		if (field != null && activateCurrentForm) {

			Form form = getForm();
			if (form != null) {
				field = form.setField(this, field);
			}
		}

		if (field != null) {
			if (addit) {
				fields.addElement(field);
			}
			Object old = field.getValue();
			// The value is tested for identity first and then with equals, so setting a value
			// equal to the stored one changes nothing and notifies no one. On removal the old
			// value is non-null and the new one is null, so each display receives the field with
			// its value cleared.
			if ((old != value) && (old == null || !old.equals(value))) {
				field.setValue(value);

				if (display) {

					if (displays != null) {
						Enumeration e = displays.elements();
						while (e.hasMoreElements()) {
							CitationDisplay display_ = (CitationDisplay)e.nextElement();
							display_.setFieldValue(field);
						}
					}
					if (owner != null) {
						owner.citationChanged(this);
					}
				}
			}
		}
	}

	public Object getFieldValue(String name) {

		Field f = getField(name);
		if (f == null) {
			return null;
		}
		return f.getValue();
	}

	protected Field getField(String name) {

		// The vector reference is read once, so the null check and the search both use the same
		// vector.
		Vector v = fields;
		if (v != null) {
			synchronized(this) {
				int ix = v.indexOf(new Field(name));
				if (ix < 0) {
					return null;
				}
				return (Field)v.elementAt(ix);
			}
		} else {
			return null;
		}
	}

	public Form getForm() {

		return form;
	}

	public void setContentIdentifier(ContentIdentifier id) {

		_identifier = id;
	}

	public ContentIdentifier getContentIdentifier() { return _identifier; }

	public synchronized void setForm(Form form) {

		// The form's setForm hook runs before the form is assigned. A template whose own citation
		// uses a different form is then dropped, before the displays and the owner are told.
		if (this.form != form) {

			if (form != null) {
				form.setForm(this);
			}
			this.form = form;
			if (template != null) {
				if (form != template.getCitation().getForm()) {
					setCitationTemplate(null);
				}
			}

			if (displays != null) {
				Enumeration e = displays.elements();
				while (e.hasMoreElements()) {
					CitationDisplay display = (CitationDisplay)e.nextElement();
					display.setForm(form);
				}
			}

			if (owner != null) {
				owner.citationChanged(this);
			}
		}
	}

	public NoteCard getOwner() {

		return owner;
	}

	// Fields tried in turn for a value to name a template after
	private final static String [] dtnSearchOrder = new String[] {
		INTERVIEWEE, SECTION, AUTHOR, PUBLICATION, TITLE, PUBLICATION,
		PUBLISHER, EDITOR
	};

	/**
	 * Returns the form name followed by the first non-null value found in dtnSearchOrder. For
	 * example, a Book citation with only AUTHOR set to "Smith" gives "Book: Smith", and one with
	 * no values gives "Book". getForm must be non-null.
	 */
	public String defaultTemplateName() {

		Object s = null;
		int i=0;
		while (i < dtnSearchOrder.length && s == null) {
			s = getFieldValue(dtnSearchOrder[i++]);
		}
		String formName = getForm().toString();
		if (s == null) {
			return formName;
		} else {
			return formName + ": " + s;
		}
	}

	public JComponent getJComponent(Field f) {

		return null;
	}

	public CitationTemplate getCitationTemplate() { return template; }

	/**
	 * With an owner, the template fills the owner card's citation through fillCitation. If the
	 * owner's root is a User, the template is also registered there. Each display and the owner
	 * are then told.
	 */
	public synchronized void setCitationTemplate(CitationTemplate template) {

		if (this.template != template) {
			this.template = template;

			if (owner != null && template != null) {
				template.fillCitation(owner);

				NoteContainer root = owner.getRoot();
				if (root instanceof User) {
					((User)root).addTemplate(template);
				}
			}

			if (displays != null) {
				Enumeration e = displays.elements();
				while (e.hasMoreElements()) {
					CitationDisplay display = (CitationDisplay)e.nextElement();
					display.setTemplate(template);
				}
			}
			if (owner != null) {
				owner.citationChanged(this);
			}
		}
	}

	/**
	 * Returns the number of characters appended: the value's length plus 7 for "<P>" and "</P>".
	 * For example, "abc" gives 10.
	 */
	public int appendHtml(StringBuffer sb, Field f) {

		String s = f.getValue().toString();
		sb.append("<P>");
		sb.append(s);
		sb.append("</P>");
		return s.length() + 7;
	}

	/**
	 * Pairs a role title with a Name; clone copies the Name through Name.clone.
	 */
	public static class Contributor implements Serializable, PubliclyCloneable {
		private final static long serialVersionUID = 5470815987500785061L;
		String title;
		Name name;

		public Contributor(String title, Name name) {
			this.title = title;
			this.name = name;
		}

		public Object clone() {
			return new Contributor(title, (Name)name.clone());
		}
	}

	public static class Name implements Serializable, PubliclyCloneable {
		private final static long serialVersionUID = 234802222209862531L;
		public String first, middle, last, generation;

		public Name(String first, String last) {
			this(first, null, last, null);
		}

		public Name(String first, String middle, String last) {
			this(first, middle, last, null);
		}

		/**
		 * Empty middle and generation strings are stored as null, so formatting and equals treat
		 * "" as absent.
		 */
		public Name(String first, String middle, String last, String generation) {
			this.first = first;
			this.last = last;
			if (middle != null && middle.length() == 0) {
				middle = null;
			}
			this.middle = middle;
			if (generation != null && generation.length() == 0) {
				generation = null;
			}
			this.generation = generation;
		}

		/**
		 * The first name must be non-null. A single-letter first or middle name gets a period; for
		 * example, ("J", "R", "Smith", "Jr") gives "J. R. Smith Jr".
		 */
		public String toString() {
			StringBuffer sb = new StringBuffer(24);
			sb.append(first);
			if (first.length() == 1) {
				sb.append('.');
			}
			sb.append(' ');
			if (middle != null) {
				sb.append(middle);
				if (middle.length() == 1) {
					sb.append('.');
				}
				sb.append(' ');
			}
			sb.append(last);
			if (generation != null) {
				sb.append(' ');
				sb.append(generation);
			}
			return sb.toString();
		}

		/**
		 * Uses the same initial rule; for example, ("J", "R", "Smith", "Jr") gives "Smith, J. R.,
		 * Jr".
		 */
		public String lastFirstMiddle() {
			StringBuffer sb = new StringBuffer(24);
			sb.append(last);
			sb.append(", ");
			sb.append(first);
			if (first.length() == 1) {
				sb.append('.');
			}
			if (middle != null) {
				sb.append(' ');
				sb.append(middle);
				if (middle.length() == 1) {
					sb.append('.');
				}
			}
			if (generation != null) {
				sb.append(", ");
				sb.append(generation);
			}
			return sb.toString();
		}

		public boolean equals(Object o) {
			boolean eq = false;
			if (o instanceof Citation.Name) {
				Citation.Name name = (Citation.Name)o;
				// Middle and generation must match as well, a null only matching a null, so that
				// setFieldValue sees an edit of either as a change. hashCode uses first and last only.
				eq = name.first.equals(first)
						&& name.last.equals(last)
						&& (name.middle == middle || (middle != null && middle.equals(name.middle)))
						&& (name.generation == generation
						|| (generation != null && generation.equals(name.generation)));
			} else if (o instanceof String) {
				// A string matches either format; for example, both "J. Smith" and "Smith, J."
				// equal Name("J", "Smith").
				eq = o.equals(toString()) || o.equals(lastFirstMiddle());
			}
			return eq;
		}

		public int hashCode() {
			return first.hashCode()^last.hashCode();
		}

		public Object clone() {
			return new Name(first, middle, last, generation);
		}
	}

	public Object clone(NoteCard owner) {
		return clone(new Citation(owner));
	}

	/**
	 * Sets the template first, and then the form, which may drop that template again if the forms
	 * differ. The fields are then replaced with a copy from EBToolkit.cloneObject, overwriting
	 * anything the template filled in. The previous vector is passed on so the displays blank its
	 * fields. The content identifier is shared by reference.
	 */
	Citation clone(Citation x) {

		x.setCitationTemplate(template);
		x.setForm(form);
		Vector old = x.fields;
		x.fields = (Vector)EBToolkit.cloneObject(fields, true);
		x.resetDisplayFields(old);
		if (_identifier != null) {
			try {
				_log.debug("clone ContentIdentifier");
				x.setContentIdentifier(getContentIdentifier());
			} catch (Exception ex) {
				_log.error("clone failed on setContentIdentifier", ex);
			}
		}
		return x;
	}

	// Clears the replaced fields on every display, then pushes the current ones
	protected void resetDisplayFields(Vector old) {

		if (displays == null) {
			return;
		}

		Vector v = fields;
		boolean oldFieldsCleared = false;
		Enumeration e = displays.elements();
		while (e.hasMoreElements()) {
			CitationDisplay cd = (CitationDisplay)e.nextElement();

			if (old != null) {
				Enumeration e2 = old.elements();
				while (e2.hasMoreElements()) {
					Field f = (Field)e2.nextElement();
					// Old values are cleared only during the first display's pass. Those Field
					// objects are no longer in the citation, so clearing them only changes what
					// the displays are shown.
					if (!oldFieldsCleared) {
						f.setValue(null);
					}
					cd.setFieldValue(f);
				}
				oldFieldsCleared = true;
			}

			if (v != null) {
				Enumeration e3 = v.elements();
				while (e3.hasMoreElements()) {
					Field f = (Field)e3.nextElement();
					cd.setFieldValue(f);
				}
			}
		}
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

	/**
	 * Each owner object may hold only one display per citation, and a second request from the same
	 * owner throws.
	 */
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

	/**
	 * The removed display is disposed and returned, and an empty table is set back to null.
	 */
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

	public static class Form implements Serializable {
		private final static long serialVersionUID = 809630657349763311L;

		String name;
		String[] fieldNames;
		Hashtable fieldLabels;

		Form(String name, String[] fieldNames) {
			this(name, fieldNames, null);
		}

		Form(String name, String[] fieldNames, String[][] fieldLabels) {

			this.name = name;
			this.fieldNames = fieldNames;

			int n;
			// n is assigned only when the array is non-null. Labels are loaded from the last pair
			// to the first, so for a repeated key the earlier pair's label wins.
			if (fieldLabels == null || (n = fieldLabels.length) == 0) {
				this.fieldLabels = null;
			} else {
				this.fieldLabels = new Hashtable(n*2);
				while (--n >= 0) {
					this.fieldLabels.put(fieldLabels[n][0], fieldLabels[n][1]);
				}
			}
		}

		/**
		 * A hook that returns the field unchanged here; Citation stores whatever Field it returns.
		 */
		Field setField(Citation citation, Field field) {

			return field;
		}

		void setForm(Citation citation) { }

		String getFieldLabel(String name) {

			String rslt = name;
			if (fieldLabels != null) {
				Object l = fieldLabels.get(name);
				if (l != null) {
					rslt = (String)l;
				}
			}
			return rslt;
		}

		// Deserialized forms resolve to the shared instance of the same name
		Object readResolve() throws ObjectStreamException {

			for (int ii=0; ii<forms.length; ii++) {

				final Form f = forms[ii];
				if (f.name.equals(name)) {
					return f;
				}
			}
			return this;
		}

		/**
		 * Equality by name matches readResolve, so two forms with the same name are equal even
		 * when they are distinct instances.
		 */
		public boolean equals(Object o) {

			if (o instanceof Form) {
				return this == o || name.equals(((Form)o).name);
			} else {
				return false;
			}
		}

		public int hashCode() { return name.hashCode(); }

		public String toString() { return name; }
	}
}
