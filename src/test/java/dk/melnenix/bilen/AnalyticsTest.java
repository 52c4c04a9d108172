/*
 * Checks that screen views reach the EasyTracker hit list under their screen names. It reads the
 * '&cd' screen field and the '&t' hit type of each hit.
 */
package dk.melnenix.bilen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.analytics.tracking.android.EasyTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

	@Test
	public void screenViewsReachTheTrackerWithTheirNames() {
		// Hits recorded before the app starts are counted, so the subList below looks only at the
		// hits that startup adds.
		int before = EasyTracker.getInstance(RuntimeEnvironment.getApplication()).getHits().size();
		MainFragmentActivity activity = TestSupport.startApp();
		List<Map<String, String>> hits = EasyTracker.getInstance(activity).getHits();
		List<String> screens = new ArrayList<String>();
		for (Map<String, String> hit : hits.subList(before, hits.size())) {
			screens.add(hit.get("&cd"));
		}
		// The activity start and the menu.
		assertTrue(screens.contains(MainFragmentActivity.class.getCanonicalName()));
		assertTrue(screens.contains("Hovedmenu"));

		activity.onRepairShop(null);

		hits = EasyTracker.getInstance(activity).getHits();
		// The repair-shop screen must be the most recent hit, sent as an appview with its screen
		// name.
		Map<String, String> last = hits.get(hits.size() - 1);
		assertEquals("appview", last.get("&t"));
		assertEquals("Fordelsværksteder", last.get("&cd"));
	}
}
