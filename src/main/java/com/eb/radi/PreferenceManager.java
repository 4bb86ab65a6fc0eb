package com.eb.radi;

/**
 *	Manages user's application preferences.
 */

public interface PreferenceManager {
	
	//--- Key into user preferences
	public static final String RAPreferences                = "Research Organizer";


	/**
	 *	Gets the value of the specified preference.
	 *
	 *	@param	prefName	Key to string value.
	 *
	 *	@return	The string value, if it exists; otherwise, null.
	 */
	public String getPreferences(String prefName);

	/**
	 *	Sets the value of the specified preference.
	 *
	 *	@param	prefName	Key to string value.
	 *	@param	prefValue	String to store in preferences.
	 */
	public void setPreferences(String prefName, String prefValue);

}
