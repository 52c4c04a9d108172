package dk.melnenix.bilen.repairshops;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import dk.melnenix.bilen.App;
import dk.melnenix.bilen.R;
import dk.melnenix.bilen.baseactivities.BaseFragment;
import dk.melnenix.bilen.util.model.Repairshop;
import dk.melnenix.bilen.util.tasks.LoadRepairShopsAsync;
import dk.taltaren.base.NBaseMapFragment;
import dk.taltaren.controllers.NScreenParameters;
import dk.taltaren.map.v2.NClusterV2;
import dk.taltaren.map.v2.NLocationCalculatorV2;
import dk.taltaren.map.v2.NMapFragment;
import dk.taltaren.map.v2.NMapV2StandStillController;
import dk.taltaren.map.v2.controller.NMarkerDrawerV2;
import dk.taltaren.map.v2.model.NMarkerV2;
import dk.taltaren.utils.NLog;
import dk.taltaren.webservice.models.NApiAsyncListener;
import dk.taltaren.widgets.framelayout.NTouchableFrameLayout;

import java.util.ArrayList;

/**
 * The partner repair shops on a map, built like NMapFragmentExample: the shops load with
 * LoadRepairShopsAsync into App.data and are drawn as pins or, where they lie close together, as
 * NClusterV2 clusters showing their count. A pin's info window shows the shop's name and address; a
 * cluster tap zooms in on it. The camera goes to the user's position when one is known, otherwise
 * to the middle of the shops. The bottom button opens and closes the repair shop texts.
 */
public class RepairshopsMapFragment extends BaseFragment implements GoogleMap.OnMyLocationChangeListener, NClusterV2.OnNMarkerClickListener, NTouchableFrameLayout.NTouchableFrameLayoutOnTouchListener {

	private static final String TAG = RepairshopsMapFragment.class.getSimpleName();

	/** Zoom levels a cluster tap zooms in by. */
	public static final float CLUSTER_ZOOM_STEP = 3;
	/** From this zoom on a cluster tap does nothing. */
	public static final float CLUSTER_MAX_ZOOM = 18;
	/**
	 * The zoom used when the camera goes to the user's position.
	 */
	public static final float MY_POSITION_ZOOM = 10;
	/**
	 * The zoom used when the camera centres on all the shops.
	 */
	public static final float ALL_SHOPS_ZOOM = 6;

	private GoogleMap mMap;
	private NTouchableFrameLayout mNTouchableFrameLayout;
	private NClusterV2 mNClusterV2;
	private ShopMarkerDrawer mMarkerDrawer;
	private LoadRepairShopsAsync mLoadRepairShopsAsync;

	private ProgressBar progressPb;
	private Button bottomBtn;
	private LinearLayout infoLl;
	private TextView infoHeaderTv, infoContentTv;

	/**
	 * Set once the camera has been sent to the user or to the shops. After that neither moves it
	 * again.
	 */
	private boolean cameraPlaced = false;
	/**
	 * True from a touch down until the touch ends without a move, or until the next wait for a
	 * still map begins.
	 */
	private boolean lastMapMoveWasManual = false;

	@Override
	public int getLayoutResource() {
		return R.layout.fragment_repairshops;
	}

