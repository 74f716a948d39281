/*
 * Captures a photo of the SIM card for the second registration step, crops it, and stores it
 * Base64-encoded in the shared registration data. Tapping the picture runs capture, which creates
 * a temporary JPEG file, launches the camera with that file as its output and disables Next.
 * onActivityResult then hands the file to the cropper, decodes the cropped result into theUriPic,
 * shows it and re-enables Next. doNext requires theUriPic, deletes the temporary file, moves to
 * step three and writes the image into the first RegisterSubBean of SharedData; its JPEG quality
 * comes from resizeNumber, based on the device year class and network type. The camera file path
 * is kept in mCurrentPhotoPath and the file is deleted on back, on recapture and on Next.
 */
package com.alnerix.mdealer.registerSubStep;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.facebook.device.yearclass.YearClass;
import com.alnerix.mdealer.BO.RegisterSubBean;
import com.alnerix.mdealer.Log.SaveBugLog;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.common.SharedData;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RegisterSubStepTwo extends Fragment implements View.OnClickListener {
    /**
     * Request code that lets onActivityResult tell the camera result apart from the cropper's own
     * request code.
     */
    private static final int CAMERA_REQUEST = 1888;
    private static final int PIC_CROP = 1;
    /**
     * File URI of the camera photo, set when the camera returns and passed by performCrop to the
     * cropper.
     */
    Uri selectedImage;
    /**
     * Path of the current camera temp file with a "file:" scheme prefix, so Uri.parse can turn it
     * into a file URI and deletePhoto can strip the prefix; null before the first capture.
     */
    String mCurrentPhotoPath;
    /**
     * Decoded cropped picture; being non-null is the only check doNext makes before moving on, and
     * it is replaced only when a new crop succeeds.
     */
    Bitmap theUriPic;

    private ImageView imageView_back;
    private TextView textView_back;
    private ImageView imageView_sim_Picture;
    private Button btn_next;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.register_sub_step_two, container, false);
        // Hides the soft keyboard whenever this step's window gains focus.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        imageView_sim_Picture = (ImageView) rootView.findViewById(R.id.imageView_sim_Picture);
        btn_next = (Button) rootView.findViewById(R.id.btn_next);
        imageView_back = (ImageView) rootView.findViewById(R.id.imageView_back);
        textView_back = (TextView) rootView.findViewById(R.id.textView_back);

        imageView_sim_Picture.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        imageView_back.setOnClickListener(this);
        textView_back.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageView_back:
                // Leaving the step removes the temporary camera file so the photo does not stay in
                // the public Pictures folder.
                if (mCurrentPhotoPath != null && !mCurrentPhotoPath.equals(""))
                    deletePhoto(mCurrentPhotoPath);
                getActivity().onBackPressed();
                break;
            case R.id.btn_next:
                doNext();
                break;
            case R.id.imageView_sim_Picture:
                capture();
                break;
            case R.id.textView_back:
                // The text label reuses the arrow's click handling, so both back controls delete
                // the photo and go back the same way.
                imageView_back.performClick();
                break;
        }
    }

    @Override
    public void onResume() {
        // Sets the shared register_saveBack flag to 1 each time this fragment resumes, which also
        // happens on return from the camera and from the cropper.
        SharedData.getInstance().register_saveBack = 1;
        super.onResume();
    }

    public void doNext() {
        try {
            // Without a successfully cropped picture, only a toast is shown and the step does not
            // change.
            if (theUriPic == null) {
                showMessage(getResources().getString(R.string.step_2_error_register));
            } else {
                // The cropped bitmap is held in memory, so the camera file is no longer needed
                // once Next is accepted.
                if (mCurrentPhotoPath != null && !mCurrentPhotoPath.equals(""))
                    deletePhoto(mCurrentPhotoPath);
                RegisterSubStepThree registerSubStepThree = new RegisterSubStepThree();
                // The step-three fragment replaces this one in frame_container; the shared data
                // below is still updated afterwards within this same call.
                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.frame_container,
                                registerSubStepThree).commit();
                RegisterSubBean regBean = new RegisterSubBean();
                List<RegisterSubBean> jsonRegList = new ArrayList<>();
                SharedData sharedData = SharedData.getInstance();
                jsonRegList = sharedData.subInfoRegister;
                // Only the first bean is kept: it receives the encoded SIM picture and becomes the
                // sole element of a new list stored back in SharedData. If the list is null or
                // empty, the picture is not stored, although the screen has already moved on.
                if (jsonRegList != null && !jsonRegList.isEmpty()) {
                    regBean = jsonRegList.get(0);
                    jsonRegList = new ArrayList<>();
                    regBean.setSimCardEncode(encodeImageBitmap(theUriPic));
                    jsonRegList.add(regBean);
                    sharedData.subInfoRegister = jsonRegList;
                }
            }
        } catch (Exception e) {
            // Failures are logged and reported through SaveBugLog instead of being thrown; the
            // same pattern recurs in the methods below.
            Log.e("Error: ", e.toString());
            SaveBugLog reportBug = new SaveBugLog();
            reportBug.logBugByException(getActivity(), "RegisterSubStepTwo", "doNext", e.toString());
        }


    }

    public void capture() {
        try {

            // A recapture first deletes the previous camera file, since each capture creates a
            // new, separately named file.
            if (mCurrentPhotoPath != null && !mCurrentPhotoPath.equals(""))
                deletePhoto(mCurrentPhotoPath);
            // Next stays disabled from here until a crop succeeds in onActivityResult, so it
            // cannot be pressed while a capture is in progress.
            btn_next.setEnabled(false);
            btn_next.setBackground(getResources().getDrawable(R.drawable.button_disable));


            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File photoFile = null;
            try {
                // createImageFile catches its own errors and returns null, so this catch rarely
                // sees anything; a null file means the camera is never launched and Next stays
                // disabled.
                photoFile = createImageFile();
            } catch (IOException ex) {
            }
            if (photoFile != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri photoURI = FileProvider.getUriForFile(getActivity(),
                            "com.alnerix.mdealer",
                            photoFile);

                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            photoURI);
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(photoFile));
                }

                // The camera writes the full-size image to the given file, so onActivityResult
                // reads the path from mCurrentPhotoPath rather than from the returned intent.
                startActivityForResult(takePictureIntent, CAMERA_REQUEST);
            }
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
            SaveBugLog reportBug = new SaveBugLog();
            reportBug.logBugByException(getActivity(), "RegisterSubStepTwo", "capture", e.toString());
        }

    }

    private File createImageFile() throws IOException {
        File image = null;
        try {
            // Create an image file name
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_";
            // Public Pictures directory on external storage; if the file cannot be created there,
            // createTempFile throws and the catch below logs it.
            File storageDir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES);
            image = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );
            // The "file:" prefix is what Uri.parse needs to build a file URI and what deletePhoto
            // removes with split(":"). If file creation fails, this line is skipped and the
            // previous path remains.
            mCurrentPhotoPath = "file:" + image.getAbsolutePath();

        } catch (Exception e) {
            Log.e("Error: ", e.toString());
            SaveBugLog reportBug = new SaveBugLog();
            reportBug.logBugByException(getActivity(), "RegisterSubStepTwo", "createImageFile", e.toString());
        }

        // Null when the file could not be created.
        return image;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Only RESULT_OK and a crop error are handled. A cancelled camera or crop leaves the
        // previous photo and the button state unchanged.
        if (resultCode == getActivity().RESULT_OK || requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // The photo is read from the file recorded by createImageFile, not from the intent
            // returned by the camera.
            if (requestCode == CAMERA_REQUEST) {
                try {
                    if (mCurrentPhotoPath != null && !mCurrentPhotoPath.equals("")) {
                        // Parsing the prefixed path yields a file-scheme URI, which is handed to
                        // the cropper unchanged.
                        selectedImage = Uri.parse(mCurrentPhotoPath);
                        performCrop();
                    }
                } catch (Exception e) {
                    Log.e("Error: ", e.toString());
                    SaveBugLog reportBug = new SaveBugLog();
                    reportBug.logBugByException(getActivity(), "RegisterSubStepTwo", "onActivityResult: CAMERA_REQUEST", e.toString());
                }
            } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                // Parsed before the result code is checked, so that both the success branch and
                // the error branch can read it.
                CropImage.ActivityResult result = CropImage.getActivityResult(intent);
                if (resultCode == getActivity().RESULT_OK) {
                    try {
                        Uri resultUri = result.getUri();
                        try (InputStream cropStream = getActivity().getContentResolver().openInputStream(resultUri)) {
                            // The cropper returns only the URI of its saved output, so the bitmap
                            // is decoded from a stream; try-with-resources closes that stream.
                            theUriPic = BitmapFactory.decodeStream(cropStream);
                        }
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        theUriPic.compress(Bitmap.CompressFormat.JPEG, 50, bytes);
                        imageView_sim_Picture.setImageBitmap(theUriPic);

                        // Re-enables Next, undoing the disable in capture, only after a picture
                        // has been decoded and shown.
                        btn_next.setEnabled(true);
                        btn_next.setBackground(getResources().getDrawable(R.drawable.button_pressed_events));
                    } catch (Exception e) {
                        Log.e("Error: ", e.toString());
                        SaveBugLog reportBug = new SaveBugLog();
                        reportBug.logBugByException(getActivity(), "RegisterSubStepTwo", "onActivityResult: CROP_IMAGE_ACTIVITY_REQUEST_CODE", e.toString());
                    }
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    // A crop failure is only reported; Next stays disabled until a later capture
                    // and crop succeed.
                    Exception error = result.getError();
                    Log.e("Error: ", error.toString());
                    SaveBugLog reportBug = new SaveBugLog();
                    reportBug.logBugByException(getActivity(), "RegisterSubStepTwo", "onActivityResult: CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE", error.toString());
                }
            }
        }

    }

    public void deletePhoto(String path) {
        try {
            if (path != null && !path.equals("")) {
                // Strips the scheme: "file:/a/b.jpg" splits on ":" into "file" and "/a/b.jpg", and
                // the second part is the filesystem path.
                String p = path.split(":")[1];
                if (p != null) {
                    File file = new File(p);
                    // A missing file is skipped without a message, so deleting the same path twice
                    // has no further effect.
                    if (file.exists()) {
                        if (file.delete()) {
                            System.out.println("file Deleted :" + p);
                        } else {
                            System.out.println("file not Deleted :" + p);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
            SaveBugLog reportBug = new SaveBugLog();
            reportBug.logBugByException(getActivity(), "RegisterSubStepTwo", "deletePhoto", e.toString());
        }
    }

    public void showMessage(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    public void performCrop() {
        try {
            // The cropper intent is built from selectedImage and started with the library's own
            // request code, which onActivityResult matches.
            startActivityForResult(CropImage.activity(selectedImage).getIntent(getActivity()),
                    CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }catch (Exception e){
            Log.e("Error: ", e.toString());
            SaveBugLog reportBug = new SaveBugLog();
            reportBug.logBugByException(getActivity(), "RegisterSubStepTwo", "performCrop", e.toString());
        }

    }

    private String encodeImageBitmap(Bitmap bitmap) {
        // Returns an empty string when the bitmap is null or encoding fails, so the caller always
        // gets a non-null value.
        String encodedImage = "";
        try {
            if (bitmap != null) {
                int resize = resizeNumber();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // resizeNumber supplies a JPEG quality on compress's 0 to 100 scale, not a pixel
                // size; the bitmap dimensions are unchanged.
                bitmap.compress(Bitmap.CompressFormat.JPEG, resize, baos);
                byte[] b = baos.toByteArray();
                // Base64.DEFAULT breaks the output into lines of 76 characters separated by
                // newline characters.
                encodedImage = Base64.encodeToString(b, Base64.DEFAULT);
            }
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
            SaveBugLog reportBug = new SaveBugLog();
            reportBug.logBugByException(getActivity(), "UpdateSubStepTwo", "encodeImageBitmap", e.toString());

        }
        return encodedImage;
    }

    public int resizeNumber() {
        // 20 is also the result when anything below throws.
        int resize = 20;
        try {
            // Quality rises with device year class and network speed: year class 2015 on 3G gives
            // 40, year class 2018 on Wi-Fi gives 50, and an unknown or disconnected network gives
            // 20 in every band.
            int yearClass = YearClass.get(getActivity());
            String typeNetwork = getNetworkClass(getActivity());
            if (yearClass < 2014) {// ten thiet bi thap, nang suat thap
                if (typeNetwork.equals("1G") || typeNetwork.equals("2G")) {
                    resize = 20;
                } else if (typeNetwork.equals("3G") || typeNetwork.equals("4G")) {
                    resize = 30;
                } else if (typeNetwork.equals("WIFI")) {
                    resize = 50;
                } else {
                    resize = 20;
                }
            } else if (yearClass >= 2014 && yearClass <= 2016) {// ten thiet bi trung binh, nang suat khong cao
                if (typeNetwork.equals("1G") || typeNetwork.equals("2G")) {
                    resize = 30;
                } else if (typeNetwork.equals("3G") || typeNetwork.equals("4G")) {
                    resize = 40;
                } else if (typeNetwork.equals("WIFI")) {
                    resize = 50;
                } else {
                    resize = 20;
                }
            } else if (yearClass > 2016) {// ten thiet bi cao, nang suat tot
                if (typeNetwork.equals("1G") || typeNetwork.equals("2G")) {
                    resize = 40;
                } else if (typeNetwork.equals("3G") || typeNetwork.equals("4G")) {
                    resize = 50;
                } else if (typeNetwork.equals("WIFI")) {
                    resize = 50;
                } else {
                    resize = 20;
                }
            }
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
            SaveBugLog reportBug = new SaveBugLog();
            reportBug.logBugByException(getActivity(), "UpdateSubStepTwo", "resizeNumber", e.toString());
            // Falls back to the lowest quality setting.
            resize = 20;
        }
        return resize;
    }

    /**
     * Classifies the active connection as "WIFI", "2G", "3G", "4G" or "UNKNOWN"; "UNKNOWN" covers
     * no network, other transport types and unlisted mobile subtypes.
     */
    public static String getNetworkClass(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, and that case is
        // treated as not connected.
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected())
            return "UNKNOWN";//not connected
        if (info.getType() == ConnectivityManager.TYPE_WIFI)
            return "WIFI";
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            // For a mobile connection the subtype is a TelephonyManager network type constant;
            // subtypes not listed below, such as NETWORK_TYPE_NR, reach the default branch.
            int networkType = info.getSubtype();
            switch (networkType) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN: //api<8 : replace by 11
                    return "2G";

                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B: //api<9 : replace by 14
                case TelephonyManager.NETWORK_TYPE_EHRPD:  //api<11 : replace by 12
                case TelephonyManager.NETWORK_TYPE_HSPAP:  //api<13 : replace by 15
                    return "3G";

                case TelephonyManager.NETWORK_TYPE_LTE:    //api<11 : replace by 13
                    return "4G";

                default:
                    return "UNKNOWN";
            }
        }
        return "UNKNOWN";
    }
}
