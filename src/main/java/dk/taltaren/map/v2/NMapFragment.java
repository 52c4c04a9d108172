/*
 * Inflates the map layout into one static View, which each later call overwrites and
 * clearMapInstance drops. A null inflater yields null; if inflation throws, the view stored
 * before, possibly null, is returned instead.
 */
package dk.taltaren.map.v2;

import android.view.LayoutInflater;
import android.view.View;

import dk.taltaren.ncore.R;
import dk.taltaren.utils.NLog;

public class NMapFragment {

    private static String TAG = NMapFragment.class.getName();
    private static View instance;

    // Constructor
    public NMapFragment() {

    }

    public static View getInstance(LayoutInflater inflater) {

        View mapFragment = null;

        if (inflater == null) {
            NLog.e(TAG + " getInstance", "inflater is null - returning null");
        } else {
            try {
                // No parent and attachToRoot false give a detached view, so callers must add it to
                // their own container.
                instance = inflater.inflate(R.layout.nfragment_map, null, false);
            } catch (Exception e) {
                if (NLog.isDebugEnabled()) {
                    e.printStackTrace();
                }
            }

            mapFragment = instance;
        }

        return mapFragment;
    }

    public static void clearMapInstance() {
        instance = null;
        System.gc();
    }
}
