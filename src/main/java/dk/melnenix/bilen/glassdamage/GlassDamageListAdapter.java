/*
 * Lists Glass entries, each as a row with a logo loaded over the network and a title. setList
 * copies App.data.getGlassList() into the adapter's own list, and getCount, getItem and getView
 * read only that copy, so it must be filled before the list asks for rows. notifyDataSetChanged
 * copies the list again before notifying, so changes to App.data show only after that call.
 */
package dk.melnenix.bilen.glassdamage;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import dk.melnenix.bilen.App;
import dk.melnenix.bilen.R;
import dk.melnenix.bilen.util.model.Glass;
import dk.taltaren.base.NBaseAdapter;

import java.util.ArrayList;

public class GlassDamageListAdapter extends NBaseAdapter {
	private final String	TAG	= GlassDamageListAdapter.class.getSimpleName();
	private Activity		mActivity;
	private ArrayList<Glass> glassList;

	public GlassDamageListAdapter(Activity a) {
		super(a);
	}

	@Override
	public int getCount() {
		return glassList.size();
	}

	@Override
	public Glass getItem(int position) {
		return glassList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row position, so it does not follow an item that moves.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		View view = convertView;

		// A recycled row is reused as it is, and only a new one is inflated; both kinds of view
		// are looked up again and refilled below.
		if (view == null) {
			view = inflater.inflate(R.layout.list_item_expandable_menu_child_glass_phonenumber, parent, false);
			view.setTag(position);
		}
		NetworkImageView phoneLogo = (NetworkImageView) view.findViewById(R.id.child_icon_glass_iv);
		TextView text = (TextView) view.findViewById(R.id.child_title_glass_tv);

		// The logo URL is loaded through the app's shared Volley image loader.
		phoneLogo.setImageUrl(getItem(position).getLogoUrl(), App.getInstance().mVolleyImageLoader);
		text.setText(getItem(position).getTitle());

		App.setFont('r', text);

		return view;
	}

	@Override
	protected void setList() {
		glassList = new ArrayList<Glass>(App.data.getGlassList());
	}

	@Override
	public void notifyDataSetChanged() {
		// The copy is refreshed first, so the base class notifies the list with counts and items
		// that are already new.
		setList();
		super.notifyDataSetChanged();
	}
}
