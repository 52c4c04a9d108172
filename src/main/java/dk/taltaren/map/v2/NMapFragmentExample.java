/*
 * Shows a list of shops as clustered pins on a Google map and reloads them whenever the map comes
 * to rest. setUpMap configures the map and the cluster engine, then either loads data at once or
 * first moves to the user's location. loadDataWhenMapIsStill waits for the camera to stop, records
 * the visible bounds and runs LoadSomeObjectsFromApiTask. On success that task calls resetMap,
 * which copies the shop list, feeds it to NClusterV2 on a background thread and then draws on the
 * UI thread. Touches on the frame layout cancel pending loads and clustering through
 * isLoadingNewPinsCanceled and restart them when the touch ends, while PopupAdapter and
 * CustomMarkerDrawer supply the info window and the cluster images.
 */
package dk.taltaren.map.v2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import dk.taltaren.base.NBaseMapFragment;
import dk.taltaren.controllers.NScreenParameters;
import dk.taltaren.interfaces.NCallbackListener;
import dk.taltaren.map.NMyLocation;
import dk.taltaren.map.v2.controller.NMarkerDrawerV2;
import dk.taltaren.map.v2.model.NMarkerV2;
import dk.taltaren.tasks.NAsync;
import dk.taltaren.utils.NLog;
import dk.taltaren.utils.NUtils;
import dk.taltaren.webservice.NWebserviceConstants;
import dk.taltaren.webservice.models.NApiAsyncListener;
import dk.taltaren.widgets.framelayout.NTouchableFrameLayout;

import java.util.ArrayList;

/**
 * Acts as its own listener for map location changes, plain marker clicks, cluster and
 * clustered-marker clicks, and touches on the frame layout that wraps the map.
 */
public class NMapFragmentExample extends NBaseMapFragment implements GoogleMap.OnMyLocationChangeListener, GoogleMap.OnMarkerClickListener, NClusterV2.OnNMarkerClickListener, NTouchableFrameLayout.NTouchableFrameLayoutOnTouchListener
{
    private static String TAG = NMapFragmentExample.class.getSimpleName();

    private ProgressBar progressPb;
    private int pinDrawableResID = 0;
    private int clusterDrawableResID = 0;
    private int progressBarId = 0;
	private int mapLayoutId = 0;
    private CustomMarkerDrawer mMarkerDrawer;
    private NClusterV2 mNClusterV2;

	private int layoutResource = 0;

    /**
     * Shops to show, filled by generateTestItems, emptied by clearCurrentSearch and copied each
     * time clustering starts.
     */
    private ArrayList<Shop> listOfObjectsToDisplay = new ArrayList<Shop>();
    /**
     * Kept so onTouchDown can cancel a load that is still running.
     */
    private AsyncTask<String, Void, Integer> mLoadSomeObjectsTask;
    /**
     * Set on touch down; while it is true, onMyLocationChange leaves the camera alone, and
     * loadDataWhenMapIsStill clears it again.
     */
    private boolean lastMapMoveWasManual = false;
    /**
     * After the first delayed setup has centred on the user, later setups load straight away
     * unless the zoom is 2 or less.
     */
    protected boolean movedToMyOwnPositionOnce = false;
    // Read by the cluster worker thread while the UI thread sets it
    private volatile boolean isLoadingNewPinsCanceled = false;

    /**
     * Static, so every instance of this fragment shares one stored location.
     */
    public static NMyLocation myLocation = new NMyLocation();

    /**
     * Visible region captured each time the map stops moving; the code shown only stores it.
     */
    private LatLngBounds latLngBounds;

    /**
     * Appends rather than replaces, so each call adds five more shops; shop i gets id "id"+i at
     * latitude i and longitude i, e.g. "id2" sits at (2, 2).
     */
    private void generateTestItems()
    {
        for(int i=0;i<5;i++)
        {
            listOfObjectsToDisplay.add(new Shop("id"+i, "Name " + i, "Street " + i , i , i ));
        }
    }

    @Override
    protected int getMapLayoutId()
    {
        return mapLayoutId;
    }


    @Override
    public int getLayoutResource()
    {
        return layoutResource;
    }

