/*
 * Stand-in for the native library through which WindowsBrowserToolkit gathers the bookmarks of
 * the installed web browsers, which is not part of this program.
 */
package com.elmerel.cd.research.bookmark;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;

/**
 * Its browsers are the bookmark files of a folder, named by the system property "bookmarks.dir"
 * (default "stubs/bookmarks", relative to the working directory), one browser per file, named
 * after the file without its extension, in name order. A file holds "name&lt;TAB&gt;url" lines,
 * "name&lt;TAB&gt;{" opening a folder and "}" closing it, as the native library gathers them.
 */
public class FileBrowserToolkit extends BrowserToolkit {

    private static class FileWebBrowser extends WebBrowser {
        private File _file;

        FileWebBrowser(File file) {
            super(file.getName().replaceFirst("\\.[^.]*$", ""));
            _file = file;
        }

        public WebBookmarkFolder importBookmarks() {
            try {
                return processBookmarks(new FileReader(_file));
            } catch (IOException ioe) {
                return new WebBookmarkFolder(_name);
            }
        }
    }

    public WebBrowser[] getWebBrowsers() {
        File[] files = new File(System.getProperty("bookmarks.dir", "stubs/bookmarks")).listFiles(File::isFile);
        if (files == null) {
            return new WebBrowser[0];
        }
        Arrays.sort(files);
        WebBrowser[] result = new WebBrowser[files.length];
        for (int wb = 0; wb < files.length; wb++) {
            result[wb] = new FileWebBrowser(files[wb]);
        }
        return result;
    }
}
