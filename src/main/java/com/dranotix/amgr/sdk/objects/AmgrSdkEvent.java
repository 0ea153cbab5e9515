/*
 * Base type for events sent to an OnAmgrSdkEventListener; carries no data.
 */
package com.dranotix.amgr.sdk.objects;

public class AmgrSdkEvent {
}
