/*
 * Stand-in for Google Play services' ConnectionResult (play-services-basement, a device service): the result
 * code the games module reads.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
