/*
 * Submits a mobile number, postcode and join flag to the weather service through the Webservice
 * singleton, logging before and after the call. The listener goes to the NAsyncClassic superclass.
 */
package dk.melnenix.bilen.util.tasks;

import dk.melnenix.bilen.util.webservice.Webservice;
import dk.taltaren.tasks.NAsyncClassic;
import dk.taltaren.utils.NLog;
import dk.taltaren.webservice.models.NApiAsyncListener;

public class LoadWeatherServiceAsync extends NAsyncClassic
{


	private String TAG = LoadWeatherServiceAsync.class.getSimpleName();
	private String mMobileNumber;
	private String mPostcode;
	/**
	 * Passed unchanged as the last argument of getWeatherService.
	 */
	private boolean join;

	public LoadWeatherServiceAsync(String mMobile, String mPostcode, NApiAsyncListener mNApiAsyncListener, boolean join)
	{
		super(mNApiAsyncListener);
		this.mMobileNumber = mMobile;
		this.mPostcode = mPostcode;
		this.join = join;
	}

	@Override
	protected Integer doInBackground(final String... params)
	{
		NLog.d(TAG,"LoadWeatherServiceAsync doInBackground ");
		// The int code is logged, then boxed into the Integer result.
		int code = Webservice.getInstance().getWeatherService(mMobileNumber, mPostcode, join);
		NLog.d(TAG,"LoadWeatherServiceAsync code "+code);
		return code;
	}
}
