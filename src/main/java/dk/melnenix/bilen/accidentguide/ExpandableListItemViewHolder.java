package dk.melnenix.bilen.accidentguide;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Payload for ExpandableListAdapter.
 * @see ExpandableListAdapter
 */
public class ExpandableListItemViewHolder {
	/**
	 * Indicator for expanded Accident Guide Help(s).
	 */
	public ImageView indicator;
	/**
	 * Title for Accident Guide Help(s) Textview.
	 */
	public TextView titleTv;
	/**
	 * Number for Accident Guide Help(s) Textview.
	 */
	public TextView numberTv;
	
}
