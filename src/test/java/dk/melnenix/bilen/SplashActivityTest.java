/*
 * Drives the launcher screen against the stub web server. The test runs the main looper until the
 * splash screen has started its next activity, then checks three things: the next activity is the
 * main menu, the splash is finishing, and brands were loaded. It then builds the menu from that
 * same intent and compares each button's text with the loaded translation.
 */
package dk.melnenix.bilen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Test
	public void launcherLoadsDataThenOpensTheLabelledMenu() {
		TestSupport.startStub();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Loading runs off the main thread, so the test polls with a 30 second ceiling. Peek
		// leaves the intent queued, so the get on the next line can still take it.
		TestSupport.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null, 30000);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainFragmentActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		assertTrue(App.data.getBrandsList().size() > 0);

		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, next).setup().get();
		// ids and labels are parallel arrays, so entry i of one must match entry i of the other.
		// Reordering one needs the same reorder in the other.
		int[] ids = { R.id.menu_my_data_btn, R.id.menu_tips_btn, R.id.menu_register_btn, R.id.menu_advantages_btn,
				R.id.menu_phonenumbers_btn, R.id.menu_help_btn, R.id.menu_glassdamage_btn, R.id.menu_findemergency_btn };
		String[] labels = { App.data.translation.menuPageMyData, App.data.translation.menuPageCarTips,
				App.data.translation.menuPageRegisterDamage, App.data.translation.menuPageCarShop,
				App.data.translation.menuPageImportantNumbers, App.data.translation.menuPageBreakdownService,
				App.data.translation.menuPageGlassDamage, App.data.translation.menuPageFindEmergencyRoom };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(labels[i], ((Button) main.findViewById(ids[i])).getText().toString());
		}
	}
}
