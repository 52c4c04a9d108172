package dk.taltaren.map.v2;

import android.location.Location;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import dk.taltaren.map.v2.model.NMarkerV2;

import java.util.ArrayList;

/**
 * Position helpers for the v2 maps: LatLngs, distances, camera updates and cluster centres.
 */
public class NLocationCalculatorV2 {

	public static LatLng toLatLng(double latitude, double longitude) {
		return new LatLng(latitude, longitude);
	}

	/**
	 * Distance in metres between the two points, or NaN when either is missing.
	 */
	public static double getDistanceBetweenLatLngs(LatLng from, LatLng to) {
		// NaN rather than 0, so a missing point cannot pass for "same spot"; NaN is false against
		// any distance limit.
		if (from == null || to == null) {
			return Double.NaN;
		}
		float[] results = new float[1];
		// distanceBetween writes the distance into results[0]; a one-slot array is enough because
		// the bearings are written only into longer arrays.
		Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, results);
		return results[0];
	}

	/**
	 * A camera update that centres on latLng with the given zoom, tilt and bearing.
	 */
	public static CameraUpdate toMyCameraUpdate(LatLng latLng, float zoom, float tilt, float bearing) {
		return CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, zoom, tilt, bearing));
	}

	/**
	 * The centre of the markers: the mean of their latitudes and of their longitudes.
	 */
	public static LatLng getCenterLatLngFromNMakerV2List(ArrayList<NMarkerV2> markers) {
		double latitude = 0, longitude = 0;
		for (NMarkerV2 marker : markers) {
			latitude += marker.getOptions().getPosition().latitude;
			longitude += marker.getOptions().getPosition().longitude;
		}
		// Plain arithmetic mean, e.g. latitudes 55.0 and 56.0 give 55.5.
		return new LatLng(latitude / markers.size(), longitude / markers.size());
	}
}
