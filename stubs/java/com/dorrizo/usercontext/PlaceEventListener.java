/*
 * Stand-in for the location-context SDK (geofenced places and the content pushed at them) that the
 * app wraps in GimbalManager; the SDK can not be had here. It delivers the places and content that
 * a run or a test gives it.
 */
package com.dorrizo.usercontext;

import com.dorrizo.usercontext.protocol.PlaceEvent;

public interface PlaceEventListener {
    void placeEvent(PlaceEvent placeEvent);
}
