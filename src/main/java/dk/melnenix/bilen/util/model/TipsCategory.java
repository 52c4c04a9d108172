/*
 * Serializable named group of tips, with the tip list stored and replaced through plain accessors.
 */
package dk.melnenix.bilen.util.model;

import java.io.Serializable;
import java.util.ArrayList;

public class TipsCategory implements Serializable{

    /** Metadata **/
	private ArrayList<Tip>   tipsList;
	public String			 title                        = "";


	
	
	public TipsCategory(String aTitle, ArrayList<Tip> aTipsList) {
		title = aTitle;
		tipsList = aTipsList;
	}

	/**
	 * Get tips list
	 */
	public ArrayList<Tip> getTipsList() {
		// Returns the list given to the constructor or setter; unlike Data's getters it does not
		// replace null with an empty list.
		return tipsList;
	}


	public void setTipsList(ArrayList<Tip> tipsList) {
		this.tipsList = tipsList;
	}

}
