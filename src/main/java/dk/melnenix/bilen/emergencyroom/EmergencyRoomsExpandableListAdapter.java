/*
 * Feeds the emergency room list: each room is a group whose header shows its name and its distance
 * from App.myLocation. Its single child shows the address, postcode and city, the opening hours,
 * and buttons that dial the room or open a route in Google Maps. The rooms are copied from
 * App.data when the adapter is built and again on every notifyDataSetChanged, so callers refresh
 * it after new data or a new position just by notifying. Recycled rows keep their views in a
 * holder stored in the view's tag.
 */
package dk.melnenix.bilen.emergencyroom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import dk.melnenix.bilen.App;
import dk.melnenix.bilen.R;
import dk.melnenix.bilen.util.model.EmergencyRoom;
import dk.taltaren.map.v2.NLocationCalculatorV2;
import dk.taltaren.utils.NAndroidIntents;
import dk.taltaren.utils.NLog;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * EmergencyRoomsExpandableListAdapter is the ListView Adapter used in the emergency room page. <br>
 * Layout: List_item_expandable_menu_emergencyroom_child.xml & List_item_expandable_menu_emergencyroom_parent.xml
 * @see ExpandableListItemViewHolder
 */
@SuppressLint("DefaultLocale")
public class EmergencyRoomsExpandableListAdapter extends BaseExpandableListAdapter {

	private final String TAG = EmergencyRoomsExpandableListAdapter.class.getSimpleName();

	private LayoutInflater inflater;

	/**
	 * Snapshot of the rooms; setList replaces it rather than changing it in place.
	 */
	private ArrayList<EmergencyRoom> emergencyRoomList;

	/**
	 * Kept so the click handlers can start the dialer and the maps intent.
	 */
	private Activity mActivity;

	public EmergencyRoomsExpandableListAdapter(Activity mActivity) {
		inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mActivity = mActivity;
		setList();
	}

	private void setList() {
		emergencyRoomList = new ArrayList<EmergencyRoom>(App.data.getEmergencyRoomListSortedByDistance());
	}

	@Override
	public void notifyDataSetChanged() {
		setList();
		super.notifyDataSetChanged();
	}

