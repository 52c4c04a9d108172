/*
 * Builds one WebView page for each HTML string in App.data.tempHtmlList, copying the list on
 * construction and again on each notifyDataSetChanged. Every page shows the same title and
 * category, which come from App.data and not from the page. instantiateItem adds the inflated
 * layout to the ViewPager and returns it as the page's key. destroyItem removes that layout, and
 * isViewFromObject matches it by identity.
 */
package dk.melnenix.bilen.tips;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import dk.melnenix.bilen.App;
import dk.melnenix.bilen.R;

import java.util.ArrayList;

public class TipsViewPagerAdapter extends PagerAdapter {

	private String TAG = TipsViewPagerAdapter.class.getSimpleName();

	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList<String> htmlPagesList;

	public TipsViewPagerAdapter(Context mContext) {

		this.mContext = mContext;

		inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setList();
	}

	public void setList() {

		// A null list gives an empty pager whose getCount is 0.
		if (App.data.tempHtmlList != null) {
			// The copy means later changes to App.data's list stay hidden until
			// notifyDataSetChanged reloads it.
			htmlPagesList = new ArrayList<String>(App.data.tempHtmlList);
		} else {
			htmlPagesList = new ArrayList<String>();
		}
	}

	@Override
	public int getCount() {
		return htmlPagesList.size();
	}

	public String getItem(int position) {

		return htmlPagesList.get(position);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		View layout = inflater.inflate(R.layout.pager_item_webview, null);

		WebView webView = (WebView)layout.findViewById(R.id.webview_wv);
		webView.setWebChromeClient(new WebChromeClient());
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(false);
		webView.getSettings().setUseWideViewPort(false);
		webView.getSettings().setDefaultFontSize(16);
		// A scale of 0 leaves the initial zoom to the WebView's default.
		webView.setInitialScale(0);

		webView.loadData(getItem(position), "text/html", null);

		TextView titleTv = (TextView)layout.findViewById(R.id.webview_title_tv);
		TextView categoryTv = (TextView)layout.findViewById(R.id.webview_category_tv);

		// These come from App.data, so they are the same on every page and change only when
		// TipsFragment stores new values.
		titleTv.setText(App.data.tempHtmlListTitleName);
		categoryTv.setText(App.data.tempHtmlListCategoryName);

		((ViewPager)container).addView(layout);
		return layout;
	}

	@Override
	public void destroyItem(ViewGroup collection, int position, Object view) {
		((ViewPager)collection).removeView((View)view);
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view == obj;
	}

	@Override
	public void notifyDataSetChanged() {
		// The list is reloaded before the base call, so the pager reads the new count.
		setList();
		super.notifyDataSetChanged();
	}
}
