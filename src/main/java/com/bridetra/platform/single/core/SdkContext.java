/*
 * Eagerly created process-wide singleton whose getConfig always returns the same mutable
 * SdkConfig.
 */
package com.bridetra.platform.single.core;

public class SdkContext {

    private static final SdkContext INSTANCE = new SdkContext();

    private final SdkConfig config = new SdkConfig();

    private SdkContext() {
    }

    public static SdkContext getInstance() {
        return INSTANCE;
    }

    public SdkConfig getConfig() {
        return config;
    }
}
