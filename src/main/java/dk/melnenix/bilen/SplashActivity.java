/*
 * Shows no content of its own: it runs LoadTranslationsAsync once, then hands over to
 * MainFragmentActivity.
 */
package dk.melnenix.bilen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import dk.melnenix.bilen.util.tasks.LoadTranslationsAsync;
import dk.taltaren.tasks.NAsyncWithAuthendication.NAsyncWithAuthendicationListener;

/**
 * Launcher: loads the texts and lists at start, then opens the menu, whatever the outcome.
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new LoadTranslationsAsync(new NAsyncWithAuthendicationListener() {
			@Override
			public void onSuccess(int code) {
			}

			@Override
			public void onUnAutherized(int code) {
			}

			@Override
			public void onError(int code) {
			}

			@Override
			public void onConnectionError(int code) {
			}

			@Override
			public void onAlways() {
				// The four result callbacks are empty, so this is the only way onward. finish()
				// keeps the back button from returning to the splash.
				startActivity(new Intent(SplashActivity.this, MainFragmentActivity.class));
				finish();
			}
		}).execute();
	}
}
