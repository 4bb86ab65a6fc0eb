package com.elmerel.cd.util;

import java.io.InputStream;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Reads the program's resources (paths such as ra/images/x.gif) from the classpath.
 */
public class ResourceUtil {

    private static final ResourceUtil INSTANCE = new ResourceUtil();

    public static ResourceUtil instance() {
        return INSTANCE;
    }

    /**
     * Returns the resource's stream, or null when there is no such resource.
     */
    public InputStream getInputStream(String path) {
        return ResourceUtil.class.getClassLoader().getResourceAsStream(path);
    }

    /**
     * Returns the image, or null when there is no such resource.
     */
    public ImageIcon getImageIcon(String path) {
        URL url = ResourceUtil.class.getClassLoader().getResource(path);
        return url == null ? null : new ImageIcon(url);
    }
}
