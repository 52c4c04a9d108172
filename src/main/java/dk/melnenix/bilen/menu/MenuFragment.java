/*
 * Main menu screen: it supplies its layout, and initResources finds the nine menu buttons, labels
 * each with a translated string from App.data.translation and gives them all the same font. The
 * texts are read when initResources runs, so a translation loaded later only appears once the view
 * is built again. Each resume reports a screen view to analytics, and setFragment blanks the
 * shared top bar title held statically on MainFragmentActivity.
 */
package dk.melnenix.bilen.menu;

import android.view.View;
import android.widget.Button;

import dk.melnenix.bilen.App;
import dk.melnenix.bilen.MainFragmentActivity;
import dk.melnenix.bilen.R;
import dk.melnenix.bilen.baseactivities.BaseFragment;
import dk.taltaren.controllers.analytics.NGoogleAnalytics;

public class MenuFragment extends BaseFragment {
	
	@Override
	public int getLayoutResource() {
		
		// The layout must contain every button id looked up in initResources; findViewById returns
		// null for an id it cannot find, and the setText call on that button would then throw.
		return R.layout.fragment_menu;
	}
	
	@Override
	public void initResources(View rootView) {
		
		Button myDataBtn = (Button) rootView.findViewById(R.id.menu_my_data_btn);
		Button tipsBtn = (Button) rootView.findViewById(R.id.menu_tips_btn);
		Button registerBtn = (Button) rootView.findViewById(R.id.menu_register_btn);
		Button advantagesBtn = (Button) rootView.findViewById(R.id.menu_advantages_btn);
		Button phonenumbersBtn = (Button) rootView.findViewById(R.id.menu_phonenumbers_btn);
		Button helpBtn = (Button) rootView.findViewById(R.id.menu_help_btn);
		Button glassdamageBtn = (Button) rootView.findViewById(R.id.menu_glassdamage_btn);
		Button findEmergencyBtn = (Button) rootView.findViewById(R.id.menu_findemergency_btn);
		Button accidentBtn = (Button) rootView.findViewById(R.id.menu_accident_btn);
		
		myDataBtn.setText(App.data.translation.menuPageMyData);
		tipsBtn.setText(App.data.translation.menuPageCarTips);
		registerBtn.setText(App.data.translation.menuPageRegisterDamage);
		advantagesBtn.setText(App.data.translation.menuPageCarShop);
		phonenumbersBtn.setText(App.data.translation.menuPageImportantNumbers);
		helpBtn.setText(App.data.translation.menuPageBreakdownService);
		glassdamageBtn.setText(App.data.translation.menuPageGlassDamage);
		findEmergencyBtn.setText(App.data.translation.menuPageFindEmergencyRoom);
		accidentBtn.setText(App.data.translation.menuPageAccident);
		
		// One call covers all nine buttons, so any button added to the layout must also be added
		// here or it keeps the default font.
		App.setFont('r', myDataBtn, tipsBtn, registerBtn, advantagesBtn, phonenumbersBtn, helpBtn, glassdamageBtn, findEmergencyBtn, accidentBtn);
	}
	
	private static String TAG = MenuFragment.class.getSimpleName();
	
	// Runs each time the menu's view is rebuilt, so a return from any screen clears its title
	@Override
	public void setFragment() {
		MainFragmentActivity.topBarTitleTv.setText("");
	}
	
	@Override
	public void onResume() {
		
		// The screen name is a fixed Danish label rather than a translation, so it stays the same
		// whatever language the app shows.
		NGoogleAnalytics.trackView(getActivity(), "Hovedmenu");
		super.onResume();
	}
	
	@Override
	public void onPause() {
		
		super.onPause();
	}
}
