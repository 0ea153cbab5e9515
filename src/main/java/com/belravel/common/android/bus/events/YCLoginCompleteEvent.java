package com.belravel.common.android.bus.events;

/**
 * The user has signed in.
 */
public class YCLoginCompleteEvent {
}
