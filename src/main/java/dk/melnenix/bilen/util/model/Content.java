package dk.melnenix.bilen.util.model;

import java.io.Serializable;

/**
 * Content text from the web service: its key, header and body.
 */
public class Content implements Serializable {

	/** Metadata **/
	private String	key;
	private String	header;
	private String	content;

	public Content(String key, String header, String content) {
		this.key = key;
		// An empty string when the answer has no header.
		this.header = header;
		this.content = content;
	}

	public String getKey() {
		return key;
	}

	public String getHeader() {
		return header;
	}

	public String getContent() {
		return content;
	}
}
