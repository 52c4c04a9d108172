package dk.melnenix.bilen.reporting.search;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.Filter;
import android.widget.TextView;

import dk.melnenix.bilen.App;
import dk.melnenix.bilen.R;

/**
 * Shows the address suggestions of step 1 under its search field, one row per row of the cursor
 * that AddressSearchSuggestionsHelper made from the geocoder's results.
 */
public class AddressSearchSuggestionsAdapter extends SimpleCursorAdapter {

	/**
	 * The suggestions come from the geocoder search the fragment runs as the text changes. The
	 * search field's own filtering keeps the cursor it is given and only reports its row count,
	 * so it never puts back an older cursor.
	 */
	private Filter keepCursorFilter = new Filter() {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// Empty results: no query is run and no new cursor is made.
			return new FilterResults();
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// The search field is told this count after filtering, so the list shows whenever the
			// current cursor has rows.
			results.count = getCount();
		}
	};

	public AddressSearchSuggestionsAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView addressTv = (TextView) view.findViewById(R.id.address_search_tv);
		// ROW_NAME is the column index where the helper puts the address text.
		addressTv.setText(cursor.getString(AddressSearchSuggestionsHelper.ROW_NAME));
		App.setFont('r', addressTv);
	}

	@Override
	public Filter getFilter() {
		// Replaces the cursor adapter's own filter, which would swap in a new cursor.
		return keepCursorFilter;
	}
}
