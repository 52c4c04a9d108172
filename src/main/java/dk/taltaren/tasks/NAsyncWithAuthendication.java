/*
 * Turns the Integer code a subclass's background work returns into exactly one of four outcome
 * callbacks on the listener given at construction, followed by onAlways. AsyncTask delivers
 * onPostExecute on the main thread, so every callback runs there. Codes are tested in order, 2xx
 * first, then 401, then 997. Because 401 and 997 both lie outside 2xx, each code reaches exactly
 * one branch.
 */
package dk.taltaren.tasks;

import dk.taltaren.webservice.NWebserviceConstants;

/**
 * Task for calls that may need authentication: 2xx is onSuccess, 401 onUnAutherized, 997
 * onConnectionError, any other code onError, and onAlways after each of them.
 */
public abstract class NAsyncWithAuthendication extends NAsync
{
	public interface NAsyncWithAuthendicationListener
	{
		public void onSuccess(int code);

		public void onUnAutherized(int code);

		public void onError(int code);

		public void onConnectionError(int code);

		public void onAlways();
	}

	public static final int UNAUTHORIZED = 401;

	private NAsyncWithAuthendicationListener mNAsyncWithAuthendicationListener;

	public NAsyncWithAuthendication(NAsyncWithAuthendicationListener mNAsyncWithAuthendicationListener)
	{
		this.mNAsyncWithAuthendicationListener = mNAsyncWithAuthendicationListener;
	}

	@Override
	protected void onPostExecute(Integer code)
	{
		// A task built with a null listener still runs its call, but its result is dropped here,
		// and onAlways is dropped with it.
		if (mNAsyncWithAuthendicationListener == null)
			return;

		// For example, 204 gives onSuccess, 401 gives onUnAutherized, 997 gives onConnectionError,
		// and 500 or 404 gives onError.
		if (NWebserviceConstants.isApiSuccess(code))
		{
			mNAsyncWithAuthendicationListener.onSuccess(code);
		} else if (code == UNAUTHORIZED)
		{
			mNAsyncWithAuthendicationListener.onUnAutherized(code);
		} else if (code == NWebserviceConstants.CONNECTION_ERROR)
		{
			mNAsyncWithAuthendicationListener.onConnectionError(code);
		} else
		{
			mNAsyncWithAuthendicationListener.onError(code);
		}
		// Runs after whichever branch ran, so work shared by every outcome belongs in onAlways.
		mNAsyncWithAuthendicationListener.onAlways();
	}
}
