/*
 * Base for browsers that can import their bookmarks. processBookmarks turns a tab-separated text
 * listing into a tree of folders and bookmarks whose root folder is named after the browser.
 */
package com.elmerel.cd.research.bookmark;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.Stack;

/**
 *******************************************************************
 * Abstract web browser API.
 *******************************************************************
 */

public abstract class WebBrowser {
    protected String _name;

    protected WebBrowser(String name) {
        _name = name;
    }

    public abstract WebBookmarkFolder importBookmarks();

    /**
     * A line "name<TAB>url" adds a bookmark to the current folder, "name<TAB>{" opens a child
     * folder, and a line that is exactly "}" returns to the parent folder; other lines are
     * skipped. For example, the lines "News\t{", "Site\turl" and "}" give root → News → Site.
     */
    protected WebBookmarkFolder processBookmarks(Reader in) throws IOException {
        Stack folderStack = new Stack();
        String line, name, url;
        WebBookmark wbm;
        WebBookmarkFolder folder = new WebBookmarkFolder(_name + " bookmarks"), wbmf;
        LineNumberReader rin;
        if (in instanceof LineNumberReader) {
            rin = (LineNumberReader) in;
        } else {
            rin = new LineNumberReader(in);
        }
        int tab;
        while ((line = rin.readLine()) != null) {
            tab = line.indexOf('\t');
            // tab > 0 requires a non-empty name, so a line that starts with a tab, or has no tab,
            // is ignored unless it is "}".
            if (tab > 0) {
                name = line.substring(0, tab);
                url = line.substring(tab + 1);
                if ("{".equals(url)) { // found folder
                    wbmf = new WebBookmarkFolder(name);
                    folder.add(wbmf);
                    // The parent is pushed so that the matching "}" can restore it.
                    folderStack.push(folder);
                    folder = wbmf;
                    continue;
                }
                wbm = new WebBookmark(name, url);
                folder.add(wbm);
            } else if ("}".equals(line)) { // popping folder
                if (folderStack.empty()) {
                    rin.close();
                    throw new IOException("Unmatched folder terminator.");
                }
                folder = (WebBookmarkFolder) folderStack.pop();
            }
        }
        rin.close();
        // With two folders left open, the message reads "Missing 2 folder terminators." When the
        // stack is empty, folder is back at the root, which is what gets returned.
        if (!folderStack.empty()) {
            throw new IOException("Missing " + folderStack.size() + " folder terminators.");
        }
        return folder;
    }

    public String toString() {
        return _name;
    }
}
