package dk.melnenix.bilen.baseactivities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;

/**
 * Base of the app's activities: keeps itself as mActivity and unregisters the receivers it
 * registered when it is destroyed.
 */
public class BaseFragmentActivity extends FragmentActivity {

	protected Activity mActivity;
	private ArrayList<BroadcastReceiver> receivers = new ArrayList<BroadcastReceiver>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
	}

	/** Registers a receiver for broadcasts of the given action sent inside the app. */
	protected void registerExtraBroadCastReciever(String action, BroadcastReceiver receiver) {
		IntentFilter filter = new IntentFilter(action);
		// From Android 13 on, the receiver is registered as not exported, so broadcasts from other
		// apps do not reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
		// Kept for onDestroy. Pass each receiver only once: every entry is unregistered, and
		// unregistering the same receiver a second time throws.
		receivers.add(receiver);
	}

	@Override
	protected void onDestroy() {
		// Done before super.onDestroy, while the activity is still a valid context.
		for (BroadcastReceiver receiver : receivers) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}
}
