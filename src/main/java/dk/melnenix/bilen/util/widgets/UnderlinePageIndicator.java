package dk.melnenix.bilen.util.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import dk.melnenix.bilen.R;

/**
 * Thin bar that draws an underline, one page wide, under the current page of a ViewPager and
 * follows it while swiping. With fades on, the underline fades out whenever the pager rests.
 */
public class UnderlinePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private final Paint	paint	= new Paint();
	private ViewPager	viewPager;
	private int			currentPage;
	private float		pageOffset;
	private boolean		fades	= true;
	private int			scrollState;

	public UnderlinePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(ContextCompat.getColor(context, R.color.color_pink_selected));
	}

	public void setFades(boolean fades) {
		this.fades = fades;
		// Turning fades off stops a running fade and shows the bar fully.
		if (!fades) {
			animate().cancel();
			setAlpha(1f);
		}
	}

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		viewPager.addOnPageChangeListener(this);
		// Taken from the pager, so the underline is in place before the first scroll.
		currentPage = viewPager.getCurrentItem();
		pageOffset = 0;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing to draw without pages; this also keeps the width below from dividing by zero.
		if (viewPager == null || viewPager.getAdapter() == null || viewPager.getAdapter().getCount() == 0) {
			return;
		}
		// Example: 300 px and 3 pages give 100 px per page; halfway from page 1 to 2, left is 150.
		float pageWidth = (float) getWidth() / viewPager.getAdapter().getCount();
		float left = (currentPage + pageOffset) * pageWidth;
		canvas.drawRect(left, 0, left + pageWidth, getHeight(), paint);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		currentPage = position;
		// positionOffset runs from 0 to 1 towards the next page.
		pageOffset = positionOffset;
		invalidate();
	}

	@Override
	public void onPageSelected(int position) {
		// While swiping, onPageScrolled moves the underline; this only covers a jump made at rest.
		if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
			currentPage = position;
			pageOffset = 0;
			invalidate();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		scrollState = state;
		if (fades) {
			// Fades out when the pager rests, back in when a scroll starts.
			animate().alpha(state == ViewPager.SCROLL_STATE_IDLE ? 0f : 1f);
		}
	}
}
