/*
 * Captures the front side of an identity document during subscriber registration, lets the user
 * crop it, then reads the holder's name, ID number and birth date and asks the user to confirm
 * them. The path runs from a tap on the picture through capture, the camera result, performCrop
 * and the crop result, and then branches on idType: ID card and passport images go to a gateway
 * web service through CallWSAsynTask, while a driver licence can go to the on-device
 * IDScannerPresenter, which calls back detectSuccess, detectFailed and showLoading. Confirmed
 * values are written into the first RegisterSubBean in SharedData.subInfoRegister, and doNext adds
 * the Base64 image there before moving to the back-side step. Static fields carry the type, the
 * dialog values and the current instance between the confirmation dialog and the static date
 * picker fragment.
 */
package com.alnerix.mdealer.registerSubStep;

import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static android.telephony.TelephonyManager.NETWORK_TYPE_1xRTT;
import static android.telephony.TelephonyManager.NETWORK_TYPE_CDMA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EDGE;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EHRPD;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_0;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_A;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_B;
import static android.telephony.TelephonyManager.NETWORK_TYPE_GPRS;
import static android.telephony.TelephonyManager.NETWORK_TYPE_HSDPA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_HSPA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_HSPAP;
import static android.telephony.TelephonyManager.NETWORK_TYPE_HSUPA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_IDEN;
import static android.telephony.TelephonyManager.NETWORK_TYPE_LTE;
import static android.telephony.TelephonyManager.NETWORK_TYPE_UMTS;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.facebook.device.yearclass.YearClass;
import com.alnerix.mdealer.BO.RegisterSubBean;
import com.alnerix.mdealer.IDScanner.IDScannerPresenter;
import com.alnerix.mdealer.IDScanner.ScanIDResponse;
import com.alnerix.mdealer.IDScanner.model.DriverLicenseScanner;
import com.alnerix.mdealer.IDScanner.model.IdCardScanner;
import com.alnerix.mdealer.IDScanner.model.PassportScanner;
import com.alnerix.mdealer.IDScanner.objects.DriverLicense;
import com.alnerix.mdealer.IDScanner.objects.IdCard;
import com.alnerix.mdealer.IDScanner.objects.Passport;
import com.alnerix.mdealer.Log.SaveBugLog;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.common.SharedData;
import com.alnerix.mdealer.login.Login;
import com.alnerix.mdealer.utils.AlertDialog;
import com.alnerix.mdealer.utils.GetDateTime;
import com.alnerix.mdealer.utils.GetServiceString;
import com.alnerix.mdealer.utils.Utils;
import com.alnerix.ws.RequestGatewayWS;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Implements ScanIDResponse so the scanner presenter can report its detection results and loading
 * state straight back to this fragment once scanID sets it as the delegate.
 */
public class RegisterSubStepFour extends Fragment implements OnClickListener, ScanIDResponse {
    private Activity act;
    private static final int PIC_CROP = 1;
    /**
     * Request code that onActivityResult uses to tell the camera result apart from the cropper's
     * CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private static final int CAMERA_REQUEST = 1888;
    private Button btn_next;
    private ImageView imageView_back;
    private TextView textView_back;
    private ImageView imageView_idCard;
    private LinearLayout linear_progress_detect;
    private LinearLayout linear_id_guide;
    private TextView tv_id_type;
    /**
     * Cropped bitmap, shown in the ID image view and encoded into the bean by doNext; it stays
     * null until a crop succeeds, and encodeImageBitmap then yields "".
     */
    Bitmap theUriPic;
    /**
     * Holds "file:" plus the absolute path of the temp file the camera writes into; Uri.parse uses
     * it for the cropper, and deletePhoto splits it on ':' to get the path back.
     */
    String mCurrentPhotoPath;
    Uri selectedImage;
    /**
     * One-minute timeout for on-device detection, cancelled by showLoading(false) and by either
     * back control.
     */
    CountDownTimer countDownTimer;
    IDScannerPresenter idScannerPresenter = new IDScannerPresenter();
    /**
     * Document type code copied from the first bean: the labels set in onCreateView tie "1" to the
     * ID card, "2" to the driver licence and "3" to the passport. It is static so
     * SelectDateFragment can pass it back to confirmDetect.
     */
    static String idType = "";
    /**
     * True only while an on-device scan is pending; detectSuccess drops results unless it is set,
     * and the timeout clears it so a late result after the minute is ignored.
     */
    boolean isDetect = false;
    /**
     * Latest instance created in onCreateView, through which the static SelectDateFragment reopens
     * the confirmation dialog.
     */
    static RegisterSubStepFour registerSubStepFour;
    /**
     * Dialog values that datePicker stores before the picker opens and SelectDateFragment reads
     * back; capture resets all three to "" so a new photo starts clean.
     */
    static String name = "";
    static String id = "";
    static String dob = "";