	@Override
	public void initResources(View v) {
		progressPb = (ProgressBar) v.findViewById(R.id.repairshops_progress_pb);
		bottomBtn = (Button) v.findViewById(R.id.repairshops_bottom_btn);
		infoLl = (LinearLayout) v.findViewById(R.id.repairshops_info_ll);
		infoHeaderTv = (TextView) v.findViewById(R.id.repairshops_info_header_tv);
		infoContentTv = (TextView) v.findViewById(R.id.repairshops_info_content_tv);

		// The map sits under the progress bar in the touch-reporting frame, as in NBaseMapFragment.
		mNTouchableFrameLayout = NBaseMapFragment.newMapFrame(getActivity(), inflater);
		((FrameLayout) v.findViewById(R.id.repairshops_map_fl)).addView(mNTouchableFrameLayout, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		// Touch reports set lastMapMoveWasManual and regroup the shops after a drag.
		mNTouchableFrameLayout.setOnTouchListener(this);

		App.setFont('r', bottomBtn, infoHeaderTv, infoContentTv);
	}

	@Override
	public void setFragment() {
		bottomBtn.setText(App.data.translation.carShopPageBottomButton);
		infoHeaderTv.setText(App.data.repairShopsHeader);
		infoContentTv.setText(App.data.repairShopsContent);

		bottomBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The arrow points down while the texts are open and up while they are closed.
				if (infoLl.getVisibility() == View.GONE) {
					infoLl.setVisibility(View.VISIBLE);
					bottomBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.img_arrow_small_white_down), null);
				} else {
					infoLl.setVisibility(View.GONE);
					bottomBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.img_arrow_small_white_up), null);
				}
			}
		});

		// The map and the cluster must exist before loading, since addShopsToCluster draws on
		// both.
		setUpMap();
		loadRepairShops();
	}

	private void setUpMap() {
		mMap = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.nfragment_map_map)).getMap();
		mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		mMap.getUiSettings().setZoomControlsEnabled(false);
		mMap.getUiSettings().setMyLocationButtonEnabled(false);
		mMap.getUiSettings().setCompassEnabled(false);
		mMap.setInfoWindowAdapter(new ShopInfoWindowAdapter(getActivity()));
		mMap.setOnMyLocationChangeListener(this);

		mNClusterV2 = new NClusterV2(mMap);
		// Kept across view re-creation, so the pin bitmaps are decoded only once per fragment.
		if (mMarkerDrawer == null) {
			mMarkerDrawer = new ShopMarkerDrawer(getActivity());
		}
		mNClusterV2.setNMarkerDrawerV2(mMarkerDrawer);
		mNClusterV2.setOnMarkerClickListener(this);

		// A position already known from before places the camera at once. The shops then do not
		// move it.
		if (App.myLocation.getLatLng() != null) {
			mMap.animateCamera(NLocationCalculatorV2.toMyCameraUpdate(App.myLocation.getLatLng(), MY_POSITION_ZOOM, 0, 0));
			cameraPlaced = true;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The location layer, and with it onMyLocationChange, is on only while the screen is
		// resumed.
		mMap.setMyLocationEnabled(true);
	}

	@Override
	public void onPause() {
		super.onPause();
		mMap.setMyLocationEnabled(false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A load that ends after the screen is gone has nothing to draw on.
		if (mLoadRepairShopsAsync != null) {
			mLoadRepairShopsAsync.cancel(true);
		}
		// Stops clustering work that would otherwise draw on a map that is gone.
		mNClusterV2.cancel();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		NMapFragment.clearMapInstance();
	}

	private void loadRepairShops() {
		progressPb.setVisibility(View.VISIBLE);
		mLoadRepairShopsAsync = new LoadRepairShopsAsync(new NApiAsyncListener() {
			@Override
			public void onSuccess(int responseCode) {
				// The progress bar is hidden by the clustering's onCompleted.
				addShopsToCluster();
			}

			@Override
			public void onError(int responseCode) {
				// The map stays empty.
				NLog.e(TAG, "Repair shops not loaded: " + responseCode);
				progressPb.setVisibility(View.GONE);
			}

			@Override
			public void onConnectionError(int responseCode) {
			}

			@Override
			public void onAlways() {
			}
		});
		mLoadRepairShopsAsync.execute();
	}

	private void addShopsToCluster() {
		ArrayList<NMarkerV2> shopMarkers = new ArrayList<NMarkerV2>();
		// Emptied first, so a second load does not add every shop twice.
		mNClusterV2.clearLists();
		for (Repairshop shop : App.data.getRepairShopsList()) {
			MarkerOptions options = new MarkerOptions()
					.title(shop.getName())
					.snippet(shop.getAddress())
					.position(NLocationCalculatorV2.toLatLng(shop.getLatitude(), shop.getLongitude()));
			NMarkerV2 marker = new NMarkerV2(options);
			marker.setId(shop.getId());
			mNClusterV2.addMarker(marker);
			shopMarkers.add(marker);
		}

		// Without the user's position the camera shows all the shops.
		if (!cameraPlaced && !shopMarkers.isEmpty()) {
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(NLocationCalculatorV2.getCenterLatLngFromNMakerV2List(shopMarkers), ALL_SHOPS_ZOOM));
			cameraPlaced = true;
		}

		updateClusters();
	}

	/** Groups the shops again for the current zoom and draws them. */
	private void updateClusters() {
		progressPb.setVisibility(View.VISIBLE);
		// Clusters are worked out for the frame's pixel size (height, then width), so the frame
		// must be laid out by now.
		mNClusterV2.updateMarkers(mNTouchableFrameLayout.getHeight(), mNTouchableFrameLayout.getWidth(), new NClusterV2.OnNClusterV2ClusterListner() {
			@Override
			public void onCompleted() {
				progressPb.setVisibility(View.GONE);
			}
		}, new NClusterV2.OnNClusterV2SetImageListener() {
			@Override
			public Bitmap setImageOnSinglePin(NMarkerV2 marker) {
				// Every single shop uses the same pin. Only clusters get drawn bitmaps.
				return mMarkerDrawer.pin;
			}
		});
	}

	private void updateClustersWhenMapIsStill() {
		// The manual flag covers only a touch in progress. Once a move ends, a later position fix
		// can still place the camera if nothing has placed it yet.
		lastMapMoveWasManual = false;
		// The shops are regrouped only after the camera stops, so the groups match the final zoom.
		NMapV2StandStillController.startStandStillSequence(mMap, getActivity(), new NMapV2StandStillController.NMapV2StandStillListener() {
			@Override
			public void onMapStandingStill() {
				updateClusters();
			}
		});
	}

	@Override
	public void onMyLocationChange(Location location) {
		// Stored app-wide, so the next time this screen opens, setUpMap can place the camera at
		// once.
		App.myLocation.setMyLocation(getActivity(), location, true);

		// The camera goes to the user once, unless the map was already placed or moved by hand.
		if (!cameraPlaced && !lastMapMoveWasManual) {
			mMap.animateCamera(NLocationCalculatorV2.toMyCameraUpdate(App.myLocation.getLatLng(), MY_POSITION_ZOOM, 0, 0));
			cameraPlaced = true;
			updateClustersWhenMapIsStill();
		}
	}

	@Override
	public void onClusterClick(ArrayList<NMarkerV2> markers) {
		float currentZoomLevel = mMap.getCameraPosition().zoom;
		// At zoom 18 or more a cluster tap does nothing. At 16.5 a tap zooms to 19.5 on the
		// cluster's centre.
		if (currentZoomLevel < CLUSTER_MAX_ZOOM) {
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(NLocationCalculatorV2.getCenterLatLngFromNMakerV2List(markers), currentZoomLevel + CLUSTER_ZOOM_STEP));
			updateClustersWhenMapIsStill();
		}
	}

	@Override
	public void onMarkerClick(NMarkerV2 marker) {
		// The content comes from ShopInfoWindowAdapter.
		marker.getMarker().showInfoWindow();
	}

	@Override
	public void onTouchDown() {
		// Marks the move as the user's, so a position fix during the touch does not pull the
		// camera away.
		lastMapMoveWasManual = true;
	}

	@Override
	public void onTouchCancel(boolean actionMoveFired) {
		// A drag may have moved or zoomed the map: the shops are grouped again once it is still.
		if (actionMoveFired) {
			updateClustersWhenMapIsStill();
		} else {
			// A tap without a drag leaves the camera as it was, so there is nothing to regroup.
			lastMapMoveWasManual = false;
		}
	}

	/** Info window of a shop pin: its name over its address. */
	class ShopInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

		private LayoutInflater inflater;

		ShopInfoWindowAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getInfoWindow(Marker marker) {
			// Null keeps the map's default window frame and fills it with getInfoContents.
			return null;
		}

		@Override
		public View getInfoContents(Marker marker) {
			View popup = inflater.inflate(R.layout.repairshops_info_window, null);
			TextView titleTv = (TextView) popup.findViewById(R.id.repairshops_info_window_title_tv);
			TextView addressTv = (TextView) popup.findViewById(R.id.repairshops_info_window_address_tv);
			titleTv.setText(marker.getTitle());
			addressTv.setText(marker.getSnippet());
			App.setFont('m', titleTv);
			App.setFont('r', addressTv);
			return popup;
		}
	}

	/** The shop pin, and the cluster pin with the number of shops written on it. */
	static class ShopMarkerDrawer extends NMarkerDrawerV2 {

		private final Bitmap pin;
		private final Bitmap clusterPin;
		private final Paint mPaint = new Paint();

		ShopMarkerDrawer(Context mContext) {
			pin = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.repairshops_pin);
			clusterPin = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.repairshops_cluster);
			mPaint.setColor(Color.WHITE);
			// 16 dp, converted to pixels for this screen.
			mPaint.setTextSize(NScreenParameters.getDP(16));
			mPaint.setTextAlign(Paint.Align.CENTER);
			mPaint.setAntiAlias(true);
		}

		@Override
		public Bitmap drawGroupMarker(int number) {
			// A decoded resource bitmap is immutable. The Canvas needs a mutable copy, and each
			// cluster gets its own copy.
			Bitmap bmp = clusterPin.copy(Bitmap.Config.ARGB_8888, true);
			Canvas canvas = new Canvas(bmp);
			// Counts of 100 or more are shown as "+99", as in the maker's example.
			String size = number >= 100 ? "+99" : "" + number;
			// Centred: the baseline sits half the text height below the middle.
			float y = bmp.getHeight() / 2f - (mPaint.descent() + mPaint.ascent()) / 2f;
			// For a 100 px high pin with ascent -30 and descent 8, the baseline sits at 50 + 11 =
			// 61.
			canvas.drawText(size, bmp.getWidth() / 2f, y, mPaint);
			return bmp;
		}
	}
}
