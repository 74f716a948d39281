/*
 * Collects a customer phone number and a SIM serial of at least six characters, plus a kit phone
 * number when the kit option is chosen, checks them locally and sends them to a gateway web
 * service for verification. The radio group decides the path: the kit option shows the kit field
 * and runs ValidateKitTask with four values, otherwise ValidateSimTask runs with three. Both tasks
 * read the gateway's codes from their own RequestGatewayWS, then either open DialogConfirm with
 * the returned transaction id or show a message from mapErrorMessage. The serial can be typed or
 * filled in from ReadBarcode through onActivityResult.
 */
package com.alnerix.mdealer.changeSIM4G;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alnerix.mdealer.InternetDetection.ConnectionDetector;
import com.alnerix.mdealer.Log.SaveBugLog;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.ChangeSimAO.DialogConfirm;
import com.alnerix.mdealer.barcodeReader.ReadBarcode;
import com.alnerix.mdealer.common.SharedData;
import com.alnerix.mdealer.utils.AlertDialog;
import com.alnerix.mdealer.utils.CheckSIM;
import com.alnerix.mdealer.utils.Utils;
import com.alnerix.ws.RequestGatewayWS;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.util.HashMap;

/**
 * Implements OnClickListener itself, so one onClick switch serves the back, scan and submit views
 * that initView registers.
 */
