/*
 * Hosts every screen of the app as a fragment swapped into one container, with a shared title bar
 * above it. Each click handler logs an analytics view, sets the title from translated text, and
 * replaces the current fragment, adding it to the back stack. Some screens also show a help
 * overlay, but only the first time, remembered by a boolean in shared preferences under the
 * overlay's key. The menu fragment sits at the root of the stack: back presses pop towards it, and
 * a "GO_TO_MENU" broadcast clears the whole stack to it.
 */
package dk.melnenix.bilen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import dk.melnenix.bilen.accidentguide.AccidentHelpFragment;
import dk.melnenix.bilen.baseactivities.BaseFragment;
import dk.melnenix.bilen.baseactivities.BaseFragmentActivity;
import dk.melnenix.bilen.emergencyroom.EmergencyRoomsFragment;
import dk.melnenix.bilen.glassdamage.GlassDamageFragment;
import dk.melnenix.bilen.menu.MenuFragment;
import dk.melnenix.bilen.mydata.EnablePushReceiver;
import dk.melnenix.bilen.mydata.MyDataFragment;
import dk.melnenix.bilen.phonenumbers.PhonenumbersFragment;
import dk.melnenix.bilen.repairshops.RepairshopsMapFragment;
import dk.melnenix.bilen.reporting.ReportingFragment;
import dk.melnenix.bilen.roadhelp.RoadHelpFragment;
import dk.melnenix.bilen.tips.TipsFragment;
import dk.melnenix.bilen.tips.TipsWebViewsFragment;
import dk.taltaren.base.NBaseFragment;
import dk.taltaren.controllers.NSpamController;
import dk.taltaren.controllers.analytics.NGoogleAnalytics;
import dk.taltaren.controllers.versionsandcrashes.NVersionAndCrash;
import dk.taltaren.utils.NLog;

public class MainFragmentActivity extends BaseFragmentActivity {
    /**
     * Static, so other classes reach the about web view without an activity reference; it is only
     * set once onCreate has run.
     */
    public static WebView         aboutWv;
    /**
     * Container id assigned in onCreate and then used by every fragment transaction and by the
     * back-key lookup.
     */
    protected static int          fragmentResource;
    private ImageView             fragmentOverlayNewText;
    private ImageView             fragmentOverlayweatherserviceText;

    private static final String   TAG = MainFragmentActivity.class.getSimpleName();

    private FrameLayout           overlayFl;

    private LinearLayout          aboutParentLl;
    /**
     * Static so the static setMenuVisibility can reach it; it stays null until onCreate has run.
     */
    private static LinearLayout   topBar;
    public static TextView        topBarTitleTv;

    private LinearLayout          overlayParentLl;

    /**
     * Each fragment is created once per activity and reused each time its screen opens;
     * onReporting and onRepairShop instead build a new fragment on every call.
     */
    private MenuFragment          mMenuFragment              = new MenuFragment();
    private MyDataFragment        mMyDataFragment            = new MyDataFragment();
    private TipsFragment          mTipsFragment              = new TipsFragment();
    private TipsWebViewsFragment  mTipsWebViewsFragment      = new TipsWebViewsFragment();
    private PhonenumbersFragment  mPhonenumbersFragment      = new PhonenumbersFragment();
    private RoadHelpFragment      mHelpFragment              = new RoadHelpFragment();
    private RepairshopsMapFragment mRepairshopsFragment      = new RepairshopsMapFragment();
    private GlassDamageFragment   mGlassDamageFragment       = new GlassDamageFragment();
    private EmergencyRoomsFragment mEmergencyRoomsFragment   = new EmergencyRoomsFragment();
    private AccidentHelpFragment  mAccidentHelpFragment      = new AccidentHelpFragment();
    
