/*
 * Adapter for car models that copies App.data's model list and shows each row with only the model
 * name. getItem gives the name, while getModelId and getBrandId read other fields of the same
 * Model, so callers use one position for all three. notifyDataSetChanged copies the list again
 * before the view refreshes.
 */
package dk.melnenix.bilen.mydata;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;

import dk.melnenix.bilen.App;
import dk.melnenix.bilen.R;
import dk.melnenix.bilen.util.model.Model;

import java.util.ArrayList;

public class ModelsAdapter extends BaseAdapter {
	
	private String				TAG	= ModelsAdapter.class.getName();
	private AQuery				aq;
	/**
	 * Static, so it is shared by all instances; the last constructor given an activity sets it.
	 */
	private static LayoutInflater		inflater;
	
	private ArrayList<Model>	modelsList;
	
	public ModelsAdapter(Activity activity) {
		// A null activity skips all setup, leaving the list unset until notifyDataSetChanged fills
		// it.
		if (activity != null) {
			aq = new AQuery(activity);
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			setList();
		}
	}
	
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}
	
	@Override
	public int getCount() {
		
		return modelsList.size();
	}
	
	@Override
	public String getItem(int position) {
		
		return modelsList.get(position).getName();
	}
	
	@Override
	public long getItemId(int position) {
		
		return position;
	}
	
	public String getModelId(int position) {
		
		return modelsList.get(position).getId();
	}
	
	public String getBrandId(int position) {
		
		return modelsList.get(position).getBrandId();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null) {
			vi = inflater.inflate(R.layout.car_model_spinner_parent_fl, null);
			
			vi.setTag(position);
		}
		
		final TextView titleTv;
		titleTv = (TextView) vi.findViewById(R.id.title_tv);
		
		titleTv.setText(getItem(position));
		
		App.setFont('r', titleTv);
		
		return vi;
	}
	
	private void setList() {
		
		modelsList = new ArrayList<Model>(App.data.getModelsList());
	}
	
	@Override
	public void notifyDataSetChanged() {
		
		setList();
		
		super.notifyDataSetChanged();
	}
}
