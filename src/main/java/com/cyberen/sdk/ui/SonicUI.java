/*
 * Lifecycle entry points for a UI layer: initialization with an activity, client and icon class,
 * activity pause, resume, start, stop and destroy hooks, a listening stop, shutdown, a default
 * activity setter and a card content check. Every body here is empty and get returns null.
 */
package com.cyberen.sdk.ui;

public class SonicUI {

    //Initialize
    public void initialize(final Object mainActivity, final Object sonicClient, final Class iconSourceActivityClass) {}
    public static SonicUI get() { return null;}

    //Pause and Resume
    public void onActivityPause(final Object context) {}
    public void onActivityResume(final Object context) {}
    public void onActivityResume() {}
    public void onActivityPause() {}

    //Stop & Start
    public void onActivityStart() { }
    public void onActivityStop() { }

    public void onActivityDestroy() {}

    // Stops listening
    public void stopListening() {}
            /* Shutdown */

    public void shutdown(){}	// Stop SDK, release all resources.
            public void setDefaultActivity(final Object activity){
    }

    public void checkCardContent(final Object jsonContentArray){}
}
