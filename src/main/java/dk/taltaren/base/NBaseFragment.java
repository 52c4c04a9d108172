package dk.taltaren.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base fragment: inflates getLayoutResource() into parentView and calls initResources; setFragment
 * follows once the view is in the activity.
 */
public abstract class NBaseFragment extends Fragment {

	protected View           parentView;
	protected LayoutInflater inflater;

	public abstract int getLayoutResource();

	public abstract void initResources(View v);

	public abstract void setFragment();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		// Not attached here; the fragment manager adds the view itself.
		parentView = inflater.inflate(getLayoutResource(), container, false);
		// Runs before the view is in the activity; work needing the activity goes in setFragment.
		initResources(parentView);
		return parentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setFragment();
	}

	/** Returns true when the fragment handled back itself. */
	public boolean onBackClicked() {
		return false;
	}

	public Context getBaseContext() {
		// Null while the fragment is not attached.
		return getActivity();
	}
}
