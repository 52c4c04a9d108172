package dk.melnenix.bilen.util.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Car brand with its logo; its models are filled in when they are loaded for this brand.
 */
public class Brand implements Serializable {

	/** Metadata **/
	private String				id;
	private String				name;
	private String				logoURL;
	/**
	 * Stays null until parseModels loads this brand; a brand with no models then gets an empty
	 * list, not null.
	 */
	private ArrayList<Model>	modelsList;

	public Brand(String id, String name, String logoURL) {
		// The id is also this brand's key in the brands map.
		this.id = id;
		this.name = name;
		this.logoURL = logoURL;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getLogoURL() {
		return logoURL;
	}

	/**
	 * Get the models of this brand, null until they are loaded
	 */
	public ArrayList<Model> getModelsList() {
		return modelsList;
	}

	public void setModelsList(ArrayList<Model> modelsList) {
		this.modelsList = modelsList;
	}
}
