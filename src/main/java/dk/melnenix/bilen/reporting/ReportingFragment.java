/*
 * Runs a five-step damage report wizard on one ViewFlipper whose displayed child index (0 to 4)
 * drives the top-bar title, the bottom step indicators, the map visibility and which buttons show.
 * The user moves forward with the next button, its surrounding row or a left fling, and back with
 * a right fling or onBackClicked; showNext and showPrevious share the animation setup and then
 * refresh the title and indicators. onCreateView finds the views, onResume looks up the child step
 * fragments, and setFragment wires the buttons, so it depends on both views and fragments already
 * being found. On the last step the send button validates the email field and starts uploadReport,
 * whose progress reaches the counter view through progressHandler and whose success sets
 * succesupload and re-enables the next button.
 */
package dk.melnenix.bilen.reporting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.GestureDetector;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import dk.melnenix.bilen.App;
import dk.melnenix.bilen.MainFragmentActivity;
import dk.melnenix.bilen.R;
import dk.melnenix.bilen.baseactivities.BaseFragment;
import dk.melnenix.bilen.util.OnParentActivityResultListener;
import dk.melnenix.bilen.util.dialogs.TwoButtonsDialog;
import dk.melnenix.bilen.util.interfaces.UploadDataProgress;
import dk.melnenix.bilen.util.tasks.PostReportAsync;
import dk.melnenix.bilen.util.widgets.CounterView;
import dk.taltaren.controllers.NScreenParameters;
import dk.taltaren.controllers.analytics.NGoogleAnalytics;
import dk.taltaren.tasks.NAsyncWithAuthendication;
import dk.taltaren.utils.NLog;
import dk.taltaren.utils.NToast;
import dk.taltaren.widgets.dialogs.alert.NBasicAlertDialog;

public class ReportingFragment extends BaseFragment {

    private static String TAG = ReportingFragment.class.getSimpleName();

    /**
     * Largest vertical drift a fling may have and still count as a horizontal swipe, taken once at
     * class load from NScreenParameters.getDP(40).
     */
    private static final int SWIPE_Y_MAX_DISTANCE = (int) NScreenParameters.getDP(40);

    /**
     * Compared with raw MotionEvent x coordinates, so it is in pixels; the velocity threshold is
     * in pixels per second as GestureDetector reports it.
     */
    private static final int SWIPE_MIN_DISTANCE = 40;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;

    private ViewFlipper viewFlipper;
    private ImageButton nextIbtn;
    private FrameLayout sendEmailFl;
    private Button sendEmailBtn;

    private FrameLayout indicator2Fl;
    private FrameLayout indicator3Fl;
    private FrameLayout indicator4Fl;
    private FrameLayout indicator5Fl;
    /**
     * Static so that showDiscardButton can reach it without an instance; it holds the button found
     * by the most recent onCreateView.
     */
    private static ImageButton discardBtn;

    /**
     * Shows upload progress on the last step; updateProgress receives percentages from
     * progressHandler, and resetStep5 puts it back to 0.
     */
    private CounterView uploadCounterCv;

    private ReportingStep1MapFragment step1Fragment;
    private ReportingStep2Fragment step2Fragment;
    private ReportingStep3Fragment step3Fragment;
    private ReportingStep4Fragment step4Fragment;
    private ReportingStep5Fragment step5Fragment;
    private RelativeLayout uploadContentRl;

    private GestureDetector gestureDetector;
    private View view;

    private LinearLayout nextViewLl;

    private ReportingStep4FragmentCar1 step4FragmentCar1;
    private ReportingStep4FragmentCar2 step4FragmentCar2;

    OnParentActivityResultListener parentActivityResultListener;

    /**
     * Incremented on every addTouchListener call, including repeated calls for the same view, so
     * it counts registrations rather than distinct views.
     */
    int viewnr = 0;

    /**
     * Set by the upload's onSuccess callback and read and cleared only by showNext when child 3 is
     * displayed.
     */
    private boolean succesupload = false;

