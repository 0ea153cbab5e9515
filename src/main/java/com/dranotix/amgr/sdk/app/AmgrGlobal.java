package com.dranotix.amgr.sdk.app;

import android.content.Context;

/**
 * Stand-in for the account manager SDK's root (the SDK is not here): it keeps the config for the
 * gateway screen (AmgrSdkGatewayFragment).
 *
 * Root for the AMGR SDK. <br>
 * <br>
 * Use initialization method at root application level like this...
 * AmgrConfig config = new AmgrConfig();
 * AmgrGlobal.initialize(this, config);
 */
public class AmgrGlobal {

    private static AmgrConfig config;

    /**
     * Keeps the config for the SDK's screens; the context is not read.
     */
    public static void initialize(Context app, AmgrConfig config) {
        AmgrGlobal.config = config;
    }

    /** The config given to initialize, or null before it. */
    public static AmgrConfig getConfig() {
        return config;
    }
}
