/*
 * Groups public references to the text views, the indicator image and the call and route buttons
 * of one emergency room list row; it has no behaviour, so whatever fills it sets each field.
 */
package dk.melnenix.bilen.emergencyroom;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class ExpandableListItemViewHolder {

	public TextView	emergency_address;
	public TextView	emergency_parent_header;
	public TextView	emergency_parent_distance;
	public TextView	emergency_openinghours;
	public TextView	emergency_postcode;
	public ImageView emergency_parent_indicator;
	public Button emergency_call;
	public Button emergency_route;
	public TextView emergency_opening;
	public TextView emergencyroom;

}
