/*
 * Sends the user's contact permission choice through the Webservice singleton and returns its
 * status code to the authenticating superclass.
 */
package dk.melnenix.bilen.util.tasks;

import dk.melnenix.bilen.util.webservice.Webservice;
import dk.taltaren.tasks.NAsyncWithAuthendication;

public class PostAllowContactAsync extends NAsyncWithAuthendication
{
	/**
	 * Set from the constructor; the false default applies only before assignment.
	 */
	private boolean allow = false;

	public PostAllowContactAsync(final boolean allow, final NAsyncWithAuthendicationListener mNAsyncWithAuthendicationListener)
	{
		super(mNAsyncWithAuthendicationListener);
		this.allow = allow;
	}

	@Override
	protected Integer doInBackground(final String... params)
	{
		return Webservice.getInstance().postAllowContact(allow);
	}
}
