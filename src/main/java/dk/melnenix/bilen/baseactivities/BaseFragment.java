package dk.melnenix.bilen.baseactivities;

import dk.taltaren.base.NBaseFragment;

/**
 * Base of the app's screens.
 */
public abstract class BaseFragment extends NBaseFragment {
}