    /**
     * Inflates the step, wires the four click targets to onClick, and labels the screen from the
     * first registration bean's document type.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.register_sub_step_four, container, false);
        act = getActivity();
        // Must run before any dialog flow, since SelectDateFragment reaches confirmDetect only
        // through this static reference.
        registerSubStepFour = this;

        imageView_idCard = view.findViewById(R.id.imageView_idCard);
        btn_next = view.findViewById(R.id.btn_next);
        imageView_back = view.findViewById(R.id.imageView_back);
        textView_back = view.findViewById(R.id.textView_back);
        linear_progress_detect = view.findViewById(R.id.linear_progress_detect);
        linear_id_guide = view.findViewById(R.id.linear_id_guide);
        tv_id_type = view.findViewById(R.id.tv_id_type);

        imageView_idCard.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        imageView_back.setOnClickListener(this);
        textView_back.setOnClickListener(this);

        RegisterSubBean regInfo = new RegisterSubBean();
        List<RegisterSubBean> listInfo = new ArrayList<RegisterSubBean>();
        listInfo = SharedData.getInstance().subInfoRegister;
        // With no bean, idType keeps whatever static value it had before and the label stays as
        // the layout defines it.
        if (listInfo != null && !listInfo.isEmpty()) {
            regInfo = listInfo.get(0);
            idType = regInfo.getIdType();
            if ("1".equals(idType)) {
                // Only the ID card type shows the capture guide; the driver licence and passport
                // hide it.
                linear_id_guide.setVisibility(View.VISIBLE);
                tv_id_type.setText(getString(R.string.cambodiaID));
            } else if ("2".equals(idType)) {
                linear_id_guide.setVisibility(View.GONE);
                tv_id_type.setText(getString(R.string.driverID));
            } else if ("3".equals(idType)) {
                linear_id_guide.setVisibility(View.GONE);
                tv_id_type.setText(getString(R.string.passportID));
            }
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageView_idCard:
                // Removing the previous capture first means at most one temp photo from this
                // screen is kept on disk.
                if (mCurrentPhotoPath != null && !mCurrentPhotoPath.equals("")) {
                    deletePhoto(mCurrentPhotoPath);
                }
                // Next stays disabled until a crop result or a confirmed dialog enables it again.
                btn_next.setEnabled(false);
                btn_next.setBackground(getResources().getDrawable(R.drawable.button_disable));
                capture();
                break;

            case R.id.btn_next:
                doNext();
                break;
            case R.id.imageView_back:
                // Stops the presenter's detection and the timeout before leaving, so neither
                // reports to this screen after the user goes back.
                idScannerPresenter.cancelDetect();
                if (countDownTimer != null)
                    countDownTimer.cancel();
                getActivity().onBackPressed();
                break;
            case R.id.textView_back:
                idScannerPresenter.cancelDetect();
                if (countDownTimer != null)
                    countDownTimer.cancel();
                getActivity().onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        // Sets the shared register_saveBack marker to 2 every time this step resumes, before the
        // superclass call.
        SharedData.getInstance().register_saveBack = 2;
        super.onResume();
    }

    /**
     * Function close screen and save data
     */
    public void doNext() {
        // The transaction to the back-side step is committed first; the save below still runs
        // because this object keeps theUriPic after the commit.
        try {
            //close screen
            Fragment fragment = new RegisterSubStepFourBackSide();
            getFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();

            //save data register
            RegisterSubBean regInfo = new RegisterSubBean();
            List<RegisterSubBean> listInfo = new ArrayList<RegisterSubBean>();
            SharedData sharedData = SharedData.getInstance();
            listInfo = sharedData.subInfoRegister;
            if (listInfo != null && !listInfo.isEmpty()) {
                regInfo = listInfo.get(0);

                List<RegisterSubBean> listInfo2 = new ArrayList<RegisterSubBean>();
                // Encodes theUriPic as JPEG at the quality chosen by resizeNumber; a null picture
                // gives an empty string.
                regInfo.setIdFrontEncode(encodeImageBitmap(theUriPic));
                listInfo2.add(regInfo);
                // The shared list is replaced by a new single-element list holding the same
                // updated bean, so any beans after the first are dropped.
                sharedData.subInfoRegister = listInfo2;
            }
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
            new SaveBugLog().logBugByException(getActivity(), "RegisterSubStepFour", "doNext", e.toString());
        }
    }

