/*
 * Runs an e-money exchange for one service package passed in the launching intent. It shows the
 * package's details, collects a receiver number and a PIN, then drives a three-step gateway
 * exchange through CallWSAsynTask. Action 1 sends the dealer number, the receiver number and the
 * package code; on success it replaces servicesExchange with the returned record and opens the OTP
 * dialog. Action 2 requests a new OTP and restarts the countdown, and action 3 submits the OTP
 * with the PIN and closes the screen on success. The dialog, the countdown timer and the task
 * share the activity's fields, so the dialog must be built before any countdown runs.
 */
package com.alnerix.mdealer.exchange;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.ContactsContract;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;

import com.alnerix.mdealer.BO.EmoneyInfo;
import com.alnerix.mdealer.Log.SaveBugLog;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.login.Login;
import com.alnerix.mdealer.utils.AlertDialog;
import com.alnerix.mdealer.utils.Utils;
import com.alnerix.ws.RequestGatewayWS;

import java.text.DecimalFormat;
import java.util.List;

public class ExchangeEmoneyAccount extends AppCompatActivity implements View.OnClickListener {
    private ImageView btnBack,ivContact;
    private EditText etReceiverPhone,edtPin;
    private Button btnContinue;
    private TextView tvSenderPhoneNumber;
    /**
     * Request code for the contact picker; onActivityResult matches it by the literal 10, so the
     * two must change together.
     */
    private int PICK_CONTACT = 10;
    private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 100;
    private  ProgressDialog progressDialog;
    SharedPreferences sharedPreferences;
    TextView tvExchangeDescription, tvPackage, tvPrice, tvValidity, tvExchangeValue;
    LinearLayout lnExpried;
    ServicesExchange servicesExchange;
    /**
     * Dealer number read from preferences in initView and sent as the dealer or sender in every
     * gateway call.
     */
    String acount;
    /**
     * PIN captured when Continue passes validation; it is held here until the OTP dialog's submit
     * sends it with action 3.
     */
    String pin;
    private DecimalFormat df;
    private NestedScrollView rootView;
    /**
     * Single OTP countdown shared by the dialog, the resend result and onDestroy; whoever replaces
     * or stops it cancels the old one first, so only one timer updates the dialog views.
     */
    CountDownTimer countDownTimer;
    TextView tvExpiredOtp,tvResend;
    /**
     * Whole-number pattern with grouping, e.g. 12500 formats as "12,500".
     */
    String patternKHR = "#,###";
    /**
     * Up to two decimals with trailing zeros dropped, e.g. 1234.5 formats as "1,234.5" and 3.456
     * as "3.46".
     */
    String patternUSD = "#,###.##";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_emoney);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        // Back press can cancel it but outside touches cannot; each task shows it in its
        // constructor and onPostExecute dismisses it on every path.
        progressDialog.setCancelable(true);
        progressDialog.setMessage(getString(R.string.loading));

        Intent intent = getIntent();
        // initView dereferences this package immediately, so the launching screen must supply it
        // under this key.
        servicesExchange = (ServicesExchange) intent.getSerializableExtra("SERVICE_PACKAGE");
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so its ticks no longer write to the dialog's views once the screen
        // is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

    private void initView(){
        sharedPreferences = getSharedPreferences("0", Context.MODE_PRIVATE);
        btnBack = (ImageView) findViewById(R.id.btnBack);
        ivContact = (ImageView) findViewById(R.id.ivContact);
        rootView = (NestedScrollView) findViewById(R.id.rootView);
        tvSenderPhoneNumber = (TextView) findViewById(R.id.tvSenderPhoneNumber);
        etReceiverPhone = (EditText) findViewById(R.id.etReceiverPhone);
        edtPin = (EditText) findViewById(R.id.etPin);
        btnContinue = (Button) findViewById(R.id.btnContinue);
        tvExchangeDescription = (TextView) findViewById(R.id.tvExchangeDescription);
        tvPackage = (TextView) findViewById(R.id.tvPackage);
        tvPrice = (TextView) findViewById(R.id.tvPrice);
        tvValidity = (TextView) findViewById(R.id.tvValidity);
        tvExchangeValue = (TextView) findViewById(R.id.tvExchangeValue);
        tvExchangeDescription.setText(Html.fromHtml(servicesExchange.getDescription()));
        tvPackage.setText(servicesExchange.getPackageName());
        String defaultFommatDecimal;
        // Currency picks both the number pattern and the suffix; any value other than USD,
        // ignoring case, is shown as KHR.
        if(servicesExchange.getCurrency().equalsIgnoreCase("USD")){
            df = new DecimalFormat(patternUSD);
            defaultFommatDecimal = " USD";
        } else {
            df = new DecimalFormat(patternKHR);
            defaultFommatDecimal = " KHR";
        }
        tvPrice.setText(df.format(servicesExchange.getPrice()) + defaultFommatDecimal);
        tvExchangeValue.setText(df.format(servicesExchange.getExchangeValue()) + defaultFommatDecimal);
        tvValidity.setText(servicesExchange.getValidity());
        btnBack.setOnClickListener(this);
        ivContact.setOnClickListener(this);
        btnContinue.setOnClickListener(this);
        // Falls back to "N/A" when the preference is absent, and that text is then both displayed
        // and sent as the dealer number.
        acount = sharedPreferences.getString("1", "N/A");
        tvSenderPhoneNumber.setText(acount);
        rootView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Any scroll dismisses the keyboard; the field only supplies the activity window's
                // token, so this works whichever field has focus.
                hideKeyboard(etReceiverPhone);
            }
        });
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                onBackPressed();
                break;
            case R.id.ivContact:
                // Before Android 6.0 the permission is granted at install, so only newer versions
                // ask; after a grant the picker opens through onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, PERMISSIONS_REQUEST_READ_CONTACTS);
                }
                else
                {
                    Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(contactPickerIntent, PICK_CONTACT);                }
                break;
            case R.id.btnContinue:
                String receivePhoneNumber = etReceiverPhone.getText().toString();
                pin = edtPin.getText().toString();

                // Checks run in order and stop at the first failure: empty receiver, receiver
                // rejected by Utils.checkPhoneNumber, empty PIN, then a PIN shorter than six
                // characters; only when all pass does action 1 start.
                if (TextUtils.isEmpty(receivePhoneNumber)) {
                    Toast.makeText(this, getResources().getString(R.string.error_empty_receiver_isdn_input), Toast.LENGTH_SHORT).show();
                }else if(!Utils.checkPhoneNumber(receivePhoneNumber))
                {
                    Toast.makeText(this, getResources().getString(R.string.error_valid_receiver_isdn_input), Toast.LENGTH_SHORT).show();
                }
                else if (TextUtils.isEmpty(pin)) {
                    Toast.makeText(this, getResources().getString(R.string.error_empty_pin_input), Toast.LENGTH_SHORT).show();
                } else if (pin.length() < 6) {
                    Toast.makeText(this, getResources().getString(R.string.error_valid_pin_input), Toast.LENGTH_SHORT).show();
                } else {
                        // Action 1 carries the receiver number as its second parameter; the PIN is
                        // kept in the field until action 3 sends it.
                        String actionCall = "1";
                        new CallWSAsynTask().execute(actionCall, receivePhoneNumber);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (reqCode) {
                case (10):
                    // Reads the picked contact's ID and phone flag, then queries that contact's
                    // phone rows and takes the first number.
                    Cursor c = managedQuery(data.getData(), null, null, null, null);
                    if (c.moveToFirst()) {
                        String contactId = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                        String hasNumber = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                        // Contacts without a phone number leave the receiver field unchanged.
                        if (hasNumber.equalsIgnoreCase("1")) {
                            Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
                            phones.moveToFirst();
                            String phoneNo = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            phones.close();
                            if (!TextUtils.isEmpty(phoneNo)) {
                                // Keeps digits only, so "+1 (555) 010-2030" becomes "15550102030",
                                // before Continue validates it.
                                String name = phoneNo.replaceAll("[^0-9]", "");
                                etReceiverPhone.setText(name);
                            }
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode == PERMISSIONS_REQUEST_READ_CONTACTS)
        {
            // Only the first result is checked since one permission was asked; on grant,
            // performClick re-runs the ivContact branch, which now opens the picker, while a
            // denial does nothing.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                ivContact.performClick();
            }

        }
    }

    /**
     * Opens the OTP confirmation dialog after action 1 succeeds, showing the total and discount
     * from the refreshed servicesExchange and starting a countdown of period seconds. Its views go
     * into fields so the countdown and a later resend can update them. Resend starts action 2;
     * submit with a non-empty OTP starts action 3 with the PIN captured earlier, stops the timer
     * and closes the dialog.
     */
    public void showWrongPinDialog(int period) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // Cancelling by back press or outside touch stops the timer; dismiss() on submit does not
        // fire this listener, which is why submit stops the timer itself.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
            }
        });
        dialog.setContentView(R.layout.confirm_otp_dialog);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        tvExpiredOtp = (TextView) dialog.findViewById(R.id.tvExpiredOtp);
        tvResend = (TextView) dialog.findViewById(R.id.tvResend);
        lnExpried = (LinearLayout) dialog.findViewById(R.id.lnExpried);
        tvResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String transactionId = "2";
                new CallWSAsynTask().execute(transactionId);
            }
        });
        Button btnSubmit = (Button) dialog.findViewById(R.id.btnSubmit);
        TextView tvTotal = (TextView) dialog.findViewById(R.id.tvTotal);
        TextView tvDiscount = (TextView) dialog.findViewById(R.id.tvDiscount);
        String defaultFommatDecimal;

        // servicesExchange may have been replaced by action 1's response, so the format is chosen
        // again from its currency.
        if(servicesExchange.getCurrency().equalsIgnoreCase("USD")){
            df = new DecimalFormat(patternUSD);
            defaultFommatDecimal = " USD";
        } else {
            df = new DecimalFormat(patternKHR);
            defaultFommatDecimal = " KHR";
        }
        tvTotal.setText(df.format(servicesExchange.getTotal()) + defaultFommatDecimal);
        // The discount always uses the two-decimal pattern and a percent sign, e.g. 2.5 shows as
        // "2.5%".
        tvDiscount.setText(new DecimalFormat(patternUSD).format(servicesExchange.getDiscountRate()) + "%");
        EditText etOTP = (EditText) dialog.findViewById(R.id.etOTP);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String otp = etOTP.getText().toString();
                hideKeyboard(etOTP);
                if (TextUtils.isEmpty(otp)) {
                    Toast.makeText(ExchangeEmoneyAccount.this, getResources().getString(R.string.error_empty_otp_input), Toast.LENGTH_SHORT).show();
                }else {
                    String actionCall ="3";
                    new CallWSAsynTask().execute(actionCall, otp, pin);
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }
                    dialog.dismiss();
                }
            }
        });
        countDowwnTime(period);
        dialog.show();
    }
    public void hideKeyboard(View view) {
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager)this.getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Restarts the countdown for the given seconds, ticking once a second; it writes to
     * tvExpiredOtp, lnExpried and tvResend, so showWrongPinDialog must have assigned them first.
     */
    private void countDowwnTime(int seconds){
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // For 60 seconds the timer runs 60000 ms; each tick shows whole seconds left by integer
        // division, so 59800 ms shows "59".
        countDownTimer = new CountDownTimer(seconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                String text = String.format(getResources().getString(R.string.x_seconds), String.valueOf(millisUntilFinished / 1000));
                tvExpiredOtp.setText(" " + text);
                // While counting, the expiry row shows and Resend is hidden; onFinish swaps them,
                // so a new OTP can be requested only after expiry.
                lnExpried.setVisibility(View.VISIBLE);
                tvResend.setVisibility(View.GONE);
            }

            public void onFinish() {
                tvResend.setVisibility(View.VISIBLE);
                lnExpried.setVisibility(View.GONE);
            }

        }.start();
    }
    /**
     * Runs one gateway call chosen by the first string parameter: 1 for exchange info, 2 for a new
     * OTP, 3 for the exchange itself.
     */
    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {
        private RequestGatewayWS req;

        public CallWSAsynTask() {
            super();
            req = new RequestGatewayWS(ExchangeEmoneyAccount.this);
            // The progress dialog appears as soon as the task is created on the calling thread,
            // before execute is called.
            progressDialog.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            int result = 0;
            int actionCall = Integer.parseInt(params[0]);
            try {
                switch (actionCall) {
                    case 1:
                        req.addParam("language", Utils.getLanguage(ExchangeEmoneyAccount.this));
                        req.addParam("dealerIsdn", acount);
                        req.addParam("receiverMsisdn", params[1]);
                        req.addParam("packageCode", servicesExchange.getCode());

                        result = req.sendRequestWSLog(ExchangeEmoneyAccount.this, "https://apigw.gateway.example/apigw?wsdl", "getExchangeInfo", "ExchangeEmoneyAccount", Login.token, "doInBackground", "senderMsisdn: " + acount + ", receiverMsisdn: " + params[1]);
                        break;
                    case 2:
                        req.addParam("language", Utils.getLanguage(ExchangeEmoneyAccount.this));
                        req.addParam("transId", servicesExchange.getTransId());
                        req.addParam("msisdn", acount);

                        result = req.sendRequestWSLog(ExchangeEmoneyAccount.this, "https://apigw.gateway.example/apigw?wsdl", "getOTPCode", "ExchangeEmoneyAccount", "", "doInBackground", "language: " + Utils.getLanguage(ExchangeEmoneyAccount.this) + ",transId: " + servicesExchange.getTransId() + ",msisdn: " + acount);
                        break;
                    case 3:
                        req.addParam("language", Utils.getLanguage(ExchangeEmoneyAccount.this));
                        req.addParam("dealerIsdn", acount);
                        req.addParam("transId", servicesExchange.getTransId());
                        req.addParam("otp", params[1]);
                        req.addParam("pin", params[2]);

                        String message = "senderMsisdn: " + acount;
                            result = req.sendRequestWSLog(ExchangeEmoneyAccount.this, "https://apigw.gateway.example/apigw?wsdl", "exchangeEmoney", "ExchangeEmoneyAccount", Login.token, "doInBackground", message);
                        break;
                    default:
                        // Unknown codes give -1, and the scaled product stays negative, which
                        // onPostExecute treats as no result.
                        result = -1;
                        break;
                }

            } catch (Exception ex) {
                // Any failure is logged locally and through SaveBugLog, and 0 is returned so
                // onPostExecute only dismisses the progress dialog.
                Log.e("Error: ", ex.toString());
                new SaveBugLog().logBug(ExchangeEmoneyAccount.this, "ExchangeEmoneyAccount", "CashInComfirmationActivity.doInBackground", "99", ex.toString());
                return 0;
            }
            // Scaled by the action code so onPostExecute can tell which call finished
            return result * actionCall;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            try {
                // Zero or negative values mean the call failed or did not run; only the progress
                // dialog is dismissed.
                if (result > 0) {
                    String errorCodeGW = req.getErrorCodeGW();
                    String errorCode = req.getErrorCode();
                    String messageCode = req.getMessageCode();
                    String errorDecription = req.getErrorDecription();
                    // Both the gateway code and the service code must be "0" to count as success;
                    // otherwise the error description is shown in a warning dialog.
                    if (errorCodeGW != null && errorCodeGW.equals("0") && errorCode != null && errorCode.equals("0")) {

                        // These branches match the scaled result, e.g. a request that returned 1
                        // under action 2 gives 2.
                        if (result == 1) {

                            List<ServicesExchange> emoneyInfos = req.parseXMLToListObject("servicesExchange", ServicesExchange.class);
                            if (!emoneyInfos.isEmpty()) {
                                // Replaces the package with the response's first record, which
                                // supplies the transaction ID, total, discount and OTP expiry used
                                // by the dialog and by actions 2 and 3.
                                servicesExchange = emoneyInfos.get(0);
                                showWrongPinDialog(servicesExchange.getExpiredOtp());
                            }
                        } else if (result == 2) {

                            List<EmoneyInfo> emoneyInfos = req.parseXMLToListObject("responseEmoneyInfo", EmoneyInfo.class);
                            // Restarts the open dialog's countdown with the new OTP's expiry in
                            // seconds.
                            int period = emoneyInfos.get(0).getExpiredOtp();
                            countDowwnTime(period);

                        }else if (result == 3) {
                            // Only a message code of "success" shows the description and closes
                            // the screen; any other value leaves the screen open with the progress
                            // dialog dismissed.
                            if(messageCode.equals("success")){
                                Toast.makeText(ExchangeEmoneyAccount.this,errorDecription,Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        }
                        progressDialog.dismiss();
                    } else {
                        progressDialog.dismiss();
                        AlertDialog.warningDialog(ExchangeEmoneyAccount.this, errorDecription);
                    }
                } else {
                    progressDialog.dismiss();
                }
            } catch (Exception ex) {
                // Parsing or dialog errors are logged and the progress dialog is dismissed, so the
                // screen does not stay blocked.
                Log.e("Error: ", ex.toString());
                progressDialog.dismiss();
            }
        }
    }

}
