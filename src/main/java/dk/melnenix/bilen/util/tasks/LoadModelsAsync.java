/*
 * Loads the car models for one brand through the Webservice singleton and returns its status code
 * to the authenticating superclass.
 */
package dk.melnenix.bilen.util.tasks;

import dk.melnenix.bilen.util.webservice.Webservice;
import dk.taltaren.tasks.NAsyncWithAuthendication;

public class LoadModelsAsync extends NAsyncWithAuthendication
{

	/**
	 * Fixed at construction; the varargs params are not read.
	 */
	private String brandId;

	public LoadModelsAsync(final String brandId, final NAsyncWithAuthendicationListener mNAsyncWithAuthendicationListener) {
		super(mNAsyncWithAuthendicationListener);
		this.brandId = brandId;
	}

	@Override
	protected Integer doInBackground(final String... params) {
		return Webservice.getInstance().getModels(brandId);
	}
}
