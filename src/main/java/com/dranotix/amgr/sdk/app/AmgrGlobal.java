package com.dranotix.amgr.sdk.app;

import android.content.Context;

/**
 *
 * Root for the AMGR SDK. <br>
 * <br>
 * Use initialization method at root application level like this...
 * AmgrConfig config = new AmgrConfig();
 * AmgrGlobal.initialize(this, config);
 *
 * Stand-in for the account manager SDK's root (the SDK is not here): it keeps the config for the
 * gateway screen (AmgrSdkGatewayFragment).
 */
public class AmgrGlobal {
    /**
     * The body is empty, so neither the context nor the config is read or kept.
     * As the stand-in it now keeps the config for the SDK's screens; the context is still not read.
     */
    public static void initialize(Context app, AmgrConfig config) {
        AmgrGlobal.config = config;
    }

    private static AmgrConfig config;

    /** The config given to initialize, or null before it. */
    public static AmgrConfig getConfig() {
        return config;
    }
}
