package dk.melnenix.bilen.util.model;

import java.io.Serializable;

/**
 * Road help entry or accident checklist step: a title, its text and an optional picture.
 */
public class Help implements Serializable {

	/** Metadata **/
	private String	title;
	private String	content;
	/**
	 * Null when the record has no picture, as with the checklist steps.
	 */
	private String	pictureURL;

	public Help(String title, String content, String pictureURL) {
		this.title = title;
		this.content = content;
		this.pictureURL = pictureURL;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getPictureURL() {
		return pictureURL;
	}
}
