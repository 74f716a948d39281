/*
 * Collects a cash-in transfer from the stored sender account to a receiver phone number, checks
 * it, asks for a PIN and sends it to a gateway web service in the background. Amount limits and
 * the content length cap come from shared preferences, and the USD/KHR toggle swaps both the
 * amount field's formatter and the active limits. Pressing continue runs the checks in onClick;
 * the PinEmoney dialog's listener then starts CallWSAsynTask, whose onPostExecute opens
 * CashInComfirmationActivity with the first parsed EmoneyInfo. The static success flag, set when
 * CashInSuccessActivity is backed out of, makes onResume clear the form once.
 */
package com.alnerix.mdealer.cashin;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alnerix.mdealer.BO.EmoneyInfo;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.login.Login;
import com.alnerix.mdealer.pin.PinEmoney;
import com.alnerix.mdealer.utils.AlertDialog;
import com.alnerix.mdealer.utils.GetServiceString;
import com.alnerix.mdealer.utils.NumberTextWatcher;
import com.alnerix.mdealer.utils.Utils;
import com.alnerix.ws.RequestGatewayWS;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

public class CashInEmoneyAccount extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code that onActivityResult matches to recognise the contact picker's reply.
     */
    private int PICK_CONTACT = 10;
    private ImageView btnBack;
    private ProgressDialog progressDialog;
    private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 100;
    private Button btnContinue;
    private ImageView ivContact;
    private TextView tvTitle, tvAmountTitle;
    private TextView tvSenderPhoneNumber;
    private TextView btnUsd;
    private TextView btnKhr;
    private EditText etContent, etReceiverPhone, etAmount;
    /**
     * Both watchers target etAmount, but only one is attached at a time: the USD one while USD is
     * selected and the KHR one otherwise.
     */
    private NumberTextWatcher decimalFormatForKHR;
    private NumberTextWatcher decimalFormatForUSD;
    private int currencyType = 0; // 0: USD 1: KHR
    /**
     * Read once in initView from preferences; the defaults are 0 to 1000 USD, 0 to 1000000 KHR and
     * 50 characters of content.
     */
    private int minUSD, maxUSD, minRiel, maxRiel, maxContent;
    String patternUSD = "#,###";
    /**
     * Used only to format the maximum in the range error, grouping thousands and truncating, so a
     * maximum of 1000000 shows as 1,000,000.
     */
    private DecimalFormat dfusd;

    /**
     * Limits of the currently selected currency, copied from the USD or KHR bounds whenever the
     * toggle changes; the amount check in onClick reads these.
     */
    private int minAmount, maxAmount;

    /**
     * Sender account read from preferences key "1", defaulting to "N/A"; it is shown on screen and
     * trimmed with Utils.cutPhoneEmoney before sending.
     */
    String acount;
    SharedPreferences sharedPreferences;
    /**
     * Static so CashInSuccessActivity can set it; onResume reads it and resets it to false on
     * every resume.
     */
    public static boolean success = false;

    /**
     * Kept in a field so the listener created in onClick can dismiss this same dialog once a PIN
     * is entered.
     */
    PinEmoney bottomSheetDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_in_emoney_account);
        initView();

        // Shared with the background task: it is shown just before execute and dismissed on each
        // path of onPostExecute, including the exception path.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
        progressDialog.setMessage(getString(R.string.loading));
        dfusd = new DecimalFormat(patternUSD);
        dfusd.setRoundingMode(RoundingMode.DOWN);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // True only after the user backs out of CashInSuccessActivity; the form is then emptied
        // and reset to USD, and the flag is cleared so later resumes keep what was typed.
        if (success) {
            tvSenderPhoneNumber.setText(acount);
            etContent.setText("");
            etAmount.setText("");
            etReceiverPhone.setText("");
            onClickUSD();
        }
        success = false;
    }

    private void initView() {
        sharedPreferences = getSharedPreferences("0", Context.MODE_PRIVATE);
        minUSD = sharedPreferences.getInt("minimumAmountUSD", 0);
        maxUSD = sharedPreferences.getInt("maximumAmountUSD", 1000);
        minRiel = sharedPreferences.getInt("minimumAmountRIEL", 0);
        maxRiel = sharedPreferences.getInt("maximumAmountRIEL", 1000000);
        maxContent = sharedPreferences.getInt("maximumContent", 50);

        btnBack = findViewById(R.id.btnBack);
        ivContact = findViewById(R.id.ivContact);
        tvSenderPhoneNumber = findViewById(R.id.tvSenderPhoneNumber);
        tvAmountTitle = findViewById(R.id.tvAmountTitle);
        btnUsd = findViewById(R.id.btnUsd);
        btnKhr = findViewById(R.id.btnKhr);
        tvTitle = findViewById(R.id.tvTitle);
        etReceiverPhone = findViewById(R.id.etReceiverPhone);
        etAmount = findViewById(R.id.etAmount);
        etContent = findViewById(R.id.etContent);
        btnContinue = findViewById(R.id.btnContinue);

        // USD gets 2 and KHR 0 as the watcher's second argument, matching the hints "0.00" and
        // "0".
        decimalFormatForUSD = new NumberTextWatcher(etAmount, 2);
        decimalFormatForKHR = new NumberTextWatcher(etAmount, 0);

        btnBack.setOnClickListener(this);
        ivContact.setOnClickListener(this);
        btnUsd.setOnClickListener(this);
        btnKhr.setOnClickListener(this);
        btnContinue.setOnClickListener(this);

        tvTitle.setText(getResources().getString(R.string.input_account_emoney_title));
        acount = sharedPreferences.getString("1", "N/A");
        tvSenderPhoneNumber.setText(acount);

        // This filter caps typed content at maxContent characters before the length check in
        // onClick ever runs.
        etContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxContent)});

        // Starts in USD, which also attaches the USD watcher and sets minAmount and maxAmount
        // before any click.
        onClickUSD();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                onBackPressed();
                break;

            case R.id.btnUsd:
                // Returns when that currency is already selected, so tapping it again does not
                // wipe the amount already typed.
                if (currencyType == 0) {
                    return;
                }
                onClickUSD();
                break;
            case R.id.btnKhr:
                if (currencyType == 1) {
                    return;
                }
                // Mirror of onClickUSD for KHR: whole-number input, the KHR watcher in place of
                // the USD one, and the riel limits as the active bounds.
                tvAmountTitle.setText(getResources().getString(R.string.title_amount) + " (KHR)");
                etAmount.setInputType(InputType.TYPE_CLASS_NUMBER);
                etAmount.setHint("0");
                currencyType = 1;
                etAmount.setText("");
                etAmount.removeTextChangedListener(decimalFormatForUSD);
                etAmount.addTextChangedListener(decimalFormatForKHR);
                btnUsd.setTextColor(getResources().getColor(android.R.color.black));
                btnKhr.setTextColor(getResources().getColor(android.R.color.white));
                btnUsd.setBackground(getResources().getDrawable(R.drawable.button_unselect_currency));
                btnKhr.setBackground(getResources().getDrawable(R.drawable.button_select_currency));
                etAmount.setSelection(etAmount.getText().length());
                minAmount = minRiel;
                maxAmount = maxRiel;
                break;
            case R.id.ivContact:
                // Before API 23 the manifest permission is enough; from 23 on, a missing grant is
                // requested first, and onRequestPermissionsResult repeats this click once it is
                // granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                                PERMISSIONS_REQUEST_READ_CONTACTS);
                    } else {
                        Intent in = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        startActivityForResult(in, PICK_CONTACT);
                    }
                } else {
                    Intent in = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(in, PICK_CONTACT);
                }
                break;
            case R.id.btnContinue:
                String receiverPhone = etReceiverPhone.getText().toString();
                // Thousands separators added by the watcher are removed before parsing, so
                // "1,250.50" becomes "1250.50".
                String amount = etAmount.getText().toString().replace(",", "");
                final String content = etContent.getText().toString();
                if (TextUtils.isEmpty(receiverPhone)) {
                    Toast.makeText(this, getResources().getString(R.string.error_empty_receiver_isdn_input), Toast.LENGTH_SHORT).show();
                    return;
                }
                // A leading dot, as in ".5", is rejected with the same message as an empty amount.
                if (TextUtils.isEmpty(amount) || amount.startsWith(".")) {
                    Toast.makeText(this, getResources().getString(R.string.error_empty_amount_input), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(this, getResources().getString(R.string.error_empty_content_input), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!Utils.checkPhoneNumber(receiverPhone)) {
                    Toast.makeText(this, getResources().getString(R.string.error_valid_receiver_isdn_input), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Compares against the active currency's bounds; for example, 1500 in USD with the
                // default maximum of 1000 fails, and the message shows 0USD and 1,000USD.
                if (Float.valueOf(amount) < minAmount || Float.valueOf(amount) > maxAmount) {
                    Toast.makeText(this, String.format(getResources().getString(R.string.error_valid_amount_input), minAmount + ((currencyType == 0) ? "USD" : "KHR"),
                            dfusd.format(maxAmount) + ((currencyType != 0) ? "KHR" : "USD")), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (content.length() > maxContent) {
                    Toast.makeText(this, String.format(getResources().getString(R.string.error_valid_content_input), maxContent + ((currencyType != 0) ? "KHR" : "USD")), Toast.LENGTH_SHORT).show();
                    return;
                }
                // All checks have passed; the request is sent only from the PIN dialog's callback,
                // and only when a connection is available.
                bottomSheetDialog = new PinEmoney(this, new InputPinSuccessListener() {
                    @Override
                    public void OnInputSuccess(String pin) {
                        bottomSheetDialog.dismiss();
                        if (Utils.checkInternetConnection(CashInEmoneyAccount.this)){
                            String cutSenderPhone = Utils.cutPhoneEmoney(acount);
                            String cutReceiverPhone = Utils.cutPhoneEmoney(receiverPhone);
                            progressDialog.show();
                            // doInBackground indexes these in this order (type, sender, receiver,
                            // content, amount, currency, pin); the leading "1" multiplies the
                            // service result.
                            new CallWSAsynTask().execute("1", cutSenderPhone, cutReceiverPhone, content, amount, "" + currencyType, pin);
                        }
                    }
                });
                bottomSheetDialog.show();
                break;
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // Only replies from the contact picker that return a chosen contact are handled.
        if (resultCode == Activity.RESULT_OK && reqCode == PICK_CONTACT) {
            Uri contactData = data.getData();
            Cursor c = managedQuery(contactData, null, null, null, null);
            if (c.moveToFirst()) {
                String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                // A number is looked up only for contacts flagged as having one, by querying the
                // phone rows for that contact's ID.
                if (hasPhone.equalsIgnoreCase("1")) {
                    Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
                    phones.moveToFirst();
                    // Takes the first phone row's data1 column and keeps only its digits, so "+855
                    // 12-345 678" becomes "85512345678".
                    String cNumber = phones.getString(phones.getColumnIndex("data1"));
                    if (!TextUtils.isEmpty(cNumber)) {
                        etReceiverPhone.setText(cNumber.replaceAll("[^0-9]", ""));
                    }
                    phones.close();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_READ_CONTACTS) {
            // quyen thanh cong
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Repeats the contact click now that the permission is granted, which opens the
                // picker.
                ivContact.performClick();
            }
        }
    }

    /**
     * Selects USD: decimal input, the USD watcher in place of the KHR one, a cleared amount,
     * swapped button styles and the USD limits as the active bounds.
     */
    private void onClickUSD() {
        tvAmountTitle.setText(getResources().getString(R.string.title_amount) + " (USD)");
        etAmount.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
        etAmount.setHint("0.00");
        etAmount.setText("");
        // Removing the other watcher first leaves only one formatter on etAmount.
        etAmount.removeTextChangedListener(decimalFormatForKHR);
        etAmount.addTextChangedListener(decimalFormatForUSD);
        btnUsd.setBackground(getResources().getDrawable(R.drawable.button_select_currency));
        btnKhr.setBackground(getResources().getDrawable(R.drawable.button_unselect_currency));
        btnKhr.setTextColor(getResources().getColor(android.R.color.black));
        btnUsd.setTextColor(getResources().getColor(android.R.color.white));
        etAmount.setSelection(etAmount.getText().length());
        currencyType = 0;
        minAmount = minUSD;
        maxAmount = maxUSD;
    }

    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {

        /**
         * One instance builds the request in doInBackground and is then read for error codes and
         * the parsed result in onPostExecute.
         */
        private RequestGatewayWS req;

        public CallWSAsynTask() {
            req = new RequestGatewayWS(CashInEmoneyAccount.this);
        }

        @Override
        protected Integer doInBackground(String... params) {

            // Stays 0 if the request throws, which sends onPostExecute down the path that only
            // hides the progress dialog.
            int count = 0;
            int type = Integer.parseInt(params[0]);
            req.addParam("language", Utils.getLanguage(CashInEmoneyAccount.this));
            req.addParam("senderMsisdn", params[1]);
            req.addParam("receiverMsisdn", params[2]);
            // Ampersands are escaped first so the entities added by the later replacements are not
            // escaped again; "a<b & c" becomes "a&lt;b &amp; c".
            req.addParam("content", params[3].replaceAll("&", "&amp;")
                    .replaceAll("\"", "&quot;")
                    .replaceAll("<", "&lt;")
                    .replaceAll(">", "&gt;"));
            req.addParam("amount", params[4]);
            req.addParam("currency", params[5]);
            req.addParam("pin", params[6]);
            // Log text for the request; it carries every parameter except the PIN.
            String description = "senderMsisdn: " + params[1] + ", receiverMsisdn: " + params[2]
                    + ", content: " + params[3] + ", amount: " + params[4] + ", currency: " + params[5];
            try {
                // The result is multiplied by the type taken from params[0], which onClick sets to
                // 1.
                count = type * req.sendRequestWSLog(CashInEmoneyAccount.this, "https://api-gateway.example/apigw?wsdl",
                        "checkInformationTransfer", "CashInEmoneyAccount", Login.token, "doInBackground", description);
            } catch (Exception e) {
                Log.e("Error: ", e.toString());
            }

            return count;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            try {
                // A positive count means the service answered; success also needs both the gateway
                // code and the error code to equal "0".
                if (integer > 0) {
                    String errorCodeGW = req.getErrorCodeGW();
                    String errorCode = req.getErrorCode();
                    String messageCode = req.getMessageCode();
                    String errorDescription = req.getErrorDecription();
                    new GetServiceString().getMessage(CashInEmoneyAccount.this, messageCode);
                    new GetServiceString().getMessage(CashInEmoneyAccount.this, errorDescription);
                    if (errorCodeGW != null && errorCodeGW.equals("0")
                            && errorCode != null && errorCode.equals("0")) {
                        // Parses the responseEmoneyInfo elements of the reply; an empty list only
                        // hides the dialog and opens nothing.
                        List resultList = req.parseXMLToListObject("responseEmoneyInfo", EmoneyInfo.class);
                        progressDialog.dismiss();
                        if (!resultList.isEmpty()) {
                            // The first EmoneyInfo goes to the confirmation screen under the extra
                            // key INFOEMONEY.
                            Intent intent = new Intent(CashInEmoneyAccount.this, CashInComfirmationActivity.class);
                            EmoneyInfo emoneyInfo = (EmoneyInfo) resultList.get(0);
                            intent.putExtra("INFOEMONEY", emoneyInfo);
                            startActivity(intent);
                        }
                    } else {
                        progressDialog.dismiss();
                        // A nonzero or missing code shows the service's error description in a
                        // warning dialog.
                        AlertDialog.warningDialog(CashInEmoneyAccount.this, errorDescription);
                    }
                } else {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                Log.e("Error: ", e.toString());
                progressDialog.dismiss();
            }
        }
    }
}
