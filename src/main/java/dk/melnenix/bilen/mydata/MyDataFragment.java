/*
 * Lets the user edit their own details and up to two cars, writing most edits into
 * App.sharePreferences under fixed keys as they happen. Text fields save through text watchers.
 * Brand, model and company come from overlay lists, and per-car boolean flags route each list tap:
 * a brand-button tap sets car1Brand or car2Brand, the brand list moves that car to car1Model or
 * car2Model, setModelList turns that into the SetText flags, and the model list and loadModels'
 * success callback use them up. Car pictures come from the camera or gallery through
 * onActivityResult and CamUtils, are cut to a screen-wide strip by scaleAndCrop, and their URIs
 * are stored. The year and date dialogs are static nested fragments that write to static buttons
 * and the preferences directly.
 */
package dk.melnenix.bilen.mydata;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import dk.melnenix.bilen.App;
import dk.melnenix.bilen.MainFragmentActivity;
import dk.melnenix.bilen.R;
import dk.melnenix.bilen.baseactivities.BaseFragment;
import dk.melnenix.bilen.util.CamUtils;
import dk.melnenix.bilen.util.Rotator;
import dk.melnenix.bilen.util.dialogs.ImageSourcePickerDialog;
import dk.melnenix.bilen.util.dialogs.OneButtonDialog;
import dk.melnenix.bilen.util.dialogs.TwoButtonsDialog;
import dk.melnenix.bilen.util.tasks.LoadModelsAsync;
import dk.melnenix.bilen.util.tasks.PostAllowContactAsync;
import dk.taltaren.controllers.NScreenParameters;
import dk.taltaren.tasks.NAsyncWithAuthendication.NAsyncWithAuthendicationListener;
import dk.taltaren.utils.NLog;
import dk.taltaren.utils.NToast;
import dk.taltaren.widgets.dialogs.alert.NBasicAlertDialog.NBasicAlertDialogListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;

public class MyDataFragment extends BaseFragment {
    private static String TAG = MyDataFragment.class.getSimpleName();

    private CheckBox allowPushCb;
    private TextView allowPushCbTextTv;
    private EditText myNameEt;
    private EditText myAddressEt;
    private EditText myPhoneEt;
    private ScrollView mydataSV;
    private TextView aboutTitleTv;
    private ListView brandsLv;
    private ListView modelsLv;
    private BrandsAdapter brandsAdapter;
    private ModelsAdapter modelsAdapter;
    private CompaniesAdapter companiesAdapter;
    private EditText emailEt;

    private TextView myDataTitleTv;
    private TextView myDataBodyTv;
    private TextView myCarTitleTv;
    private TextView myCarBodyTv;
    private RelativeLayout brandsFl;

    /**
     * Static so that the static nested dialog fragments, which hold no reference to this fragment,
     * can put the chosen year on it.
     */
    private static Button yearPickerBtn;
    private Drawable defImage;
    private RelativeLayout modelsFl;
    private RelativeLayout companiesFl;
    /**
     * Guards the one-off layout workaround in both model-button handlers on API levels 14 and 15;
     * whichever car's button takes that path first clears it for both.
     */
    private boolean firstRun = true;
    private EditText myCarRegNrEt;
    private FrameLayout myCarFl;
    private FrameLayout myDataFl;
    private ToggleButton myDataTbtn;
    private ToggleButton myCarTbtn;
    private static Button myCarBrandBtn;
    private static Button myCarModelBtn;
    /**
     * Set by a tap on the first car's brand button and cleared once a brand is picked from the
     * list, or by a tap on the second car's brand button. A pick then hands over to car1Model.
     */
    private boolean car1Brand;
    /**
     * Set once a brand is picked for car 1. setModelList reads it to arm car1ModelSetText and
     * car1BrandSetText, then clears it.
     */
    private boolean car1Model;
    /**
     * Set by setModelList or a model-button tap. The next tap in the model list then fills in car
     * 1's model and clears this flag again, as does a tap on the second car's model button.
     */
    private boolean car1ModelSetText;
    /**
     * Armed by setModelList. When loadModels succeeds with a real list index, it writes that
     * brand's name and id for car 1 and clears this flag.
     */
    private boolean car1BrandSetText;
    /**
     * Static so that DatePickerFragment can show the picked inspection date on it.
     */
    private static Button inspectionPickerBtn;
    private static Button companyBtn;
    private LinearLayout myDataPrimaryLayout;
    private EditText myCarRegNr2Et;
    /**
     * Static for the same reason as yearPickerBtn, serving the second car.
     */
    private static Button yearPickerBtn2;
    private static Button myCarBrandBtn2;
    private static Button myCarModelBtn2;
    private CheckBox allowContactCb;
    private TextView allowContactCbTextTv;
    private ImageButton myCarImage1;
    /**
     * Request codes for startActivityForResult. onActivityResult passes them unchanged to
     * setImage, which uses them to choose the car slot for the picture.
     */
    private static final int SELECT_PICTURE = 1;
    private static final int SELECT_PICTURE2 = 2;
    private TextView myCarAddSecondTv;
    private LinearLayout myCarSecondCarLl;
    private LinearLayout myCarSecondCarClickViewLl;
    private ImageView myCarTrashIv,myCarTrash2Iv;
    private ImageButton myCarImage2;
    private Drawable currImage;
    /**
     * Holds the last picture setImage decoded for car 1. The button and the stored URI are what
     * later code reads.
     */
    private Bitmap car1Bitmap;
    private Bitmap car2Bitmap;
    private boolean showSecondCar = false;
    /**
     * Target size for both car pictures, set in initResources. Both stay zero until then, and
     * setMyCarImages and setImage return early while either is below 1.
     */
    private int car1Width = 0;
    private int car1Heigth = 0;
    private WeatherServiceDialogFragment weatherServiceDialogFragment;
    private TextView weatherService;
    /**
     * Car 2's counterpart of car1ModelSetText, armed by setModelList or a tap on the second model
     * button.
     */
    private boolean car2ModelSetText = false;
    private boolean car2BrandSetText;
    /**
     * Car 2's counterparts of car1Brand and car1Model, used the same way by the brand list and
     * setModelList.
     */
    private boolean car2Brand;
    private boolean car2Model;


