/*
 * Runs the damage-photo step for the first car. The diagram has eight tappable areas keyed 0..7 in
 * App.data's car1 area map, and each key holds up to three AccidentImage entries. Tapping an area
 * stores its key in lastClickedAreaIndex and opens an overlay listing that area's thumbnails. The
 * add button opens a source picker, which starts a camera or gallery activity through the
 * grandparent ReportingFragment; the result returns through onParentActivityResult and CamUtils to
 * addImage. Thumbnails toggle a large preview and a delete overlay, and setAreaAmounts repaints
 * each area's count badge and tint. initResources must run before setFragment, which uses the
 * views it looks up.
 */
package dk.melnenix.bilen.reporting;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import dk.melnenix.bilen.App;
import dk.melnenix.bilen.R;
import dk.melnenix.bilen.baseactivities.BaseFragment;
import dk.melnenix.bilen.util.CamUtils;
import dk.melnenix.bilen.util.OnParentActivityResultListener;
import dk.melnenix.bilen.util.dialogs.ImageSourcePickerDialog;
import dk.melnenix.bilen.util.model.AccidentImage;
import dk.taltaren.controllers.NScreenParameters;
import dk.taltaren.controllers.NSpamController;
import dk.taltaren.utils.NLog;

import java.io.File;
import java.util.ArrayList;

public class ReportingStep4FragmentCar1 extends BaseFragment implements View.OnClickListener, OnParentActivityResultListener
{
	private static String TAG = ReportingStep4FragmentCar1.class.getSimpleName();
	/**
	 * Request code shared by the camera and gallery intents; onParentActivityResult does not check
	 * it, so both sources are handled alike.
	 */
	private static final int SELECT_PICTURE = 1;
	/**
	 * Key 0..7 of the selected area in the car1 map. It is static, so every instance shares it and
	 * it outlives view recreation; the receiver, list, preview and add paths all read it at the
	 * moment they run.
	 */
	private static int lastClickedAreaIndex = 0;
	private LinearLayout snapshotListLl;
	private ImageView imagePreviewIv;
	private FrameLayout choosePicContentFl;
	private FrameLayout choosePicButtonFl;
	private FrameLayout choosePicButtonContainerFl;
	/**
	 * The thumbnail and delete overlay of the list item tapped last. The next tap compares against
	 * them to choose between switching and toggling the preview.
	 */
	private View lastClickedThumbnail;
	private View lastClickedDeleteFill;
	private Button addBtn;
	/**
	 * The area views of the latest initResources call. There is no area5; area6..area9 use keys
	 * 4..7.
	 */
	private FrameLayout area1;
	private FrameLayout area2;
	private FrameLayout area3;
	private FrameLayout area4;
	private FrameLayout area6;
	private FrameLayout area7;
	private FrameLayout area8;
	private FrameLayout area9;

	/**
	 * Thumbnail taps and delete taps pass the same key to this controller, so both go through one
	 * shared gate.
	 */
	private NSpamController spamController = new NSpamController();
	private String spamKey = "spamKey";
	private int btnSpamDelay = 1000;

