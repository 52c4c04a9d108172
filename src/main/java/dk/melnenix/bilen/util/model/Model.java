/*
 * Holds a car model's id, its brand's id and its name, all set once in the constructor;
 * Parser.parseModels builds these from "CarModel" records.
 */
package dk.melnenix.bilen.util.model;

import java.io.Serializable;

/**
 * Car model of one brand.
 */
public class Model implements Serializable {

	/** Metadata **/
	private String	id;
	private String	brandId;
	private String	name;

	public Model(String id, String brandId, String name) {
		this.id = id;
		this.brandId = brandId;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getBrandId() {
		return brandId;
	}

	public String getName() {
		return name;
	}
}
