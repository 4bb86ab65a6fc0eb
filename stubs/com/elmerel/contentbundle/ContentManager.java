/*
 * Stand-in for the content engine of the encyclopedia reader, which is not part of this program.
 */
package com.elmerel.contentbundle;

import com.elmerel.contentfactory.ContentFactory;

/**
 * Gives the content bundle of a library. There is a single content folder, so every library id,
 * null included, gets the same bundle.
 */
public class ContentManager {

    private static final ContentManager INSTANCE = new ContentManager();

    private final ContentBundle bundle = new ContentBundle(new ContentFactory());

    private ContentManager() {
    }

    public static ContentManager getInstance() {
        return INSTANCE;
    }

    public ContentBundle getContentBundle(String libraryId) {
        return bundle;
    }
}
