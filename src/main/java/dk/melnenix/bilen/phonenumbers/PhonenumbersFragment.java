/*
 * Shows App.data's phone categories in an expandable list. Each group row has the category's
 * remote picture, its title and an open/closed arrow; each child row has a number's title and
 * digits. initResources builds and attaches the adapter, and setFragment relies on both to hook
 * child taps. These go through App.callNumber, so the user confirms before dialing. The adapter
 * keeps its own copy of the category list, but reads each category's numbers live from that
 * category.
 */
package dk.melnenix.bilen.phonenumbers;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import dk.melnenix.bilen.App;
import dk.melnenix.bilen.R;
import dk.melnenix.bilen.baseactivities.BaseFragment;
import dk.melnenix.bilen.util.model.PhoneCategory;
import dk.melnenix.bilen.util.model.Phonenumber;

import java.util.ArrayList;

/**
 * Lists the phone categories with picture and title; a category expands to its numbers and a
 * tapped number is called.
 */
public class PhonenumbersFragment extends BaseFragment {

	private static String TAG = PhonenumbersFragment.class.getSimpleName();

	private ExpandableListView mExpandableListView;
	private PhonenumbersExpandableListAdapter adapter;

	@Override
	public int getLayoutResource() {
		return R.layout.fragment_phonenumbers;
	}

	@Override
	public void initResources(View v) {
		adapter = new PhonenumbersExpandableListAdapter(getActivity());
		mExpandableListView = (ExpandableListView) v.findViewById(R.id.phonenumbers_expandable_list_elv);
		mExpandableListView.setAdapter(adapter);
	}

	@Override
	public void setFragment() {
		mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Returning true marks the click as handled.
				App.callNumber(getActivity(), adapter.getChild(groupPosition, childPosition).getNumber());
				return true;
			}
		});
	}

	/**
	 * One group per phone category, its numbers as children.
	 */
	private static class PhonenumbersExpandableListAdapter extends BaseExpandableListAdapter {

		private LayoutInflater inflater;
		private ArrayList<PhoneCategory> phoneCategoriesList;

		PhonenumbersExpandableListAdapter(Activity mActivity) {
			inflater = LayoutInflater.from(mActivity);
			// A copy, so categories loaded later show only in a new adapter.
			phoneCategoriesList = new ArrayList<PhoneCategory>(App.data.getPhoneCategoriesList());
		}

		@Override
		public PhoneCategory getGroup(int groupPosition) {
			return phoneCategoriesList.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return phoneCategoriesList.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Every id is 0 and hasStableIds returns false, so rows are told apart by position
			// only.
			return 0;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			View vi = convertView;
			// The font is set only when a row is inflated, since a recycled row keeps its
			// typeface. The arrow, picture and title are set on every bind, because a reused row
			// may have shown another group.
			if (vi == null) {
				vi = inflater.inflate(R.layout.list_item_expandable_menu_parent_with_icon, parent, false);
				App.setFont('r', vi.findViewById(R.id.parent_title_tv));
			}
			((ImageView) vi.findViewById(R.id.parent_indicator_iv)).setImageResource(isExpanded ? R.drawable.img_arrow_up : R.drawable.img_arrow_down);
			((NetworkImageView) vi.findViewById(R.id.parent_icon_iv)).setImageUrl(getGroup(groupPosition).pictureURL, App.getInstance().mVolleyImageLoader);
			((TextView) vi.findViewById(R.id.parent_title_tv)).setText(getGroup(groupPosition).title);
			return vi;
		}

		@Override
		public Phonenumber getChild(int groupPosition, int childPosition) {
			// Reads the category's own numbers list, not a copy, so positions follow that list as
			// it stands at each call.
			return getGroup(groupPosition).getPhonenumbersList().get(childPosition);
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return getGroup(groupPosition).getPhonenumbersList().size();
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			View vi = convertView;
			if (vi == null) {
				vi = inflater.inflate(R.layout.list_item_phonenumber_child, parent, false);
				// Both text views get their font once, when the row is inflated.
				App.setFont('r', vi.findViewById(R.id.phonenumber_title_tv), vi.findViewById(R.id.phonenumber_number_tv));
			}
			((TextView) vi.findViewById(R.id.phonenumber_title_tv)).setText(getChild(groupPosition, childPosition).getTitle());
			((TextView) vi.findViewById(R.id.phonenumber_number_tv)).setText(getChild(groupPosition, childPosition).getNumber());
			return vi;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children must be selectable, or the child click listener set in setFragment would
			// not receive their taps.
			return true;
		}
	}
}
