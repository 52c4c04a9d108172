/*
 * Runs the emergency room page: the user's address, a refresh button and a list of rooms. Each
 * onResume starts a background load of the rooms and a new position lookup. A successful load and
 * each accepted fix call adapter.notifyDataSetChanged, which reloads the list from App.data.
 * initResources must run before onResume and setFragment, since both use the views and adapter it
 * creates. onPause stops the lookup.
 */
package dk.melnenix.bilen.emergencyroom;

import android.location.Location;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import dk.melnenix.bilen.App;
import dk.melnenix.bilen.R;
import dk.melnenix.bilen.baseactivities.BaseFragment;
import dk.melnenix.bilen.util.tasks.LoadEmergencyRoomsAsync;
import dk.taltaren.map.NGetMyPositionNow;
import dk.taltaren.webservice.models.NApiAsyncListener;

/**
 * Fragment handling the emergency rooms page. <br>
 * Layout: fragment_emergency_room.xml
 * @see BaseFragment
 */
public class EmergencyRoomsFragment extends BaseFragment {

	/**
	 * Nothing reads this tag.
	 */
	private static String TAG = EmergencyRoomsFragment.class.getSimpleName();

	/**
	 * The one running lookup; getPositionNow stops the old one before making a new one, and
	 * onPause stops it.
	 */
	private NGetMyPositionNow mNGetMyPositionNow;

	private ImageButton updatePositionBtn;
	private TextView iAmHereTv, currentAddressTv;

	private ExpandableListView mExpandableListView;
	/**
	 * Created in initResources; the load callback and the location callbacks both refresh it.
	 */
	private EmergencyRoomsExpandableListAdapter adapter;

	@Override
	public void onResume() {
		super.onResume();
		// The load and the lookup run side by side. Each calls notifyDataSetChanged when it ends,
		// which reloads from App.data, so the list reflects whichever finished last.
		loadEmergencyRooms();
		getPositionNow();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mNGetMyPositionNow != null) mNGetMyPositionNow.stop();
	}

	private void loadEmergencyRooms() {
		// Only onSuccess acts; on an error or a connection failure the list stays as it was.
		new LoadEmergencyRoomsAsync(new NApiAsyncListener() {
			@Override
			public void onSuccess(int requestId) {
				adapter.notifyDataSetChanged();
			}
			@Override
			public void onError(int requestId) {

			}
			@Override
			public void onConnectionError(int requestId) {

			}
			@Override
			public void onAlways() {

			}
		}).execute();
	}

	@Override
	public void initResources(View v) {
		updatePositionBtn = (ImageButton) v.findViewById(R.id.emergencyrooms_update_btn);
		iAmHereTv = (TextView) v.findViewById(R.id.emergencyrooms_iamhere_tv);
		currentAddressTv = (TextView) v.findViewById(R.id.emergencyrooms_address_tv);

		adapter = new EmergencyRoomsExpandableListAdapter(getActivity());
		mExpandableListView = (ExpandableListView) v.findViewById(R.id.emergencyrooms_expandable_list_elv);

		// Checks the GPS state through App when the views are bound.
		App.getInstance().detectGPSDisabledAndWarn(getActivity()); 
	}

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
				// Fixes less accurate than 100 m are ignored; the spinner stops anyway and the
				// list keeps its old order.
				if(location.getAccuracy()<=100){
					App.myLocation.setMyLocation(getActivity(), location, false);
					adapter.notifyDataSetChanged(); // Re-sorts the rooms by the new position
					if(App.myLocation.getAddress()!=null){
						if (App.myLocation.getAddress().getAddressLine(0) != null)
							currentAddressTv.setText(App.myLocation.getAddress().getAddressLine(0));
						if (App.myLocation.getAddress().getAddressLine(0) != null && App.myLocation.getAddress().getAddressLine(1) != null)
							currentAddressTv.setText(App.myLocation.getAddress().getAddressLine(0)+", "+App.myLocation.getAddress().getAddressLine(1));
					}	
				}
			}
			@Override
			public void onOtherLocationsFound(Location location) { 
				updatePositionBtn.clearAnimation();
				if(location.getAccuracy()<=100){
					// Later fixes pass true where the first passes false, then refresh the list
					// the same way.
					App.myLocation.setMyLocation(getActivity(), location, true);
					adapter.notifyDataSetChanged(); // Re-sorts the rooms by the new position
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
				// Shown as is, not upper-cased as on the accident help page.
				currentAddressTv.setText(App.data.translation.utilAddressNotFoundPlaceholder); //Address not found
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
		mExpandableListView.setAdapter(adapter);

		iAmHereTv.setText(App.data.translation.utilGPSPositionIStandHere);
		// The placeholder shows until an address is known; the block below overwrites it with the
		// stored address when there is one.
		currentAddressTv.setText(App.data.translation.utilAddressPlaceholder);

		// Set current address if not null
		if(App.myLocation.getAddress()!=null){
			if (App.myLocation.getAddress().getAddressLine(0) != null)
				currentAddressTv.setText(App.myLocation.getAddress().getAddressLine(0));
			// Address lines "A" and "B" give "A, B"; a lone first line stays as set just above.
			if (App.myLocation.getAddress().getAddressLine(0) != null && App.myLocation.getAddress().getAddressLine(1) != null)
				currentAddressTv.setText(App.myLocation.getAddress().getAddressLine(0)+", "+App.myLocation.getAddress().getAddressLine(1));
		}	

		App.setFont('r', currentAddressTv, iAmHereTv); // Set font
	}

	@Override
	public int getLayoutResource() {
		return R.layout.fragment_emergency_room;
	}

}
