package dk.taltaren.tasks;

import dk.taltaren.webservice.NWebserviceConstants;
import dk.taltaren.webservice.models.NApiAsyncListener;

/**
 * Task that tells an NApiAsyncListener how its call went: 2xx is onSuccess, 997 onConnectionError,
 * any other code onError, and onAlways after each of them.
 */
public abstract class NAsyncClassic extends NAsync
{
	private NApiAsyncListener mNApiAsyncListener;

	public NAsyncClassic(NApiAsyncListener mNApiAsyncListener)
	{
		this.mNApiAsyncListener = mNApiAsyncListener;
	}

	@Override
	protected void onPostExecute(Integer code)
	{
		// Without a listener the result is dropped, onAlways included.
		if (mNApiAsyncListener == null)
			return;

		if (NWebserviceConstants.isApiSuccess(code))
		{
			mNApiAsyncListener.onSuccess(code);
		} else if (code == NWebserviceConstants.CONNECTION_ERROR)
		{
			mNApiAsyncListener.onConnectionError(code);
		} else
		{
			mNApiAsyncListener.onError(code);
		}
		// Runs after every branch, so shared clean-up belongs in onAlways.
		mNApiAsyncListener.onAlways();
	}
}
