/*
 * Stand-in for Google Maps Android API v2 (getMap() era): Projection, between positions and
 * pixels of the map view for one camera position. Web Mercator: the world is 256 dp wide at zoom
 * 0 and doubles with each zoom level; the camera target sits in the middle of the view. Tilt and
 * bearing are not applied.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    private final double worldSize;
    private final double centreX, centreY;
    private final int width, height;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.worldSize = 256 * density * Math.pow(2, camera.zoom);
        this.centreX = worldX(camera.target.longitude);
        this.centreY = worldY(camera.target.latitude);
        this.width = width;
        this.height = height;
    }

    /** Pixel of the map view where the position lies (may be outside the view). */
    public Point toScreenLocation(LatLng position) {
        return new Point((int) Math.round(worldX(position.longitude) - centreX + width / 2.0),
                (int) Math.round(worldY(position.latitude) - centreY + height / 2.0));
    }

    /** The area between the view's corners. */
    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(new LatLngBounds(fromScreen(0, height), fromScreen(width, 0)));
    }

    private LatLng fromScreen(double x, double y) {
        double wx = x - width / 2.0 + centreX;
        double wy = y - height / 2.0 + centreY;
        double longitude = wx / worldSize * 360 - 180;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI - 2 * Math.PI * wy / worldSize)));
        return new LatLng(latitude, longitude);
    }

    private double worldX(double longitude) {
        return (longitude + 180) / 360 * worldSize;
    }

    private double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
    }
}
