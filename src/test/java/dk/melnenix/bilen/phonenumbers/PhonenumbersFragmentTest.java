/*
 * Opens the phone numbers screen in a started app and checks the expandable list against App.data:
 * one group per category, the second category's title on its group row, the second number's title
 * and number on its child row. It then hands the tap on that row to acceptCallAndAssertDial with
 * the number expected to be dialled.
 */
package dk.melnenix.bilen.phonenumbers;

import static dk.melnenix.bilen.ScreenSteps.*;
import static org.junit.Assert.assertEquals;

import android.widget.ExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dk.melnenix.bilen.App;
import dk.melnenix.bilen.MainFragmentActivity;
import dk.melnenix.bilen.R;
import dk.melnenix.bilen.TestSupport;
import dk.melnenix.bilen.util.model.PhoneCategory;
import dk.melnenix.bilen.util.model.Phonenumber;

@RunWith(RobolectricTestRunner.class)
public class PhonenumbersFragmentTest {

	@Test
	public void categoriesListTheirNumbersAndATappedNumberIsCalledAfterAsking() {
		MainFragmentActivity activity = TestSupport.startApp();
		activity.onPhoneNumbers(null);
		ExpandableListView list = (ExpandableListView) shown(activity).getView().findViewById(R.id.phonenumbers_expandable_list_elv);

		assertEquals(App.data.getPhoneCategoriesList().size(), list.getExpandableListAdapter().getGroupCount());
		// Index 1 needs at least two categories, and the lookup below needs at least two numbers
		// in that category; with fewer, get throws IndexOutOfBoundsException before any assertion
		// runs.
		PhoneCategory category = App.data.getPhoneCategoriesList().get(1);
		assertEquals(category.title, text(row(list, 1, -1), R.id.parent_title_tv));

		Phonenumber number = category.getPhonenumbersList().get(1);
		assertEquals(number.getTitle(), text(row(list, 1, 1), R.id.phonenumber_title_tv));
		assertEquals(number.getNumber(), text(row(list, 1, 1), R.id.phonenumber_number_tv));

		tapRow(list, 1, 1);
		acceptCallAndAssertDial(activity, number.getNumber());
	}
}
