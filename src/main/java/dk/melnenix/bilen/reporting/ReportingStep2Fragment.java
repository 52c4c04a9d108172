package dk.melnenix.bilen.reporting;

import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import dk.melnenix.bilen.App;
import dk.melnenix.bilen.R;
import dk.melnenix.bilen.baseactivities.BaseFragment;
import dk.melnenix.bilen.util.Constants;
import dk.melnenix.bilen.util.model.Crashtype;
import dk.taltaren.utils.NLog;

/**
 * Step 2 of the report: the type of damage, one of App.data's crash types, and the user's own
 * notes. Both are stored in the preferences the upload reads.
 */
public class ReportingStep2Fragment extends BaseFragment {

    private static String TAG = ReportingStep2Fragment.class.getSimpleName();

    private TextView damageTypeTv;
    private TextView myNotesTv;
    private RadioGroup damageTypesRg;
    private EditText myNotesEt;

    /**
     * Index into App.data.getCrashTypesList() of the picked type, -1 until one is picked.
     */
    private int selectedTypeIndex = -1;

    @Override
    public int getLayoutResource() {
        return R.layout.include_reporting_step2;
    }

    @Override
    public void initResources(View v) {
        damageTypeTv = (TextView) v.findViewById(R.id.step2_damage_type_tv);
        myNotesTv = (TextView) v.findViewById(R.id.step2_my_notes_tv);
        damageTypesRg = (RadioGroup) v.findViewById(R.id.step2_damage_types_rg);
        myNotesEt = (EditText) v.findViewById(R.id.step2_my_notes_et);

        damageTypeTv.setText(App.data.translation.registerDamagePageDamageType);
        myNotesTv.setText(App.data.translation.registerDamagePageMyNotes);
        myNotesEt.setHint(App.data.translation.registerDamagePageInsertNotesPlaceholder);

        App.setFont('m', damageTypeTv, myNotesTv);
        App.setFont('r', myNotesEt);
    }

    @Override
    public void setFragment() {
        // The screen starts with no type picked and no notes, so the stored values start empty
        // too; otherwise a report would carry the type and notes of an earlier one.
        updateDataField(Constants.CRASH_TYPE_ID, "");
        updateDataField(Constants.CRASH_TYPE_NAME, "");
        updateDataField(Constants.MY_COMMENT, "");

        // Cleared first, so another run of setFragment does not add the types twice.
        damageTypesRg.removeAllViews();
        for (int i = 0; i < App.data.getCrashTypesList().size(); i++) {
            // A final copy of the loop index, captured by the click listener below.
            final int index = i;
            RadioButton typeRb = new RadioButton(getActivity());
            // RadioGroup tracks the checked button by id. Each button needs its own id for only
            // one to stay checked.
            typeRb.setId(View.generateViewId());
            typeRb.setText(App.data.getCrashTypesList().get(i).getName());
            typeRb.setTextColor(getResources().getColor(R.color.color_dark_text));
            typeRb.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Stored on a tap, so only the user's choice reaches the preferences.
                    selectType(index);
                }
            });
            App.setFont('r', typeRb);
            damageTypesRg.addView(typeRb);
        }

        myNotesEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                // Every edit stores the whole text, so the notes are saved even if the user leaves
                // in the middle of typing.
                updateDataField(Constants.MY_COMMENT, text.toString());
            }
        });
    }

    private void selectType(int index) {
        // The index refers to App.data's crash type list as it is at the time of the tap.
        selectedTypeIndex = index;
        Crashtype type = App.data.getCrashTypesList().get(index);
        NLog.d(TAG, "Crash type picked: " + type.getId() + " " + type.getName());
        // Both the id and the name are stored, under separate keys.
        updateDataField(Constants.CRASH_TYPE_ID, type.getId());
        updateDataField(Constants.CRASH_TYPE_NAME, type.getName());
    }

    /**
     * @return the index of the picked crash type, or -1 while none is picked
     */
    public int getSelectedTypeIndex() {
        return selectedTypeIndex;
    }

    private void updateDataField(String key, String value) {
        SharedPreferences.Editor editor = App.sharePreferences.edit();
        editor.putString(key, value);
        // commit writes before returning, so the upload reads the latest value.
        editor.commit();
    }
}
