/*
 * Stand-in for Google Maps Android API v2 (getMap() era): MapsInitializer. The real one loads the
 * maps library before use; the stand-in has nothing to load, so initialize does nothing.
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static void initialize(Context context) {
    }
}
