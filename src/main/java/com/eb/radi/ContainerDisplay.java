package com.eb.radi;

/**
 * Displays the content of a note that has children
 * (projects and folders).
 */
abstract class ContainerDisplay extends ContentDisplay {

    protected ContainerContent containerContent;

    /**
     * Null until a subclass assigns containerContent.
     */
    public Displayable getDisplayable() {
        return containerContent;
    }

}
