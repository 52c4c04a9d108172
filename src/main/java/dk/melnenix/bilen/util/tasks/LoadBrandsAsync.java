/*
 * Requests the car brand list from the Webservice singleton and hands back its integer status code
 * to the authenticating superclass that holds the listener.
 */
package dk.melnenix.bilen.util.tasks;

import dk.melnenix.bilen.util.webservice.Webservice;
import dk.taltaren.tasks.NAsyncWithAuthendication;

public class LoadBrandsAsync extends NAsyncWithAuthendication
{

	public LoadBrandsAsync(NAsyncWithAuthendicationListener mNAsyncWithAuthendicationListener) {
		super(mNAsyncWithAuthendicationListener);
	}

	@Override
	protected Integer doInBackground(String... params) {
		return Webservice.getInstance().getBrands();
	}
}
