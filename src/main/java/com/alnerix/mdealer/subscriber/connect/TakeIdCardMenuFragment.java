/*
 * Collects two ID photos and an ID number, then writes them to the shared CustomerProfile. Tapping
 * either image records which side was tapped and starts the camera, which writes to a new temp
 * file. The camera result goes to the cropper, and the crop result is decoded into that side's
 * bitmap and shown, after which the temp file is deleted. Done first checks that both photos and a
 * non-blank number exist, then stores them with the id type from the arguments.
 */
package com.alnerix.mdealer.subscriber.connect;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.alnerix.mdealer.BO.CustomerProfile;
import com.alnerix.mdealer.Log.SaveBugLog;
import com.alnerix.mdealer.R;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Takes the front and back photos and the number of the ID chosen in SelectIdTypeFragment. Done
 * stores them in CustomerProfile and returns to the connect form, which reloads them in onResume.
 */
public class TakeIdCardMenuFragment extends Fragment implements View.OnClickListener {
    /**
     * Argument key for the id type, read back only when Done saves the profile.
     */
    private static final String ID_TYPE = "ID_TYPE";
    private static final int CAMERA_REQUEST = 1888;

    /**
     * Must be set before the view is created, because onCreateView is its only reader.
     */
    private boolean showOldCustomerInfo = false;
    private ImageView imgFrontSide, imgBackSide;
    private EditText etIdNumber;
    /**
     * Kept in fields so Done can check and save them, and so they are shown again when the view is
     * rebuilt while the fragment instance lives.
     */
    private Bitmap frontImage, backImage;
    /**
     * Side tapped last; the crop result goes to the front only when this is the front view's id,
     * and to the back otherwise.
     */
    private int imgViewId;
    /**
     * Temp file of the capture in progress, shared by capture and both results. It is deleted once
     * the crop is read or a step is cancelled.
     */
    private File photoFile;

    /**
     * The id type goes into the arguments Bundle, which is kept when the fragment is re-created,
     * unlike a constructor value.
     */
    public static TakeIdCardMenuFragment newInstance(String idType) {
        TakeIdCardMenuFragment fragment = new TakeIdCardMenuFragment();
        Bundle b = new Bundle();
        b.putString(ID_TYPE, idType);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * True when editing from IdCardReviewFragment: the photos and number already in the profile are
     * shown again.
     */
    public void setShowOldCustomerInfo(boolean showOldCustomerInfo) {
        this.showOldCustomerInfo = showOldCustomerInfo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_take_id_card_menu, container, false);
        imgFrontSide = (ImageView) view.findViewById(R.id.imgFrontSide);
        imgBackSide = (ImageView) view.findViewById(R.id.imgBackSide);
        etIdNumber = (EditText) view.findViewById(R.id.etIdNumber);
        imgFrontSide.setOnClickListener(this);
        imgBackSide.setOnClickListener(this);
        view.findViewById(R.id.btnDone).setOnClickListener(this);

        // Profile values replace the fields only in edit mode; otherwise any photos already held
        // in the fields are shown.
        if (showOldCustomerInfo) {
            CustomerProfile customer = CustomerProfile.getInstance();
            frontImage = customer.getFrontImage();
            backImage = customer.getBackImage();
            etIdNumber.setText(customer.getIdNumber());
        }
        if (frontImage != null) {
            imgFrontSide.setImageBitmap(frontImage);
        }
        if (backImage != null) {
            imgBackSide.setImageBitmap(backImage);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgFrontSide:
            case R.id.imgBackSide:
                imgViewId = v.getId();
                capture();
                break;
            case R.id.btnDone:
                // Trimmed, so a number made only of spaces counts as empty.
                String idNumber = etIdNumber.getText().toString().trim();
                // Photos are checked before the number, so only the first missing item is
                // reported.
                if (frontImage == null || backImage == null) {
                    Toast.makeText(getContext(), R.string.screens_take_id_photos, Toast.LENGTH_SHORT).show();
                } else if (idNumber.isEmpty()) {
                    Toast.makeText(getContext(), R.string.err_id_number_invalid, Toast.LENGTH_SHORT).show();
                } else {
                    CustomerProfile customer = CustomerProfile.getInstance();
                    customer.setIdType(getArguments().getString(ID_TYPE));
                    customer.setIdNumber(idNumber);
                    customer.setFrontImage(frontImage);
                    // Each side is stored twice: as a bitmap for display and as Base64 JPEG text.
                    customer.setEncodeFrontImage(encodeImageBitmap(frontImage));
                    customer.setBackImage(backImage);
                    customer.setEncodeBackImage(encodeImageBitmap(backImage));
                    // Back to the connect form, past the ID screens opened from it.
                    getActivity().getSupportFragmentManager()
                            .popBackStack("SubscriberConnectFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelling the camera or the cropper deletes the pending temp file, and the photo
        // already shown stays.
        if (resultCode != Activity.RESULT_OK) {
            if (photoFile != null) {
                photoFile.delete();
            }
            return;
        }
        try {
            if (requestCode == CAMERA_REQUEST) {
                // The cropper reads the full-size file the camera wrote; its own request code
                // routes its result to the branch below.
                startActivityForResult(CropImage.activity(Uri.fromFile(photoFile)).getIntent(getActivity()),
                        CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE);
            } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                Bitmap bitmap;
                // try-with-resources closes the stream even when decoding throws.
                try (InputStream in = getActivity().getContentResolver()
                        .openInputStream(CropImage.getActivityResult(data).getUri())) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
                // Deleted only after the cropped copy has been read, since the cropper took the
                // photo from this file.
                photoFile.delete();
                if (imgViewId == R.id.imgFrontSide) {
                    frontImage = bitmap;
                } else {
                    backImage = bitmap;
                }
                ((ImageView) getView().findViewById(imgViewId)).setImageBitmap(bitmap);
            }
        } catch (Exception e) {
            // Failures are logged, and nothing is shown to the user.
            Log.e("Error: ", e.toString());
            new SaveBugLog().logBugByException(getActivity(), TakeIdCardMenuFragment.class.getSimpleName(), "onActivityResult", e.toString());
        }
    }

    /**
     * createTempFile adds a random part after the timestamp prefix, so two captures in the same
     * second still get distinct files in the public Pictures directory.
     */
    private void capture() {
        try {
            String imageFileName = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_";
            photoFile = File.createTempFile(imageFileName, ".jpg",
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(),
                        getActivity().getApplicationContext().getPackageName(), photoFile));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            }
            startActivityForResult(intent, CAMERA_REQUEST);
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
            new SaveBugLog().logBugByException(getActivity(), TakeIdCardMenuFragment.class.getSimpleName(), "capture", e.toString());
        }
    }

    /**
     * Compresses to JPEG at quality 50, then encodes with Base64 DEFAULT flags, which break the
     * output into lines of 76 characters.
     */
    private String encodeImageBitmap(Bitmap bitmap) {
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bao);
        return Base64.encodeToString(bao.toByteArray(), Base64.DEFAULT);
    }
}
