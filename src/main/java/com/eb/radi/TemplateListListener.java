/*
 * Receives a user's template additions, renames and removals, each with the template's index.
 */
package com.eb.radi;

public interface TemplateListListener
{
    void templateAdded(User u, CitationTemplate toAdd, int index);
    void templateRenamed(User u, CitationTemplate toRename, int index);
    void templateRemoved(User u, CitationTemplate toRemove, int index);
}
