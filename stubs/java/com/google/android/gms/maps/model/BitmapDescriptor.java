/*
 * Stand-in for Google Maps Android API v2 (getMap() era): BitmapDescriptor, a marker icon. It
 * holds either a drawable resource id or a bitmap, as made by BitmapDescriptorFactory.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }
}
