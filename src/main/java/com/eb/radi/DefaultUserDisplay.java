/*
 * Shows a user as a SplashPanel created on the first getJComponent call; setTitle updates the
 * panel's title and repaints it.
 */
package com.eb.radi;

import javax.swing.JComponent;

class DefaultUserDisplay extends UserDisplay {

private SplashPanel userPanel;

public DefaultUserDisplay(User user) {
	this.user = user;
	}

public JComponent getJComponent() {
	if (userPanel == null)
		userPanel = new SplashPanel("ra_image_splash", user);
	return userPanel;
	}

//-----------------------------------------------------------------------

public void setTitle(String newTitle) {
	userPanel.setTitle(newTitle);
	userPanel.repaint();
	}

} // DefaultUserDisplay
