/*
 * Shows the chosen tip's HTML pages in a swipeable ViewPager with an underline indicator, under a
 * heading holding the category name that TipsFragment stored in App.data. initResources finds the
 * pager and heading. setFragment then builds the adapter, which reads App.data at that moment, so
 * the values must be set before the fragment is shown. onResume reports a screen view to
 * analytics.
 */
package dk.melnenix.bilen.tips;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import dk.melnenix.bilen.App;
import dk.melnenix.bilen.R;
import dk.melnenix.bilen.baseactivities.BaseFragment;
import dk.melnenix.bilen.util.widgets.UnderlinePageIndicator;
import dk.taltaren.controllers.analytics.NGoogleAnalytics;

public class TipsWebViewsFragment extends BaseFragment {

	private static String TAG = TipsWebViewsFragment.class.getSimpleName();

	private TipsViewPagerAdapter webViewsAdapter;
	private ViewPager viewPager;
	private TextView titleTv;
	int swipeCounter = 0;
	int swipeThreshold = 3;

	@Override
	public int getLayoutResource() {
		return R.layout.fragment_tips_webview;
	}

	@Override
	public void onResume() {

		super.onResume();
		NGoogleAnalytics.trackView(getActivity(), "Tips til Bilen Subpage");
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void initResources(View v) {

		viewPager = (ViewPager)v.findViewById(R.id.tips_webview_viewpager);
		titleTv = (TextView)v.findViewById(R.id.tips_webview_title_tv);
	}

	@Override
	public void setFragment() {

		// The heading shows the category name, while each page shows the upper-cased tip title.
		titleTv.setText(App.data.tempHtmlListCategoryName);

		webViewsAdapter = new TipsViewPagerAdapter(getActivity());

		viewPager.setAdapter(webViewsAdapter);

		// The indicator is found in the fragment's root view and bound to the pager after the
		// pager already has its adapter.
		UnderlinePageIndicator titleIndicator = (UnderlinePageIndicator)parentView.findViewById(R.id.titles);
		titleIndicator.setFades(false);
		titleIndicator.setViewPager(viewPager);

		App.setFont('r', titleTv);
	}
}
