package dk.melnenix.bilen.util.model;

import java.io.Serializable;

/**
 * Type of crash a report can name.
 */
public class Crashtype implements Serializable {

	/** Metadata **/
	private String	id;
	private String	name;

	public Crashtype(String id, String name) {
		// Both values are kept as text, as the answer sends them.
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
