package com.elmerel.cd.model;

/**
 * A library of content: its id, as the content engine knows it, and its display name.
 */
public class Library {

    public static final Library EB = new Library("reference", "Reference Encyclopedia");

    private static final Library[] LIBRARIES = {EB};

    private final String id;
    private final String displayText;

    private Library(String id, String displayText) {
        this.id = id;
        this.displayText = displayText;
    }

    public String getId() {
        return id;
    }

    public String getDisplayText() {
        return displayText;
    }

    /**
     * Returns the library with the id, or null when none has it.
     */
    public static Library getLibraryForId(String id) {
        for (int i = 0; i < LIBRARIES.length; i++) {
            if (LIBRARIES[i].id.equals(id)) {
                return LIBRARIES[i];
            }
        }
        return null;
    }
}
