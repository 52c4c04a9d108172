package dk.taltaren.webservice;

import dk.taltaren.webservice.models.NResponse;

/**
 * Settings and result rules shared by every web service call.
 */
public class NWebserviceConstants
{
	/** Connect and read timeout in milliseconds, read when a controller runs init() **/
	public static int TIME_OUT = 30 * 1000;

	/** Response code when the request could not be made (no connection, refused, timeout) **/
	public static final int CONNECTION_ERROR = 997;

	/**
	 * A call succeeded when its HTTP code is 2xx
	 */
	public static boolean isApiSuccess(int responseCode)
	{
		// 204 succeeds, 199 and 300 do not.
		return responseCode >= 200 && responseCode < 300;
	}

	public static boolean isApiSuccess(NResponse response)
	{
		// A null response counts as a failure.
		return response != null && isApiSuccess(response.getResponseCode());
	}
}
