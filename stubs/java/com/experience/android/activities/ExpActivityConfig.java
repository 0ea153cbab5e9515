/*
 * Stand-in for the Experience SDK's screen settings (the SDK is not served by the registry): the
 * extras its web screen reads.
 */
package com.experience.android.activities;

public class ExpActivityConfig {
    public static final String ACTIVITY_TITLE = "exp activity title";
    public static final String URL_TO_LOAD = "exp url to load";
}
