package dk.taltaren.map;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import dk.taltaren.base.NBaseApplication;
import dk.taltaren.utils.NLog;

import java.util.List;

/**
 * The user's last known position: the Location, its LatLng and the Address geocoded from it.
 */
public class NMyLocation {

	private static final String TAG = NMyLocation.class.getSimpleName();

	private Location location;
	private LatLng latLng;
	private Address address;
	private Geocoder geocoder;

	public NMyLocation() {
	}

	/**
	 * Keeps the location and geocodes it on the calling thread, so getAddress() holds its address
	 * as soon as this returns. The address is null when the geocoder finds none or fails.
	 * Callers pass false for the first fix of a lookup and true for later fixes; both are kept
	 * alike. The geocoder runs on the application context, not the caller's.
	 */
	public void setMyLocation(Context context, Location location, boolean isUpdate) {
		this.location = location;
		// location must not be null.
		this.latLng = new LatLng(location.getLatitude(), location.getLongitude());
		// Cleared first, so a failed lookup does not leave the previous fix's address.
		this.address = null;
		try {
			// The lookup can wait on the network, blocking the caller; at most one address is
			// asked for.
			List<Address> addresses = getGeocoder().getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty()) {
				address = addresses.get(0);
			}
		} catch (Exception e) {
			NLog.e(TAG + " setMyLocation", e);
		}
	}

	public boolean isLocationFound() {
		return location != null;
	}

	public Location getLocation() {
		return location;
	}

	public LatLng getLatLng() {
		return latLng;
	}

	public Address getAddress() {
		return address;
	}

	/**
	 * The one geocoder every location is looked up with (made on first use). Tests give it results
	 * through Robolectric's ShadowGeocoder.
	 */
	public Geocoder getGeocoder() {
		if (geocoder == null) {
			// Application context, so the geocoder does not hold on to an activity.
			geocoder = new Geocoder(NBaseApplication.getInstance());
		}
		return geocoder;
	}
}
