/*
 * A Windows BrowserToolkit backed by native methods. Constructing it initializes the native layer,
 * getWebBrowsers builds one browser for each index the native side reports, and each browser's
 * import asks the native side for a bookmark file path and parses that file with processBookmarks.
 * dispose terminates the native layer and clears the initialized flag, so a later toolkit starts
 * it again.
 */
package com.elmerel.cd.research.bookmark;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

/**
 *******************************************************************
 * Utility methods for gathering Windows web browser bookmarks.
 *******************************************************************
 */

class WindowsBrowserToolkit extends BrowserToolkit {

    /**
     * Shared by all instances and guarded by the class lock that both initialize and dispose take.
     */
    private static boolean _initialized = false;

    private class WindowsWebBrowser extends WebBrowser {
        private int _token;

        /**
         * The name and token are fetched from the native side once, by index, when the browser is
         * built.
         */
        WindowsWebBrowser(int index) {
            super(getBrowserName(index));
            _token = getBrowserToken(index);
        }

        public WebBookmarkFolder importBookmarks() {
            String filePath = gatherBookmarks(_token);
            try {
                Reader r = new FileReader(filePath);
                return processBookmarks(r);
            } catch (IOException ioe) {
                // Any read or parse failure gives an empty folder named after the browser, without
                // the " bookmarks" suffix that the parser adds.
                return new WebBookmarkFolder(_name);
            }
        }
    }

    WindowsBrowserToolkit() {
        // The result of initialize is ignored; a failed Initialize leaves the flag false, so the
        // next construction tries again.
        initialize();
    }

    public void dispose() {
        synchronized (WindowsBrowserToolkit.class) {
            Terminate();
            // The next toolkit initializes the native layer again.
            _initialized = false;
        }
        super.dispose();
    }

    public WebBrowser[] getWebBrowsers() {
        int numBrowsers = GetNumBrowsersAvailable();
        WebBrowser[] result = new WebBrowser[numBrowsers];
        for (int wb = 0; wb < numBrowsers; wb++) {
            result[wb] = new WindowsWebBrowser(wb);
        }
        return result;
    }

    /**
     * Because this method is static synchronized, it locks the class, the same lock that dispose
     * uses, so Initialize and Terminate never run at the same time.
     */
    private static synchronized boolean initialize() {
        if (!_initialized) {
            _initialized = Initialize();
        }
        return _initialized;
    }

    static String gatherBookmarks(int whichBrowser) {
        // The buffer's capacity and the size passed to the native call are both kPathSize;
        // getBrowserName does the same with kNameSize.
        StringBuffer filePathBuffer = new StringBuffer(kPathSize);
        GatherBookmarks(whichBrowser, kPathSize, filePathBuffer);
        return filePathBuffer.toString();
    }

    static int getNumBrowsersAvailable() {
        return GetNumBrowsersAvailable();
    }

    static String getBrowserName(int numBrowser) {
        StringBuffer nameBuffer = new StringBuffer(kNameSize);
        GetBrowserName(numBrowser, kNameSize, nameBuffer);
        return nameBuffer.toString();
    }

    static int getBrowserToken(int numBrowser) {
        return GetBrowserToken(numBrowser);
    }

    private final static int kPathSize = 2048;

    private final static int kNameSize = 128;

    private native static boolean Initialize();

    private native static void GatherBookmarks(int whichBrowser, int bufferSize, StringBuffer filePath);

    private native static int GetNumBrowsersAvailable();

    private native static void GetBrowserName(int numBrowser, int bufferSize, StringBuffer name);

    private native static int GetBrowserToken(int numBrowser);

    private native static void Terminate();
}
