package dk.taltaren.map.v2;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import dk.taltaren.map.v2.controller.NMarkerDrawerV2;
import dk.taltaren.map.v2.model.NMarkerV2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Clusters markers on a GoogleMap. Markers are added (from any thread), then updateMarkers groups
 * them at the map's current zoom: taking the markers in the order they were added, each one not
 * yet grouped gathers every other ungrouped marker that lies within the cluster radius of it on
 * screen. The radius is the smaller side of the map view divided by CLUSTER_RADIUS_DIVIDER. A group
 * of one is drawn as its own pin, a larger group as one pin at its centre with the icon of the
 * NMarkerDrawerV2. The grouping runs on a worker thread; the drawing and onCompleted follow on the
 * main thread. A tap on a drawn pin goes to the OnNMarkerClickListener.
 */
public class NClusterV2 {

	public interface OnNMarkerClickListener {
		void onClusterClick(ArrayList<NMarkerV2> markers);

		void onMarkerClick(NMarkerV2 marker);
	}

	public interface OnNClusterV2ClusterListner {
		void onCompleted();
	}

	public interface OnNClusterV2SetImageListener {
		/** The icon of a marker drawn on its own, or null to keep the icon of its options. */
		Bitmap setImageOnSinglePin(NMarkerV2 marker);
	}

	public static final int CLUSTER_RADIUS_DIVIDER = 8;

	private final GoogleMap mMap;
	/**
	 * Synchronized because addMarker may run on any thread; updateMarkers copies it under its
	 * lock.
	 */
	private final List<NMarkerV2> markers = Collections.synchronizedList(new ArrayList<NMarkerV2>());
	/**
	 * Read and written on the main thread only, by draw and the click listener.
	 */
	private final Map<Marker, ArrayList<NMarkerV2>> drawnPins = new HashMap<Marker, ArrayList<NMarkerV2>>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private NMarkerDrawerV2 mNMarkerDrawerV2;
	private OnNMarkerClickListener onNMarkerClickListener;
	// Counts the updates; an update only draws while it is the latest and not cancelled.
	private int updateNumber = 0;

	public NClusterV2(GoogleMap map) {
		mMap = map;
	}

	public void setNMarkerDrawerV2(NMarkerDrawerV2 drawer) {
		mNMarkerDrawerV2 = drawer;
	}

	public void setOnMarkerClickListener(OnNMarkerClickListener listener) {
		onNMarkerClickListener = listener;
		mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				ArrayList<NMarkerV2> group = drawnPins.get(marker);
				if (group == null) {
					// A pin not drawn here is left to the map's own handling.
					return false;
				}
				if (group.size() == 1) {
					onNMarkerClickListener.onMarkerClick(group.get(0));
				} else {
					onNMarkerClickListener.onClusterClick(group);
				}
				// Consumed, so the map does not also run its default click behaviour.
				return true;
			}
		});
	}

	public void addMarker(NMarkerV2 marker) {
		markers.add(marker);
	}

	/** Forgets the added markers; the pins drawn stay until the next update. */
	public void clearLists() {
		markers.clear();
	}

	/** Drops the update in progress: it neither draws nor calls onCompleted. */
	public void cancel() {
		updateNumber++;
	}

	/** Groups the added markers for a map view of the given size and draws them. Main thread. */
	public void updateMarkers(int height, int width, final OnNClusterV2ClusterListner clusterListener, final OnNClusterV2SetImageListener imageListener) {
		// A later update or cancel changes updateNumber and makes this run's result stale.
		final int thisUpdate = ++updateNumber;
		// Read on the main thread, as GoogleMap requires; the grouping uses the camera as it is
		// now.
		final Projection projection = mMap.getProjection();
		// Example: a 1080 x 1600 px view gives a radius of 135 px.
		final int radius = Math.min(width, height) / CLUSTER_RADIUS_DIVIDER;
		final List<NMarkerV2> toGroup;
		synchronized (markers) {
			// A copy, so markers added during grouping wait for the next update.
			toGroup = new ArrayList<NMarkerV2>(markers);
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<ArrayList<NMarkerV2>> groups = group(toGroup, projection, radius);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A stale result is dropped without drawing or onCompleted.
						if (thisUpdate == updateNumber) {
							draw(groups, imageListener);
							if (clusterListener != null) {
								clusterListener.onCompleted();
							}
						}
					}
				});
			}
		}).start();
	}

	private static List<ArrayList<NMarkerV2>> group(List<NMarkerV2> toGroup, Projection projection, int radius) {
		List<ArrayList<NMarkerV2>> groups = new ArrayList<ArrayList<NMarkerV2>>();
		Point[] points = new Point[toGroup.size()];
		for (int i = 0; i < points.length; i++) {
			points[i] = projection.toScreenLocation(toGroup.get(i).getOptions().getPosition());
		}
		boolean[] grouped = new boolean[points.length];
		// Squares in long so large screen distances cannot overflow int. Example: dx 50, dy 120
		// gives 16900 <= 18225 (135²), so grouped.
		long radiusSquared = (long) radius * radius;
		for (int i = 0; i < points.length; i++) {
			if (grouped[i]) {
				continue;
			}
			ArrayList<NMarkerV2> group = new ArrayList<NMarkerV2>();
			group.add(toGroup.get(i));
			grouped[i] = true;
			for (int j = i + 1; j < points.length; j++) {
				// Measured to marker i, the group's first, not to the group's centre, so the
				// groups depend on the order markers were added.
				long dx = points[j].x - points[i].x;
				long dy = points[j].y - points[i].y;
				if (!grouped[j] && dx * dx + dy * dy <= radiusSquared) {
					group.add(toGroup.get(j));
					grouped[j] = true;
				}
			}
			groups.add(group);
		}
		return groups;
	}

	private void draw(List<ArrayList<NMarkerV2>> groups, OnNClusterV2SetImageListener imageListener) {
		// Every pin of the last draw goes, including those for markers cleared since.
		for (Marker pin : drawnPins.keySet()) {
			pin.remove();
		}
		drawnPins.clear();

		for (ArrayList<NMarkerV2> group : groups) {
			Marker pin;
			if (group.size() == 1) {
				NMarkerV2 single = group.get(0);
				Bitmap icon = imageListener == null ? null : imageListener.setImageOnSinglePin(single);
				if (icon != null) {
					// Written into the marker's own options, so the icon stays for later draws.
					single.getOptions().icon(BitmapDescriptorFactory.fromBitmap(icon));
				}
				pin = mMap.addMarker(single.getOptions());
				// A single keeps a link to its pin; grouped members get null, as their own pins
				// are not on the map.
				single.setMarker(pin);
			} else {
				MarkerOptions options = new MarkerOptions().position(NLocationCalculatorV2.getCenterLatLngFromNMakerV2List(group));
				if (mNMarkerDrawerV2 != null) {
					// With no drawer, the group pin has the map's default icon.
					options.icon(BitmapDescriptorFactory.fromBitmap(mNMarkerDrawerV2.drawGroupMarker(group.size())));
				}
				pin = mMap.addMarker(options);
				for (NMarkerV2 member : group) {
					member.setMarker(null);
				}
			}
			drawnPins.put(pin, group);
		}
	}
}
