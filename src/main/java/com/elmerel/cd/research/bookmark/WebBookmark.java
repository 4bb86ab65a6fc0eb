/*
 * Holds a bookmark's name and optional address, fixed at construction, and shows only the name
 * when the object is turned into text.
 */
package com.elmerel.cd.research.bookmark;

/**
 *******************************************************************
 * A representation of a web bookmark: a name and a URL.
 *******************************************************************
 */

public class WebBookmark {
    protected String _name;
    protected String _url;

    /**
     * A bookmark made with just a name has a null URL, and getURL returns null for it.
     */
    public WebBookmark(String name) {
        this(name, null);
    }

    public WebBookmark(String name, String url) {
        _name = name;
        _url = url;
    }

    public String getName() {
        return _name;
    }

    public String getURL() {
        return _url;
    }

    /**
     * Swing lists and trees that render this object show its name, not its address.
     */
    public String toString() {
        return _name;
    }
}
