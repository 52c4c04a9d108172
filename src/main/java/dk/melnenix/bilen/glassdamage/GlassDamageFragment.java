/*
 * Shows the glass damage page: translated header texts, the user's current address, a list of
 * glass companies that places a phone call when a row is tapped, and a panel of advantages that a
 * button opens and closes. initResources binds every view and setFragment then fills them and
 * wires their listeners, so initResources has to run first. The address comes from the shared
 * App.myLocation and is refreshed by a position lookup that onResume starts and onPause stops.
 * Texts come from the shared App.data.
 */
package dk.melnenix.bilen.glassdamage;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.location.Location;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import dk.melnenix.bilen.App;
import dk.melnenix.bilen.R;
import dk.melnenix.bilen.baseactivities.BaseFragment;
import dk.taltaren.map.NGetMyPositionNow;
import dk.taltaren.utils.NLog;

public class GlassDamageFragment extends BaseFragment {

	public Button					advantages;
	private ListView				glassPhoneNumbersLv;
	public LinearLayout				advantagesLl;
	public TextView					glassHeaderTitle, glassHeaderBody, glassIAmHere, glassCurrentAddress, glassDamageAdvantageTv, glassDamageAdvantageHeaderTv;
	public ImageView				glassUpdateBtn;

	/**
	 * Kept as a field so the row click handler can look up the Glass item at the tapped position.
	 */
	private GlassDamageListAdapter	glassAdapter;

	/**
	 * The position lookup currently running; getPositionNow replaces it and onPause stops it.
	 */
	private NGetMyPositionNow		mNGetMyPositionNow;

	@Override
	public int getLayoutResource() {
		return R.layout.fragment_glass_damage;
	}

	@Override
	public void initResources(View v) {
		advantages = (Button) v.findViewById(R.id.glassdamage_advantages_btn);
		glassPhoneNumbersLv = (ListView) v.findViewById(R.id.glass_damage_phone_numbers_lv);
		advantagesLl = (LinearLayout) v.findViewById(R.id.glassdamage_advantages_ll);
		glassHeaderTitle = (TextView) v.findViewById(R.id.glassdamage_headline);
		glassHeaderBody = (TextView) v.findViewById(R.id.glassdamage_text);
		glassIAmHere = (TextView) v.findViewById(R.id.glassdamage_iamhere_tv);
		glassCurrentAddress = (TextView) v.findViewById(R.id.glassdamage_address_tv);
		glassUpdateBtn = (ImageView) v.findViewById(R.id.glassdamage_update_btn);
		glassDamageAdvantageTv = (TextView) v.findViewById(R.id.glassdamage_advantages_body_tv);
		glassDamageAdvantageHeaderTv = (TextView) v.findViewById(R.id.glassdamage_advantages_header_tv);
		App.setFont('r', glassDamageAdvantageHeaderTv, glassDamageAdvantageTv, glassHeaderTitle, glassHeaderBody, advantages, glassIAmHere, glassCurrentAddress);

		App.getInstance().detectGPSDisabledAndWarn(getActivity());
	}

