package com.eb.radi;

/**
 * Project represents one project which can contain hierarchical notes
 * notecards and text.
 */

public class Project extends NoteContainer {
	
	/**
	 * A fixed serial version keeps stored projects readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = -1295341592384152139L;
	
	public static final String fileNameType = "proj";
	
	/**
	 * Constructs Project with default title.
	 */
	
	public Project() {
		this("<untitled project>");
	}
	
	/**
	 * Constructs Project with specified title.
	 * @param title The project's title.
	 */
	
	public Project(String title) {
		setTitle(title);
	}
	
	/** Returns a clone of the Note */
	
	public Object clone() throws CloneNotSupportedException {
		// Only a project titled "Unfiled Note Cards" gets " copy" appended to its clone's title,
		// so the two titles differ; any other title is copied unchanged.
		String title = this.title;
		if ("Unfiled Note Cards".equals(title))
			title = title + " copy";
		Project x = new Project(title);
		super.clone(x);
		return x;
	}
	
	public String getFileNameType() {
		return fileNameType;
	}
	
	/**
	 * Gets the project report's default template name.
	 * @return The template name; "simple" if none is set.
	 */
	
	public String getDefaultReportTemplate() {
		// Null means no template was chosen, and "simple" is reported in that case.
		return (defaultReportTemplate == null) ? "simple" : defaultReportTemplate;
	}
	
	/**
	 * Sets the project report's default template name.
	 * @param defaultReportTemplate Template name.
	 */
	
	public void setDefaultReportTemplate(String defaultReportTemplate) {
		this.defaultReportTemplate = defaultReportTemplate;
		setModified();
	}
	
}