    /**
     * True until backToMenu first runs, and read through getFirstTimeMyData.
     */
    private boolean firstTimeShowMyData = true;
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_main);

        Intent i = getIntent();
        // Extras are null when the activity is launched without any, so START_IN_MYDATA then stays
        // false.
        Bundle extras = i.getExtras();
        boolean startInMyData = false;
        if(extras != null){
            startInMyData = extras.getBoolean("START_IN_MYDATA", false);
        }
        
        registerGoToMenuBroadCastReciever();
        registerExtraBroadCastReciever("ENABLE_PUSH", new EnablePushReceiver());
        
        // The container id and views must be looked up before init, which commits the menu
        // fragment into the container and may show the menu overlay.
        fragmentResource = R.id.fragment_main_container_fl;
        topBar = (LinearLayout) findViewById(R.id.main_title_bar_ll);
        topBarTitleTv = (TextView) findViewById(R.id.main_title_bar_title_tv);
        aboutParentLl = (LinearLayout) findViewById(R.id.about_btn_parent_ll);
        aboutWv = (WebView) findViewById(R.id.main_info_webview_wv);
        overlayParentLl = (LinearLayout) findViewById(R.id.main_overlay_parent_ll);
        overlayFl = (FrameLayout) findViewById(R.id.main_overlay_fl);
        fragmentOverlayNewText = (ImageView) findViewById(R.id.fragment_main_overlay_new_text_iv);
        fragmentOverlayweatherserviceText = (ImageView) findViewById(R.id.fragment_main_overlay_weatherservice_text_iv);
        
        init();

        // This runs after init, so My Data replaces the menu and lands on the back stack, and back
        // returns to the menu.
        if(startInMyData){
            onMyData(null);
        }
    }

    /**
     * Click handler: the view argument is not read, which is why onCreate can pass null.
     */
    public void onMyData(View v) {
        NGoogleAnalytics.trackView(this, "Mine Data");
        topBarTitleTv.setText(App.data.translation.myDataPageNavigationHeader);
        replaceFragment(mMyDataFragment, null);
        showOverlay("OVERLAY_MYDATA"); 
    }

    public void onTips(View v) {
        NGoogleAnalytics.trackView(this, "Tips til Bilen");
        topBarTitleTv.setText(App.data.translation.carTipsPageNavigationHeader);
        replaceFragment(mTipsFragment, null);
    }

    /**
     * Called from code rather than a click, so it takes no view and logs no analytics view.
     */
    public void onTipsWebviews() {
        topBarTitleTv.setText(App.data.translation.carTipsPageNavigationHeader);
        replaceFragment(mTipsWebViewsFragment, null);
    }

    public void onPhoneNumbers(View v) {
        NGoogleAnalytics.trackView(this, "Vigtige Tlf. Numre");
        topBarTitleTv.setText(App.data.translation.importantTelephoneNumbersPageNavigationHeader);
        replaceFragment(mPhonenumbersFragment, null);
    }

    public void onGlassDamage(View v) {
        NGoogleAnalytics.trackView(this, "Glas Skade");
        topBarTitleTv.setText(App.data.translation.glassPageHeaderTitle);
        replaceFragment(mGlassDamageFragment, null);
    }

    public void onFindEmergency(View v) {
        NGoogleAnalytics.trackView(this, "Skadestue");
        topBarTitleTv.setText(App.data.translation.emergencyRoomPageNavigationHeaderTitle);
        replaceFragment(mEmergencyRoomsFragment, null);
        
    }

    public void onRoadHelp(View v) {
        NGoogleAnalytics.trackView(this, "Vejhjælp");
        topBarTitleTv.setText(App.data.translation.breakdownAssistancePageInformationHeader);
        replaceFragment(mHelpFragment, null);
        showOverlay("OVERLAY_ROADHELP"); 
    }

    public void onAccident(View v) {
        NGoogleAnalytics.trackView(this, "Ved Ulykke");
        topBarTitleTv.setText(App.data.translation.accidentPageNavigationHeader);
        replaceFragment(mAccidentHelpFragment, null);
    }

    public void onReporting(View v) {
        NGoogleAnalytics.trackView(this, "Registrer Skade");
        topBarTitleTv.setText(App.data.translation.registerDamagePageNavigationHeaderTimeAndPlace);
        
        // The address is reset to an empty string and the timestamp to 0, the same "not set" value
        // that init checks for.
        updateDataField("STEP1_ADDRESS", "");
        // The cast to long makes 0 box to Long, which selects the Long overload of updateDataField
        // rather than the String one.
        updateDataField("CRASH_TIMESTAMP", (long) 0);
        
        // Counterparties, witnesses, surroundings photos and the damage areas from an earlier
        // report are cleared so they do not carry into this one.
        App.data.getCounterpartyList().clear();
        App.data.getWitnessesList().clear();
        App.data.getSurroundingsImages().clear();
        
        App.data.clearCar1AreaContainers();
        App.data.clearCar2AreaContainers();
        
        replaceFragment(new ReportingFragment(), null);
        showOverlay("OVERLAY_REPORTING_STEP1"); 
    }

    public void onRepairShop(View v) {
        NGoogleAnalytics.trackView(this, "Fordelsværksteder");
        topBarTitleTv.setText(App.data.translation.carShopPageNavigationHeader);
        replaceFragment(new RepairshopsMapFragment(), null);
        showOverlay("OVERLAY_REPAIRSHOPS"); 
    }
    
    // Shows the help overlay for the given screen only the first time it is opened
    private void showOverlay(String overlay){
        boolean alreadyshown = App.sharePreferences.getBoolean(overlay, false);
        NLog.d(TAG, "Overlay:"+overlay+", alreadyshown"+alreadyshown);
        if(!alreadyshown){
            if(overlay.equals("OVERLAY_REPORTING_STEP1")){
                overlayFl.setBackgroundResource(R.drawable.overlay_repoting_step1_9p);    
            } else if(overlay.equals("OVERLAY_REPAIRSHOPS")){
                overlayFl.setBackgroundResource(R.drawable.overlay_repairshops_9p);
            } else if(overlay.equals("OVERLAY_MENU")){
                overlayFl.setBackgroundResource(R.drawable.overlay_menu_9p);
                fragmentOverlayNewText.setVisibility(View.VISIBLE);
            } else if(overlay.equals("OVERLAY_ROADHELP")){
                overlayFl.setBackgroundResource(R.drawable.overlay_roadhelp_9p);
            } else if(overlay.equals("OVERLAY_MYDATA")){
                // ARGB colour: alpha 0xaa over black, so a dimmed see-through layer.
                overlayFl.setBackgroundColor(0xaa000000);
                fragmentOverlayweatherserviceText.setVisibility(View.VISIBLE);
            }
    
            overlayParentLl.setVisibility(View.VISIBLE);
            // The flag is stored when the overlay is shown, not when it is dismissed, so leaving
            // the screen without tapping still counts as seen.
            storeShownOverlay(overlay);
        }
    }
    
    public boolean getFirstTimeMyData(){
        return firstTimeShowMyData;
    }
    
    private void storeShownOverlay(String overlay){
        SharedPreferences.Editor editor = App.sharePreferences.edit();
        editor.putBoolean(overlay, true);
        // commit writes synchronously; its boolean result is ignored.
        editor.commit();
    }
    
    /**
     * Also hides both text images, because showOverlay makes them visible but never hides them
     * itself.
     */
    public void onOverlayClick(View v){
        overlayParentLl.setVisibility(View.GONE);
        fragmentOverlayNewText.setVisibility(View.GONE);
        fragmentOverlayweatherserviceText.setVisibility(View.GONE);
    }

    /**
     * Needs onCreate to have set topBar first, or this throws a NullPointerException.
     */
    public static void setMenuVisibility(int visibility) {
        topBar.setVisibility(visibility);
    }

    public void backToMenu(View v) {
        // Popping with a null name and the inclusive flag removes every back-stack entry, leaving
        // the menu fragment that init committed without a back-stack entry.
        getSupportFragmentManager().popBackStack(null,
                FragmentManager.POP_BACK_STACK_INCLUSIVE);

        // v is null when this is called from the broadcast receiver, so keyboard hiding is skipped
        // there.
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        
        firstTimeShowMyData = false;
    }

    
    public int getFragmentContainer() {
        return fragmentResource;
    }
    
    
    /**
     * Arguments are set only when data is given. The four animations are enter, exit, pop-enter
     * and pop-exit, and addToBackStack lets back undo the replace.
     */
    public void replaceFragment(BaseFragment newFragment, Bundle data) {
        if(data != null){
            newFragment.setArguments(data);
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(
                R.anim.transition_drag_right, R.anim.transition_push_left,
                R.anim.transition_drag_left, R.anim.transition_push_right);
        ft.replace(fragmentResource, newFragment);
        ft.addToBackStack(null);
        ft.commit();
    }
        /**
         * Uses add instead of replace, so the current fragment stays underneath while the new one
         * slides up from the bottom; back removes it again.
         */
        public void slideUpFragment(BaseFragment newFragment, Bundle data) {
        if(data != null){
            newFragment.setArguments(data);
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(
                R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom,
                R.anim.slide_out_to_bottom, R.anim.slide_out_to_bottom);
        ft.add(fragmentResource, newFragment);
        ft.addToBackStack(null);
        ft.commit();
    }
    @Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // Check for a new version at most once a day
        if(NSpamController.getInstance().isReady("NEW_VERSION_DIALOG_SHOWED")){
            // mActivity comes from the base activity; the check runs before the time is recorded
            // by spamControll.
            NVersionAndCrash.getInstance().checkForEverything(mActivity, App.getInstance().HOCKEY_API);
            // 86400000 ms = 24 × 60 × 60 × 1000, one day.
            NSpamController.getInstance().spamControll(86400000L, "NEW_VERSION_DIALOG_SHOWED");
        }
    }
    private void init() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Not added to the back stack, so the menu is the root: with an empty stack, back falls
        // through to the default behaviour.
        ft.replace(fragmentResource, mMenuFragment);
        ft.commit();
        
        showOverlay("OVERLAY_MENU");
        App.setFont('r', topBarTitleTv);
        
        // A value of 0 means no crash time has been stored; the current time goes in, in seconds.
        if(App.sharePreferences.getLong("CRASH_TIMESTAMP", 0) == 0){
            SharedPreferences.Editor editor = App.sharePreferences.edit();
            // Stored as seconds since the epoch; for example, 1700000000123 ms becomes 1700000000.
            editor.putLong("CRASH_TIMESTAMP", System.currentTimeMillis()/1000);
            editor.commit();
        }
    } 
    

    public void showAboutButton(boolean show) {
        // Toggles the about button's parent between visible and GONE, so it takes no layout space
        // when hidden.
        if (show) {
            aboutParentLl.setVisibility(View.VISIBLE);
        } else {
            aboutParentLl.setVisibility(View.GONE);
        }
    }

    public void showAboutView(View v) {
        // Acts as a toggle. When the view is hidden, the web view is configured and the HTML
        // string from App.data is loaded into it. When it is shown, it is hidden again and the
        // title is set to the My Data header.
        if (aboutWv.getVisibility() == View.GONE) {
            NGoogleAnalytics.trackView(this, "Betingelser");
            aboutWv.setWebChromeClient(new WebChromeClient());
            aboutWv.getSettings().setPluginState(WebSettings.PluginState.ON);
            aboutWv.getSettings().setJavaScriptEnabled(true);
            aboutWv.getSettings().setLoadWithOverviewMode(false);
            aboutWv.getSettings().setUseWideViewPort(false);
            aboutWv.getSettings().setDefaultFontSize(16);
            // A scale of 0 leaves the initial zoom to the WebView default.
            aboutWv.setInitialScale(0);
            // A null encoding argument is passed alongside the "text/html" MIME type.
            aboutWv.loadData(App.data.aboutPageContent, "text/html", null);
            aboutWv.setVisibility(View.VISIBLE);
            topBarTitleTv.setText(App.data.aboutPageHeader);
        } else {
            aboutWv.setVisibility(View.GONE);
            topBarTitleTv.setText(App.data.translation.myDataPageNavigationHeader);
        }

    }
    
    
    @Override
    public void onBackPressed() {
        // While an overlay is visible, back only closes it, with its text images, as a tap does.
        if (overlayParentLl.getVisibility() == View.VISIBLE) {
            onOverlayClick(null);
        } else {
            FragmentManager manager = getSupportFragmentManager();
            // The current fragment in the container is asked first; onBackClicked returning true
            // means it consumed the back press. If the container holds no fragment, nothing
            // happens.
            if (manager.getBackStackEntryCount() > 0) {
                NBaseFragment mFragment = (NBaseFragment) manager.findFragmentById(fragmentResource);
                if (mFragment != null) {
                    // Pop only if the fragment did not handle back itself
                    if (mFragment.onBackClicked() == false) {
                        manager.popBackStack();
                    }
                }
            } else {
                // An empty stack means the root menu is showing, so the default behaviour applies.
                super.onBackPressed();
            }
        }
    }
    
 
    
    /**
     * A "GO_TO_MENU" broadcast runs backToMenu with a null view. A failure to register is printed,
     * so onCreate continues without the receiver.
     */
    protected void registerGoToMenuBroadCastReciever() {
        BroadcastReceiver goToMenuReciever = new BroadcastReceiver() {
            @Override
            public void onReceive(Context mContext, Intent mIntent) {
                backToMenu(null);
            }
        };
    
        try {
            registerExtraBroadCastReciever("GO_TO_MENU", goToMenuReciever);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * The two overloads each write one preference and commit it immediately.
     */
    private void updateDataField(String KEY, String VALUE){
        SharedPreferences.Editor editor = App.sharePreferences.edit();
        editor.putString(KEY, VALUE);
        editor.commit();
    }
    
    private void updateDataField(String KEY, Long VALUE){
        SharedPreferences.Editor editor = App.sharePreferences.edit();
        editor.putLong(KEY, VALUE);
        editor.commit();
    }
    
}
