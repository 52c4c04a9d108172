/*
 * Opens the accident guide from the menu of the app, loaded from the stub server, and checks what
 * the screen offers. These are the numbered expandable steps, the street address found for a GPS
 * fix, and the alarm call that must be confirmed before it dials.
 */
package dk.melnenix.bilen.accidentguide;

import static dk.melnenix.bilen.ScreenSteps.*;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dk.melnenix.bilen.App;
import dk.melnenix.bilen.MainFragmentActivity;
import dk.melnenix.bilen.R;
import dk.melnenix.bilen.TestSupport;
import dk.melnenix.bilen.util.model.Help;

@RunWith(RobolectricTestRunner.class)
public class AccidentHelpFragmentTest {

	@Test
	public void theMenuOpensTheGuideWithItsStepsPositionAndAlarmCall() {
		MainFragmentActivity activity = TestSupport.startApp();
		Button menuButton = (Button) activity.findViewById(R.id.menu_accident_btn);
		assertEquals(App.data.translation.menuPageAccident, menuButton.getText().toString());
		menuButton.performClick();
		View screen = ((AccidentHelpFragment) shown(activity)).getView();
		assertEquals(App.data.translation.accidentPageNavigationHeader, MainFragmentActivity.topBarTitleTv.getText().toString());

		ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.accident_help_expandable_list_elv);
		Help step = App.data.getAccidentHelpList().get(2);
		// Group 2 is the third step, so its number label reads "3", one more than its position.
		// Index -1 reads the parent row's fields and 0 reads its first child's.
		assertEquals("3", text(row(list, 2, -1), R.id.parent_number_tv));
		// The header shows the step title upper-cased, while the child row shows the content
		// unchanged.
		assertEquals(step.getTitle().toUpperCase(), text(row(list, 2, -1), R.id.parent_title_tv));
		assertEquals(step.getContent(), text(row(list, 2, 0), R.id.child_title_tv));

		enableGps();
		geocoderAnswers("Nørregade 7", "8000 Aarhus C");
		giveFix(56.157, 10.208, 10);
		// The two geocoder address lines are expected joined by a comma and a space.
		assertEquals("Nørregade 7, 8000 Aarhus C", text(screen, R.id.accident_help_address_tv));

		screen.findViewById(R.id.accident_help_call_tv).performClick();
		// The call button asks first; once accepted, the dialled number is 112.
		acceptCallAndAssertDial(activity, "112");
	}
}
