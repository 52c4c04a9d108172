/*
 * Uploads a report through the Webservice singleton, passing the activity, a progress callback and
 * a car number, and returns the status code to the authenticating superclass.
 */
package dk.melnenix.bilen.util.tasks;

import android.app.Activity;

import dk.melnenix.bilen.util.interfaces.UploadDataProgress;
import dk.melnenix.bilen.util.webservice.Webservice;
import dk.taltaren.tasks.NAsyncWithAuthendication;

public class PostReportAsync extends NAsyncWithAuthendication
{
	private boolean allow = false;
	/**
	 * Held by the task until the upload finishes and passed directly to postReport.
	 */
	private Activity activity;
	private UploadDataProgress mUploadDataProgress;
	/**
	 * Identifies which car the report is for; it goes to postReport unchanged.
	 */
	private int car;

	public PostReportAsync(Activity activity, int car, final boolean allow, final UploadDataProgress mUploadDataProgress, final NAsyncWithAuthendicationListener mNAsyncWithAuthendicationListener)
	{
		super(mNAsyncWithAuthendicationListener);
		this.allow = allow;
		this.mUploadDataProgress = mUploadDataProgress;
		this.activity = activity;
		this.car = car;
	}

	@Override
	protected Integer doInBackground(final String... params)
	{
		// The UploadDataProgress callback is handed to postReport, which drives progress during
		// the upload.
		return Webservice.getInstance().postReport(activity, mUploadDataProgress, car);
	}
}
