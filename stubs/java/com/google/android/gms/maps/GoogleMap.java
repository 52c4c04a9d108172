/*
 * Stand-in for Google Maps Android API v2 (getMap() era): GoogleMap, made by SupportMapFragment.
 * It draws no tiles. It keeps in memory the camera, the markers, the open info window, the
 * listeners and the flags the project code sets. The camera moves at once (no animation). While
 * the my-location layer is enabled it listens to the device's LocationManager (gps and network)
 * and hands each fix to the OnMyLocationChangeListener.
 *
 * Test API of the stand-in: getMarkers(), clickMarker(Marker) (what a tap on a marker does),
 * getInfoWindow() (the view of the open info window).
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMarkerClickListener {
        /** Returns true when the click was handled; otherwise the map opens the info window. */
        boolean onMarkerClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        /** The whole window, or null for the default frame around getInfoContents. */
        View getInfoWindow(Marker marker);

        /** The contents inside the default frame, or null for the default contents. */
        View getInfoContents(Marker marker);
    }

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Context context;
    private View view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    // A fresh map shows the whole world.
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private OnMyLocationChangeListener onMyLocationChangeListener;
    private OnMarkerClickListener onMarkerClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private Marker infoWindowMarker;
    private View infoWindow;
    private final List<LocationListener> locationListeners = new ArrayList<LocationListener>();

    GoogleMap(Context context) {
        this.context = context;
    }

    /** The map fragment's view, whose size the projection uses. */
    void setView(View view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /** Moves the camera at once. */
    public void animateCamera(CameraUpdate update) {
        cameraPosition = update.applyTo(cameraPosition);
    }

    public Projection getProjection() {
        int width = view == null ? 0 : view.getWidth();
        int height = view == null ? 0 : view.getHeight();
        return new Projection(cameraPosition, width, height, context.getResources().getDisplayMetrics().density);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    /** Removes every marker and closes the info window. */
    public void clear() {
        markers.clear();
        infoWindowMarker = null;
        infoWindow = null;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        onMyLocationChangeListener = listener;
    }

    /** Turns the my-location layer on (listening to the LocationManager) or off. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) {
            return;
        }
        myLocationEnabled = enabled;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (enabled) {
            for (String provider : PROVIDERS) {
                LocationListener listener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        if (onMyLocationChangeListener != null) {
                            onMyLocationChangeListener.onMyLocationChange(location);
                        }
                    }
                };
                locationManager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
                locationListeners.add(listener);
            }
        } else {
            for (LocationListener listener : locationListeners) {
                locationManager.removeUpdates(listener);
            }
            locationListeners.clear();
        }
    }

    /** Test API: the markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return new ArrayList<Marker>(markers);
    }

    /**
     * Test API: a tap on the marker. The click listener gets it first; if none handles it, the
     * info window opens and the camera centres on the marker, as on the real map.
     */
    public void clickMarker(Marker marker) {
        if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) {
            return;
        }
        marker.showInfoWindow();
        cameraPosition = new CameraPosition(marker.getPosition(), cameraPosition.zoom, cameraPosition.tilt, cameraPosition.bearing);
    }

    /** Test API: the view of the open info window, or null when none is open. */
    public View getInfoWindow() {
        return infoWindow;
    }

    /** Opens the marker's info window (Marker.showInfoWindow), made by the adapter when set. */
    public void showInfoWindowOf(Marker marker) {
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                // The contents become the whole window here, with no default frame drawn round
                // them as on the real map.
                window = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (window == null) {
            window = defaultInfoWindow(marker);
        }
        infoWindowMarker = marker;
        infoWindow = window;
    }

    /** Takes the marker off the map (Marker.remove). */
    public void removeMarker(Marker marker) {
        markers.remove(marker);
        if (infoWindowMarker == marker) {
            infoWindowMarker = null;
            infoWindow = null;
        }
    }

    // Title above snippet, as the default window shows them.
    private View defaultInfoWindow(Marker marker) {
        LinearLayout window = new LinearLayout(context);
        window.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setText(marker.getTitle());
        TextView snippet = new TextView(context);
        snippet.setText(marker.getSnippet());
        window.addView(title);
        window.addView(snippet);
        return window;
    }
}
