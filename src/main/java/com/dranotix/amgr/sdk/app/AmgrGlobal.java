package com.dranotix.amgr.sdk.app;

import android.content.Context;

/**
 *
 * Root for the AMGR SDK. <br>
 * <br>
 * Use initialization method at root application level like this...
 * AmgrConfig config = new AmgrConfig();
 * AmgrGlobal.initialize(this, config);
 */
public class AmgrGlobal {
    /**
     * The body is empty, so neither the context nor the config is read or kept.
     */
    public static void initialize(Context app, AmgrConfig config) {}
}
