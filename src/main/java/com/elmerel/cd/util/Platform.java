package com.elmerel.cd.util;

/**
 * The operating system the program runs on, read from the os.name property.
 */
public class Platform {

    private static final Platform INSTANCE = new Platform(System.getProperty("os.name", ""));

    private final String osName;

    Platform(String osName) {
        this.osName = osName.toLowerCase();
    }

    public static Platform instance() {
        return INSTANCE;
    }

    public boolean isWindows() {
        return osName.startsWith("windows");
    }

    public boolean isMacOS() {
        return osName.startsWith("mac");
    }
}
