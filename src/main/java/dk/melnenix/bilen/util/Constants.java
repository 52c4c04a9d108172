/*
 * String and int constants shared across the app. Each string's value repeats its own name, except
 * STEP1_PICKED_ADDRESS. The values are grouped by prefix: crash data, personal data and permission
 * flags, a first and a second car, car images, overlays, the repair-shop brand choice, and
 * start-up flags. The int constants at the end form small numeric code sets.
 */
package dk.melnenix.bilen.util;

public class Constants {

	public static final String CRASH_TYPE_NAME = "CRASH_TYPE_NAME";
	public static final String CRASH_TYPE_ID = "CRASH_TYPE_ID";

	public static final String MY_DATA_COMPANY_NAME = "MY_DATA_COMPANY_NAME";
	public static final String MY_DATA_COMPANY_ID = "MY_DATA_COMPANY_ID";

	public static final String MY_CAR_BRAND_ID = "MY_CAR_BRAND_ID";
	public static final String MY_CAR_MODEL_ID = "MY_CAR_MODEL_ID";
	public static final String MY_CAR_BRAND_NAME = "MY_CAR_BRAND_NAME";
	public static final String MY_CAR_MODEL_NAME = "MY_CAR_MODEL_NAME";
	/**
	 * Unlike its neighbours, this value is "STEP1_ADDRESS" rather than the field name, so any code
	 * that matches on the literal text must use that value.
	 */
	public static final String STEP1_PICKED_ADDRESS = "STEP1_ADDRESS";
	public static final String MY_DATA_NAME = "MY_DATA_NAME";
	public static final String MY_DATA_PHONE = "MY_DATA_PHONE";
	public static final String MY_DATA_EMAIL = "MY_DATA_EMAIL";
	public static final String MY_DATA_ADDRESS = "MY_DATA_ADDRESS";
	public static final String MY_DATA_ALLOW_GPS = "MY_DATA_ALLOW_GPS";
	public static final String MY_DATA_ALLOW_CONTACT = "MY_DATA_ALLOW_CONTACT";
	public static final String MY_DATA_ALLOW_PUSH = "MY_DATA_ALLOW_PUSH";

	public static final String MY_CAR_REGNR = "MY_CAR_REGNR";
	public static final String MY_CAR_YEAR = "MY_CAR_YEAR";

	public static final String MY_CAR_INSPECTED = "MY_CAR_INSPECTED";

	public static final String CRASH_TIMESTAMP = "CRASH_TIMESTAMP";

	/**
	 * A second set of car fields. Each value ends in "2" so it can never equal the matching
	 * first-car value, and both cars can be held side by side.
	 */
	public static final String MY_CAR_BRAND_ID2 = "MY_CAR_BRAND_ID2";
	public static final String MY_CAR_MODEL_ID2 = "MY_CAR_MODEL_ID2";
	public static final String MY_CAR_BRAND_NAME2 = "MY_CAR_BRAND_NAME2";
	public static final String MY_CAR_MODEL_NAME2 = "MY_CAR_MODEL_NAME2";
	public static final String MY_CAR_REGNR2 = "MY_CAR_REGNR2";
	public static final String MY_CAR_YEAR2 = "MY_CAR_YEAR2";

	public static final String CAR_IMAGE_1 = "CAR_IMAGE_1";
	public static final String CAR_IMAGE_2 = "CAR_IMAGE_2";

	public static final String OVERLAY_REPORTING_STEP1 = "OVERLAY_REPORTING_STEP1";
	public static final String OVERLAY_MENU = "OVERLAY_MENU";
	public static final String OVERLAY_MYDATA = "OVERLAY_MYDATA";
	public static final String OVERLAY_REPAIRSHOPS = "OVERLAY_REPAIRSHOPS";
	public static final String OVERLAY_ROADHELP = "OVERLAY_ROADHELP";

	public static final String REPAIRSHOPS_CHOSEN_BRAND_NAME = "REPAIRSHOPS_CHOSEN_BRAND_NAME";
	public static final String REPAIRSHOPS_CHOSEN_BRAND_ID = "REPAIRSHOPS_CHOSEN_BRAND_ID";

	public static final String MY_COMMENT = "MY_COMMENT";


	public static final String FIRST_MAP_SHOW = "FIRST_MAP_SHOW";

	public static final String START_IN_MYDATA = "START_IN_MYDATA";

	/**
	 * FRAGMENT_MENU has the same value 0 as ANIMATION_NOTHING, so values from the two groups must
	 * never be compared with each other.
	 */
	public static final int FRAGMENT_MENU = 0;

	/**
	 * The three animation codes 0, 1 and 2 are distinct. A caller checking a direction can treat 0
	 * as "no animation" and the other two as opposites.
	 */
	public static final int ANIMATION_NOTHING = 0;
	public static final int ANIMATION_DIRECTION_RIGHT_TO_LEFT = 1;
	public static final int ANIMATION_DIRECTION_LEFT_TO_RIGHT = 2;

}