	@Override
	public void setFragment() {

		glassDamageAdvantageHeaderTv.setText(App.data.glassAdvantagesHeader);
		glassDamageAdvantageTv.setText(App.data.glassAdvantagesContent);
		glassHeaderTitle.setText(App.data.translation.glassPageHeaderTitle);
		glassHeaderBody.setText(App.data.translation.glassPageHeaderBody);
		advantages.setText(App.data.translation.glassPageBottomButton);
		glassIAmHere.setText(App.data.translation.utilGPSPositionIStandHere);
		glassCurrentAddress.setText(App.data.translation.utilGPSPositionIStandHere);

		glassUpdateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getPositionNow();
			}
		});

		advantages.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A gone panel is shown and a visible one is hidden; the arrow on the button is
				// switched to match.
				if (advantagesLl.getVisibility() == View.GONE) {

					// animate only on API 14 and 15
					int currentapiVersion = android.os.Build.VERSION.SDK_INT;
					// On API 14 and 15 the height is animated; on every other level the visibility
					// just flips at once.
					if (currentapiVersion == android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 || currentapiVersion == android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

						// Saved before the animator drives the height to 0, so onAnimationEnd can
						// restore it and the panel keeps its size on the next toggle.
						final int advantagesLlHieght = advantagesLl.getLayoutParams().height;
						// On the show path the panel is still gone while its height runs to 0, so
						// nothing moves on screen; it becomes visible at its saved height when the
						// 300 ms end.
						ValueAnimator anim1 = ValueAnimator.ofInt(advantagesLlHieght, 0);
						anim1.setDuration(300);
						anim1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
							public void onAnimationUpdate(ValueAnimator animation) {
								int animProgress = (Integer) animation.getAnimatedValue();

								// Each frame writes the animated value into the layout params, and
								// requestLayout makes the new height take effect.
								advantagesLl.getLayoutParams().height = animProgress;
								advantagesLl.requestLayout();
							}
						});

						anim1.addListener(new Animator.AnimatorListener() {

							@Override
							public void onAnimationStart(Animator arg0) {
							}

							@Override
							public void onAnimationRepeat(Animator arg0) {
							}

							@Override
							public void onAnimationEnd(Animator arg0) {
								advantagesLl.requestLayout();
								advantagesLl.setVisibility(View.VISIBLE);
								advantagesLl.getLayoutParams().height = advantagesLlHieght;
							}

							@Override
							public void onAnimationCancel(Animator arg0) {
							}
						});

						// The set exists to carry the accelerate-decelerate interpolator, so the
						// height change starts and ends slowly.
						AnimatorSet s = new AnimatorSet();
						s.setInterpolator(new AccelerateDecelerateInterpolator());
						s.play(anim1);
						s.start();
					} else {
						advantagesLl.setVisibility(View.VISIBLE);
					}

					// A down arrow marks the panel as open.
					advantages.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.img_arrow_small_white_down), null);

				} else {

					// animate only on API 14 and 15
					int currentapiVersion = android.os.Build.VERSION.SDK_INT;
					if (currentapiVersion == android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 || currentapiVersion == android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

						final int advantagesLlHieght = advantagesLl.getLayoutParams().height;
						// On the hide path the visible panel shrinks to 0 over 300 ms, is set to
						// GONE, and only then gets its saved height back, so the next show is full
						// size.
						ValueAnimator anim1 = ValueAnimator.ofInt(advantagesLlHieght, 0);
						anim1.setDuration(300);
						anim1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
							public void onAnimationUpdate(ValueAnimator animation) {
								int animProgress = (Integer) animation.getAnimatedValue();

								advantagesLl.getLayoutParams().height = animProgress;
								advantagesLl.requestLayout();
							}
						});

						anim1.addListener(new Animator.AnimatorListener() {

							@Override
							public void onAnimationStart(Animator arg0) {
							}

							@Override
							public void onAnimationRepeat(Animator arg0) {
							}

							@Override
							public void onAnimationEnd(Animator arg0) {
								advantagesLl.requestLayout();
								advantagesLl.setVisibility(View.GONE);
								advantagesLl.getLayoutParams().height = advantagesLlHieght;
							}

							@Override
							public void onAnimationCancel(Animator arg0) {
							}
						});

						AnimatorSet s = new AnimatorSet();
						s.setInterpolator(new AccelerateDecelerateInterpolator());
						s.play(anim1);
						s.start();
					} else {

						advantagesLl.setVisibility(View.GONE);
					}

					// An up arrow marks the panel as closed.
					advantages.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.img_arrow_small_white_up), null);
				}
			}
		});

		setGlassAdapter();

		if (App.myLocation.getAddress() != null) {

			if (App.myLocation.getAddress().getAddressLine(0) != null)
				glassCurrentAddress.setText(App.myLocation.getAddress().getAddressLine(0));

			if (App.myLocation.getAddress().getAddressLine(0) != null && App.myLocation.getAddress().getAddressLine(1) != null) {
				glassCurrentAddress.setText(App.myLocation.getAddress().getAddressLine(0) + ", " + App.myLocation.getAddress().getAddressLine(1));
			}

		}

		// The font is applied again after the address text has been set.
		App.setFont('r', glassCurrentAddress, glassIAmHere);
	}

	/**
	 * Builds the adapter from the activity and makes a tap on a row dial that row's phone number.
	 */
	private void setGlassAdapter() {
		glassAdapter = new GlassDamageListAdapter(getActivity());
		glassPhoneNumbersLv.setAdapter(glassAdapter);
		glassPhoneNumbersLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
				NLog.d("item: " + position);
				// The number comes from the adapter's own list at the same position as the tapped
				// row.
				String phoneNr = glassAdapter.getItem(position).getPhone_number();
				App.callNumber(getActivity(), phoneNr);
			}
		});

	}

	private void getPositionNow() {
		// The update button spins until a location arrives; both callbacks clear the animation.
		glassUpdateBtn.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_indefinitely));
		// A lookup still running is stopped first, so onPause stops the only one left.
		if (mNGetMyPositionNow != null)
			mNGetMyPositionNow.stop();
		// The first location and any later ones are handled alike: each is stored in the shared
		// App.myLocation, and the address text is rebuilt from it.
		mNGetMyPositionNow = new NGetMyPositionNow(getBaseContext(), new NGetMyPositionNow.NGetMyPositionNowListener() {

			@Override
			public void onFirstLocationFound(Location location) {
				glassUpdateBtn.clearAnimation();
				// The address is read back only after setMyLocation has stored the new location;
				// the null checks leave the old text in place when no address is available.
				App.myLocation.setMyLocation(getBaseContext(), location, true);
				if (App.myLocation.getAddress() != null && App.myLocation.getAddress().getAddressLine(0) != null)
					glassCurrentAddress.setText(App.myLocation.getAddress().getAddressLine(0));

				if (App.myLocation.getAddress() != null && App.myLocation.getAddress().getAddressLine(0) != null && App.myLocation.getAddress().getAddressLine(1) != null)
					glassCurrentAddress.setText(App.myLocation.getAddress().getAddressLine(0) + ", " + App.myLocation.getAddress().getAddressLine(1));

			}

			@Override
			public void onOtherLocationsFound(Location location) {
				glassUpdateBtn.clearAnimation();
				App.myLocation.setMyLocation(getBaseContext(), location, true);
				if (App.myLocation.getAddress() != null && App.myLocation.getAddress().getAddressLine(0) != null)
					glassCurrentAddress.setText(App.myLocation.getAddress().getAddressLine(0));

				if (App.myLocation.getAddress() != null && App.myLocation.getAddress().getAddressLine(0) != null && App.myLocation.getAddress().getAddressLine(1) != null)
					glassCurrentAddress.setText(App.myLocation.getAddress().getAddressLine(0) + ", " + App.myLocation.getAddress().getAddressLine(1));
			}
		});
	}

	/**
	 * Each resume starts a fresh lookup, so the address is refreshed whenever the page comes back
	 * into view.
	 */
	@Override
	public void onResume() {
		super.onResume();
		getPositionNow();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the lookup so its callbacks do not update the views while the fragment is paused.
		if (mNGetMyPositionNow != null)
			mNGetMyPositionNow.stop();
	}
}
