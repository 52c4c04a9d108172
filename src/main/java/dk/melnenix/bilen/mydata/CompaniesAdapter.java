/*
 * Feeds a list or spinner with insurance company names, one TextView row per name, taken from a
 * copy of App.data's company list.
 */
package dk.melnenix.bilen.mydata;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import dk.melnenix.bilen.App;
import dk.melnenix.bilen.R;

import java.util.ArrayList;

/**
 * Insurance company list adapter. Positions index a private copy of App.data's company names,
 * taken when the adapter is built.
 */
public class CompaniesAdapter extends BaseAdapter {
	
	private String				TAG	= CompaniesAdapter.class.getName();
	private static LayoutInflater		inflater;
	
	private ArrayList<String>	companiesList;
	
	public CompaniesAdapter(Activity activity) {
		
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// The copy fixes the count and positions for the adapter's life. Companies loaded later
		// need a new adapter.
		companiesList = new ArrayList<String>(App.data.getCompaniesList());
	}
	
	@Override
	public int getCount() {
		
		return companiesList.size();
	}
	
	/**
	 * The item is the company's name.
	 */
	@Override
	public String getItem(int position) {
		
		return companiesList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// A recycled row is reused as it is, and only its text and font are set again. New rows
		// are inflated without a parent.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.company_spinner_parent_fl, null);
		}
		
		final TextView titleTv;
		titleTv = (TextView) vi.findViewById(R.id.title_tv);
		
		titleTv.setText(getItem(position));
		
		App.setFont('r', titleTv);
		
		return vi;
	}
}
