/*
 * Lets the dealer photograph and crop the back of the ID, then submits a registration built from
 * shared state. onActivityResult runs twice per photo: first to hand the captured image to the
 * cropper, then to show the crop, keep its Base64 form in idBackEncode and enable submit. Submit
 * asks for confirmation, builds the XML body in createRequest and runs CallWSAsynTask, which shows
 * progress, calls the gateway off the main thread and reports the outcome in a dialog. On success
 * it opens MainActivity and closes the registration screens.
 */
package com.alnerix.mdealer.registerSubStep;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.alnerix.mdealer.BO.Image;
import com.alnerix.mdealer.BO.RegisterSubBean;
import com.alnerix.mdealer.BO.RegisterSubRequest;
import com.alnerix.mdealer.Log.SaveBugLog;
import com.alnerix.mdealer.MainActivity;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.common.SharedData;
import com.alnerix.mdealer.login.Login;
import com.alnerix.mdealer.utils.AlertDialog;
import com.alnerix.mdealer.utils.CameraUtils;
import com.alnerix.mdealer.utils.GetServiceString;
import com.alnerix.mdealer.utils.Utils;
import com.alnerix.ws.RequestGatewayWS;
import com.theartofdev.edmodo.cropper.CropImage;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.util.ArrayList;

/**
 * Last step of a new customer's registration: the back of the ID is photographed, then the
 * customer read in RegisterSubStepFour is registered with both sides of the ID.
 */
