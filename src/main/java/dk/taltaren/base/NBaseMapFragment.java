package dk.taltaren.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import dk.taltaren.map.v2.NMapFragment;
import dk.taltaren.ncore.R;
import dk.taltaren.widgets.framelayout.NTouchableFrameLayout;

/**
 * Base of a map screen. The map (NMapFragment's nfragment_map) sits in an NTouchableFrameLayout
 * that is put into the view group getMapLayoutId() of the screen's layout. The frame exists when
 * initResources runs; mMap is set on resume, and setUpMap is called with true after the view was
 * made and false when the screen resumes with the same view.
 */
public abstract class NBaseMapFragment extends NBaseFragment {

	protected GoogleMap mMap;
	protected NTouchableFrameLayout mNTouchableFrameLayout;

	/** Id of the view group in the layout that holds the map. */
	protected abstract int getMapLayoutId();

	protected abstract void setUpMap(boolean init);

	/** Drops what the screen has loaded and shown. */
	protected abstract void clearCurrentSearch();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Made before super.onCreateView, so the frame exists when initResources runs.
		mNTouchableFrameLayout = newMapFrame(getActivity(), inflater);
		View v = super.onCreateView(inflater, container, savedInstanceState);
		((ViewGroup) v.findViewById(getMapLayoutId())).addView(mNTouchableFrameLayout, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		return v;
	}

	/** NMapFragment's map view in a new touch-reporting frame. */
	public static NTouchableFrameLayout newMapFrame(Context mContext, LayoutInflater inflater) {
		NTouchableFrameLayout frame = new NTouchableFrameLayout(mContext);
		View mapView = NMapFragment.getInstance(inflater);
		// When the screen's view is made again, NMapFragment hands back the map view it kept,
		// which still sits in the previous frame.
		if (mapView.getParent() != null) {
			((ViewGroup) mapView.getParent()).removeView(mapView);
		}
		frame.addView(mapView);
		return frame;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mMap == null) {
			// The map may not be ready yet; it is then looked up again on the next resume, and
			// setUpMap waits for it.
			mMap = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.nfragment_map_map)).getMap();
			if (mMap != null) {
				setUpMap(true);
			}
		} else {
			// Same view as before: the map and what was set up on it are kept.
			setUpMap(false);
		}
	}

	/** Removes every marker from the map. */
	protected void resetMap() {
		if (mMap != null) {
			mMap.clear();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The map belonged to the destroyed view; the next view's onResume fetches it again and
		// calls setUpMap(true).
		mMap = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// NMapFragment's kept map is released only here, not with the view, so a new view of this
		// fragment reuses it.
		NMapFragment.clearMapInstance();
	}
}
