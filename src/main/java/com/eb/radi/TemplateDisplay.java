package com.eb.radi;

/**
 * TemplateDisplays are the common superclass of Displays which
 * present one or more CitationTemplates to the user.
 */
public abstract class TemplateDisplay
    extends Display
{
    protected CitationTemplate template; 

    /**
     * Ignores the name.
     */
    void setName(String name)
    {
    }

    /**
     * Returns null until a subclass sets template.
     */
    public Displayable getDisplayable() {
	return template;
    }
}
