package dk.melnenix.bilen.util.model;

import java.io.Serializable;

/**
 * Glass damage line: a title with its logo and the number to call.
 */
public class Glass implements Serializable {

	/** Metadata **/
	private String	title;
	/**
	 * Named after the JSON key and kept as text, as sent.
	 */
	private String	phone_number;
	private String	logoUrl;

	public Glass(String title, String phone_number, String logoUrl) {
		this.title = title;
		this.phone_number = phone_number;
		this.logoUrl = logoUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getPhone_number() {
		return phone_number;
	}

	public String getLogoUrl() {
		return logoUrl;
	}
}