	/**
	 * On an "update_areas" broadcast, empties the currently selected area's list, then refreshes
	 * the thumbnails and counters and closes the dialog. Both cars get the broadcast; only the car
	 * on screen acts on it.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (!isVisible()) return;
			App.data.getCar1AreaContainers().get(lastClickedAreaIndex).clear();
			showImageSnapshots();
			setAreaAmounts(area1, area2, area3, area4, area6, area7, area8, area9);
			setChoosePicDialogVisible(false);
		}
	};

	/**
	 * Rebuilds the overlay list from scratch, one inflated item per image in the selected area.
	 * Each item's listeners capture the index it had at build time, so after a removal the list
	 * must be rebuilt before indices match the data again; showPreview's delayed refresh does
	 * this.
	 */
	private void showImageSnapshots()
	{
		snapshotListLl.removeAllViews();

		if (App.data.getCar1AreaContainers().get(lastClickedAreaIndex) != null)
		{
			for (int i = 0; i < App.data.getCar1AreaContainers().get(lastClickedAreaIndex).size(); i++)
			{
				final int index = i;
				final View view = inflater.inflate(R.layout.list_item_picked_image, null);
				final ImageView imageIv = (ImageView) view.findViewById(R.id.step4_pic_iv);
				imageIv.setImageBitmap((App.data.getCar1AreaContainers().get(lastClickedAreaIndex).get(index)).getMiniThumbnalFromURI(getActivity()));
				imageIv.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (spamController.isReady(spamKey))
						{
							spamController.spamControll(btnSpamDelay, spamKey);
							// make old preview disappear
							if (lastClickedThumbnail != null && lastClickedDeleteFill != null)
							{
								// A tap on a different thumbnail while the previous item's delete
								// overlay is showing passes true, so the preview swaps to the new
								// image. In every other case showPreview toggles, showing a hidden
								// preview and hiding a visible one.
								if (lastClickedThumbnail != imageIv && lastClickedDeleteFill.getVisibility() == View.VISIBLE)
								{
									showPreview(index, true);
								}
								else
								{
									showPreview(index, false);
								}
							}
							else
							{
								// nothing has been clicked yet, show the preview
								showPreview(index, false);
							}

							// hide old delete fill again
							if (lastClickedThumbnail != imageIv && lastClickedDeleteFill != null)
								lastClickedDeleteFill.setVisibility(View.GONE);

							// Only one item's delete overlay stays live: the previous one is
							// hidden above, then this item's is taken over.
							lastClickedThumbnail = imageIv;

							ImageButton deleteBtn = (ImageButton) view.findViewById(R.id.step4_pic_delete_ib);
							lastClickedDeleteFill = (FrameLayout) view.findViewById(R.id.step4_pic_delete_fill_fl);
							// After showPreview, the preview's visibility tells whether this tap
							// opened or closed it. The delete overlay follows it, and the delete
							// listener is attached only when the preview was opened.
							if (imagePreviewIv.getVisibility() == View.GONE)
							{
								lastClickedDeleteFill.setVisibility(View.GONE);
							}
							else
							{
								lastClickedDeleteFill.setVisibility(View.VISIBLE);
								deleteBtn.setOnClickListener(new View.OnClickListener()
								{
									@Override
									public void onClick(View v)
									{
										if (spamController.isReady(spamKey))
										{
											spamController.spamControll(btnSpamDelay, spamKey);
											// Removes by the index captured when the list was
											// built. The item view is hidden at once, and
											// showPreview(index, false) closes an open preview and
											// schedules the rebuild that renumbers the remaining
											// items.
											App.data.getCar1AreaContainers().get(lastClickedAreaIndex).remove(index);
											setAreaAmounts(area1, area2, area3, area4, area6, area7, area8, area9);
											lastClickedDeleteFill.setVisibility(View.GONE);
											view.setVisibility(View.GONE);
											showPreview(index, false);
										}
									}
								});
							}
						}
					}
				});
				snapshotListLl.addView(view);
			}

			// Three images is the per-area limit; at that count the add button is hidden, and
			// onClick also refuses to open the picker.
			if (App.data.getCar1AreaContainers().get(lastClickedAreaIndex).size() == 3)
			{
				choosePicButtonFl.setVisibility(View.GONE);
			}
			else
			{
				choosePicButtonFl.setVisibility(View.VISIBLE);
			}
		}
	}

	public void onResume()
	{
		NLog.l();
		super.onResume();
	}

	/**
	 * Saves App.data asynchronously before pausing, so area lists changed on this screen persist
	 * when the user leaves.
	 */
	public void onPause()
	{
		App.saveDataAsync();
		super.onPause();
	}

	/**
	 * Lets an owner re-run this fragment's onResume directly.
	 */
	public void dispatchResume()
	{
		onResume();
	}

	@Override
	public void onDestroyView()
	{
		// initResources registers the receiver again with the next view.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
		super.onDestroyView();
	}

	@Override
	@SuppressLint("NewApi")
	public void setFragment()
	{
		// setGrid reads the area fields, so initResources must already have assigned them.
		setGrid();

		choosePicContentFl.setOnClickListener(this);
		choosePicButtonFl.setOnClickListener(this);
		// Height is 0.75 of 0.75 of the screen width, for example 1080 becomes 607 after
		// truncation, matching the shorter side of a preview.
		choosePicButtonContainerFl.getLayoutParams().height = (int) ((NScreenParameters.screenWidth * 0.75f) * 0.75f);
	}

	private void setGrid()
	{
		area1.setOnClickListener(this);
		area2.setOnClickListener(this);
		area3.setOnClickListener(this);
		area4.setOnClickListener(this);
		area6.setOnClickListener(this);
		area7.setOnClickListener(this);
		area8.setOnClickListener(this);
		area9.setOnClickListener(this);
		
		setAreaAmounts(area1, area2, area3, area4, area6, area7, area8, area9);
	}

	/**
	 * Null views are skipped, as are areas whose key has no list. For example, an area with two
	 * images shows a "2" badge and a pink tint, while an area with none hides the badge and turns
	 * transparent.
	 */
	private void setAreaAmounts(View... views)
	{
		for (View view:views)
		{
			if (view != null)
			{
				// getTag returns the Integer set in initResources, so the lookup uses the same
				// boxed keys the map was filled with.
				if (App.data.getCar1AreaContainers().get(view.getTag()) != null)
				{
					Button areaAmountBtn = (Button) view.findViewById(R.id.step4_area_btn);
					if (App.data.getCar1AreaContainers().get(view.getTag()).size() > 0)
					{
						App.setFont('r', areaAmountBtn);
						areaAmountBtn.setText(App.data.getCar1AreaContainers().get(view.getTag()).size() + "");
						areaAmountBtn.setVisibility(View.VISIBLE);
						view.setBackgroundResource(R.color.color_pink_transparent);
					}
					else
					{
						areaAmountBtn.setVisibility(View.GONE);
						view.setBackgroundResource(R.color.transparent);
					}
				}
			}
		}
	}

	@Override
	public void initResources(View v)
	{
		snapshotListLl = (LinearLayout) v.findViewById(R.id.step4_snapshots_ll);
		choosePicContentFl = (FrameLayout) v.findViewById(R.id.step4_add_picture_dialog_fl);
		choosePicButtonFl = (FrameLayout) v.findViewById(R.id.step4_add_picture_fl);
		choosePicButtonContainerFl = (FrameLayout) v.findViewById(R.id.step4_add_picture_container_fl);
		imagePreviewIv = (ImageView) v.findViewById(R.id.step4_image_preview_iv);

		area1 = (FrameLayout) v.findViewById(R.id.step4_area1_fl);
		area2 = (FrameLayout) v.findViewById(R.id.step4_area2_fl);
		area3 = (FrameLayout) v.findViewById(R.id.step4_area3_fl);
		area4 = (FrameLayout) v.findViewById(R.id.step4_area4_fl);
		area6 = (FrameLayout) v.findViewById(R.id.step4_area6_fl);
		area7 = (FrameLayout) v.findViewById(R.id.step4_area7_fl);
		area8 = (FrameLayout) v.findViewById(R.id.step4_area8_fl);
		area9 = (FrameLayout) v.findViewById(R.id.step4_area9_fl);

		// These tags are the map keys and match the indices onClick assigns to
		// lastClickedAreaIndex for the same ids.
		area1.setTag(0);
		area2.setTag(1);
		area3.setTag(2);
		area4.setTag(3);
		area6.setTag(4);
		area7.setTag(5);
		area8.setTag(6);
		area9.setTag(7);
		
		// The map is rebuilt as eight empty lists unless it already holds exactly eight entries.
		// Any other size, including one holding images, is discarded.
		if (App.data.getCar1AreaContainers().size() != 8)
		{
			App.data.getCar1AreaContainers().clear();
			App.data.getCar1AreaContainers().put((Integer) area1.getTag(), new ArrayList<AccidentImage>());
			App.data.getCar1AreaContainers().put((Integer) area2.getTag(), new ArrayList<AccidentImage>());
			App.data.getCar1AreaContainers().put((Integer) area3.getTag(), new ArrayList<AccidentImage>());
			App.data.getCar1AreaContainers().put((Integer) area4.getTag(), new ArrayList<AccidentImage>());
			App.data.getCar1AreaContainers().put((Integer) area6.getTag(), new ArrayList<AccidentImage>());
			App.data.getCar1AreaContainers().put((Integer) area7.getTag(), new ArrayList<AccidentImage>());
			App.data.getCar1AreaContainers().put((Integer) area8.getTag(), new ArrayList<AccidentImage>());
			App.data.getCar1AreaContainers().put((Integer) area9.getTag(), new ArrayList<AccidentImage>());
		}

		addBtn = (Button) v.findViewById(R.id.step4_add_btn);
		// The button label comes from the loaded translation.
		addBtn.setText(App.data.translation.registerDamagePageAddPicture);
		// Registered with each view; onDestroyView unregisters it.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter("update_areas"));
		
		App.setFont('r', addBtn);
	}

	/**
	 * Has two branches. The first runs when the preview is hidden or keepPreviewView is true; it
	 * shows the preview for item index and hides the add button. The second hides the preview and
	 * schedules a list rebuild.
	 */
	@SuppressLint("NewApi")
	private void showPreview(int index, boolean keepPreviewView)
	{
		if (imagePreviewIv.getVisibility() == View.GONE || keepPreviewView)
		{
			choosePicButtonFl.setVisibility(View.GONE);
			imagePreviewIv.setVisibility(View.VISIBLE);

			// Each link is checked so a missing list, item or decoded bitmap leaves the preview
			// visible but without a new image.
			if (App.data.getCar1AreaContainers() != null && App.data.getCar1AreaContainers().get(lastClickedAreaIndex) != null && App.data.getCar1AreaContainers().get(lastClickedAreaIndex).get(index) != null && App.data.getCar1AreaContainers().get(lastClickedAreaIndex).get(index).getThumbnalFromURI(getActivity()) != null)
			{
				Bitmap preview = App.data.getCar1AreaContainers().get(lastClickedAreaIndex).get(index).getThumbnalFromURI(getActivity());
				// Portrait images get a frame 0.5625 by 0.75 screen widths and landscape images
				// the swapped frame; with a width of 1080 a portrait frame is 607 by 810.
				if (preview.getHeight() > preview.getWidth())
				{
					imagePreviewIv.getLayoutParams().width = (int) ((NScreenParameters.screenWidth * 0.75f) * 0.75f);
					imagePreviewIv.getLayoutParams().height = (int) ((NScreenParameters.screenWidth * 0.75f));
				}
				else
				{
					imagePreviewIv.getLayoutParams().height = (int) ((NScreenParameters.screenWidth * 0.75f) * 0.75f);
					imagePreviewIv.getLayoutParams().width = (int) ((NScreenParameters.screenWidth * 0.75f));
				}

				if (imagePreviewIv.getVisibility() == View.VISIBLE)
				{
					imagePreviewIv.setVisibility(View.GONE);
					imagePreviewIv.setImageBitmap(preview);
					imagePreviewIv.setVisibility(View.VISIBLE);
				}
				else
				{
					imagePreviewIv.setImageBitmap(preview);
				}

				// Tapping the preview closes it together with any open delete overlay and brings
				// back the add button while the area has fewer than three images.
				imagePreviewIv.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						imagePreviewIv.setVisibility(View.GONE);
						if (lastClickedDeleteFill != null && lastClickedDeleteFill.getVisibility() == View.VISIBLE)
						{
							lastClickedDeleteFill.setVisibility(View.GONE);
						}

						if (App.data.getCar1AreaContainers().get(lastClickedAreaIndex).size() < 3)
						{
							choosePicButtonFl.setVisibility(View.VISIBLE);
						}
					}
				});
			}

		}
		else
		{
			imagePreviewIv.setVisibility(View.GONE);
			if (App.data.getCar1AreaContainers().get(lastClickedAreaIndex).size() < 3)
			{
				choosePicButtonFl.setVisibility(View.VISIBLE);
			}
			// Created on the calling UI thread, so the delayed rebuild runs there as well.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					// The layout transition is removed during the rebuild so removing and
					// re-adding every item does not animate, then a fresh one is installed for
					// later changes.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					{
						snapshotListLl.setLayoutTransition(null);
					}
					showImageSnapshots();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					{
						snapshotListLl.setLayoutTransition(new LayoutTransition());
					}
				}
			}, 1000);

		}
	}

	@Override
	public int getLayoutResource()
	{
		return R.layout.include_reporting_step4_car1;
	}

	/**
	 * Both choices register this fragment as the result listener on the ReportingFragment two
	 * levels up and start the activity from that fragment. The cast fails if the grandparent is
	 * not a ReportingFragment. The variable car is needed because this inside the listener would
	 * refer to the listener itself.
	 */
	private void showChooseSourceDialog()
	{
		ImageSourcePickerDialog dialog = new ImageSourcePickerDialog();
		final ReportingStep4FragmentCar1 car = this;
		dialog.setListener(new ImageSourcePickerDialog.OnSourcePickedListener()
		{
			@Override
			public void onSourceCamera()
			{
				Intent takePhotoIntent = CamUtils.startCameraIntent();
				ReportingFragment parent = (ReportingFragment) getParentFragment().getParentFragment();
				parent.setParentActivityResultListener(car);

				getParentFragment().getParentFragment().startActivityForResult(takePhotoIntent, SELECT_PICTURE);
			}

			@Override
			public void onSourcePhone()
			{
				Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				pickIntent.setType("image/*");
				ReportingFragment parent = (ReportingFragment) getParentFragment().getParentFragment();
				parent.setParentActivityResultListener(car);

				getParentFragment().getParentFragment().startActivityForResult(pickIntent, SELECT_PICTURE);
			}
		});

		dialog.show(getFragmentManager(), "ImageSourcePickerDialog");
	}

	/**
	 * On RESULT_OK the CamUtils callback is installed before handleCaptureImageActivityResult is
	 * called, so it is already in place when CamUtils delivers a URI. From there loadImage turns
	 * the URI into a file, whose file URI reaches addImage. Because the callback is a static
	 * CamUtils field, each result replaces the previous one. The badge refresh runs whatever the
	 * result code.
	 */
	@Override
	public void onParentActivityResult(int requestCode, int resultCode, Intent data)
	{
		NLog.e(TAG, "onParentActivityResult requestCode=" + requestCode + " resultCode=" + resultCode + " intent=" + data);

		if (resultCode == Activity.RESULT_OK)
		{
			CamUtils.onImageUriReadyListener = new CamUtils.OnImageUriReadyListener()
			{
				@Override
				public void onImageUriReady(Intent intent, Uri uri)
				{
					NLog.e(TAG, "Got uri back from camera app: " + uri.toString());
					CamUtils.loadImage(uri, getActivity(), new CamUtils.OnImagePathReadyListener()
					{
						@Override
						public void onImagePathReady(File path)
						{
							Uri finalUri = Uri.fromFile(path);
							NLog.e(TAG, "Got final uri back from camera app hopefully: " + finalUri.toString());
							addImage(finalUri);
						}
					});
				}
			};
			CamUtils.handleCaptureImageActivityResult(data, getActivity());
		}
		setAreaAmounts(area1, area2, area3, area4, area6, area7, area8, area9);
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The image has id -1 and is tagged with the current area index. It is appended only when its
	 * ready callback fires after prepareImage, and the callback reads lastClickedAreaIndex at that
	 * moment to choose the list. An exception during construction or preparation shows a toast and
	 * is logged instead of being passed on.
	 */
	private void addImage(Uri image)
	{
		String realPath = image.getPath();
		NLog.e(TAG, "addImage: realPath=" + realPath);

		try
		{
			Long id = (long)-1;
			final AccidentImage accidentImage = new AccidentImage(image, image.getPath(),realPath, id, lastClickedAreaIndex, false);
			accidentImage.setOnAccidentImageReady(new AccidentImage.OnAccidentImageReady()
			{
				@Override
				public void onAccidentImageReady(AccidentImage accidentImage)
				{
					App.data.getCar1AreaContainers().get(lastClickedAreaIndex).add(accidentImage);
					showImageSnapshots();
				}
			});
			accidentImage.prepareImage(getActivity());
		}
		catch (final Exception e)
		{
			Toast.makeText(getBaseContext(), "Camera error!", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	/**
	 * Both checks read the list for lastClickedAreaIndex, which onClick has just set to this
	 * area's key. Whenever that list exists the area ends up pink, and setAreaAmounts restores the
	 * real tint when the overlay closes. The tapped view's id is also stored in App.data.
	 */
	private void setLastClickedArea(View v)
	{
		if (App.data.getCar1AreaContainers().get(lastClickedAreaIndex) != null && App.data.getCar1AreaContainers().get(lastClickedAreaIndex).size() == 0)
			v.setBackgroundResource(R.color.transparent);

		App.data.setLastClickedAreaId(v.getId());
		
		if (App.data.getCar1AreaContainers().get(lastClickedAreaIndex) != null)
			v.setBackgroundResource(R.color.color_pink_transparent);
	}

	/**
	 * Opening shows the discard button and fills the list. Closing hides the discard button,
	 * overlay and preview, empties the list views and repaints every area's badge and tint.
	 */
	private void setChoosePicDialogVisible(boolean visible)
	{
		if (visible)
		{
			ReportingFragment.showDiscardButton(true);
			showImageSnapshots();
			choosePicContentFl.setVisibility(View.VISIBLE);
		}
		else
		{
			ReportingFragment.showDiscardButton(false);
			snapshotListLl.removeAllViews();
			choosePicContentFl.setVisibility(View.GONE);
			imagePreviewIv.setVisibility(View.GONE);
			setAreaAmounts(area1, area2, area3, area4, area6, area7, area8, area9);
		}
	}

	/**
	 * Each area id sets its key 0..7 and then opens the overlay, so the list, preview and add
	 * paths work on that area.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.step4_area1_fl:
			{
				lastClickedAreaIndex = 0;
				setLastClickedArea(v);
				setChoosePicDialogVisible(true);
				break;
			}
			case R.id.step4_area2_fl:
			{
				lastClickedAreaIndex = 1;
				setLastClickedArea(v);
				setChoosePicDialogVisible(true);
				break;
			}
			case R.id.step4_area3_fl:
			{
				lastClickedAreaIndex = 2;
				setLastClickedArea(v);
				setChoosePicDialogVisible(true);
				break;
			}
			case R.id.step4_area4_fl:
			{
				lastClickedAreaIndex = 3;
				setLastClickedArea(v);
				setChoosePicDialogVisible(true);
				break;
			}
			case R.id.step4_area6_fl:
			{
				lastClickedAreaIndex = 4;
				setLastClickedArea(v);
				setChoosePicDialogVisible(true);
				break;
			}
			case R.id.step4_area7_fl:
			{
				lastClickedAreaIndex = 5;
				setLastClickedArea(v);
				setChoosePicDialogVisible(true);
				break;
			}
			case R.id.step4_area8_fl:
			{
				lastClickedAreaIndex = 6;
				setLastClickedArea(v);
				setChoosePicDialogVisible(true);
				break;
			}
			case R.id.step4_area9_fl:
			{
				lastClickedAreaIndex = 7;
				setLastClickedArea(v);
				setChoosePicDialogVisible(true);
				break;
			}
			// A tap on the overlay container itself closes it.
			case R.id.step4_add_picture_dialog_fl:
			{
				setChoosePicDialogVisible(false);
				break;
			}
			case R.id.step4_add_picture_fl:
			{
				// The picker opens only while the selected area has fewer than three images.
				if (App.data.getCar1AreaContainers().get(lastClickedAreaIndex) != null && App.data.getCar1AreaContainers().get(lastClickedAreaIndex).size() < 3)
				{
					showChooseSourceDialog();
				}
				break;
			}
			default:
				break;
		}
	}
}
