/*
 * Shows the user's current street address with a refresh button, a phone-call button, and an
 * expandable list of roadside help topics under a header. Each resume starts a fresh position
 * lookup, and each pause stops it. A fix within 100 m is stored in App.myLocation and its address
 * is shown, while no fix shows a not-found placeholder. initResources must run before setFragment
 * and getPositionNow, because they rely on the views and adapter it assigns.
 */
package dk.melnenix.bilen.roadhelp;

import android.location.Location;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.melnenix.bilen.App;
import dk.melnenix.bilen.R;
import dk.melnenix.bilen.baseactivities.BaseFragment;
import dk.taltaren.map.NGetMyPositionNow;

public class RoadHelpFragment extends BaseFragment
{
    private static String TAG = RoadHelpFragment.class.getSimpleName();
    private RoadhelpExpandableListAdapter adapter;

    private TextView iAmHereTv;
    private ImageButton updatePositionBtn;
    private TextView currentAddressTv;
    private TextView callTv;
    private ExpandableListView mExpandableListView;
    private RelativeLayout callButtonRl;

    private TextView headerTv;
    private TextView contentTv;

    /**
     * Restarts the lookup on every resume, so returning to the screen refreshes the address.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        getPositionNow();
    }

    /**
     * Stops the running lookup; the field is null only if getPositionNow has never run.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        if (mNGetMyPositionNow != null)
        {
            mNGetMyPositionNow.stop();
        }
    }

    @Override
    public int getLayoutResource()
    {
        return R.layout.fragment_help;
    }

    /**
     * Only looks up views and builds the adapter; texts, the list header and click listeners are
     * applied later in setFragment.
     */
    @Override
    public void initResources(View v)
    {
        updatePositionBtn = (ImageButton) v.findViewById(R.id.help_update_btn);
        iAmHereTv = (TextView) v.findViewById(R.id.help_iamhere_tv);
        callTv = (TextView) v.findViewById(R.id.roadhelp_call_tv);
        callButtonRl = (RelativeLayout) v.findViewById(R.id.roadhelp_call_button_rl);
        currentAddressTv = (TextView) v.findViewById(R.id.help_address_tv);
        adapter = new RoadhelpExpandableListAdapter(getActivity());
        mExpandableListView = (ExpandableListView) v.findViewById(R.id.help_expandable_list_elv);

        App.getInstance().detectGPSDisabledAndWarn(getActivity());
    }

    private NGetMyPositionNow mNGetMyPositionNow;

    /**
     * Each call stops the running lookup and replaces mNGetMyPositionNow, so onPause stops the only one left.
     */
    private void getPositionNow()
    {
        // rotate the update button while the position is being looked up
        updatePositionBtn.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_indefinitely));

        if (mNGetMyPositionNow != null)
        {
            mNGetMyPositionNow.stop();
        }
        // A new lookup object is created on each call, and each of its three callbacks stops the
        // button's rotation whichever outcome arrives.
        mNGetMyPositionNow = new NGetMyPositionNow(getActivity(), 30000, new NGetMyPositionNow.NGetMyPositionNowListener2()
        {

            @Override
            public void onFirstLocationFound(Location location)
            {
                updatePositionBtn.clearAnimation();
                // getAccuracy is a radius in meters, so fixes rougher than 100 m are dropped. The
                // button still stops spinning, but the shown address stays as it was.
                if (location.getAccuracy() <= 100)
                {
                    App.myLocation.setMyLocation(getActivity(), location, false);
                    if (App.myLocation.getAddress() != null)
                    {
                        if (App.myLocation.getAddress().getAddressLine(0) != null)
                        {
                            currentAddressTv.setText(App.myLocation.getAddress().getAddressLine(0));
                        }
                        if (App.myLocation.getAddress().getAddressLine(0) != null && App.myLocation.getAddress().getAddressLine(1) != null)
                        {
                            currentAddressTv.setText(App.myLocation.getAddress().getAddressLine(0) + ", " + App.myLocation.getAddress().getAddressLine(1));
                        }

                    }

                }
            }

            @Override
            public void onOtherLocationsFound(Location location)
            {
                updatePositionBtn.clearAnimation();
                if (location.getAccuracy() <= 100)
                {
                    // Same handling as the first fix, except that setMyLocation gets true as its
                    // third argument here.
                    App.myLocation.setMyLocation(getActivity(), location, true);
                    if (App.myLocation.getAddress() != null)
                    {
                        if (App.myLocation.getAddress().getAddressLine(0) != null)
                        {
                            currentAddressTv.setText(App.myLocation.getAddress().getAddressLine(0));
                        }
                        if (App.myLocation.getAddress().getAddressLine(0) != null && App.myLocation.getAddress().getAddressLine(1) != null)
                        {
                            currentAddressTv.setText(App.myLocation.getAddress().getAddressLine(0) + ", " + App.myLocation.getAddress().getAddressLine(1));
                        }

                    }

                }
            }

            @Override
            public void onNoLocationFound()
            {
                updatePositionBtn.clearAnimation();
                // Replaces any address shown earlier with the not-found text.
                currentAddressTv.setText(App.data.translation.utilAddressNotFoundPlaceholder);

            }
        });

    }

    @Override
    public void setFragment()
    {
        updatePositionBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                getPositionNow();
            }
        });

        // A fresh header view is inflated on each call but attached only while the list has no
        // header yet, so the list holds at most one header.
        LinearLayout listHeader = (LinearLayout) View.inflate(getBaseContext(), R.layout.header_expandable_menu_help_child, null);
        if (mExpandableListView.getHeaderViewsCount() == 0)
        {
            mExpandableListView.addHeaderView(listHeader);
        }
        headerTv = (TextView) listHeader.findViewById(R.id.roadhelp_header_tv);
        contentTv = (TextView) listHeader.findViewById(R.id.roadhelp_content_tv);

        // The header is added before setAdapter, because older Android versions throw when
        // addHeaderView comes after setAdapter.
        mExpandableListView.setAdapter(adapter);

        iAmHereTv.setText(App.data.translation.utilGPSPositionIStandHere);
        callTv.setText(App.data.translation.breakdownAssistanceBottomButton);
        // The placeholder is set first and then overwritten below if App.myLocation already holds
        // an address, so a stored address shows without waiting for a new fix.
        currentAddressTv.setText(App.data.translation.utilAddressPlaceholder);
        headerTv.setText(App.data.translation.roadsideAssistanceHeader);
        contentTv.setText(App.data.translation.roadsideAssistanceContent);

        if (App.myLocation.getAddress() != null)
        {
            if (App.myLocation.getAddress().getAddressLine(0) != null)
            {
                currentAddressTv.setText(App.myLocation.getAddress().getAddressLine(0));
            }
            if (App.myLocation.getAddress().getAddressLine(0) != null && App.myLocation.getAddress().getAddressLine(1) != null)
            {
                currentAddressTv.setText(App.myLocation.getAddress().getAddressLine(0) + ", " + App.myLocation.getAddress().getAddressLine(1));
            }

        }

        callButtonRl.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Dials the number from the same translation data that supplies the button's
                // label.
                App.callNumber(getActivity(), App.data.translation.breakdownAssistanceBottomButtonPhoneNumber);
            }
        });

        App.setFont('r', headerTv, contentTv, currentAddressTv, iAmHereTv, callTv);
    }

}
