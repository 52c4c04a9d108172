/*
 * Drives MainFragmentActivity under Robolectric through each menu button, the home control and the
 * GO_TO_MENU broadcast, the first-time overlay, and the daily version check. Each test starts the
 * app afresh in setUp. The shown screen is read from the fragment container after idling the main
 * looper, because fragment transactions commit asynchronously. The title is read from the
 * activity's static top bar TextView.
 */
package dk.melnenix.bilen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import dk.melnenix.bilen.emergencyroom.EmergencyRoomsFragment;
import dk.melnenix.bilen.glassdamage.GlassDamageFragment;
import dk.melnenix.bilen.menu.MenuFragment;
import dk.melnenix.bilen.mydata.MyDataFragment;
import dk.melnenix.bilen.phonenumbers.PhonenumbersFragment;
import dk.melnenix.bilen.repairshops.RepairshopsMapFragment;
import dk.melnenix.bilen.reporting.ReportingFragment;
import dk.melnenix.bilen.roadhelp.RoadHelpFragment;
import dk.melnenix.bilen.tips.TipsFragment;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentActivityTest {

	private MainFragmentActivity activity;

	@Before
	public void setUp() {
		activity = TestSupport.startApp();
	}

	/**
	 * Idles the main looper first, so pending fragment commits land before the container is read.
	 */
	private Fragment shown() {
		shadowOf(Looper.getMainLooper()).idle();
		return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_main_container_fl);
	}

	/**
	 * GONE and INVISIBLE both count as hidden here.
	 */
	private boolean overlayShown() {
		return activity.findViewById(R.id.main_overlay_parent_ll).getVisibility() == View.VISIBLE;
	}

	@Test
	public void eachMenuButtonOpensItsScreenWithTitleAndBackReturnsToMenu() {
		// Each row holds a menu button id, the fragment class it must open, and the title the top
		// bar must show.
		Object[][] screens = {
				{ R.id.menu_my_data_btn, MyDataFragment.class, App.data.translation.myDataPageNavigationHeader },
				{ R.id.menu_tips_btn, TipsFragment.class, App.data.translation.carTipsPageNavigationHeader },
				{ R.id.menu_register_btn, ReportingFragment.class, App.data.translation.registerDamagePageNavigationHeaderTimeAndPlace },
				{ R.id.menu_advantages_btn, RepairshopsMapFragment.class, App.data.translation.carShopPageNavigationHeader },
				{ R.id.menu_phonenumbers_btn, PhonenumbersFragment.class, App.data.translation.importantTelephoneNumbersPageNavigationHeader },
				{ R.id.menu_help_btn, RoadHelpFragment.class, App.data.translation.breakdownAssistancePageInformationHeader },
				{ R.id.menu_glassdamage_btn, GlassDamageFragment.class, App.data.translation.glassPageHeaderTitle },
				{ R.id.menu_findemergency_btn, EmergencyRoomsFragment.class, App.data.translation.emergencyRoomPageNavigationHeaderTitle } };
		for (Object[] screen : screens) {
			activity.findViewById((Integer) screen[0]).performClick();
			assertEquals(screen[1], shown().getClass());
			assertEquals(screen[2], MainFragmentActivity.topBarTitleTv.getText().toString());
			// Back first closes any overlay the screen shows, one press at a time, before the next
			// press leaves the screen.
			while (overlayShown()) {
				activity.onBackPressed();
			}
			activity.onBackPressed();
			assertEquals(MenuFragment.class, shown().getClass());
			// The menu shows an empty title.
			assertEquals("", MainFragmentActivity.topBarTitleTv.getText().toString());
		}
		// Back on the menu finishes the activity.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void homeControlAndGoToMenuBroadcastClearEveryScreen() {
		// Two screens are stacked, so returning to the menu must pop more than one entry.
		activity.onTips(null);
		activity.onPhoneNumbers(null);
		shown();
		activity.backToMenu(null);
		assertEquals(MenuFragment.class, shown().getClass());
		assertEquals("", MainFragmentActivity.topBarTitleTv.getText().toString());

		activity.onTips(null);
		activity.onGlassDamage(null);
		shown();
		activity.sendBroadcast(new Intent("GO_TO_MENU"));
		assertEquals(MenuFragment.class, shown().getClass());
		// The broadcast must empty the back stack, not just put the menu on top of it.
		assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
		assertEquals("", MainFragmentActivity.topBarTitleTv.getText().toString());
	}

	@Test
	public void overlayShowsTheFirstTimeOnlyAndTapHidesIt() {
		// On a fresh start the overlay covers the menu until it is tapped.
		assertTrue(overlayShown());
		activity.onOverlayClick(null);
		assertFalse(overlayShown());

		// The first visit to road help shows its overlay. The first back press hides it, the
		// second leaves the screen, and the next visit shows no overlay.
		activity.onRoadHelp(null);
		assertTrue(overlayShown());
		activity.onBackPressed();
		assertFalse(overlayShown());
		activity.onBackPressed();
		activity.onRoadHelp(null);
		assertFalse(overlayShown());
	}

	@Test
	public void versionCheckRunsOnceADay() {
		// A pause and resume right after start must not log a second check under NVersionAndCrash,
		// since less than a day has passed.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
		assertEquals(1, ShadowLog.getLogsForTag("NVersionAndCrash").size());
	}
}
