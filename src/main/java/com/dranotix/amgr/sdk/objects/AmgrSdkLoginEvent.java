/*
 * Login event with the typed email and a success flag, defaulting to empty and false.
 */
package com.dranotix.amgr.sdk.objects;

public class AmgrSdkLoginEvent extends AmgrSdkEvent {
    public String email = "";
    public boolean isSuccess = false;
}
