package dk.taltaren.webservice.parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONObject whose nested objects come back as NJSONObject.
 */
public class NJSONObject extends JSONObject
{
	public NJSONObject()
	{
		super();
	}

	public NJSONObject(String json) throws JSONException
	{
		super(json);
	}

	public NJSONObject getNJSONObject(String name) throws JSONException
	{
		// Copies the nested object by serialising it and parsing the text again. A missing name or
		// a non-object value throws JSONException.
		return new NJSONObject(getJSONObject(name).toString());
	}
}