public class ChangeSim4G extends Activity implements View.OnClickListener {
    private LinearLayout btnBack, layoutKit;
    private RadioGroup radioGroup;
    private ImageView btnScanSim;
    private Button btnSubmit;
    private EditText edt_PhoneNumber, edt_SerialNumber, edt_KitPhoneNumber;
    private TextView txt_PhoneNumberNotify, txt_SerialNumberNotify, txt_KitNumberNotify;
    /**
     * Filled once by initErrorMessage during onCreate and read only through getErrorMessage, so a
     * server code with no entry here yields null.
     */
    private HashMap<String, String> mapErrorMessage = null;
    private ConnectionDetector cd;
    /**
     * Holds the last result of cd.isConnectingToInternet() and is written only in
     * internet_Detection.
     */
    private Boolean isInternetPresent = false;
    private SharedPreferences sharedPreferences;
    /**
     * True while the no-connection dialog is open, so repeated internet_Detection calls do not
     * stack dialogs; the dialog's OK button clears it.
     */
    private boolean isOnDialog = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_change_sim_4g);

        // cd must be created before internet_Detection runs, because that method calls it straight
        // away.
        initView();
        initErrorMessage();
        // validateChangeSim reads key "1" from this private preferences file as the agent number
        // and sends "N/A" when the key is absent.
        sharedPreferences = getSharedPreferences("0", Activity.MODE_PRIVATE);
        cd = new ConnectionDetector(getApplicationContext());
        internet_Detection();
    }

    private void initView() {
        btnBack = (LinearLayout) findViewById(R.id.btnBack);
        edt_PhoneNumber = (EditText) findViewById(R.id.editText_phoneNumber);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        edt_SerialNumber = (EditText) findViewById(R.id.editText_serialNumber);
        btnScanSim = (ImageView) findViewById(R.id.btnScanSim);
        layoutKit = (LinearLayout) findViewById(R.id.layoutKit);
        edt_KitPhoneNumber = (EditText) findViewById(R.id.edt_kitPhoneNumber);
        btnSubmit = (Button) findViewById(R.id.btn_Submit);
        txt_PhoneNumberNotify = (TextView) findViewById(R.id.txt_phoneNumber_notify);
        txt_SerialNumberNotify = (TextView) findViewById(R.id.txt_serialNumber_notify);
        txt_KitNumberNotify = (TextView) findViewById(R.id.txt_kitNumber_notify);

        // The kit row is shown only while the kit option is checked; validateChangeSim tests the
        // same id to choose a task, so text left in the hidden kit field is not sent.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.btnRadioKit) {
                    layoutKit.setVisibility(View.VISIBLE);
                } else {
                    layoutKit.setVisibility(View.GONE);
                }
            }
        });

        btnBack.setOnClickListener(this);
        btnScanSim.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    private void initErrorMessage() {
        mapErrorMessage = new HashMap<>();
        // Most codes give the same message for both suffixes, so each code is stored twice;
        // success is code 00, stored as "000" and "001".
        mapErrorMessage.put("000", getString(R.string.msg_change_sim_success));
        mapErrorMessage.put("001", getString(R.string.msg_change_sim_success));
        mapErrorMessage.put("010", getString(R.string.msg_dealer_not_found));
        mapErrorMessage.put("011", getString(R.string.msg_dealer_not_found));
        mapErrorMessage.put("020", getString(R.string.error_isdn_not_agent));
        mapErrorMessage.put("021", getString(R.string.error_isdn_not_agent));
        mapErrorMessage.put("030", getString(R.string.error_isdn_not_agent));
        mapErrorMessage.put("031", getString(R.string.error_isdn_not_agent));
        mapErrorMessage.put("040", getString(R.string.error_isdn_not_agent));
        mapErrorMessage.put("041", getString(R.string.error_isdn_not_agent));
        mapErrorMessage.put("050", getString(R.string.msg_cust_phone_not_found));
        mapErrorMessage.put("051", getString(R.string.msg_cust_phone_not_found));
        mapErrorMessage.put("060", getString(R.string.msg_cust_phone_blocked));
        mapErrorMessage.put("061", getString(R.string.msg_cust_phone_blocked));
        mapErrorMessage.put("070", getString(R.string.msg_cust_phone_is_4g));
        mapErrorMessage.put("071", getString(R.string.msg_cust_phone_is_4g));
        mapErrorMessage.put("080", getString(R.string.scan_serial_error));
        mapErrorMessage.put("081", getString(R.string.scan_serial_error));
        mapErrorMessage.put("090", getString(R.string.msg_serial_is_not_usim));
        mapErrorMessage.put("091", getString(R.string.msg_serial_is_not_usim));
        mapErrorMessage.put("100", getString(R.string.msg_confirmation_code_invalid));
        mapErrorMessage.put("101", getString(R.string.msg_confirmation_code_invalid));
        mapErrorMessage.put("110", getString(R.string.msg_change_sim_fail));
        mapErrorMessage.put("111", getString(R.string.msg_change_sim_fail));
        mapErrorMessage.put("410", getString(R.string.msg_dealer_emoney_acc_invalid));
        mapErrorMessage.put("411", getString(R.string.msg_dealer_emoney_acc_invalid));
        mapErrorMessage.put("980", getString(R.string.msg_transaction_timeout));
        mapErrorMessage.put("981", getString(R.string.msg_transaction_timeout));
        mapErrorMessage.put("120", getString(R.string.msg_kit_phone_not_found));
        mapErrorMessage.put("121", getString(R.string.msg_kit_phone_not_found));
        mapErrorMessage.put("130", getString(R.string.msg_kit_actived));
        mapErrorMessage.put("131", getString(R.string.msg_kit_actived));
        mapErrorMessage.put("140", getString(R.string.scan_serial_error));
        mapErrorMessage.put("141", getString(R.string.scan_serial_error));
        mapErrorMessage.put("150", getString(R.string.msg_serial_is_not_usim));
        mapErrorMessage.put("151", getString(R.string.msg_serial_is_not_usim));
        // Code 16 differs by request type: "160" gives the serial-not-in-stock message for a SIM
        // change and "161" the kit-not-in-stock message for a kit change.
        mapErrorMessage.put("160", getString(R.string.msg_serial_is_not_instock));
        mapErrorMessage.put("161", getString(R.string.msg_kit_is_not_instock));
        mapErrorMessage.put("170", getString(R.string.scan_serial_error));
        mapErrorMessage.put("171", getString(R.string.msg_kit_is_nine_number));
        mapErrorMessage.put("180", getString(R.string.msg_change_sim_fail));
        mapErrorMessage.put("181", getString(R.string.msg_change_sim_fail));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 100 is the request code passed to startActivityForResult for ReadBarcode; a cancelled
        // scan, or a result without the SerialSim extra, leaves the serial field as it was.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            if (data.hasExtra("SerialSim")) {
                String serialSim = data.getStringExtra("SerialSim");
                edt_SerialNumber.setText(serialSim);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnScanSim:
                // The keyboard stays hidden when the scanner returns, and the shared serial is
                // reset to empty before the scanner starts.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                SharedData.getInstance().serial = "";
                Intent intent = new Intent(ChangeSim4G.this, ReadBarcode.class);
                startActivityForResult(intent, 100);
                break;
            case R.id.btn_Submit:
                validateChangeSim();
                break;
        }
    }

    /**
     * Called by either task once the gateway accepts the verification; DialogConfirm gets the
     * trans_id and reports an error_code back through onSuccess. The SIM or kit choice is read
     * when the callback fires, so the message suffix follows the radio state at that moment.
     */
    private void showDialogConfirm(String trans_id) {
        Log.d("trans_id", trans_id);
        DialogConfirm dialogConfirm = new DialogConfirm(ChangeSim4G.this, trans_id, new DialogConfirm.ConfirmListener() {
            @Override
            public void onSuccess(final String error_code) {
                boolean isSim = true;
                if (radioGroup.getCheckedRadioButtonId() == R.id.btnRadioKit) {
                    isSim = false;
                }
                String message = getErrorMessage(error_code, isSim);
                AlertDialog.infoDialog(ChangeSim4G.this, message, new AlertDialog.DialogListener() {
                    @Override
                    public void onButtonClicked() {
                        // Only code 00 closes the activity after the user dismisses the message;
                        // any other code leaves the form open for another try.
                        if (error_code.equalsIgnoreCase("00")) {
                            finish();
                        }
                    }
                });
            }
        });

        dialogConfirm.show();
    }

    /**
     * Every validator runs before any check below, so each invalid field shows its notice in one
     * pass instead of stopping at the first failure.
     */
    private void validateChangeSim() {
        String msisdn_agent = sharedPreferences.getString("1", "N/A");
        String msisdn_customer = edt_PhoneNumber.getText().toString();
        String last_serial = edt_SerialNumber.getText().toString();
        String new_msisdn_customer = "";

        boolean isPhoneValid = validateInputPhoneNumber(msisdn_customer);
        boolean isSerialValid = validateInputSerialNumber(last_serial);
        boolean isKitValid = true;


        // The leading "1" is the look_up value that each task's doInBackground needs before it
        // sends the request.
        if (radioGroup.getCheckedRadioButtonId() == R.id.btnRadioKit) {
            new_msisdn_customer = edt_KitPhoneNumber.getText().toString();
            isKitValid = validateInputKitNumber(new_msisdn_customer);

            if (isPhoneValid && isSerialValid && isKitValid) {
                hideKeyboard();
                new ValidateKitTask(ChangeSim4G.this).execute("1", msisdn_agent, msisdn_customer, last_serial, new_msisdn_customer);
            }
        } else {
            if (isPhoneValid && isSerialValid) {
                hideKeyboard();
                new ValidateSimTask(ChangeSim4G.this).execute("1", msisdn_agent, msisdn_customer, last_serial);
            }
        }

    }

    /**
     * Empty input shows the required-information notice, and non-empty input that
     * CheckSIM.checkPrefix rejects shows the invalid-number notice. Either failure moves focus to
     * the phone field; a pass hides the notice.
     */
    private boolean validateInputPhoneNumber(String phoneNumber) {
        boolean result = false;
        if (phoneNumber.length() > 0) {
            if (CheckSIM.checkPrefix(phoneNumber)) {
                txt_PhoneNumberNotify.setVisibility(View.GONE);
                result = true;
            } else {
                txt_PhoneNumberNotify.setText(getString(R.string.invalid_isdn));
                txt_PhoneNumberNotify.setVisibility(View.VISIBLE);
                edt_PhoneNumber.requestFocus();
            }
        } else {
            txt_PhoneNumberNotify.setText(getString(R.string.required_information));
            txt_PhoneNumberNotify.setVisibility(View.VISIBLE);
            edt_PhoneNumber.requestFocus();
        }
        return result;
    }

    /**
     * Only the length is checked, whatever the characters: "12345" fails and "123456" passes. The
     * notice text is not set here, so it shows whatever the layout gives it.
     */
    private boolean validateInputSerialNumber(String serialNumber) {
        boolean result = false;
        if (serialNumber.length() >= 6) {
            txt_SerialNumberNotify.setVisibility(View.GONE);
            result = true;
        } else {
            txt_SerialNumberNotify.setVisibility(View.VISIBLE);
        }
        return result;
    }

    /**
     * Follows the same rules as validateInputPhoneNumber, except that a failure does not move
     * focus to the kit field.
     */
    private boolean validateInputKitNumber(String kitNumber) {
        boolean result = false;
        if (kitNumber.length() > 0) {
            if (CheckSIM.checkPrefix(kitNumber)) {
                txt_KitNumberNotify.setVisibility(View.GONE);
                result = true;
            } else {
                txt_KitNumberNotify.setText(getString(R.string.invalid_isdn));
                txt_KitNumberNotify.setVisibility(View.VISIBLE);
            }
        } else {
            txt_KitNumberNotify.setText(getString(R.string.required_information));
            txt_KitNumberNotify.setVisibility(View.VISIBLE);
        }
        return result;
    }

    /**
     * Returns true only when cd reports a connection. Otherwise it shows a dialog the user cannot
     * cancel, unless one is already open according to isOnDialog, and returns false. An exception
     * is logged through SaveBugLog and also gives false.
     */
    public boolean internet_Detection() {
        try {
            isInternetPresent = cd.isConnectingToInternet();
            if (!isInternetPresent) {
                if (!isOnDialog) {
                    (new LovelyStandardDialog(this, R.style.TintTheme))
                            .setTopColorRes(R.color.main_darker_color)
                            .setIcon(R.drawable.ic_action_about)
                            .setCancelable(false)
                            .setTitle(R.string.notification)
                            .setMessage(R.string.internet_connection_failed)
                            .setPositiveButton(R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    isOnDialog = false;
                                }
                            })
                            .show();
                    // Set right after show(), so the guard above blocks new dialogs until the OK
                    // button resets it.
                    isOnDialog = true;
                }
            } else {
                return true;
            }
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
            new SaveBugLog().logBug(ChangeSim4G.this, "ChangeSim4G", "internet_Detection", "4", e.toString());
        }
        return false;
    }

    /**
     * The keyboard is hidden through the focused view's window token; when nothing has focus it is
     * left as it is.
     */
    public void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // Message keys are the error code followed by "0" for a SIM change or "1" for a kit change.
    private String getErrorMessage(String error_code, boolean isSIM) {
        String key = "";
        if (isSIM) {
            key = error_code + "0";
        } else {
            key = error_code + "1";
        }
        // Example: code "05" from a kit request becomes "051" and maps to the
        // customer-phone-not-found message. An unknown code returns null, and the tasks then show
        // the server description instead.
        return mapErrorMessage.get(key);
    }

    /**
     * Sends the verifyChangeSim request off the main thread. The parameters are look_up, agent
     * number, customer number and serial. The result is 0 when Utils.hasConnection fails, and
     * otherwise it carries the sign of the outcome.
     */
    private class ValidateSimTask extends AsyncTask<String, Byte, Integer> {
        private Context mContext;
        private ProgressDialog progress;
        private RequestGatewayWS httpRequest;

        public ValidateSimTask(Context context) {
            mContext = context;
            httpRequest = new RequestGatewayWS(mContext);
            // The progress dialog opens in the constructor, before execute is called, and the user
            // cannot dismiss it; only onPostExecute closes it.
            progress = new ProgressDialog(context);
            progress.setCanceledOnTouchOutside(false);
            progress.setCancelable(false);
            progress.setMessage(getString(R.string.loading));
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            int result = 0;
            if (Utils.hasConnection(mContext)) {
                // validateChangeSim always passes "1" here, so the request branch is the one taken
                // from this screen.
                int look_up = Integer.parseInt(params[0]);
                int returnData = -1;
                if (look_up == 1) {
                    try {
                        String msisdn_agent = params[1];
                        String msisdn_customer = params[2];
                        String last_serial = params[3];

                        // The parameters go into httpRequest, the same instance whose response
                        // getters onPostExecute reads, so each task instance carries exactly one
                        // request.
                        httpRequest.addParam("msisdn_agent", msisdn_agent);
                        httpRequest.addParam("msisdn_customer", msisdn_customer);
                        httpRequest.addParam("last_serial", last_serial);
                        // A readable copy of the inputs, passed to sendRequestWSLog for its log
                        // entry.
                        String paramInfo = "msisdn_agent: " + msisdn_agent + ",msisdn_customer: " + msisdn_customer + ",last_serial: " + last_serial;

                        returnData = httpRequest.sendRequestWSLog(mContext,
                                "https://gateway.example/apigw?wsdl",
                                "verifyChangeSim", "ChangeSim4G", "", "doInBackground", paramInfo);
                        // The product is 1 × returnData because only look_up 1 reaches this line.
                        // A positive return from sendRequestWSLog makes onPostExecute read the
                        // response, and a negative one shows the web service error. If an
                        // exception is thrown, result is set to -1, so the web service error is
                        // shown as well.
                        result = look_up * returnData;
                    } catch (Exception e) {
                        result = -1;
                        Log.e("Error: ", e.toString());
                        new SaveBugLog().logBug(mContext, "ChangeSim4G", "ValidateSimTask.doInBackground", "99", e.toString());
                    }
                } else {
                    // Reached only when look_up is not 1; with look_up 2 this gives 2 × -1 = -2,
                    // which onPostExecute shows as a web service error.
                    result = look_up * returnData;
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            try {
                if (result > 0) {
                    String error_code_gw = httpRequest.getErrorCodeGW();
                    String error_code = httpRequest.getErrorCode();
                    String description = httpRequest.getDescription();
                    String trans_id = httpRequest.getTransId();
                    // Both the gateway code "0" and the business code "00" are required before a
                    // confirmation is asked for. Any other non-empty code is mapped to a message, or
                    // to the server description when unmapped; a missing code falls back to the
                    // generic web service error.
                    if (error_code_gw != null && error_code_gw.equals("0") && error_code != null && error_code.equals("00")) {
                        showDialogConfirm(trans_id);
                    } else if (error_code != null && !error_code.isEmpty()) {
                        boolean isSIM = true;
                        // The suffix is taken from the radio state when the response arrives, not
                        // from the state when the request was sent.
                        if (radioGroup.getCheckedRadioButtonId() == R.id.btnRadioKit) {
                            isSIM = false;
                        }
                        String messagePopup = getErrorMessage(error_code, isSIM);
                        AlertDialog.warningDialog(mContext, messagePopup != null ? messagePopup : description);
                    } else {
                        AlertDialog.infoDialog(mContext, (mContext.getString(R.string.error_call_webservice)));
                    }
                } else if (result == 0) {
                    AlertDialog.infoDialog(mContext, (mContext.getString(R.string.error_connect_internet)));
                } else {
                    AlertDialog.infoDialog(mContext, (mContext.getString(R.string.error_call_webservice)));
                }
            } catch (Exception e) {
                Log.e("Error: ", e.toString());
                new SaveBugLog().logBugByException(mContext, "ChangeSim4G", "ValidateSimTask.onPostExecute", e.toString());
            }
            // Placed after the try-catch so the progress dialog closes even when showing the
            // result throws.
            progress.dismiss();
        }
    }

    /**
     * Follows the same flow as ValidateSimTask, but calls verifyChangeKit and takes a fifth
     * parameter, the kit phone number, which is sent as new_msisdn_customer.
     */
    private class ValidateKitTask extends AsyncTask<String, Byte, Integer> {
        private Context mContext;
        private ProgressDialog progress;
        private RequestGatewayWS httpRequest;

        public ValidateKitTask(Context context) {
            mContext = context;
            httpRequest = new RequestGatewayWS(mContext);
            progress = new ProgressDialog(context);
            progress.setCanceledOnTouchOutside(false);
            progress.setCancelable(false);
            progress.setMessage(getString(R.string.loading));
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            int result = 0;
            if (Utils.hasConnection(mContext)) {
                int look_up = Integer.parseInt(params[0]);
                int returnData = -1;
                if (look_up == 1) {
                    try {
                        String msisdn_agent = params[1];
                        String msisdn_customer = params[2];
                        String last_serial = params[3];
                        String new_msisdn_customer = params[4];

                        httpRequest.addParam("msisdn_agent", msisdn_agent);
                        httpRequest.addParam("msisdn_customer", msisdn_customer);
                        httpRequest.addParam("last_serial", last_serial);
                        httpRequest.addParam("new_msisdn_customer", new_msisdn_customer);
                        String paramInfo = "msisdn_agent: " + msisdn_agent + ",msisdn_customer: " + msisdn_customer + ",last_serial: " + last_serial + ",new_msisdn_customer: " + new_msisdn_customer;

                        returnData = httpRequest.sendRequestWSLog(mContext,
                                "https://gateway.example/apigw?wsdl",
                                "verifyChangeKit", "ChangeSim4G", "", "doInBackground", paramInfo);
                        // As in ValidateSimTask, multiplying by look_up 1 keeps the sign of
                        // sendRequestWSLog's return for onPostExecute.
                        result = look_up * returnData;
                    } catch (Exception e) {
                        result = -1;
                        Log.e("Error: ", e.toString());
                        // The cast holds because validateChangeSim creates this task with
                        // ChangeSim4G.this as its context.
                        new SaveBugLog().logBugByException((Activity) mContext, "ChangeSim4G", "ValidateKitTask.doInBackground", e.toString());
                    }
                } else {
                    result = look_up * returnData;
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            try {
                if (result > 0) {
                    String error_code_gw = httpRequest.getErrorCodeGW();
                    String error_code = httpRequest.getErrorCode();
                    String description = httpRequest.getDescription();
                    String trans_id = httpRequest.getTransId();
                    // As in ValidateSimTask, both the gateway code "0" and the business code "00"
                    // must match before DialogConfirm opens with trans_id.
                    if (error_code_gw != null && error_code_gw.equals("0") && error_code != null && error_code.equals("00")) {
                        showDialogConfirm(trans_id);
                    } else if (error_code != null && !error_code.isEmpty()) {
                        boolean isSIM = true;
                        // A kit-option request normally gives the "1" suffix here, unless the user
                        // switched the radio button while the request was running.
                        if (radioGroup.getCheckedRadioButtonId() == R.id.btnRadioKit) {
                            isSIM = false;
                        }
                        String messagePopup = getErrorMessage(error_code, isSIM);
                        AlertDialog.warningDialog(mContext, messagePopup != null ? messagePopup : description);
                    } else {
                        AlertDialog.infoDialog(mContext, (mContext.getString(R.string.error_call_webservice)));
                    }
                } else if (result == 0) {
                    // The result is 0 only when no connection was found before sending, so this
                    // branch shows the connection message rather than a web service error.
                    AlertDialog.infoDialog(mContext, (mContext.getString(R.string.error_connect_internet)));
                } else {
                    AlertDialog.infoDialog(mContext, (mContext.getString(R.string.error_call_webservice)));
                }

            } catch (Exception e) {
                Log.e("Error: ", e.toString());
                new SaveBugLog().logBugByException((Activity) mContext, "ChangeSim4G", "ValidateKitTask.onPostExecute", e.toString());
            }
            // Dismissed after the try-catch, as in ValidateSimTask, so the loading dialog never
            // stays on screen after a failure while showing the result.
            progress.dismiss();
        }
    }
}
