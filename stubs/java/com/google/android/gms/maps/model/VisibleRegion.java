/*
 * Stand-in for Google Maps Android API v2 (getMap() era): VisibleRegion, the part of the world the
 * map view shows, as computed by the stand-in's Projection.
 */
package com.google.android.gms.maps.model;

public final class VisibleRegion {

    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
