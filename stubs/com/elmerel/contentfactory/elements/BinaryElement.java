/*
 * Stand-in for the content engine of the encyclopedia reader, which is not part of this program.
 */
package com.elmerel.contentfactory.elements;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * A content element holding bytes.
 */
public class BinaryElement extends BaseContentElement {

    private final byte[] data;

    public BinaryElement(String mimeType, byte[] data) {
        super(mimeType);
        this.data = data.clone();
    }

    /** A copy of the bytes. */
    public byte[] getAsByteArray() {
        return data.clone();
    }

    /** A new stream over the bytes. */
    public InputStream getAsInputStream() {
        return new ByteArrayInputStream(data);
    }
}
