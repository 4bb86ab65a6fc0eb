/*
 * Stand-in for the content engine of the encyclopedia reader, which is not part of this program.
 */
package com.elmerel.contentbundle;

import com.elmerel.contentfactory.ContentFactory;

/**
 * The content of one library.
 */
public class ContentBundle {

    private final ContentFactory factory;

    public ContentBundle(ContentFactory factory) {
        this.factory = factory;
    }

    /** The factory that serves this bundle's content. */
    public ContentFactory getChainedContentFactory() {
        return factory;
    }
}
