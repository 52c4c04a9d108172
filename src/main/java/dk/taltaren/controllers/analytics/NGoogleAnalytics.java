package dk.taltaren.controllers.analytics;

import android.app.Activity;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import dk.taltaren.base.NBaseApplication;
import dk.taltaren.utils.NLog;

import java.util.HashMap;
import java.util.Map;

/**
 * NGoogleAnalytics<br>
 * <br>
 * Description:<br>
 * Wraps the EasyTracker calls so that tracking is skipped when no analytics
 * API is configured and tracking errors are logged instead of thrown.<br>
 * <br>
 * Setup:<br>
 * <ul>
 * <li>Set up your application in NBaseApplication, and you should be good to
 * go</li>
 * </ul>
 */
public class NGoogleAnalytics {
	private static final String TAG = NGoogleAnalytics.class.getName();
	/**
	 * This message is logged by every catch block in this class, whatever exception was actually
	 * caught.
	 */
	private static String contextMissingError = "Tracking failed! EasyTracker's context is null. Remember to call EasyTracker.getTracker().setContext(context) before NGoogleAnalytics.trackView()." + "This error is probably caused by receiving a push after the app has been force-closed. Therefore it needs the setContext(context) call in order to track properly. (Check your push-receiver-class)";

	/**
	 * Call this in every of your activities<br>
	 * Checks for available analytics lib
	 * 
	 * @param mActivity
	 *            The activity that should track
	 */
	public static void onStart(Activity mActivity) {
		// This call is not inside a try, so an exception from getInstance() or activityStart
		// reaches the caller. Nothing is logged when the API is null.
		if (NBaseApplication.getInstance().GOOGLE_ANALYTICS_API != null) {
			EasyTracker.getInstance(mActivity).activityStart(mActivity);
		}
	}

	/**
	 * Call this in every of your activities<br>
	 * Checks for available analytics lib
	 * 
	 * @param mActivity
	 *            The activity that should track
	 */
	public static void onStop(Activity mActivity) {
		// This should be paired with onStart on the same activity. Like onStart, it does nothing
		// when GOOGLE_ANALYTICS_API is null.
		if (NBaseApplication.getInstance().GOOGLE_ANALYTICS_API != null) {
			EasyTracker.getInstance(mActivity).activityStop(mActivity);
		}
	}

	/**
	 * Track pageviews through this one
	 * 
	 * @param mActivity
	 *            Activity the track should be attached too, preferably the one
	 *            that called the trackView method
	 * @param screenName
	 *            A clear and understandable name for the view (preferably in
	 *            your google analytics propery)
	 */
	public static void trackView(Activity mActivity, String screenName) {
		try {
			if (NBaseApplication.getInstance().GOOGLE_ANALYTICS_API != null) {
				Tracker v3EasyTracker = EasyTracker.getInstance(mActivity);
				// A value set on the tracker stays there, so later hits from the same tracker also
				// carry this screen name until it is set again.
				v3EasyTracker.set("&cd", screenName);
				// This sends an app view hit, which takes its screen name from the "&cd" value set
				// just above.
				v3EasyTracker.send(MapBuilder.createAppView().build());
			} else {
				// Error handling
				NLog.e(TAG + " trackView", "GOOGLE_ANALYTICS_API is null");
			}
		} catch (Exception e) {
			// Any exception inside the try ends here, including ones from
			// NBaseApplication.getInstance(). The warning always names the missing context, even
			// when the cause was something else.
			NLog.w(TAG, contextMissingError);
			// The exception is logged and swallowed, so the declared throws Exception never
			// reaches callers from inside this block.
			NLog.e(e);
		}
	}

	/**
	 * Track button presses. Sends an event with the category "ui_action" and
	 * the action "button_press"
	 * 
	 * @param mActivity
	 *            Activity the track should be attached too, preferably the one
	 *            that called the trackUIActionButtonPress method
	 * @param label
	 *            Your clear button name
	 * @param value
	 *            Add value or set 1 as default value
	 * @throws Exception
	 */
	public static void trackUIActionButtonPress(Activity mActivity, String label, long value) throws Exception {
		try {
			if (NBaseApplication.getInstance().GOOGLE_ANALYTICS_API != null) {
				// The category and action are fixed here, so only the label and value vary. For
				// example, label "save" with value 1 counts one press of that button.
				EasyTracker.getInstance(mActivity).send(MapBuilder.createEvent("ui_action", "button_press", label, value).build());
			} else {
				// Error handling
				NLog.e(TAG + " trackUIActionButtonPress", "GOOGLE_ANALYTICS_API is null");
			}
		} catch (Exception e) {
			NLog.w(TAG, contextMissingError);
			NLog.e(e);
		}
	}

