/*
 * A named bookmark that holds child bookmarks and folders in the order they were added. The list
 * is created on the first add.
 */
package com.elmerel.cd.research.bookmark;

import java.util.Vector;

/**
 *******************************************************************
 * A representation of web bookmark folder.
 *******************************************************************
 */

public class WebBookmarkFolder extends WebBookmark {
    protected Vector contents;

    public WebBookmarkFolder(String name) {
        super(name);
    }

    public void add(WebBookmark wb) {
        if (contents == null) {
            contents = new Vector();
        }
        contents.addElement(wb);
    }

    /**
     * Returns a new array on each call, empty when nothing was added, so callers can change it
     * without affecting the folder.
     */
    public WebBookmark[] getBookmarks() {
        if (contents == null || contents.size() == 0) {
            return new WebBookmark[0];
        } else {
            WebBookmark[] result = new WebBookmark[contents.size()];
            contents.copyInto(result);
            return result;
        }
    }
}
