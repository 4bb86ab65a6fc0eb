/*
 * A single shared instance, got through getInstance, returns a fixed product name string.
 */
package com.elmerel.cd.configurator;

/**
 * The product settings.
 */
public class CdConfigurator {

    private static final CdConfigurator INSTANCE = new CdConfigurator();

    public static CdConfigurator getInstance() {
        return INSTANCE;
    }

    public String getProductName() {
        return "Reference Library";
    }
}
