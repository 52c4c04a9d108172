/*
 * Stand-in for Google Maps Android API v2 (getMap() era): Marker, one marker on a GoogleMap. It
 * keeps what its MarkerOptions gave it; showInfoWindow asks the map to open its info window
 * (filled by the map's InfoWindowAdapter), remove takes it off the map.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

    private final GoogleMap map;
    private final LatLng position;
    private final String title;
    private final String snippet;

    /** Made by GoogleMap.addMarker only. */
    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void showInfoWindow() {
        map.showInfoWindowOf(this);
    }

    public void remove() {
        map.removeMarker(this);
    }
}
