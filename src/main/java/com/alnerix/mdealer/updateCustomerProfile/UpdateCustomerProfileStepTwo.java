/*
 * Runs the second step of a customer profile update: it collects three ID photos (front, back and
 * with face), then submits the profile to the gateway. When the view is created it loads the
 * shared CustomerProfile and the dealer number. Tapping a photo slot records which slot started
 * the camera, and onActivityResult crops, recompresses and stores the picture on the profile and
 * in SharedData. The update button checks that all three slots hold photos, and doSubmit then
 * builds an XML request and runs CallWSAsynTask as call "1". onPostExecute either chains call "2"
 * with the returned transaction id or opens VerifyOTP, and on success both paths return to
 * MainActivity. The static mCustomer, mDealerIsdn and act are the state that the fragment methods
 * and the inner task share.
 */
package com.alnerix.mdealer.updateCustomerProfile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnerix.mdealer.BO.CustomerProfile;
import com.alnerix.mdealer.BO.Image;
import com.alnerix.mdealer.BO.ProfileBean;
import com.alnerix.mdealer.BO.UpdateCustomerProfileRequest;
import com.alnerix.mdealer.InternetDetection.ConnectionDetector;
import com.alnerix.mdealer.Log.SaveBugLog;
import com.alnerix.mdealer.MainActivity;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.common.SharedData;
import com.alnerix.mdealer.database.Profile;
import com.alnerix.mdealer.login.Login;
import com.alnerix.mdealer.utils.AlertDialog;
import com.alnerix.mdealer.utils.CameraUtils;
import com.alnerix.mdealer.utils.GetServiceString;
import com.alnerix.mdealer.utils.Utils;
import com.alnerix.mdealer.verify.VerifyOTP;
import com.alnerix.ws.RequestGatewayWS;
import com.theartofdev.edmodo.cropper.CropImage;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class UpdateCustomerProfileStepTwo extends CameraUtils implements View.OnClickListener {

    /**
     * Request code for starting VerifyOTP; onActivityResult matches it and, on RESULT_OK, replaces
     * the task stack with MainActivity.
     */
    public static final int UPDATE_CUS_INFO_VERRIFY = 1;

    private Button btn_update;

    private ImageView imageView_front_picture, imageView_back_picture, imageView_with_face_picture, imageView_back;
    private TextView textView_back;

    /**
     * Filled from the shared profile in onCreateView and only used there to restore photos already
     * taken, for example after returning to this step.
     */
    private Bitmap imageFrontBitmap, imageBackBitmap, imageWithFaceBitmap;

    /**
     * The latest cropped and recompressed picture; onActivityResult stores it in whichever slot
     * viewInvokeCamera names.
     */
    private Bitmap bitmapPicture;

    /**
     * Static, so createRequest and CallWSAsynTask read the same profile instance that onCreateView
     * took from SharedData and onActivityResult updates.
     */
    static CustomerProfile mCustomer;
    /**
     * The dealer's own number, read from the first stored profile and sent as dealerIsdn in both
     * the request and the log string.
     */
    static String mDealerIsdn;

    /**
     * Set in onCreateView; the inner task uses it to build RequestGatewayWS, check connectivity
     * and start VerifyOTP.
     */
    public static Activity act;
    ProgressDialog progressDialog;

    /**
     * Resource id of the image view whose tap started the current capture. It stays -1 until a
     * slot is tapped, and a crop result while it is -1 matches no switch case, so the picture is
     * then stored on no slot.
     */
    private int viewInvokeCamera = -1;

    //Internet detection
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    /**
     * Keeps internet_Detection from stacking dialogs: true while the no-internet dialog is open,
     * reset when its OK button is pressed.
     */
    boolean isOnDailog = false;

    private final String className = this.getClass().getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.update_customer_profile_step_two, container, false);
        // cd must exist before internet_Detection runs a few lines below, since that method reads
        // it.
        cd = new ConnectionDetector(getActivity());
        act = getActivity();
        // One dialog covers the whole submit chain: doSubmit shows it and only onPostExecute
        // branches dismiss it, so it stays up across the chained second call.
        progressDialog = new ProgressDialog(act);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getString(R.string.loading));

        // Check Internet Connection
        internet_Detection();

        btn_update = (Button) v.findViewById(R.id.btn_update);
        imageView_front_picture = (ImageView) v.findViewById(R.id.imageView_front_picture);
        imageView_back_picture = (ImageView) v.findViewById(R.id.imageView_back_picture);
        imageView_with_face_picture = (ImageView) v.findViewById(R.id.imageView_with_face_picture);

        imageView_back = (ImageView) v.findViewById(R.id.imageView_back);
        textView_back = (TextView) v.findViewById(R.id.textView_back);

        btn_update.setOnClickListener(this);
        imageView_back.setOnClickListener(this);
        textView_back.setOnClickListener(this);
        imageView_front_picture.setOnClickListener(this);
        imageView_back_picture.setOnClickListener(this);
        imageView_with_face_picture.setOnClickListener(this);

        SharedData sharedData = SharedData.getInstance();
        // Takes the profile that the earlier step left in SharedData; each image that is still
        // null leaves its view on the drawable set by the layout.
        mCustomer = sharedData.customerProfile;
        imageFrontBitmap = mCustomer.getFrontImage();
        imageBackBitmap = mCustomer.getBackImage();
        imageWithFaceBitmap = mCustomer.getWithFaceImage();
        if (imageFrontBitmap != null) {
            imageView_front_picture.setImageBitmap(imageFrontBitmap);
        }

        if (imageBackBitmap != null) {
            imageView_back_picture.setImageBitmap(imageBackBitmap);
        }

        if (imageWithFaceBitmap != null) {
            imageView_with_face_picture.setImageBitmap(imageWithFaceBitmap);
        }

        // get(0) takes the first stored profile; an empty list throws IndexOutOfBoundsException
        // here.
        ProfileBean profile = new Profile(getActivity()).getAllProfileLst().get(0);
        mDealerIsdn = profile.getIsdn();

        return v;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_update:
                // A slot whose drawable has the same constant state as take_picture_icon counts as
                // a missing photo; if any of the three is missing, the user gets the "take 3
                // photos" dialog and nothing is sent.
                if (imageView_front_picture.getDrawable().getConstantState().
                        equals(getResources().getDrawable(R.drawable.take_picture_icon).getConstantState()) ||
                        imageView_back_picture.getDrawable().getConstantState().
                                equals(getResources().getDrawable(R.drawable.take_picture_icon).getConstantState()) ||
                        imageView_with_face_picture.getDrawable().getConstantState().
                                equals(getResources().getDrawable(R.drawable.take_picture_icon).getConstantState())) {
                    AlertDialog.infoDialog(getActivity(), getString(R.string.please_take_enough_3_photos));
                } else {
                    doSubmit();
                }
                break;
            case R.id.imageView_front_picture:
                // Remember the slot before capture() so the crop result is written to this view
                // and to the matching profile fields.
                viewInvokeCamera = R.id.imageView_front_picture;
                capture();
                break;
            case R.id.imageView_back_picture:
                viewInvokeCamera = R.id.imageView_back_picture;
                capture();
                break;
            case R.id.imageView_with_face_picture:
                viewInvokeCamera = R.id.imageView_with_face_picture;
                capture();
                break;
            case R.id.imageView_back:
            case R.id.textView_back:
                // Both the back arrow and its label delegate to the activity's normal back
                // handling.
                getActivity().onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets update_saveBack to 1 in shared state every time this step comes back to the
        // foreground.
        SharedData.getInstance().update_saveBack = 1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results are acted on for camera, crop and OTP; a cancelled capture or
        // verification leaves everything unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1888) { // camera request
                try {
                    // The raw camera shot is passed to the cropper, whose result comes back below
                    // under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                    performCrop();
                } catch (Exception e) {
                    Log.e("Error: ", e.toString());
                    new SaveBugLog().logBugByException(act, className, "onActivityResult: CAMERA_REQUEST", e.toString());
                }
            } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                try {
                    bitmapPicture = croppedBitmap(data);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // The bitmap is compressed to JPEG at quality 20 and then decoded again, so
                    // the displayed bitmap has the same reduced quality as the encoded data that
                    // is sent. The original bitmap is recycled only after its bytes are extracted,
                    // and it must not be used after that.
                    bitmapPicture.compress(Bitmap.CompressFormat.JPEG, 20, out);
                    byte[] compressBytes = out.toByteArray();
                    bitmapPicture.recycle();
                    bitmapPicture = BitmapFactory.decodeByteArray(compressBytes, 0, compressBytes.length);
                    SharedData sharedData = SharedData.getInstance();

                    switch (viewInvokeCamera) {
                        case R.id.imageView_front_picture:
                            // The encoded string is what createRequest sends, while the bitmap is
                            // kept for redisplay; both must be set so the two stay in step.
                            mCustomer.setEncodeFrontImage(encodeImageBitmap(bitmapPicture));
                            mCustomer.setFrontImage(bitmapPicture);
                            imageView_front_picture.setImageBitmap(bitmapPicture);
                            break;
                        case R.id.imageView_back_picture:
                            mCustomer.setEncodeBackImage(encodeImageBitmap(bitmapPicture));
                            mCustomer.setBackImage(bitmapPicture);
                            imageView_back_picture.setImageBitmap(bitmapPicture);
                            break;
                        case R.id.imageView_with_face_picture:
                            mCustomer.setEncodeWithFaceImage(encodeImageBitmap(bitmapPicture));
                            mCustomer.setWithFaceImage(bitmapPicture);
                            imageView_with_face_picture.setImageBitmap(bitmapPicture);
                            break;
                    }
                    // mCustomer came from SharedData, but reassigning it here keeps the shared
                    // reference pointing at the updated profile.
                    sharedData.customerProfile = mCustomer;
                } catch (Exception e) {
                    Log.e("Error: ", e.toString());
                    new SaveBugLog().logBugByException(act, className, "onActivityResult: CROP_IMAGE_ACTIVITY_REQUEST_CODE", e.toString());
                }
            } else if (requestCode == UPDATE_CUS_INFO_VERRIFY) { // back from verified otp
                // Reached after VerifyOTP returns OK; finishAffinity clears this flow so back does
                // not return to it.
                getActivity().startActivity(new Intent(getActivity(), MainActivity.class));
                getActivity().finishAffinity();
            }
        } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
            // A crop error is only logged; no dialog is shown and the slot keeps its previous
            // picture.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            Exception error = result.getError();
            new SaveBugLog().logBugByException(act, className, "onActivityResult: CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE", error.toString());
        }
    }

    /**
     * When offline, internet_Detection shows its dialog and nothing else happens: no progress
     * dialog and no request. Otherwise the XML is built on a worker thread and CallWSAsynTask
     * starts with type "1", the accountUpgradeInfo call.
     */
    public void doSubmit() {
        try {
            if (internet_Detection()) {
                progressDialog.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String request = createRequest();
                        new CallWSAsynTask().execute("1", request);
                    }
                }).start();
            }
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
            new SaveBugLog().logBugByException(getActivity(), "UpdateCustomerProfileTwo", "doSubmit", e.toString());
        }
    }

    /**
     * First-call form: no transaction id and an empty OTP.
     */
    public String createRequest() {
        return createRequest(null, null);
    }

    /**
     * Used for the chained accountUpgrade call when no OTP is required.
     */
    public String createRequest(String transId) {
        return createRequest(transId, null);
    }

    /**
     * Copies the profile into UpdateCustomerProfileRequest and serialises it to XML. A null otp
     * becomes an empty string, and a null transId leaves the transaction id unset. On any
     * exception it logs and returns "", which the task then sends as is.
     */
    public String createRequest(String transId, String otp) {
        String requestString = "";
        try {
            String phoneNumberRequest = mCustomer.getPhoneNumber();
            String fullNameRequest = mCustomer.getFullName();
            String dobRequest = mCustomer.getDob();
            String genderRequest = mCustomer.getGender();
            String idTypeRequest = mCustomer.getIdType();
            String idNumberRequest = mCustomer.getIdNumber();
            String encodeFrontImageRequest = mCustomer.getEncodeFrontImage();
            String encodeBackImageRequest = mCustomer.getEncodeBackImage();
            String encodeWithFaceImageRequest = mCustomer.getEncodeWithFaceImage();

            UpdateCustomerProfileRequest request = new UpdateCustomerProfileRequest();
            request.setName(fullNameRequest);
            request.setSex(genderRequest);
            request.setBirthDay(dobRequest);
            request.setToken(Login.token);
            request.setIsdn(phoneNumberRequest);
            request.setIdType(idTypeRequest);
            request.setIdNo(idNumberRequest);
            request.setDealerIsdn(mDealerIsdn);
            request.setOtp(otp == null ? "" : otp);
            if (transId != null) {
                request.setTransId(transId);
            }

            // The three images always go in the order FRONT_SIDE, BACK_SIDE, WITH_FACE_SIDE, each
            // carrying the encoded string stored by onActivityResult.
            ArrayList<Image> lstImage = new ArrayList<Image>();
            Image image1 = new Image();
            image1.setName("FRONT_SIDE");
            image1.setData(encodeFrontImageRequest);
            lstImage.add(image1);

            Image image2 = new Image();
            image2.setName("BACK_SIDE");
            image2.setData(encodeBackImageRequest);
            lstImage.add(image2);

            Image image3 = new Image();
            image3.setName("WITH_FACE_SIDE");
            image3.setData(encodeWithFaceImageRequest);
            lstImage.add(image3);

            request.setLstImage(lstImage);
            RequestGatewayWS rqGW = new RequestGatewayWS(getActivity());
            // Reshapes the serialised XML by dropping the root and list wrapper tags and renaming
            // each image element to lstImage. For example, root>lstImage>image A, image B becomes
            // lstImage A, lstImage B as plain sibling elements. The patterns contain no regex
            // metacharacters, so replaceAll acts as a literal replacement here.
            requestString = rqGW.parseObjectToXML(request).replaceAll("<lstImage>", "").replaceAll("</lstImage>", "")
                    .replaceAll("<updateCustomerProfileRequest>", "").replaceAll("</updateCustomerProfileRequest>", "")
                    .replaceAll("<image>", "<lstImage>").replaceAll("</image>", "</lstImage>");
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
            new SaveBugLog().logBugByException(getActivity(), "UpdateCustomerProfileTwo", "createRequest", e.toString());
        }
        return requestString;
    }

    public void showMessage(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Internet detection
     *
     * @return true if connected to the internet
     */
    public boolean internet_Detection() {
        try {
            // Returns true only when connected. Otherwise it shows one non-cancelable dialog if
            // none is open, and it also returns false after a caught exception.
            isInternetPresent = cd.isConnectingToInternet();
            if (isInternetPresent) return true;
            else {
                if (!isOnDailog) {
                    new LovelyStandardDialog(getActivity(), R.style.TintTheme)
                            .setTopColorRes(R.color.main_darker_color)
                            .setIcon(R.drawable.ic_action_about)
                            .setCancelable(false)
                            .setTitle(R.string.notification)
                            .setMessage(R.string.internet_connection_failed)
                            .setPositiveButton(R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    isOnDailog = false;
                                }
                            })
                            .show();
                    // Set right after show so repeated checks while the dialog is open do not open
                    // another.
                    isOnDailog = true;
                }
            }
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
            new SaveBugLog().logBugByException(getActivity(), "UpdateCustomerProfileTwo", "internet_Detection", e.toString());
        }
        return false;
    }

    /**
     * Call webservice
     *
     */
    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {

        /**
         * One gateway client per task; onPostExecute reads the response fields from this same
         * instance, so each task keeps its own parse results.
         */
        private RequestGatewayWS req;

        public CallWSAsynTask() {
            req = new RequestGatewayWS(act);
        }

        @Override
        protected Integer doInBackground(String... k) {
            // Encodes the outcome for onPostExecute. It is 0 for no connection or an exception,
            // and for a known type it is the type number times the value returned by
            // sendRequestWSLog. An unknown type gives its negation. For example, type "1" with a
            // return of 1 gives 1, a return of 0 gives 0 and a return of -1 gives -1.
            int result = 0;
            if (Utils.hasConnection(act)) {
                result = Integer.parseInt(k[0]);
                try {
                    String params = "";
                    switch (result) {
                        case 1: // send request for case 1
                            req.addObject(k[1]);
                            // Readable field list passed to sendRequestWSLog for logging; the
                            // image data is left out.
                            params = ",birthDay: " + mCustomer.getDob()
                                    + ",dealerIsdn: " + mDealerIsdn
                                    + ",idNo: " + mCustomer.getIdNumber()
                                    + ",idType: " + mCustomer.getIdType()
                                    + ",isdn: " + mCustomer.getPhoneNumber()
                                    + ",name: " + mCustomer.getFullName()
                                    + ",sex: " + mCustomer.getGender()
                                    + ",token: " + Login.token;
                            // First call, accountUpgradeInfo; its response decides whether an OTP
                            // is needed and supplies the transaction id.
                            result *= req.sendRequestWSLog(getActivity(), "https://apigw.gateway.example/apigw?wsdl", "accountUpgradeInfo", "UpdateCustomerProfileTwo",
                                    Login.token, "doInBackground", params);
                            break;
                        case 2: // send request for case 2
                            // Starts the accountUpgrade call from an empty parameter list before
                            // adding the XML request.
                            req.clearParams();
                            req.addObject(k[1]);
                            params = ",birthDay: " + mCustomer.getDob()
                                    + ",dealerIsdn: " + mDealerIsdn
                                    + ",idNo: " + mCustomer.getIdNumber()
                                    + ",idType: " + mCustomer.getIdType()
                                    + ",isdn: " + mCustomer.getPhoneNumber()
                                    + ",name: " + mCustomer.getFullName()
                                    + ",sex: " + mCustomer.getGender()
                                    + ",token: " + Login.token;
                            // A third argument is added as a further parameter and appended to the
                            // log string as otp.
                            if (k.length == 3) {
                                req.addObject(k[2]);
                                params += ",otp: " + k[2];
                            }
                            result *= req.sendRequestWSLog(getActivity(), "https://apigw.gateway.example/apigw?wsdl", "accountUpgrade", "UpdateCustomerProfileTwo",
                                    Login.token, "doInBackground", params);
                            break;
                        default:
                            result = -result;
                            break;
                    }

                } catch (Exception e) {
                    Log.e("Error: ", e.toString());
                    new SaveBugLog().logBugByException(getActivity(), "UpdateCustomerProfileTwo", "doInBackground", e.toString());
                    result = 0;
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            try {
                // success
                if (result > 0) {
                    // get string from response
                    String errorCodeGW = req.getErrorCodeGW();
                    String errorCode = req.getErrorCode();
                    String messageCode = req.getMessageCode();
                    String transId = req.getTransactionId();
                    String otpTypeStr = req.getRequiredOTP();
                    // A null requiredOTP becomes -1, which case 1 treats as an error. A
                    // non-numeric value throws and is caught and logged below.
                    int otpType = otpTypeStr == null ? -1 : Integer.parseInt(otpTypeStr);

                    // get messageDescription
                    GetServiceString service = new GetServiceString();
                    // Prefers the app's localized text for messageCode and falls back to the
                    // gateway's own error description when that is missing or empty.
                    String messageDescription = service.getMessage(getActivity(), messageCode);
                    if (messageDescription == null || messageDescription.equals("")) {
                        messageDescription = req.getErrorDecription();
                    }

                    // Success needs both the gateway code and the service code to equal "0"; a
                    // null code counts as an error.
                    if (errorCodeGW == null || !errorCodeGW.equals("0") || errorCode == null || !errorCode.equals("0")) {
                        // gateway or service returned an error
                        progressDialog.dismiss();
                        if (messageDescription != null && !messageDescription.isEmpty()) {
                            if ("3".equals(errorCode)) {
                                new AlertDialog().warningDialog(getActivity(), messageDescription);
                            }
                            //other error
                            else {
                                new AlertDialog().warningDialog(getActivity(), messageDescription);
                            }
                        }
                        //have not get messageDescription
                        else {
                            new AlertDialog().infoDialog(getActivity(), getString(R.string.error_call_webservice));
                        }
                    } else {
                        // Result 1 follows the accountUpgradeInfo call and 2 follows
                        // accountUpgrade, when the send returned 1.
                        switch (result) {
                            case 1:
                                // 0: no OTP required, 1: OTP required
                                if (otpType == 0) {
                                    // No OTP needed: the progress dialog stays shown and a new
                                    // task sends accountUpgrade with the transaction id from the
                                    // first response.
                                    String request = createRequest(transId);
                                    new CallWSAsynTask().execute("2", request);
                                } else if (otpType == 1) {
                                    progressDialog.dismiss();
                                    Intent intent = new Intent(act.getApplicationContext(), VerifyOTP.class);
                                    intent.putExtra("INTENT_TRANSID", transId);
                                    // OTP needed: VerifyOTP receives the transaction id, and its
                                    // result returns to onActivityResult under
                                    // UPDATE_CUS_INFO_VERRIFY.
                                    startActivityForResult(intent, UPDATE_CUS_INFO_VERRIFY);
                                } else {
                                    progressDialog.dismiss();
                                    new AlertDialog().infoDialog(getActivity(), getString(R.string.error_call_webservice));
                                }
                                break;

                            case 2:
                                progressDialog.dismiss();
                                // The success text is formatted with the customer's phone number.
                                String successMessage = String.format(getString(R.string.update_customer_profile_success), mCustomer.getPhoneNumber());
                                new LovelyStandardDialog(getActivity(), R.style.TintTheme)
                                        .setTopColorRes(R.color.main_darker_color)
                                        .setIcon(R.drawable.ic_action_about)
                                        .setCancelable(false)
                                        .setTitle(R.string.notification)
                                        .setMessage(successMessage)
                                        .setPositiveButton(R.string.ok, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Confirming the success dialog replaces the whole
                                                // task stack with MainActivity.
                                                getActivity().startActivity(new Intent(getActivity(), MainActivity.class));
                                                getActivity().finishAffinity();
                                                isOnDailog = false;
                                            }
                                        })
                                        .show();
                                break;
                        }
                    }
                } else {
                    progressDialog.dismiss();
                    // 0 means no connection or an exception in doInBackground; a negative value
                    // means a failed send or an unknown request type.
                    if (Integer.valueOf(result) == 0) {
                        new AlertDialog().infoDialog(getActivity(), getString(R.string.error_connect_internet));
                    }
                    //call failed
                    else {
                        new AlertDialog().infoDialog(getActivity(), getString(R.string.error_call_webservice));
                    }
                }

            } catch (Exception e) {
                Log.e("Error: ", e.toString());
                new SaveBugLog().logBugByException(getActivity(), "UpdateCustomerProfileTwo", "onPostExecute", e.toString());
            }
        }
    }
}
