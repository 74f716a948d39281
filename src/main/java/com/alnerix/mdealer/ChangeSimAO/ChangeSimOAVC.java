/*
 * Drives an Android screen that swaps a customer's SIM to a new SIM identified by its serial, and
 * also sends a new kit number when the kit option is chosen. A submit click validates the form
 * fields locally, then runs ValidateSimTask or ValidateKitTask off the UI thread against the
 * gateway. A clean reply opens a confirmation dialog whose Yes button runs ChangeSimAsyncTask with
 * the transaction id from that reply. Each task turns its outcome into a dialog by looking up the
 * server's error code, plus a SIM or kit suffix, in mapErrorMessage. The number captured at submit
 * is reused later in the final success text.
 */
package com.alnerix.mdealer.ChangeSimAO;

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

import com.google.common.base.Strings;
import com.alnerix.mdealer.InternetDetection.ConnectionDetector;
import com.alnerix.mdealer.Log.SaveBugLog;
import com.alnerix.mdealer.MainActivity;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.barcodeReader.ReadBarcode;
import com.alnerix.mdealer.common.SharedData;
import com.alnerix.mdealer.utils.AlertDialog;
import com.alnerix.mdealer.utils.CheckSIM;
import com.alnerix.mdealer.utils.Utils;
import com.alnerix.ws.RequestGatewayWS;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.util.HashMap;

/**
 * Intended for SIM swap outsource
 */
public class ChangeSimOAVC extends Activity implements View.OnClickListener {

    private LinearLayout btnBack;
    private EditText edt_PhoneNumber;
    private EditText edt_SerialNumber;
    private EditText edt_KitPhoneNumber;
    private Button btnSubmit;
    private RadioGroup radioGroup;
    private LinearLayout layoutKit;
    private ImageView btnScanSim;
    private SharedPreferences sharedPreferences;
    /**
     * Maps a server error code plus a one-character variant suffix to a display string. It stays
     * null until initErrorMessage runs in onCreate, and lookups return null for any key it lacks.
     */
    private HashMap<String, String> mapErrorMessage = null;
    private Boolean isInternetPresent = false;
    private ConnectionDetector cd;
    private TextView txt_PhoneNumberNotify, txt_SerialNumberNotify, txt_KitNumberNotify;
    /**
     * Guards internet_Detection so that repeated calls while the offline dialog is open do not
     * stack further dialogs; it becomes true when the dialog is shown and goes back to false only
     * through that dialog's OK button.
     */
    private boolean isOnDialog = false;
    /**
     * Captured from the phone field at each submit and read later by ChangeSimAsyncTask to fill
     * the success text, so edits made to the field after submitting do not change the number
     * shown.
     */
    private String customerPhoneNumber = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initView, since every findViewById there looks up views
        // inside it.
        setContentView(R.layout.activity_change_sim_oa_vc);
        initView();
        initErrorMessage();
        // Read only when the submit button is pressed, in validateChangeSim, so assigning it after
        // initView leaves no point where it is used while still null.
        sharedPreferences = getSharedPreferences("0", Context.MODE_PRIVATE);

        //Internet detection
        cd = new ConnectionDetector(getApplicationContext());

