/*
 * Keeps one process-wide BrowserToolkit chosen by class name. setToolkitName records the name,
 * getToolkit creates the instance by reflection on first use and caches it, and dispose on the
 * cached instance clears the cache so that the next getToolkit builds a new one. The name must be
 * set before the first getToolkit call.
 */
package com.elmerel.cd.research.bookmark;

/**
 *******************************************************************
 * Utility methods for working with web browsers.
 *******************************************************************
 */

public abstract class BrowserToolkit {
    
    /**
     * Factory which produces {@link BrowserToolkit}s for the desired host
     * operating system.
     */
    
    private static BrowserToolkit toolkit = null;
    private static String toolkitClassName = null;
    public static void setToolkitName(String name) {
        // Setting the same name again is accepted; only a different name after one is set throws.
        if (toolkitClassName != null && !toolkitClassName.equals(name)) {
            throw new IllegalStateException("BrowserToolkit name already set.");
        } else {
            toolkitClassName = name;
        }
    }
    
    public static BrowserToolkit getToolkit() throws IllegalStateException {
        if (toolkit == null) {
            if (toolkitClassName == null) {
                throw new IllegalStateException("BrowserToolkit name not set.");
            } else {
                try {
                    // The named class needs a public no-argument constructor. Any reflective
                    // failure becomes an IllegalStateException that carries only the original
                    // exception's text.
                    toolkit = (BrowserToolkit) Class.forName(toolkitClassName).newInstance();                        
                } catch (Exception e) {
                    throw new IllegalStateException(e.toString());
                }
            }
        }
        return toolkit;
    }
        
    public void dispose() {
        // Only the cached instance clears the cache; disposing any other instance leaves it in
        // place.
        if (toolkit == this) {
            toolkit = null;
        }
    }
    
    public abstract WebBrowser[] getWebBrowsers();
}
