/*
 * Stand-in for the content engine of the encyclopedia reader, which is not part of this program.
 */
package com.elmerel.contentfactory.identifiers;

import com.elmerel.contentfactory.ContentFactoryException;
import com.elmerel.contentfactory.ContentIdentifier;

/**
 * Turns an identifier into URL text.
 */
public final class Cid2UrlConverter {

    private Cid2UrlConverter() {
    }

    /**
     * The URL text of a URLIdentifier, the location of a RelativeLocationIdentifier, or the
     * conversion of the identifier a PageIdentifier wraps.
     *
     * @throws ContentFactoryException for null or any other kind of identifier
     */
    public static String convert(ContentIdentifier id) throws ContentFactoryException {
        if (id instanceof URLIdentifier) {
            return ((URLIdentifier) id).getURL().toExternalForm();
        }
        if (id instanceof RelativeLocationIdentifier) {
            return ((RelativeLocationIdentifier) id).getLocation();
        }
        if (id instanceof PageIdentifier) {
            return convert(((PageIdentifier) id).getIdentifier());
        }
        throw new ContentFactoryException("Cannot convert identifier to URL: " + id);
    }
}
