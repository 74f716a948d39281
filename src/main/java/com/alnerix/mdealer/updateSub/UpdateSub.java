/*
 * Shows a multi-step photo flow in one activity by swapping fragments in a single container,
 * keeping the step number in the SharedData singleton instead of a back stack. IdCardPhotos writes
 * its step when resumed, and onBackPressed reads that value to show the previous step or finish.
 * IdCardPhotos fills the shared bean with both ID photos through CameraUtils and lets the user
 * advance only once both exist.
 */
package com.alnerix.mdealer.updateSub;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alnerix.mdealer.BO.UpdateSubBean;
import com.alnerix.mdealer.Log.SaveBugLog;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.common.SharedData;
import com.alnerix.mdealer.updateSubStep.UpdateSubStepFour;
import com.alnerix.mdealer.utils.AlertDialog;
import com.alnerix.mdealer.utils.CameraUtils;
import com.theartofdev.edmodo.cropper.CropImage;

/**
 * Hosts the update of an old subscriber's info in frame_container: photos of the ID (step 2), the
 * selfie (UpdateSubStepFour, step 3), then the review that UpdateSubStepFour adds (step 4). The
 * current step is read from SharedData.update_saveBack.
 */
public class UpdateSub extends Activity {
    /**
     * Step numbers, matched against SharedData.update_saveBack; back from SELFIE (3) gives 3 - 1 =
     * ID_PHOTOS.
     */
    private static final int ID_PHOTOS = 2;
    private static final int SELFIE = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_sub);
        // Only on first creation: after recreation the fragment manager restores the shown
        // fragment itself, and adding one here would replace it with a fresh one.
        if (savedInstanceState == null) {
            displayView(ID_PHOTOS);
        }
    }

    @Override
    public void onBackPressed() {
        int update_subscriber = SharedData.getInstance().update_saveBack;
        // Back from the first step returns to ProfileDetail.
        if (update_subscriber <= ID_PHOTOS) {
            finish();
        } else {
            // With update_saveBack at 4 this shows SELFIE; a value with no case in displayView
            // logs an error and leaves the screen as it is.
            displayView(update_subscriber - 1);
        }
    }

    private void displayView(int position) {
        Fragment fragment = null;
        switch (position) {
            case ID_PHOTOS:
                fragment = new IdCardPhotos();
                break;
            case SELFIE:
                fragment = new UpdateSubStepFour();
                break;
            default:
                break;
        }

        if (fragment != null) {
            // replace without addToBackStack, so the system never pops steps; all back navigation
            // goes through onBackPressed.
            getFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
        } else {
            Log.e("UpdateSub", "Error in creating fragment");
        }
    }

    /**
     * Front and back photos of the ID, kept in the first bean of SharedData.subInfoUpdate as bitmap
     * and Base64 JPEG.
     */
    public static class IdCardPhotos extends CameraUtils implements View.OnClickListener {
        private ImageView imageView_front_picture, imageView_back_picture;
        /**
         * The id of the image view that started the capture, so the crop result lands on the right
         * side; -1 until a picture is tapped.
         */
        private int viewInvokeCamera = -1;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.update_sub_id_photos, container, false);
            imageView_front_picture = (ImageView) v.findViewById(R.id.imageView_front_picture);
            imageView_back_picture = (ImageView) v.findViewById(R.id.imageView_back_picture);
            imageView_front_picture.setOnClickListener(this);
            imageView_back_picture.setOnClickListener(this);
            v.findViewById(R.id.btn_next).setOnClickListener(this);
            v.findViewById(R.id.imageView_back).setOnClickListener(this);
            v.findViewById(R.id.textView_back).setOnClickListener(this);

            // Views are rebuilt each time this step is shown, so earlier photos are restored from
            // the bean. The list must hold at least one bean or get(0) throws.
            UpdateSubBean bean = SharedData.getInstance().subInfoUpdate.get(0);
            if (bean.getFrontImage() != null) {
                imageView_front_picture.setImageBitmap(bean.getFrontImage());
            }
            if (bean.getBackImage() != null) {
                imageView_back_picture.setImageBitmap(bean.getBackImage());
            }
            return v;
        }

        @Override
        public void onResume() {
            super.onResume();
            // Set on every resume, so back pressed from this step finishes the activity.
            SharedData.getInstance().update_saveBack = ID_PHOTOS;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imageView_front_picture:
                case R.id.imageView_back_picture:
                    viewInvokeCamera = v.getId();
                    capture();
                    break;
                case R.id.btn_next:
                    UpdateSubBean bean = SharedData.getInstance().subInfoUpdate.get(0);
                    if (bean.getFrontImage() == null || bean.getBackImage() == null) {
                        AlertDialog.infoDialog(getActivity(), getString(R.string.screens_take_id_photos));
                    } else {
                        ((UpdateSub) getActivity()).displayView(SELFIE);
                    }
                    break;
                case R.id.imageView_back:
                case R.id.textView_back:
                    // The on-screen back controls share the step logic of onBackPressed.
                    getActivity().onBackPressed();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // A cancelled camera or crop changes nothing.
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            try {
                // 1888 is the request code capture() uses; the camera has written into
                // CameraUtils' photo file, which now goes to the cropper.
                if (requestCode == 1888) {
                    performCrop();
                } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                    Bitmap bitmap = croppedBitmap(data);
                    UpdateSubBean bean = SharedData.getInstance().subInfoUpdate.get(0);
                    if (viewInvokeCamera == R.id.imageView_front_picture) {
                        // encodeImageBitmap runs before any setter, so if it throws, the bean
                        // keeps its earlier image for this side.
                        bean.setEncodeFrontImage(encodeImageBitmap(bitmap));
                        bean.setFrontImage(bitmap);
                        imageView_front_picture.setImageBitmap(bitmap);
                    } else if (viewInvokeCamera == R.id.imageView_back_picture) {
                        bean.setEncodeBackImage(encodeImageBitmap(bitmap));
                        bean.setBackImage(bitmap);
                        imageView_back_picture.setImageBitmap(bitmap);
                    }
                }
            } catch (Exception e) {
                // Failures are logged locally and through SaveBugLog; the user gets no message.
                Log.e("Error: ", e.toString());
                new SaveBugLog().logBugByException(getActivity(), "UpdateSub", "onActivityResult", e.toString());
            }
        }
    }
}
