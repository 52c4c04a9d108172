/*
 * Shows the accident help screen: the user's current street address, a call button and an
 * expandable list of numbered help entries. initResources binds the views and builds the adapter,
 * and setFragment wires the clicks, fills the texts and shows any address already held in
 * App.myLocation. Each onResume starts a fresh position lookup through getPositionNow. The
 * lookup's callbacks stop the spinning refresh button, store fixes within 100 metres in
 * App.myLocation and rewrite the address line. onPause stops the lookup.
 */
package dk.melnenix.bilen.accidentguide;

import android.annotation.SuppressLint;
import android.location.Location;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import dk.melnenix.bilen.App;
import dk.melnenix.bilen.R;
import dk.melnenix.bilen.baseactivities.BaseFragment;
import dk.taltaren.map.NGetMyPositionNow;

/**
 * Fragment handling Accidents help or Accidentguide. <br>
 * Layout: fragment_accident_help.xml
 * @see BaseFragment
 */
@SuppressLint("DefaultLocale")
public class AccidentHelpFragment extends BaseFragment {

	/**
	 * Nothing reads this tag; it only names the class.
	 */
	private static String TAG = AccidentHelpFragment.class.getSimpleName();
	
	/**
	 * Holds the one running position lookup, or null before the first onResume; getPositionNow
	 * replaces it and onPause stops it.
	 */
	private NGetMyPositionNow mNGetMyPositionNow;

	private ImageButton updatePositionBtn;
	private TextView iAmHereTv, currentAddressTv, callTv; // Textviews

	private ExpandableListView mExpandableListView;
	/**
	 * Built in initResources but attached to the list view only in setFragment.
	 */
	private ExpandableListAdapter adapter;

	@Override
	public void onResume() {
		super.onResume();
		// Every return to the screen starts a new lookup, so the address follows the user's
		// present position. initResources must have run first, since getPositionNow animates
		// updatePositionBtn.
		getPositionNow();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mNGetMyPositionNow != null) mNGetMyPositionNow.stop();
	}

	@Override
	public void initResources(View v) {
		updatePositionBtn = (ImageButton) v.findViewById(R.id.accident_help_update_btn);
		iAmHereTv = (TextView) v.findViewById(R.id.accident_help_iamhere_tv);
		currentAddressTv = (TextView) v.findViewById(R.id.accident_help_address_tv);
		callTv = (TextView) v.findViewById(R.id.accident_help_call_tv);

		adapter = new ExpandableListAdapter(getActivity());
		mExpandableListView = (ExpandableListView) v.findViewById(R.id.accident_help_expandable_list_elv);
	}

	/**
	 * Spins the refresh button until one of the listener callbacks clears it, then starts a new
	 * lookup, passing 30000 through to NGetMyPositionNow.
	 */
	private void getPositionNow() {
		
		updatePositionBtn.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_indefinitely));
		// A lookup still running is stopped first, so onPause stops the only one left.
		if (mNGetMyPositionNow != null)
			mNGetMyPositionNow.stop();
		mNGetMyPositionNow = new NGetMyPositionNow(getActivity(),
				30000, new NGetMyPositionNow.NGetMyPositionNowListener2() {

			@Override
			public void onFirstLocationFound(Location location) {
				updatePositionBtn.clearAnimation();
				// getAccuracy is a radius in metres, so a 150 m fix is dropped here. The spinner
				// has already stopped, so the earlier address stays on screen.
				if(location.getAccuracy()<=100){
					// The first fix passes false and later fixes pass true. The address read right
					// after comes from App.myLocation, not from this Location.
					App.myLocation.setMyLocation(getActivity(), location, false);
					if(App.myLocation.getAddress()!=null){
						if (App.myLocation.getAddress().getAddressLine(0) != null)
							currentAddressTv.setText(App.myLocation.getAddress().getAddressLine(0));
						// Address.getAddressLine returns null past the last line, so a one-line
						// address keeps the text set just above. With lines "A" and "B", this
						// second write replaces it with "A, B".
						if (App.myLocation.getAddress().getAddressLine(0) != null && App.myLocation.getAddress().getAddressLine(1) != null)
							currentAddressTv.setText(App.myLocation.getAddress().getAddressLine(0)+", "+App.myLocation.getAddress().getAddressLine(1));
					}	
				}
			}

			@Override
			public void onOtherLocationsFound(Location location) { 
				updatePositionBtn.clearAnimation();
				if(location.getAccuracy()<=100){
					// Same as the first-fix branch, but with true as the third argument.
					App.myLocation.setMyLocation(getActivity(), location, true);
					if(App.myLocation.getAddress()!=null){
						if (App.myLocation.getAddress().getAddressLine(0) != null)
							currentAddressTv.setText(App.myLocation.getAddress().getAddressLine(0));
						if (App.myLocation.getAddress().getAddressLine(0) != null && App.myLocation.getAddress().getAddressLine(1) != null)
							currentAddressTv.setText(App.myLocation.getAddress().getAddressLine(0)+", "+App.myLocation.getAddress().getAddressLine(1));
					}	
				}
			}

			@Override
			public void onNoLocationFound() {
				updatePositionBtn.clearAnimation();
				// Unlike the emergency room page, the placeholder is upper-cased here, using the
				// default locale.
				currentAddressTv.setText(App.data.translation.utilAddressNotFoundPlaceholder.toUpperCase()); // Address not found
			}
		});
		
	}

	@Override
	public void setFragment() {
		updatePositionBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap starts a new lookup; getPositionNow stops the running one first.
				getPositionNow();
			}
		});
		callTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dials the alarm number taken from the translation data, through App.callNumber.
				App.callNumber(getActivity(), App.data.translation.utilAlarmPhoneNumber); 
			}
		});
		
		mExpandableListView.setAdapter(adapter);

		iAmHereTv.setText(App.data.translation.utilGPSPositionIStandHere);
		callTv.setText(App.data.translation.utilCallAlarm);
		
		// Set current address if not null
		if(App.myLocation.getAddress()!=null){
			// Shows the last known address at once, before the new lookup answers; if none is
			// held, the view keeps its layout text.
			if (App.myLocation.getAddress().getAddressLine(0) != null)
				currentAddressTv.setText(App.myLocation.getAddress().getAddressLine(0));
			if (App.myLocation.getAddress().getAddressLine(0) != null && App.myLocation.getAddress().getAddressLine(1) != null)
				currentAddressTv.setText(App.myLocation.getAddress().getAddressLine(0)+", "+App.myLocation.getAddress().getAddressLine(1));
		}	
		
		App.setFont('r', currentAddressTv, iAmHereTv, callTv); // Set fonts
	}

	@Override
	public int getLayoutResource() {
		return R.layout.fragment_accident_help;
	}

}
