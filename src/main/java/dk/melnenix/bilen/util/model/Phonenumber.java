package dk.melnenix.bilen.util.model;

import java.io.Serializable;

/**
 * One number of a phone category: what it is for and the number to call.
 */
public class Phonenumber implements Serializable {

	/** Metadata **/
	private String	title;
	/**
	 * Kept as text, as sent, so leading zeros or a plus sign are not lost.
	 */
	private String	number;

	public Phonenumber(String title, String number) {
		this.title = title;
		this.number = number;
	}

	public String getTitle() {
		return title;
	}

	public String getNumber() {
		return number;
	}
}