    /**
     * Builds the brand overlay list and preloads the models for any brand already saved for either
     * car. Those preload calls pass -1, so loadModels only refreshes the model list and writes no
     * brand. A brand tap clears the matching car's saved model, moves that car from the brand step
     * to the model step, fetches the tapped brand's models with its list index, and hides the
     * overlay.
     */
    private void setBrandList() {
        brandsLv = (ListView) getActivity().findViewById(R.id.my_car_brands_lv);
        brandsAdapter = new BrandsAdapter(getActivity()) ;
        if(App.sharePreferences.getString("MY_CAR_BRAND_ID", "").length()>0){
            loadModels(App.sharePreferences.getString("MY_CAR_BRAND_ID", ""), -1);
        }
        if(App.sharePreferences.getString("MY_CAR_BRAND_ID2", "").length()>0){
            loadModels(App.sharePreferences.getString("MY_CAR_BRAND_ID2", ""), -1);
        }
        brandsLv.setAdapter(brandsAdapter);
        brandsLv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // Only one car's flags are acted on per tap, and car 1 is checked first. With
                // neither flag set, the tap still fetches that brand's models, but no model field
                // is cleared here.
                if(car1Brand){
                    if(App.sharePreferences.getString("MY_CAR_BRAND_ID", "") != brandsAdapter.getItem(index).getName()){
                    myCarModelBtn.setText("");
                    updateDataField("MY_CAR_MODEL_NAME", "");
                    updateDataField("MY_CAR_MODEL_ID", "");
                    }
                    // The model name and id are cleared here whatever the comparison above found.
                    // Picking any brand, even the same one, leaves car 1 with no saved model until
                    // one is chosen again.
                    updateDataField("MY_CAR_MODEL_NAME", "");
                    updateDataField("MY_CAR_MODEL_ID", "");
                    // Hands car 1 over to the model step. setModelList, run from loadModels'
                    // success callback, reads car1Model.
                    car1Model = true;
                    car1Brand = false;
                } else if(car2Brand){
                    if(App.sharePreferences.getString("MY_CAR_BRAND_ID2", "") != brandsAdapter.getItem(index).getName()){
                        myCarModelBtn2.setText("");
                        updateDataField("MY_CAR_MODEL_NAME2", "");
                        updateDataField("MY_CAR_MODEL_ID2", "");
                        }
                    updateDataField("MY_CAR_MODEL_NAME2", "");
                    updateDataField("MY_CAR_MODEL_ID2", "");
                    car2Model = true;
                    car2Brand = false;
                }
                NLog.d(TAG, "car1Brand: "  + car1Brand + ", car2Brand: " + car2Brand);
                NLog.d(TAG, "car1Model: "  + car1Model + ", car2Model: " + car2Model);
                // The tapped position is passed along so the success callback can read the brand's
                // name and id back from brandsAdapter.
                loadModels(brandsAdapter.getItem(index).getId(), index);
                brandsFl.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Recreates the model adapter and turns a pending car1Model or car2Model into the flags that
     * the model list tap and loadModels' callback use. It runs once from setFragment and again
     * after each successful model fetch. The getActivity check skips it when the fragment is
     * detached, because the adapter needs a context.
     */
    private void setModelList() {
        if(getActivity()!=null){
            modelsAdapter = new ModelsAdapter(getActivity());
            modelsLv.setAdapter(modelsAdapter);
            if(car1Model){
                // The model button is blanked when the list is empty and no model id is saved, or
                // when the car has no saved brand. Otherwise its current text is kept.
                if(modelsAdapter.getCount() == 0 && App.sharePreferences.getString("MY_CAR_MODEL_ID", "").length()==0){
                    myCarModelBtn.setText("");
                }
                if(App.sharePreferences.getString("MY_CAR_BRAND_ID", "").length()==0){
                    myCarModelBtn.setText("");
                }
                // Arms both later steps together. The next model tap fills in car 1's model, and
                // loadModels' callback, which runs right after this method, stores the brand if
                // its index is a real position.
                car1ModelSetText = true;
                car1BrandSetText = true;
                car1Model = false;
            } else if(car2Model){
                if(modelsAdapter.getCount() == 0 && App.sharePreferences.getString("MY_CAR_MODEL_ID2", "").length()==0){
                    myCarModelBtn2.setText("");
                }
                if(App.sharePreferences.getString("MY_CAR_BRAND_ID2", "").length()==0){
                    myCarModelBtn2.setText("");
                }
                car2ModelSetText = true;
                car2BrandSetText = true;
                car2Model = false;
            }
            NLog.d(TAG, "car1Model: "  + car1Model + ", car2Model: " + car2Model);
            NLog.d(TAG, "car1ModelSetText: "  + car1ModelSetText + ", car2ModelSetText: " + car2ModelSetText);
            NLog.d(TAG, "car1BrandSetText: "  + car1BrandSetText + ", car2BrandSetText: " + car2BrandSetText);
            modelsLv.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                    // Car 1 is checked first. A tap with neither flag set does nothing but log,
                    // and the overlay stays open.
                    if(car1ModelSetText){
                        myCarModelBtn.setText(modelsAdapter.getItem(index).toString());
                        // The model's display text and its id are saved under separate keys.
                        // getModelId reads the id for the same position.
                        updateDataField("MY_CAR_MODEL_NAME", modelsAdapter.getItem(index));
                        updateDataField("MY_CAR_MODEL_ID", modelsAdapter.getModelId(index));
                        modelsFl.setVisibility(View.GONE);
                        car1ModelSetText = false;
                        }
                    else if(car2ModelSetText){
                        myCarModelBtn2.setText(modelsAdapter.getItem(index).toString());
                        updateDataField("MY_CAR_MODEL_NAME2", modelsAdapter.getItem(index));
                        updateDataField("MY_CAR_MODEL_ID2", modelsAdapter.getModelId(index));
                        modelsFl.setVisibility(View.GONE);
                        car2ModelSetText = false;
                        }
                    NLog.d(TAG, "car1ModelSetText: "  + car1ModelSetText + ", car2ModelSetText: " + car2ModelSetText);
                    }
            });
        }
    }

    /**
     * Fetches the models for one brand. An index of -1 means "reload for a brand already saved"
     * and skips storing a brand for either car. Otherwise it is the position in brandsAdapter of the
     * brand just tapped.
     */
    private void loadModels(final String brandsId, final int index) {
        // Each callback checks getActivity first, so results that arrive after the fragment has
        // been detached are dropped without touching views.
        new LoadModelsAsync(brandsId, new NAsyncWithAuthendicationListener() {
            @Override
            public void onUnAutherized(int code) {
            }

            @Override
            public void onSuccess(int code) {
                if(getActivity()!=null){
                // setModelList must run first, because it turns car1Model or car2Model into the
                // car1BrandSetText or car2BrandSetText flag that the branches below read.
                setModelList();
                if(car1BrandSetText){
                    // A -1 reload leaves car1BrandSetText set, so a later fetch with a real index
                    // can still store the brand. Example: tapping the brand at position 3 for car
                    // 1 sets car1Brand, then car1Model, then car1BrandSetText, and this branch
                    // writes item 3's name and id to MY_CAR_BRAND_NAME and MY_CAR_BRAND_ID.
                    if(index!=-1){
                    myCarBrandBtn.setText(brandsAdapter.getItem(index).getName().toString());
                    updateDataField("MY_CAR_BRAND_NAME", brandsAdapter.getItem(index).getName());
                    updateDataField("MY_CAR_BRAND_ID", brandsAdapter.getItem(index).getId());
                    car1BrandSetText = false;
                    }
                } else if(car2BrandSetText && index!=-1){
                    myCarBrandBtn2.setText(brandsAdapter.getItem(index).getName().toString());
                    updateDataField("MY_CAR_BRAND_NAME2", brandsAdapter.getItem(index).getName());
                    updateDataField("MY_CAR_BRAND_ID2", brandsAdapter.getItem(index).getId());
                    car2BrandSetText = false;
                    }
                NLog.d(TAG, "car1BrandSetText: "  + car1BrandSetText + ", car2BrandSetText: " + car2BrandSetText);
                }
                }

            @Override
            public void onError(int code) {
                if(getActivity()!=null){
                // On a general error the user is offered a retry with the same brand id and index.
                // On a connection error the overlay is just closed.
                showTryAgainDialog(brandsId, index);
                brandsFl.setVisibility(View.GONE);
                }
            }

            @Override
            public void onConnectionError(int code) {
                if(getActivity()!=null){
                brandsFl.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAlways() {

            }
        }).execute();
    }

    /**
     * Shows a dialog that can't be cancelled. The right button runs loadModels again with the same
     * brand id and index, and the left button closes the dialog with no retry.
     */
    private void showTryAgainDialog(final String brandsId, final int index) {
        new TwoButtonsDialog(getActivity(), App.data.translation.utilNoInternetHeader, App.data.translation.utilNoInternetContent, App.data.translation.utilNoInternetCancelButton, App.data.translation.utilNoInternetTryAgainButton, new NBasicAlertDialogListener() {
            @Override
            public void onRightBtnClicked() {
                new AsyncTask<String, Void, Void>() {
                    @Override
                    protected Void doInBackground(String... params) {
                        loadModels(brandsId, index);
                        return null;
                    }

                }.execute();
            }

            @Override
            public void onLeftBtnClicked() {
            }
        }).setCancelable(false);
    }

    /**
     * Fills the company overlay list. A tap writes the picked entry to the button and stores that
     * same entry under both MY_DATA_COMPANY_NAME and MY_DATA_COMPANY_ID, then hides the overlay.
     */
    private void setCompaniesList() {
        ListView companiesLv = (ListView) getActivity().findViewById(R.id.companies_lv);
        companiesAdapter = new CompaniesAdapter(getActivity());
        companiesLv.setAdapter(companiesAdapter);
        companiesLv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                companyBtn.setText(companiesAdapter.getItem(index));
                updateDataField("MY_DATA_COMPANY_NAME", companiesAdapter.getItem(index));
                updateDataField("MY_DATA_COMPANY_ID", companiesAdapter.getItem(index));
                companiesFl.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Reloads every field from the preferences through setupEditTexts and refreshes both list
     * adapters. modelsAdapter and brandsAdapter are created in setFragment, so this relies on
     * setFragment having run before the first resume.
     */
    @Override
    public void onResume() {
        NLog.d(TAG, "onResume");
        super.onResume();
        setupEditTexts();

        modelsAdapter.notifyDataSetChanged();
        brandsAdapter.notifyDataSetChanged();

        ((MainFragmentActivity) getActivity()).showAboutButton(true);
    }
    @Override
    public void onPause() {
        // Closes the about view if it is open and hides the about button, undoing onResume's
        // showAboutButton(true).
        if (MainFragmentActivity.aboutWv.getVisibility() == View.VISIBLE) {
            ((MainFragmentActivity) getActivity()).showAboutView(null);
        }
        ((MainFragmentActivity) getActivity()).showAboutButton(false);
        super.onPause();
    }

    /**
     * Back closes the brand overlay first, then the model overlay, and returns true to keep the
     * event. Only when neither overlay is visible does it close the about view, pass the event to
     * the base class and return false.
     */
    @Override
    public boolean onBackClicked() {
        boolean b = true;
        if (brandsFl.getVisibility() == View.VISIBLE) {
            brandsFl.setVisibility(View.GONE);
            NLog.d("Brand synlighed: " + brandsFl.getVisibility());
        } else if (modelsFl.getVisibility() == View.VISIBLE) {
            modelsFl.setVisibility(View.GONE);
        } else {
            ((MainFragmentActivity) getActivity()).showAboutView(null);
            super.onBackClicked();
            b = false;
        }
        return b;
    }


    @SuppressLint("NewApi")
    @Override
    public void initResources(View view) {
        // The picture strip is as wide as the screen, with a height of about 0.3056 of that width.
        // For example, a 1000-pixel-wide screen gives 1000 by 305.
        car1Heigth = (int) (0.30555555F * NScreenParameters.screenWidth);
        car1Width = NScreenParameters.screenWidth;
        myDataPrimaryLayout = (LinearLayout) view.findViewById(R.id.my_data_primary_layout);
        myDataTbtn = (ToggleButton) view.findViewById(R.id.my_data_me_tbtn);
        myCarTbtn = (ToggleButton) view.findViewById(R.id.my_data_car_tbtn);
        myDataFl = (FrameLayout) view.findViewById(R.id.my_data_fl);
        myCarFl = (FrameLayout) view.findViewById(R.id.my_car_fl);
        companyBtn = (Button) view.findViewById(R.id.my_data_company_dropdown_btn);
        companiesFl = (RelativeLayout) view.findViewById(R.id.companies_fl);
        yearPickerBtn = (Button) view.findViewById(R.id.my_car_year_picker_btn);
        myCarModelBtn = (Button) view.findViewById(R.id.my_car_model_picker_btn);
        yearPickerBtn2 = (Button) view.findViewById(R.id.my_car_year_picker_btn2);
        myCarModelBtn2 = (Button) view.findViewById(R.id.my_car_model_picker_btn2);
        modelsFl = (RelativeLayout) view.findViewById(R.id.my_car_models_fl);
        brandsFl = (RelativeLayout) view.findViewById(R.id.my_car_brands_fl);
        inspectionPickerBtn = (Button) view.findViewById(R.id.my_car_inspection_date_btn);
        myDataTitleTv = (TextView) view.findViewById(R.id.my_data_title_tv);
        myDataBodyTv = (TextView) view.findViewById(R.id.my_data_body_tv);
        myCarTitleTv = (TextView) view.findViewById(R.id.my_car_title_tv);
        myCarBodyTv = (TextView) view.findViewById(R.id.my_car_body_tv);
        allowPushCb = (CheckBox) view.findViewById(R.id.my_data_allow_push_cb);
        allowPushCbTextTv = (TextView) view.findViewById(R.id.my_data_allow_push_cb_text);
        allowContactCb = (CheckBox) view.findViewById(R.id.my_data_allow_contant_cb);
        allowContactCbTextTv = (TextView) view.findViewById(R.id.my_data_allow_contant_cb_text);
        modelsLv = (ListView) view.findViewById(R.id.my_car_models_lv);
        myCarRegNr2Et = (EditText) view.findViewById(R.id.my_car_regnr_et2);

        myNameEt = (EditText) view.findViewById(R.id.my_data_name_et);
        myAddressEt = (EditText) view.findViewById(R.id.my_data_address_et);
        myPhoneEt = (EditText) view.findViewById(R.id.my_data_phone_et);
        emailEt = (EditText) view.findViewById(R.id.email_et);
        myCarRegNrEt = (EditText) view.findViewById(R.id.my_car_regnr_et);

        myCarBrandBtn = (Button) view.findViewById(R.id.my_car_brand_btn);
        myCarBrandBtn2 = (Button) view.findViewById(R.id.my_car_brand_btn2);

        myPhoneEt = (EditText) view.findViewById(R.id.my_data_phone_et);
        myCarTrashIv = (ImageView) view.findViewById(R.id.my_data_my_car_trashimage);
        myCarTrash2Iv = (ImageView) view.findViewById(R.id.my_data_my_car_trashimage2);
        // Both overlays start INVISIBLE rather than GONE, so they still take layout space until
        // they are first closed.
        brandsFl.setVisibility(View.INVISIBLE);
        modelsFl.setVisibility(View.INVISIBLE);
        // Model names are restored here. Brand names, years and the other texts are filled later
        // by setupEditTexts.
        myCarModelBtn.setText(App.sharePreferences.getString("MY_CAR_MODEL_NAME", ""));
        myCarModelBtn2.setText(App.sharePreferences.getString("MY_CAR_MODEL_NAME2", ""));

        weatherService = (TextView) view.findViewById(R.id.weather_tv);
        weatherService.setText(App.data.translation.myDataSubscribeToWeatherService);

        myCarImage1 = (ImageButton) view.findViewById(R.id.my_data_my_car_image);
        myCarImage2 = (ImageButton) view.findViewById(R.id.my_data_my_car_image2);
        myCarAddSecondTv = (TextView) view.findViewById(R.id.my_data_my_car_add_second_tv);
        myCarSecondCarLl = (LinearLayout) view.findViewById(R.id.my_data_my_car_Ll3);
        myCarSecondCarClickViewLl = (LinearLayout) view.findViewById(R.id.my_data_my_car_Ll2);
        // The second car's block starts hidden. setFragment shows it when any of its fields is
        // saved, and the add-car text shows it on tap.
        myCarSecondCarLl.setVisibility(View.GONE);
        myCarAddSecondTv.setText(App.data.translation.myDataPageAddExtraCar);
        mydataSV = (ScrollView) view.findViewById(R.id.scrollView1);
        App.setFont('r', aboutTitleTv, myCarModelBtn,myCarModelBtn2, myCarBrandBtn,myCarBrandBtn2, myCarRegNrEt, myCarTitleTv, myCarBodyTv, myDataTbtn, myCarTbtn, companyBtn, yearPickerBtn,yearPickerBtn2, inspectionPickerBtn, myDataTitleTv, myDataBodyTv, weatherService, myCarAddSecondTv, myCarRegNr2Et);
        // Runs only after car1Width and car1Heigth are set, because setMyCarImages returns early
        // without them.
        setMyCarImages();
    }

    /**
     * Wires every listener and fills the fixed texts. It uses the views found in initResources, so
     * it must run after that method.
     */
    @Override
    public void setFragment() {
        MainFragmentActivity mfa = (MainFragmentActivity) getActivity();
        // Only on the first visit, the page is scrolled to the bottom. Posting the scroll delays
        // it until the scroll view has been laid out and has content to scroll.
        if (mfa.getFirstTimeMyData()) {
            mydataSV.post(new Runnable() {
                public void run() {
                    mydataSV.fullScroll(View.FOCUS_DOWN);
                }
            });
        }

        setCompaniesList();
        setBrandList();
        setModelList();
        // The second car counts as present if any one of its registration number, brand name,
        // model name or picture URI is non-empty.
        if(App.sharePreferences.getString("MY_CAR_REGNR2", "").length()>0||App.sharePreferences.getString("MY_CAR_BRAND_NAME2", "").length()>0||App.sharePreferences.getString("MY_CAR_MODEL_NAME2", "").length()>0||App.sharePreferences.getString("CAR_IMAGE_2", "").length()>0){
            myCarSecondCarLl.setVisibility(View.VISIBLE);
            myCarSecondCarClickViewLl.setVisibility(View.GONE);
        }
        weatherService.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                weatherServiceDialogFragment = new WeatherServiceDialogFragment();
                weatherServiceDialogFragment.show(getActivity().getSupportFragmentManager(), WeatherServiceDialogFragment.class.getName());
            }
        });

        myCarImage1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showChooseSourceDialog("car1");
            }
        });

        myCarImage2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showChooseSourceDialog("car2");
            }
        });
        // The two toggles act as tabs. The one that changes shows its own panel, hides the other,
        // and disables itself so that only the other toggle can switch back.
        myDataTbtn.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                myDataFl.setVisibility(View.VISIBLE);
                myCarFl.setVisibility(View.GONE);
                myDataTbtn.setEnabled(false);
                myCarTbtn.setEnabled(true);
            }
        });
        myCarTbtn.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                myCarFl.setVisibility(View.VISIBLE);
                myDataFl.setVisibility(View.GONE);
                myDataTbtn.setEnabled(true);
                myCarTbtn.setEnabled(false);
            }
        });

        companyBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                companiesFl.setVisibility(View.VISIBLE);
            }
        });

        // Each year button opens YearPickerFragment2 with its car number, which picks the matching
        // MY_CAR_YEAR key.
        yearPickerBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showYearPickerDialog(1);
            }
        });
        yearPickerBtn2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showYearPickerDialog(2);
            }
        });
        // If a brand is saved, a model reload with index -1 starts here. The size check below runs
        // at once against what App.data already holds and does not wait for that reload.
        myCarModelBtn.setOnClickListener(new OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                if(App.sharePreferences.getString("MY_CAR_BRAND_ID", "").length() > 0){
                    loadModels(App.sharePreferences.getString("MY_CAR_BRAND_ID", ""), -1);
                }
                // An empty model list means no brand's models are loaded, so a toast asks for a
                // brand and the overlay is not opened.
                if (App.data.getModelsList().size()==0) {
                    Toast.makeText(getActivity(), App.data.translation.utilCarNoBrandChosen, Toast.LENGTH_SHORT).show();
                } else {
                    int currentapiVersion = android.os.Build.VERSION.SDK_INT;
                    // On API levels 14 and 15 only, the first opening turns layout transitions
                    // off, toggles the panels' visibility, shows the overlay and then installs a
                    // fresh LayoutTransition. Later taps, and taps on other levels, just show the
                    // overlay.
                    if (firstRun && (currentapiVersion == Build.VERSION_CODES.ICE_CREAM_SANDWICH || currentapiVersion == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) {
                        myCarFl.setLayoutTransition(null);
                        myDataFl.setVisibility(View.VISIBLE);
                        myCarFl.setVisibility(View.VISIBLE);
                        myDataFl.setVisibility(View.GONE);
                        modelsFl.setVisibility(View.VISIBLE);
                        firstRun = false;
                        myCarFl.setLayoutTransition(new LayoutTransition());
                    } else {
                        modelsFl.setVisibility(View.VISIBLE);
                    }
                    // Only car 1's flag is set here. car2ModelSetText may still be set, but the
                    // model list checks car 1 first.
                    car1ModelSetText = true;
                }
            }
        });
        myCarModelBtn2.setOnClickListener(new OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                if(App.sharePreferences.getString("MY_CAR_BRAND_ID2", "").length() > 0){
                    loadModels(App.sharePreferences.getString("MY_CAR_BRAND_ID2", ""), -1);
                }
                if (App.data.getModelsList().size()==0) {
                    Toast.makeText(getActivity(), App.data.translation.utilCarNoBrandChosen, Toast.LENGTH_SHORT).show();
                } else {
                    int currentapiVersion = android.os.Build.VERSION.SDK_INT;
                    if (firstRun && (currentapiVersion == Build.VERSION_CODES.ICE_CREAM_SANDWICH || currentapiVersion == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) {
                        myCarFl.setLayoutTransition(null);
                        myDataFl.setVisibility(View.VISIBLE);
                        myCarFl.setVisibility(View.VISIBLE);
                        myDataFl.setVisibility(View.GONE);
                        modelsFl.setVisibility(View.VISIBLE);
                        firstRun = false;
                        myCarFl.setLayoutTransition(new LayoutTransition());
                    } else {
                        modelsFl.setVisibility(View.VISIBLE);
                    }
                    // car1ModelSetText is cleared so that the model list sends the next tap to car
                    // 2.
                    car2ModelSetText = true;
                    car1ModelSetText = false;
                }
            }
        });
        myCarBrandBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                brandsFl.setVisibility(View.VISIBLE);
                // Only car1Brand is set. car2Brand may stay set from an earlier tap, but the brand
                // list checks car 1 first.
                car1Brand = true;
            }
        });
        myCarBrandBtn2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                brandsFl.setVisibility(View.VISIBLE);
                car2Brand = true;
                // car1Brand is cleared so that the brand list sends the pick to car 2.
                car1Brand = false;
            }
        });

        inspectionPickerBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog();
            }
        });

        // Starts checked when nothing is saved. The box is set before the listener is attached, so
        // restoring it sends nothing. A change only broadcasts an ENABLE_PUSH intent with the new
        // state, and this fragment stores no preference for it.
        allowPushCb.setChecked(App.sharePreferences.getBoolean("MY_DATA_ALLOW_PUSH", true));
        allowPushCb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean allow) {
                Intent intent = new Intent("ENABLE_PUSH");
                intent.putExtra("enable", allow);
                getActivity().sendBroadcast(intent);
            }
        });

        // Starts unchecked when nothing is saved. Turning it on with an empty email shows an error
        // and unchecks the box, which fires this listener again with allow false and so posts that
        // state instead.
        allowContactCb.setChecked(App.sharePreferences.getBoolean("MY_DATA_ALLOW_CONTACT", false));
        allowContactCb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean allow) {

                if (allow && emailEt.getEditableText().length()==0) {
                    new OneButtonDialog(getActivity(), App.data.translation.registerDamagePageSendingMailErrorMissingEmailHeader, App.data.translation.myDataMissingCorrectEmailErrorMessage, App.data.translation.utilOk,null).setCancelable(false);
                    allowContactCb.setChecked(false);
                } else {
                    // The preference changes only after the post succeeds. On an error or
                    // connection failure the box keeps the user's new state, while
                    // MY_DATA_ALLOW_CONTACT keeps the old value.
                    new PostAllowContactAsync(allow, new NAsyncWithAuthendicationListener() {
                        @Override
                        public void onUnAutherized(int code) {
                        }
                        @Override
                        public void onSuccess(int code) {
                            if(getActivity()!=null){
                                updateDataField("MY_DATA_ALLOW_CONTACT", allow);
                            }
                        }
                        @Override
                        public void onError(int code) {
                        }
                        @Override
                        public void onConnectionError(int code) {
                        }
                        @Override
                        public void onAlways() {
                        }
                    }).execute();
                }
            }
        });

        emailEt.setHint(App.data.translation.utilEmail);
        myDataTbtn.setText(App.data.translation.myDataPageMe);
        myDataTbtn.setTextOn(App.data.translation.myDataPageMe);
        myDataTbtn.setTextOff(App.data.translation.myDataPageMe);
        myCarTbtn.setText(App.data.translation.myDataPageMyCar);
        myCarTbtn.setTextOn(App.data.translation.myDataPageMyCar);
        myCarTbtn.setTextOff(App.data.translation.myDataPageMyCar);
        allowContactCbTextTv.setText(App.data.translation.utilMelnenixContact);

        // Texts from App.data win over the translations when they are present and non-empty.
        // Headers are upper-cased and bodies are not.
        if (App.data.myDataHeader != null && App.data.myDataHeader.length() > 0) {
            myDataTitleTv.setText(App.data.myDataHeader.toUpperCase());
        } else {
            myDataTitleTv.setText(App.data.translation.myDataPageMeInformationHeader);
        }

        if (App.data.myDataContent != null && App.data.myDataContent.length() > 0) {
            myDataBodyTv.setText(App.data.myDataContent);
        } else {
            myDataBodyTv.setText(App.data.translation.myDataPageMeInformationBody);
        }

        if (App.data.myAutoHeader != null && App.data.myAutoHeader.length() > 0) {
            myCarTitleTv.setText(App.data.myAutoHeader.toUpperCase());
        } else {
            myCarTitleTv.setText(App.data.translation.myDataPageMyCarInformationHeader);
        }

        if (App.data.myAutoContent != null && App.data.myAutoContent.length() > 0) {
            myCarBodyTv.setText(App.data.myAutoContent);
        } else {
            myCarBodyTv.setText(App.data.translation.myDataPageMeInformationBody);
        }

        // This runs after the choice above, so myCarBodyTv ends up showing the translated car body
        // text in every case.
        myCarBodyTv.setText(App.data.translation.myDataPageMyCarInformationBody);
        myCarAddSecondTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                myCarSecondCarLl.setVisibility(View.VISIBLE);
                myCarSecondCarClickViewLl.setVisibility(View.GONE);
            }
        });

        defImage = getResources().getDrawable(R.drawable.icon_my_car_empty);
        if (myCarImage1.getBackground().equals(R.drawable.icon_my_car_empty)) {
            myCarTrashIv.setVisibility(View.GONE);
        } else {
            myCarTrashIv.setVisibility(View.VISIBLE);
            myCarTrashIv.bringToFront();
        }
        // Whatever the drawable check above chose, an empty CAR_IMAGE_1 hides the first trash
        // icon.
        if (App.sharePreferences.getString("CAR_IMAGE_1", "").length() == 0 ) {
            myCarTrashIv.setVisibility(View.GONE);
        }
        myCarTrashIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDismisImageDialog(1);
            }
        });

        if (myCarImage2.getResources().getDrawable(R.drawable.icon_my_car_empty) != defImage) {
            myCarTrash2Iv.setVisibility(View.VISIBLE);
            myCarTrash2Iv.bringToFront();
        } else {
            myCarTrash2Iv.setVisibility(View.GONE);
        }
        // As with car 1, an empty CAR_IMAGE_2 hides the second trash icon whatever the check above
        // chose.
        if (App.sharePreferences.getString("CAR_IMAGE_2", "").length() == 0 ) {
            myCarTrash2Iv.setVisibility(View.GONE);
        }
        myCarTrash2Iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDismisImageDialog(2);
            }
        });
        // Runs here and again on every onResume, so the fields always show the saved values.
        setupEditTexts();
        App.setFont('r', allowContactCbTextTv, allowPushCbTextTv, myNameEt, myAddressEt, myPhoneEt, inspectionPickerBtn, yearPickerBtn, companyBtn, myDataTbtn, myCarTbtn);
    }

    /**
     * Asks for confirmation in a dialog that can't be cancelled. On yes, the chosen car's button
     * gets the centred empty-car icon, its saved URI is blanked and its trash icon is hidden. A
     * carNo other than 1 or 2 changes nothing.
     */
    private void showDismisImageDialog(final int carNo) {
        new TwoButtonsDialog(getActivity(), App.data.translation.alertViewDeleteDamageHeader, App.data.translation.alertViewDeleteDamageBody, App.data.translation.utilNo, App.data.translation.utilYes, new NBasicAlertDialogListener() {
            @Override
            public void onRightBtnClicked() {
                if(carNo==1){
                    myCarImage1.setImageDrawable(getResources().getDrawable(R.drawable.icon_my_car_empty));
                    myCarImage1.setScaleType(ImageView.ScaleType.CENTER);
                    updateDataField("CAR_IMAGE_1", "");
                    myCarTrashIv.setVisibility(View.GONE);
                    }
                if(carNo==2){
                    myCarImage2.setImageDrawable(getResources().getDrawable(R.drawable.icon_my_car_empty));
                    myCarImage2.setScaleType(ImageView.ScaleType.CENTER);
                    updateDataField("CAR_IMAGE_2", "");
                    myCarTrash2Iv.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLeftBtnClicked() {
            }
        }).setCancelable(false);
    }



    /**
     * Reloads both saved pictures from their stored URIs at the screen-based size, and both cars
     * use car 1's dimensions. If a picture can't be read, only its stack trace is printed and the
     * button keeps what it showed.
     */
    public void setMyCarImages() {
        if (car1Width < 1 || car1Heigth < 1) {
            return;
        }
        if (App.sharePreferences.getString("CAR_IMAGE_1", "").length() > 0) {
            Uri car1Uri = Uri.parse(App.sharePreferences.getString("CAR_IMAGE_1", ""));
            try {
                Bitmap car1Bitmap = scaleAndCrop(car1Uri, car1Width, car1Heigth);
                myCarImage1.setImageBitmap(car1Bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (App.sharePreferences.getString("CAR_IMAGE_2", "").length() > 0) {
            Uri car2Uri = Uri.parse(App.sharePreferences.getString("CAR_IMAGE_2", ""));
            try {
                Bitmap car2Bitmap = scaleAndCrop(car2Uri, car1Width, car1Heigth);
                myCarImage2.setImageBitmap(car2Bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets upper-cased translated hints and fills each field and button from its preference key,
     * with an empty string when nothing is saved. It then attaches the save-on-edit watchers.
     */
    private void setupEditTexts() {
        NLog.s();
        myNameEt.setHint(App.data.translation.utilNamePlaceholder.toUpperCase());
        myAddressEt.setHint(App.data.translation.utilAddressPlaceholder.toUpperCase());
        myPhoneEt.setHint(App.data.translation.utilTelephonePlaceholder.toUpperCase());
        companyBtn.setHint(App.data.translation.utilInsuranceCompanyPlaceholder.toUpperCase());
        allowPushCbTextTv.setText(App.data.translation.utilReceivePushNotifications);
        myCarBrandBtn.setHint(App.data.translation.utilCarBrandPlaceholder.toUpperCase());
        myCarBrandBtn2.setHint(App.data.translation.utilCarBrandPlaceholder.toUpperCase());
        myCarModelBtn.setHint(App.data.translation.utilCarModelPlaceholder.toUpperCase());
        myCarModelBtn2.setHint(App.data.translation.utilCarModelPlaceholder.toUpperCase());
        yearPickerBtn.setHint(App.data.translation.utilCarCreationDatePlaceholder.toUpperCase());
        yearPickerBtn2.setHint(App.data.translation.utilCarCreationDatePlaceholder.toUpperCase());
        inspectionPickerBtn.setHint(App.data.translation.utilCarLastVehicleInspectionDatePlaceholder.toUpperCase());
        myCarRegNrEt.setHint(App.data.translation.utilRegistrationNumberPlaceholder.toUpperCase());
        myCarRegNr2Et.setHint(App.data.translation.utilRegistrationNumberPlaceholder.toUpperCase());
        App.setFont('r', emailEt, myNameEt, myAddressEt, myPhoneEt);

        myNameEt.setText(App.sharePreferences.getString("MY_DATA_NAME", ""));
        myAddressEt.setText(App.sharePreferences.getString("MY_DATA_ADDRESS", ""));
        myPhoneEt.setText(App.sharePreferences.getString("MY_DATA_PHONE", ""));
        myCarRegNrEt.setText(App.sharePreferences.getString("MY_CAR_REGNR", ""));
        myCarRegNr2Et.setText(App.sharePreferences.getString("MY_CAR_REGNR2", ""));
        yearPickerBtn.setText(App.sharePreferences.getString("MY_CAR_YEAR", ""));
        yearPickerBtn2.setText(App.sharePreferences.getString("MY_CAR_YEAR2", ""));
        emailEt.setText(App.sharePreferences.getString("MY_DATA_EMAIL", ""));
        companyBtn.setText(App.sharePreferences.getString("MY_DATA_COMPANY_NAME", ""));
        // A car with no saved brand can't keep a model, so its model name and id are wiped before
        // the buttons are filled.
        if(App.sharePreferences.getString("MY_CAR_BRAND_ID", "").length()==0){
            updateDataField("MY_CAR_MODEL_NAME", "");
            updateDataField("MY_CAR_MODEL_ID", "");
        }
        if(App.sharePreferences.getString("MY_CAR_BRAND_ID2", "").length()==0){
            updateDataField("MY_CAR_MODEL_NAME2", "");
            updateDataField("MY_CAR_MODEL_ID2", "");
        }
        myCarBrandBtn.setText(App.sharePreferences.getString("MY_CAR_BRAND_NAME", ""));
        myCarBrandBtn2.setText(App.sharePreferences.getString("MY_CAR_BRAND_NAME2", ""));
        inspectionPickerBtn.setText(App.sharePreferences.getString("MY_CAR_INSPECTED", ""));

        // The watchers are attached after the texts are set, so on the first call loading the
        // values writes nothing back. Each later call adds one more watcher to each field, and all
        // of them write the same key and text.
        addTextWatcher(myNameEt, "MY_DATA_NAME");
        addTextWatcher(myAddressEt, "MY_DATA_ADDRESS");
        addTextWatcher(myPhoneEt, "MY_DATA_PHONE");
        addTextWatcher(myCarRegNrEt, "MY_CAR_REGNR");
        addTextWatcher(myCarRegNr2Et, "MY_CAR_REGNR2");
        addTextWatcher(emailEt, "MY_DATA_EMAIL");
    }

    /**
     * Saves the whole field text under KEY after every change, with one commit per keystroke.
     * Clearing the field stores an empty string.
     */
    private void addTextWatcher(EditText editText, final String KEY) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateDataField(KEY, s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    private void showChooseSourceDialog(final String fileName) {
        ImageSourcePickerDialog dialog = new ImageSourcePickerDialog();
        dialog.setListener(new ImageSourcePickerDialog.OnSourcePickedListener() {
            @Override
            public void onSourceCamera() {
                Intent takePhotoIntent = CamUtils.startCameraIntent();
                if (fileName.equals("car1")) {
                    startActivityForResult(takePhotoIntent, SELECT_PICTURE);
                }
                if (fileName.equals("car2")) {
                    startActivityForResult(takePhotoIntent, SELECT_PICTURE2);
                }
            }

            @SuppressLint("InlinedApi")
            @Override
            public void onSourcePhone() {
                Intent pickIntent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                pickIntent.setType("image/*");

                if (fileName.equals("car1")) {
                    startActivityForResult(pickIntent, SELECT_PICTURE);
                }
                if (fileName.equals("car2")) {
                    startActivityForResult(pickIntent, SELECT_PICTURE2);
                }
            }
        });
        dialog.show(getFragmentManager(), "ImageSourcePickerDialog");
    }


    /**
     * Only RESULT_OK is handled. The listener goes into CamUtils' static onImageUriReadyListener
     * before handleCaptureImageActivityResult is called, so it is in place when that call runs.
     * The URI then goes through CamUtils.loadImage to a file, and that file's URI reaches setImage
     * with the original request code.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        NLog.d(TAG, "onActivityResult");
        NLog.d(TAG, "requestCode" + requestCode);
        NLog.d(TAG, "resultCode" + resultCode);
        if (resultCode == Activity.RESULT_OK) {
            CamUtils.onImageUriReadyListener = new CamUtils.OnImageUriReadyListener() {
                @Override
                public void onImageUriReady(Intent data, Uri imageUri) {
                    NLog.e(TAG, "Got uri back from camera app: " + imageUri.toString());
                    CamUtils.loadImage(imageUri, getActivity(), new CamUtils.OnImagePathReadyListener() {
                        @Override
                        public void onImagePathReady(File path) {
                            Uri finalUri = Uri.fromFile(path);
                            NLog.e(TAG, "Got final uri back from camera app hopefully: " + finalUri.toString());
                            setImage(finalUri, requestCode);
                        }
                    });
                }
            };
            CamUtils.handleCaptureImageActivityResult(data, getActivity());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Decodes the picture at car size and stores its URI only if decoding succeeded. Any exception
     * leaves the old picture and the old URI in place. A request code other than the two picture
     * codes does nothing.
     */
    public void setImage(Uri imageUri, int requestCode) {
        NLog.d(TAG, "onSetImage");
        NLog.d(TAG, "reqCode: " + requestCode);
        if (car1Width < 1 || car1Heigth < 1) {
            return;
        }
        try {
            if (requestCode == SELECT_PICTURE) {
                car1Bitmap = scaleAndCrop(imageUri, car1Width, car1Heigth);
                myCarImage1.setImageBitmap(car1Bitmap);
                updateDataField("CAR_IMAGE_1", imageUri.toString());
            }
            if (requestCode == SELECT_PICTURE2) {
                car2Bitmap = scaleAndCrop(imageUri, car1Width, car1Heigth);
                myCarImage2.setImageBitmap(car2Bitmap);
                updateDataField("CAR_IMAGE_2",  imageUri.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scales down, crops and rotates the image passed in
     * 
     * @param imageUri
     *            Uri to the image
     * @param visibleWidth
     *            The width to scale to
     * @param visibleHeight
     *            The height to scale to
     * @return Bitmap of the scaled croped and rotated image
     * @throws IOException
     *            if the target size is zero or the image cannot be opened
     */
    private Bitmap scaleAndCrop(Uri imageUri, int visibleWidth, int visibleHeight) throws IOException {
        int preferredImgWidth = visibleWidth;
        int preferredImgHeigth = visibleHeight;
        Bitmap bitmapOut;

        // Get the dimensions of the bitmap
        BitmapFactory.Options factoryOptions = new BitmapFactory.Options();
        factoryOptions.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only the size is read, and the URI's path is used as a file
        // path. This fits the file URIs that onActivityResult builds.
        BitmapFactory.decodeFile(imageUri.getPath(), factoryOptions);
        int imageWidth = factoryOptions.outWidth;
        int imageHeight = factoryOptions.outHeight;

        // A zero target size would cause a division by zero in the scale factor just below, so it
        // is rejected first.
        if (preferredImgWidth == 0 || preferredImgHeigth == 0) {
            throw new IOException();
        }

        // Determine how much to scale down the image
        int scaleFactor = Math.min(imageWidth / preferredImgWidth, imageHeight / preferredImgHeigth);

        // Decode the image file into a Bitmap sized to fill the view
        factoryOptions.inJustDecodeBounds = false;
        // The sample size is the smaller of the two whole-number size ratios, so the decoded image
        // stays at least as large as the target in both directions. Example: a 4000 by 3000 photo
        // for a 1000 by 305 target gives min(4, 9) = 4, which decodes to 1000 by 750. A factor of
        // 0 or 1 decodes at full size.
        factoryOptions.inSampleSize = scaleFactor;
        factoryOptions.inPurgeable = true;
        // The pixels are read through the content resolver, which opens the same URI a second
        // time. The stream is closed right after decoding.
        InputStream imageStream = getActivity().getContentResolver().openInputStream(imageUri);
        Bitmap unRotatedbitmapIn = BitmapFactory.decodeStream(imageStream, null, factoryOptions);
        imageStream.close();
        // The angle from Rotator is applied to a new bitmap before scaling, so the aspect checks
        // below work on the turned width and height.
        float rotation = Rotator.rotationForImage(getActivity(), imageUri);

        Matrix matrix = new Matrix();
        matrix.preRotate(rotation);
        Bitmap bitmapIn = Bitmap.createBitmap(unRotatedbitmapIn, 0, 0,  unRotatedbitmapIn.getWidth(),  unRotatedbitmapIn.getHeight(), matrix, true);

        NLog.d(TAG, "Matrix " + matrix.toString());
        NLog.d(TAG, "Rotation " + rotation);

        // Crop and scale the bitmap so aspect ratio is maintained and the image is not stretched
        int h = bitmapIn.getHeight();
        int w = bitmapIn.getWidth();
        if (h == preferredImgHeigth && w == preferredImgWidth) {
            // Scale and crop not needed
            bitmapOut = bitmapIn;
        } else {
            // Scale...
            int hNew = bitmapIn.getHeight();
            int wNew = bitmapIn.getWidth();
            float aspectNew = (float) wNew / (float) hNew;
            final float preferredAspect = ((float) preferredImgWidth) / preferredImgHeigth;
            // The image is scaled to cover the target. A picture wider than the target ratio is
            // fitted to the target height and overhangs in width; otherwise it is fitted to the
            // width and overhangs in height. Example: 1000 by 750 (aspect 1.333) against 1000 by
            // 305 (aspect 3.279) takes the else branch and gives width 1000 and height 1000 /
            // 1.333 = 750.
            if (aspectNew > preferredAspect) {
                wNew = (int) (preferredImgHeigth * aspectNew);
                hNew = preferredImgHeigth;
            } else {
                wNew = preferredImgWidth;
                hNew = (int) (((float) preferredImgWidth) / aspectNew);
            }
            Bitmap bitmap1 = Bitmap.createScaledBitmap(bitmapIn, wNew, hNew, true);
            if (bitmapIn.isRecycled()) {
                bitmapIn.recycle();
                NLog.d(TAG, "Bitmap IN is being recycled");
            } else {
                NLog.d(TAG, "Bitmap IN already recycled");
            }

            // ... Then crop...
            int offsetX = (wNew - preferredImgWidth) / 2;
            int offsetY = (hNew - preferredImgHeigth) / 2;
            // The scaled picture is cut from its centre. In the example, offsetX is 0 and offsetY
            // is (750 - 305) / 2 = 222, which gives a 1000 by 305 bitmap from rows 222 to 526.
            // Only when both offsets are 0 is the scaled bitmap returned as it is.
            if (offsetX == 0 && offsetY == 0) {
                bitmapOut = bitmap1;
            } else {
                bitmapOut = Bitmap.createBitmap(bitmap1, offsetX, offsetY, preferredImgWidth, preferredImgHeigth);
                if (bitmap1.isRecycled()) {
                    bitmap1.recycle();
                }
            }
        }
        return (bitmapOut);
    }

    /**
     * Reads a boolean preference, returning the caller's default when the key is absent.
     */
    public boolean checkDatafield(String key, boolean defValue) {
        return App.sharePreferences.getBoolean(key, defValue);
    }

    /**
     * commit writes synchronously on the calling thread, so the value is stored before the next
     * preference read. The boolean overload below does the same.
     */
    private void updateDataField(String KEY, String VALUE) {
        SharedPreferences.Editor editor = App.sharePreferences.edit();
        editor.putString(KEY, VALUE);
        editor.commit();
    }

    private void updateDataField(String KEY, boolean VALUE) {
        SharedPreferences.Editor editor = App.sharePreferences.edit();
        editor.putBoolean(KEY, VALUE);
        editor.commit();
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_my_data;
    }

    /**
     * carNo 1 and 2 select the first and second car's year key and button inside the dialog.
     */
    public void showYearPickerDialog(int carNo) {
        DialogFragment newFragment = new YearPickerFragment2(carNo);
        newFragment.show(getActivity().getSupportFragmentManager(), "yearPicker");

    }

    /**
     * Opens the inspection-date dialog. It writes its own result, so nothing comes back to this
     * fragment.
     */
    public void showDatePickerDialog() {
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
    }

    /**
     * A number-picker dialog for a car's production year, from 1950 up to the current year. It
     * writes to the outer class's static buttons and to the preferences directly, so it needs no
     * reference to MyDataFragment.
     */
    @SuppressLint("ValidFragment")
    public static class YearPickerFragment2 extends DialogFragment {
        /**
         * carNo stays 0 until onCreateDialog reads it from the arguments. With 0, the apply button
         * only dismisses the dialog.
         */
        NumberPicker np; int carNo=0;

        /**
         * carNo is kept in the arguments, so the dialog that the system rebuilds through the empty
         * constructor, after a rotation for example, still belongs to the same car.
         */
        public YearPickerFragment2() {}
        public YearPickerFragment2(int carNo) {Bundle args = new Bundle(); args.putInt("carNo", carNo); setArguments(args); }
        @SuppressLint("NewApi")
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog;
            // carNo is read back from the arguments each time the dialog is built, including after
            // the system recreates it.
            carNo = getArguments().getInt("carNo");

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_yearpicker, null);
            builder.setView(dialogView);
            dialog = builder.create();

            np = (NumberPicker) dialogView.findViewById(R.id.number_picker);
            np.setMinValue(1950);
            Calendar cal = Calendar.getInstance();
            np.setMaxValue(cal.get(Calendar.YEAR));
            np.setWrapSelectorWheel(false);
            // Starts at the current year, and a saved year replaces it. An empty or non-numeric
            // saved value makes parseInt throw, and the empty catch then keeps the current year.
            // With wrapping off, setValue clamps a saved value outside 1950 to the current year
            // into that range.
            int value = cal.get(Calendar.YEAR);
            try {
                if(carNo==1){
                    value = Integer.parseInt(App.sharePreferences
                            .getString("MY_CAR_YEAR", ""));
                }
                if (carNo==2){
                    value = Integer.parseInt(App.sharePreferences
                            .getString("MY_CAR_YEAR2", ""));
                }
            } catch (Exception e) {

            }
            np.setValue(value);

            Button applyBtn = (Button) dialogView.findViewById(R.id.apply_button);
            applyBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the apply button saves. Closing the dialog any other way keeps the
                    // previous year.
                    String year = String.valueOf(np.getValue());
                    if(carNo==1){
                        yearPickerBtn.setText(year + "");
                        Editor editor = App.sharePreferences.edit();
                        editor.putString("MY_CAR_YEAR", year + "");
                        editor.commit();
                        }
                    else if(carNo==2){
                        yearPickerBtn2.setText(year + "");
                        Editor editor = App.sharePreferences.edit();
                        editor.putString("MY_CAR_YEAR2", year + "");
                        editor.commit();
                        }

                    dismiss();
                }
            });

            return dialog;
        }
    }

    /**
     * Picks the date of the last vehicle inspection. It opens on today's date and, on API 11 and
     * above, cannot go past today.
     */
    public static class DatePickerFragment extends DialogFragment implements OnDateSetListener {
        @SuppressLint("NewApi")
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog picker = new DatePickerDialog(getActivity(), this, year, month, day);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                picker.getDatePicker().setMaxDate(new Date().getTime());
            }
            return picker;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
                // The picker's month is zero-based
                String inspection = App.data.translation.utilCarLastVehicleInspectionDate + " " + day + "/" + (month + 1) + "/" + year + ">";
                // The full display string, label and trailing ">" included, is what gets stored.
                // For example, day 5 with month index 2 shows and saves "5/3/" followed by the
                // year, after the label.
                inspectionPickerBtn.setText(inspection);
                SharedPreferences.Editor editor = App.sharePreferences.edit();
                editor.putString("MY_CAR_INSPECTED", inspection);
                editor.commit();
        }
    }

    /**
     * A second year picker built on DatePickerDialog. It hides the day and month spinners by
     * reflection on private field names of the dialog and its picker. If none of those names are
     * found, nothing is hidden, and any exception is logged with the full picker still returned.
     */
    @SuppressLint("ValidFragment")
    public static class YearPickerFragment extends DialogFragment implements
            DatePickerDialog.OnDateSetListener {
        int carNo = 0;

        public YearPickerFragment() {
        }

        public YearPickerFragment(int carNo) {
            Bundle args = new Bundle();
            args.putInt("carNo", carNo);
            setArguments(args);
        }

        @SuppressLint("NewApi")
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            carNo = getArguments().getInt("carNo");

            int value = Calendar.getInstance().get(Calendar.YEAR);
            // Opens on 1 January of the current year, since month 0 and day 1 are passed. Only the
            // year is used later.
            DatePickerDialog picker = new DatePickerDialog(getActivity(), this,
                    value, 0, 1);

            picker.setTitle("");
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                picker.getDatePicker().setMaxDate(new Date().getTime());
            }

            // Hide the day and month spinners through reflection so only the year can be picked
            try {
                Field[] datePickerDialogFields = picker.getClass()
                        .getDeclaredFields();

                for (Field datePickerDialogField : datePickerDialogFields) {
                    // Either field name that holds the DatePicker is accepted. The picker's own
                    // declared fields are then searched for the day and month views, by both their
                    // older and newer names.
                    if ((datePickerDialogField.getName().equals("mDatePicker"))
                            || (datePickerDialogField.getName().equals("mYearSpinner"))) {
                        datePickerDialogField.setAccessible(true);
                        DatePicker datePicker = (DatePicker) datePickerDialogField
                                .get(picker);
                        Field[] datePickerFields = datePickerDialogField
                                .getType().getDeclaredFields();
                        for (Field datePickerField : datePickerFields) {
                            if ("mDayPicker".equals(datePickerField.getName())
                                    || "mDaySpinner".equals(datePickerField
                                    .getName()) || "mMonthPicker".equals(datePickerField
                                    .getName()) || "mMonthSpinner".equals(datePickerField
                                    .getName())) {
                                datePickerField.setAccessible(true);
                                Object dayPicker = datePickerField.get(datePicker);
                                ((View) dayPicker).setVisibility(View.GONE);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                NLog.e(ex);
            }
            return picker;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Only the year is kept, and month and day are ignored. A carNo other than 1 or 2
            // stores nothing and shows a toast with that number.
            if (carNo == 1) {
                yearPickerBtn.setText(year + "");
                Editor editor = App.sharePreferences.edit();
                editor.putString("MY_CAR_YEAR", year + "");
                editor.commit();
            } else if (carNo == 2) {
                yearPickerBtn2.setText(year + "");
                Editor editor = App.sharePreferences.edit();
                editor.putString("MY_CAR_YEAR2", year + "");
                editor.commit();
            } else {
                NToast.execute(getActivity(), "Yearpicker error: " + carNo);
            }
        }
    }

}
