package dk.taltaren.map.v2.model;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * One point for NClusterV2: the options its pin is drawn from, an id of the caller's choice, and
 * the Marker drawn for it while it is shown on its own (null while it sits in a cluster).
 */
public class NMarkerV2 {

	private MarkerOptions options;
	private String id;
	/**
	 * Cleared by setMarker(null); the options stay the source of the position.
	 */
	private Marker marker;

	public NMarkerV2(MarkerOptions options) {
		// The position in these options is what NLocationCalculatorV2 averages for a cluster
		// centre.
		this.options = options;
	}

	public MarkerOptions getOptions() {
		return options;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Marker getMarker() {
		return marker;
	}

	public void setMarker(Marker marker) {
		this.marker = marker;
	}
}
