/*
 * Lets the user enter a phone number and request a verification code for it from a gateway
 * webservice, sending the number together with the serial of the first stored profile. A click on
 * next checks connectivity, validates the trimmed number with CheckSIM, reads the serial and
 * starts CallWSAsynTask. The task shows a progress dialog as soon as it is built and runs the
 * request in the background. On a success response it opens VerifyCode with the number and the
 * simple name of ProfileDetail; other outcomes show a warning or info dialog. Exceptions in each
 * step are logged through SaveBugLog and not rethrown.
 */
package com.alnerix.mdealer.updateSimProfile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnerix.mdealer.BO.ProfileBean;
import com.alnerix.mdealer.InternetDetection.ConnectionDetector;
import com.alnerix.mdealer.Log.SaveBugLog;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.database.Profile;
import com.alnerix.mdealer.login.Login;
import com.alnerix.mdealer.profileDetail.ProfileDetail;
import com.alnerix.mdealer.utils.AlertDialog;
import com.alnerix.mdealer.utils.CheckSIM;
import com.alnerix.mdealer.utils.GetServiceString;
import com.alnerix.mdealer.utils.Utils;
import com.alnerix.mdealer.verify.VerifyCode;
import com.alnerix.ws.RequestGatewayWS;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.util.List;

public class UpdateSIMProfile extends Activity implements View.OnClickListener {
    /**
     * Built in onCreate before the first internet_Detection call, which dereferences it.
     */
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    /**
     * This holds the most recently created instance until it is destroyed. CallWSAsynTask builds
     * its request and progress dialog from it, so onCreate must set it before any task starts.
     */
    public static Activity act;
    private Button btn_next;
    private EditText editText_phone_number;
    private TextView textView_phoneNumber_notify;
    private TextView textView_back;
    private ImageView imageView_back;
    /**
     * Guards against stacking no-internet dialogs. It is set once a dialog is shown and cleared
     * only by that dialog's OK button.
     */
    boolean isOnDailog = false;
    Profile profile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_sim_profile);
        cd = new ConnectionDetector(getApplicationContext());
        act = this;
        // The result is ignored here; the call only serves to show the no-internet dialog at
        // start-up when offline.
        internet_Detection();
        editText_phone_number = (EditText) findViewById(R.id.editText_phone_number);
        textView_phoneNumber_notify = (TextView) findViewById(R.id.textView_phoneNumber_notify);
        btn_next = (Button) findViewById(R.id.btn_next);
        textView_back = (TextView) findViewById(R.id.textView_back);
        imageView_back = (ImageView) findViewById(R.id.imageView_back);
        btn_next.setOnClickListener(this);
        textView_back.setOnClickListener(this);
        imageView_back.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Clears the static reference only if it still points to this instance, so a newer
        // instance that already replaced it keeps its reference.
        if (act == this) {
            act = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_next:
                // When offline, internet_Detection shows the dialog itself and doNext is skipped.
                if (internet_Detection()) {
                    doNext();
                }
                break;
            case R.id.imageView_back:
                onBackPressed();
                break;
            case R.id.textView_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Validates the trimmed input before any request. Empty input shows the notify text with
     * whatever text it currently holds, which may be the invalid_isdn message from an earlier
     * attempt.
     */
    public void doNext() {
        try {
            String isdn = editText_phone_number.getText().toString().trim();
            if (!isdn.equals("")) {
                CheckSIM checkSIM = new CheckSIM();
                if (checkSIM.checkPrefix(isdn)) {
                    textView_phoneNumber_notify.setVisibility(View.GONE);
                    next(isdn);
                } else {
                    textView_phoneNumber_notify.setText(getResources().getString(R.string.invalid_isdn));
                    textView_phoneNumber_notify.setVisibility(View.VISIBLE);
                    editText_phone_number.requestFocus();
                }
            } else {
                textView_phoneNumber_notify.setVisibility(View.VISIBLE);
                editText_phone_number.requestFocus();
            }

        } catch (Exception ex) {
            Log.e("Error: ", ex.toString());
            new SaveBugLog().logBugByException(UpdateSIMProfile.this, "UpdateSIMProfile", "doNext", ex.toString());
        }
    }

    /**
     * Takes the serial from the first stored profile only. An empty profile list shows
     * error_get_serial and sends no request. The "1" selects function type 1 in doInBackground.
     */
    public void next(String newNum) {
        try {
            Profile profile = new Profile(getApplicationContext());
            List<ProfileBean> listProfile = profile.getAllProfileLst();
            if (!listProfile.isEmpty()) {
                String serial = listProfile.get(0).getSerial();
                new CallWSAsynTask().execute("1", newNum, serial);
            } else {
                new AlertDialog();
                AlertDialog.warningDialog(UpdateSIMProfile.this, getString(R.string.error_get_serial));
            }
        } catch (Exception ex) {
            Log.e("Error: ", ex.toString());
            new SaveBugLog().logBugByException(UpdateSIMProfile.this, "UpdateSIMProfile", "next", ex.toString());
        }
    }

    /**
     * Returns true only when connected. Being offline and any exception both end in the shared
     * false return.
     */
    public boolean internet_Detection() {
        try {
            isInternetPresent = cd.isConnectingToInternet();
            if (isInternetPresent) {
                return true;
            } else {
                if (!isOnDailog) {
                    LovelyStandardDialog dialog = new LovelyStandardDialog(UpdateSIMProfile.this, R.style.TintTheme);
                    dialog.setTopColorRes(R.color.main_darker_color);
                    dialog.setIcon(R.drawable.ic_action_about)
                            .setCancelable(false)
                            .setTitle(R.string.notification)
                            .setMessage(R.string.internet_connection_failed)
                            .setPositiveButton(R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    isOnDailog = false;
                                }
                            })
                            .show();
                    // Set after show so that further offline clicks, while this dialog is open, do
                    // not open another one.
                    isOnDailog = true;
                }

            }
        } catch (Exception ex) {
            Log.e("Error: ", ex.toString());
            new SaveBugLog().logBugByException(UpdateSIMProfile.this, "UpdateSIMProfile", "internet_Detection", ex.toString());
        }
        return false;
    }

    /**
     * Params are function type, number and serial. The Integer result is 0 when there is no
     * connection, -1 on an exception, and otherwise the function type times the response code.
     */
    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {
        /**
         * These initializers run on the UI thread when the task is constructed and read the static
         * act, so act must be non-null at that moment.
         */
        private RequestGatewayWS req = new RequestGatewayWS(act);
        private ProgressDialog progress = new ProgressDialog(act);
        private String isdn;

        /**
         * The dialog appears before execute is even called. It is cancelable, but no cancel
         * listener is set, so backing out of it does not stop the request.
         */
        public CallWSAsynTask() {
            progress.setCanceledOnTouchOutside(false);
            progress.setCancelable(true);
            progress.setMessage(getString(R.string.loading));
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            int result = 0;
            // A 0 result makes onPostExecute show error_connect_internet.
            if (!Utils.hasConnection(UpdateSIMProfile.this)) {
                return 0;
            }
            int funcType = Integer.parseInt(params[0]);
            int responseCode = -1;
            switch (funcType) {
                case 1:
                    try {
                        // Kept in a field so onPostExecute can pass the number on to VerifyCode.
                        isdn = params[1];
                        req.addParam("isdn", params[1]);
                        req.addParam("serial", params[2]);
                        String message = "isdn: " + params[1] + "," + "serial: " + params[2];
                        responseCode = req.sendRequestWSLog(UpdateSIMProfile.this, "https://apigw.gateway.example/apigw?wsdl", "getCodeByIsdnCus", "UpdateSIMProfile", Login.token, "doInBackground", message);
                        // For function 1 the result equals the response code. For example, a
                        // response code of 1 gives 1 and opens VerifyCode, while -1 gives -1 and
                        // shows error_call_webservice.
                        result = funcType * responseCode;
                    } catch (Exception ex) {
                        // An exception sets result to -1, so onPostExecute reports it as a
                        // webservice error.
                        result = -1;
                        Log.e("Error: ", ex.toString());
                        new SaveBugLog().logBugByException(UpdateSIMProfile.this, "UpdateSIMProfile", "doInBackground", ex.toString());
                    }
                    break;
                default:
                    // Any other function type leaves responseCode at -1, so a positive type yields
                    // a negative result, which is reported as a webservice error.
                    result = funcType * responseCode;
                    break;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Dismissed first so that any dialog shown below is not covered by the progress
            // dialog.
            progress.dismiss();
            try {
                if (result > 0) {
                    String errorCodeGW = req.getErrorCodeGW();
                    String errorCode = req.getErrorCode();
                    String messageCode = req.getMessageCode();
                    String errorDeception = req.getErrorDecription();
                    // Turns the service's message code into display text before any branch uses
                    // it.
                    messageCode = new GetServiceString().getMessage(getApplicationContext(), messageCode);
                    // Success requires both the gateway code and the service code to equal "0". A
                    // positive result other than 1 shows nothing in that case.
                    if (errorCodeGW != null && errorCodeGW.equals("0") && errorCode != null && errorCode.equals("0")) {
                        if (result == 1) {
                            Intent intent = new Intent(getApplicationContext(), VerifyCode.class);
                            // VerifyCode gets the number the code was requested for.
                            intent.putExtra("INTENT_LOGIN_PHONE_NUMBER", isdn);
                            intent.putExtra("INTENT_TO_CLASS", ProfileDetail.class.getSimpleName().toString());
                            startActivity(intent);
                        }
                    } else {
                        if (messageCode != null && !messageCode.isEmpty()) {
                            // Error code "3" shows only the translated message, without any count
                            // from the description.
                            if ("3".equals(errorCode)) {
                                new AlertDialog();
                                AlertDialog.warningDialog(UpdateSIMProfile.this, messageCode);
                            } else {
                                new AlertDialog();
                                if (errorDeception != null && !errorDeception.equals("")) {
                                    // A description with exactly one colon adds its second part
                                    // and the times string. For example, "x:2" gives the message,
                                    // then " 2 ", then the times text. Any other split count shows
                                    // the message alone.
                                    String subDecription[] = errorDeception.split(":");
                                    if (subDecription.length == 2)
                                        AlertDialog.warningDialog(UpdateSIMProfile.this, messageCode + " " + subDecription[1] + " " + getString(R.string.times));
                                    else
                                        AlertDialog.warningDialog(UpdateSIMProfile.this, messageCode);
                                } else AlertDialog.warningDialog(UpdateSIMProfile.this, messageCode);
                            }
                        } else {
                            new AlertDialog();
                            AlertDialog.infoDialog(UpdateSIMProfile.this, getString(R.string.error_call_webservice));
                        }
                    }
                } else if (result == 0) {
                    new AlertDialog();
                    AlertDialog.infoDialog(UpdateSIMProfile.this, getString(R.string.error_connect_internet));
                } else {
                    new AlertDialog();
                    AlertDialog.infoDialog(UpdateSIMProfile.this, getString(R.string.error_call_webservice));
                }
            } catch (Exception ex) {
                Log.e("Error: ", ex.toString());
                new SaveBugLog().logBugByException(UpdateSIMProfile.this, "UpdateSIMProfile", "onPostExecute", ex.toString());
            }
        }
    }
}
