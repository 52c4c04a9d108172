/*
 * Fetches the road help list through the Webservice singleton and passes the integer status code
 * back to the NAsyncWithAuthendication superclass.
 */
package dk.melnenix.bilen.util.tasks;

import dk.melnenix.bilen.util.webservice.Webservice;
import dk.taltaren.tasks.NAsyncWithAuthendication;

public class LoadHelpListAsync extends NAsyncWithAuthendication
{

	public LoadHelpListAsync(final NAsyncWithAuthendicationListener mNAsyncWithAuthendicationListener) {
		super(mNAsyncWithAuthendicationListener);
	}

	@Override
	protected Integer doInBackground(final String... params) {
		return Webservice.getInstance().getRoadhelp();
	}
}
