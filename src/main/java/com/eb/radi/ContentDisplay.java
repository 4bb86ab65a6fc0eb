package com.eb.radi;

/**
 * Base class for displays of note content.
 */
public abstract class ContentDisplay extends Display {

}
