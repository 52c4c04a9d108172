/*
 * Holds a garage that can't be changed after construction. Parser.parseRepairShops builds these
 * from "Garage" records.
 */
package dk.melnenix.bilen.util.model;

import java.io.Serializable;

/**
 * Partner repair shop (garage) with its position.
 */
public class Repairshop implements Serializable {

	/** Metadata **/
	private String	id;
	private String	name;
	private String	address;
	/**
	 * Latitude and longitude are in degrees, read with getDouble from the answer.
	 */
	private double	latitude;
	private double	longitude;

	public Repairshop(String id, String name, String address, double latitude, double longitude) {
		this.id = id;
		this.name = name;
		this.address = address;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
