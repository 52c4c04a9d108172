/*
 * Shows and edits the user's own contact details for step 5 of the report, and asks which car was
 * in the crash. The four text fields are filled from App.sharePreferences, and each edit is
 * written straight back under the same Constants key, so these preferences are the store this step
 * shares with any other screen using those keys. initResources must run before setFragment,
 * because setFragment uses the views it binds. The rest of the report reads the chosen car through
 * getCar.
 */
package dk.melnenix.bilen.reporting;

import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import dk.melnenix.bilen.App;
import dk.melnenix.bilen.R;
import dk.melnenix.bilen.baseactivities.BaseFragment;
import dk.melnenix.bilen.util.Constants;

/**
 * Step 5 of the report: the user's own name, address, phone and email, the same values as on the
 * my data screen, and which of the user's two cars was in the crash. ReportingFragment places its
 * upload panel (upload_progress_rl with the counter) in this step's layout.
 */
public class ReportingStep5Fragment extends BaseFragment {

    private static String TAG = ReportingStep5Fragment.class.getSimpleName();

    private TextView myDataHeaderTv;
    private LinearLayout myDataChildrenLl;
    private EditText nameEt;
    private EditText addressEt;
    private EditText phoneEt;
    private EditText emailEt;
    private TextView carHeaderTv;
    private RadioButton car1Rb;
    private RadioButton car2Rb;

    @Override
    public int getLayoutResource() {
        return R.layout.include_reporting_step5;
    }

    @Override
    public void initResources(View v) {
        // Every lookup runs in this step's own view v, so each id has to exist in
        // include_reporting_step5.
        myDataHeaderTv = (TextView) v.findViewById(R.id.step5_mydata_header_tv);
        myDataChildrenLl = (LinearLayout) v.findViewById(R.id.step5_mydata_children_ll);
        nameEt = (EditText) v.findViewById(R.id.step5_name_et);
        addressEt = (EditText) v.findViewById(R.id.step5_address_et);
        phoneEt = (EditText) v.findViewById(R.id.step5_phone_et);
        emailEt = (EditText) v.findViewById(R.id.email_et);
        carHeaderTv = (TextView) v.findViewById(R.id.step5_car_header_tv);
        car1Rb = (RadioButton) v.findViewById(R.id.step5_car1_rb);
        car2Rb = (RadioButton) v.findViewById(R.id.step5_car2_rb);

        // The texts come from App.data.translation, so they show whatever the last translation
        // load put there. The hints only show while a field is empty.
        myDataHeaderTv.setText(App.data.translation.myDataHeaderMe);
        nameEt.setHint(App.data.translation.utilNamePlaceholder);
        addressEt.setHint(App.data.translation.utilAddressPlaceholder);
        phoneEt.setHint(App.data.translation.utilTelephonePlaceholder);
        emailEt.setHint(App.data.translation.utilEmail);
        carHeaderTv.setText(App.data.translation.myDataHeaderMyCar);
        car1Rb.setText(App.data.translation.registerDamagePageStep5Car1);
        car2Rb.setText(App.data.translation.registerDamagePageStep5Car2);

        // The two headers get the 'm' font, and the fields and radio buttons get the 'r' font.
        App.setFont('m', myDataHeaderTv, carHeaderTv);
        App.setFont('r', nameEt, addressEt, phoneEt, emailEt, car1Rb, car2Rb);
    }

    @Override
    public void setFragment() {
        myDataHeaderTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only GONE opens the block; VISIBLE or INVISIBLE closes it to GONE, so a second
                // tap always hides it again.
                if (myDataChildrenLl.getVisibility() == View.GONE) {
                    myDataChildrenLl.setVisibility(View.VISIBLE);
                } else {
                    myDataChildrenLl.setVisibility(View.GONE);
                }
            }
        });

        // The fields are filled before the watchers are added, so this first fill does not write
        // the values it just read back into the preferences.
        fillMyData();

        addTextWatcher(nameEt, Constants.MY_DATA_NAME);
        addTextWatcher(addressEt, Constants.MY_DATA_ADDRESS);
        addTextWatcher(phoneEt, Constants.MY_DATA_PHONE);
        addTextWatcher(emailEt, Constants.MY_DATA_EMAIL);
    }

    /**
     * ReportingFragment calls this when the flow moves on to this step, so details changed
     * elsewhere since the step was built show here.
     */
    @Override
    public void onResume() {
        super.onResume();
        // nameEt is still null if onResume comes before initResources has bound the views, and
        // fillMyData would then fail. A later refill runs with the watchers already in place, so
        // each setText commits the same value it just read.
        if (nameEt != null) {
            fillMyData();
        }
    }

    private void fillMyData() {
        // A missing key reads as "", which leaves the field empty and shows its hint.
        nameEt.setText(App.sharePreferences.getString(Constants.MY_DATA_NAME, ""));
        addressEt.setText(App.sharePreferences.getString(Constants.MY_DATA_ADDRESS, ""));
        phoneEt.setText(App.sharePreferences.getString(Constants.MY_DATA_PHONE, ""));
        emailEt.setText(App.sharePreferences.getString(Constants.MY_DATA_EMAIL, ""));
    }

    /**
     * Every change is stored at once under the given key.
     */
    private void addTextWatcher(EditText et, final String key) {
        et.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                // Each change makes one commit, and commit writes synchronously before it returns.
                // An emptied field stores "" instead of removing the key, and fillMyData reads
                // that the same way as a missing key.
                SharedPreferences.Editor editor = App.sharePreferences.edit();
                editor.putString(key, text.toString());
                editor.commit();
            }
        });
    }

    /**
     * @return 1 for the user's first car, 2 for the second
     */
    public int getCar() {
        // Any state other than car 2 checked gives 1, including when neither button is checked.
        if (car2Rb.isChecked()) {
            return 2;
        }
        return 1;
    }
}
