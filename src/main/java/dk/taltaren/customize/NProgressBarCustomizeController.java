/*
 * Static helpers tint an Android progress bar's drawable with a color filter; a null bar or
 * drawable only prints a stack trace.
 */
package dk.taltaren.customize;

import android.graphics.PorterDuff;
import android.widget.ProgressBar;

public class NProgressBarCustomizeController
{
	/* Public constructor */
	public NProgressBarCustomizeController()
	{
	}

	public static void setColorOfProgressBar(ProgressBar mProgressBar, int mColor)
	{
		try
		{
			mProgressBar.getIndeterminateDrawable().setColorFilter(mColor, PorterDuff.Mode.MULTIPLY);
		}
		catch(NullPointerException e)
		{
			e.printStackTrace();
		}		
	}
	
	public static void setColorOfHorizontalProgressBar(ProgressBar mProgressBar, int mColor)
	{
		try
		{
			// SRC_IN paints mColor over the drawable's opaque pixels only, where MULTIPLY above
			// blends it with the existing colors.
			mProgressBar.getProgressDrawable().setColorFilter(mColor, PorterDuff.Mode.SRC_IN);
		}
		catch(NullPointerException e)
		{
			e.printStackTrace();
		}		
	}
}
