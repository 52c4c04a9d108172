/*
 * Fetches the crash type list from the Webservice singleton and returns its integer status code to
 * the NAsyncWithAuthendication superclass built around the caller's listener.
 */
package dk.melnenix.bilen.util.tasks;

import dk.melnenix.bilen.util.webservice.Webservice;
import dk.taltaren.tasks.NAsyncWithAuthendication;

public class LoadCrashTypesListAsync extends NAsyncWithAuthendication
{

	public LoadCrashTypesListAsync(final NAsyncWithAuthendicationListener mNAsyncWithAuthendicationListener) {
		super(mNAsyncWithAuthendicationListener);
	}

	@Override
	protected Integer doInBackground(final String... params) {
		return Webservice.getInstance().getCrashTypes();
	}
}
