package com.eb.radi;

/**
 * TextContentDisplays are the common superclass of
 * Displays which present one or more TextContents to the user.
 */
abstract class TextContentDisplay extends ContentDisplay {
    protected TextContent textContent;

    /**
     * Called by TextContent.setText on every registered display.
     */
    abstract void setText(String text);
    /**
     * By default wrapping is ignored. Displays that can wrap override this.
     */
    void setWrap(boolean wrap) { 

    }
            
    public Displayable getDisplayable() {
	return textContent;
    }
}
