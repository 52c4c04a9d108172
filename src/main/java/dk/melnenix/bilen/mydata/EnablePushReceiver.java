package dk.melnenix.bilen.mydata;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dk.melnenix.bilen.App;
import dk.melnenix.bilen.util.Constants;

/**
 * Stores the push choice that MyDataFragment broadcasts as "ENABLE_PUSH" with an "enable" extra.
 */
public class EnablePushReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing "enable" extra counts as enabled. commit writes before returning.
		App.sharePreferences.edit().putBoolean(Constants.MY_DATA_ALLOW_PUSH, intent.getBooleanExtra("enable", true)).commit();
	}
}