	/**
	 * An action could be press, swipe etc. The event name should be left as
	 * generic as possible so that it can be reused in many contexts. <br>
	 * Action examples are: press, scroll, click, hover
	 * 
	 * @param mActivity
	 *            Activity the track should be attached too, preferably the one
	 *            that called the trackUIAction method
	 * @param action
	 *            <string>(required)</string>The type of action. <br>
	 * @param label
	 *            <string>(optional)</string> The label identifies the specific
	 *            button or view which was interacted with (listview, textfield,
	 *            scrollview)
	 * @param value
	 *            <integer>(optional)</integer> Any kind of integer. <br>
	 * @throws Exception
	 */
	public static void trackUIAction(Activity mActivity, String action, String label, long value) throws Exception {
		try {
			if (NBaseApplication.getInstance().GOOGLE_ANALYTICS_API != null) {

				// The category is always "ui_action", so these events are grouped with the button
				// presses above.
				EasyTracker.getInstance(mActivity).send(MapBuilder.createEvent("ui_action", action, label, value).build());

			} else {
				// Error handling
				NLog.e(TAG + " trackUIAction", "GOOGLE_ANALYTICS_API is null");
			}
		} catch (Exception e) {
			NLog.w(TAG, contextMissingError);
			NLog.e(e);
		}
	}

	/**
	 * <strong>This method allows you to customize the events you want to
	 * track</strong>
	 * 
	 * @param mActivity
	 *            Activity the track should be attached too, preferably the one
	 *            that called the track method
	 * @param category
	 *            <string>(optional)</string>
	 * @param action
	 *            <string>(required)</string>The type of action. <br>
	 * @param label
	 *            <string>(optional)</string> The label identifies the specific
	 *            button or view which was interacted with (listview, textfield,
	 *            scrollview)
	 * @param value
	 *            <integer>(optional)</integer> Any kind of integer. <br>
	 * @throws Exception
	 * 
	 */
	public static void track(Activity mActivity, String category, String action, String label, long value) throws Exception {
		try {
			if (NBaseApplication.getInstance().GOOGLE_ANALYTICS_API != null) {
				// The category is passed through unchanged, so a null category is handed straight
				// to MapBuilder.
				EasyTracker.getInstance(mActivity).send(MapBuilder.createEvent(category, action, label, value).build());
			} else {
				// Error handling
				NLog.e(TAG + " trackUIAction", "GOOGLE_ANALYTICS_API is null");
			}
		} catch (Exception e) {
			NLog.w(TAG, contextMissingError);
			NLog.e(e);
		}
	}

	/**
	 * Quick access to track a hit using a map
	 * 
	 * @param mActivity
	 *            The activity that is responsible for tracking
	 * @param type
	 *            The hit type, stored in the map under &t
	 * @param map
	 *            The parameters of the hit
	 * @throws Exception
	 */
	public static void trackMap(Activity mActivity, String type, HashMap<String, String> map) throws Exception {

		try {
			if (NBaseApplication.getInstance().GOOGLE_ANALYTICS_API != null) {
				// This writes into the caller's map, so the map keeps "&t" after the call and any
				// "&t" it already held is replaced.
				map.put("&t", type);
				// The map is sent as it is, so the caller's keys must already be valid hit
				// parameter names.
				EasyTracker.getInstance(mActivity).send(map);
			}
		} catch (Exception e) {
			NLog.w(TAG, contextMissingError);
			NLog.e(e);
		}
	}

