/*
 * Feeds the accident help list: each Help entry becomes one numbered group. Its header shows the
 * upper-cased title and its single child shows the content. The list is copied from App.data once,
 * when the adapter is built, so later changes to the source do not show until a new adapter is
 * made. Group and child views reuse recycled rows through a view holder kept in the view's tag.
 */
package dk.melnenix.bilen.accidentguide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import dk.melnenix.bilen.App;
import dk.melnenix.bilen.R;
import dk.melnenix.bilen.util.model.Help;

import java.util.ArrayList;

/**
 * ExpandableListAdapter is the ListView Adapter used in the accident(guide)help(s)(push) page. <br>
 * Layout: List_item_expandable_menu_child_textfield_only.xml & List_item_expandable_menu_parent_accident.xml
 * @see ExpandableListItemViewHolder
 */
@SuppressLint("DefaultLocale")
public class ExpandableListAdapter extends BaseExpandableListAdapter {

	private final String TAG = ExpandableListAdapter.class.getSimpleName();

	private LayoutInflater inflater;
	/**
	 * Private copy made in setList; group positions index straight into it.
	 */
	private ArrayList<Help> accidentHelpList;

	/**
	 * The Activity is used only to get its layout inflater; the activity itself is not kept.
	 */
	public ExpandableListAdapter(Activity mActivity) {
		inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setList();
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// The base class throws IllegalArgumentException for a null observer, so a null is ignored
		// here instead.
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	private void setList() {
		// Because this is a copy, the adapter's size and order stay fixed even if the list
		// App.data returns changes later.
		accidentHelpList = new ArrayList<Help>(App.data.getAccidentHelpList());
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// No child object is kept; getChildView reads the child text from the group instead.
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	/**
	 * Get XML view for expandable list child view. This is the view that opens when you click the header. <br> 
	 * XML file: List_item_expandable_menu_child_textfield_only.xml
	 * @see ExpandableListItemViewHolder
	 */
	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ExpandableListItemViewHolder mViewHolder;
		View vi = convertView;
		if (vi == null) {
			mViewHolder = new ExpandableListItemViewHolder();
			vi = inflater.inflate(R.layout.list_item_expandable_menu_child_textfield_only, null); // Inflate xml file
			mViewHolder.titleTv = (TextView) vi.findViewById(R.id.child_title_tv);
			App.setFont('r', mViewHolder.titleTv); // Set font
			vi.setTag(mViewHolder);
		} else {
			mViewHolder = (ExpandableListItemViewHolder) vi.getTag();
		}
		// Every group has exactly one child, so the child shows its own group's content and
		// childPosition is not needed.
		mViewHolder.titleTv.setText(getGroup(groupPosition).getContent());
		return vi;
	}

	/**
	 * Get XML view for expandable list parent view. <br> 
	 * XML file: List_item_expandable_menu_parent_accident.xml
	 * @see ExpandableListItemViewHolder
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ExpandableListItemViewHolder mViewHolder;
		View vi = convertView;
		if (vi == null) {
			mViewHolder = new ExpandableListItemViewHolder();
			vi = inflater.inflate(R.layout.list_item_expandable_menu_parent_accident, null); // Inflate xml file
			mViewHolder.indicator = (ImageView) vi.findViewById(R.id.parent_indicator_iv);
			mViewHolder.titleTv = (TextView) vi.findViewById(R.id.parent_title_tv);
			mViewHolder.numberTv = (TextView) vi.findViewById(R.id.parent_number_tv);

			App.setFont('r', mViewHolder.titleTv); // Set font
			App.setFont('m', mViewHolder.numberTv); // Set font

			vi.setTag(mViewHolder);
		} else {
			mViewHolder = (ExpandableListItemViewHolder) vi.getTag();
		}
		// getChildrenCount is always 1, so the arrow points up exactly when the group is expanded.
		if (isExpanded && getChildrenCount(groupPosition) > 0) {
			mViewHolder.indicator.setImageResource(R.drawable.img_arrow_up);
		} else {
			mViewHolder.indicator.setImageResource(R.drawable.img_arrow_down);
		}
		// Positions start at 0, so the first group shows "1" and the tenth shows "10".
		mViewHolder.numberTv.setText(""+(groupPosition+1));
		// toUpperCase uses the default locale, which is why the class suppresses the DefaultLocale
		// lint warning.
		mViewHolder.titleTv.setText(getGroup(groupPosition).getTitle().toUpperCase());
		return vi;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// One child per group holds the full content text of that help entry.
		return 1;
	}

	@Override
	public int getGroupCount() {
		return accidentHelpList.size();
	}

	@Override
	public Help getGroup(int groupPosition) {
		return accidentHelpList.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Every group and child id is 0; hasStableIds returning false tells the list view these
		// ids cannot identify rows.
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

}
