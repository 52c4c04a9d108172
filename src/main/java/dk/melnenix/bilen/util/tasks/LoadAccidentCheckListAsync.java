/*
 * Fetches the accident checklist through the shared Webservice singleton and returns its integer
 * status code to the NAsyncWithAuthendication superclass, which was built with the caller's
 * listener.
 */
package dk.melnenix.bilen.util.tasks;

import dk.melnenix.bilen.util.webservice.Webservice;
import dk.taltaren.tasks.NAsyncWithAuthendication;

public class LoadAccidentCheckListAsync extends NAsyncWithAuthendication
{

	public LoadAccidentCheckListAsync(final NAsyncWithAuthendicationListener mNAsyncWithAuthendicationListener) {
		super(mNAsyncWithAuthendicationListener);
	}

	@Override
	protected Integer doInBackground(final String... params) {
		return Webservice.getInstance().getAccidentCheckList();
	}
}