public class RegisterSubStepFourBackSide extends CameraUtils implements View.OnClickListener {
    private ImageView imageView_idCard;
    private Button btn_submit;
    /**
     * Empty until a crop is encoded in onActivityResult, which is also where submit is enabled.
     */
    private String idBackEncode = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.register_sub_step_four_back_side, container, false);
        imageView_idCard = (ImageView) view.findViewById(R.id.imageView_idCard);
        btn_submit = (Button) view.findViewById(R.id.btn_submit);
        imageView_idCard.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        // The back arrow and its label both run the activity's back handling.
        view.findViewById(R.id.imageView_back).setOnClickListener(this);
        view.findViewById(R.id.textView_back).setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rewritten on every resume, including the return from the camera and crop screens.
        SharedData.getInstance().register_saveBack = 3;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageView_idCard:
                capture();
                break;
            case R.id.btn_submit:
                showConfirmRegister();
                break;
            case R.id.imageView_back:
            case R.id.textView_back:
                getActivity().onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled camera or crop leaves the shown photo and idBackEncode as they were.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        try {
            // Request 1888 leads to performCrop, and the cropper's own request code then brings
            // the cropped image back here.
            if (requestCode == 1888) {
                performCrop();
            } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                Bitmap bitmap = croppedBitmap(data);
                imageView_idCard.setImageBitmap(bitmap);
                // The encoded string, not the bitmap, is what createRequest sends as BACK_SIDE.
                idBackEncode = encodeImageBitmap(bitmap);
                btn_submit.setEnabled(true);
                btn_submit.setBackground(getResources().getDrawable(R.drawable.button_pressed_events));
            }
        } catch (Exception e) {
            // Failures are logged locally and through SaveBugLog, and nothing is shown to the
            // user.
            Log.e("Error: ", e.toString());
            new SaveBugLog().logBugByException(getActivity(), "RegisterSubStepFourBackSide", "onActivityResult", e.toString());
        }
    }

    private void showConfirmRegister() {
        new LovelyStandardDialog(getActivity(), R.style.TintTheme)
                .setTopColorRes(R.color.main_darker_color)
                .setIcon(R.drawable.ic_action_about)
                .setCancelable(false)
                .setTitle(R.string.notification)
                .setMessage(R.string.confirm_register_sub)
                .setPositiveButton(R.string.yes, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // createRequest returns an empty string on any exception, which is how a
                        // failed build reaches this check.
                        String request = createRequest();
                        if (request.isEmpty()) {
                            AlertDialog.infoDialog(getActivity(), getString(R.string.error_call_webservice));
                            return;
                        }
                        // The task's constructor shows the progress dialog, so the task is built
                        // here on the main thread.
                        new CallWSAsynTask().execute(request);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Same body as RegisterSubStepConfirm's request, with both sides of the ID as lstImage
     * elements.
     */
    private String createRequest() {
        try {
            SharedData data = SharedData.getInstance();
            // Only the first entry is read; if it is missing, the exception ends in the
            // empty-string return.
            RegisterSubBean regInfo = data.subInfoRegister.get(0);
            RegisterSubRequest obj = new RegisterSubRequest();
            // An empty isdn or serial is set as null rather than as an empty string.
            obj.setIsdn(data.isdn != null && !data.isdn.isEmpty() ? data.isdn : null);
            obj.setSerial(data.serial != null && !data.serial.isEmpty() ? data.serial : null);
            // Dealer number from the app's preferences, or the empty string if none was saved.
            obj.setDealerIsdn(getActivity().getSharedPreferences("0", Context.MODE_PRIVATE).getString("1", ""));
            obj.setToken(Login.token);
            obj.setIdType(regInfo.getIdType());
            obj.setFullName(regInfo.getFullName());
            obj.setIdNumber(regInfo.getIdNumber());
            obj.setDob(regInfo.getDob());
            ArrayList<Image> lstImage = new ArrayList<Image>();
            // The front image was encoded in an earlier step and carried in the bean; the back is
            // the one taken here.
            lstImage.add(new Image(regInfo.getIdFrontEncode(), "FRONT_SIDE"));
            lstImage.add(new Image(idBackEncode, "BACK_SIDE"));
            obj.setLstImage(lstImage);

            // The text rewrites flatten the serialized object so each image becomes its own
            // lstImage element. For example,
            // <registerSubRequest>…<lstImage><image>A</image><image>B</image></lstImage></registerSubRequest>
            // becomes …<lstImage>A</lstImage><lstImage>B</lstImage>.
            String xml = new RequestGatewayWS(getActivity()).parseObjectToXML(obj);
            // The wrapper tags must be removed before image is renamed, or the new lstImage tags
            // would be stripped as well.
            xml = xml.replaceAll("<lstImage>", "");
            xml = xml.replaceAll("</lstImage>", "");
            xml = xml.replaceAll("<registerSubRequest>", "");
            xml = xml.replaceAll("</registerSubRequest>", "");
            xml = xml.replaceAll("<image>", "<lstImage>");
            xml = xml.replaceAll("</image>", "</lstImage>");
            return xml;
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
            new SaveBugLog().logBugByException(getActivity(), "RegisterSubStepFourBackSide", "createRequest", e.toString());
            return "";
        }
    }

    /**
     * Maps the int from sendRequestWSLog to a dialog. Above zero, the gateway and service codes
     * are read; zero means offline or an exception; below zero is a call error.
     */
    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {
        /**
         * Set when the task is built, so act is the fragment's activity at that moment and is used
         * for the whole call.
         */
        private Activity act = getActivity();
        private RequestGatewayWS req = new RequestGatewayWS(act);
        private ProgressDialog progress = new ProgressDialog(act);

        public CallWSAsynTask() {
            progress.setCanceledOnTouchOutside(false);
            // Back can dismiss the dialog but does not cancel the task, so onPostExecute still
            // runs.
            progress.setCancelable(true);
            progress.setMessage(getString(R.string.loading));
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            // Stays 0 when offline or when the call throws, and both cases show the connection
            // message.
            int result = 0;
            if (Utils.hasConnection(act)) {
                try {
                    req.addObject(params[0]);
                    SharedData data = SharedData.getInstance();
                    // Descriptive text passed along with the call, built from the current serial
                    // and isdn.
                    String desc = "serial: " + data.serial + ", isdn: " + data.isdn;
                    result = req.sendRequestWSLog(act, "https://apigw.operator.example/apigw?wsdl",
                            "updateInfoByNewCustMulti", "RegisterSubStepFourBackSide", Login.token, "doInBackground", desc);
                } catch (Exception e) {
                    Log.e("Error: ", e.toString());
                    new SaveBugLog().logBugByException(act, "RegisterSubStepFourBackSide", "doInBackground", e.toString());
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Dismissed first, so each outcome dialog appears without the progress dialog over it.
            progress.dismiss();
            try {
                if (result > 0) {
                    String errorGW = req.getErrorCodeGW();
                    String errorCode = req.getErrorCode();
                    // The message is looked up from the service's message code and is used for
                    // both success and failure.
                    String mess = new GetServiceString().getMessage(act, req.getMessageCode());
                    // Success needs the gateway code and the service code both equal to "0"; a
                    // null in either counts as failure.
                    if (errorGW != null && errorGW.equals("0") && errorCode != null && errorCode.equals("0")) {
                        new LovelyStandardDialog(act, R.style.TintTheme)
                                .setTopColorRes(R.color.main_darker_color)
                                .setIcon(R.drawable.ic_action_about)
                                .setCancelable(false)
                                .setTitle(R.string.notification)
                                .setMessage(mess)
                                .setPositiveButton(R.string.ok, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // MainActivity is started before finishAffinity closes
                                        // this activity and those below it in the task with the
                                        // same affinity, so back does not return to the
                                        // registration steps.
                                        act.startActivity(new Intent(act, MainActivity.class));
                                        act.finishAffinity();
                                    }
                                }).show();
                    } else if (mess != null && !mess.isEmpty()) {
                        // Failure with a service message shows it as a warning; without one, the
                        // generic call error is shown.
                        AlertDialog.warningDialog(act, mess);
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
                new SaveBugLog().logBugByException(act, "RegisterSubStepFourBackSide", "onPostExecute", e.toString());
            }
        }
    }
}
