/*
 * Lets a dealer enter a subscriber number, amount and PIN, asks the gateway for top-up details,
 * and opens a confirmation screen with them. Two adapters, one for USD and one for KHR, show
 * amount chips. A chip click writes its value into the amount field, and the field's watcher maps
 * typed text back to a chip, keeping isTopUpItemUSD and the highlights in step. Submitting copies
 * the fields into instance state that CallWSAsynTask reads, and its result leads to the
 * confirmation activity, an info dialog or a session-expired prompt. A success result from the
 * confirmation screen closes this one.
 */
package com.alnerix.mdealer.topupforsubscriber;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alnerix.mdealer.Activity.BaseActivity;
import com.alnerix.mdealer.BO.ProfileBean;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.database.Profile;
import com.alnerix.mdealer.login.Login;
import com.alnerix.mdealer.utils.AlertDialog;
import com.alnerix.mdealer.utils.GetServiceString;
import com.alnerix.mdealer.utils.Utils;
import com.alnerix.ws.RequestGatewayWS;

import java.util.List;

public class TopUpSubscriberActivity extends BaseActivity implements TopUpItemAdapter.EventListener, View.OnClickListener {
    private RecyclerView recyclerViewUSD;
    private RecyclerView recyclerViewKHR;
    private TopUpItemAdapter adapterAmountUSD;
    private TopUpItemAdapter adapterAmountKHR;
    private EditText edtAmount;
    private EditText edtPhoneNumber;
    private EditText edtPin;
    private Button btnSubmit;
    private LinearLayout backView;
    private LinearLayout phoneBookView;
    /**
     * True unless the amount field matches a KHR chip; submit turns it into currency "0" when true
     * and "1" when false.
     */
    private boolean isTopUpItemUSD;
    private ProgressDialog progressDialog;

    private static final int PICK_CONTACT = 10;
    private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 100;

