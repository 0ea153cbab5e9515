/*
 * Entry point for listening control: initialize with an application, credentials and client, then
 * start, stop or shut down, with activity pause and resume hooks. Every body here is empty and get
 * returns null.
 */
package com.cyberen.sdk.core;

// CybeRen
public class Sonic {

    /**
     * Initialize
     */
    public void initialize(Object mainApplication, Object credentials, Object sonicClient) {}
    public static Sonic get() { return null; }

    // Control Listening
    public void start() {}
    public void stop() { }
    public void shutdown() { }

    // Pause and Resume
    public void onActivityPause(final Object context) { }
    public void onActivityResume(final Object context) {}

}
