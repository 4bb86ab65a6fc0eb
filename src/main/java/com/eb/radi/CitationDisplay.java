/*
 * Display base whose empty hooks Citation calls on field, form and template changes.
 */
package com.eb.radi;

public abstract class CitationDisplay extends Display {

	protected Citation citation;

	void setFieldValue(Field f) { }

	void setForm(Citation.Form form) { }

	void setTemplate(CitationTemplate t) { }

	public Displayable getDisplayable() {

		return citation;
	}
}
