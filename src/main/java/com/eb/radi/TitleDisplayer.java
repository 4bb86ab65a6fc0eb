/*
 * Lets a display be handed a new title to show.
 */
package com.eb.radi;

public interface TitleDisplayer {

    void setTitle(String newTitle);
}