    @Override
    public void initResources(View v)
    {
        generateTestItems();

        // Routes frame layout touches to onTouchDown and onTouchCancel, which drive the cancel and
        // reload cycle.
        mNTouchableFrameLayout.setOnTouchListener(this);

        // The spinner is shown by loadDataAsync and hidden once clustering completes or fails.
        progressPb = (ProgressBar) v.findViewById(progressBarId);
    }

    @Override
    public void setFragment()
    {
    }

    @Override
    protected void setUpMap(boolean init)
    {
        mMap.setMyLocationEnabled(true);
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.getUiSettings().setCompassEnabled(false);

        mMap.setInfoWindowAdapter(new PopupAdapter(getActivity()));

        // A new cluster engine is made on every setup, but the drawer is kept, so the cluster
        // bitmap is decoded only once.
        mNClusterV2 = new NClusterV2(mMap);
        if(mMarkerDrawer == null) {
            mMarkerDrawer = new CustomMarkerDrawer(getActivity(), clusterDrawableResID);
        }
        mNClusterV2.setNMarkerDrawerV2(mMarkerDrawer);

        FrameLayout.LayoutParams rlp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mNTouchableFrameLayout.setLayoutParams(rlp);

        if(init) {
            // Waits 250 ms and then runs on the main thread; the first time, or when zoomed out to
            // level 2 or less, it centres on the user and loads once the map is still, otherwise
            // it loads for the current view.
            NUtils.performTaskDelayWithCallbackInMainThread(getActivity(), 250, new NCallbackListener() {
                @Override
                public void onCallback() {
                    if (movedToMyOwnPositionOnce && mMap.getCameraPosition().zoom > 2) {
                        loadDataAsync();
                    } else {
                        animateToMyLocation();
                        loadDataWhenMapIsStill();
                        movedToMyOwnPositionOnce = true;
                    }
                }
            });
        } else {
            loadDataAsync();
        }

        // This anonymous listener only stores the fix, passing false; the fragment's own
        // onMyLocationChange, which passes true and also pans, is not the one set here.
        mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {

            @Override
            public void onMyLocationChange(Location location) {
                myLocation.setMyLocation(getActivity(), location, false);
            }
        });

