/*
 * Stand-in for the content engine of the encyclopedia reader, which is not part of this program.
 */
package com.elmerel.contentfactory.elements;

import com.elmerel.contentfactory.ContentElement;

/**
 * A content element with a MIME type.
 */
public class BaseContentElement implements ContentElement {

    private final String mimeType;

    public BaseContentElement(String mimeType) {
        this.mimeType = mimeType;
    }

    /** The MIME type, e.g. "image/gif" or "text/html". */
    public String getMimeType() {
        return mimeType;
    }
}