	@Override
	public EmergencyRoom getChild(int groupPosition, int childPosition) {
		// Each group has one child, the room itself, so the child is found by group position
		// alone.
		return emergencyRoomList.get(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	/**
	 * Get XML view for expandable list child view. This is the view that opens when you click the header. <br> 
	 * XML file: List_item_expandable_menu_emergencyroom_child.xml
	 * @see ExpandableListItemViewHolder
	 */
	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ExpandableListItemViewHolder mViewHolder;
		View vi = convertView;
		if (vi == null) {
			mViewHolder = new ExpandableListItemViewHolder();
			vi = inflater.inflate(R.layout.list_item_expandable_menu_emergencyroom_child, null); // Inflate xml file
			mViewHolder.emergency_address = (TextView) vi.findViewById(R.id.emergency_child_adresse);
			mViewHolder.emergency_postcode = (TextView) vi.findViewById(R.id.emergency_child_postnr);
			mViewHolder.emergency_opening = (TextView) vi.findViewById(R.id.emergency_child_open);
			mViewHolder.emergency_openinghours = (TextView) vi.findViewById(R.id.emergency_child_openinghours);
			mViewHolder.emergency_call = (Button) vi.findViewById(R.id.emergency__child_room_call);
			mViewHolder.emergency_route = (Button) vi.findViewById(R.id.emergency_child_findit);

			App.setFont('r', mViewHolder.emergency_address, mViewHolder.emergency_call, mViewHolder.emergency_opening, mViewHolder.emergency_openinghours, mViewHolder.emergency_parent_header, mViewHolder.emergency_postcode, mViewHolder.emergency_route); // Set font
			vi.setTag(mViewHolder);
		} else {
			mViewHolder = (ExpandableListItemViewHolder) vi.getTag();
		}
		// Every field is set on each bind, since a recycled row still shows the previous room's
		// texts.
		mViewHolder.emergency_address.setText(getGroup(groupPosition).getAddress());
		mViewHolder.emergency_call.setText(App.data.translation.callDialogTitle);
		mViewHolder.emergency_opening.setText(App.data.translation.emergencyRoomPageOpeningHours);
		mViewHolder.emergency_openinghours.setText(getGroup(groupPosition).getOpeningHours());
		mViewHolder.emergency_postcode.setText(getGroup(groupPosition).getPostcode() +" "+ getGroup(groupPosition).getCity());
		mViewHolder.emergency_route.setText(App.data.translation.emergencyRoomFindRoute);

		// Listeners are set again on each bind, so a recycled button acts on the room now shown,
		// not the one it was first made for.
		mViewHolder.emergency_call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NAndroidIntents.dialNumber(mActivity,emergencyRoomList.get(groupPosition).getPhoneNumber());		
			}
		});

		mViewHolder.emergency_route.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the user's position when the button is tapped, not when the row was built,
				// so the route starts from the latest fix. App.myLocation.getLocation() must not
				// be null at that point.
				showLocationInGoogleMaps(mActivity,
						App.myLocation.getLocation().getLatitude(), 
						App.myLocation.getLocation().getLongitude(), 
						getGroup(groupPosition).getLatitude(), 
						getGroup(groupPosition).getLongitude());	
			}
		});

		return vi;
	}

	/**
	 * Creates an intent to google maps between coordinates. From Lat and Lng to Lat and Lng.
	 */
	public void showLocationInGoogleMaps(Context mContext, double fromLat, double fromLng, double toLat, double toLng){
		// Any failure to start the maps view, such as no app handling the intent, is logged
		// instead of crashing the list.
		try{    
			mActivity.startActivity(new Intent(
					android.content.Intent.ACTION_VIEW,
					Uri.parse("http://maps.google.com/maps?saddr="+fromLat+","+fromLng+"&daddr="+toLat+","+toLng+"&dirflg=w")));
		}
		catch(Exception e){
			NLog.e(TAG+" onGetDirections", e);
		}
	}

	/**
	 * Get XML view for expandable list parent view. <br>
	 * XML file: List_item_expandable_menu_emergencyroom_parent.xml
	 * @see ExpandableListItemViewHolder
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ExpandableListItemViewHolder mViewHolder;
		View vi = convertView;
		if (vi == null) {
			mViewHolder = new ExpandableListItemViewHolder();
			vi = inflater.inflate(R.layout.list_item_expandable_menu_emergencyroom_parent, null); // Inflate xml file
			mViewHolder.emergency_parent_header = (TextView) vi.findViewById(R.id.emergency_parent_title_tv);
			mViewHolder.emergency_parent_distance = (TextView) vi.findViewById(R.id.emergency_parent_distance_tv);
			mViewHolder.emergency_parent_indicator = (ImageView) vi.findViewById(R.id.emergency_parent_indicator_iv);

			App.setFont('r', mViewHolder.emergency_parent_header, mViewHolder.emergency_parent_distance); // Set font

			vi.setTag(mViewHolder);
		} else {
			mViewHolder = (ExpandableListItemViewHolder) vi.getTag();
		}
		// getChildrenCount is always 1, so the arrow follows isExpanded alone.
		if (isExpanded && getChildrenCount(groupPosition) > 0) {
			mViewHolder.emergency_parent_indicator.setImageResource(R.drawable.img_arrow_up);
		} else {
			mViewHolder.emergency_parent_indicator.setImageResource(R.drawable.img_arrow_down);
		}
		mViewHolder.emergency_parent_header.setText(getGroup(groupPosition).getName());

		LatLng ERlatLng = NLocationCalculatorV2.toLatLng(getGroup(groupPosition).getLatitude(),getGroup(groupPosition).getLongitude());
		// The distance is in metres: rooms under 1000 are shown in metres and the rest in
		// kilometres.
		double distance = NLocationCalculatorV2.getDistanceBetweenLatLngs(App.myLocation.getLatLng(), ERlatLng);

		if (distance<1000){
			// Locale.GERMAN formats with a decimal comma and at most one fraction digit, so 850.26
			// becomes "850,3" and is shown as "850,3M".
			NumberFormat nf = NumberFormat.getInstance(Locale.GERMAN);nf.setMaximumFractionDigits(1);String dist = nf.format(distance);
			mViewHolder.emergency_parent_distance.setText(dist+"M");
		}
		else{
			// A distance of 12345 becomes 12.345 km, formatted as "12,3KM". German grouping uses a
			// dot, so 1234567 m shows "1.234,6KM".
			NumberFormat nf = NumberFormat.getInstance(Locale.GERMAN);nf.setMaximumFractionDigits(1);String dist = nf.format(distance/1000);
			// A NaN distance fails the < 1000 test, so it reaches only this branch. Here its
			// formatted text is compared with "NaN" to show a fixed text in place of a number.
			if(dist.equals("NaN")){
				mViewHolder.emergency_parent_distance.setText("Ikke oplyst");
			}
			else{
				mViewHolder.emergency_parent_distance.setText(dist+"KM");
			}
		}
		return vi;
	}

	public double roundDouble(double mDistance) {
		// This returns its input unchanged; nothing calls it.
		return mDistance;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// One child per room holds all its details and both buttons.
		return 1;
	}

	@Override
	public int getGroupCount() {
		// Logs the room count each time the list view asks for it.
		NLog.d(TAG, "emergencyRoomList "+emergencyRoomList.size());
		return emergencyRoomList.size();
	}

	@Override
	public EmergencyRoom getGroup(int groupPosition) {
		return emergencyRoomList.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}
}
