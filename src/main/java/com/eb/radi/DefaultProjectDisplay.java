/*
 * Shows a project as a SplashPanel created on the first getJComponent call; setTitle passes a new
 * title to that panel and repaints it.
 */
package com.eb.radi;

import javax.swing.JComponent;

class DefaultProjectDisplay extends ProjectDisplay {
	
	private SplashPanel projectPanel;
	
public DefaultProjectDisplay(Project project)
{
	this.project = project;
}

public JComponent getJComponent()
{
	if (projectPanel == null)
	{
		createProjectPanel();
	}

	return projectPanel;
}

protected void createProjectPanel()
{
	projectPanel = new SplashPanel("ra_image_project", project);
}

public synchronized void setTitle(String newTitle)
{
	projectPanel.setTitle(newTitle);
	projectPanel.repaint();
}

} // DefaultProjectDisplay
