/*
 * Loads the tips list through the Webservice singleton and returns the integer status code to the
 * authenticating superclass holding the caller's listener.
 */
package dk.melnenix.bilen.util.tasks;

import dk.melnenix.bilen.util.webservice.Webservice;
import dk.taltaren.tasks.NAsyncWithAuthendication;

public class LoadTipsListAsync extends NAsyncWithAuthendication
{

	public LoadTipsListAsync(final NAsyncWithAuthendicationListener mNAsyncWithAuthendicationListener) {
		super(mNAsyncWithAuthendicationListener);
	}

	@Override
	protected Integer doInBackground(final String... params) {
		return Webservice.getInstance().getTips();
	}
}
