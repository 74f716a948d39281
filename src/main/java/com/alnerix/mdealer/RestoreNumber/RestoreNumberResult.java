/*
 * A fragment screen that gathers what is needed to restore a subscriber number and sends it to a
 * web service. It shows the subscriber's ISDN and loads the restore reasons into a spinner. It
 * takes a new SIM serial, typed or scanned, and three photos that go from the camera through a
 * cropper into Base64 JPEG strings held in fields. One AsyncTask runs both service calls. The call
 * type goes in as the first argument and comes back multiplied into the result, so onPostExecute
 * can tell which call finished. The imgViewId and photoFile fields carry state across the camera,
 * crop and result callbacks.
 */
package com.alnerix.mdealer.RestoreNumber;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.alnerix.mdealer.Activity.BaseFrgmt;
import com.alnerix.mdealer.BO.Image;
import com.alnerix.mdealer.BO.ReasonRestore;
import com.alnerix.mdealer.BO.RestoreNumber;
import com.alnerix.mdealer.BO.SubscriberRestoreInfo;
import com.alnerix.mdealer.Log.SaveBugLog;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.barcodeReader.ReadBarcode;
import com.alnerix.mdealer.common.SharedData;
import com.alnerix.mdealer.database.Profile;
import com.alnerix.mdealer.login.Login;
import com.alnerix.mdealer.utils.AlertDialog;
import com.alnerix.mdealer.utils.GetServiceString;
import com.alnerix.mdealer.utils.Utils;
import com.alnerix.ws.RequestGatewayWS;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class RestoreNumberResult extends BaseFrgmt implements View.OnClickListener
        , MaterialSpinner.OnItemSelectedListener{

    /**
     * Request codes 100, 1888 and the cropper's own code must stay distinct, because
     * onActivityResult dispatches on the request code alone.
     */
    private static final int ACTIVITY_REQUEST_SCAN_SERIAL = 100;
    private static final String IMAGE_VIEW_ID = "IMAGE_VIEW_ID";
    /**
     * Bundle key shared by newInstance, which writes the subscriber info, and onCreateView, which
     * reads it back.
     */
    private static final String SUBSCRIBER_RESTORE_INFO = "SUBSCRIBER_RESTORE_INFO";
    private static final int CAMERA_REQUEST = 1888;
    /**
     * Call types are passed as the task's first argument and multiplied into its result, so they
     * must stay positive and distinct for onPostExecute to match them.
     */
    private static final int WS_GET_LIST_REASON_RESTORE_NUMBER = 1;
    private static final int WS_REQUEST_RESTORE_NUMBER = 2;
    /**
     * Filled by the reason-list call in the same order as the spinner items, so a spinner index
     * picks the matching reason.
     */
    private List<ReasonRestore> reasonRestoreList;
    private SubscriberRestoreInfo subscriberRestoreInfo;
    private EditText etNewSerial;
    private MaterialSpinner spReason;
    private ImageView imgOldSerial;
    private ImageView imgIdCard;
    private ImageView imgCommittedForm;
    private View btnRequest;
    /**
     * Each stays null until its photo has been cropped and encoded, and the request is refused
     * while any of them is null.
     */
    private Image oldSerialImage, idCardImage, committedFormImage;
    /**
     * Set to the tapped ImageView's id before capture starts; after cropping it decides which
     * Image field gets the picture and which view shows it.
     */
    private int imgViewId;
    private String mCurrentPhotoPath;
    /**
     * Temporary camera output file: capture creates it, performCrop reads it, and deletePhoto
     * removes it once the cropped image is decoded.
     */
    private File photoFile = null;
    /**
     * Cleared by the first spinner selection and never set back to true.
     */
    private boolean isNothingReasonSelected = true;

    /**
     * The subscriber info goes in the arguments bundle, so a fragment that the system recreates
     * has it too.
     */
    public static RestoreNumberResult newInstance(SubscriberRestoreInfo subscriberRestoreInfo) {
        RestoreNumberResult frmt = new RestoreNumberResult();
        Bundle bundle = new Bundle();
        bundle.putSerializable(SUBSCRIBER_RESTORE_INFO, subscriberRestoreInfo);
        frmt.setArguments(bundle);
        return frmt;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the view already exists it is returned as is, so the serial, photos and spinner
        // contents already set on it are kept.
        if (contentView != null) {
            return contentView;
        }

        // Arguments always carry the info when the fragment is built through newInstance.
        subscriberRestoreInfo = (SubscriberRestoreInfo) getArguments().getSerializable(SUBSCRIBER_RESTORE_INFO);
        contentView = inflater.inflate(R.layout.frgmt_restore_number_result, container, false);
        EditText edIsdn = (EditText) contentView.findViewById(R.id.edIsdn);
        View imgSerialScan = contentView.findViewById(R.id.imgSerialScan);
        etNewSerial = (EditText) contentView.findViewById(R.id.etNewSerial);
        spReason = (MaterialSpinner) contentView.findViewById(R.id.spReason);
        imgOldSerial = (ImageView) contentView.findViewById(R.id.imgOldSerial);
        imgIdCard = (ImageView) contentView.findViewById(R.id.imgIdCard);
        imgCommittedForm = (ImageView) contentView.findViewById(R.id.imgCommittedForm);
        btnRequest = contentView.findViewById(R.id.btnRequest);

        edIsdn.setText(subscriberRestoreInfo.getIsdn());
        imgSerialScan.setOnClickListener(this);
        imgOldSerial.setOnClickListener(this);
        imgIdCard.setOnClickListener(this);
        btnRequest.setOnClickListener(this);
        imgCommittedForm.setOnClickListener(this);
        spReason.setOnItemSelectedListener(this);

        etNewSerial.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        return contentView;
    }

    /**
     * Enables the request button only when the serial is non-blank, a reason is chosen and all
     * three photos exist, the same conditions onClick checks.
     */
    private void checkVisibleRequestBtn() {
        if (etNewSerial.getText().toString().trim().isEmpty() || isNothingReasonSelected
                || oldSerialImage == null
                || idCardImage == null
                || committedFormImage == null) {
            btnRequest.setBackground(getResources().getDrawable(R.drawable.button_disable));
            btnRequest.setEnabled(false);
        } else {
            btnRequest.setBackground(getResources().getDrawable(R.drawable.button_pressed_events));
            btnRequest.setEnabled(true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getActivity().setTitle(getString(R.string.restore_number));
        // The dealer ISDN comes from the first stored profile, and get(0) throws if no profile is
        // stored.
        final String dealerIsdn = new Profile(getContext()).getAllProfileLst().get(0).getIsdn();
        // Argument order matters: doInBackground pairs the names "token" and "dealerIsdn" with
        // array slots 1 and 2.
        new CallWSAsynTask(getContext()).execute(WS_GET_LIST_REASON_RESTORE_NUMBER, Login.token, dealerIsdn);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgSerialScan:
                doScanSerial();
                break;
            case R.id.imgOldSerial:
                // The target view is recorded before capture because the result arrives later, in
                // onActivityResult.
                imgViewId = R.id.imgOldSerial;
                capture();
                break;
            case R.id.imgIdCard:
                imgViewId = R.id.imgIdCard;
                capture();
                break;
            case R.id.imgCommittedForm:
                imgViewId = R.id.imgCommittedForm;
                capture();
                break;
            case R.id.btnRequest:
                // Checks run in this order, serial then reason then photos, and only the first
                // failure is reported.
                if (etNewSerial.getText().toString().trim().equals("")) {
                    Toast.makeText(getContext(), R.string.please_enter_serial, Toast.LENGTH_SHORT).show();
                } else if (isNothingReasonSelected) {
                    Toast.makeText(getContext(), R.string.err_input_season, Toast.LENGTH_SHORT).show();
                } else if (oldSerialImage == null || idCardImage == null || committedFormImage == null) {
                    Toast.makeText(getContext(), R.string.please_take_enough_3_photos, Toast.LENGTH_SHORT).show();
                } else {
                    AlertDialog.showConfirmDialog(getContext(), getString(R.string.confirm_restore), getString(R.string.yes), getString(R.string.No), new AlertDialog.DialogConfirmListener() {
                        @Override
                        public void onPositiveButtonClicked() {
                            // Only the call type is passed; the request is assembled in
                            // doInBackground from the current fields.
                            new CallWSAsynTask(getContext()).execute(WS_REQUEST_RESTORE_NUMBER);
                        }

                        @Override
                        public void onNegativeButtonClicked() {
                        }
                    });
                }
                break;
        }
    }

    /**
     * Builds the restore request from the form state. The reason is looked up by the spinner's
     * selected index, and the images are added in the order old serial, ID card, committed form.
     */
    private RestoreNumber createRequestRestoreNumber() {
        // It runs inside doInBackground, so it reads the views and fields off the UI thread.
        final String dealerIsdn = new Profile(getContext()).getAllProfileLst().get(0).getIsdn();
        RestoreNumber requestRestoreNumber = new RestoreNumber();
        requestRestoreNumber.setToken(Login.token);
        requestRestoreNumber.setIsdn(subscriberRestoreInfo.getIsdn());
        requestRestoreNumber.setReasonId(reasonRestoreList.get(spReason.getSelectedIndex()).getReasonId());
        requestRestoreNumber.setSubId(subscriberRestoreInfo.getSubId());
        requestRestoreNumber.setSerial(etNewSerial.getText().toString());
        requestRestoreNumber.setDealerIsdn(dealerIsdn);
        requestRestoreNumber.getLstImage().add(oldSerialImage);
        requestRestoreNumber.getLstImage().add(idCardImage);
        requestRestoreNumber.getLstImage().add(committedFormImage);
        return requestRestoreNumber;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            switch (requestCode) {
                case CAMERA_REQUEST:
                    if (resultCode == Activity.RESULT_OK) {
                        // A successful camera shot goes straight to the cropper, which reads the
                        // file in photoFile.
                        performCrop();
                    }
                    break;
                case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                    if (resultCode == Activity.RESULT_OK) {
                        // The cropped image is read through the content resolver and decoded, and
                        // the stream is closed automatically.
                        CropImage.ActivityResult result = CropImage.getActivityResult(data);
                        Uri resultUri = result.getUri();
                        Bitmap bitmap;
                        try (InputStream inputStream = getActivity().getContentResolver().openInputStream(resultUri)) {
                            bitmap = BitmapFactory.decodeStream(inputStream);
                        }
                        // The temporary camera file is removed only after the cropped copy has
                        // been decoded.
                        deletePhoto();
                        String imageStrBase64 = encodeImageBitmap(bitmap);
                        if (imgViewId == R.id.imgOldSerial) {
                            oldSerialImage = new Image(imageStrBase64, "OLD_SERIAL");
                        } else if (imgViewId == R.id.imgIdCard) {
                            idCardImage = new Image(imageStrBase64, "ID_CARD");
                        } else if (imgViewId == R.id.imgCommittedForm) {
                            committedFormImage = new Image(imageStrBase64, "COMMITED_FORM");
                        }
                        ((ImageView) contentView.findViewById(imgViewId)).setImageBitmap(bitmap);
                    }
                    break;
                case ACTIVITY_REQUEST_SCAN_SERIAL:
                    // The scanner must return the serial under the "SerialSim" extra, or the field
                    // is left unchanged.
                    if (resultCode == Activity.RESULT_OK && data.hasExtra("SerialSim")) {
                        String serialSim = data.getStringExtra("SerialSim");
                        etNewSerial.setText(serialSim);
                    }
                    break;
            }
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
            new SaveBugLog().logBugByException(getActivity(), RestoreNumberResult.class.getSimpleName(), "onActivityResult: CROP_IMAGE_ACTIVITY_REQUEST_CODE", e.toString());
        }
    }

    /**
     * Turns a bitmap into JPEG bytes at quality 50 and then into Base64. Base64.DEFAULT inserts
     * line breaks into the string. A null bitmap or any failure gives an empty string.
     */
    public String encodeImageBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        try {
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bao);
            byte[] ba = bao.toByteArray();

            return Base64.encodeToString(ba, Base64.DEFAULT);
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
            new SaveBugLog().logBugByException(getActivity(), RestoreNumberResult.class.getSimpleName(), "encodeImageBitmap", e.toString());
            return "";
        }

    }

    private void doScanSerial() {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The shared serial is cleared before the scanner opens, so an earlier value is not left
        // behind.
        SharedData.getInstance().serial = "";
        final Intent intent = new Intent(getContext(), ReadBarcode.class);
        startActivityForResult(intent, ACTIVITY_REQUEST_SCAN_SERIAL);
    }

    /**
     * Runs one web-service call. The constructor shows a non-cancelable progress dialog, so the
     * task must be created on the UI thread. onPostExecute dismisses the dialog and shows the
     * outcome.
     */
    private class CallWSAsynTask extends AsyncTask<Object, Void, Integer> {
        private RequestGatewayWS req;
        private ProgressDialog progress;
        private Context context;

        CallWSAsynTask(Context context) {
            this.context = context;
            req = new RequestGatewayWS(context);
            progress = new ProgressDialog(context, R.style.MDealerProgressDialog);
            progress.setCanceledOnTouchOutside(false);
            progress.setCancelable(false);
            progress.setMessage(getString(R.string.loading));
            progress.show();
        }

        @Override
        protected Integer doInBackground(Object... arrayObject) {
            // Without a connection the task returns 0, which onPostExecute reports as a connection
            // error.
            if (Utils.hasConnection(context)) {
                Integer typeCall = (Integer) arrayObject[0];
                String logContent = "";
                // The search fragment's class name is passed as the parent name for the gateway
                // log.
                String parrent_name = FrgmtRestoreNumberSearch.class.getSimpleName();
                String text_qrcode_info = "doInBackground";
                String wsUrl = "https://apigw.example/apigw?wsdl";
                List<String> lstParam = new ArrayList<>();
                String wsMethod = "";
                try {
                    switch (typeCall) {
                        case WS_GET_LIST_REASON_RESTORE_NUMBER:
                            // These names are paired by index with arrayObject[1], arrayObject[2]
                            // and so on in the loop below.
                            lstParam = Arrays.asList("token", "dealerIsdn");
                            wsMethod = "getListReasonRestoreNumber";
                            break;
                        case WS_REQUEST_RESTORE_NUMBER:
                            wsMethod = "requestRestoreNumber";
                            RestoreNumber requestRestoreNumber = createRequestRestoreNumber();
                            // The request is serialized to XML and reshaped. Both wrapper elements
                            // are stripped and each image element is renamed lstImage, so
                            // <restoreNumber><isdn>..</isdn><lstImage><image>A</image><image>B</image></lstImage></restoreNumber>
                            // becomes <isdn>..</isdn><lstImage>A</lstImage><lstImage>B</lstImage>.
                            // replaceAll takes regexes, but these tags contain no special
                            // characters.
                            String logRestoreNumber = RequestGatewayWS.parseObjectToXML(requestRestoreNumber);
                            logRestoreNumber = logRestoreNumber.replaceAll("<restoreNumber>", "")
                                                                .replaceAll("</restoreNumber>", "")
                                                                .replaceAll("<lstImage>", "")
                                                                .replaceAll("</lstImage>", "")
                                                                .replaceAll("<image>", "<lstImage>")
                                                                .replaceAll("</image>", "</lstImage>");

                            req.addObject(logRestoreNumber);
                            // The log text lists the scalar fields and leaves out the image data.
                            logContent = "token" + ": " + Login.token + "," +
                                    "isdn" + ": " + requestRestoreNumber.getIsdn() + "," +
                                    "reasonId" + ": " + requestRestoreNumber.getReasonId() + "," +
                                    "subId" + ": " + requestRestoreNumber.getSubId() + "," +
                                    "serial" + ": " + requestRestoreNumber.getSerial() + "," +
                                    "dealerIsdn" + ": " + requestRestoreNumber.getDealerIsdn() + "," +
                                    "lstImage" + ": ";
                            break;
                    }
                    // For the restore call lstParam is empty, so no parameters are added here.
                    for (int i = 0; i < lstParam.size(); i++) {
                        req.addParam(lstParam.get(i), arrayObject[i + 1]);
                        // Builds text such as "token: t, dealerIsdn: d".
                        logContent += ((logContent.isEmpty() ? "" : ", ") + lstParam.get(i)) + ": " + arrayObject[i + 1].toString();
                    }

                    // Multiplying by the call type lets one Integer carry both facts. A send
                    // result of 1 yields 1 for the reason list and 2 for the restore, which the
                    // switch in onPostExecute matches. A send result of 0 yields 0 and is shown as
                    // a connection error.
                    return typeCall * req.sendRequestWSLog(context, wsUrl, wsMethod, parrent_name, Login.token, text_qrcode_info, logContent);

                } catch (Exception e) {
                    Log.e("Error: ", e.toString());
                    new SaveBugLog().logBugByException(getActivity(), RestoreNumberResult.class.getSimpleName(), "doInBackground", e.toString());
                }
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // The dialog is dismissed before the result is handled, so it closes even if handling
            // throws.
            progress.dismiss();
            try {
                String errorDes;
                if (result > 0) {
                    String messageGW = req.getErrorCodeGW();
                    String errorCode = req.getErrorCode();
                    String messageCode = req.getMessageCode();

                    // A localized text looked up by message code is preferred, and the gateway's
                    // description is the fallback when the lookup is empty.
                    errorDes = new GetServiceString().getMessage(getActivity(), messageCode);
                    if (errorDes == null || errorDes.equals("")) {
                        errorDes = req.getErrorDecription();
                    }


                    // Success requires both the gateway code and the error code to equal "0".
                    // Anything else shows the description as a warning, or a generic error when
                    // there is none.
                    if (messageGW != null && messageGW.equals("0") && errorCode != null && errorCode.equals("0")) {

                        switch (result) {
                            case WS_REQUEST_RESTORE_NUMBER:
                                AlertDialog.infoDialog(getActivity(), errorDes, new AlertDialog.DialogListener() {
                                    @Override
                                    public void onButtonClicked() {
                                        // Once the user acknowledges the success message, the
                                        // search fragment found by its class-name tag is
                                        // refreshed, and this screen is popped off the back stack.
                                        FragmentManager fragmentManager = getFragmentManager();
                                        Fragment fragmentSearch = fragmentManager.findFragmentByTag(FrgmtRestoreNumberSearch.class.getSimpleName());
                                        if (fragmentSearch instanceof FrgmtRestoreNumberSearch) {
                                            FrgmtRestoreNumberSearch frgmtS = (FrgmtRestoreNumberSearch) fragmentSearch;
                                            frgmtS.refreshData();
                                        }
                                        getFragmentManager().popBackStack();

                                    }
                                });
                                break;
                            case WS_GET_LIST_REASON_RESTORE_NUMBER:
                                // The spinner items are the reason names in list order, which
                                // keeps spinner indexes aligned with reasonRestoreList.
                                reasonRestoreList = req.parseXMLToListObject("reasonRestore", ReasonRestore.class);
                                List listReasonS = new ArrayList<String>();
                                for (ReasonRestore reasonRestore : reasonRestoreList) {
                                    listReasonS.add(reasonRestore.getName());
                                }
                                if (spReason.getItems() != null) {
                                    spReason.getItems().clear();
                                }
                                spReason.expand();
                                spReason.collapse();
                                spReason.setItems(listReasonS);
                                break;
                        }
                    } else if (errorDes != null && !errorDes.isEmpty()) {
                        AlertDialog.warningDialog(getActivity(), errorDes);
                    } else {
                        AlertDialog.infoDialog(getActivity(), getString(R.string.error_call_webservice));
                    }
                } else {
                    // Result 0 means no connection or a failure in the background step; a negative
                    // product means the service call itself failed.
                    errorDes = getString(result == 0 ? R.string.error_connect_internet : R.string.error_call_webservice);
                    AlertDialog.infoDialog(context, errorDes);
                }
            } catch (Exception e) {
                Log.e("Error: ", e.toString());
                new SaveBugLog().logBugByException(getActivity(), FrgmtRestoreNumberSearch.class.getSimpleName(), "onPostExecute", e.toString());
            }

        }
    }

    @Override
    public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
        // Any item counts as a choice, and position is not checked.
        if (view.getId() == R.id.spReason) {
            isNothingReasonSelected = false;

        }
    }

    /**
     * Creates an empty temp file named JPEG_<yyyyMMdd_HHmmss>_<random>.jpg in the public Pictures
     * directory and returns it. On any failure it logs and returns null instead of throwing.
     */
    private File createImageFile() throws IOException {
        try {
            // Create an image file name
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_";
            File storageDir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES);
            File image = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );

            // The path is kept with a "file:" prefix.
            mCurrentPhotoPath = "file:" + image.getAbsolutePath();
            return image;
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
            new SaveBugLog().logBugByException(getActivity(), RestoreNumberResult.class.getSimpleName(), "createImageFile", e.toString());
            return null;
        }

    }

    /**
     * Deletes the temporary camera file if it exists. Success or failure is only printed, and
     * photoFile keeps pointing at the deleted file.
     */
    public void deletePhoto() {
        try {
            if (photoFile != null && photoFile.exists()) {
                if (photoFile.delete()) {
                    System.out.println("file Deleted :" + photoFile.getAbsolutePath());
                } else {
                    System.out.println("file not Deleted :" + photoFile.getAbsolutePath());
                }
            }
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
            new SaveBugLog().logBugByException(getActivity(), RestoreNumberResult.class.getSimpleName(), "deletePhoto", e.toString());
        }

    }

    public void performCrop() {

        try {
            // The cropper gets a plain file URI for the camera output in photoFile.
            Uri resultUri = Uri.parse(photoFile.toURI().toString());
            Intent cropIntent = CropImage.activity(resultUri)
                    .getIntent(getActivity());
            startActivityForResult(cropIntent, CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
            new SaveBugLog().logBugByException(getActivity(), RestoreNumberResult.class.getSimpleName(), "performCrop", e.toString());
        }
    }

    /**
     * Starts the camera with output directed to a fresh temp file. If the file cannot be created,
     * photoFile is null and nothing is launched. On Android N and above the content URI also gets
     * a read-grant flag.
     */
    public void capture() {
        try {
            Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            try {
                photoFile = createImageFile();
            } catch (IOException e) {
            }
            if (photoFile != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        getFileUri(photoFile));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                startActivityForResult(intent, CAMERA_REQUEST);
            }
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
            new SaveBugLog().logBugByException(getActivity(), RestoreNumberResult.class.getSimpleName(), "capture", e.toString());
        }
    }

    /**
     * Returns a URI for the file. On Android N and above it goes through FileProvider using the
     * package name as authority, which must match a provider declared with that authority or
     * getUriForFile throws. Older versions use a plain file URI. A null file gives null.
     */
    public Uri getFileUri(File file) {
        if (file == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String authority = getActivity().getApplicationContext().getPackageName();
            return FileProvider.getUriForFile(getActivity(), authority, file);
        } else {
            return Uri.fromFile(file);
        }
    }

    /**
     * Shrinks each side to a third by integer division without filtering, e.g. 1000x750 becomes
     * 333x250. A side under 3 pixels becomes 0, which createScaledBitmap rejects with an
     * IllegalArgumentException.
     */
    public Bitmap scaleBitmapDown(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        return Bitmap.createScaledBitmap(bitmap, w / 3, h / 3, false);
    }
}
