/*
 * Stand-in for the content engine of the encyclopedia reader, which is not part of this program.
 */
package com.elmerel.contentfactory;

import java.io.Serializable;

/**
 * Names a piece of content. Identifiers are saved with notes, so they are serializable, and they
 * are used as hash keys, so implementations compare by value.
 */
public interface ContentIdentifier extends Serializable {
}
