/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.eb.dnd;

class DragAndDropTracker$1 {}
