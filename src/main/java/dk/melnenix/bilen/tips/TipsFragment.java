/*
 * Lists the tip categories and opens a tip's pages when one of its rows is tapped. initResources
 * creates the adapter and binds it to the list. setFragment then adds the click listener to that
 * list, so it has to run after initResources. A click copies the row's data into App.data's
 * temporary fields, and the activity then shows the pages screen that reads them.
 */
package dk.melnenix.bilen.tips;

import android.view.View;
import android.widget.ExpandableListView;

import dk.melnenix.bilen.App;
import dk.melnenix.bilen.MainFragmentActivity;
import dk.melnenix.bilen.R;
import dk.melnenix.bilen.baseactivities.BaseFragment;

public class TipsFragment extends BaseFragment {

	private static String TAG = TipsFragment.class.getSimpleName();

	private ExpandableListView mExpandableListView;
	private ExpandableListAdapter adapter;

	@Override
	public int getLayoutResource() {
		return R.layout.fragment_tips;
	}

	@Override
	public void onResume() {

		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean onBackClicked() {
		return false;
	}

	@Override
	public void initResources(View v) {

		adapter = new ExpandableListAdapter(getActivity());

		mExpandableListView = (ExpandableListView) v
				.findViewById(R.id.tips_expandable_list_elv);

		mExpandableListView.setAdapter(adapter);
	}

	@Override
	public void setFragment() {

		/*
		 * Set OnChildClickListener
		 */
		mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				// v is the tapped child row, and its tag is the holder that getChildView filled
				// for this tip.
				ExpandableListItemViewHolder viewHolder = (ExpandableListItemViewHolder) v
						.getTag();

				App.data.tempHtmlListCategoryName = viewHolder.categoryName;
				// The title is stored in upper case, so "Oil" becomes "OIL" on the pages screen.
				App.data.tempHtmlListTitleName = viewHolder.titleName
						.toUpperCase();
				App.data.tempHtmlList = viewHolder.htmlList;

				// This cast works only when the fragment sits in a MainFragmentActivity.
				MainFragmentActivity activity = (MainFragmentActivity) getActivity();
				activity.onTipsWebviews();

				// Returning false reports that the click was not handled.
				return false;
			}
		});
	}
}
