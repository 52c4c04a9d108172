/*
 * Robolectric tests of the road-help screen. Each test installs a new location object, starts the
 * app with GPS on and opens road help through the activity. It then feeds geocoder answers and
 * position fixes and reads the address line. The tests cover the placeholder, the joined address,
 * list rows and the call button, the accuracy limit, and the timeout with its retry button.
 */
package dk.melnenix.bilen.roadhelp;

import static dk.melnenix.bilen.ScreenSteps.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import dk.melnenix.bilen.App;
import dk.melnenix.bilen.MainFragmentActivity;
import dk.melnenix.bilen.R;
import dk.melnenix.bilen.TestSupport;
import dk.melnenix.bilen.util.model.Help;
import dk.taltaren.map.NMyLocation;

@RunWith(RobolectricTestRunner.class)
public class RoadHelpFragmentTest {

	private MainFragmentActivity activity;
	private View screen;

	@Before
	public void openRoadHelp() {
		// App.myLocation is static, so it is replaced before startup and each test starts from a
		// new location object.
		App.myLocation = new NMyLocation();
		activity = TestSupport.startApp();
		// GPS is on before the screen opens; the last test shows the lookup already running from
		// opening.
		enableGps();
		activity.onRoadHelp(null);
		screen = shown(activity).getView();
	}

	private String address() {
		return text(screen, R.id.help_address_tv);
	}

	@Test
	public void showsTheGeocodedPositionTheHelpListAndCallsRoadHelp() {
		// Before any fix the address line shows the translation's placeholder.
		assertEquals(App.data.translation.utilAddressPlaceholder, address());
		// The geocoder answer is queued before the fix that uses it; its two lines are joined with
		// ", ", as the next assertion shows.
		geocoderAnswers("Vesterbrogade 1", "1620 København V");
		giveFix(55.6736, 12.5645, 20);
		assertEquals("Vesterbrogade 1, 1620 København V", address());

		ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.help_expandable_list_elv);
		Help help = App.data.getRoadHelpList().get(1);
		// In row, child index -1 picks the group header of group 1 and 0 picks its first child.
		assertEquals(help.getTitle(), text(row(list, 1, -1), R.id.parent_title_tv));
		assertEquals(help.getContent(), text(row(list, 1, 0), R.id.child_title_tv));

		screen.findViewById(R.id.roadhelp_call_button_rl).performClick();
		// The dialled number must be the breakdown number from the translation.
		acceptCallAndAssertDial(activity, App.data.translation.breakdownAssistanceBottomButtonPhoneNumber);
	}

	@Test
	public void aRowKeepsItsOwnTitleWhenTheHelpListShrinksWhileShown() {
		ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.help_expandable_list_elv);
		Help help = App.data.getRoadHelpList().get(1);
		// The item is read before element 0 is removed, so index 1 of the live list now holds a
		// different item; the rows must still show the earlier one.
		App.data.getRoadHelpList().remove(0);
		assertEquals(help.getContent(), text(row(list, 1, 0), R.id.child_title_tv));
		assertEquals(help.getTitle(), text(row(list, 1, -1), R.id.parent_title_tv));
	}

	@Test
	public void aFixLessAccurateThan100LeavesTheAddressAsItWas() {
		geocoderAnswers("Vesterbrogade 1", "1620 København V");
		giveFix(55.6736, 12.5645, 20);
		geocoderAnswers("Strandvejen 2", "2900 Hellerup");
		// Accuracy 150 leaves the first address in place, while 100 at the same spot is accepted,
		// so the limit includes 100.
		giveFix(55.73, 12.58, 150);
		assertEquals("Vesterbrogade 1, 1620 København V", address());
		giveFix(55.73, 12.58, 100);
		assertEquals("Strandvejen 2, 2900 Hellerup", address());
	}

	@Test
	public void noFixInTimeShowsNotFoundAndTheUpdateButtonLooksAgain() {
		// Thirty seconds pass on the main looper with no fix, which brings up the not-found text.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(App.data.translation.utilAddressNotFoundPlaceholder, address());

		// The update button starts a new lookup, and a later fix fills the address again.
		screen.findViewById(R.id.help_update_btn).performClick();
		geocoderAnswers("Vesterbrogade 1", "1620 København V");
		giveFix(55.6736, 12.5645, 20);
		assertEquals("Vesterbrogade 1, 1620 København V", address());
	}
}
