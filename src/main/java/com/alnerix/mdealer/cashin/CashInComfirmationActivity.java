/*
 * Shows a confirmation screen for a cash-in transfer, built from an EmoneyInfo passed in the
 * launching Intent, and lets the user request a new OTP or confirm the transfer. onCreate reads
 * the extra, then initView binds the views, seeds the countdown from the OTP expiry, starts the
 * timer and fills the labels. A tap on resend or continue starts CallWSAsynTask with type "1" or
 * "2". Its background step calls the gateway and returns the type times the request result.
 * onPostExecute then uses that value to restart the countdown, open the success screen or show an
 * error. The activity and the task share countExprie and the timer.
 */
package com.alnerix.mdealer.cashin;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alnerix.mdealer.BO.EmoneyInfo;
import com.alnerix.mdealer.BO.EmoneySuccess;
import com.alnerix.mdealer.Log.SaveBugLog;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.utils.AlertDialog;
import com.alnerix.mdealer.utils.GetServiceString;
import com.alnerix.mdealer.utils.Utils;
import com.alnerix.ws.RequestGatewayWS;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.List;

public class CashInComfirmationActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView btnBack;
    private Button btnContinue;
    private TextView tvExpiredOtp;
    private TextView tvSenderName;
    private TextView tvSenderPhone;
    private TextView tvReceiverName;
    private TextView tvReceiverPhone;
    private TextView tvAmount;
    private TextView tvFee;
    private TextView tvContent;
    private TextView tvResend;
    private EditText etOTP;
    private LinearLayout lnOTP;
    private EmoneyInfo emoneyInfo;
    private DecimalFormat df;
    /**
     * Seconds the OTP stays valid. The default of 90 is replaced in initView by the value from
     * emoneyInfo and again in onPostExecute after a successful resend.
     */
    private int countExprie = 90;
    /**
     * Only one timer runs at a time, because countDowwnTime cancels the previous one before it
     * creates a new one.
     */
    private CountDownTimer countDownTimer;
    /**
     * Amounts in KHR are shown without decimals (1234567 shows as "1,234,567"), while USD always
     * shows two decimals (50 shows as "50.00").
     */
    String patternKHR = "#,###";
    String patternUSD = "#,##0.00";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_in_emoney_confirm_infomation);
        // initView and initData read this object with no null check, so every caller must put an
        // EmoneyInfo under this key.
        emoneyInfo = (EmoneyInfo) getIntent().getSerializableExtra("INFOEMONEY");
        initView();

    }

    /**
     * Cancelling the timer stops onTick and onFinish from updating views after the activity is
     * gone.
     */
    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    private void initView() {
        btnBack = findViewById(R.id.btnBack);
        btnContinue = findViewById(R.id.btnContinue);
        tvExpiredOtp = findViewById(R.id.tvExpiredOtp);
        tvSenderName = findViewById(R.id.tvSenderName);
        tvSenderPhone = findViewById(R.id.tvSenderPhone);
        tvReceiverName = findViewById(R.id.tvReceiverName);
        tvReceiverPhone = findViewById(R.id.tvReceiverPhone);
        tvAmount = findViewById(R.id.tvAmount);
        tvFee = findViewById(R.id.tvFee);
        tvContent = findViewById(R.id.tvContent);
        tvResend = findViewById(R.id.tvResend);
        etOTP = findViewById(R.id.etOTP);
        lnOTP = findViewById(R.id.lnOTP);
        // This must be set before countDowwnTime runs, because the timer's length is taken from
        // countExprie when the timer is built.
        countExprie = emoneyInfo.getExpiredOtp();
        btnBack.setOnClickListener(this);
        tvResend.setOnClickListener(this);
        btnContinue.setOnClickListener(this);
        // The countdown starts whether or not an OTP is required.
        countDowwnTime();
        initData();
    }

    private void initData() {
        tvSenderName.setText(emoneyInfo.getSenderName());
        tvSenderPhone.setText(emoneyInfo.getSenderMsisdn());
        tvReceiverName.setText(emoneyInfo.getReceiverName());
        tvReceiverPhone.setText(emoneyInfo.getReceiverMsisdn());
        tvContent.setText(emoneyInfo.getContent());
        String currency = "";
        // Currency code 0 selects USD formatting. Any other value falls through to KHR.
        if (emoneyInfo.getCurrency() == 0) {
            df = new DecimalFormat(patternUSD);
            currency=" USD";
        } else {
            df = new DecimalFormat(patternKHR);
            currency=" KHR";
        }
        // The currency suffix is added after formatting, so an amount of 50 in USD reads "50.00
        // USD".
        tvAmount.setText(df.format(emoneyInfo.getAmount())+currency);
        tvFee.setText(df.format(emoneyInfo.getFee())+currency);
        // Only a value of exactly 1 shows the OTP row. The same test decides whether onClick
        // rejects an empty OTP and whether doInBackground sends the "otp" parameter.
        if (emoneyInfo.getRequireOtp() == 1) {
            lnOTP.setVisibility(View.VISIBLE);
            etOTP.setVisibility(View.VISIBLE);
        } else {
            lnOTP.setVisibility(View.GONE);
            etOTP.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                onBackPressed();
                break;
            case R.id.tvResend:
                // The sender number is passed through Utils.cutPhoneEmoney before it is sent. If
                // checkInternetConnection returns false, nothing happens and no message is shown.
                if (Utils.checkInternetConnection(this))
                    new CallWSAsynTask(this).execute("1", emoneyInfo.getTransId(), Utils.cutPhoneEmoney(emoneyInfo.getSenderMsisdn()));
                break;
            case R.id.btnContinue:
                // An empty or whitespace-only OTP blocks the request only when an OTP is required.
                // Otherwise the trimmed text, even if empty, is passed along but not added as a
                // parameter.
                if (emoneyInfo.getRequireOtp() == 1 && etOTP.getText().toString().trim().equals("")) {
                    Toast.makeText(this, getResources().getString(R.string.error_empty_otp_input), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (Utils.checkInternetConnection(this))
                    new CallWSAsynTask(this).execute("2", emoneyInfo.getTransId(), etOTP.getText().toString().trim());
                break;

        }
    }

    //set count down time for resen OTP cocde
    private void countDowwnTime() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // The length is countExprie seconds in milliseconds, with one tick per second. For
        // example, 90 seconds gives 90000 ms.
        countDownTimer = new CountDownTimer(countExprie * 1000, 1000) {

            public void onTick(long millisUntilFinished) {
                // Integer division truncates the remaining time, so 45900 ms shows as 45 seconds.
                String messageWarning = String.format(getResources().getString(R.string.expired_in_x_seconds), String.valueOf(millisUntilFinished / 1000));
                tvExpiredOtp.setText(messageWarning);
                tvExpiredOtp.setVisibility(View.VISIBLE);
                // The resend link stays hidden while the countdown runs. It reappears only in
                // onFinish, so a new OTP can be requested only after the current one expires.
                tvResend.setVisibility(View.GONE);

            }

            public void onFinish() {
                tvExpiredOtp.setText("Resend OTP");
                tvResend.setVisibility(View.VISIBLE);
                tvExpiredOtp.setVisibility(View.GONE);
            }
        }.start();
    }

    // cash in to destination emoney
    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {

        /**
         * Holds the parameters added in doInBackground and the response fields that onPostExecute
         * reads back. Each task builds its own instance, so one task serves one request.
         */
        private RequestGatewayWS httpRequest;
        private Context mContext;
        private ProgressDialog progress;

        /**
         * The constructor runs on the UI thread and shows a progress dialog that cannot be
         * dismissed by the user. Only onPostExecute closes it.
         */
        public CallWSAsynTask(Context context) {
            mContext = context;
            httpRequest = new RequestGatewayWS(context);
            progress = new ProgressDialog(context);
            progress.setCanceledOnTouchOutside(false);
            progress.setCancelable(false);
            progress.setMessage(getString(R.string.loading));
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            // The connection is checked again on the background thread, because onClick's check
            // may be out of date by the time the task runs.
            if (Utils.hasConnection(mContext)) {
                // params[0] is "1" to request a new OTP or "2" to run the transfer. Any other
                // value leaves countResult at -1, so the product is negative and onPostExecute
                // shows a web service error.
                int type = Integer.parseInt(params[0]);
                int countResult = -1;
                try {
                    switch (type) {
                        case 1:
                            httpRequest.addParam("language", Utils.getLanguage(CashInComfirmationActivity.this));
                            httpRequest.addParam("transId", params[1]);
                            httpRequest.addParam("msisdn", params[2]);
                            String descriptionLog = "language: " + Utils.getLanguage(CashInComfirmationActivity.this) + "," +
                                    "transId: " + params[1] + "," +
                                    "msisdn: " + params[2];
                            countResult = httpRequest.sendRequestWSLog(mContext, "https://gateway.example/apigw?wsdl",
                                    "getOTPCode", "CashInComfirmationActivity", "", "doInBackground", descriptionLog);
                            break;
                        case 2:
                            httpRequest.addParam("language", Utils.getLanguage(CashInComfirmationActivity.this));
                            httpRequest.addParam("transId", params[1]);
                            if (emoneyInfo.getRequireOtp() == 1) {
                                httpRequest.addParam("otp", params[2]);
                            }
                            // the OTP itself is masked in the log text
                            String descriptionLog2 = "language: " + Utils.getLanguage(CashInComfirmationActivity.this) + "," +
                                    "transId: " + params[1] + "," +
                                    "otp   : " + "***";
                            countResult = httpRequest.sendRequestWSLog(mContext, "https://gateway.example/apigw?wsdl",
                                    "doingTransferMoney", "CashInComfirmationActivity", "", "doInBackground", descriptionLog2);
                            break;
                    }
                    // The multiplication carries the request type in the return value. A request
                    // result of 1 gives 1 for a resend and 2 for a transfer, and onPostExecute
                    // switches on those values. A result of 0 gives 0, which is shown as a
                    // connection error. A negative result stays negative and is shown as a web
                    // service error.
                    countResult = type * countResult;
                } catch (Exception e) {
                    Log.e("Error: ", e.toString());
                    SaveBugLog bugLog = new SaveBugLog();
                    bugLog.logBug(mContext, "CashInComfirmationActivity", "CashInComfirmationActivity.doInBackground", "99", e.toString());
                    // A failed request returns -1, which onPostExecute shows as a web service
                    // error.
                    return -1;
                }
                return countResult;
            }
            // Without a connection 0 is returned, which onPostExecute shows as a connection error.
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            try {
                // A positive value only means a reply came back. Whether the operation succeeded
                // is decided by the gateway and service codes below.
                if (result > 0) {
                    // lay ra cac tham so chung
                    String errorCodeGW = httpRequest.getErrorCodeGW();
                    String errorCode = httpRequest.getErrorCode();
                    String messageCode = httpRequest.getMessageCode();
                    String errorDecription = httpRequest.getErrorDecription();
                    new GetServiceString().getMessage(CashInComfirmationActivity.this, messageCode);
                    new GetServiceString().getMessage(CashInComfirmationActivity.this, errorDecription);
                    // Both codes must equal the string "0". If either is null or holds any other
                    // value, the user sees a warning with the service's error description.
                    if (errorCodeGW != null && errorCodeGW.equals("0")
                            && errorCode != null && errorCode.equals("0")) {
                        switch (result) {
                            case 1:
                                // After a successful resend, the expiry from the first parsed
                                // record restarts the countdown, which hides the resend link
                                // again.
                                List<EmoneyInfo> listEmoneyInfo = httpRequest.parseXMLToListObject("responseEmoneyInfo", EmoneyInfo.class);
                                countExprie = listEmoneyInfo.get(0).getExpiredOtp();
                                countDowwnTime();
                                break;
                            case 2:
                                // The first EmoneySuccess record is passed to
                                // CashInSuccessActivity under the same "INFOEMONEY" key. finish()
                                // then removes this screen, so pressing back does not return to
                                // the confirmation.
                                List<EmoneySuccess> list = httpRequest.parseXMLToListObject("responseEmoneyInfo", EmoneySuccess.class);
                                Intent intent = new Intent(CashInComfirmationActivity.this, CashInSuccessActivity.class);
                                intent.putExtra("INFOEMONEY", (Serializable) list.get(0));
                                startActivity(intent);
                                finish();
                                break;
                        }
                    } else {
                        AlertDialog.warningDialog(CashInComfirmationActivity.this, errorDecription);
                    }
                } else if (result == 0) {
                    AlertDialog.infoDialog(CashInComfirmationActivity.this, getString(R.string.error_connect_internet));
                } else {
                    AlertDialog.infoDialog(CashInComfirmationActivity.this, getString(R.string.error_call_webservice));
                }
            } catch (Exception e) {
                // Failures while parsing or handling the reply, such as an empty result list, are
                // only logged here.
                Log.e("Error: ", e.toString());
                SaveBugLog bugLog = new SaveBugLog();
                bugLog.logBugByException(mContext, "ChangeSimAO", "ValidateSimTask.onPostExecute", e.toString());
            }
            // This is outside the try block, so the progress dialog is closed even when handling
            // the reply throws.
            progress.dismiss();
        }
    }
}
