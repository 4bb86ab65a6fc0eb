package com.eb.radi;

/**
 * Base display for a Project.
 *
 * @see Note
 */

abstract class ProjectDisplay extends NoteDisplay {
	
	protected Project project;
	
	/** <b>Overrides Display:</b> getDisplayable */
	
	public Displayable getDisplayable()  {
		// Returns the project field, which stays null until a subclass assigns it.
		return project;
	}
	
}
