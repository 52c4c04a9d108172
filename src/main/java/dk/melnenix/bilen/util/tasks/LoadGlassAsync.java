/*
 * Loads glass data through the Webservice singleton and returns its integer status code, with the
 * authenticating superclass and its listener receiving the result.
 */
package dk.melnenix.bilen.util.tasks;

import dk.melnenix.bilen.util.webservice.Webservice;
import dk.taltaren.tasks.NAsyncWithAuthendication;

public class LoadGlassAsync extends NAsyncWithAuthendication
{

	public LoadGlassAsync(NAsyncWithAuthendicationListener mNAsyncWithAuthendicationListener) {
		super(mNAsyncWithAuthendicationListener);
	}

	@Override
	protected Integer doInBackground(String... params) {
		return Webservice.getInstance().getGlass();
	}

	/**
	 * Only forwards to the superclass, leaving its result handling unchanged.
	 */
	@Override
	protected void onPostExecute(final Integer code)
	{
		super.onPostExecute(code);
	}
}
