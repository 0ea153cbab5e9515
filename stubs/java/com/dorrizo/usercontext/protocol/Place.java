/*
 * Stand-in for the location-context SDK (geofenced places and the content pushed at them) that the
 * app wraps in GimbalManager; the SDK can not be had here. It delivers the places and content that
 * a run or a test gives it.
 */
package com.dorrizo.usercontext.protocol;

/** A named place with a geofence; the SDK gives it its id when it is created. */
public class Place {

    private Long id;
    private String placeName;
    private PlaceAttributes placeAttributes;
    private GeoFenceCircle geoFence;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public void setPlaceAttributes(PlaceAttributes placeAttributes) {
        this.placeAttributes = placeAttributes;
    }

    public GeoFenceCircle getGeoFence() {
        return geoFence;
    }

    public void setGeoFence(GeoFenceCircle geoFence) {
        this.geoFence = geoFence;
    }
}
