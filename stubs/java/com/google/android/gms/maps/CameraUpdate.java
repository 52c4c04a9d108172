/*
 * Stand-in for Google Maps Android API v2 (getMap() era): CameraUpdate, a camera move made by
 * CameraUpdateFactory. GoogleMap.animateCamera applies it to the map's in-memory camera.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {

    CameraUpdate() {
    }

    /** The camera position after this move, starting from the current one. */
    abstract CameraPosition applyTo(CameraPosition current);
}
