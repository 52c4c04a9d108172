/*
 * Asks the Webservice singleton for the company types and returns the resulting integer status
 * code to the NAsyncWithAuthendication superclass and its listener.
 */
package dk.melnenix.bilen.util.tasks;

import dk.melnenix.bilen.util.webservice.Webservice;
import dk.taltaren.tasks.NAsyncWithAuthendication;

public class LoadCompaniesAsync extends NAsyncWithAuthendication
{

	public LoadCompaniesAsync(final NAsyncWithAuthendicationListener mNAsyncWithAuthendicationListener) {
		super(mNAsyncWithAuthendicationListener);
	}

	@Override
	protected Integer doInBackground(final String... params) {
		return Webservice.getInstance().getCompaniesTypes();
	}
}
