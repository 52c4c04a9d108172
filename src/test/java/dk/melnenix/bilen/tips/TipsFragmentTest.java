/*
 * Robolectric test of the tips screen drawn with native graphics. It opens tips, checks the first
 * category header and its first tip row, then taps that tip to open the page view. It checks the
 * page count against the tip's HTML list and the upper-cased title. It also checks the title
 * indicator's underline by reading drawn pixels before and after moving to page 1.
 */
package dk.melnenix.bilen.tips;

import static dk.melnenix.bilen.ScreenSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import dk.melnenix.bilen.App;
import dk.melnenix.bilen.MainFragmentActivity;
import dk.melnenix.bilen.R;
import dk.melnenix.bilen.TestSupport;
import dk.melnenix.bilen.util.model.Tip;
import dk.melnenix.bilen.util.model.TipsCategory;

/**
 * NATIVE graphics makes indicator.draw paint real pixels for underlined to read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TipsFragmentTest {

	@Test
	public void aTappedTipShowsItsPagesWithTheUnderlineUnderTheCurrentOne() {
		MainFragmentActivity activity = TestSupport.startApp();
		activity.onTips(null);
		ExpandableListView list = (ExpandableListView) shown(activity).getView().findViewById(R.id.tips_expandable_list_elv);

		TipsCategory category = App.data.getTipsCategoriesList().get(0);
		assertEquals(category.title, text(row(list, 0, -1), R.id.tips_parent_title_tv));
		Tip tip = category.getTipsList().get(0);
		assertEquals(tip.title, text(row(list, 0, 0), R.id.child_title_tv));

		// Tapping group 0, child 0 must replace the shown fragment with a TipsWebViewsFragment, or
		// the cast below fails.
		tapRow(list, 0, 0);
		View pagesView = ((TipsWebViewsFragment) shown(activity)).getView();
		assertEquals(tip.category, text(pagesView, R.id.tips_webview_title_tv));
		ViewPager pager = (ViewPager) pagesView.findViewById(R.id.tips_webview_viewpager);
		// The pager has one page for each HTML entry of the tip.
		assertEquals(tip.htmlList.size(), pager.getAdapter().getCount());
		assertEquals(tip.title.toUpperCase(), text(pager.getChildAt(0), R.id.webview_title_tv));
		assertEquals(tip.category, text(pager.getChildAt(0), R.id.webview_category_tv));

		View indicator = pagesView.findViewById(R.id.titles);
		// This assumes the tip has at least two pages.
		assertTrue(underlined(indicator, 0) && !underlined(indicator, 1));
		// Passing false moves without smooth scrolling, and settle runs what is pending before the
		// indicator is drawn again.
		pager.setCurrentItem(1, false);
		settle();
		assertTrue(!underlined(indicator, 0) && underlined(indicator, 1));
	}

	/** Whether the indicator draws colour under the middle of the given page's share of its width. */
	private static boolean underlined(View indicator, int page) {
		// Bitmap.createBitmap rejects a zero width or height, so the indicator must already be
		// laid out.
		Bitmap bitmap = Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888);
		indicator.draw(new Canvas(bitmap));
		// The sample x is the centre of page's half of the width: for width 400, page 0 reads
		// x=100 and page 1 reads x=300. Any pixel other than 0 (fully transparent) counts as
		// underline.
		return bitmap.getPixel(indicator.getWidth() * (2 * page + 1) / 4, indicator.getHeight() / 2) != 0;
	}
}
