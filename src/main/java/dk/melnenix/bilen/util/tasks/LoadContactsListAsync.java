/*
 * Loads the contact list through the Webservice singleton; the integer status code from that call
 * is the task's only result and goes to the authenticating superclass.
 */
package dk.melnenix.bilen.util.tasks;

import dk.melnenix.bilen.util.webservice.Webservice;
import dk.taltaren.tasks.NAsyncWithAuthendication;

public class LoadContactsListAsync extends NAsyncWithAuthendication
{

	public LoadContactsListAsync(final NAsyncWithAuthendicationListener mNAsyncWithAuthendicationListener) {
		super(mNAsyncWithAuthendicationListener);
	}

	@Override
	protected Integer doInBackground(final String... params) {
		return Webservice.getInstance().getContacts();
	}
}
