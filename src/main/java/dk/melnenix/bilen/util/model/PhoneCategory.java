/*
 * Serializable group of phone numbers with a title and picture URL, built complete by its
 * constructor.
 */
package dk.melnenix.bilen.util.model;

import java.io.Serializable;
import java.util.ArrayList;

public class PhoneCategory implements Serializable{

    /** Metadata **/
	private ArrayList<Phonenumber>      phonenumbersList;
	public String						title                 = "";
	public String						pictureURL            = "";

	
	
	public PhoneCategory(String title,String pictureURL,ArrayList<Phonenumber> phonenumbersList) {
		this.title = title;
		this.pictureURL = pictureURL;
		// The list is stored as given, and its getter returns it without creating one, so a null
		// list stays null, unlike the lazily created lists in Data.
		this.phonenumbersList = phonenumbersList;
	}
	

	/**
	 * Get phone numbers list
	 */
	public ArrayList<Phonenumber> getPhonenumbersList() {
		return phonenumbersList;
	}


	public void setPhonenumbersList(ArrayList<Phonenumber> phonenumbersList) {
		this.phonenumbersList = phonenumbersList;
	}

}
