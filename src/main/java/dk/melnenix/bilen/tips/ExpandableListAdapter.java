/*
 * Shows tip categories as the groups and their tips as the children of an ExpandableListView,
 * using a copy of App.data's category list taken once in the constructor. Each row is inflated
 * only when no recycled view is given, and its widgets go into an ExpandableListItemViewHolder
 * stored as the view's tag, so later binds just read the holder back. Child rows also keep their
 * tip's HTML pages, title and category in that holder, and TipsFragment's click listener reads
 * them from the tapped view.
 */
package dk.melnenix.bilen.tips;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import dk.melnenix.bilen.App;
import dk.melnenix.bilen.R;
import dk.melnenix.bilen.util.model.Tip;
import dk.melnenix.bilen.util.model.TipsCategory;

import java.util.ArrayList;

@SuppressLint("DefaultLocale")
public class ExpandableListAdapter extends BaseExpandableListAdapter {

	private final String TAG = ExpandableListAdapter.class.getSimpleName();
	private LayoutInflater inflater;
	private ArrayList<TipsCategory> tipsCategoriesList;

	/**
	 * The inflater must exist before the list asks for any row, and setList fills the category
	 * list that getGroupCount and getGroup read.
	 */
	public ExpandableListAdapter(Activity mActivity) {
		inflater = (LayoutInflater) mActivity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		setList();
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// Only a non-null observer is passed on to the base class; a null one is silently ignored.
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	private void setList() {

		// The categories are copied, so categories added to or removed from App.data later do not
		// appear in this adapter. setList is private and is called only from the constructor.
		tipsCategoriesList = new ArrayList<TipsCategory>(
				App.data.getTipsCategoriesList());
	}

	@Override
	public Tip getChild(int groupPosition, int childPosition) {
		// Finds the category first, then the tip at childPosition within that category's tip list.
		return getGroup(groupPosition).getTipsList().get(childPosition);
	}

	@Override
	public TipsCategory getGroup(int groupPosition) {
		return tipsCategoriesList.get(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Every child id is 0, and hasStableIds returns false, so the list cannot tell rows apart
		// by id.
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		View vi = convertView;
		ExpandableListItemViewHolder mViewHolder;

		// With no recycled view, a new child row is inflated with a null parent and its holder is
		// saved in the tag for later reuse.
		if (vi == null) {
			mViewHolder = new ExpandableListItemViewHolder();
			vi = inflater.inflate(R.layout.list_item_expandable_menu_child,
					null);

			mViewHolder.titleTv = (TextView) vi
					.findViewById(R.id.child_title_tv);
			App.setFont('r', mViewHolder.titleTv);

			vi.setTag(mViewHolder);
		} else {

			mViewHolder = (ExpandableListItemViewHolder) vi.getTag();
		}

		// The holder's data fields are overwritten on every bind, so a recycled row always carries
		// the tip it currently shows.
		mViewHolder.htmlList = getChild(groupPosition, childPosition).htmlList;
		mViewHolder.titleName = getChild(groupPosition, childPosition).title;
		mViewHolder.categoryName = getChild(groupPosition, childPosition).category;
		mViewHolder.titleTv.setText(getChild(groupPosition, childPosition).title);

		return vi;
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		return getGroup(groupPosition).getTipsList().size();
	}

	@Override
	public int getGroupCount() {

		return tipsCategoriesList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {

		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		View vi = convertView;
		ExpandableListItemViewHolder mViewHolder;

		if (vi == null) {
			mViewHolder = new ExpandableListItemViewHolder();
			vi = inflater.inflate(R.layout.list_item_expandable_menu_parent,
					null);

			mViewHolder.indicator = (ImageView) vi
					.findViewById(R.id.tips_parent_indicator_iv);
			mViewHolder.titleTv = (TextView) vi
					.findViewById(R.id.tips_parent_title_tv);
			mViewHolder.numberTv = (TextView) vi
					.findViewById(R.id.tips_parent_number_tv);

			App.setFont('r', mViewHolder.titleTv);
			App.setFont('m', mViewHolder.numberTv);

			vi.setTag(mViewHolder);
		} else {

			mViewHolder = (ExpandableListItemViewHolder) vi.getTag();
		}

		// The arrow points up only when the group is expanded and has at least one tip, so an
		// expanded empty category still shows the down arrow.
		if (isExpanded && getChildrenCount(groupPosition) > 0) {
			mViewHolder.indicator.setImageResource(R.drawable.img_arrow_up);
		} else {
			mViewHolder.indicator.setImageResource(R.drawable.img_arrow_down);
		}

		// The number is one-based: group position 0 shows "1" and position 2 shows "3".
		mViewHolder.numberTv.setText((groupPosition + 1) + "");
		mViewHolder.titleTv.setText(getGroup(groupPosition).title);

		return vi;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children must be selectable, or the child click listener in TipsFragment would not fire.
		return true;
	}
}
