/*
 * Opens the glass damage screen of the app, loaded from the stub server, with GPS on. The first
 * test checks four things: the list holds every glass entry, a tap on row 2 leads to a confirmed
 * call to its number, the advantages button shows and hides a panel with the loaded texts, and a
 * fix becomes an address. The second test taps update, leaves for the menu, and checks that a
 * later fix no longer changes the left screen's address.
 */
package dk.melnenix.bilen.glassdamage;

import static dk.melnenix.bilen.ScreenSteps.*;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dk.melnenix.bilen.App;
import dk.melnenix.bilen.MainFragmentActivity;
import dk.melnenix.bilen.R;
import dk.melnenix.bilen.TestSupport;
import dk.melnenix.bilen.util.model.Glass;

@RunWith(RobolectricTestRunner.class)
public class GlassDamageFragmentTest {

	private MainFragmentActivity activity;
	private View screen;

	@Before
	public void openGlassDamage() {
		activity = TestSupport.startApp();
		enableGps();
		activity.onGlassDamage(null);
		screen = shown(activity).getView();
	}

	@Test
	public void listsTheGlassNumbersCallsATappedOneTogglesAdvantagesAndFollowsThePosition() {
		ListView list = (ListView) screen.findViewById(R.id.glass_damage_phone_numbers_lv);
		assertEquals(App.data.getGlassList().size(), list.getAdapter().getCount());
		Glass glass = App.data.getGlassList().get(2);
		// getChildAt counts only the views on screen, so position 2 is shifted by the first
		// visible position to find its row.
		View row = list.getChildAt(2 - list.getFirstVisiblePosition());
		assertEquals(glass.getTitle(), text(row, R.id.child_title_glass_tv));
		// The row is clicked at position 2 with id 2, the same item read from the data above.
		list.performItemClick(row, 2, 2);
		settle();
		// settle runs first so the tap's handling is done before the call dialog is accepted.
		acceptCallAndAssertDial(activity, glass.getPhone_number());

		View advantages = screen.findViewById(R.id.glassdamage_advantages_ll);
		// The panel starts hidden, and each tap on the button flips it.
		assertEquals(View.GONE, advantages.getVisibility());
		screen.findViewById(R.id.glassdamage_advantages_btn).performClick();
		assertEquals(View.VISIBLE, advantages.getVisibility());
		assertEquals(App.data.glassAdvantagesHeader, text(screen, R.id.glassdamage_advantages_header_tv));
		assertEquals(App.data.glassAdvantagesContent, text(screen, R.id.glassdamage_advantages_body_tv));
		screen.findViewById(R.id.glassdamage_advantages_btn).performClick();
		assertEquals(View.GONE, advantages.getVisibility());

		geocoderAnswers("Algade 3", "4000 Roskilde");
		giveFix(55.64, 12.08, 20);
		assertEquals("Algade 3, 4000 Roskilde", text(screen, R.id.glassdamage_address_tv));
	}

	@Test
	public void anUpdateTapLeavesNoLookupRunningOnceTheScreenIsLeft() {
		screen.findViewById(R.id.glassdamage_update_btn).performClick();
		// The text is captured right after the update tap, before the screen is left.
		String before = text(screen, R.id.glassdamage_address_tv);
		activity.backToMenu(null);
		settle();
		geocoderAnswers("Algade 3", "4000 Roskilde");
		giveFix(55.64, 12.08, 20);
		// screen still holds the view of the left fragment, so its text can be read after the menu
		// is shown. If a lookup from the update tap were still running, this fix would change it.
		assertEquals(before, text(screen, R.id.glassdamage_address_tv));
	}
}
