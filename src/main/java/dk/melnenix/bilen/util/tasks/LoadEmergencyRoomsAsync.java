/*
 * Fetches emergency rooms through the Webservice singleton without the authenticating base and
 * reports the outcome itself. The status code from doInBackground reaches onPostExecute, which
 * picks the success or error callback.
 */
package dk.melnenix.bilen.util.tasks;

import dk.melnenix.bilen.util.webservice.Webservice;
import dk.taltaren.tasks.NAsync;
import dk.taltaren.webservice.NWebserviceConstants;
import dk.taltaren.webservice.models.NApiAsyncListener;

public class LoadEmergencyRoomsAsync extends NAsync
{

	/**
	 * May be null, in which case the result is dropped silently.
	 */
	private NApiAsyncListener mNApiAsyncListener;

	public LoadEmergencyRoomsAsync(NApiAsyncListener mNApiAsyncListener) {
		this.mNApiAsyncListener = mNApiAsyncListener;
	}

	@Override
	protected Integer doInBackground(String... params) {
		return Webservice.getInstance().getEmergencyRooms();
	}

	/**
	 * Left empty, so no setup runs before the request.
	 */
	@Override
	protected void onPreExecute() {
	}

	@Override
	protected void onPostExecute(Integer result) {
		// With a listener set, NWebserviceConstants.isApiSuccess decides the branch and the same
		// code goes to onSuccess or onError.
		if (mNApiAsyncListener != null) {
			if (NWebserviceConstants.isApiSuccess(result)) {
				mNApiAsyncListener.onSuccess(result);

			} else {
				mNApiAsyncListener.onError(result);
			}
		}
	}

	/**
	 * Cancellation and progress are ignored, so no listener callback fires on cancel.
	 */
	@Override
	protected void onCancelled() {
	}

	@Override
	protected void onProgressUpdate(Void... values) {
	}
}
