/*
 * Shows a pending top-up passed in by the caller, lets the dealer type the OTP, and runs a
 * background gateway call that either confirms the top-up with that OTP or asks for a new OTP.
 * onCreate fills the summary views from the TopUpInfo extra and starts a countdown from its OTP
 * expiry in seconds. submit and resendOtp each start a CallWSAsynTask whose string argument, "1"
 * or "2", picks the operation. The task multiplies the gateway result by that type, so
 * onPostExecute can tell which operation finished. A confirmed top-up ends the screen with
 * RESULT_SUCCESS, and a resent OTP restarts the countdown with the new expiry.
 */
package com.alnerix.mdealer.topupforsubscriber;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alnerix.mdealer.R;
import com.alnerix.mdealer.login.Login;
import com.alnerix.mdealer.utils.AlertDialog;
import com.alnerix.mdealer.utils.GetServiceString;
import com.alnerix.mdealer.utils.Utils;
import com.alnerix.ws.RequestGatewayWS;

public class TopUpSubscriberConfirmationActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Intent extra key for a serializable TopUpInfo. onCreate casts it and uses it at once, so the
     * caller must always supply it.
     */
    public static final String TOP_UP_INFO = "TOP_UP_INFO";
    /**
     * Set only after a successful confirm call, once the user taps the success dialog's button.
     */
    public static final int RESULT_SUCCESS = 100;
    private LinearLayout closeView;
    private TextView tvExpireOtp;
    private TextView tvResendOtp;
    private EditText edtOtp;
    private Button btnSubmit;
    /**
     * One dialog is shared by both operations. Each task shows it in its constructor and dismisses
     * it in onPostExecute.
     */
    private ProgressDialog progressDialog;
    /**
     * Kept so that a resend can cancel the running countdown before starting a new one, and so
     * that onDestroy can stop it.
     */
    private CountDownTimer countDownTimer;
    private TopUpInfo info;
    private TextView tvReceiverNumber;
    private TextView tvAmount;
    private TextView tvDiscount;
    private TextView tvTotal;
    /**
     * Copied from the input field on the UI thread in submit, then read by the background task
     * when it builds the confirm request.
     */
    private String otp;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_up_subscriber_confirmation);
        closeView = (LinearLayout) findViewById(R.id.close);
        tvExpireOtp = (TextView) findViewById(R.id.tvExpiredOtp);
        tvResendOtp = (TextView) findViewById(R.id.tvResend);
        edtOtp = (EditText) findViewById(R.id.edtOtp);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        tvReceiverNumber = (TextView) findViewById(R.id.tvReceiverPhone);
        tvAmount = (TextView) findViewById(R.id.tvAmount);
        tvDiscount = (TextView) findViewById(R.id.tvDiscount);
        tvTotal = (TextView) findViewById(R.id.tvTotal);
        progressDialog = new ProgressDialog(this);
        // The back key can cancel the loading dialog, but a touch outside it cannot.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
        progressDialog.setMessage(getString(R.string.loading));

        closeView.setOnClickListener(this);
        tvResendOtp.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        // Must be read before startCountDownOtp and the summary code below, because both
        // dereference info.
        info = (TopUpInfo) getIntent().getSerializableExtra(TOP_UP_INFO);

        edtOtp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Submit is enabled whenever the field holds at least one character. The length of
                // the OTP is not checked here.
                btnSubmit.setEnabled(!s.toString().isEmpty());
            }
        });

        // Counts down from info.getExpireOtp() seconds, so this call has to follow the read of the
        // extra.
        startCountDownOtp();

        String format = getString(R.string.usd_format);
        // Only the currency code "1" selects the khr_format pattern. Any other value, including
        // null, keeps usd_format, because "1".equals(null) is false.
        if ("1".equals(info.getCurrency())) format = getString(R.string.khr_format);
        tvAmount.setText(String.format(format, Utils.formatDouble(info.getTopUpAmount())));
        tvTotal.setText(String.format(format, Utils.formatDouble(info.getTotalAmount())));
        // The discount is shown as the formatted number followed by a percent sign. It gets no
        // currency format.
        String discount = Utils.formatDouble(info.getDiscount()) + "%";
        tvDiscount.setText(discount);
        tvReceiverNumber.setText(info.getReceiverMsisdn());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                onBackPressed();
                break;

            case R.id.btnSubmit:
                submit();
                break;

            case R.id.tvResend:
                resendOtp();
                break;

            default:
                break;
        }
    }

    private void submit() {
        otp = edtOtp.getText().toString();
        // "1" makes doInBackground send topupMoney with the OTP captured above.
        new CallWSAsynTask().execute("1");
    }

    private void resendOtp() {
        // "2" makes doInBackground send getOTPCode, which needs only the dealer number and the
        // transaction id.
        new CallWSAsynTask().execute("2");
    }

    /**
     * The Integer result is the operation type times the gateway return value. onPostExecute
     * matches 1 or 2 only when the gateway returned 1: confirm gives 1 × 1 = 1, and resend gives 2
     * × 1 = 2. Any non-positive product counts as a failed call.
     */
    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {
        private RequestGatewayWS req;

        /**
         * Runs on the creating thread, here the click handler on the UI thread, so showing the
         * dialog here is allowed.
         */
        public CallWSAsynTask() {
            req = new RequestGatewayWS(TopUpSubscriberConfirmationActivity.this);
            progressDialog.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            int res = 0;
            // A value other than 1 or 2 falls to the default branch. A non-numeric value throws
            // inside the try and leaves res at 0.
            int type = Integer.parseInt(params[0]);
            try {
                switch (type) {
                    case 1:

                        req.addParam("language", Utils.getLanguage(TopUpSubscriberConfirmationActivity.this));
                        req.addParam("dealerMsisdn", info.getDealerMsisdn());
                        req.addParam("custIsdn", info.getReceiverMsisdn());
                        req.addParam("topupAmount", info.getTopUpAmount());
                        req.addParam("transId", info.getTransId());
                        req.addParam("discountRate", info.getDiscount());
                        req.addParam("otp", otp);
                        req.addParam("currency", info.getCurrency());
                        StringBuilder wsLog = new StringBuilder();
                        wsLog.append("dealerMsisdn: ").append(info.getDealerMsisdn())
                                .append(", ")
                                .append("custIsdn: ").append(info.getReceiverMsisdn())
                                .append(", ")
                                .append("topupAmount: ").append(info.getTopUpAmount())
                                .append(", ")
                                .append("topupAmount: ").append(info.getTopUpAmount())
                                .append(",")
                                .append("transId: ").append(info.getTransId())
                                .append(", ")
                                .append("discountRate:").append(info.getDiscount())
                                .append(", ")
                                .append("otp:").append("***")
                                .append(", ")
                                .append("currency: ").append(info.getCurrency());
                        res = type * req.sendRequestWSLog(TopUpSubscriberConfirmationActivity.this, "https://apigw.telco.example/apigw?wsdl", "topupMoney",
                                TopUpSubscriberConfirmationActivity.class.getSimpleName(), Login.token, "doInBackground", wsLog.toString());
                        break;
                    case 2:
                        req.addParam("language", Utils.getLanguage(TopUpSubscriberConfirmationActivity.this));
                        req.addParam("msisdn", info.getDealerMsisdn());
                        req.addParam("transId", info.getTransId());
                        wsLog = new StringBuilder();
                        wsLog.append("msisdn: ").append(info.getDealerMsisdn())
                                .append(",")
                                .append("transId: ").append(info.getTransId());


                        res = type * req.sendRequestWSLog(TopUpSubscriberConfirmationActivity.this, "https://apigw.telco.example/apigw?wsdl", "getOTPCode",
                                TopUpSubscriberConfirmationActivity.class.getSimpleName(), Login.token, "doInBackground", wsLog.toString());
                        break;
                    default:
                        // An unknown type yields a negative result, which onPostExecute reports as
                        // a web service error.
                        res = type * -1;
                        break;
                }

            } catch (Exception e) {
                // An exception thrown before sendRequestWSLog returns leaves res at 0, and
                // onPostExecute then shows error_call_webservice.
                Log.e("Error: ", e.toString());
                return res;
            }
            return res;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // Dismissed first, so that no result dialog appears under the loading dialog.
            progressDialog.dismiss();
            try {
                if (integer > 0) {
                    // Read from the response that this task's own req received, so concurrent
                    // tasks do not mix their codes.
                    String errorCode = req.getErrorCode();

                    if ("2".equals(errorCode)) {// Error code = 2 -> session out
                        AlertDialog.showSessionExpired(TopUpSubscriberConfirmationActivity.this);
                        return;
                    }
                    String messageCode = req.getMessageCode();
                    String desc = req.getErrorDecription();
                    new GetServiceString().getMessage(TopUpSubscriberConfirmationActivity.this, messageCode);
                    new GetServiceString().getMessage(TopUpSubscriberConfirmationActivity.this, desc);

                    RequestGatewayWS.parseXMLToVal(req.getOriginal(), "discount");
                    // Only errorCode "0" counts as success. Any other code, or null, shows the
                    // server description in a plain dialog.
                    if (errorCode != null && errorCode.equals("0")) {
                        switch (integer) {
                            case 1:
                                // The activity closes only when the user taps the dialog's button,
                                // and the result code is set before finish.
                                AlertDialog.infoDialog(TopUpSubscriberConfirmationActivity.this, desc, new AlertDialog.DialogListener() {
                                    @Override
                                    public void onButtonClicked() {
                                        setResult(RESULT_SUCCESS);
                                        finish();
                                    }
                                });
                                break;
                            case 2:
                                // The new expiry comes in seconds from the response tag. parseInt
                                // throws on a null or non-numeric value, and the catch below then
                                // leaves the old countdown running.
                                String expireOtp = req.getTagVal("expiredOtp");
                                int optExpire = Integer.parseInt(expireOtp);
                                info.setExpireOtp(optExpire);
                                // Cancelled before the restart so that only one timer writes to
                                // tvExpireOtp.
                                countDownTimer.cancel();
                                startCountDownOtp();
                                break;
                        }
                    } else {
                        AlertDialog.infoDialog(TopUpSubscriberConfirmationActivity.this, desc);
                    }
                } else {
                    // Reached for a zero or negative product: an exception, an unknown type, or a
                    // gateway return value of 0 or less.
                    AlertDialog.infoDialog(TopUpSubscriberConfirmationActivity.this, getString(R.string.error_call_webservice));
                }
            } catch (Exception e) {
                // A failure while handling the result only dismisses the loading dialog again. No
                // message is shown.
                progressDialog.dismiss();
            }

        }
    }

    private void startCountDownOtp() {
        // Seconds are converted to milliseconds with int arithmetic. For example, an expiry of 60
        // gives 60000 ms, with a tick every 1000 ms.
        countDownTimer = new CountDownTimer(info.getExpireOtp() * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds, truncated: 59999 ms shows 59. The count also chooses the plural
                // form of the resource.
                int second = (int) (millisUntilFinished / 1000);
                tvExpireOtp.setText(getResources().getQuantityString(R.plurals.second, second, second));
            }

            @Override
            public void onFinish() {

            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // Stops further ticks from updating views after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
