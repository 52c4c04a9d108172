package dk.melnenix.bilen.reporting;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import dk.melnenix.bilen.App;
import dk.melnenix.bilen.R;
import dk.melnenix.bilen.baseactivities.BaseFragment;

/**
 * Step 4 of the report: where the damage is, on the user's car (car 1) or on the other car
 * (car 2). Both cars are child fragments declared in the layout; one of them is shown at a time.
 */
public class ReportingStep4Fragment extends BaseFragment {

    private static String TAG = ReportingStep4Fragment.class.getSimpleName();

    private Button myCarBtn;
    private Button otherCarBtn;

    private ReportingStep4FragmentCar1 car1Fragment;
    private ReportingStep4FragmentCar2 car2Fragment;

    @Override
    public int getLayoutResource() {
        return R.layout.include_reporting_step4;
    }

    @Override
    public void initResources(View v) {
        myCarBtn = (Button) v.findViewById(R.id.step4_my_car_btn);
        otherCarBtn = (Button) v.findViewById(R.id.step4_other_car_btn);

        // The car fragments are declared in the layout, so they exist in the child manager once
        // the view is built.
        car1Fragment = (ReportingStep4FragmentCar1) getChildFragmentManager().findFragmentById(R.id.step4_car1_fragment);
        car2Fragment = (ReportingStep4FragmentCar2) getChildFragmentManager().findFragmentById(R.id.step4_car2_fragment);

        myCarBtn.setText(App.data.translation.utilMyCar);
        otherCarBtn.setText(App.data.translation.utilOtherCar);
        App.setFont('r', myCarBtn, otherCarBtn);
    }

    @Override
    public void setFragment() {
        myCarBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showCar(1);
                showDiscardButtonOf(car1Fragment);
            }
        });

        otherCarBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showCar(2);
                showDiscardButtonOf(car2Fragment);
            }
        });

        // Car 1 is shown at the start. The discard button is updated only when a car button is
        // tapped.
        showCar(1);
    }

    /**
     * Shows car 1 or car 2 and hides the other one. The button of the car shown is disabled.
     */
    private void showCar(int car) {
        // Any value other than 1 means car 2.
        Fragment shown = car == 1 ? car1Fragment : car2Fragment;
        Fragment hidden = car == 1 ? car2Fragment : car1Fragment;
        // Show and hide are committed together in one transaction. The commit runs later, not
        // before this method returns.
        getChildFragmentManager().beginTransaction().show(shown).hide(hidden).commit();

        // The button of the car now shown is disabled: for car 1, "my car" is off and "other car"
        // is on.
        myCarBtn.setEnabled(car != 1);
        otherCarBtn.setEnabled(car == 1);
    }

    /**
     * The discard button belongs to a car's open photo panel, so it follows the car now shown.
     */
    private void showDiscardButtonOf(Fragment car) {
        // Needs the car fragment's view to exist. Whether its photo panel is open decides whether
        // the discard button shows.
        View picturePanel = car.getView().findViewById(R.id.step4_add_picture_dialog_fl);
        ReportingFragment.showDiscardButton(picturePanel.getVisibility() == View.VISIBLE);
    }
}
