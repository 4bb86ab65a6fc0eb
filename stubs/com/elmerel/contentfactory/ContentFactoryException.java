/*
 * Stand-in for the content engine of the encyclopedia reader, which is not part of this program.
 */
package com.elmerel.contentfactory;

/**
 * Thrown when a content factory cannot serve an identifier.
 */
public class ContentFactoryException extends Exception {

    private static final long serialVersionUID = 1L;

    public ContentFactoryException(String message) {
        super(message);
    }

    public ContentFactoryException(String message, Throwable cause) {
        super(message, cause);
    }
}