	/**
	 * @param mActivity
	 *            The activity that is responsible for tracking
	 * @param type
	 *            The hit type, stored under &t
	 * @param key
	 *            The key of the first custom option
	 * @param value
	 *            The value of the first custom option
	 * @param key1
	 *            The key of the second custom option
	 * @param value1
	 *            The value of the second custom option
	 * @throws Exception
	 */
	public static void track(Activity mActivity, String type, final String key, final String value, final String key1, final String value1) throws Exception {
		// Key value for value/[dimension|metric] - this could be used for
		// gender, heightting number etc
		Map<String, String> map = new HashMap<String, String>() {
			{
				put(key, value);
				put(key1, value1);
				// The hit type goes in last, so it replaces any caller key that is also "&t". If
				// two keys are equal, the later put wins and the earlier value is dropped.
				put("&t", type);
			}
		};

		try {
			if (NBaseApplication.getInstance().GOOGLE_ANALYTICS_API != null) {
				EasyTracker.getInstance(mActivity).send(map);
			}

		} catch (Exception e) {
			NLog.w(TAG, contextMissingError);
			NLog.e(e);
		}
	}

	/**
	 * @param mActivity
	 *            The activity that is responsible for tracking
	 * @param type
	 *            The hit type, stored under &t
	 * @param key
	 *            The key of the first custom option
	 * @param value
	 *            The value of the first custom option
	 * @param key1
	 *            The key of the second custom option
	 * @param value1
	 *            The value of the second custom option
	 * @param key2
	 *            The key of the third custom option
	 * @param value2
	 *            The value of the third custom option
	 * @throws Exception
	 */
	public static void track(Activity mActivity, String type, final String key, final String value, final String key1, final String value1, final String key2, final String value2) throws Exception {
		// Key value for value/[dimension|metric] - this could be used for
		// gender, heightting number etc
		Map<String, String> map = new HashMap<String, String>() {
			{
				put(key, value);
				put(key1, value1);
				put(key2, value2);
				put("&t", type);
			}
		};

		try {
			if (NBaseApplication.getInstance().GOOGLE_ANALYTICS_API != null) {
				EasyTracker.getInstance(mActivity).send(map);
			}

		} catch (Exception e) {
			NLog.w(TAG, contextMissingError);
			NLog.e(e);
		}
	}

	/**
	 * @param mActivity
	 *            The activity that is responsible for tracking
	 * @param type
	 *            The hit type, stored under &t
	 * @param key
	 *            The key of the first custom option
	 * @param value
	 *            The value of the first custom option
	 * @param key1
	 *            The key of the second custom option
	 * @param value1
	 *            The value of the second custom option
	 * @param key2
	 *            The key of the third custom option
	 * @param value2
	 *            The value of the third custom option
	 * @param key3
	 *            The key of the fourth custom option
	 * @param value3
	 *            The value of the fourth custom option
	 * @throws Exception
	 */
	public static void track(Activity mActivity, String type, final String key, final String value, final String key1, final String value1, final String key2, final String value2, final String key3, final String value3) throws Exception {
		// Key value for value/[dimension|metric] - this could be used for
		// gender, heightting number etc
		Map<String, String> map = new HashMap<String, String>() {
			{
				put(key, value);
				put(key1, value1);
				put(key2, value2);
				put(key3, value3);
				put("&t", type);
			}
		};

		try {
			if (NBaseApplication.getInstance().GOOGLE_ANALYTICS_API != null) {
				EasyTracker.getInstance(mActivity).send(map);
			}

		} catch (Exception e) {
			NLog.w(TAG, contextMissingError);
			NLog.e(e);
		}
	}

	/**
	 * Handled errors
	 * 
	 * @param mActivity
	 *            Activity the track should be attached too, preferably the one
	 *            that called the trackError method
	 * @param description
	 *            Description of the error
	 * @param isFatal
	 *            If this is false it is just a message but will still be tracked as an exception
	 */
	public static void trackError(Activity mActivity, String description, boolean isFatal) {
		try {
			if (NBaseApplication.getInstance().GOOGLE_ANALYTICS_API != null) {
				// The hit records the description together with the fatal flag. A false flag still
				// sends an exception hit.
				EasyTracker.getInstance(mActivity).send(MapBuilder.createException(description, isFatal).build());
			} else {
				// Error handling
				NLog.e(TAG + " init", "GOOGLE_ANALYTICS_API is null");
			}
		} catch (Exception e) {
			NLog.w(TAG, contextMissingError);
			NLog.e(e);
		}
	}

}
