package com.eb.util;

import java.awt.Color;

/**
 *		Constants shared by applications.
 */
public interface BritannicaConstants
{
		/**
		 *		Our company name.	
		 */
		public static final String COMPANY_NAME = "Example Reference Publishers Ltd.";

    /**
     *    Standard colors
     */
    // Sapphire 4.  (Blue 4.)
    public static final Color COLOR_SAPPHIRE_4 = new Color(153,204,255);
    // sapphire 8.  (blue 8.)
    public static final Color COLOR_SAPPHIRE_8 = new Color(102,153,204);
    // sapphire 11.
    public static final Color COLOR_SAPPHIRE_11 = new Color(51,102,153);
    // sapphire 13.
    public static final Color COLOR_SAPPHIRE_13 = new Color(0,51,102);
    // apple 3.
    public static final Color COLOR_APPLE_3 = new Color(204,255,102);
}	// End BritannicaConstants.java
