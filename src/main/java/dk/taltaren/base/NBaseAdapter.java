package dk.taltaren.base;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

/**
 * Base list adapter: keeps an inflater and fills its list through setList at construction.
 */
public abstract class NBaseAdapter extends BaseAdapter {

	protected LayoutInflater inflater;

	public NBaseAdapter(Activity mActivity) {
		inflater = LayoutInflater.from(mActivity);
		// Runs from the base constructor, before a subclass's own fields are set; setList must not
		// rely on them.
		setList();
	}

	protected abstract void setList();
}