    /**
     * Shows a short toast with the given text on the hosting activity.
     */
    public void showMessage(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    public void capture() {
        try {
            // Resets the preview and Next before the camera opens, so a cancelled capture leaves
            // the screen in its empty state.
            imageView_idCard.setImageDrawable(getResources().getDrawable(R.drawable.take_picture_icon));
            btn_next.setEnabled(false);
            btn_next.setBackground(getResources().getDrawable(R.drawable.button_disable));
            id = "";
            name = "";
            dob = "";

            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File photoFile = null;
            try {
                // Failures here are ignored; createImageFile also catches its own errors and
                // returns null, and a null file means the camera never opens.
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(), "com.alnerix.mdealer", photoFile));
                    cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                }
                // The camera writes the photo into photoFile, and onActivityResult receives it
                // under CAMERA_REQUEST.
                startActivityForResult(cameraIntent, CAMERA_REQUEST);
            }
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
            new SaveBugLog().logBugByException(getActivity(), "RegisterSubStepFour", "capture", e.toString());
        }
    }

    @SuppressLint("SimpleDateFormat")
    private File createImageFile() throws IOException {
        // Create an image file name
        File image = null;
        try {
            // File names follow "JPEG_" plus a yyyyMMdd_HHmmss timestamp plus "_", and
            // createTempFile then appends a unique part and ".jpg", so two captures in the same
            // second still get different files.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_";
            // The photo goes to the shared public Pictures directory rather than app-private
            // storage.
            File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            image = File.createTempFile(imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );

            // The "file:" prefix lets Uri.parse build a file URI for the cropper, and deletePhoto
            // relies on the single ':' it adds.
            mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
            new SaveBugLog().logBugByException(getActivity(), "RegisterSubStepFour", "createImageFile", e.toString());
        }
        // Returns null when the file could not be created; capture treats that as a reason not to
        // start the camera.
        return image;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are not handled, except a crop error, so a cancelled
        // capture leaves the placeholder image and a disabled Next.
        if (resultCode == getActivity().RESULT_OK || requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // The camera wrote straight into the temp file, so the intent data is not read; the
            // stored path is turned into a URI and cropped.
            if (requestCode == CAMERA_REQUEST) {
                try {
                    if (mCurrentPhotoPath != null && !mCurrentPhotoPath.equals("")) {
                        selectedImage = Uri.parse(mCurrentPhotoPath);
                        performCrop();
                    }
                } catch (Exception e) {
                    Log.e("Error: ", e.toString());
                    new SaveBugLog().logBugByException(getActivity(), "RegisterSubStepFour", "onActivityResult: CAMERA_REQUEST", e.toString());
                }
            } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                // Read before the result code is checked, because both the success branch and the
                // error branch need it.
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == getActivity().RESULT_OK) {
                    try {
                        Uri resultUri = result.getUri();
                        // Try-with-resources closes the content stream even when decoding throws.
                        try (InputStream cropStream = getActivity().getContentResolver().openInputStream(resultUri)) {
                            theUriPic = BitmapFactory.decodeStream(cropStream);
                        }
                        ByteArrayOutputStream bytescomp = new ByteArrayOutputStream();
                        // Quality-20 JPEG output is used only to measure size; the stream is not
                        // stored anywhere.
                        theUriPic.compress(Bitmap.CompressFormat.JPEG, 20, bytescomp);
                        // The view shows the full crop, while theUriPic may be halved just below
                        // for the later upload.
                        imageView_idCard.setImageBitmap(theUriPic);
                        // Integer division in KB: 102,400 bytes gives 100 and keeps the full size,
                        // while 103,424 bytes gives 101 and halves the bitmap.
                        if (bytescomp.toByteArray().length / 1024 > 100) {
                            theUriPic = scaleBitmapDown(theUriPic);
                            theUriPic.compress(Bitmap.CompressFormat.JPEG, 20, bytescomp);
                        }
                        // Reads the private preferences file named "0"; a missing DETECT_ID gives
                        // "", which leaves on-device detection off.
                        SharedPreferences preferences = getActivity().getSharedPreferences("0", getActivity().MODE_PRIVATE);
                        String DETECT_ID = preferences.getString("DETECT_ID", "");

                        // ID card ("1") and passport ("3") images go to the web service, and "5"
                        // and "4" (no scanner reads an army ID) enable Next with no reading. The
                        // driver licence ("2") uses the on-device scanner only when the DETECT_ID
                        // preference is "1"; otherwise Next is enabled at once.
                        if (idType.equals("1") == true) {
                            // Reloads the crop from its URI at full size and halves it,
                            // independent of theUriPic, then sends it with action code "1", which
                            // CallWSAsynTask maps to the ID card reader.
                            Bitmap bitmap = scaleBitmapDown(MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), resultUri));
                            String imgIdCardEncode = encodeImageBitmap(bitmap);
                            new CallWSAsynTask(R.string.detecting).execute("1", imgIdCardEncode);

                            // The camera temp file is no longer needed once the crop has been
                            // read; the crop output is a separate file.
                            if (mCurrentPhotoPath != null && !mCurrentPhotoPath.equals("")) {
                                deletePhoto(mCurrentPhotoPath);
                            }
                        } else if (idType.equals("3") == true) {
                            Bitmap bitmap = scaleBitmapDown(MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), resultUri));
                            String imgIdCardEncode = encodeImageBitmap(bitmap);
                            // Action code "2" makes CallWSAsynTask call the passport reader.
                            new CallWSAsynTask(R.string.detecting).execute("2", imgIdCardEncode);

                            if (mCurrentPhotoPath != null && !mCurrentPhotoPath.equals("")) {
                                deletePhoto(mCurrentPhotoPath);
                            }
                        } else if (idType.equals("5") == true || idType.equals("4") == true) {
                            btn_next.setEnabled(true);
                            btn_next.setBackground(getResources().getDrawable(R.drawable.button_pressed_events));
                        } else if (DETECT_ID.equals("1")) {
                            // Reached only for a type other than "1", "3", "4" or "5" with
                            // DETECT_ID set to "1"; starts the timeout and the on-device scan.
                            detectImage(resultUri);
                        } else {
                            btn_next.setEnabled(true);
                            btn_next.setBackground(getResources().getDrawable(R.drawable.button_pressed_events));
                        }
                    } catch (Exception e) {
                        Log.e("Error: ", e.toString());
                        new SaveBugLog().logBugByException(getActivity(), "RegisterSubStepFour", "onActivityResult: CROP_IMAGE_ACTIVITY_REQUEST_CODE", e.toString());
                    }
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    // A crop error is only logged; the picture keeps its placeholder and Next
                    // stays disabled.
                    Exception error = result.getError();
                    Log.e("Error: ", error.toString());
                    new SaveBugLog().logBugByException(getActivity(), "RegisterSubStepFour", "onActivityResult: CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE", error.toString());
                }
            }
        }
    }

    /**
     * Deletes the file behind a "file:/path" string by taking the part after the first ':'. A
     * string with no ':' makes arr[1] throw, which is caught and logged.
     */
    public void deletePhoto(String photo) {
        try {
            if (photo != null && !photo.equals("")) {
                String[] arr = photo.split(":");
                String path = arr[1];
                if (path != null) {
                    File fdelete = new File(path);
                    if (fdelete.exists()) {
                        if (fdelete.delete()) {
                            // The outcome goes only to standard output; a failed delete does not
                            // stop the flow.
                            System.out.println("file Deleted :" + path);
                        } else {
                            System.out.println("file not Deleted :" + path);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
            new SaveBugLog().logBugByException(getActivity(), "RegisterSubStepFour", "deletePhoto", e.toString());
        }
    }

    /**
     * Opens the image cropper library's activity on selectedImage with its default options; the
     * result returns under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    public void performCrop() {
        try {
            Intent intent = CropImage.activity(selectedImage).getIntent(getActivity());
            startActivityForResult(intent, CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
            new SaveBugLog().logBugByException(getActivity(), "RegisterSubStepFour", "performCrop", e.toString());
        }
    }

    /**
     * Turns a bitmap into a JPEG at a quality matched to device and network, then into Base64 with
     * DEFAULT flags, which break the text into lines. Null input or any failure returns "".
     */
    private String encodeImageBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            try {
                int resizeNumber = resizeNumber();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, resizeNumber, baos);
                byte[] byte_arr = baos.toByteArray();
                String encodedImage = Base64.encodeToString(byte_arr, Base64.DEFAULT);
                return encodedImage;
            } catch (Exception e) {
                Log.e("Error: ", e.toString());
                new SaveBugLog().logBugByException(getActivity(), "UpdateSubStepTwo", "encodeImageBitmap", e.toString());
            }
        }
        return "";
    }

    /**
     * Chooses a JPEG quality from the device year class library's estimate and getNetworkClass.
     * Wi-Fi gives 50 in every year band; for example a 2015 device on 3G gives 40, a 2018 device
     * on 2G gives 40, and any device with "UNKNOWN" network gives 20.
     */
    public int resizeNumber() {
        try {
            int year_class_fb = YearClass.get(getActivity());
            String network_class = getNetworkClass(getActivity());

            // The three bands split at 2014 and 2016 and together cover every year value; within a
            // band, faster networks get higher quality.
            if (year_class_fb < 2014) {
                if (network_class.equals("1G") || network_class.equals("2G")) {
                    return 20;
                } else if (network_class.equals("3G") || network_class.equals("4G")) {
                    return 30;
                } else {
                    if (network_class.equals("WIFI")) {
                        return 50;
                    }
                    return 20;
                }
            } else if ((year_class_fb >= 2014) && (year_class_fb <= 2016)) {
                if (network_class.equals("1G") || network_class.equals("2G")) {
                    return 30;
                } else if (network_class.equals("3G") || network_class.equals("4G")) {
                    return 40;
                } else {
                    if (network_class.equals("WIFI")) {
                        return 50;
                    }
                    return 20;
                }
            } else if (year_class_fb > 2016) {
                if (network_class.equals("1G") || network_class.equals("2G")) {
                    return 40;
                } else if (network_class.equals("3G") || network_class.equals("4G")) {
                    return 50;
                } else {
                    if (network_class.equals("WIFI")) {
                        return 50;
                    }
                    return 20;
                }
            }
            return 20;
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
            new SaveBugLog().logBugByException(getActivity(), "UpdateSubStepTwo", "resizeNumber", e.toString());
        }
        // Any failure in the year or network lookup falls back to the lowest quality, 20.
        return 20;
    }

    /**
     * Sorts the active connection into "WIFI", "2G", "3G", "4G" or "UNKNOWN", which resizeNumber
     * compares as strings.
     */
    @SuppressLint("MissingPermission")
    public static String getNetworkClass(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network, or one that is not connected, counts as "UNKNOWN".
        if (info == null || !info.isConnected())
            return "UNKNOWN";//not connected
        if (info.getType() == TYPE_WIFI)
            return "WIFI";
        if (info.getType() == TYPE_MOBILE) {
            int networkType = info.getSubtype();
            // Mobile subtypes are grouped by TelephonyManager constant; any subtype not listed
            // falls to "UNKNOWN".
            switch (networkType) {
                case NETWORK_TYPE_GPRS:
                case NETWORK_TYPE_EDGE:
                case NETWORK_TYPE_CDMA:
                case NETWORK_TYPE_1xRTT:
                case NETWORK_TYPE_IDEN:
                    return "2G";
                case NETWORK_TYPE_UMTS:
                case NETWORK_TYPE_EVDO_0:
                case NETWORK_TYPE_EVDO_A:
                case NETWORK_TYPE_HSDPA:
                case NETWORK_TYPE_HSUPA:
                case NETWORK_TYPE_HSPA:
                case NETWORK_TYPE_EVDO_B:
                case NETWORK_TYPE_EHRPD:
                case NETWORK_TYPE_HSPAP:
                    return "3G";
                case NETWORK_TYPE_LTE:
                    return "4G";
                default:
                    return "UNKNOWN";
            }
        }
        // Connections that are neither Wi-Fi nor mobile also report "UNKNOWN".
        return "UNKNOWN";
    }

    public void detectImage(Uri resultUri) {
        // 60,000 ms timer ticking every 1,000 ms; ticks only log. On finish, if still attached, it
        // clears isDetect, hides the progress bar, re-enables the picture, warns the user and
        // records a user bug log.
        countDownTimer = new CountDownTimer(1 * 60 * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                Log.d("UpdateSubStepTwo", "millisUntilFinished" + millisUntilFinished);
            }

            public void onFinish() {
                if (getActivity() != null) {
                    Log.d("UpdateSubStepTwo", "countDownTimer: onFinish");
                    isDetect = false;
                    linear_progress_detect.setVisibility(View.GONE);
                    imageView_idCard.setEnabled(true);
                    new AlertDialog();
                    AlertDialog.warningDialog(getActivity(), getString(R.string.error_not_id_timeout));
                    String desc = "Timeout: Sorry, system can not detect this ID card. Please make sure it is a front side of ID card and clear.";
                    new SaveBugLog().logBugByUser(getActivity(), "UpdateSubStepTwo", "detectImage", desc);
                }
            }
        }.start();
        // Set before scanID so results the presenter delivers for this scan pass the check in
        // detectSuccess.
        isDetect = true;
        scanID(resultUri);
    }

    /**
     * Returns true when the text holds any character other than an ASCII letter or a space. The
     * class [A-Z;a-z] also matches ';', so the second branch is what rejects it. For example "Sok
     * Dara" gives false, while "Sok;Dara" and "Dara1" give true; null or empty gives false.
     */
    public static boolean extractString(String accent) {
        if (accent != null && !accent.isEmpty()) {
            char[] chars = accent.toCharArray();
            for (char c : chars) {
                String str = String.valueOf(c);
                if (str.matches("[A-Z;a-z]") == false && str.equals(" ") == false) {
                    return true;
                } else if (str.equals(";")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds the non-cancellable confirmation dialog filled with the detected values, and
     * validates them on confirm. It is reopened anew after every date pick or picker cancel, using
     * the values saved in the static fields.
     */
    public void confirmDetect(String name, String id, String newDob, String idType) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        // ID card and passport share one layout; every other type uses the passport/licence
        // layout.
        if (idType.equals("1") || idType.equals("3"))
            dialog.setContentView(R.layout.confirm_detect);
        else
            dialog.setContentView(R.layout.confirm_detect_passport_license);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // A transparent window background lets the layout's own shape show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        final EditText editText_full_name = dialog.findViewById(R.id.editText_full_name);
        final EditText editText_id_number = dialog.findViewById(R.id.editText_id_number);
        // The detected ID number is shown read-only; only the name and the birth date can be
        // changed here.
        editText_id_number.setEnabled(false);
        final TextView textView_fullName_notify = dialog.findViewById(R.id.textView_fullName_notify);
        final TextView textView_idNumber_notify = dialog.findViewById(R.id.textView_idNumber_notify);
        final TextView textView_dob_notify = dialog.findViewById(R.id.textView_dob_notify);
        final TextView textView_dob = dialog.findViewById(R.id.textView_dob);
        ImageView imageView_close = dialog.findViewById(R.id.imageView_close);
        final Button btn_confirm = (Button) dialog.findViewById(R.id.btn_confirm);

        editText_full_name.setText(name);
        editText_id_number.setText(id);
        textView_dob.setText(newDob);

        // Closing the dialog also leaves the step, so the user must capture again to continue.
        imageView_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                getActivity().onBackPressed();
            }
        });

        // Picking a date closes this dialog and passes the current entries to datePicker; the
        // picker later builds a fresh dialog from them.
        textView_dob.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = editText_full_name.getText().toString().trim();
                String id = editText_id_number.getText().toString().trim();
                String dob = textView_dob.getText().toString();
                dialog.dismiss();
                datePicker(name, id, dob);
            }
        });

        btn_confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks in order: name present, ID present, name only letters and spaces, ID free
                // of special characters, date present and not after today. Each failure shows its
                // notice and keeps the dialog open.
                String name = editText_full_name.getText().toString().trim();
                String id = editText_id_number.getText().toString().trim();
                String dob = textView_dob.getText().toString();
                if (name.equals("") == false) {
                    if (id.equals("") == false) {
                        if (id.length() > 0) {
                            textView_idNumber_notify.setVisibility(View.GONE);
                            if (extractString(name) == true) {
                                textView_fullName_notify.setVisibility(View.VISIBLE);
                                textView_fullName_notify.setText(getString(R.string.error_special_char_full_name));
                            } else {
                                textView_fullName_notify.setVisibility(View.GONE);
                                if (Utils.checkSpecialCharacter(id) == true) {
                                    textView_idNumber_notify.setVisibility(View.VISIBLE);
                                    textView_idNumber_notify.setText(getString(R.string.error_special_char_id_number));
                                } else {
                                    textView_idNumber_notify.setVisibility(View.GONE);
                                    if (dob.equals("") == false) {
                                        try {
                                            GetDateTime getDateTime1 = new GetDateTime();
                                            String today = getDateTime1.getDateOnlyFormat();
                                            // Today's date from GetDateTime and the entered date
                                            // are both parsed as dd/MM/yyyy; a parse failure is
                                            // only logged and leaves the dialog open.
                                            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                                            Date dateToday = sdf.parse(today);
                                            Date dateRegister = sdf.parse(dob);

                                            // after() is strict, so a birth date equal to today is
                                            // accepted.
                                            if (dateRegister.after(dateToday)) {
                                                new AlertDialog();
                                                AlertDialog.infoDialog(getActivity(), getString(R.string.error_dob));
                                            } else {

                                                // On success the dialog closes, Next is enabled, and
                                                // the values go into the first bean; the list is
                                                // replaced by a single-element list just as in
                                                // doNext.
                                                dialog.dismiss();
                                                btn_next.setEnabled(true);
                                                btn_next.setBackground(getResources().getDrawable(R.drawable.button_pressed_events));
                                                //cập nhật data
                                                RegisterSubBean regInfo = new RegisterSubBean();
                                                List<RegisterSubBean> listInfo = new ArrayList<RegisterSubBean>();
                                                SharedData sharedData = SharedData.getInstance();
                                                listInfo = sharedData.subInfoRegister;
                                                if (listInfo != null && !listInfo.isEmpty()) {
                                                    regInfo = listInfo.get(0);

                                                    List<RegisterSubBean> listInfo2 = new ArrayList<RegisterSubBean>();
                                                    regInfo.setFullName(name);
                                                    regInfo.setIdNumber(id);
                                                    regInfo.setDob(dob);
                                                    listInfo2.add(regInfo);
                                                    sharedData.subInfoRegister = listInfo2;
                                                }
                                            }
                                        } catch (Exception e) {
                                            Log.e("Error: ", e.toString());
                                        }
                                    } else {
                                        // An empty date only shows the date notice; the other
                                        // fields have already passed.
                                        textView_dob_notify.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        } else {
                            textView_idNumber_notify.setVisibility(View.VISIBLE);
                            textView_idNumber_notify.setText(getString(R.string.invalid_idNo));
                        }
                    } else {
                        textView_idNumber_notify.setVisibility(View.VISIBLE);
                    }
                } else {
                    textView_fullName_notify.setVisibility(View.VISIBLE);
                }

            }
        });
        dialog.show();
    }

    @SuppressLint("SimpleDateFormat")
    public void datePicker(String name, String id, String dob) {
        // These assignments write the static fields, since SelectDateFragment is static and has no
        // other way to receive the values.
        this.name = name;
        this.id = id;
        this.dob = dob;
        DialogFragment newFragment = new SelectDateFragment();
        newFragment.show(getFragmentManager(), "DatePicker");
    }

    /**
     * Date picker that starts on the stored date and hands the result back through
     * registerSubStepFour.confirmDetect, using the outer class's static name, id, dob and idType.
     */
    public static class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            // A stored date splitting into three parts seeds the picker: "05/03/1990" gives year
            // 1990, month index 2 and day 5. Anything else starts on today; a non-numeric part
            // throws NumberFormatException.
            if (dob != null && !dob.equals("")) {
                String[] arr = dob.split("/");
                if (arr.length == 3) {
                    year = Integer.parseInt(arr[2]);
                    month = Integer.parseInt(arr[1]) - 1;
                    day = Integer.parseInt(arr[0]);
                }
            }
            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog datePicker = new DatePickerDialog(getActivity(), this, year, month, day);
            // Cancel reopens the confirmation dialog with the unchanged values instead of only
            // dismissing.
            datePicker.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_NEGATIVE:
                            registerSubStepFour.confirmDetect(name, id, dob, idType);
                            break;
                    }
                }
            });
            return datePicker;
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            // DatePicker months are 0-based, so March arrives as 2 and becomes 3.
            month += 1;
            populateSetDate(year, month, day);
        }

        public void populateSetDate(int year, int month, int day) {
            // Builds the date without zero padding, so 5 March 1990 becomes "5/3/1990", which the
            // dd/MM/yyyy parse in confirmDetect still reads.
            dob = (day) + "/" + (month) + "/" + year;
            registerSubStepFour.confirmDetect(name, id, dob, idType);
        }
    }

    /**
     * Receives the on-device recognition text and parses it with the scanner for the current type;
     * it does nothing when the fragment is detached or no scan is pending.
     */
    @Override
    public void detectSuccess(String result) {
        if (getActivity() != null && isDetect == true) {
            String id = "";
            String name = "";
            // This path never fills the date, so the dialog always opens with an empty date the
            // user must pick.
            String newDob = "";
            if (idType.equals("1")) {
                IdCard idCard = scanIdCard(result);
                if (idCard.getId() == null) {
                    id = "";
                } else {
                    id = idCard.getId();
                }
                if (idCard.getName() == null) {
                    name = "";
                } else {
                    name = idCard.getName();
                }
            } else if (idType.equals("3")) {
                Passport passport = scanPassport(result);
                if (passport.getPassportId() == null) {
                    id = "";
                } else {
                    id = passport.getPassportId();
                }
                String ho = "";
                String ten = "";
                if (passport.getSurname() == null) {
                    ho = "";
                } else {
                    ho = passport.getSurname();
                }
                if (passport.getGivenName() == null) {
                    ten = "";
                } else {
                    ten = passport.getGivenName();
                }
                // The passport name is joined as surname, space, given name.
                name = ho + " " + ten;
            } else if (idType.equals("2")) {
                DriverLicense driverLicense = scanLicense(result);
                // A null licence result leaves both values empty, which leads to the warning
                // below.
                if (driverLicense != null) {
                    if (driverLicense.getLicenseId() == null) {
                        id = "";
                    } else {
                        id = driverLicense.getLicenseId();
                    }
                    if (driverLicense.getName() == null) {
                        name = "";
                    } else {
                        name = driverLicense.getName();
                    }
                }

            }
            // The warning appears only when both values are empty; either one alone is enough to
            // open the confirmation dialog.
            if (name.equals("") && id.equals("")) {
                new AlertDialog();
                AlertDialog.warningDialog(getActivity(), getString(R.string.error_not_id));
            } else {
                confirmDetect(name, id, newDob, idType);
            }
        }
    }

    @Override
    public void detectFailed(String msg) {
        // Shows the same warning as an empty reading, and only while attached.
        if (getActivity() != null) {
            new AlertDialog();
            AlertDialog.warningDialog(getActivity(), getString(R.string.error_not_id));
        }
    }

    @Override
    public void showLoading(boolean status) {
        if (getActivity() != null) {
            // true locks the picture and shows progress; false also cancels the timeout, so a
            // finished scan never triggers the timeout dialog.
            if (status == true) {
                imageView_idCard.setEnabled(false);
                linear_progress_detect.setVisibility(View.VISIBLE);
            } else {
                if (countDownTimer != null)
                    countDownTimer.cancel();
                imageView_idCard.setEnabled(true);
                linear_progress_detect.setVisibility(View.GONE);
            }
        }
    }

    public Bitmap scaleBitmapDown(Bitmap bitmap) {

        int bitmap_width = bitmap.getWidth();
        int bitmap_height = bitmap.getHeight();
        // Halves each side with integer division and no filtering, for example 3000x4000 to
        // 1500x2000; a side of 1 pixel becomes 0, which createScaledBitmap rejects with an
        // exception.
        return Bitmap.createScaledBitmap(bitmap, bitmap_width / 2, bitmap_height / 2, false);
    }

    public void scanID(Uri resultUri) {
        try {
            // Reloads the crop at full size and halves it, then sets this fragment as delegate
            // before detection starts so the callbacks reach it.
            Bitmap bitmap = scaleBitmapDown(MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), resultUri));
            idScannerPresenter.delegate = RegisterSubStepFour.this;
            idScannerPresenter.detectImage(getActivity(), bitmap);
            if (mCurrentPhotoPath != null && !mCurrentPhotoPath.equals("")) {
                deletePhoto(mCurrentPhotoPath);
            }
        } catch (Exception e) {
            // Failures are only logged; the timer started by detectImage keeps running and ends in
            // the timeout warning.
            Log.e("Error: ", e.toString());
        }
    }

    /**
     * The three helpers below pass the recognition text to the static scanner for their document
     * type and return its parsed object.
     */
    private IdCard scanIdCard(String result) {
        return IdCardScanner.scan(result);
    }

    private Passport scanPassport(String result) {
        return PassportScanner.scan(result);
    }

    private DriverLicense scanLicense(String result) {
        return DriverLicenseScanner.scan(result);
    }

    //call WS to read the ID card or passport image
    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {
        /**
         * After sending, req holds the gateway and service codes, the message code and the result
         * XML that onPostExecute reads.
         */
        private RequestGatewayWS req;
        private ProgressDialog progressDialog;

        /**
         * Runs on the UI thread when the task is created, so the progress dialog is already
         * showing before execute; it cannot be cancelled and is dismissed in onPostExecute.
         */
        CallWSAsynTask(int rdId) {
            req = new RequestGatewayWS(act);
            progressDialog = new ProgressDialog(act, R.style.MDealerProgressDialog);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getActivity().getResources().getString(rdId));
            progressDialog.show();
        }

        @Override
        protected Integer doInBackground(String... arg0) {
            // Stays 0 when there is no connection or when building or sending the request throws,
            // and onPostExecute reports both as no internet.
            int result = 0;
            if (Utils.hasConnection(act)) {
                // arg0[0] is the action code "1" or "2" and arg0[1] is the Base64 image; the two
                // cases differ only in the service action name.
                int k = Integer.parseInt(arg0[0]);
                SharedData sharedData = SharedData.getInstance();
                String wsAction = "";
                String logParam = "";
                try {
                    switch (k) {
                        case 1:
                            wsAction = "idCardReader";
                            req.addParam("token", Login.token);
                            req.addParam("image", arg0[1]);
                            req.addParam("isdn", sharedData.isdn);
                            req.addParam("serial", sharedData.serial);
                            logParam = "token: " + Login.token + ",image: " + arg0[1]
                                    + ",isdn: " + sharedData.isdn + ",serial: " + sharedData.serial;
                            break;
                        case 2:
                            wsAction = "passportReader";
                            req.addParam("token", Login.token);
                            req.addParam("image", arg0[1]);
                            req.addParam("isdn", sharedData.isdn);
                            req.addParam("serial", sharedData.serial);
                            logParam = "token: " + Login.token + ",image: " + arg0[1]
                                    + ",isdn: " + sharedData.isdn + ",serial: " + sharedData.serial;
                            break;
                    }
                    // The send's return value is multiplied by the action code. When the send
                    // returns 1, the switch in onPostExecute sees 1 for the ID card or 2 for the
                    // passport; a negative return stays negative.
                    result = k * req.sendRequestWSLog(act, "https://apigw.example/apigw?wsdl", wsAction,
                            RegisterSubStepFour.class.getSimpleName(), Login.token, "doInBackground", logParam);
                } catch (Exception e) {
                    Log.e("Error: ", e.toString());
                    new SaveBugLog().logBugByException(act, RegisterSubStepFour.class.getSimpleName(), "doInBackground", e.toString());
                }
            }

            return result;
        }

        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            try {
                if (result > 0) {
                    String errorGW = req.getErrorCodeGW();
                    String errorWS = req.getErrorCode();
                    String messageWS = "";
                    // The service's message code is translated through GetServiceString; a null or
                    // empty translation falls back to the raw error description.
                    if (req.getMessageCode() == null) {
                        messageWS = "";
                    } else {
                        GetServiceString getString = new GetServiceString();
                        messageWS = getString.getMessage(act, req.getMessageCode());
                    }
                    if (messageWS == null || messageWS.equals("") == true) {
                        messageWS = req.getErrorDecription();
                    }
                    // Success needs gateway code "0" and service code "000" or "012"; only then is
                    // the result XML parsed into the confirmation dialog.
                    if (errorGW != null && errorGW.equals("0") == true && errorWS != null && (errorWS.equals("000") == true || errorWS.equals("012") == true)) {
                        switch (result) {
                            case 1:
                                showConfirmDetect(req.getResultXML());
                                break;
                            case 2:
                                showConfirmDetect(req.getResultXML());
                                break;

                        }
                    } else if (messageWS != null && !messageWS.isEmpty() && errorWS != null) {
                        // Both branches show the same warning with the service message.
                        if (errorWS.equals("3") == true) {
                            AlertDialog.warningDialog(act, messageWS);
                        } else {
                            AlertDialog.warningDialog(act, messageWS);
                        }
                    } else {
                        AlertDialog.infoDialog(act, getString(R.string.error_call_webservice));
                    }
                } else if (result == 0) {
                    AlertDialog.infoDialog(act, getString(R.string.error_connect_internet));
                } else {
                    AlertDialog.infoDialog(act, getString(R.string.error_call_webservice));
                }
            } catch (Exception e) {
                Log.e("Error: ", e.toString());
                new SaveBugLog().logBugByException(act, RegisterSubStepFour.class.getSimpleName(), "onPostExecute", e.toString());
            }
        }
    }

    /**
     * Pulls name, ID and birth date from the reader's XML for the current type and opens the
     * confirmation dialog. A date that cannot be converted leaves new_dob empty, so the user must
     * pick one.
     */
    private void showConfirmDetect(String xmlString) {
        String name = "";
        String newDob = "";
        String new_dob = "";
        String id = "";
        if (idType.equals("1")) {
            String idCardInfo = RequestGatewayWS.parseXMLToVal(xmlString, "idCardInfo");
            id = RequestGatewayWS.parseXMLToVal(idCardInfo, "idNumber");
            name = RequestGatewayWS.parseXMLToVal(idCardInfo, "name");
            newDob = RequestGatewayWS.parseXMLToVal(idCardInfo, "enDob");
            //newDob format dd.MM.yyyy -> dd/MM/yyyy
            try {
                // The ID card date comes as dd.MM.yyyy, for example "05.03.1990", which becomes
                // "05/03/1990".
                new_dob = GetDateTime.formatStringDateToDate(newDob, "dd.MM.yyyy", "dd/MM/yyyy");
            } catch (ParseException e) {
                System.out.println("RegisterSubSubStepFour: showConfirmDetect: " + e.getMessage());
            }
        } else if (idType.equals("3")) {
            String passportInfo = RequestGatewayWS.parseXMLToVal(xmlString, "passportInfo");
            id = RequestGatewayWS.parseXMLToVal(passportInfo, "documentNum");
            String surname = RequestGatewayWS.parseXMLToVal(passportInfo, "surname");
            String givenName = RequestGatewayWS.parseXMLToVal(passportInfo, "givenName");
            name = surname + " " + givenName;
            newDob = RequestGatewayWS.parseXMLToVal(passportInfo, "birthday");
            //newDob format yyyy/MM/dd -> dd.MM.yyyy
            String[] arr = newDob.split("/");
            if (arr.length >= 3) {
                newDob = arr[2] + "." + arr[1] + "." + arr[0];
            }
            //newDob format dd.MM.yyyy -> dd/MM/yyyy
            try {
                new_dob = GetDateTime.formatStringDateToDate(newDob, "dd.MM.yyyy", "dd/MM/yyyy");
            } catch (ParseException e) {
                System.out.println("RegisterSubSubStepFour: showConfirmDetect: " + e.getMessage());
            }
        }
        // Types other than "1" and "3" reach the dialog with every value empty.
        confirmDetect(name, id, new_dob, idType);
    }
}