    /**
     * Advances one step; the checks below read the child shown before the flip, so each block
     * prepares the step being entered or validates the one being left.
     */
    private void showNext() {
        NLog.e(TAG, "viewflipper child: " + viewFlipper.getDisplayedChild());
        if (step1Fragment != null) {
            step1Fragment.stopChangeListener();
        }

        // After a successful upload, moving on leaves the reporting flow
        if (viewFlipper.getDisplayedChild() == 3 && succesupload) {
            NLog.d(TAG, "Succes next=" + succesupload);
            succesupload = false;
            getActivity().getSupportFragmentManager().popBackStack();
        } else {

            if (viewFlipper.getDisplayedChild() == 1) {
                if (step3Fragment != null) {
                    step3Fragment.onResume();
                }
            }

            if (viewFlipper.getDisplayedChild() == 3) {
                if (step5Fragment != null) {
                    step5Fragment.onResume();
                }
            }

            // Leaving step 0 needs a location: when setAddressDateTime reports false, an alert is
            // shown and the method returns before flipping, so the title and indicators stay
            // unchanged.
            if (viewFlipper.getDisplayedChild() == 0) {
                if (step1Fragment != null) {
                    boolean res = step1Fragment.setAddressDateTime();

                    if (!res) {
                        App.getInstance().showGenericAlert(getActivity(),
                                App.data.translation.chooseLocationFirst);
                        return;
                    }
                }
            }

            // The same push-left and drag-right pair that onCreateView sets as the default, loaded
            // fresh on each call.
            Animation out = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.transition_push_left);
            Animation in = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.transition_drag_right);
            viewFlipper.setInAnimation(in);
            viewFlipper.setOutAnimation(out);
            viewFlipper.showNext();
            // ViewFlipper wraps from its last child back to the first, so this can be reached by
            // moving forward from the final step, and the map view is made visible again there.
            if (viewFlipper.getDisplayedChild() == 0) {
                viewFlipper.findViewById(R.id.reporting_map).setVisibility(View.VISIBLE);
            }
            setTopText();
            updateBottomIndicators();
        }
    }

    /**
     * Builds a synthetic touch event at (x, y) with the given action, whose event time is 100 ms
     * after its down time, and sends it straight to the next-button row.
     */
    private void generateFakeMotionEvent(int ev_action, float x, float y) {
        NLog.e(TAG, "Generating fake motion event");
        long downTime = SystemClock.uptimeMillis();
        long eventTime = SystemClock.uptimeMillis() + 100;
        int metaState = 0;

        MotionEvent motionEvent = MotionEvent.obtain(
                downTime,
                eventTime,
                ev_action,
                x,
                y,
                metaState
                );

        nextViewLl.dispatchTouchEvent(motionEvent);
    }

    /**
     * Mirror of showNext with reversed animations and no validation or step preparation; callers
     * check that the flipper is not already on child 0.
     */
    private void showPrevious() {
        Animation out = AnimationUtils.loadAnimation(getActivity(),
                R.anim.transition_push_right);
        Animation in = AnimationUtils.loadAnimation(getActivity(),
                R.anim.transition_drag_left);
        viewFlipper.setInAnimation(in);
        viewFlipper.setOutAnimation(out);
        viewFlipper.showPrevious();
        if (viewFlipper.getDisplayedChild() == 0) {
            viewFlipper.findViewById(R.id.reporting_map).setVisibility(View.VISIBLE);
        }
        setTopText();
        updateBottomIndicators();
    }

    /**
     * The inflated view is kept in a field and reused, so returning to this fragment keeps the
     * wizard's current step and entered data instead of inflating a new layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // A View can have only one parent, so a reused view is detached from its old container
        // before being returned again.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        else {
            // An InflateException is only printed; view then stays null for the lookups below.
            try {
                view = inflater.inflate(
                        R.layout.fragment_reporting_steps_container, container,
                        false);
            } catch (InflateException e) {
                e.printStackTrace();
            }
        }

        viewFlipper = (ViewFlipper) view
                .findViewById(R.id.reporting_steps_viewflipper);
        nextIbtn = (ImageButton) view
                .findViewById(R.id.reporting_steps_next_ibtn);

        indicator2Fl = (FrameLayout) view
                .findViewById(R.id.reporting_step_indicator_2_fl);
        indicator3Fl = (FrameLayout) view
                .findViewById(R.id.reporting_step_indicator_3_fl);
        indicator4Fl = (FrameLayout) view
                .findViewById(R.id.reporting_step_indicator_4_fl);
        indicator5Fl = (FrameLayout) view
                .findViewById(R.id.reporting_step_indicator_5_fl);

        sendEmailFl = (FrameLayout) view
                .findViewById(R.id.reporting_send_email_fl);
        sendEmailBtn = (Button) view.findViewById(R.id.reporting_send_email_btn);
        discardBtn = (ImageButton) view
                .findViewById(R.id.reporting_steps_discard_ibtn);
        uploadContentRl = (RelativeLayout) viewFlipper
                .findViewById(R.id.upload_progress_rl);
        uploadCounterCv = (CounterView) viewFlipper
                .findViewById(R.id.step5_upload_counterview);

        // Every registered view forwards its touches to this one detector, whose GestureListener
        // turns horizontal flings into step changes.
        gestureDetector = new GestureDetector(new GestureListener());

        // Registration happens once per onCreateView, after the flipper is found, so swipes work
        // over the steps' own views.
        addTouchlistenerToChildren(viewFlipper);

        Animation out = AnimationUtils.loadAnimation(getActivity(),
                R.anim.transition_push_left);
        Animation in = AnimationUtils.loadAnimation(getActivity(),
                R.anim.transition_drag_right);

        viewFlipper.setInAnimation(in);
        viewFlipper.setOutAnimation(out);
        nextViewLl = (LinearLayout) view
                .findViewById(R.id.reporting_steps_next_ll);

        // Lets a tap anywhere on the next row act like a tap on the arrow button by running the
        // listener set in setFragment.
        nextViewLl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                nextIbtn.callOnClick();
            }
        });


        return view;
    }

    /**
     * Walks the view tree depth-first; non-empty child groups are recursed into, while leaf views
     * and empty groups do not get their own listener. Instead their parent gets it, once per such
     * child and once more after the loop, so a group with three leaf children gets four calls, and
     * the same listener is set each time.
     */
    private void addTouchlistenerToChildren(View view) {

        if (view instanceof ViewGroup) {
            if (((ViewGroup) view).getChildCount() > 0) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    View v = ((ViewGroup) view).getChildAt(i);
                    if (v instanceof ViewGroup) {
                        if (((ViewGroup) v).getChildCount() == 0) {
                            addTouchListener(view);
                        }
                        else {
                            addTouchlistenerToChildren(v);
                        }
                    }
                    else {
                        addTouchListener(view);
                    }
                }
                addTouchListener(view);
            }
            else {
                addTouchListener(view);
            }
        }
        else {
            addTouchListener(view);
        }
    }

    private void addTouchListener(View view) {
        viewnr++;
        view.setOnTouchListener(swipeListener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The step fragments are child fragments, so they are looked up here through
     * getChildFragmentManager; any that is not found stays null, which is why showNext checks them
     * before use.
     */
    @Override
    public void onResume() {
        NLog.l();
        super.onResume();
        FragmentManager fm = getChildFragmentManager();

        step1Fragment = (ReportingStep1MapFragment) fm
                .findFragmentById(R.id.reporting_fragment1);
        step2Fragment = (ReportingStep2Fragment) fm
                .findFragmentById(R.id.reporting_fragment2);
        step3Fragment = (ReportingStep3Fragment) fm
                .findFragmentById(R.id.reporting_fragment3);
        step4Fragment = (ReportingStep4Fragment) fm
                .findFragmentById(R.id.reporting_fragment4);
        step5Fragment = (ReportingStep5Fragment) fm
                .findFragmentById(R.id.reporting_fragment5);

        setTopText();
    }

    /**
     * Stops the upload counter at its last value and hides it, then turns off the map's
     * my-location layer; getMap can return null, and any exception from this lookup is swallowed
     * so pausing cannot fail here.
     */
    @Override
    public void onPause() {
        super.onPause();
        uploadCounterCv.setTimeToLastValue();
        uploadCounterCv.setVisibility(View.INVISIBLE);

        try {
            SupportMapFragment smf = (SupportMapFragment) getChildFragmentManager().findFragmentById(
                    R.id.reporting_map);
            NLog.e(TAG, "SMF = " + smf);
            if (smf != null) {
                GoogleMap mMap = smf.getMap();

                if (mMap != null) {
                    mMap.setMyLocationEnabled(false);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returning false leaves the event unconsumed, so the touched view still handles it normally,
     * for example scrolling or clicking, while the detector only watches.
     */
    private View.OnTouchListener swipeListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            gestureDetector.onTouchEvent(event);
            return false;
        }
    };

    /**
     * Decides direction by horizontal distance and speed after rejecting flings that drift too far
     * vertically, and always returns false so the fling is never reported as consumed.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            // GestureDetector can pass a null first event when it has no matching down event, so
            // such flings are ignored.
            if (e1 == null || e2 == null)
                return false;
            if (Math.abs(e1.getY() - e2.getY()) > SWIPE_Y_MAX_DISTANCE)
                return false;

            if (Math.abs(e2.getY() - e1.getY()) > SWIPE_Y_MAX_DISTANCE)
                return false;

            // Right-to-left movement means forward: for example from x=300 to x=250 the distance
            // is 50 > 40, and with velocityX -800 the speed is 800 > 200, so the wizard advances
            // unless child 3 is shown; forward swipes are not used to leave child 3.
            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                if (viewFlipper.getDisplayedChild() != 3) {
                    showNext();
                }

            }
            else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                // Left-to-right movement goes back one step, except on the first step where there
                // is nothing before it.
                if (viewFlipper.getDisplayedChild() != 0) {
                    showPrevious();
                }
            }

            return false;

        }
    }

    /**
     * Writes the step title into the activity's static top-bar TextView; an index outside 0 to 4
     * leaves the current title in place.
     */
    private void setTopText() {

        if (viewFlipper.getDisplayedChild() == 0) {
            MainFragmentActivity.topBarTitleTv
                    .setText(App.data.translation.registerDamagePageNavigationHeaderTimeAndPlace);
        }

        if (viewFlipper.getDisplayedChild() == 1) {
            MainFragmentActivity.topBarTitleTv
                    .setText(App.data.translation.registerDamagePageNavigationHeaderDamageType);
        }

        if (viewFlipper.getDisplayedChild() == 2) {
            MainFragmentActivity.topBarTitleTv
                    .setText(App.data.translation.registerDamagePageNavigationHeaderCounterpartAndWitnesses);
        }

        if (viewFlipper.getDisplayedChild() == 3) {
            MainFragmentActivity.topBarTitleTv
                    .setText(App.data.translation.registerDamagePageNavigationHeaderDamagePlacement);
        }

        if (viewFlipper.getDisplayedChild() == 4) {
            MainFragmentActivity.topBarTitleTv
                    .setText(App.data.translation.registerDamagePageNavigationHeaderMyData);
        }

    }


    /**
     * Lets code holding this fragment reach BaseFragment's back handling directly, skipping the
     * step-by-step onBackClicked override below.
     */
    public void superOnBackClicked() {
        super.onBackClicked();

    }

    /**
     * Returns the last step to its pre-send state: the progress panel and send button are hidden
     * and the counter goes back to 0.
     */
    private void resetStep5() {
        uploadContentRl.setVisibility(View.GONE);
        sendEmailFl.setVisibility(View.GONE);
        uploadCounterCv.updateProgress(0);

    }

    /**
     * Asks whether to delete the report; only the right-hand "yes" button acts, by sending a local
     * "update_areas" broadcast, and the dialog cannot be cancelled by tapping outside.
     */
    public void showConfirmDeleteDialog() {
        new TwoButtonsDialog(
                getActivity(),
                App.data.translation.alertDeleteDamageHeader,
                App.data.translation.alertViewDeleteDamageBody,
                App.data.translation.utilCancel,
                App.data.translation.utilYes,
                new NBasicAlertDialog.NBasicAlertDialogListener() {

                    @Override
                    public void onRightBtnClicked() {
                        Intent intent = new Intent("update_areas");
                        LocalBroadcastManager.getInstance(getActivity())
                                .sendBroadcast(intent);
                    }

                    @Override
                    public void onLeftBtnClicked() {
                    }
                }).setCancelable(false);
    }



    /**
     * Left empty because onCreateView inflates and finds this fragment's views itself.
     */
    @Override
    public void initResources(View v) {

    }

    /**
     * Returns 0 because the layout is inflated directly in onCreateView instead of by resource id
     * through BaseFragment.
     */
    @Override
    public int getLayoutResource() {

        return 0;
    }

    /**
     * Uses views found in onCreateView, so it needs to run after it.
     */
    @Override
    public void setFragment() {
        sendEmailBtn.setText(App.data.translation.registerDamagePageSendToMail);

        discardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showConfirmDeleteDialog();
            }
        });

        // Steps 0 to 3 simply advance. On step 4 a finished upload, progress 100 or more, resets
        // the step and leaves through the activity's back handling, and showNext still runs
        // afterwards in every case.
        nextIbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                if (viewFlipper.getDisplayedChild() == 0) {
                    showNext();
                }
                else if (viewFlipper.getDisplayedChild() == 1) {
                    showNext();
                }
                else if (viewFlipper.getDisplayedChild() == 2) {
                    showNext();
                }
                else if (viewFlipper.getDisplayedChild() == 3) {
                    showNext();
                }
                else if (viewFlipper.getDisplayedChild() == 4) {
                    NLog.l();
                    // Upload finished: reset the last step and leave the flow
                    if (uploadCounterCv.getProgress() >= 100) {
                        resetStep5();
                        try {
                            viewFlipper.findViewById(R.id.reporting_fragment5).setVisibility(View.VISIBLE);
                        }
                        catch (Exception e) {
                        }

                        setTopText();

                        getActivity().onBackPressed();
                    }

                    showNext();
                }

                // The map is kept only on the first step; after any move past it, it is hidden,
                // and showNext or showPrevious re-show it when child 0 comes back.
                if (viewFlipper.getDisplayedChild() > 0) {
                    try {
                        viewFlipper.findViewById(R.id.reporting_map).setVisibility(View.GONE);
                    }
                    catch (Exception e) {
                    }
                }
                updateBottomIndicators();
            }
        });

        // Sending happens only when validateEntries passes; it then starts the upload, shows the
        // sending title and locks the next button until onSuccess re-enables it.
        sendEmailFl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (validateEntries()) {
                    uploadReport();

                    MainFragmentActivity.topBarTitleTv
                            .setText(App.data.translation.registerDamagePageNavigationHeaderSendingMail);
                    nextIbtn.setEnabled(false);
                    sendEmailFl.setVisibility(View.GONE);
                    uploadContentRl.setVisibility(View.VISIBLE);
                    uploadCounterCv.setTimeToLastValue();
                }
            }
        });

        uploadCounterCv.setTimeToLastValue();
        // Sizes the counter's height from the screen width minus twice its parent's left padding,
        // for example 1080 - 2 * 40 = 1000, which matches the width available inside symmetric
        // padding.
        uploadCounterCv.getLayoutParams().height = NScreenParameters.screenWidth
                - ((View) uploadCounterCv.getParent()).getPaddingLeft() * 2;

        uploadCounterCv.setVisibility(View.INVISIBLE);
        uploadCounterCv.setVisibility(View.VISIBLE);

        try {
            if (viewFlipper.getDisplayedChild() == 0) {
                viewFlipper.findViewById(R.id.reporting_map).setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e) {
        }

        App.setFont('r', sendEmailBtn);
    }

    /**
     * Returns true when the back press was handled by moving within the wizard and false on the
     * first step, leaving that press to the caller.
     */
    @Override
    public boolean onBackClicked() {

        if (viewFlipper.getDisplayedChild() > 0) {

            // Going back to step 0 shows the map again and calls step1Fragment.onResume directly
            // to restart its updates.
            if (viewFlipper.getDisplayedChild() == 1) {
                try {
                    viewFlipper.findViewById(R.id.reporting_map).setVisibility(View.VISIBLE);
                }
                catch (Exception e) {

                }
                step1Fragment.onResume();
            }
            if (viewFlipper.getDisplayedChild() == 3) {
                if (discardBtn.getVisibility() == View.VISIBLE) {
                    discardBtn.setVisibility(View.GONE);
                }
            }

            // On the last step with the upload panel showing, back first closes the panel and
            // re-enables next instead of changing step; the next back press then goes to the
            // previous step.
            if (viewFlipper.getDisplayedChild() == 4 && uploadContentRl.getVisibility() == View.VISIBLE) {
                nextIbtn.setEnabled(true);
                uploadContentRl.setVisibility(View.GONE);
            }
            else {

                showPrevious();
            }

            setTopText();
            updateBottomIndicators();
        }
        else {
            return false;
        }
        return true;
    }

    /**
     * Only checks that the email field on child 4 is non-empty; a string of spaces has a length
     * above 0 and passes, and if the field is not found the method returns true.
     */
    public boolean validateEntries() {

        EditText emailEt = (EditText) viewFlipper.getChildAt(4).findViewById(
                R.id.email_et);

        // On failure the error is set on the field, its collapsed "my data" section is expanded so
        // the field can be seen, and focus moves there.
        if (emailEt != null
                && emailEt.getEditableText().toString().length() == 0) {

            emailEt.setError(App.data.translation.registerDamagePageSendingMailErrorMissingEmailHeader);
            LinearLayout mydataChildrenLl = (LinearLayout) viewFlipper
                    .getChildAt(4).findViewById(R.id.step5_mydata_children_ll);

            if (mydataChildrenLl.getVisibility() == View.GONE)
                mydataChildrenLl.setVisibility(View.VISIBLE);

            emailEt.requestFocus();

            return false;
        }
        else {
            if (emailEt != null) emailEt.setError(null);
        }
        return true;
    }

    /**
     * A selected index of -1 means no damage type was chosen; a toast asks for one and the method
     * returns false.
     */
    private boolean validateType() {
        ReportingStep2Fragment rs2f = (ReportingStep2Fragment) getFragmentManager()
                .findFragmentById(R.id.reporting_fragment2);

        if (rs2f.getSelectedTypeIndex() == -1) {
            NToast.execute(getActivity(), App.data.translation.reportStep2ChooseDamageTypeToast);
            return false;
        }
        return true;
    }

    Handler mHandler = new Handler();

    /**
     * Runs on the UI thread, from the send button or a retry; the counter reset goes through
     * runOnUiThread, which runs it at once there.
     */
    private void uploadReport() {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                uploadCounterCv.setStartPercentage(0);
            }
        });

        // The upload task reports percentages through this callback, which passes each value on to
        // progressHandler as the message's what field.
        UploadDataProgress mUploadDataProgress = new UploadDataProgress() {

            @Override
            public void progress(final int percentage) {
                progressHandler.sendEmptyMessage(percentage);
            }
        };

        // The car data comes from the step 5 fragment; the listener below separates success from
        // the unauthorised, error and connection-error cases, and all three failure cases show the
        // same no-internet dialog whose retry button calls uploadReport again.
        new PostReportAsync(getActivity(), step5Fragment.getCar(), true,
                mUploadDataProgress, new NAsyncWithAuthendication.NAsyncWithAuthendicationListener() {
                    @Override
                    public void onUnAutherized(int statusCode) {
                        new TwoButtonsDialog(
                                getActivity(),
                                App.data.translation.utilNoInternetHeader,
                                App.data.translation.utilNoInternetContent,
                                App.data.translation.utilNoInternetCancelButton,
                                App.data.translation.utilNoInternetTryAgainButton,
                                new NBasicAlertDialog.NBasicAlertDialogListener() {

                                    @Override
                                    public void onRightBtnClicked() {
                                        // Each "try again" starts a completely new upload attempt
                                        // from the UI thread. The dialog cannot be cancelled by
                                        // tapping outside, and the left button leaves the flow as
                                        // it is.
                                        uploadReport();

                                    }

                                    @Override
                                    public void onLeftBtnClicked() {
                                    }
                                }).setCancelable(false);

                    }

                    @Override
                    public void onSuccess(int statusCode) {

                        NGoogleAnalytics.trackView(getActivity(),
                                "Registrer Skade Success");
                        // The counter is forced to 100 on success regardless of the last reported
                        // percentage, which is what the next button's "progress >= 100" check on
                        // step 4 relies on.
                        progressHandler.sendEmptyMessage(100);

                        // Marks the upload as done for showNext.
                        succesupload = true;
                        NLog.d(TAG, "Succes bool=" + succesupload);

                        nextIbtn.setEnabled(true);
                    }

                    @Override
                    public void onError(int statusCode) {
                        NLog.e(TAG, "onError code=" + statusCode);

                        new TwoButtonsDialog(
                                getActivity(),
                                App.data.translation.utilNoInternetHeader,
                                App.data.translation.utilNoInternetContent,
                                App.data.translation.utilNoInternetCancelButton,
                                App.data.translation.utilNoInternetTryAgainButton,
                                new NBasicAlertDialog.NBasicAlertDialogListener() {

                                    @Override
                                    public void onRightBtnClicked() {
                                        uploadReport();

                                    }

                                    @Override
                                    public void onLeftBtnClicked() {
                                    }
                                }).setCancelable(false);
                    }

                    @Override
                    public void onConnectionError(int statusCode) {
                        NLog.e(TAG, "onConnectionError code=" + statusCode);

                        new TwoButtonsDialog(
                                getActivity(),
                                App.data.translation.utilNoInternetHeader,
                                App.data.translation.utilNoInternetContent,
                                App.data.translation.utilNoInternetCancelButton,
                                App.data.translation.utilNoInternetTryAgainButton,
                                new NBasicAlertDialog.NBasicAlertDialogListener() {

                                    @Override
                                    public void onRightBtnClicked() {
                                        uploadReport();

                                    }

                                    @Override
                                    public void onLeftBtnClicked() {
                                    }
                                }).setCancelable(false);
                    }

                    @Override
                    public void onAlways() {
                    }
                }).execute();
    }

    /**
     * Colours indicators 2 to 5 by the current index: an indicator is "selected" once the flipper
     * is past its position, so at child 2 indicators 2 and 3 are selected and 4 and 5 are dark.
     */
    public void updateBottomIndicators() {
        if (viewFlipper.getDisplayedChild() > 0) {
            indicator2Fl.setBackgroundColor(getResources().getColor(R.color.color_pink_selected));
        }
        else {
            indicator2Fl.setBackgroundColor(getResources().getColor(R.color.color_pink_dark));
        }

        if (viewFlipper.getDisplayedChild() > 1) {
            indicator3Fl.setBackgroundColor(getResources().getColor(R.color.color_pink_selected));
        }
        else {
            indicator3Fl.setBackgroundColor(getResources().getColor(R.color.color_pink_dark));
        }

        if (viewFlipper.getDisplayedChild() > 2) {
            indicator4Fl.setBackgroundColor(getResources().getColor(R.color.color_pink_selected));
        }
        else {
            indicator4Fl.setBackgroundColor(getResources().getColor(R.color.color_pink_dark));
        }
        if (viewFlipper.getDisplayedChild() > 3) {
            indicator5Fl.setBackgroundColor(getResources().getColor(R.color.color_pink_selected));
        }
        else {
            indicator5Fl.setBackgroundColor(getResources().getColor(R.color.color_pink_dark));
        }

        // The send button belongs only to the last step, and the discard button is hidden whenever
        // that step is shown.
        if (viewFlipper.getDisplayedChild() == 4) {
            sendEmailFl.setVisibility(View.VISIBLE);
            discardBtn.setVisibility(View.GONE);
        }
        else {
            sendEmailFl.setVisibility(View.GONE);
        }

    }

    /**
     * Static entry point that other code can use to toggle the discard button without a reference
     * to this fragment.
     */
    public static void showDiscardButton(boolean show) {
        if (show) discardBtn.setVisibility(View.VISIBLE);
        else discardBtn.setVisibility(View.GONE);

    }

    /**
     * Results delivered to this fragment are handed to the registered listener when one is set,
     * otherwise only logged, and are then passed to the superclass in both cases.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        NLog.e(TAG, "onActivityResult");
        if(parentActivityResultListener!=null){
            parentActivityResultListener.onParentActivityResult(requestCode, resultCode, data);
        }else{
            NLog.e(TAG,"noActivityResultListener registered");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public OnParentActivityResultListener getParentActivityResultListener() {
        return parentActivityResultListener;
    }

    public void setParentActivityResultListener(
            OnParentActivityResultListener parentActivityResultListener) {
        NLog.e(TAG, "Setting ParentActivityResultListener");
        this.parentActivityResultListener = parentActivityResultListener;
    }

    /**
     * Created on the thread that builds the fragment, so updateProgress runs on that thread's
     * looper; the percentage travels in msg.what, for example progress(42) becomes
     * updateProgress(42).
     */
    Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            uploadCounterCv.updateProgress(msg.what);
        }
    };
}
