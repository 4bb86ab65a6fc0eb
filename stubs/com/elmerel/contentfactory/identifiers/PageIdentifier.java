/*
 * Stand-in for the content engine of the encyclopedia reader, which is not part of this program.
 */
package com.elmerel.contentfactory.identifiers;

import com.elmerel.contentfactory.ContentIdentifier;

/**
 * Wraps another identifier and tags it with the name of the library it belongs to. The library
 * name is null until set. Two page identifiers are equal when their wrapped identifiers and
 * library names are equal.
 */
public class PageIdentifier implements ContentIdentifier {

    private static final long serialVersionUID = 1L;

    private final ContentIdentifier identifier;
    private String libraryName;

    public PageIdentifier(ContentIdentifier identifier) {
        if (identifier == null) {
            throw new NullPointerException("identifier");
        }
        this.identifier = identifier;
    }

    /** The wrapped identifier. */
    public ContentIdentifier getIdentifier() {
        return identifier;
    }

    public String getLibraryName() {
        return libraryName;
    }

    public void setLibraryName(String libraryName) {
        this.libraryName = libraryName;
    }

    public boolean equals(Object o) {
        if (!(o instanceof PageIdentifier)) {
            return false;
        }
        PageIdentifier other = (PageIdentifier) o;
        return identifier.equals(other.identifier)
                && (libraryName == null ? other.libraryName == null : libraryName.equals(other.libraryName));
    }

    public int hashCode() {
        return 31 * identifier.hashCode() + (libraryName == null ? 0 : libraryName.hashCode());
    }

    public String toString() {
        return identifier.toString();
    }
}
