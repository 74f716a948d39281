/*
 * Collects customer details, checks the required ones and sends them to the gateway web service on
 * a background AsyncTask, then shows the outcome in a dialog. onClick validates the fields and
 * starts the task with five trimmed strings in a fixed order that doInBackground reads by index.
 * onPostExecute turns the returned int and the gateway's two error codes into a success, failure
 * or connection message. The task's constructor shows the progress dialog and onPostExecute
 * dismisses it.
 */
package com.alnerix.mdealer.ftth;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alnerix.mdealer.R;
import com.alnerix.mdealer.login.Login;
import com.alnerix.mdealer.utils.AlertDialog;
import com.alnerix.mdealer.utils.Utils;
import com.alnerix.ws.RequestGatewayWS;

/**
 * Sends an online FTTH request for a customer. The account is sent as "code" in the same form as
 * FTTHReportActivity uses to list the requests.
 */
public class FTTHRegisterActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText etCustomerName, etCustomerPhone, etCustomerMail, etAddress, etSpeed;
    private ProgressDialog progressDialog;
    /**
     * The stored number with one leading 0 dropped, or N/A when none is stored.
     */
    private String account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ftth_register);

        account = getSharedPreferences("0", Context.MODE_PRIVATE).getString("1", "N/A");
        // Only the first 0 is removed: 0123456 becomes 123456 and 00123 becomes 0123, while a
        // value without a leading 0 is sent unchanged.
        if (account.startsWith("0")) {
            account = account.substring(1);
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        // Back can dismiss the dialog but does not cancel the running task; a tap outside cannot
        // dismiss it.
        progressDialog.setCancelable(true);
        progressDialog.setMessage(getString(R.string.loading));

        etCustomerName = findViewById(R.id.etCustomerName);
        etCustomerPhone = findViewById(R.id.etCustomerPhone);
        etCustomerMail = findViewById(R.id.etCustomerMail);
        etAddress = findViewById(R.id.etAddress);
        etSpeed = findViewById(R.id.etSpeed);
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnRegister).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                onBackPressed();
                break;
            case R.id.btnRegister:
                // Checks run in order and stop at the first empty field. E-mail is the only
                // optional field and is sent as an empty string when blank.
                if (etCustomerName.getText().toString().trim().isEmpty()) {
                    Toast.makeText(this, R.string.please_enter_valid_fullname, Toast.LENGTH_SHORT).show();
                } else if (etCustomerPhone.getText().toString().trim().isEmpty()) {
                    Toast.makeText(this, R.string.please_enter_a_valid_phone_number, Toast.LENGTH_SHORT).show();
                } else if (etAddress.getText().toString().trim().isEmpty() || etSpeed.getText().toString().trim().isEmpty()) {
                    Toast.makeText(this, R.string.required_information, Toast.LENGTH_SHORT).show();
                } else {
                    // Argument order is name, phone, mail, address, speed, matching params[0] to
                    // params[4] in doInBackground.
                    new CallWSAsynTask().execute(etCustomerName.getText().toString().trim(),
                            etCustomerPhone.getText().toString().trim(),
                            etCustomerMail.getText().toString().trim(),
                            etAddress.getText().toString().trim(),
                            etSpeed.getText().toString().trim());
                }
                break;
        }
    }

    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {
        private RequestGatewayWS req;

        /**
         * The task is created on the UI thread in onClick, so the dialog is already showing before
         * execute starts the background work.
         */
        public CallWSAsynTask() {
            progressDialog.show();
            req = new RequestGatewayWS(FTTHRegisterActivity.this);
        }

        @Override
        protected Integer doInBackground(String... params) {
            // 0 is the no-connection result. An exception from the call below also leaves response
            // at 0, so both cases show the internet error.
            if (!Utils.hasConnection(FTTHRegisterActivity.this)) {
                return 0;
            }
            int response = 0;
            req.addParam("locale", "en_US");
            req.addParam("customerName", params[0]);
            req.addParam("customerPhone", params[1]);
            req.addParam("customerMail", params[2]);
            req.addParam("address", params[3]);
            req.addParam("speed", params[4]);
            req.addParam("code", account);
            try {
                // Passed to sendRequestWSLog together with the service name wsRegOnlineFtth and
                // this class and method name; the int it returns becomes the task result.
                String logText = "customerName: " + params[0] + ",customerPhone: " + params[1] + ",customerMail: " + params[2]
                        + ",address: " + params[3] + ",speed: " + params[4] + ",code: " + account;
                response = req.sendRequestWSLog(FTTHRegisterActivity.this, "https://apigw.alnerix.com.kh/apigw?wsdl", "wsRegOnlineFtth", "FTTHRegisterActivity", Login.token, "doInBackground", logText);
            } catch (Exception e) {
                Log.e("Error: ", e.toString());
            }
            return response;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            try {
                // A positive result counts as a reply. Success needs both the gateway code and the
                // service code to be the string 0; anything else shows the returned description as
                // a warning.
                if (result > 0) {
                    String errorCodeGW = req.getErrorCodeGW();
                    String errorCode = req.getErrorCode();
                    if (errorCodeGW != null && errorCodeGW.equals("0") && errorCode != null && errorCode.equals("0")) {
                        AlertDialog.infoDialog(FTTHRegisterActivity.this, req.getErrorDecription(), new AlertDialog.DialogListener() {
                            @Override
                            public void onButtonClicked() {
                                // The activity closes only after the user confirms, so the success
                                // message stays on screen until dismissed.
                                finish();
                            }
                        });
                    } else {
                        AlertDialog.warningDialog(FTTHRegisterActivity.this, req.getErrorDecription());
                    }
                } else if (result == 0) {
                    AlertDialog.infoDialog(FTTHRegisterActivity.this, getString(R.string.error_connect_internet));
                } else {
                    // Negative results get the web-service error message.
                    AlertDialog.infoDialog(FTTHRegisterActivity.this, getString(R.string.error_call_webservice));
                }
            } catch (Exception e) {
                // Exceptions while reading the reply or showing a dialog are only logged, and the
                // activity stays as it is.
                Log.e("Error: ", e.toString());
            }
        }
    }
}
