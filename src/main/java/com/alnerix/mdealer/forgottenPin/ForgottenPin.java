/*
 * Shows a PIN-reset form that checks a phone number and password, then sends a login request to a
 * gateway web service. A reset click first checks connectivity, then validates the input in
 * doLogin. The number must match the one saved in shared preferences before login starts
 * CallWSAsynTask. That task sends the request off the main thread and, when both gateway error
 * codes are "0", stores the token in Login, deletes all stored accounts and opens MainActivity.
 * The static fields act, isdn and password hold the newest instance and the last submitted input.
 */
package com.alnerix.mdealer.forgottenPin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alnerix.mdealer.InternetDetection.ConnectionDetector;
import com.alnerix.mdealer.MainActivity;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.database.AccountDB;
import com.alnerix.mdealer.login.Login;
import com.alnerix.mdealer.utils.AlertDialog;
import com.alnerix.mdealer.utils.CheckSIM;
import com.alnerix.mdealer.utils.GetServiceString;
import com.alnerix.mdealer.utils.Utils;
import com.alnerix.ws.RequestGatewayWS;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

public class ForgottenPin extends Activity implements View.OnClickListener {
    /**
     * Set in onCreate to the newest instance and cleared when that instance is destroyed.
     */
    public static Activity act;
    // Internet Connection detector
    ConnectionDetector cd;
    // Last result of the connection check
    Boolean isInternetPresent = false;
    // UI variable
    private EditText editText_phone_number;
    private TextView textView_phoneNumber_notify;
    private EditText editText_passWord;
    private TextView textView_password_notify;
    private CheckBox checkBox_show_password;
    private Button btn_cancel;
    private Button btn_reset;
    // variable
    boolean isOnDailog = false;
    public static String isdn, password;
    public static String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.forgotten_pin_dailog);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        cd = new ConnectionDetector(getApplicationContext());
        act = this;

        editText_phone_number = (EditText) findViewById(R.id.editText_phone_number);
        textView_phoneNumber_notify = (TextView) findViewById(R.id.textView_phoneNumber_notify);
        editText_passWord = (EditText) findViewById(R.id.editText_passWord);
        textView_password_notify = (TextView) findViewById(R.id.textView_password_notify);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_reset = (Button) findViewById(R.id.btn_reset);
        // ------------------------
        btn_cancel.setOnClickListener(this);
        btn_reset.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Only the instance that act still points to clears it, so destroying an older screen
        // after a newer one was created leaves the newer reference in place.
        if (act == this) {
            act = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Cancel closes the screen; reset runs the connectivity check and, only when it passes,
        // the input checks.
        switch (view.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_reset:
                // check internet Connection
                if (internet_Detection()) {
                    // check all input data
                    doLogin();
                }
                break;
        }
    }

    /**
     * Runs the checks in this order: no special characters in the password, number not empty,
     * number prefix accepted by CheckSIM, password not empty, number equal to the stored one. Only
     * if all pass does it call login. Each failure shows one notice and focuses the field to fix,
     * and any exception is shown as a toast with its message.
     */
    private void doLogin() {
        try {
            hideKeyboard();
            // get isdn, password from UI
            isdn = editText_phone_number.getText().toString()
                    .trim();
            password = editText_passWord.getText().toString().trim();

            // check special character in password
            Utils utils = new Utils();
            // A true result means the password has a special character, so only false lets
            // validation go on.
            boolean result = utils.checkSpecialCharacter(password);

            if (result == false) {
                // check isdn empty
                if (!isdn.equals("")) {
                    // check isdn prefix
                    CheckSIM checkSIM = new CheckSIM();
                    boolean isValidIsdn = checkSIM.checkPrefix(isdn);
                    if (isValidIsdn) {
                        textView_phoneNumber_notify.setVisibility(View.GONE);
                        // check password
                        if (!password.equals("")) {
                            // The stored number is normalised by dropping one leading "0" or "855"
                            // prefix, while the typed number is compared as entered. For example,
                            // a stored "0123456" or "855123456" becomes "123456", so the user must
                            // type "123456" to pass.
                            String oldisdn = getSharedPreferences("0", MODE_PRIVATE).getString("1", "");
                            if (oldisdn.startsWith("0")) {
                                oldisdn = oldisdn.substring(1, oldisdn.length());
                            } else if (oldisdn.startsWith("855")) {
                                oldisdn = oldisdn.substring(3, oldisdn.length());
                            }
                            // A different number shows the wrong-account notice instead of calling
                            // the service.
                            if (isdn.equals(oldisdn)) {
                                // call webservice dologin
                                login(isdn, password);
                            } else {
                                textView_phoneNumber_notify.setText(getResources().getString(R.string.wrong_account));
                                textView_phoneNumber_notify.setVisibility(View.VISIBLE);
                                textView_password_notify.setVisibility(View.GONE);
                                editText_phone_number.requestFocus();
                            }

                        } else {
                            textView_password_notify.setVisibility(View.VISIBLE);
                            editText_passWord.requestFocus();
                        }

                    } else {
                        // invalid ISDN
                        textView_phoneNumber_notify.setText(getResources().getString(R.string.invalid_isdn));
                        textView_phoneNumber_notify.setVisibility(View.VISIBLE);
                        textView_password_notify.setVisibility(View.GONE);
                        editText_phone_number.requestFocus();
                    }
                } else {
                    // missing information
                    textView_phoneNumber_notify.setText(getResources().getString(R.string.required_information));
                    textView_phoneNumber_notify.setVisibility(View.VISIBLE);
                    textView_password_notify.setVisibility(View.GONE);
                    editText_phone_number.requestFocus();
                }
            } else {
                // display warning Dialog
                AlertDialog.warningDialog(ForgottenPin.this, getString(R.string.error_special_char));
            }
        } catch (Exception e) {
            // Any runtime failure during validation is reported as a short toast rather than
            // ending the activity.
            showMessage(e.getMessage());
            e.printStackTrace();
        }
    }

    public void showMessage(String string) {
        Toast.makeText(getApplicationContext(), string, Toast.LENGTH_SHORT).show();
    }

    /*
     * Call Webservice
     */

    public void login(String phone, String pin) {
        try {
            new CallWSAsynTask().execute("1", phone, pin);
        } catch (Exception e) {

        }
    }

    // check Internet connection
    public boolean internet_Detection() {
        try {
            isInternetPresent = cd.isConnectingToInternet();
            // check for Internet status
            if (isInternetPresent) {
                return true;
            } else if (isOnDailog == false) {
                LovelyStandardDialog dialog_OTP = new LovelyStandardDialog(
                        ForgottenPin.this, R.style.TintTheme);
                dialog_OTP.setTopColorRes(R.color.main_darker_color)
                        .setIcon(R.drawable.ic_action_about).setCancelable(false)
                        .setTitle(R.string.notification)
                        .setMessage(R.string.internet_connection_failed)
                        .setPositiveButton(R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                isOnDailog = false;
                            }
                        }).show();

                isOnDailog = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Runs one gateway call and turns its outcome into an integer for onPostExecute. A positive
     * value means a response was received, 0 means no connection, and a negative value means a
     * failed or unknown call. The progress dialog is shown in the constructor, so it appears on
     * the thread that creates the task, before execute.
     */
    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {
        private ProgressDialog progress;
        /**
         * The same request object is read again in onPostExecute for error codes, message and
         * token, so each task needs its own instance.
         */
        private RequestGatewayWS req = new RequestGatewayWS(ForgottenPin.this);

        public CallWSAsynTask() {
            progress = new ProgressDialog(ForgottenPin.this);
            progress.setCanceledOnTouchOutside(false);
            progress.setCancelable(true);
            progress.setMessage(getString(R.string.loading));
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            // 0 means no connection or the request threw
            int result = 0;
            if (Utils.hasConnection(ForgottenPin.this)) {
                // params[0] picks the call, and params[1] and params[2] are the number and
                // password.
                int functionIndex = Integer.parseInt(params[0]);
                switch (functionIndex) {
                    // Dologin web service
                    case 1:
                        try {
                            req.addParam("isdn", params[1]);
                            req.addParam("password", params[2]);
                            // Multiplying by the function index keeps the sign of the
                            // sendRequestWSLog result, so with index 1 the result is that return
                            // value unchanged. The log text masks the password.
                            result = functionIndex * req.sendRequestWSLog(ForgottenPin.this, "https://apigw.example/apigw?wsdl",
                                    "doLoginRegInfoCus", ForgottenPin.class.getSimpleName(),
                                    "", "doInBackground",
                                    "isdn: " + params[1] + ",password: ******");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        // An unknown code becomes its negative, for example "2" gives -2, which
                        // onPostExecute reports as a failed web service call.
                        result = functionIndex * -1;
                        break;
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (result > 0) {
                String errorCodeGW = req.getErrorCodeGW();
                String errorCode = req.getErrorCode();
                String msg = req.getMessageCode();
                String msgAlert = new GetServiceString().getMessage(getApplicationContext(), msg);
                // Success needs both the gateway code and the service code to equal "0"; a null
                // for either counts as failure.
                if (!(errorCodeGW != null && errorCodeGW.equals("0")
                        && errorCode != null && errorCode.equals("0"))) {
                    // response has message
                    if (msgAlert != null && !msgAlert.isEmpty()) {
                        if ("3".equals(errorCode)) {
                            AlertDialog.warningDialog(ForgottenPin.this, msgAlert);
                        } else
                            AlertDialog.warningDialog(ForgottenPin.this, msgAlert);
                    } else {
                        // response has no message
                        AlertDialog.infoDialog(ForgottenPin.this, getString(R.string.error_call_webservice));
                    }
                } else {
                    if (result == 1) {
                        // login successful: clear stored accounts and go to the main screen
                        Login.token = req.getTagVal("token");
                        // After a successful reset, every stored account is removed before
                        // MainActivity starts, and this screen finishes so Back does not return to
                        // it.
                        new AccountDB(getApplicationContext()).deleteAllAccount();
                        Intent i = new Intent(ForgottenPin.this,
                                MainActivity.class);
                        startActivity(i);
                        finish();
                    }
                }
            } else {
                if (result == 0) {// Disconnect the network
                    AlertDialog.infoDialog(ForgottenPin.this, getString(R.string.error_connect_internet));
                } else {// web service call failed
                    AlertDialog.infoDialog(ForgottenPin.this, getString(R.string.error_call_webservice));
                }
            }
            // Dismissing at the end covers every branch above, so the dialog closes whatever the
            // outcome.
            progress.dismiss();
        }
    }

    /**
     * The soft keyboard is hidden only when some view has focus, because its window token is
     * needed.
     */
    public void hideKeyboard() {
        // Check if no view has focus:
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

}
