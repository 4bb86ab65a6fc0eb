/*
 * Project display whose content display is the report display, and which forwards scroll-to-note
 * requests to it.
 */
package com.eb.radi;

/**
 * A specialized Display for Projects.
 */
public class ReportProjectDisplay
    extends ContentProjectDisplay
{
    public ReportProjectDisplay(Project project) {
	super(project);
    }

    protected Type getContentDisplayType() {
	return Display.reportDisplay;
    }

    public void scrollToNote(Note note) {
	ReportContainerDisplay rcd
	    = (ReportContainerDisplay)getContentDisplay();
	// A null content display skips the scroll.
	if (rcd != null) {
	    rcd.scrollToNote(note);
        }
    }
}
