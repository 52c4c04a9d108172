/*
 * Runs the first step of a reporting flow: a Google map that follows the device location, an
 * address search box backed by a background Geocoder, a date and time label, and an overlay for up
 * to three surroundings pictures. Location fixes go through App.myLocation into the search box and
 * camera until the user touches the map, types, or picks a suggestion. Typed or submitted text
 * goes through searchText and performAddressSearch into the suggestions adapter, and a clicked
 * suggestion moves the camera and drops a single marker. The static picked date and time fields
 * are shared with the two static picker dialogs, turned into epoch seconds by
 * componentTimeToTimestamp and stored in SharedPreferences. onCreateView must run before
 * setFragment, which onResume calls, because setFragment uses the views bound there.
 */
package dk.melnenix.bilen.reporting;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.SearchView;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import dk.melnenix.bilen.App;
import dk.melnenix.bilen.R;
import dk.melnenix.bilen.baseactivities.BaseFragment;
import dk.melnenix.bilen.reporting.search.AddressSearchSuggestionsAdapter;
import dk.melnenix.bilen.reporting.search.AddressSearchSuggestionsHelper;
import dk.melnenix.bilen.util.CamUtils;
import dk.melnenix.bilen.util.OnParentActivityResultListener;
import dk.melnenix.bilen.util.dialogs.ImageSourcePickerDialog;
import dk.melnenix.bilen.util.model.AccidentImage;
import dk.melnenix.bilen.util.widgets.TouchableWrapper;
import dk.taltaren.controllers.NKeyboardController;
import dk.taltaren.controllers.NScreenParameters;
import dk.taltaren.controllers.NSpamController;
import dk.taltaren.utils.NLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ReportingStep1MapFragment extends BaseFragment implements GoogleMap.OnMyLocationChangeListener, OnParentActivityResultListener {

    private static String TAG = ReportingStep1MapFragment.class.getSimpleName();
    /**
     * Last known fix, set from onMyLocationChange or copied from App.myLocation in setFragment;
     * the update button only recenters when this is non-null.
     */
    private Location lastLocation;
    private ImageButton updateMyLocationBtn;

    /**
     * Root view returned by onCreateView; it wraps the inflated layout so that any touch on it
     * sets lastMapMoveWasManual.
     */
    public TouchableWrapper mTouchView;
    /**
     * Set to true by any touch on the wrapper and reset to false only by the update button; while
     * true, onMyLocationChange still records the fix but neither moves the camera nor rewrites the
     * address.
     */
    private boolean lastMapMoveWasManual = false;

    private SearchView addressSv;
    /**
     * Static so the static picker fragments can write the label; it refers to the label from the
     * most recent onCreateView.
     */
    private static TextView timeTv;
    private LinearLayout pickTimeLl;
    private FrameLayout takePictureOverlayFl;
    private FrameLayout choosePicButtonFl;
    private ImageView imagePreviewIv;
    private LinearLayout snapshotListLl;
    private Button takePictureBtn;

    /**
     * Date and time components shared with the picker dialogs; the month is zero-based as in
     * Calendar, so the label shows pickedMonth + 1.
     */
    private static int pickedYear, pickedMonth, pickedDay, pickedHour, pickedMinute;
    /**
     * Makes sure only the first onDateSet for an opened date dialog updates the values and opens
     * the time picker; showDatePickerDialog clears it.
     */
    private static boolean dateSetOnce;
    /**
     * Creation time of the view in seconds since the epoch, set in onCreateView.
     */
    private long timestamp;

    private GoogleMap mMap;

    /**
     * Attaches an empty arguments bundle; nothing is read from it in this class.
     */
    public static ReportingStep1MapFragment newInstance() {

        ReportingStep1MapFragment myFragment = new ReportingStep1MapFragment();

        Bundle args = new Bundle();
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public void onResume() {
        super.onResume();

        NLog.e(TAG, "onResume");
        // Runs on every resume, so the map lookup is retried, the click listeners are set again
        // and the saved address is reloaded each time.
        setFragment();

        if (mMap != null) {
            mMap.setMyLocationEnabled(true);
        }

        //Store the picked time if no timestamp has been saved yet
        if (App.sharePreferences.getLong("CRASH_TIMESTAMP", 1) < 2) {
            // getLong defaults to 1 here, so a missing key passes the "< 2" test and the value
            // built from the picked components is stored; onCreateView has set those to the
            // current time.
            App.sharePreferences.edit().putLong("CRASH_TIMESTAMP", componentTimeToTimestamp()).commit();
        }
    }

    /**
     * Runs the same resume logic on demand, outside the lifecycle callback.
     */
    public void dispatchResume() {
        onResume();
    }

    /**
     * Detaches the location listener so later fixes no longer move the camera or overwrite the
     * address; the update button registers it again.
     */
    public void stopChangeListener() {
        if (mMap != null) {
            NLog.e(TAG, "Stopping map listener");
            mMap.setOnMyLocationChangeListener(null);
        }
    }

    @Override
    public void initResources(View v) {

    }

    @Override
    public int getLayoutResource() {
        // 0 because onCreateView inflates its layout itself instead of using a layout resource.
        return 0;
    }

    /**
     * Static, so the inflated layout is kept across instances of this fragment and reused when
     * inflation fails.
     */
    private static View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.inflater = inflater;

        // A view can have only one parent, so the kept view is detached from its old parent before
        // the wrapper adds it again; otherwise addView would throw IllegalStateException.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        try {
            view = inflater.inflate(R.layout.include_reporting_step1_map, container, false);
        } catch (InflateException e) {
            /* keep the previously inflated view */
            e.printStackTrace();
        }

        // The wrapper reports touch state; only a touch start (true) is recorded, and releasing
        // does not clear the flag.
        mTouchView = new TouchableWrapper(getActivity(), new TouchableWrapper.TouchableWrapperInterface() {

            @Override
            public void onTouchStateChanged(boolean touched) {

                if (touched) {
                    lastMapMoveWasManual = true;
                }
            }
        });

        Button addBtn = (Button) view.findViewById(R.id.step1_add_btn);
        addBtn.setText(App.data.translation.registerDamagePageAddPicture);
        App.setFont('r', addBtn);

        addressSv = (SearchView) view.findViewById(R.id.reporting_address_et);
        addressSv.setIconifiedByDefault(false);
        timeTv = (TextView) view.findViewById(R.id.reporting_date_tv);
        pickTimeLl = (LinearLayout) view.findViewById(R.id.reporting_pick_time_ll);
        takePictureOverlayFl = (FrameLayout) view.findViewById(R.id.step1_add_picture_dialog_fl);
        imagePreviewIv = (ImageView) view.findViewById(R.id.step1_image_preview_iv);
        snapshotListLl = (LinearLayout) view.findViewById(R.id.step1_snapshots_ll);
        takePictureBtn = (Button) view.findViewById(R.id.step1_take_picture_btn);
        choosePicButtonFl = (FrameLayout) view.findViewById(R.id.step1_add_picture_fl);

        takePictureBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (takePictureOverlayFl.getVisibility() == View.GONE) {
                    setChoosePicDialogVisible(true);
                } else {
                    setChoosePicDialogVisible(false);
                }
            }
        });

        takePictureOverlayFl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setChoosePicDialogVisible(false);
            }
        });

        choosePicButtonFl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showChooseSourceDialog();
            }
        });

        // The picked components are reset to now on every onCreateView, so an earlier pick is
        // replaced in memory while the stored CRASH_TIMESTAMP stays as it was.
        Calendar c = Calendar.getInstance();
        pickedYear = c.get(Calendar.YEAR);
        pickedMonth = c.get(Calendar.MONTH);
        pickedDay = c.get(Calendar.DAY_OF_MONTH);
        pickedHour = c.get(Calendar.HOUR_OF_DAY);
        pickedMinute = c.get(Calendar.MINUTE);

        // Only hour and minute are zero-padded; for example hour 9 and minute 5 give "09:05",
        // while hour 14 and minute 30 give "14:30". Day and month are shown unpadded.
        String zero_h = "0";
        String zero_m = "0";
        if (pickedHour > 9) {
            zero_h = "";
        }
        if (pickedMinute > 9) {
            zero_m = "";
        }

        String pickedTime = "D. " + pickedDay + "-" + (pickedMonth + 1) + "-" + pickedYear + " / KL. " + zero_h + pickedHour + ":"
                + zero_m + pickedMinute;
        timeTv.setText(pickedTime);

        // Calendar time in milliseconds divided by 1000, giving whole seconds.
        timestamp = c.getTime().getTime()/1000;

        mTouchView.addView(view);

        NLog.e(TAG, "Calling maps initializer");
        // Initializes the maps library before the map is used, so CameraUpdateFactory can build
        // updates.
        MapsInitializer.initialize(getActivity());

        setupSearchView(addressSv);

        App.getInstance().detectGPSDisabledAndWarn(getActivity());

        return mTouchView;
    }

    /**
     * getMap can return null while the child SupportMapFragment is not ready, so mMap stays null
     * and the lookup is repeated on the next setFragment call.
     */
    private void setUpMapIfNeeded() {

        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            NLog.d(TAG, "using getChildFragmentManager");
            // Try to obtain the map from the SupportMapFragment.
            mMap = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.reporting_map)).getMap();

            // Check if we were successful in obtaining the map.
            if (mMap != null) {

                setUpMap();
            }
        }
    }

    /**
     * Turns off the built-in zoom, my-location and compass controls; the layout's own update
     * button is used to recenter. Following location is enabled only when no search marker exists,
     * so a chosen address is not overridden.
     */
    private void setUpMap() {

        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.getUiSettings().setCompassEnabled(false);

        //If no marker is set, lets center on caller location
        if (currentSearchMarker == null) {
            mMap.setOnMyLocationChangeListener(this);
        }
        mMap.setMyLocationEnabled(true);

    }

    @Override
    public void setFragment() {

        setUpMapIfNeeded();

        pickTimeLl.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showDatePickerDialog();

            }
        });

        updateMyLocationBtn = (ImageButton) view.findViewById(R.id.reporting_update_btn);
        updateMyLocationBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Following is turned on again even when there is no fix yet; the rest runs only
                // once lastLocation is set.
                mMap.setOnMyLocationChangeListener(ReportingStep1MapFragment.this);

                if (lastLocation != null) {

                    if (currentSearchMarker != null) {
                        // Removing the marker and clearing the field lets setUpMap and setFragment
                        // follow the location again.
                        currentSearchMarker.remove();
                        currentSearchMarker = null;
                    }

                    lastMapMoveWasManual = false;

                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude())).zoom(14).build();

                    mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    // Address text is the first two lines joined with ", ", or the first line
                    // alone; when both are null the query is left as it was. formatAddress uses
                    // the same rule.
                    if (App.myLocation.getAddress() != null) {
                        if (App.myLocation.getAddress().getAddressLine(0) != null
                                && App.myLocation.getAddress().getAddressLine(1) != null) {
                            addressChangedByCode = true;
                            addressSv.setQuery(App.myLocation.getAddress().getAddressLine(0) + ", "
                                    + App.myLocation.getAddress().getAddressLine(1), false);
                        } else if (App.myLocation.getAddress().getAddressLine(0) != null) {
                            addressChangedByCode = true;
                            addressSv.setQuery(App.myLocation.getAddress().getAddressLine(0), false);
                        }

                        // Searches with the current query text even when it was not changed above,
                        // which refreshes the suggestions list.
                        searchText(addressSv.getQuery().toString());

                    }

                    addressSv.clearFocus();

                    if (NKeyboardController.isKeyboardShowing(getActivity())) {
                        NKeyboardController.hideKeyboard(getActivity());
                    }
                }

            }
        });

        // Without a map the camera waits for the next setFragment, which tries to get it again.
        if (currentSearchMarker == null && mMap != null) {
            //Move camera into position
            if (App.myLocation.getLocation() != null) {
                // Zoom 14 is used by every camera move in this class.
                CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(App.myLocation.getLocation().getLatitude(), App.myLocation.getLocation().getLongitude())).zoom(14).build();

                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }

            if (App.myLocation.getLocation() != null) {
                lastLocation = App.myLocation.getLocation();
                // Animates to the same point a second time and fills the search box from
                // App.myLocation's address.
                moveToMyLastLocation();
            }

        }

        takePictureBtn.setText(App.data.translation.registerDamagePageSurroundingImagesButtonTitle);

        // Marks the next query change as made by code, so the listener skips searching. When no
        // saved address exists, the flag stays set until the next change, which is then consumed
        // without a search.
        addressChangedByCode = true;
        App.setFont('r', timeTv, takePictureBtn);
        String crashAddress = App.sharePreferences.getString("STEP1_ADDRESS", "");
        long crashTimestamp = App.sharePreferences.getLong("CRASH_TIMESTAMP", 0);

        //If we already have a saved location, let's use that one instead of location of caller
        if (!crashAddress.isEmpty()) {
            //Stop gps listener
            if (mMap != null) {
                // A saved address takes priority, so GPS following is stopped before the box is
                // filled with it.
                mMap.setOnMyLocationChangeListener(null);
            }
            addressSv.setQuery(crashAddress, false);
        }

    }

    /**
     * Recenters on lastLocation and fills the address; mMap must be non-null here, and setFragment
     * calls this only after checking it.
     */
    private void moveToMyLastLocation() {
        if (lastLocation != null) {
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude())).zoom(14).build();
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            if (App.myLocation.getAddress() != null) {
                if (App.myLocation.getAddress().getAddressLine(0) != null
                        && App.myLocation.getAddress().getAddressLine(1) != null) {
                    addressChangedByCode = true;
                    addressSv.setQuery(App.myLocation.getAddress().getAddressLine(0) + ", "
                            + App.myLocation.getAddress().getAddressLine(1), false);
                } else if (App.myLocation.getAddress().getAddressLine(0) != null) {
                    addressChangedByCode = true;
                    addressSv.setQuery(App.myLocation.getAddress().getAddressLine(0), false);
                }
            }
        }
    }

    @Override
    public void onMyLocationChange(Location location) {

        lastLocation = location;

        App.myLocation.setMyLocation(getActivity(), location, true);

        if (!lastMapMoveWasManual) {
            if (App.myLocation.getAddress() != null) {

                if (App.myLocation.getAddress().getAddressLine(0) != null && App.myLocation.getAddress().getAddressLine(1) != null) {
                    addressChangedByCode = true;
                    addressSv.setQuery(App.myLocation.getAddress().getAddressLine(0) + ", " + App.myLocation.getAddress().getAddressLine(1), false);
                } else if (App.myLocation.getAddress().getAddressLine(0) != null) {
                    addressChangedByCode = true;
                    addressSv.setQuery(App.myLocation.getAddress().getAddressLine(0), false);
                }

                SearchView.SearchAutoComplete sac = (SearchView.SearchAutoComplete) addressSv.findViewById(R.id.search_src_text);
                // Puts the cursor at the start so the beginning of a long address is what shows in
                // the field.
                sac.setSelection(0);

                NLog.e(TAG, "clearing address focus");
                addressSv.clearFocus();
            }

            CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(location.getLatitude(), location.getLongitude())).zoom(14).build();

            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    /**
     * Saves the current query and the picked date and time, even when the query is empty, and
     * returns true only for a non-empty address.
     */
    public boolean setAddressDateTime() {
        updateDataField("STEP1_ADDRESS", addressSv.getQuery().toString());
        updateDataField("CRASH_TIMESTAMP", componentTimeToTimestamp());

        boolean shouldContinue = false;

        if (!addressSv.getQuery().toString().isEmpty()) {
            NLog.d("Address: " + addressSv.getQuery().toString());
            shouldContinue = true;
        }

        return shouldContinue;
    }

    /**
     * Starts the chain of dialogs: the date dialog opens the time dialog once a date is set.
     */
    public void showDatePickerDialog() {
        dateSetOnce = false;
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
    }

    /**
     * Opens a 24-hour time dialog preset to the current time, not to the earlier pick, and stores
     * the result as soon as a time is set.
     */
    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

        @SuppressLint("NewApi")
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current time as the default values for the picker
            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            // Create a new instance of TimePickerDialog and return it
            TimePickerDialog picker = new TimePickerDialog(getActivity(), this, hour, minute, true);


            return picker;
        }

        @Override
        public void onTimeSet(TimePicker view, int hour, int minute) {

            pickedHour = hour;
            pickedMinute = minute;

            String zero_h = "0";
            String zero_m = "0";
            if (pickedHour > 9) {
                zero_h = "";
            }
            if (pickedMinute > 9) {
                zero_m = "";
            }
            String pickedTime = "D. " + pickedDay + "-" + (pickedMonth + 1) + "-" + pickedYear + " / KL. " + zero_h + pickedHour + ":"
                    + zero_m + pickedMinute;
            timeTv.setText(pickedTime);

            //Store a copy of the selected date and time
            App.sharePreferences.edit().putLong("CRASH_TIMESTAMP", componentTimeToTimestamp()).commit();
        }

    }

    /**
     * Opens a date dialog preset to today, with the positive button labeled from the translations
     * and future dates blocked on API 11 and above.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @SuppressLint("NewApi")
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog picker = new DatePickerDialog(getActivity(), this, year, month, day);
            // The dialog itself is passed as the click listener, so the relabeled button still
            // delivers the date to onDateSet.
            picker.setButton(DialogInterface.BUTTON_POSITIVE, App.data.translation.utilNext, picker);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // The maximum is the current moment, so today is the latest date that can be
                // picked.
                picker.getDatePicker().setMaxDate(new Date().getTime());
            }

            return picker;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {

            if (!dateSetOnce) {
                String zero_h = "0";
                String zero_m = "0";
                // Padding uses the hour and minute already held, because the new time has not been
                // chosen yet at this point.
                if (pickedHour > 9) {
                    zero_h = "";
                }
                if (pickedMinute > 9) {
                    zero_m = "";
                }
                dateSetOnce = true;
                pickedYear = year;
                pickedMonth = month;
                pickedDay = day;
                String pickedTime = "D. " + pickedDay + "-" + (pickedMonth + 1) + "-" + pickedYear + " / KL. " + zero_h + pickedHour
                        + ":" + zero_m + pickedMinute;
                timeTv.setText(pickedTime);

                // Shown from the activity's fragment manager, because this static dialog has no
                // reference to the map fragment.
                DialogFragment newFragment = new TimePickerFragment();
                newFragment.show(getActivity().getSupportFragmentManager(), "timePicker");
            }
        }

    }

    /**
     * Starts from the current moment and overwrites the components in the device's default time
     * zone, with seconds and milliseconds zeroed. For example, a pick of 14:30 gives the epoch
     * seconds of 14:30:00 on the picked day. The result is whole seconds.
     */
    private static long componentTimeToTimestamp() {
        final Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, pickedYear);
        c.set(Calendar.MONTH, pickedMonth);
        c.set(Calendar.DATE, pickedDay);
        c.set(Calendar.HOUR_OF_DAY, pickedHour);
        c.set(Calendar.MINUTE, pickedMinute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    /**
     * commit writes synchronously, so the value is on disk before the method returns.
     */
    private void updateDataField(String KEY, String VALUE) {
        SharedPreferences.Editor editor = App.sharePreferences.edit();
        editor.putString(KEY, VALUE);
        editor.commit();
    }

    private void updateDataField(String KEY, Long VALUE) {
        SharedPreferences.Editor editor = App.sharePreferences.edit();
        editor.putLong(KEY, VALUE);
        editor.commit();
    }

    /**
     * Opening rebuilds the thumbnail row; closing empties it and hides the preview as well.
     */
    private void setChoosePicDialogVisible(boolean show) {
        if (show) {
            showImageSnapshots();
            takePictureOverlayFl.setVisibility(View.VISIBLE);
        } else {
            snapshotListLl.removeAllViews();
            takePictureOverlayFl.setVisibility(View.GONE);
            imagePreviewIv.setVisibility(View.GONE);
        }
    }

    /**
     * The thumbnail last tapped and its delete overlay; they are used to decide whether a tap on
     * another thumbnail switches the preview or closes it.
     */
    private View lastClickedThumbnail;
    private View lastClickedDeleteFill;

    /**
     * Thumbnail taps and delete taps share one key and a delay of 1000, so both kinds of tap are
     * handled only when isReady reports that key ready.
     */
    private NSpamController spamController = new NSpamController();
    private String spamKey = "spamKey";
    private int btnSpamDelay = 1000;

    /**
     * Rebuilds one row per surroundings image. Each listener holds the index from build time, so
     * the list is rebuilt after a removal to keep the indices in step with the list.
     */
    private void showImageSnapshots() {
        snapshotListLl.removeAllViews();

        for (int i = 0; i < App.data.getSurroundingsImages().size(); i++) {

            final int index = i;

            final View view = inflater.inflate(R.layout.list_item_picked_image, null);
            final ImageView imageIv = (ImageView) view.findViewById(R.id.step4_pic_iv);

            AccidentImage img = App.data.getSurroundingsImages().get(index);

            NLog.e(TAG, "Image " + i + ": " + img.toString());

            imageIv.setImageBitmap(App.data.getSurroundingsImages().get(index).getMiniThumbnalFromURI(getActivity()));

            imageIv.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The second argument to showPreview is true only when a different thumbnail
                    // is tapped while the previous delete overlay is showing, so the preview
                    // switches images instead of closing.
                    if(spamController.isReady(spamKey))
                    {
                        spamController.spamControll(btnSpamDelay, spamKey);

                    /* Picture to open from imageview */
                        if(lastClickedThumbnail != null && lastClickedDeleteFill != null)
                        {
                            if(!(lastClickedThumbnail == imageIv)) {
                                if(lastClickedDeleteFill.getVisibility() == View.VISIBLE){
                                    showPreview(index,true);
                                }
                                else showPreview(index,false);
                            }
                            else showPreview(index,false);
                        }
                        else showPreview(index,false);
                    /* hides the delete overlay of the previously clicked picture */
                        if((lastClickedThumbnail != imageIv) && lastClickedDeleteFill != null){
                            lastClickedDeleteFill.setVisibility(View.GONE);
                        }

                    /* Fetches delete button for the picture */
                        lastClickedThumbnail = imageIv;
                        final ImageButton deleteBtn = (ImageButton) view.findViewById(R.id.step4_pic_delete_ib);
                        lastClickedDeleteFill = (FrameLayout) view.findViewById(R.id.step4_pic_delete_fill_fl);
                        // showPreview has already toggled the preview, so its visibility now
                        // decides whether this thumbnail's delete overlay is shown.
                        if (imagePreviewIv.getVisibility() == View.GONE) {
                            lastClickedDeleteFill.setVisibility(View.GONE);
                        }

                    /* Opens delete button for the picture */
                        else {
                            lastClickedDeleteFill.setVisibility(View.VISIBLE);
                            deleteBtn.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    if(spamController.isReady(spamKey))
                                    {
                                        spamController.spamControll(btnSpamDelay, spamKey);
                                        // The preview is visible whenever this button can be
                                        // reached, so showPreview(index, false) takes the closing
                                        // branch, which rebuilds the list one second later and so
                                        // refreshes the indices.
                                        App.data.getSurroundingsImages().remove(index);
                                        lastClickedDeleteFill.setVisibility(View.GONE);

                                        view.setVisibility(View.GONE);
                                        showPreview(index, false);
                                    }
                                }
                            });
                        }
                    }
                }
            });

            snapshotListLl.addView(view);
        }

        // Three images is the limit, so the add button is hidden when exactly three are held.
        if (App.data.getSurroundingsImages().size() == 3) {
            choosePicButtonFl.setVisibility(View.GONE);
        } else {
            choosePicButtonFl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * method to update chosen picture
     * */
    @SuppressLint("NewApi")
    private void showPreview(final int index, final boolean keepPreviewView) {

        if (imagePreviewIv.getVisibility() == View.GONE || keepPreviewView) {
            choosePicButtonFl.setVisibility(View.GONE);

            imagePreviewIv.setVisibility(View.VISIBLE);

            if (App.data.getSurroundingsImages() != null && App.data.getSurroundingsImages().get(index) != null
                    && App.data.getSurroundingsImages().get(index).getThumbnalFromURI(getActivity()) != null) {

                Bitmap preview = App.data.getSurroundingsImages().get(index).getThumbnalFromURI(getActivity());
                // The size follows the screen width; for a 1080-pixel width, a portrait image gets
                // height 810 and width 607, and a landscape image gets width 810 and height 607.
                if (preview.getHeight() > preview.getWidth()) {
                    imagePreviewIv.getLayoutParams().width = (int) ((0.75f * NScreenParameters.screenWidth) * 0.75f);
                    imagePreviewIv.getLayoutParams().height = (int) (0.75f * NScreenParameters.screenWidth);
                } else {
                    imagePreviewIv.getLayoutParams().height = (int) ((0.75f * NScreenParameters.screenWidth) * 0.75f);
                    imagePreviewIv.getLayoutParams().width = (int) (0.75f * NScreenParameters.screenWidth);
                }

                if (imagePreviewIv.getVisibility() == View.VISIBLE) {
                    // Switching visibility from GONE back to VISIBLE requests a new layout, so the
                    // width and height just changed take effect together with the new bitmap.
                    imagePreviewIv.setVisibility(View.GONE);
                    imagePreviewIv.setImageBitmap(preview);
                    imagePreviewIv.setVisibility(View.VISIBLE);
                } else {
                    imagePreviewIv.setImageBitmap(preview);
                }


                // Tapping the preview closes it and its delete overlay, and brings back the add
                // button while fewer than three images are held.
                imagePreviewIv.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        imagePreviewIv.setVisibility(View.GONE);
                        if (lastClickedDeleteFill != null && lastClickedDeleteFill.getVisibility() == View.VISIBLE)
                            lastClickedDeleteFill.setVisibility(View.GONE);
                        if (App.data.getSurroundingsImages().size() < 3) {
                            choosePicButtonFl.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        } else {
            imagePreviewIv.setVisibility(View.GONE);
            if (App.data.getSurroundingsImages().size() < 3) {
                choosePicButtonFl.setVisibility(View.VISIBLE);
            }
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {

                    // LayoutTransition exists from API 11 on; it is removed during the rebuild so
                    // the new rows do not animate, then a new one is set for later changes.
                    final int currentapiVersion = android.os.Build.VERSION.SDK_INT;
                    if (currentapiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                        snapshotListLl.setLayoutTransition(null);
                    }

                    showImageSnapshots();

                    if (currentapiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                        snapshotListLl.setLayoutTransition(new LayoutTransition());
                    }
                }
            }, 1000);
        }
    }

    /**
     * Both sources register this fragment with the parent ReportingFragment and start the activity
     * from the parent, so the result reaches the parent and is passed on to
     * onParentActivityResult.
     */
    private void showChooseSourceDialog() {

        ImageSourcePickerDialog dialog = new ImageSourcePickerDialog();
        dialog.setListener(new ImageSourcePickerDialog.OnSourcePickedListener() {
            @Override
            public void onSourceCamera() {

                Intent takePhotoIntent = CamUtils.startCameraIntent();
                ((ReportingFragment)getParentFragment()).setParentActivityResultListener(ReportingStep1MapFragment.this);
                getParentFragment().startActivityForResult(takePhotoIntent, SELECT_PICTURE);
            }

            @Override
            public void onSourcePhone() {

                Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                pickIntent.setType("image/*");
                ((ReportingFragment)getParentFragment()).setParentActivityResultListener(ReportingStep1MapFragment.this);
                getParentFragment().startActivityForResult(pickIntent, SELECT_PICTURE);
            }

        });
        dialog.show(getFragmentManager(), "ImageSourcePickerDialog");
    }

    @Override
    public void onParentActivityResult(int requestCode, int resultCode, Intent data) {

        NLog.e(TAG, "onParentActivityResult requestCode=" + requestCode + " resultCode=" + resultCode + " intent=" + data);

        if (resultCode == Activity.RESULT_OK) {

            CamUtils.onImageUriReadyListener = new CamUtils.OnImageUriReadyListener() {

                @Override
                public void onImageUriReady(Intent intent, final Uri uri) {

                    NLog.e(TAG, "Got uri back from camera app: " + uri.toString());
                    CamUtils.loadImage(uri, getActivity(), new CamUtils.OnImagePathReadyListener() {

                        @Override
                        public void onImagePathReady(File path) {
                            Uri finalUri = Uri.fromFile(path);
                            NLog.e(TAG, "Got final uri back from camera app hopefully: " + finalUri.toString());
                            addImage(finalUri);
                        }
                    });
                }
            };

            CamUtils.handleCaptureImageActivityResult(data, getActivity());

        }

        // Runs for every result code, after any image handling has been set up.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds an AccidentImage from the file URI with id -1. The ready listener is set before
     * prepareImage, and the ready callback rebuilds the thumbnails. When anything throws, a toast
     * is shown and the image is not added to the list.
     */
    private void addImage(Uri uri) {

        String real_path = uri.getPath();
        NLog.e(TAG, "addImage: realPath=" + real_path);

        try {

            Long id = (long) -1;

            AccidentImage image = new AccidentImage(uri, uri.getPath(), uri.getPath(), id, 8);
            image.setOnAccidentImageReady(new AccidentImage.OnAccidentImageReady() {

                @Override
                public void onAccidentImageReady(AccidentImage image) {

                    NLog.e(TAG, "onAccidentImageReady");

                    showImageSnapshots();
                }
            });

            image.prepareImage(getActivity());

            App.data.getSurroundingsImages().add(image);

        } catch (Exception e) {
            Toast.makeText(getBaseContext(), "Camera error!", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Returns the DATA column of the first row for the URI; the query must return a non-null
     * cursor with at least one row.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().getContentResolver().query(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String path = cursor.getString(column_index);
        cursor.close();
        return path;
    }

    /**
     * Request code shared by the camera and gallery intents.
     */
    private static final int SELECT_PICTURE = 100;

    /**
     * Marker for the chosen suggestion. It is set by a suggestion click and removed by the update
     * button, and while it exists setUpMap and setFragment do not follow the location.
     */
    Marker currentSearchMarker;

    private void setupSearchView(final SearchView sv) {
        // A second suggestion listener is set at the end of this method, and SearchView keeps one
        // listener, so that later one is the one in effect.
        sv.setOnSuggestionListener(new SearchView.OnSuggestionListener() {

            @Override
            public boolean onSuggestionSelect(int position) {
                return false;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                return false;
            }
        });

        // Starts with a cursor built from an empty list, so the search box has an adapter before
        // the first geocoder answer arrives.
        searchSuggestionsAdapter = new AddressSearchSuggestionsAdapter(getActivity(), R.layout.list_item_address_search, searchSuggestionsHelper.convertToCursor(new ArrayList<Address>()), AddressSearchSuggestionsHelper.columns, new int[]{}, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        sv.setSuggestionsAdapter(searchSuggestionsAdapter);

        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                NLog.e(TAG, "onQueryTextSubmit " + query);

                searchText(query);

                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // A change made by code is consumed here once and triggers no search.
                if (addressChangedByCode) {
                    addressChangedByCode = false;
                } else {

                    //Stop location follow
                    mMap.setOnMyLocationChangeListener(null);

                    NLog.e(TAG, "onQueryTextChange");
                    if (!newText.isEmpty()) {
                        if (newText.length() >= 3) {
                            // Only queries of at least three characters are geocoded; for example
                            // "ab" does not search and "abc" does.
                            searchText(newText);
                        }
                        // false is returned for non-empty typed text; true is returned for changes
                        // made by code and for cleared text.
                        return false;
                    }
                }

                return true;
            }

        });

        sv.setOnCloseListener(new SearchView.OnCloseListener() {

            @Override
            public boolean onClose() {
                NLog.e(TAG, "Search on close");
                // Returning true consumes the close event.
                return true;
            }
        });

        // Set suggestion click listener
        sv.setOnSuggestionListener(new SearchView.OnSuggestionListener() {

            @Override
            public boolean onSuggestionSelect(int position) {
                return false;
            }

            @Override
            public boolean onSuggestionClick(int position) {

                // The clicked position is used as an index into the helper's last results.
                Address sel_adr = searchSuggestionsHelper.getSearchResults().get(position);

                addressChangedByCode = true;
                addressSv.setQuery(formatAddress(sel_adr), false);

                CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(sel_adr.getLatitude(), sel_adr.getLongitude())).zoom(14).build();
                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                LatLng search_loc = new LatLng(sel_adr.getLatitude(), sel_adr.getLongitude());

                // Only one search marker exists at a time; the previous one is removed before the
                // new one is added.
                if (currentSearchMarker != null) {
                    currentSearchMarker.remove();
                }
                currentSearchMarker = mMap.addMarker(new MarkerOptions().position(search_loc));

                if (NKeyboardController.isKeyboardShowing(getActivity())) {
                    NKeyboardController.hideKeyboard(getActivity());
                }
                addressSv.clearFocus();
                return true;
            }
        });


    }

    AddressSearchSuggestionsAdapter searchSuggestionsAdapter;
    AddressSearchSuggestionsHelper searchSuggestionsHelper = new AddressSearchSuggestionsHelper();

    /**
     * Hands the text to the helper and starts a geocoder lookup with it.
     */
    private void searchText(String search) {
        NLog.e(TAG, "searchText Searching for: " + search);
        searchSuggestionsHelper.setSearchText(search);
        performAddressSearch(search);
    }

    /**
     * Keeps only addresses whose country code is "DK"; the constant-first equals also drops
     * addresses with a null country code.
     */
    private List<Address> filterAddresses(List<Address> list) {

        List<Address> newList = new ArrayList<Address>();

        for (Address adr : list) {
            if ("DK".equals(adr.getCountryCode())) {
                newList.add(adr);
            }
        }

        return newList;
    }

    /**
     * The suffix check ignores case; for example "Main St" becomes "Main St, Denmark", while text
     * already ending in ", denmark" is returned unchanged.
     */
    public String restrictQueryToDK(@NonNull String query) {
        String suffix = ", Denmark";
        if (!query.toUpperCase().endsWith(suffix.toUpperCase())) {
            query += suffix;
        }
        return query;
    }

    /**
     * The Geocoder runs in a background task and asks for up to 10 results; the suggestions are
     * updated on the UI thread. Any exception, for example a network failure, is only logged. When
     * there are no results, the previous suggestions stay in place.
     */
    private void performAddressSearch(final String searchstr) {

        // Created on the UI thread with the activity, then used from the background task.
        final Geocoder geoCoder = new Geocoder(getActivity());

        new AsyncTask<Void, Void, List<Address>>() {

            @Override
            protected List<Address> doInBackground(Void... params) {
                try {
                    return geoCoder.getFromLocationName(restrictQueryToDK(searchstr), 10);
                } catch (Exception e) {
                    e.printStackTrace();
                    return new ArrayList<Address>();
                }
            }

            @Override
            protected void onPostExecute(List<Address> addresses) {
                // The geocoder may answer null for no results.
                if (addresses != null && addresses.size() > 0) {

                    // Filtering runs after the size check, so when every result is outside DK the
                    // adapter gets an empty cursor and the suggestions are cleared.
                    addresses = filterAddresses(addresses);

                    searchSuggestionsAdapter.changeCursor(searchSuggestionsHelper.convertToCursor(addresses));

                    searchSuggestionsAdapter.notifyDataSetChanged();

                    searchSuggestionsHelper.isShouldSearch();
                }
            }
        }.execute();
    }

    /**
     * Returns an empty string when the first address line is null.
     */
    private String formatAddress(Address adr) {

        String res = "";

        if (adr.getAddressLine(0) != null && adr.getAddressLine(1) != null) {
            res = adr.getAddressLine(0) + ", " + adr.getAddressLine(1);
        } else if (adr.getAddressLine(0) != null) {
            res = adr.getAddressLine(0);
        }

        return res;
    }

    /**
     * One-shot flag: set before each setQuery made by code, and cleared by the next query-change
     * callback.
     */
    private boolean addressChangedByCode = false;

}