    /**
     * Snapshot of the form taken by submit and read on the background thread by CallWSAsynTask.
     */
    private String amount;
    private String receiverNumber;
    private String pin;
    private String currency; //0: usd, 1: khr

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_up_subscriber);

        recyclerViewUSD = findViewById(R.id.recyclerViewAmountUSD);
        recyclerViewKHR = findViewById(R.id.recyclerViewAmountKHR);
        edtAmount = findViewById(R.id.edtAmount);
        edtPhoneNumber = findViewById(R.id.edtPhoneNUmber);
        edtPin = findViewById(R.id.edtPin);
        backView = findViewById(R.id.back);
        phoneBookView = findViewById(R.id.phoneBook);
        btnSubmit = findViewById(R.id.btnSubmit);

        adapterAmountUSD = new TopUpItemAdapter(this, TopUpItemAdapter.USD_TYPE);
        recyclerViewUSD.setAdapter(adapterAmountUSD);

        adapterAmountKHR = new TopUpItemAdapter(this, TopUpItemAdapter.KHR_TYPE);
        recyclerViewKHR.setAdapter(adapterAmountKHR);

        btnSubmit.setOnClickListener(this);
        backView.setOnClickListener(this);
        phoneBookView.setOnClickListener(this);

        edtAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String input = editable.toString();
                // Reset before each lookup, so any text that is not a KHR chip amount counts as
                // USD, empty text included.
                isTopUpItemUSD = true;

                if (!input.isEmpty()) {
                    // Strips the USD symbol resource so "$5" and "5" both match the 5 chip; a miss
                    // clears any USD highlight.
                    TopUpItemAdapter.ViewHolder viewHolder = adapterAmountUSD.getViewHolderMap().get(input.replace(getString(R.string.usd_symbol), ""));

                    if (viewHolder != null) {
                        viewHolder.itemView.performClick();

                    } else {
                        if (adapterAmountUSD.getSelectedItem() != null) {
                            adapterAmountUSD.getSelectedItem().clearSelection();
                        }
                    }

                    // Example: typing 5000 misses the USD map and clears the USD selection, then
                    // hits the KHR chip, sets the flag to false and clicks that chip.
                    TopUpItemAdapter.ViewHolder viewHolderKHR = adapterAmountKHR.getViewHolderMap().get(input.replace(getString(R.string.khr_symbol), ""));

                    if (viewHolderKHR != null) {
                        isTopUpItemUSD = false;
                        viewHolderKHR.itemView.performClick();

                    } else {
                        if (adapterAmountKHR.getSelectedItem() != null) {
                            adapterAmountKHR.getSelectedItem().clearSelection();
                        }
                    }
                    // Locks the field once a KHR chip amount is shown, so KHR amounts come only
                    // from the chips; any other text leaves it editable.
                    edtAmount.setEnabled(isTopUpItemUSD);
                }
            }
        });

        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        // Back can cancel the dialog, but a touch outside cannot.
        progressDialog.setCancelable(true);
        progressDialog.setMessage(getString(R.string.loading));
    }

    @Override
    public void onTopUpItemClicked(int itemValue) {
        // Clearing fires the watcher with empty text, which it skips; the append fires it again,
        // and that pass finds the clicked chip already selected, so its performClick does nothing.
        edtAmount.setText("");
        edtAmount.getEditableText().append(String.valueOf(itemValue));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.btnSubmit:
                submit();
                break;
            case R.id.phoneBook:
                chooseContact();
                break;
        }
    }

    private void submit() {
        amount = edtAmount.getText().toString().trim();
        receiverNumber = edtPhoneNumber.getText().toString();
        pin = edtPin.getText().toString();
        currency = isTopUpItemUSD ? "0" : "1";
        // The "1" becomes the multiplier in doInBackground, so the gateway result passes through
        // unchanged.
        new CallWSAsynTask().execute("1");
    }

    private void chooseContact() {
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_CONTACTS);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // Without the permission, ask for it; onRequestPermissionsResult then re-clicks the
            // phone book view to open the picker once it is granted.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_CONTACTS},
                    PERMISSIONS_REQUEST_READ_CONTACTS);
        } else {
            Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(contactPickerIntent, PICK_CONTACT);
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // Checked before the request code, so RESULT_SUCCESS closes this screen whichever request
        // returned it.
        if (resultCode == TopUpSubscriberConfirmationActivity.RESULT_SUCCESS) {
            finish();
            return;
        }
        if (resultCode == RESULT_OK && reqCode == PICK_CONTACT) {
            Uri contactData = data.getData();
            Cursor c = managedQuery(contactData, null, null, null, null);

            if (c.moveToFirst()) {
                String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                String hasNumber = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                String num = "";
                // HAS_PHONE_NUMBER is "1" when the contact has at least one number; only then is
                // the phone table queried.
                if (hasNumber.equalsIgnoreCase("1")) {
                    // Takes the first phone row for the contact id, reads the number from column
                    // "data1", and strips non-digits, e.g. "(012) 345-678" becomes "012345678".
                    Cursor phones = getContentResolver().query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null,
                            null);
                    phones.moveToFirst();
                    num = phones.getString(phones.getColumnIndex("data1"));
                    phones.close();
                    if (!TextUtils.isEmpty(num)) {
                        edtPhoneNumber.setText(num.replaceAll("[^0-9]", ""));
                    }
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_READ_CONTACTS: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Re-clicking routes through onClick to chooseContact, which now passes the
                    // permission check and launches the picker.
                    phoneBookView.performClick();
                }
            }
        }
    }

    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {
        RequestGatewayWS req;
        private String isdn;
        private Profile profile;

        /**
         * Runs on the UI thread at construction, so the progress dialog appears before execute;
         * the dealer number is the isdn of the first stored profile.
         */
        public CallWSAsynTask() {
            req = new RequestGatewayWS(TopUpSubscriberActivity.this);
            progressDialog.show();

            profile = new Profile(TopUpSubscriberActivity.this);
            List<ProfileBean> lstData = profile.getAllProfileLst();
            this.isdn = lstData.get(0).getIsdn();
        }

        @Override
        protected Integer doInBackground(String... params) {
            // The result is the gateway return value times this count; an exception leaves 0,
            // which onPostExecute reports as a web-service error.
            int countCallService = Integer.parseInt(params[0]);
            int retInt = 0;
            try {
                req.addParam("language", Utils.getLanguage(TopUpSubscriberActivity.this));
                req.addParam("dealerMsisdn", isdn);
                req.addParam("receiverMsisdn", receiverNumber);
                req.addParam("topupAmount", amount);
                req.addParam("pin", pin);
                req.addParam("currency", currency);

                // Log text for the request, with the PIN masked.
                String paramsLog = "dealerMsisdn: " + isdn + ", " +
                        "receiverMsisdn: " + receiverNumber + ", " +
                        "topupAmount: " + amount + ", " +
                        "pin: ****, " +
                        "currency: " + currency;

                retInt = this.req.sendRequestWSLog(TopUpSubscriberActivity.this, "https://apigw.example/apigw?wsdl",
                        "getTopupInfo", "TopUpSubscriberActivity",
                        Login.token, "doInBackground", paramsLog) * countCallService;

            } catch (Exception e) {
                Log.e("Error: ", e.toString());
            }
            return retInt;
        }

        @Override
        protected void onPostExecute(Integer r) {
            super.onPostExecute(r);
            progressDialog.dismiss();
            try {
                // A positive result goes on to the error code: "2" prompts for an expired session,
                // "0" opens the confirmation screen, and anything else shows the server message.
                if (r > 0) {
                    String errCode = req.getErrorCode();
                    if ("2".equals(errCode)) {
                        AlertDialog.showSessionExpired(TopUpSubscriberActivity.this);
                    } else {
                        String messageCode = req.getMessageCode();
                        String errDesc = req.getErrorDecription();
                        // Text resolved from the message code is preferred over the raw error
                        // description in the failure dialog.
                        String messageInfo = new GetServiceString().getMessage(TopUpSubscriberActivity.this, messageCode);
                        new GetServiceString().getMessage(TopUpSubscriberActivity.this, errDesc);

                        RequestGatewayWS.parseXMLToVal(req.getOriginal(), "discount");
                        if (errCode != null && errCode.equals("0")) {
                            TopUpInfo topUpInfo = new TopUpInfo();

                            // Fields come from response tags; a value that fails to parse throws
                            // into the catch below, which only dismisses the dialog.
                            topUpInfo.setTopUpAmount(Double.parseDouble(req.getTagVal("topupAmount")));
                            topUpInfo.setDiscount(Double.parseDouble(req.getTagVal("discountRate")));
                            topUpInfo.setExpireOtp(Integer.parseInt(req.getTagVal("expiredOtp")));
                            topUpInfo.setTransId(req.getTagVal("transId"));
                            topUpInfo.setTotalAmount(Double.parseDouble(req.getTagVal("totalAmount")));
                            topUpInfo.setReceiverMsisdn(req.getTagVal("receiverMsisdn"));
                            topUpInfo.setDealerMsisdn(req.getTagVal("dealerMsisdn"));

                            String currency = req.getTagVal("currency");
                            // Currency defaults to "0", meaning USD, when the response leaves it
                            // empty.
                            topUpInfo.setCurrency(!TextUtils.isEmpty(currency) ? currency : "0");

                            Intent intent = new Intent(TopUpSubscriberActivity.this, TopUpSubscriberConfirmationActivity.class);
                            intent.putExtra("TOP_UP_INFO", topUpInfo);
                            // The confirmation activity's RESULT_SUCCESS comes back through
                            // onActivityResult, which finishes this screen.
                            startActivityForResult(intent, 100);

                        } else {
                            AlertDialog.infoDialog(TopUpSubscriberActivity.this, !TextUtils.isEmpty(messageInfo) ?
                                    messageInfo : errDesc);
                        }
                    }
                } else {
                    AlertDialog.infoDialog(TopUpSubscriberActivity.this, getString(R.string.error_call_webservice));
                }
            } catch (Exception e) {
                progressDialog.dismiss();
            }
        }
    }
}