        // Cluster taps reach onClusterClick and single clustered pins reach
        // onMarkerClick(NMarkerV2).
        mNClusterV2.setOnMarkerClickListener(this);
    }


    @Override
    protected void resetMap()
    {
        // The base reset runs first, then the clusters are rebuilt from the current shop list.
        super.resetMap();
        addMarkersToMapWithClustering();
    }

    @Override
	protected void clearCurrentSearch()
    {
        listOfObjectsToDisplay.clear();
		// The map may not exist yet when a search is cleared, so only the list is emptied then.
		if(mMap != null)
		{
			mMap.clear();
		}
	}

    @SuppressWarnings("unused")
    private void addMarkersToMapWithoutClustering()
    {
        // Draws one plain marker per shop with no clustering; clicks go to onMarkerClick(Marker),
        // and clearing first keeps earlier markers from piling up.
        mMap.setOnMarkerClickListener(this);

        mMap.clear();
        for (int i = 0; i < listOfObjectsToDisplay.size(); i++)
        {
			Shop shop = listOfObjectsToDisplay.get(i);
			addMarkerSingle(shop);
        }

        progressPb.setVisibility(View.GONE);
    }

	private void addMarkerSingle(Shop item)
    {
        MarkerOptions mMarkerOptions = new MarkerOptions();
        // Every plain marker uses the same pin resource.
        BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromResource(pinDrawableResID);

        mMarkerOptions.icon(markerIcon)
                .position(item.getLatLng())
                .title(item.getName())
                .snippet(item.getAddress());

        mMap.addMarker(mMarkerOptions);
	}

    private void addMarkersToMapWithClustering()
    {
        // Skipped when the cluster engine is not set up yet or the frame layout holds no children,
        // since its height and width size the clusters later.
        if(mNClusterV2 != null && mNTouchableFrameLayout.getChildCount() != 0)
        {
            // Old cluster markers are dropped before the shops are added again, so a reload does
            // not duplicate them.
            mNClusterV2.clearLists();
            // The worker reads a copy, so the list can be cleared or refilled meanwhile.
            final ArrayList<Shop> shops = new ArrayList<Shop>(listOfObjectsToDisplay);

            new Thread(new Runnable()
            {

                @Override
                public void run()
                {
                    try
                    {
                        // Runs on a plain background thread over the copy of the list.
                        for (Shop item : shops)
                        {
                            // Once a touch sets the flag, the loop keeps iterating but adds no
                            // further shops.
                            if (!isLoadingNewPinsCanceled)
                            {
                                addPOIMarkerToCluster(item);
                            }
                        }

                        // A detached fragment has no activity, and then no markers are drawn.
                        if (getActivity() != null)
                        {
                            getActivity().runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // Checked again here because a touch may have arrived while
                                    // the worker was still adding shops.
                                    if (!isLoadingNewPinsCanceled)
                                    {
                                        // Clusters are sized from the frame layout's height and
                                        // width; the first listener hides the spinner when done
                                        // and the second gives every single pin the same decoded
                                        // pin bitmap.
                                        mNClusterV2.updateMarkers(mNTouchableFrameLayout.getHeight(), mNTouchableFrameLayout.getWidth(), new NClusterV2.OnNClusterV2ClusterListner()
                                        {
                                            @Override
                                            public void onCompleted()
                                            {
                                                progressPb.setVisibility(View.GONE);
                                            }
                                        }, new NClusterV2.OnNClusterV2SetImageListener()
                                        {

                                            @Override
                                            public Bitmap setImageOnSinglePin(NMarkerV2 marker)
                                            {
                                                // set the icon on the single pin.
                                                return BitmapFactory.decodeResource(getResources(), pinDrawableResID);
                                            }
                                        });
                                    }

                                }
                            });
                        }
                    }
                    catch (Exception e)
                    {
                        // Any failure while adding shops ends here, and the spinner is hidden
                        // through a post to the UI thread.
                        NLog.e(TAG + " setPOI", e);
                        e.printStackTrace();
                        // No markers come, so the spinner is hidden.
                        progressPb.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                progressPb.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * Wraps one shop as a cluster marker that keeps the shop's id; anchor (0.4, 0.95) puts the map
     * point near the bottom centre of the pin, and the info window sits 0.38 across its top edge.
     */
    private void addPOIMarkerToCluster(Shop item)
    {
        NMarkerV2 mNMarkerV2;
        MarkerOptions m = new MarkerOptions()
                .title(item.getName())
                .snippet(item.getAddress())
                .position(item.getLatLng());
        mNMarkerV2 = new NMarkerV2(m);
        mNMarkerV2.setId(item.getId());

        mNMarkerV2.getOptions().infoWindowAnchor(0.38f, 0);
        mNMarkerV2.getOptions().anchor(0.4f, 0.95f);
        mNClusterV2.addMarker(mNMarkerV2);
    }

    /**
     * Returning null from getInfoWindow keeps the map's default frame, so only the inner view
     * comes from getInfoContents, driven by the three ids below.
     */
    class PopupAdapter implements GoogleMap.InfoWindowAdapter
    {
        LayoutInflater inflater = null;
        Context context = null;

        int customInfoWindowLayoutResource = 0;
        int customInfoWindowTitleTvID = 0;
        int customInfoWindowSnippetTvID = 0;


        PopupAdapter(Context context)
        {
            inflater = LayoutInflater.from(context);
            this.context = context;
        }

        @Override
        public View getInfoWindow(Marker marker)
        {
            return null;
        }

        @Override
        public View getInfoContents(Marker marker)
        {
            // Without a layout of its own the map's default contents are shown.
            if(customInfoWindowLayoutResource == 0)
                return null;
            View popup = inflater.inflate(customInfoWindowLayoutResource, null);
            TextView titleTv  = (TextView)popup.findViewById(customInfoWindowTitleTvID);
            TextView textTv   = (TextView)popup.findViewById(customInfoWindowSnippetTvID);

            // A marker without a title hides the title view, so only the snippet shows.
            if(marker.getTitle() == null)
                titleTv.setVisibility(View.GONE);
            else
                titleTv.setText(marker.getTitle());

            textTv.setText(marker.getSnippet());

            return(popup);
        }

    }

    private void showCustomPopup(Marker marker)
    {
    }

    @SuppressWarnings("unused")
    private void setCustomPopupAutoHideWhenTouchingOutsidePopup()
    {
    }

    /**
     * Paints cluster bitmaps 90 by 101 units, scaled through NScreenParameters.getDP, with the
     * cluster pin image and the count on top.
     */
    public class CustomMarkerDrawer extends NMarkerDrawerV2
    {

        private float pinX = 90, pinY = 101;
        /**
         * Field initialisers run in order, so pinX and pinY are already set when HEIGHT and WIDTH
         * are computed.
         */
        private final int HEIGHT     = NScreenParameters.getDP(pinY);
        private final int WIDTH 	 = NScreenParameters.getDP(pinX);

        private Paint mPaint = new Paint();
        private Bitmap clusterPin;
        private Bitmap.Config bitmapConfig;

        public CustomMarkerDrawer(Context mContext, int clusterDrawableResID)
        {
            mPaint.setColor(Color.MAGENTA);
            mPaint.setTextSize(NScreenParameters.getDP(20));
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setAntiAlias(true);

            // Decoded once here and reused for every group bitmap.
            clusterPin = BitmapFactory.decodeResource(mContext.getResources(), clusterDrawableResID);
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }

        @Override
        public Bitmap drawGroupMarker(int number) {

            Bitmap bmp = Bitmap.createBitmap(WIDTH, HEIGHT, bitmapConfig);
            Canvas canvas = new Canvas(bmp);
            canvas.drawBitmap(clusterPin, NScreenParameters.getDP(20), NScreenParameters.getDP(pinY / 3), mPaint);
            String size = "" + number;
            if (number >= 100)
            {
                size = "+99";
                // The text size is set on every call because the one Paint is shared across all
                // group bitmaps.
                mPaint.setTextSize(NScreenParameters.getDP(15));
                canvas.drawText(size, NScreenParameters.getDP(42), NScreenParameters.getDP(63), mPaint);
            }
            else
            {
                mPaint.setTextSize(NScreenParameters.getDP(20));
                canvas.drawText(size, NScreenParameters.getDP(42), NScreenParameters.getDP(65), mPaint);
            }
            return bmp;
        }

    }

    /**
     * Marks the move as manual, cancels the API task with interruption and the cluster work, and
     * raises the flag that the clustering thread checks.
     */
    @Override
    public void onTouchDown()
    {
        lastMapMoveWasManual = true;

        if(mLoadSomeObjectsTask != null)
        {
            mLoadSomeObjectsTask.cancel(true);
        }
        if(mNClusterV2 != null)
        {
            mNClusterV2.cancel();
        }
        isLoadingNewPinsCanceled = true;
    }

    @Override
    public void onTouchCancel(boolean actionMoveFired)
    {
        // Clearing the flag lets clustering run again. Data is reloaded if the finger actually
        // dragged the map, or if the touch cancelled a load that was still running (its spinner
        // still shows); otherwise a plain tap reloads nothing.
        isLoadingNewPinsCanceled = false;
        if(actionMoveFired || progressPb.getVisibility() == View.VISIBLE)
        {
            loadDataWhenMapIsStill();
        }
    }

    /**
     * Does nothing until a fix is known; then it zooms to level 15 on it and loads once still, and
     * if the camera call throws, it only logs and no load is scheduled.
     */
    public void animateToMyLocation()
    {
        if(myLocation.isLocationFound()) {
            try {
                mMap.animateCamera(NLocationCalculatorV2.toMyCameraUpdate(myLocation.getLatLng(), 15, 0, 0));
                loadDataWhenMapIsStill();
            } catch (Exception e) {
                NLog.e(TAG + " animateToMyLocation", e);
            }
        }
    }

    @Override
    public void onMyLocationChange(Location location)
    {
        // Stores the fix with true, unlike the anonymous listener set in setUpMap.
        myLocation.setMyLocation(getActivity(), location, true);

        // Centres on the new fix at zoom 10 unless the user moved the map by hand.
        if(!lastMapMoveWasManual) // Only pan the map if it was not manual
        {
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(location.getLatitude(), location.getLongitude())).zoom(10) // Sets the center of the map to current user position
                    .build();
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }

    }

    /**
     * Below zoom 18 it zooms three levels closer around the centre of the cluster's markers, e.g.
     * from 12 to 15, then reloads once still; at 18 or more a tap does nothing.
     */
    @Override
    public void onClusterClick(ArrayList<NMarkerV2> markers)
    {
        float currentZoomLevel = mMap.getCameraPosition().zoom;

        if(currentZoomLevel < 18)
        {
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(NLocationCalculatorV2.getCenterLatLngFromNMakerV2List(markers), currentZoomLevel + 3)); // Zoom in on the center of the clicked cluster
            isLoadingNewPinsCanceled = false;
            loadDataWhenMapIsStill();
        }


    }

    /**
     * Returning true consumes the click, so the map neither centres on the marker nor opens its
     * info window by itself.
     */
    @Override
    public boolean onMarkerClick(Marker marker)
    {
        showCustomPopup(marker);
        return true;
    }

    @Override
    public void onMarkerClick(NMarkerV2 marker)
    {
        // Clustered pins open their info window here explicitly, since the cluster engine takes
        // the click.
        marker.getMarker().showInfoWindow();
        showCustomPopup(marker.getMarker());
    }

    private void loadDataWhenMapIsStill()
    {
        lastMapMoveWasManual = false; // Because it's auto moving after loading data here.  This is basically if you click on a marker or unclick/cancel a manual move
        isLoadingNewPinsCanceled = false; // Reactivates the call for creating new clusters again

        // The controller calls back once the camera has stopped; bounds are captured then and the
        // load starts.
        NMapV2StandStillController.startStandStillSequence(mMap, getActivity(), new NMapV2StandStillController.NMapV2StandStillListener()
        {
            @Override
            public void onMapStandingStill()
            {
                if(mMap != null)
                {
                    latLngBounds = mMap.getProjection().getVisibleRegion().latLngBounds;
                    loadDataAsync();
                }
            }});
    }

    /**
     * Shows the spinner, starts the load and keeps the task so onTouchDown can cancel it; only the
     * success path rebuilds the map through resetMap.
     */
    private void loadDataAsync()
    {
        progressPb.setVisibility(View.VISIBLE);
        mLoadSomeObjectsTask = new LoadSomeObjectsFromApiTask(new NApiAsyncListener()
        {
            @Override
            public void onSuccess(int responseCode)
            {
                resetMap();
            }

            @Override
            public void onError(int responseCode)
            {

            }

            @Override
            public void onConnectionError(int responseCode)
            {

            }

            @Override
            public void onAlways()
            {

            }
        }).execute();
    }

    /**
     * doInBackground returns code 0, and onPostExecute sends it to onSuccess or onError depending
     * on NWebserviceConstants.isApiSuccess; this class does not call onConnectionError or
     * onAlways.
     */
    public class LoadSomeObjectsFromApiTask extends NAsync
    {
        private NApiAsyncListener mNApiAsyncListener;

        public LoadSomeObjectsFromApiTask(NApiAsyncListener mNApiAsyncListener)
        {
            this.mNApiAsyncListener = mNApiAsyncListener;
        }

        @Override
        protected Integer doInBackground(String... params)
        {
            int responseCode = 0;
            return responseCode;
        }

        @Override
        protected void onProgressUpdate(Void... values)
        {
        }

        @Override
        protected void onPreExecute()
        {
        }

        @Override
        protected void onPostExecute(Integer code)
        {
            // A null listener is allowed, and then the result is dropped.
            if(mNApiAsyncListener != null)
            {
                if(NWebserviceConstants.isApiSuccess(code))
                {
                    mNApiAsyncListener.onSuccess(code);
                } else
                {
                    mNApiAsyncListener.onError(code);
                }

            }

        }

        @Override
        protected void onCancelled()
        {
        }
    }

    /**
     * Plain shop record; getLatLng builds a new LatLng from the stored coordinates on every call.
     */
    public class Shop
    {
        private double lat;
        private double lng;

        private String name;
        private String address;
        private String id;

        public Shop(String id, String name, String address, double lat, double lng)
        {
            this.name = name;
            this.address = address;
            this.id = id;
            this.lat = lat;
            this.lng = lng;
        }

        public String getName()
        {
            return name;
        }

        public void setName(String name)
        {
            this.name = name;
        }

        public String getAddress()
        {
            return address;
        }

        public void setAddress(String address)
        {
            this.address = address;
        }

        public String getId()
        {
            return id;
        }

        public void setId(String id)
        {
            this.id = id;
        }

        public LatLng getLatLng()
        {
            return new LatLng(lat, lng);
        }
    }

}
