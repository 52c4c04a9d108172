/*
 * Adapter that shows car brands, each row with a name and a logo loaded over the network through
 * Volley's image loader. It copies App.data's brand map into its own LinkedHashMap and keeps an
 * array of the same keys, so a list position maps to a key and then to a Brand. Both copies are
 * taken again in notifyDataSetChanged, so changes in App.data only show after that call.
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

import com.android.volley.toolbox.NetworkImageView;
import com.androidquery.AQuery;

import dk.melnenix.bilen.App;
import dk.melnenix.bilen.R;
import dk.melnenix.bilen.util.model.Brand;

import java.util.LinkedHashMap;

public class BrandsAdapter extends BaseAdapter {
	
	private String									TAG		= BrandsAdapter.class.getName();
	private AQuery									aq;
	/**
	 * Static, so every instance shares the inflater set by the most recently built adapter.
	 */
	private static LayoutInflater					inflater;
	private LinkedHashMap<String, Brand>			brandsList;
	
	private String[]								mKeys;
	
	public BrandsAdapter(Activity activity) {
		
		aq = new AQuery(activity);
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		setList();
	}
	
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}
	
	@Override
	public int getCount() {
		
		return brandsList.size();
	}
	
	@Override
	public Brand getItem(int position) {
		
		// Position indexes the key array, which keeps the map's insertion order; e.g. position 2
		// is the third brand added.
		return brandsList.get(mKeys[position]);
	}
	
	@Override
	public long getItemId(int position) {
		
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null) {
			vi = inflater.inflate(R.layout.car_brand_spinner_parent_fl, null);
			
			// The tag is set only when a row is first inflated, so a recycled row keeps the
			// position it was created for.
			vi.setTag(position);
		}
		
		final TextView titleTv;
		NetworkImageView logoIv;
		titleTv = (TextView) vi.findViewById(R.id.title_tv);
		logoIv = (NetworkImageView) vi.findViewById(R.id.logo_iv);
		
		logoIv.setImageUrl(getItem(position).getLogoURL(), App.getInstance().mVolleyImageLoader);
		
		titleTv.setText(getItem(position).getName());
		
		App.setFont('r', titleTv);
		
		return vi;
	}
	
	private void setList() {
		mKeys = App.data.getBrandsList().keySet().toArray(new String[App.data.getBrandsList().size()]);
		brandsList = new LinkedHashMap<String, Brand>(App.data.getBrandsList());
	}
	
	@Override
	public void notifyDataSetChanged() {
		
		setList();
		super.notifyDataSetChanged();
	}
	
}
