/*
 * Stand-in for the content engine of the encyclopedia reader, which is not part of this program.
 */
package com.elmerel.contentfactory.identifiers;

import com.elmerel.contentfactory.ContentIdentifier;

/**
 * Identifies content by a location relative to the content folder, e.g. "images/bee.gif", or a
 * link inside a document, e.g. "#note1". Two identifiers are equal when their locations are.
 */
public class RelativeLocationIdentifier implements ContentIdentifier {

    private static final long serialVersionUID = 1L;

    private final String location;

    public RelativeLocationIdentifier(String location) {
        if (location == null) {
            throw new NullPointerException("location");
        }
        this.location = location;
    }

    public String getLocation() {
        return location;
    }

    public boolean equals(Object o) {
        return o instanceof RelativeLocationIdentifier
                && location.equals(((RelativeLocationIdentifier) o).location);
    }

    public int hashCode() {
        return location.hashCode();
    }

    public String toString() {
        return location;
    }
}
