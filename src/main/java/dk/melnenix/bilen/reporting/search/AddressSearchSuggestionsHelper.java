/*
 * Turns geocoder Address results into a two-column MatrixCursor of numbered suggestion rows and
 * keeps the list, so a chosen row can be mapped back to its Address. It also carries a one-shot
 * search flag: setSearchText raises it and getSearchText clears it.
 */
package dk.melnenix.bilen.reporting.search;

import android.database.MatrixCursor;
import android.location.Address;

import java.util.List;

public class AddressSearchSuggestionsHelper {

	public static int ROW_NAME = 1;
	public static String[] columns = new String[] { "_id", "ROW_MAIL_NAME" };
	private boolean shouldSearch;
	private String searchText;
	private List<Address> searchResults;

	public boolean isShouldSearch() {
		return shouldSearch;
	}

	public void setShouldSearch(boolean shouldSearch) {
		this.shouldSearch = shouldSearch;
	}

	public String getSearchText() {
		shouldSearch = false;
		return searchText;
	}

	public void setSearchText(String searchText) {
		this.searchText = searchText;
		shouldSearch = true;
	}

	public MatrixCursor convertToCursor(List<Address> results) {
		searchResults = results;
		MatrixCursor cursor = new MatrixCursor(columns);
		int i = 0;
		for (Address adr : results) {
			String[] temp = new String[2];
			i++;
			temp[0] = Integer.toString(i);
			temp[ROW_NAME] = adr.getAddressLine(0);
			if (adr.getAddressLine(1) != null) {
				temp[ROW_NAME] += ", " + adr.getAddressLine(1);
			}
			cursor.addRow(temp);

		}
		return cursor;
	}

	public List<Address> getSearchResults() {
		return searchResults;
	}
}
