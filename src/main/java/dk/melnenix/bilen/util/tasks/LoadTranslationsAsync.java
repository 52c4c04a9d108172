/*
 * Runs App.loadWebserviceDataWithCountry as the background work and returns its status code to the
 * authenticating superclass.
 */
package dk.melnenix.bilen.util.tasks;

import dk.melnenix.bilen.App;
import dk.taltaren.tasks.NAsyncWithAuthendication;

public class LoadTranslationsAsync extends NAsyncWithAuthendication
{

	public LoadTranslationsAsync(final NAsyncWithAuthendicationListener mNAsyncWithAuthendicationListener) {
		super(mNAsyncWithAuthendicationListener);
	}

	@Override
	protected Integer doInBackground(final String... params) {
		return App.loadWebserviceDataWithCountry();
	}
}
