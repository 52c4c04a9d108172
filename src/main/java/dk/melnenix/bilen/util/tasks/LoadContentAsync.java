/*
 * Loads general content through the Webservice singleton and returns its status code, with result
 * delivery left to the authenticating superclass.
 */
package dk.melnenix.bilen.util.tasks;

import dk.melnenix.bilen.util.webservice.Webservice;
import dk.taltaren.tasks.NAsyncWithAuthendication;

public class LoadContentAsync extends NAsyncWithAuthendication
{

	/**
	 * Holds a reference to this same instance.
	 */
	LoadContentAsync mLoadContentAsync = this;

	public LoadContentAsync(final NAsyncWithAuthendicationListener mNAsyncWithAuthendicationListener) {
		super(mNAsyncWithAuthendicationListener);
	}

	@Override
	protected Integer doInBackground(final String... params) {
		return Webservice.getInstance().getContent();
	}

	/**
	 * Only delegates to the superclass, so result handling is exactly as in
	 * NAsyncWithAuthendication.
	 */
	@Override
	protected void onPostExecute(final Integer code) {
		super.onPostExecute(code);
	}
}
