/*
 * Lets the user attach up to three damage photos to each of eight tappable areas for the second
 * car. The photos are stored as lists of AccidentImage in App.data's car-2 area map, keyed 0 to 7.
 * initResources finds the views, tags the areas and makes sure the map holds eight lists.
 * setFragment then wires the clicks. Tapping an area stores its index in lastClickedAreaIndex and
 * opens an overlay of that area's thumbnails. The add button starts a camera or gallery pick
 * through the grandparent ReportingFragment, whose result comes back to onParentActivityResult.
 * addImage then appends the photo to the selected list and rebuilds the thumbnails.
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
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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

public class ReportingStep4FragmentCar2 extends BaseFragment implements OnClickListener, OnParentActivityResultListener {

    /**
     * Request code used for both the camera and the gallery intent; onParentActivityResult does
     * not inspect it, so both sources take the same path.
     */
    private static final int SELECT_PICTURE = 1;

    /**
     * Log tag passed to NLog in the result and image-loading callbacks.
     */
    private static String TAG = ReportingStep4FragmentCar2.class.getSimpleName();

    /**
     * Row of thumbnails for the selected area; showImageSnapshots empties and refills it, and
     * closing the overlay empties it.
     */
    private LinearLayout snapshotListLl;
    /**
     * Set again by each initResources, so a listener firing after the view is rebuilt still
     * reaches the new views.
     */
    private FrameLayout area1, area2, area3, area4, area6, area7, area8, area9;
    /**
     * Index 0 to 7 of the selected area, matching the area tags and map keys. Because it is
     * static, every instance of this class shares it and it survives view rebuilds. Callbacks that
     * run later, such as the image-ready callback and the broadcast receiver, read it at the
     * moment they fire.
     */
    private static int lastClickedAreaIndex = 0;
    /**
     * Add-picture button frame; it is hidden while the selected area already holds three images.
     */
    private FrameLayout choosePicButtonFl;

    /**
     * The preview's visibility doubles as state: showPreview and the thumbnail handler test it to
     * decide whether to open or close the preview.
     */
    private ImageView imagePreviewIv;
    private FrameLayout choosePicContentFl, choosePicButtonContainerFl;

    /**
     * Thumbnail last tapped and its delete overlay, kept so that tapping another thumbnail can
     * hide the old overlay.
     */
    private View lastClickedThumbnail, lastClickedDeleteFill;

    /**
     * Thumbnail taps and delete taps share one key, so a handled tap of either kind holds off both
     * until spamControll's delay ends.
     */
    private NSpamController spamController = new NSpamController();
    private String spamKey = "spamKey";
    private int btnSpamDelay = 1000;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // Persists App.data whenever the fragment leaves the foreground, so added or deleted
        // images are saved before the user moves away.
        App.saveDataAsync();
        super.onPause();
    }

    /**
     * Lets a caller re-run this fragment's onResume, which here only calls super.
     */
    public void dispatchResume() {
        onResume();
    }

    @Override
    public void onDestroyView() {
        // initResources registers the receiver again with the next view.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        super.onDestroyView();
    }

    /**
     * Reads fields that initResources assigns, so initResources must run first. The add-button
     * container height becomes screenWidth × 0.5625; at a 1080 px width that gives 607 px. The new
     * height is set on the existing params object.
     */
    @SuppressLint("NewApi")
    @Override
    public void setFragment() {
        setGrid();
        choosePicContentFl.setOnClickListener(this);
        choosePicButtonFl.setOnClickListener(this);

        ViewGroup.LayoutParams params = choosePicButtonContainerFl.getLayoutParams();
        params.height = (int) (NScreenParameters.screenWidth * .75f * .75f);
    }

    /**
     * Registers this fragment as the click handler for all eight areas, then paints their counts
     * from the stored lists.
     */
    private void setGrid() {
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
     * Views whose tag has no list are skipped. A non-empty area shows its image count on its
     * button and gets a pink background; for example, an area with two images shows "2". An empty
     * area hides the button and goes transparent.
     */
    private void setAreaAmounts(View... views) {
        for (View areaTouchAreaView : views) {
            if (areaTouchAreaView != null && App.data.getCar2AreaContainers().get(areaTouchAreaView.getTag()) != null) {
                Button areaAmountBtn = (Button) areaTouchAreaView.findViewById(R.id.step4_area_btn);

                if ((App.data.getCar2AreaContainers().get(areaTouchAreaView.getTag())).size() > 0) {

                    App.setFont('r', areaAmountBtn);
                    areaAmountBtn.setText("" + (App.data.getCar2AreaContainers().get(areaTouchAreaView.getTag())).size());
                    areaAmountBtn.setVisibility(View.VISIBLE);
                    areaTouchAreaView.setBackgroundResource(R.color.color_pink_transparent);
                } else {
                    areaAmountBtn.setVisibility(View.GONE);
                    areaTouchAreaView.setBackgroundResource(R.color.transparent);
                }
            }
        }
    }

    /**
     * Must run before setFragment and before any click, since every handler uses the views found
     * here.
     */
    @Override
    public void initResources(View v) {
        NLog.l();

        snapshotListLl = (LinearLayout) v.findViewById(R.id.step4_snapshots_ll);

        choosePicContentFl = (FrameLayout) v.findViewById(R.id.step4_add_picture_dialog_fl);
        choosePicButtonFl = (FrameLayout) v.findViewById(R.id.step4_add_picture_fl);
        choosePicButtonContainerFl = (FrameLayout) v.findViewById(R.id.step4_add_picture_container_fl);

        imagePreviewIv = (ImageView) v.findViewById(R.id.step4_image_preview_iv);


        // There is no area5 view, so area6 through area9 carry tags 4 through 7 and the tags stay
        // contiguous.
        area1 = (FrameLayout) v.findViewById(R.id.step4_area1_fl);
        area2 = (FrameLayout) v.findViewById(R.id.step4_area2_fl);
        area3 = (FrameLayout) v.findViewById(R.id.step4_area3_fl);
        area4 = (FrameLayout) v.findViewById(R.id.step4_area4_fl);
        area6 = (FrameLayout) v.findViewById(R.id.step4_area6_fl);
        area7 = (FrameLayout) v.findViewById(R.id.step4_area7_fl);
        area8 = (FrameLayout) v.findViewById(R.id.step4_area8_fl);
        area9 = (FrameLayout) v.findViewById(R.id.step4_area9_fl);

        area1.setTag(0);
        area2.setTag(1);
        area3.setTag(2);
        area4.setTag(3);
        area6.setTag(4);
        area7.setTag(5);
        area8.setTag(6);
        area9.setTag(7);


        // Any map without exactly eight entries is cleared and refilled with eight empty lists,
        // which drops images it held. A map that already has eight lists is kept as is, so photos
        // survive a view rebuild.
        if (App.data.getCar2AreaContainers().size() != 8) {

            App.data.getCar2AreaContainers().clear();

            App.data.getCar2AreaContainers().put((Integer) area1.getTag(), new ArrayList<AccidentImage>());
            App.data.getCar2AreaContainers().put((Integer) area2.getTag(), new ArrayList<AccidentImage>());
            App.data.getCar2AreaContainers().put((Integer) area3.getTag(), new ArrayList<AccidentImage>());
            App.data.getCar2AreaContainers().put((Integer) area4.getTag(), new ArrayList<AccidentImage>());
            App.data.getCar2AreaContainers().put((Integer) area6.getTag(), new ArrayList<AccidentImage>());
            App.data.getCar2AreaContainers().put((Integer) area7.getTag(), new ArrayList<AccidentImage>());
            App.data.getCar2AreaContainers().put((Integer) area8.getTag(), new ArrayList<AccidentImage>());
            App.data.getCar2AreaContainers().put((Integer) area9.getTag(), new ArrayList<AccidentImage>());

        }

        Button addBtn = (Button) v.findViewById(R.id.step4_add_btn);

        // The button label comes from the loaded translation rather than a string resource.
        addBtn.setText(App.data.translation.registerDamagePageAddPicture);

        // Registered with each view and unregistered in onDestroyView; an "update_areas"
        // broadcast clears only the currently selected area's images.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter("update_areas"));

        App.setFont('r', addBtn);
    }

    /**
     * With the preview showing and the flag false, this closes the preview; in every other case it
     * opens the preview on image index of the selected area. The thumbnail handler passes true to
     * swap straight to another image instead of closing.
     */
    @SuppressLint("NewApi")
    private void showPreview(final int index, boolean onClosePreviewWithoutEmpyList) {

        if (imagePreviewIv.getVisibility() != View.GONE && onClosePreviewWithoutEmpyList == false) {

            // Hide preview
            imagePreviewIv.setVisibility(View.GONE);

            // Show choose pic btn
            if ((App.data.getCar2AreaContainers().get(lastClickedAreaIndex)).size() < 3) {
                choosePicButtonFl.setVisibility(View.VISIBLE);
            }

            // One second after closing, the thumbnail row is rebuilt. This renumbers rows after a
            // delete, because each row's listener keeps the index it was built with.
            final Handler handler = new Handler();

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Layout transitions are switched off during the rebuild so that clearing and
                    // refilling the row does not animate, then switched back on for later changes.
                    // Only API 11 and above has the setter.
                    final int currentapiVersion = android.os.Build.VERSION.SDK_INT;
                    if (currentapiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                        snapshotListLl.setLayoutTransition(null);
                    }

                    showImageSnapshots();

                    if (currentapiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                        snapshotListLl.setLayoutTransition(new LayoutTransition());
                    }
                }
            }, 1000);
        }

        // Show preview
        else {

            // Hide choose pic btn
            choosePicButtonFl.setVisibility(View.GONE);

            // Show preview
            imagePreviewIv.setVisibility(View.VISIBLE);

            // Opens only when the area list, the entry and its thumbnail are all present;
            // otherwise the preview stays visible with no new bitmap.
            if (App.data.getCar2AreaContainers() != null
                    && App.data.getCar2AreaContainers().get(lastClickedAreaIndex) != null
                    && App.data.getCar2AreaContainers().get(lastClickedAreaIndex).get(index) != null
                    && App.data.getCar2AreaContainers().get(lastClickedAreaIndex).get(index).getThumbnalFromURI(getActivity()) != null) {
                Bitmap bitmap = App.data.getCar2AreaContainers().get(lastClickedAreaIndex).get(index).getThumbnalFromURI(getActivity());

                // Fits the preview in a 3:4 box. With screenWidth 1080, a portrait image gets 607
                // wide by 810 high and a landscape image gets 810 wide by 607 high.
                if (bitmap.getHeight() > bitmap.getWidth()) {
                    ViewGroup.LayoutParams params = imagePreviewIv.getLayoutParams();
                    params.width = (int) (NScreenParameters.screenWidth * .75f * .75f);
                    params.height = (int) (NScreenParameters.screenWidth * .75f);
                } else {
                    ViewGroup.LayoutParams params = imagePreviewIv.getLayoutParams();
                    params.height = (int) (NScreenParameters.screenWidth * .75f * .75f);
                    params.width = (int) (NScreenParameters.screenWidth * .75f);
                }

                // Hiding the view and showing it again around setImageBitmap, when it is already
                // visible, makes the swap run through the visibility change.
                if (imagePreviewIv.getVisibility() == View.VISIBLE) {
                    imagePreviewIv.setVisibility(View.GONE);

                    imagePreviewIv.setImageBitmap(bitmap);

                    imagePreviewIv.setVisibility(View.VISIBLE);
                } else {
                    imagePreviewIv.setImageBitmap(bitmap);
                }

                // Tapping the preview closes it and hides the open delete overlay. The add button
                // comes back if the area has fewer than three images.
                imagePreviewIv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imagePreviewIv.setVisibility(View.GONE);

                        if ((lastClickedDeleteFill != null) && (lastClickedDeleteFill.getVisibility() == View.VISIBLE))
                            lastClickedDeleteFill.setVisibility(View.GONE);

                        if (App.data.getCar2AreaContainers().get(lastClickedAreaIndex).size() < 3) {
                            choosePicButtonFl.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getLayoutResource() {
        return (R.layout.include_reporting_step4_car2);
    }

    /**
     * Builds one row per image in the selected area. If the area has no list, nothing is added and
     * the add button keeps its current visibility.
     */
    private void showImageSnapshots() {
        snapshotListLl.removeAllViews();

        if (App.data.getCar2AreaContainers().get(lastClickedAreaIndex) != null) {
            for (int i = 0; i < (App.data.getCar2AreaContainers().get(lastClickedAreaIndex)).size(); i++) {

                final int index = i;
                // index is captured per row. The delete handler removes by this captured index,
                // which is why showPreview later rebuilds the row.
                final View view = inflater.inflate(R.layout.list_item_picked_image, null);
                final ImageView imageIv = (ImageView) view.findViewById(R.id.step4_pic_iv);
                imageIv.setImageBitmap(App.data.getCar2AreaContainers().get(lastClickedAreaIndex).get(index).getMiniThumbnalFromURI(getActivity()));
                imageIv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (spamController.isReady(spamKey)) {
                            spamController.spamControll(btnSpamDelay, spamKey);

                            // Passes true only when a different thumbnail is tapped while the
                            // previous delete overlay is showing, so the preview switches images.
                            // Tapping the same thumbnail, or tapping with no overlay showing,
                            // toggles the preview open or closed.
                            if ((lastClickedThumbnail != null) && (lastClickedDeleteFill != null)) {
                                if ((lastClickedThumbnail != imageIv) && (lastClickedDeleteFill.getVisibility() == View.VISIBLE)) {
                                    showPreview(index, true);
                                } else {
                                    showPreview(index, false);
                                }
                            } else {
                                showPreview(index, false);
                            }

                            if (lastClickedThumbnail != imageIv && lastClickedDeleteFill != null) {
                                lastClickedDeleteFill.setVisibility(View.GONE);
                            }

                            // The delete overlay for this row appears only if the preview ended up
                            // visible, so deleting is possible only while that image is previewed.
                            lastClickedThumbnail = imageIv;
                            final ImageButton deleteBtn = (ImageButton) view.findViewById(R.id.step4_pic_delete_ib);
                            lastClickedDeleteFill = (FrameLayout) view.findViewById(R.id.step4_pic_delete_fill_fl);

                            if (imagePreviewIv.getVisibility() == View.GONE) {
                                lastClickedDeleteFill.setVisibility(View.GONE);
                            } else {
                                lastClickedDeleteFill.setVisibility(View.VISIBLE);

                                deleteBtn.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (spamController.isReady(spamKey)) {
                                            spamController.spamControll(btnSpamDelay, spamKey);

                                            // After removing the image, this refreshes the counts
                                            // and hides the row at once. Because the preview is
                                            // visible, showPreview(index, false) takes the close
                                            // branch, and the delayed rebuild then renumbers the
                                            // remaining rows.
                                            App.data.getCar2AreaContainers().get(lastClickedAreaIndex).remove(index);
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

            // Three is the per-area cap: at exactly three the add button hides, and otherwise it
            // shows.
            if (App.data.getCar2AreaContainers().get(lastClickedAreaIndex).size() == 3) {
                choosePicButtonFl.setVisibility(View.GONE);
            } else {
                choosePicButtonFl.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Both choices register this fragment as the result listener on the grandparent, which must be
     * a ReportingFragment or the cast fails. They then start the intent from that grandparent, so
     * the result reaches that fragment and is forwarded here through onParentActivityResult.
     */
    private void showChooseSourceDialog() {
        ImageSourcePickerDialog dialog = new ImageSourcePickerDialog();
        final OnParentActivityResultListener car = this;
        dialog.setListener(new ImageSourcePickerDialog.OnSourcePickedListener() {
            @Override
            public void onSourceCamera() {
                Intent cameraIntent = CamUtils.startCameraIntent();
                ((ReportingFragment) getParentFragment().getParentFragment()).setParentActivityResultListener(car);
                getParentFragment().getParentFragment().startActivityForResult(cameraIntent, SELECT_PICTURE);
            }

            @Override
            public void onSourcePhone() {
                // Gallery pick limited to images from external media storage.
                Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                ((ReportingFragment) getParentFragment().getParentFragment()).setParentActivityResultListener(car);
                getParentFragment().getParentFragment().startActivityForResult(intent, SELECT_PICTURE);
            }
        });
        dialog.show(getFragmentManager(), "ImageSourcePickerDialog");
    }

    @Override
    public void onParentActivityResult(int requestCode, int resultCode, Intent data) {
        // The counts are repainted whatever the result code, so a cancelled pick still refreshes
        // the area buttons.
        NLog.e(TAG, "onParentActivityResult requestCode=" + requestCode + " resultCode=" + resultCode + " intent=" + data);
        if (resultCode == Activity.RESULT_OK) {

            // The static CamUtils listener is assigned before handleCaptureImageActivityResult is
            // called. The chain then runs from the Uri, through loadImage's saved File, to a file
            // Uri, and finally to addImage.
            CamUtils.onImageUriReadyListener = new CamUtils.OnImageUriReadyListener() {
                @Override
                public void onImageUriReady(Intent data, final Uri imageUri) {
                    NLog.e(TAG, "Got uri back from camera app: " + imageUri.toString());
                    CamUtils.loadImage(imageUri, getActivity(), new CamUtils.OnImagePathReadyListener() {
                        @Override
                        public void onImagePathReady(File savedImageFile) {
                            final Uri uri = Uri.fromFile(savedImageFile);
                            NLog.e(TAG, "Got final uri back from camera app hopefully: " + uri.toString());
                            addImage(uri);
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
     * The image is appended to lastClickedAreaIndex's list only when prepareImage reports it
     * ready, and the index is read at that moment, not when addImage was called. Any exception
     * from building or preparing the image shows a short toast instead.
     */
    private void addImage(Uri uri) {
        String realPath = uri.getPath();
        NLog.e(TAG, "addImage: realPath=" + realPath);
        try {
            Long id = -1l;

            final AccidentImage image = new AccidentImage(uri, uri.getPath(), uri.getPath(), id, lastClickedAreaIndex, false);
            image.setOnAccidentImageReady(new AccidentImage.OnAccidentImageReady() {
                @Override
                public void onAccidentImageReady(AccidentImage ai) {
                    App.data.getCar2AreaContainers().get(lastClickedAreaIndex).add(ai);
                    showImageSnapshots();
                }
            });
            image.prepareImage(getActivity());
        } catch (Exception e) {
            Toast.makeText(getBaseContext(), "Camera error!", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Clears the selected area, refreshes counts and closes the picker overlay. Both cars get the
     * broadcast; only the car on screen acts on it.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Assumes the selected area's list exists, which initResources guarantees by filling
            // all eight keys; the list is cleared in place.
            if (!isVisible()) return;
            App.data.getCar2AreaContainers().get(lastClickedAreaIndex).clear();
            showImageSnapshots();
            setAreaAmounts(area1, area2, area3, area4, area6, area7, area8, area9);
            setChoosePicDialogVisible(false);
        }
    };

    /*
    * Handles when user clicks an area.
    * Stores the clicked area's id and highlights the area.
    */
    private void setLastClickedArea(View v) {
        // onClick sets lastClickedAreaIndex before calling this, so both checks read the newly
        // selected area. As initResources ensures a list for every key, the second check paints v
        // pink even when the area is empty. Closing the overlay repaints by count.
        if (App.data.getCar2AreaContainers().get(lastClickedAreaIndex) != null && App.data.getCar2AreaContainers().get(lastClickedAreaIndex).size() == 0)
            v.setBackgroundResource(R.color.transparent);

        // Records the tapped view's id in App.data alongside the selection.
        App.data.setLastClickedAreaId(v.getId());

        if (App.data.getCar2AreaContainers().get(lastClickedAreaIndex) != null)
            v.setBackgroundResource(R.color.color_pink_transparent);
    }

    /**
     * Opening shows the discard button on ReportingFragment, fills the thumbnails and shows the
     * overlay. Closing reverses this: it empties the row, hides any preview and repaints every
     * area by its count, which undoes the selection highlight.
     */
    private void setChoosePicDialogVisible(boolean visible) {
        if (visible) {
            ReportingFragment.showDiscardButton(true);
            showImageSnapshots();
            choosePicContentFl.setVisibility(View.VISIBLE);
        } else {
            ReportingFragment.showDiscardButton(false);
            snapshotListLl.removeAllViews();
            choosePicContentFl.setVisibility(View.GONE);
            imagePreviewIv.setVisibility(View.GONE);
            setAreaAmounts(area1, area2, area3, area4, area6, area7, area8, area9);
        }
    }

    @Override
    public void onClick(View v) {
        // Area ids map to indices 0 to 7, matching the tags set in initResources. Each case sets
        // the index before setLastClickedArea and opening the overlay, because both read it.
        switch (v.getId()) {
            case R.id.step4_area1_fl:
                lastClickedAreaIndex = 0;
                setLastClickedArea(v);
                setChoosePicDialogVisible(true);
                break;
            case R.id.step4_area2_fl:
                lastClickedAreaIndex = 1;
                setLastClickedArea(v);
                setChoosePicDialogVisible(true);
                break;
            case R.id.step4_area3_fl:
                lastClickedAreaIndex = 2;
                setLastClickedArea(v);
                setChoosePicDialogVisible(true);
                break;
            case R.id.step4_area4_fl:
                lastClickedAreaIndex = 3;
                setLastClickedArea(v);
                setChoosePicDialogVisible(true);
                break;
            case R.id.step4_area6_fl:
                lastClickedAreaIndex = 4;
                setLastClickedArea(v);
                setChoosePicDialogVisible(true);
                break;
            case R.id.step4_area7_fl:
                lastClickedAreaIndex = 5;
                setLastClickedArea(v);
                setChoosePicDialogVisible(true);
                break;
            case R.id.step4_area8_fl:
                lastClickedAreaIndex = 6;
                setLastClickedArea(v);
                setChoosePicDialogVisible(true);
                break;
            case R.id.step4_area9_fl:
                lastClickedAreaIndex = 7;
                setLastClickedArea(v);
                setChoosePicDialogVisible(true);
                break;

            // Tapping the overlay background closes it.
            case R.id.step4_add_picture_dialog_fl:
                setChoosePicDialogVisible(false);
                break;

            case R.id.step4_add_picture_fl:
                // The source dialog opens only while the selected area has fewer than three
                // images.
                if (App.data.getCar2AreaContainers().get(lastClickedAreaIndex) != null && App.data.getCar2AreaContainers().get(lastClickedAreaIndex).size() < 3) {
                    showChooseSourceDialog();
                }
                break;

            default:
                break;
        }
    }
}
