package dk.taltaren.webservice.models;

import org.json.JSONException;

import dk.taltaren.webservice.parser.NJSONObject;

/**
 * The answer to one request: its HTTP code and body.
 */
public class NResponse
{
	private int		responseCode;
	private String	responseString;

	public NResponse(int responseCode, String responseString)
	{
		this.responseCode = responseCode;
		this.responseString = responseString;
	}

	public int getResponseCode()
	{
		return responseCode;
	}

	public String getResponseString()
	{
		return responseString;
	}

	/**
	 * The body as a JSON object; throws when the body is not one
	 */
	public NJSONObject getResponseJson() throws JSONException
	{
		// Parses the body again on each call.
		return new NJSONObject(responseString);
	}
}
