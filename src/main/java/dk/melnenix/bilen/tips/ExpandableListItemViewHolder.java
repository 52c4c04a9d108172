/*
 * Holds a row's widgets and, for child rows, the tip's pages, title and category.
 */
package dk.melnenix.bilen.tips;

import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ExpandableListItemViewHolder {

	public ImageView indicator;
	public TextView titleTv;
	public TextView numberTv;
	public ArrayList<String> htmlList;
	public String titleName;
	public String categoryName;

}
