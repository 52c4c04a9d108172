/*
 * Dialog where the user subscribes or unsubscribes a mobile number and postcode with a weather
 * service. Both buttons run the same checks on the two fields, show a toast for the first failure,
 * and only call LoadWeatherService when the number has 8 digits and the postcode 4; the two
 * buttons differ only in the join flag they pass on. LoadWeatherService runs the request in the
 * background, and its listener reports the result and closes the dialog on success.
 */
package dk.melnenix.bilen.mydata;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import dk.melnenix.bilen.App;
import dk.melnenix.bilen.R;
import dk.melnenix.bilen.util.dialogs.TwoButtonsDialog;
import dk.melnenix.bilen.util.tasks.LoadWeatherServiceAsync;
import dk.taltaren.utils.NToast;
import dk.taltaren.webservice.models.NApiAsyncListener;
import dk.taltaren.widgets.dialogs.alert.NBasicAlertDialog;

public class WeatherServiceDialogFragment extends DialogFragment {
	
	private String		TAG	= WeatherServiceDialogFragment.class.getSimpleName();
	private EditText	my_data_weather_mobile_et, my_data_weather_postcode_et;
	private TextView	my_data_weather_header_tv;
	private Button		subscribeBtn, unsubscribeBtn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Set in onCreate so the full-screen style without title or background applies before the
		// dialog is created.
		setStyle(DialogFragment.STYLE_NORMAL, R.style.NDialogNoTitleNoBackgroundFillScreen);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_my_data_weather, null);
		
		my_data_weather_mobile_et = ((EditText) v.findViewById(R.id.my_data_weather_mobilefon_et));
		my_data_weather_mobile_et.setHint(App.data.translation.utilMobilePhonePlaceHolder);
		
		my_data_weather_postcode_et = ((EditText) v.findViewById(R.id.my_data_weather_postcode_et));
		my_data_weather_postcode_et.setHint(App.data.translation.utilZipCodePlaceHolder);
		
		my_data_weather_header_tv = ((TextView) v.findViewById(R.id.my_data_weather_header_tv));
		my_data_weather_header_tv.setText(App.data.translation.weatherServiceNavigationHeader);
		
		subscribeBtn = ((Button) v.findViewById(R.id.my_data_weather_subscribe_btn));
		unsubscribeBtn = ((Button) v.findViewById(R.id.my_data_weather_unsubscribe_btn));
		subscribeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String mMobilenumber = my_data_weather_mobile_et.getText().toString();
				String mPostcode = my_data_weather_postcode_et.getText().toString();
				
				// Empty input passes this test on purpose, so it reaches the length check and gets
				// the "enter correct number" message (length 0 is at most 7) instead of the
				// validation error; text with any non-digit, e.g. "1234 678", goes to the else
				// branch.
				if (isNumeric(mMobilenumber) | mMobilenumber.equals("")) {
					
					// Only an 8-digit number is accepted, e.g. "12345678".
					if (mMobilenumber.length() <= 7 | mMobilenumber.length() >= 9) {
						
						Toast.makeText(getActivity(), App.data.translation.enterCorrectMobileNumber, Toast.LENGTH_SHORT)
								.show();
					}
					else {
						if (isNumeric(mPostcode) | mPostcode.equals("")) {
							
							// Accepts exactly four characters, e.g. "8000"; an empty postcode has
							// length 0 and fails here as well.
							if (mPostcode.length() <= 3 | mPostcode.length() >= 5) {
								Toast.makeText(getActivity(), App.data.translation.enterCorrectZipCode, Toast.LENGTH_SHORT)
										.show();
							}
							else {
								
								// true marks a subscribe request; the unsubscribe button passes
								// false to the same method.
								LoadWeatherService(mMobilenumber, mPostcode, true);
							}
						}
						else {
							
							Toast.makeText(getActivity(), App.data.translation.zipCodeValidationError, Toast.LENGTH_SHORT)
									.show();
						}
					}
				}
				else {
					Toast.makeText(getActivity(), App.data.translation.phoneValidationError, Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		unsubscribeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String mMobilenumber = my_data_weather_mobile_et.getText().toString();
				String mPostcode = my_data_weather_postcode_et.getText().toString();
				
				if (isNumeric(mMobilenumber) | mMobilenumber.equals("")) {
					
					if (mMobilenumber.length() <= 7 | mMobilenumber.length() >= 9) {
						
						Toast.makeText(getActivity(), App.data.translation.enterCorrectMobileNumber, Toast.LENGTH_SHORT)
								.show();
					}
					else {
						if (isNumeric(mPostcode) | mPostcode.equals("")) {
							
							if (mPostcode.length() <= 3 | mPostcode.length() >= 5) {
								Toast.makeText(getActivity(), App.data.translation.enterCorrectZipCode, Toast.LENGTH_SHORT)
										.show();
							}
							else {
								
								LoadWeatherService(mMobilenumber, mPostcode, false);
							}
						}
						else {
							
							Toast.makeText(getActivity(), App.data.translation.zipCodeValidationError, Toast.LENGTH_SHORT)
									.show();
						}
					}
				}
				else {
					Toast.makeText(getActivity(), App.data.translation.phoneValidationError, Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		return v;
	}
	
	public void LoadWeatherService(String mMobile, String mPostcode, boolean join) {
		// Both buttons stay disabled until onAlways, so a second request cannot start while one is
		// pending.
		subscribeBtn.setEnabled(false);
		unsubscribeBtn.setEnabled(false);
		final ProgressDialog prgDia = new ProgressDialog(getActivity());
		// The progress text is a fixed Danish string, not taken from the translations.
		prgDia.setMessage("Sender data");
		prgDia.show();
		new LoadWeatherServiceAsync(mMobile, mPostcode, new NApiAsyncListener() {
			
			@Override
			public void onSuccess(int code) {
				
				NToast.executeShort(getActivity(), App.data.translation.msgSentToWeatherService);
				// The dialog closes only after success; on errors it stays open with the user's
				// input so they can try again.
				dismiss();
			}
			
			@Override
			public void onError(int code) {
				
				// Server errors show the raw code after a fixed Danish word, e.g. "Fejl 500".
				NToast.executeShort(getActivity(), "Fejl " + code);
			}
			
			@Override
			public void onConnectionError(int code) {
				
				NToast.executeShort(getActivity(), App.data.translation.utilNoInternetHeader);
			}
			
			@Override
			public void onAlways() {
				// Cleanup of the progress dialog and the buttons is kept in this one callback
				// instead of being repeated in onSuccess and both error handlers.
				prgDia.dismiss();
				subscribeBtn.setEnabled(true);
				unsubscribeBtn.setEnabled(true);
			}
		}, join).execute();
	}
	
	public boolean isNumeric(String s) {
		
		// This matches digits only, and not the empty string, which is why the callers test for ""
		// separately.
		return s.matches("\\d+");
	}
	
	public void showRetryDialog() {
		// Nothing is shown when the fragment is detached, since the dialog needs the activity as
		// its context.
		if (getActivity() != null) {
			
			new TwoButtonsDialog(getActivity(), App.data.translation.utilNoInternetHeader,
					App.data.translation.utilNoInternetContent, App.data.translation.utilNoInternetCancelButton,
					App.data.translation.utilNoInternetTryAgainButton, new NBasicAlertDialog.NBasicAlertDialogListener() {
				
				// The right button sends a subscribe request (join true); the left button has no
				// action of its own.
				@Override
				public void onRightBtnClicked() {
					
					LoadWeatherService("sdf", "sdf", true);
				}
				
				@Override
				public void onLeftBtnClicked() {}
			});
		}
	}
}
