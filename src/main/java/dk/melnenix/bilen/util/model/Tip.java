/*
 * Serializable tip made of a title, a category name and a list of HTML strings, all set by the
 * constructor.
 */
package dk.melnenix.bilen.util.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Tip implements Serializable {

    /** Properties **/
    public String           category        = "";
    public String           title           = "";
    public ArrayList<String>  htmlList;




    public Tip(String aTitle, String aCategory, ArrayList<String> aHtmlList) {
        title = aTitle;
        category = aCategory;
        // Stored as given; a null list stays null, since no getter substitutes an empty one.
        htmlList = aHtmlList;
    }

}