        // Needs cd assigned on the line above. Its boolean result is ignored here, so the only
        // effect at startup is the offline dialog when no connection is found.
        internet_Detection();

    }

    /**
     * Binds the form views, pre-fills the customer phone from the launching intent, wires the kit
     * toggle and registers this activity as the click handler for back, scan and submit, which
     * onClick tells apart by view id.
     */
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

        // The launching intent must carry extras, as getExtras is dereferenced without a check;
        // the customerphone value only pre-fills the phone field and can be edited before submit.
        Bundle b = getIntent().getExtras();
        String customerPhone = b.getString("customerphone");
        edt_PhoneNumber.setText(customerPhone);

        // Shows the kit number section only while the kit radio button is checked;
        // validateChangeSim and every task read the same checked id to decide between the SIM and
        // kit paths.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.btnRadioKit) {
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

    /**
     * Keys are the server error code followed by 0 for the SIM path or 1 for the kit path,
     * matching the suffix added by getErrorMessage. Most codes share one string across both
     * variants, but 16 and 17 differ, so the same server code can read differently per path. For
     * example server code 17 gives key 170 and the serial scan error on the SIM path, but 171 and
     * the nine-number kit message on the kit path.
     */
    private void initErrorMessage() {
        mapErrorMessage = new HashMap<>();
        mapErrorMessage.put("000", getString(R.string.msg_change_sim_ao_success));
        mapErrorMessage.put("001", getString(R.string.msg_change_sim_ao_success));
        mapErrorMessage.put("010", getString(R.string.msg_dealer_not_found));
        mapErrorMessage.put("011", getString(R.string.msg_dealer_not_found));
        mapErrorMessage.put("020", getString(R.string.error_isdn_not_agent));
        mapErrorMessage.put("021", getString(R.string.error_isdn_not_agent));
        mapErrorMessage.put("030", getString(R.string.MSG_SHOP_NOT_ACTIVE));
        mapErrorMessage.put("031", getString(R.string.MSG_SHOP_NOT_ACTIVE));
        mapErrorMessage.put("040", getString(R.string.MSG_SHOP_NOT_ACTIVE));
        mapErrorMessage.put("041", getString(R.string.MSG_SHOP_NOT_ACTIVE));
        mapErrorMessage.put("050", getString(R.string.msg_cust_phone_not_found));
        mapErrorMessage.put("051", getString(R.string.msg_cust_phone_not_found));
        mapErrorMessage.put("060", getString(R.string.msg_cust_phone_blocked));
        mapErrorMessage.put("061", getString(R.string.msg_cust_phone_blocked));

        mapErrorMessage.put("070", getString(R.string.MSG_CHANGE_AO_NICE));
        mapErrorMessage.put("071", getString(R.string.MSG_CHANGE_AO_NICE));

        mapErrorMessage.put("080", getString(R.string.scan_serial_error));
        mapErrorMessage.put("081", getString(R.string.scan_serial_error));

        mapErrorMessage.put("090", getString(R.string.MSG_CHANGE_SIM_OA_NOT_EXISTS));
        mapErrorMessage.put("091", getString(R.string.MSG_CHANGE_SIM_OA_NOT_EXISTS));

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
        mapErrorMessage.put("160", getString(R.string.msg_serial_is_not_instock));
        mapErrorMessage.put("161", getString(R.string.msg_kit_is_not_instock));
        mapErrorMessage.put("170", getString(R.string.scan_serial_error));
        mapErrorMessage.put("171", getString(R.string.msg_kit_is_nine_number));
        mapErrorMessage.put("180", getString(R.string.msg_change_sim_fail));
        mapErrorMessage.put("181", getString(R.string.msg_change_sim_fail));

        // Codes starting with e follow the same suffix rule: a server code e207 becomes e2070 or
        // e2071, and both keys map to the same payment failure text.
        mapErrorMessage.put("e10", getString(R.string.err_common));
        mapErrorMessage.put("e20", getString(R.string.err_missing_pareters));
        mapErrorMessage.put("e30", getString(R.string.err_transaction_expired));
        mapErrorMessage.put("e50", getString(R.string.err_ussd_confirm_error));
        mapErrorMessage.put("e130", getString(R.string.err_not_find_customer));
        mapErrorMessage.put("e180", getString(R.string.err_locked_emoney));
        mapErrorMessage.put("e590", getString(R.string.pay_emoney_fail_59));
        mapErrorMessage.put("e210", getString(R.string.pay_emoney_fail_21));
        mapErrorMessage.put("e2070", getString(R.string.pay_emoney_fail_207));
        mapErrorMessage.put("e490", getString(R.string.pay_emoney_fail_49));
        mapErrorMessage.put("e160", getString(R.string.pay_emoney_fail_16));
        mapErrorMessage.put("e170", getString(R.string.pay_emoney_fail_17));
        mapErrorMessage.put("e2080", getString(R.string.pay_emoney_fail_208));

        mapErrorMessage.put("e11", getString(R.string.err_common));
        mapErrorMessage.put("e21", getString(R.string.err_missing_pareters));
        mapErrorMessage.put("e31", getString(R.string.err_transaction_expired));
        mapErrorMessage.put("e51", getString(R.string.err_ussd_confirm_error));
        mapErrorMessage.put("e131", getString(R.string.err_not_find_customer));
        mapErrorMessage.put("e181", getString(R.string.err_locked_emoney));
        mapErrorMessage.put("e591", getString(R.string.pay_emoney_fail_59));
        mapErrorMessage.put("e211", getString(R.string.pay_emoney_fail_21));
        mapErrorMessage.put("e2071", getString(R.string.pay_emoney_fail_207));
        mapErrorMessage.put("e491", getString(R.string.pay_emoney_fail_49));
        mapErrorMessage.put("e161", getString(R.string.pay_emoney_fail_16));
        mapErrorMessage.put("e171", getString(R.string.pay_emoney_fail_17));
        mapErrorMessage.put("e2081", getString(R.string.pay_emoney_fail_208));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // result of the barcode scanner started with request code 100
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            // Only a SerialSim extra updates the serial field; a result without it leaves whatever
            // the user typed.
            if (data.hasExtra("SerialSim")) {
                String serialSim = data.getStringExtra("SerialSim");
                edt_SerialNumber.setText(serialSim);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Closes this activity without sending any request.
            case R.id.btnBack: {
                finish();
                break;
            }
            // Hides the soft keyboard for this window and clears the serial held in the SharedData
            // singleton before opening the scanner. The request code 100 is the one
            // onActivityResult checks.
            case R.id.btnScanSim:
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                SharedData.getInstance().serial = "";
                Intent intentScan = new Intent(ChangeSimOAVC.this, ReadBarcode.class);
                startActivityForResult(intentScan, 100);
                break;
            // Submit never calls the service directly; it runs local validation, which starts a
            // task only when the fields pass.
            case R.id.btn_Submit: {
                validateChangeSim();
                break;
            }
        }
    }

    /**
     * Reached only after a validation task gets gateway code 0 and service code 00. The dialog is
     * not cancelable, so the user must pick a button. Yes sends the transaction id from the
     * validation reply to ChangeSimAsyncTask with API code 1. The Cancel handler does nothing
     * itself, so no swap request is sent.
     */
    private void showDialogConfirm(final String trans_id) {

        Log.d("trans_id", trans_id);
        LovelyStandardDialog dialog = new LovelyStandardDialog(this, R.style.TintTheme);
        dialog.setTopColorRes(R.color.main_darker_color)
                .setIcon(R.drawable.ic_action_about)
                .setCancelable(false)
                .setTitle(getString(R.string.str_change_sim_ao))
                .setMessage(getString(R.string.STR_SIM_OA_CONFIRM))
                .setPositiveButton(getString(R.string.yes), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new ChangeSimAsyncTask(ChangeSimOAVC.this).execute("1", trans_id);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                })
                .show();
    }

    /**
     * Runs every applicable validator before combining the results, so each invalid field shows
     * its own notice in one pass instead of stopping at the first failure. The agent number comes
     * from the preferences, falls back to N/A when absent, and is sent as it is.
     */
    private void validateChangeSim() {
        String agentPhone = sharedPreferences.getString("1", "N/A");
        customerPhoneNumber = edt_PhoneNumber.getText().toString();
        String serial = edt_SerialNumber.getText().toString();
        boolean isValidatePhone = validateInputPhoneNumber(customerPhoneNumber);
        boolean isValidateSerial = validateInputSerialNumber(serial);

        // The checked radio id picks the path. The kit button adds the kit number check and uses
        // ValidateKitTask; any other selection, including none (-1), uses ValidateSimTask.
        int selectedRadioID = radioGroup.getCheckedRadioButtonId();

        if (selectedRadioID == R.id.btnRadioKit) {
            String kitPhoneNumber = edt_KitPhoneNumber.getText().toString();
            boolean isValidateKit = validateInputKitNumber(kitPhoneNumber);

            // The first argument 1 is the API code the task switches on. The rest are read by
            // index as agent, customer, serial and kit number, so their order must match the
            // task's addParam calls.
            if (isValidatePhone && isValidateSerial && isValidateKit) {
                // Hide keyboard
                hideKeyboard();
                //khởi tạo Async Task Call WS
                new ValidateKitTask(this).execute("1", agentPhone, customerPhoneNumber, serial, kitPhoneNumber);
            }

        } else {
            // Same argument order as the kit call but without the kit number, so ValidateSimTask
            // reads only params[1] to params[3].
            if (isValidatePhone && isValidateSerial) {
                // Hide keyboard
                hideKeyboard();
                //khởi tạo Async Task Call WS
                new ValidateSimTask(this).execute("1", agentPhone, customerPhoneNumber, serial);
            }
        }
    }

    /**
     * Returns true only for a non-empty number that CheckSIM.checkPrefix accepts. An empty string
     * gets the required notice and a rejected prefix gets the invalid number notice; both failures
     * move focus to the phone field.
     */
    private boolean validateInputPhoneNumber(String phoneNumber) {
        if (phoneNumber.length() > 0) {
            boolean isValidatePhone = CheckSIM.checkPrefix(phoneNumber);
            if (isValidatePhone) {
                txt_PhoneNumberNotify.setVisibility(View.GONE);
                return true;
            } else {
                txt_PhoneNumberNotify.setText(getString(R.string.invalid_isdn));
                txt_PhoneNumberNotify.setVisibility(View.VISIBLE);
                edt_PhoneNumber.requestFocus();
                return false;
            }
        } else {
            txt_PhoneNumberNotify.setText(getString(R.string.required_information));
            txt_PhoneNumberNotify.setVisibility(View.VISIBLE);
            edt_PhoneNumber.requestFocus();
            return false;
        }
    }

    /**
     * Accepts any serial of at least six characters, with no check on its content; for example
     * 12345 fails and 123456 passes. The notice is only shown or hidden here, so its text is
     * whatever the layout holds, and focus is not moved.
     */
    private boolean validateInputSerialNumber(String serial) {
        if (serial.length() >= 6) {
            txt_SerialNumberNotify.setVisibility(View.GONE);
            return true;
        } else {
            txt_SerialNumberNotify.setVisibility(View.VISIBLE);
            return false;
        }
    }

    /**
     * Follows the same two-step rule as the phone check, required first and then prefix, but
     * applies it to the kit number and does not move focus.
     */
    private boolean validateInputKitNumber(String kitPhoneNumber) {
        if (kitPhoneNumber.length() > 0) {
            boolean isValidatePhone = CheckSIM.checkPrefix(kitPhoneNumber);
            if (isValidatePhone) {
                txt_KitNumberNotify.setVisibility(View.GONE);
                return true;
            } else {
                txt_KitNumberNotify.setText(getString(R.string.invalid_isdn));
                txt_KitNumberNotify.setVisibility(View.VISIBLE);
                return false;
            }
        } else {
            txt_KitNumberNotify.setText(getString(R.string.required_information));
            txt_KitNumberNotify.setVisibility(View.VISIBLE);
            return false;
        }
    }

    /**
     * Returns true only when cd reports a connection. No connection and any exception both return
     * false; an exception is logged to Logcat and through SaveBugLog instead of propagating.
     */
    public boolean internet_Detection() {
        try {
            isInternetPresent = cd.isConnectingToInternet();
            if (isInternetPresent) {
                return true;
            } else {
                if (!isOnDialog) {
                    LovelyStandardDialog dialog = new LovelyStandardDialog(ChangeSimOAVC.this, R.style.TintTheme);
                    dialog.setTopColorRes(R.color.main_darker_color)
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
                    isOnDialog = true;
                }
            }
        } catch (Exception ex) {
            Log.e("Error: ", ex.toString());
            new SaveBugLog().logBug(ChangeSimOAVC.this, "ChangeSimOAVC", "internet_Detection", "4", ex.toString());
        }
        return false;
    }

    /**
     * Uses the focused view's window token; when nothing has focus there is no token to pass, so
     * the keyboard is left as it is.
     */
    public void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Sends the SIM path validation request. The constructor shows a non-cancelable progress
     * dialog at once, so it must be created on the UI thread, and onPostExecute dismisses it
     * whatever the outcome. Each instance holds its own RequestGatewayWS, whose parsed reply
     * fields onPostExecute reads after the call.
     */
    private class ValidateSimTask extends AsyncTask<String, Byte, Integer> {

        private RequestGatewayWS httpRequest;
        private Context mContext;
        private ProgressDialog progress;

        public ValidateSimTask(Context context) {
            this.mContext = context;
            httpRequest = new RequestGatewayWS(mContext);

            progress = new ProgressDialog(mContext);
            progress.setCanceledOnTouchOutside(false);
            progress.setCancelable(false);
            progress.setMessage(getString(R.string.loading));
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            // The return value encodes the outcome. It is 0 when there is no connection or the
            // call throws before assignment, the gateway result times the API code after a call,
            // and the negated API code for any unknown code.
            int exportCode = 0;
            // The connection is checked on the background thread before any parameter is read, so
            // no request is built while offline.
            if (Utils.hasConnection(mContext)) {
                int API_CODE = Integer.parseInt(params[0]);

                switch (API_CODE) {
                    case 1: {
                        try {
                            // Call webservice
                            httpRequest.addParam("msisdn_agent", params[1]);
                            httpRequest.addParam("msisdn_customer", params[2]);
                            httpRequest.addParam("last_serial", params[3]);
                            String logRequest = "msisdn_agent: " + params[1] + ",msisdn_customer: " + params[2] + ",last_serial: " + params[3];
                            String url = "https://gateway.example/apigw?wsdl";
                            exportCode = httpRequest.sendRequestWSLog(mContext, url, "verifyChangeSimOutSourceNew", "ChangeSimOAVC",
                                    "", "doInBackground", logRequest);
                            // With API code 1 the product keeps the sign of the gateway result,
                            // which onPostExecute uses to choose success handling, the no internet
                            // message or the web service error.
                            exportCode = API_CODE * exportCode;
                        } catch (Exception ex) {
                            Log.e("Error: ", ex.toString());
                            new SaveBugLog().logBug(mContext, "ChangeSimOAVC", "ValidateSimTask.doInBackground", "99", ex.toString());
                        }
                    }
                    break;
                    default:
                        // For example an API code of 2 gives -2, which onPostExecute reports as a
                        // web service error.
                        exportCode = API_CODE * -1;
                        break;
                }
            }

            return exportCode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            try {
                // Only a positive result means a reply was parsed; 0 maps to the no internet
                // message and a negative value to the web service error.
                if (result > 0) {
                    String errorCodeGW = httpRequest.getErrorCodeGW();
                    String errorCode = httpRequest.getErrorCode();
                    String description = httpRequest.getDescription();
                    String trans_id = httpRequest.getTransId();
                    // Success needs both gateway code 0 and service code 00; if either is null or
                    // different, control falls through to the error lookup.
                    if (errorCodeGW != null && errorCodeGW.equals("0") && errorCode != null && errorCode.equals("00")) {
                        //Show dialog confirm
                        showDialogConfirm(trans_id);
                    } else {
                        if (errorCode != null && !errorCode.isEmpty()) {
                            boolean isCheckSim = true;
                            // The SIM or kit suffix comes from the radio selection at the moment
                            // the reply arrives, not from the one used at submit.
                            int selectedRadioID = radioGroup.getCheckedRadioButtonId();
                            if (selectedRadioID == R.id.btnRadioKit) {
                                isCheckSim = false;
                            }
                            // For example service code 05 on the SIM path looks up 050. When no
                            // string is mapped, the server's own description is shown instead.
                            String errorMessage = getErrorMessage(errorCode, isCheckSim);
                            if (Strings.isNullOrEmpty(errorMessage)) {
                                AlertDialog.warningDialog(mContext, description);
                            } else {
                                AlertDialog.warningDialog(mContext, errorMessage);
                            }
                        } else {
                            AlertDialog.infoDialog(mContext, getString(R.string.error_call_webservice));
                        }

                    }
                } else if (result == 0) {
                    AlertDialog.infoDialog(mContext, getString(R.string.error_connect_internet));
                } else {
                    AlertDialog.infoDialog(mContext, getString(R.string.error_call_webservice));
                }
            } catch (Exception ex) {
                Log.e("Error: ", ex.toString());
                new SaveBugLog().logBugByException(mContext, "ChangeSimOAVC", "ValidateSimTask.onPostExecute", ex.toString());
            }
            // Placed after the try block, so the progress dialog is dismissed even when building
            // the result dialog throws.
            progress.dismiss();
        }
    }

    /**
     * Kit path counterpart of ValidateSimTask. It uses the same progress handling and result
     * encoding and sends the kit number as an extra request parameter.
     */
    private class ValidateKitTask extends AsyncTask<String, Byte, Integer> {

        private RequestGatewayWS httpRequest;
        private Context mContext;
        private ProgressDialog progress;

        public ValidateKitTask(Context context) {
            this.mContext = context;
            httpRequest = new RequestGatewayWS(mContext);

            progress = new ProgressDialog(mContext);
            progress.setCanceledOnTouchOutside(false);
            progress.setCancelable(false);
            progress.setMessage(getString(R.string.loading));
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            int exportCode = 0;
            if (Utils.hasConnection(mContext)) {
                int API_CODE = Integer.parseInt(params[0]);

                switch (API_CODE) {
                    case 1: {
                        try {
                            // Call webservice
                            httpRequest.addParam("msisdn_agent", params[1]);
                            httpRequest.addParam("msisdn_customer", params[2]);
                            httpRequest.addParam("last_serial", params[3]);
                            // params[4] exists only because validateChangeSim passes the kit
                            // number to this task; the SIM task receives four arguments.
                            httpRequest.addParam("new_msisdn_customer", params[4]);
                            String logRequest = "msisdn_agent: " + params[1] + ",msisdn_customer: " + params[2] + ",last_serial: " + params[3]
                                    + ",new_msisdn_customer: " + params[4];
                            String url = "https://gateway.example/apigw?wsdl";
                            exportCode = httpRequest.sendRequestWSLog(mContext, url, "verifyChangeKitOutSource", "ChangeSimOA",
                                    "", "doInBackground", logRequest);
                            exportCode = API_CODE * exportCode;
                        } catch (Exception ex) {
                            Log.e("Error: ", ex.toString());
                            new SaveBugLog().logBugByException((Activity) mContext, "ChangeSimOAVC",
                                    "ValidateKitTask.doInBackground", ex.toString());
                        }
                    }
                    break;
                    default:
                        exportCode = API_CODE * -1;
                        break;
                }
            }

            return exportCode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            try {
                if (result > 0) {
                    String errorCodeGW = httpRequest.getErrorCodeGW();
                    String errorCode = httpRequest.getErrorCode();
                    String description = httpRequest.getDescription();
                    String trans_id = httpRequest.getTransId();
                    if (errorCodeGW != null && errorCodeGW.equals("0") && errorCode != null && errorCode.equals("00")) {
                        //Show dialog confirm
                        showDialogConfirm(trans_id);
                    } else {
                        if (errorCode != null && !errorCode.isEmpty()) {
                            boolean isCheckSim = true;
                            int selectedRadioID = radioGroup.getCheckedRadioButtonId();
                            if (selectedRadioID == R.id.btnRadioKit) {
                                isCheckSim = false;
                            }
                            String errorMessage = getErrorMessage(errorCode, isCheckSim);
                            // Applies the same fallback as the SIM task in one expression: the
                            // mapped string when present, otherwise the server description.
                            AlertDialog.warningDialog(mContext, Strings.isNullOrEmpty(errorMessage) ? description : errorMessage);
                        } else {
                            AlertDialog.infoDialog(mContext, getString(R.string.error_call_webservice));
                        }

                    }
                } else if (result == 0) {
                    AlertDialog.infoDialog(mContext, getString(R.string.error_connect_internet));
                } else {
                    AlertDialog.infoDialog(mContext, getString(R.string.error_call_webservice));
                }
            } catch (Exception ex) {
                Log.e("Error: ", ex.toString());
                new SaveBugLog().logBugByException((Activity) mContext, "ChangeSimOAVC",
                        "ValidateKitTask.onPostExecute", ex.toString());
            }
            progress.dismiss();
        }
    }

    /**
     * Performs the swap itself for a transaction id confirmed in showDialogConfirm, with the same
     * progress dialog and result encoding as the validation tasks.
     */
    private class ChangeSimAsyncTask extends AsyncTask<String, Byte, Integer> {

        private RequestGatewayWS httpRequest;
        private Context mContext;
        private ProgressDialog progress;

        public ChangeSimAsyncTask(Context context) {
            this.mContext = context;
            httpRequest = new RequestGatewayWS(mContext);

            progress = new ProgressDialog(mContext);
            progress.setCanceledOnTouchOutside(false);
            progress.setCancelable(false);
            progress.setMessage(getString(R.string.loading));
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            int exportCode = 0;
            if (Utils.hasConnection(mContext)) {
                int API_CODE = Integer.parseInt(params[0]);

                switch (API_CODE) {
                    case 1: {
                        try {
                            // Call webservice
                            httpRequest.addParam("trans_id", params[1]);
                            String logRequest = "trans_id: " + params[1];
                            String url = "https://gateway.example/apigw?wsdl";
                            exportCode = httpRequest.sendRequestWSLog(mContext, url, "changeSimOutSource", "DialogConfirm",
                                    "", "doInBackground", logRequest);
                            exportCode = API_CODE * exportCode;
                        } catch (Exception ex) {
                            Log.e("Error: ", ex.toString());
                            new SaveBugLog().logBugByException((Activity) mContext, "Login", "doInBackground", ex.toString());
                        }
                    }
                    break;
                    default:
                        exportCode = API_CODE * -1;
                        break;
                }
            }

            return exportCode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            try {
                // Computed before the result is checked, so the success and error lookups both use
                // the same SIM or kit suffix.
                boolean isSim = true;
                int selectedRadioID = radioGroup.getCheckedRadioButtonId();
                if (selectedRadioID == R.id.btnRadioKit) {
                    isSim = false;
                }
                if (result > 0) {
                    String errorCodeGW = httpRequest.getErrorCodeGW();
                    final String errorWS = httpRequest.getErrorCode();
                    String description = httpRequest.getDescription();
                    if (errorCodeGW != null && errorCodeGW.equals("0") && errorWS != null && errorWS.equals("00")) {
                        // On success the code is 00, so the lookup key is 000 or 001, both present
                        // in the map, and _XXX_ in the success text is replaced with the number
                        // captured at submit.
                        final String message = getErrorMessage(errorWS, isSim, customerPhoneNumber);
                        AlertDialog.infoDialog(mContext, message, new AlertDialog.DialogListener() {
                            @Override
                            public void onButtonClicked() {
                                // The dialog button opens MainActivity, and finishAffinity closes
                                // this activity and those below it in the same task, so back does
                                // not return to the swap form.
                                if (errorWS.equalsIgnoreCase("00")) {
                                    Intent intent = new Intent(ChangeSimOAVC.this, MainActivity.class);
                                    startActivity(intent);
                                    finishAffinity();
                                }
                            }
                        });
                    } else {
                        if (errorWS != null && !errorWS.isEmpty()) {
                            String errorMessage = getErrorMessage(errorWS, isSim);
                            if (Strings.isNullOrEmpty(errorMessage)) {
                                AlertDialog.warningDialog(mContext, description);
                            } else {
                                AlertDialog.warningDialog(mContext, errorMessage);
                            }
                        } else {
                            AlertDialog.infoDialog(mContext, getString(R.string.error_call_webservice));
                        }
                    }
                } else if (result == 0) {
                    AlertDialog.infoDialog(mContext, getString(R.string.error_connect_internet));
                } else {
                    AlertDialog.infoDialog(mContext, getString(R.string.error_call_webservice));
                }
            } catch (Exception ex) {
                Log.e("Error: ", ex.toString());
                new SaveBugLog().logBugByException(mContext, "changeSimOutSource", "onPostExecute", ex.toString());
            }
            progress.dismiss();
        }
    }

    /**
     * Appends 0 when isCheckSim is true and 1 otherwise; for example code 12 on the kit path gives
     * 121. Returns null for unmapped keys, which the callers treat as a signal to show the server
     * description.
     */
    private String getErrorMessage(String errorCode, boolean isCheckSim) {
        String errorObject;
        if (isCheckSim) {
            errorObject = errorCode + "0";
        } else {
            errorObject = errorCode + "1";
        }
        return mapErrorMessage.get(errorObject);
    }

    /**
     * Builds on the two-argument lookup and substitutes isdn for every _XXX_ in the text. Its only
     * caller passes code 00, whose keys 000 and 001 are both mapped.
     */
    private String getErrorMessage(String errorCode, boolean isCheckSim, String isdn) {
        String errorMessage = getErrorMessage(errorCode, isCheckSim);
        String finalMessage = errorMessage.replace("_XXX_", isdn);
        return finalMessage;
    }
}
