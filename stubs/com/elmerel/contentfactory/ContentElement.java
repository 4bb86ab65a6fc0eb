/*
 * Stand-in for the content engine of the encyclopedia reader, which is not part of this program.
 */
package com.elmerel.contentfactory;

/**
 * A piece of content returned by a {@link ContentFactory}.
 */
public interface ContentElement {
}
