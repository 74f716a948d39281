/*
 * Collects a receiver phone, an amount and a content text, checks them, and passes them with the
 * account to DetailTranferActivity. onCreate starts two loads that share one progress dialog. The
 * first is a 30-day transfer history request through TransactionPresenterImpl, whose callbacks
 * fill the history adapter. The second is CallWSAsyncTask, which fetches sub-dealers into
 * mContacts and attaches them as autocomplete suggestions. mContacts is also handed to the contact
 * picker and used to look up the receiver's name on continue. When the public static success flag
 * is true, the next onResume clears the three inputs and resets the flag.
 */
package com.alnerix.mdealer.transfer;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnerix.mdealer.BO.Contact;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.dealerManagement.DealerActivity;
import com.alnerix.mdealer.dealerManagement.SubDealer;
import com.alnerix.mdealer.dealerManagement.searchContact.SearchContactActivity;
import com.alnerix.mdealer.login.Login;
import com.alnerix.mdealer.searchtransaction.TransactionPresenterImpl;
import com.alnerix.mdealer.searchtransaction.TransactionView;
import com.alnerix.mdealer.searchtransaction.model.TotalTransactionModel;
import com.alnerix.mdealer.searchtransaction.model.TransactionModel;
import com.alnerix.mdealer.utils.AlertDialog;
import com.alnerix.mdealer.utils.AmountTextWatcher;
import com.alnerix.mdealer.utils.DateTimeUtils;
import com.alnerix.mdealer.utils.Utils;
import com.alnerix.mdealer.views.CustomAutoCompleteTextView;
import com.alnerix.ws.RequestGatewayWS;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class TransferActivity extends DealerActivity implements View.OnClickListener, TransactionView {
    /**
     * Read and reset to false on every onResume; while true it causes the form to be cleared.
     */
    public static boolean success = false;
    private ImageView btnBack;
    private ImageView ivContact;
    private TextView tvTitle;
    private CustomAutoCompleteTextView etReceiverPhone;
    private EditText etAmount;
    private EditText etContent;
    private Button btnContinue;
    SharedPreferences sharedPreferences;
    /**
     * Loaded in initView with "N/A" as the fallback. It is sent as the msisdn request parameter
     * and as the ACOUNT extra.
     */
    String acount;
    /**
     * Shown and hidden both by presenter callbacks and by CallWSAsyncTask, and dismissed in
     * onStop.
     */
    private ProgressDialog progressDialog;
    private RecyclerView recyclerView;
    private TransactionHistoryAdapter transactionAdapter;
    private TransactionPresenterImpl transactionPresenter;
    /**
     * Starts empty and is filled only by CallWSAsyncTask. Until then, the name lookup returns null
     * and the picker gets an empty list.
     */
    private List<Contact> mContacts = new ArrayList<>();
    /**
     * Taken from the launching intent. A non-empty phone pre-fills the receiver field.
     */
    private String nameDealerEx, phoneNumberEx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer);
        // initView must come first, because the presenter's onSuccess writes to the adapter it
        // creates.
        initView();
        // The dialog must exist before the two loads below, since both the presenter callbacks and
        // the CallWSAsyncTask constructor show it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
        progressDialog.setMessage(getString(R.string.loading));
        transactionPresenter = new TransactionPresenterImpl(this);
        getListHistoryTransfer();
        getListSubLeader();
    }

    private void getListSubLeader() {
        // The task's constructor shows the progress dialog on the UI thread before the background
        // call starts.
        new CallWSAsyncTask().execute();
    }

    private void getListHistoryTransfer() {
        // All search parameters are strings, and the history request asks for a page size of 5.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("key_type_search", "1");
        params.put("type", "3");
        params.put("pageSize", "5");
        try {
            // last 30 days
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            // toDate is today; moving the calendar back 30 days gives fromDate, and both use the
            // dd/MM/yyyy format.
            final String toDate = DateTimeUtils.convertDateToString(calendar.getTime(), "dd/MM/yyyy");
            calendar.add(Calendar.DATE, -30);
            final String fromDate = DateTimeUtils.convertDateToString(calendar.getTime(), "dd/MM/yyyy");
            params.put("toDate", toDate);
            params.put("fromDate", fromDate);
        } catch (Exception ex) {
            // If date formatting fails, the request is still sent, without a date range.
            ex.printStackTrace();
        }
        transactionPresenter.getListTransaction(params);
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Hides the dialog when the screen is no longer visible, even if a load is still running.
        progressDialog.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the form only after the flag was raised. The reset below runs on every resume.
        if (success) {
            etContent.setText("");
            etAmount.setText("");
            etReceiverPhone.setText("");
        }
        success = false;
    }

    private void initView() {
        phoneNumberEx = getIntent().getStringExtra("PHONE_NUMBER");
        nameDealerEx = getIntent().getStringExtra("NAME_DEALER");
        sharedPreferences = getSharedPreferences("0", Context.MODE_PRIVATE);
        btnBack = findViewById(R.id.btnBack);
        ivContact = findViewById(R.id.ivContact);
        tvTitle = findViewById(R.id.tvTitle);
        etReceiverPhone = findViewById(R.id.etReceiverPhone);
        etAmount = findViewById(R.id.etAmount);
        etContent = findViewById(R.id.etContent);
        btnContinue = findViewById(R.id.btnContinue);

        btnBack.setOnClickListener(this);
        ivContact.setOnClickListener(this);
        btnContinue.setOnClickListener(this);
        tvTitle.setText(getResources().getString(R.string.title_transfer));

        // Falls back to "N/A" when the preference has no stored account.
        acount = sharedPreferences.getString("1", "N/A");

        etReceiverPhone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String item = parent.getItemAtPosition(position).toString();
                // The phone number is the text after the last newline of the suggestion. With no
                // newline, lastIndexOf gives -1, so substring(0) keeps the whole string.
                String phoneNumber = item.substring(item.lastIndexOf("\n") + 1);
                etReceiverPhone.setText(Utils.formatShowPhoneNumber(phoneNumber));
                // Puts the cursor at the end of the inserted number.
                etReceiverPhone.setSelection(etReceiverPhone.getText() == null ? 0 : etReceiverPhone.getText().length());
            }
        });

        if (!TextUtils.isEmpty(phoneNumberEx)) {
            etReceiverPhone.setText(Utils.formatShowPhoneNumber(phoneNumberEx));
            // Closes any suggestion list that setting the text may have opened.
            etReceiverPhone.dismissDropDown();
        }

        etAmount.addTextChangedListener(new AmountTextWatcher(etAmount));

        recyclerView = (RecyclerView) findViewById(R.id.list_transaction);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Starts with an empty list that onSuccess replaces once the history arrives.
        transactionAdapter = new TransactionHistoryAdapter(new ArrayList<TransactionModel>());
        recyclerView.setAdapter(transactionAdapter);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btnBack:
                onBackPressed();
                break;
            case R.id.ivContact:
                new Utils().hideSoftKeyboard(this);
                intent = new Intent(TransferActivity.this, SearchContactActivity.class);
                intent.putExtra("EX_TITLE", getResources().getString(R.string.title_contacts));
                // The picker receives a copy of the sub-dealers loaded so far.
                intent.putExtra("LIST_SUB_LEADER", new ArrayList<>(mContacts));
                intent.putExtra("EX_TITLE", true);
                startActivityForResult(intent, SearchContactActivity.REQUEST_CODE);
                break;
            case R.id.btnContinue:
                new Utils().hideSoftKeyboard(this);
                String receiverPhone = etReceiverPhone.getText().toString();
                // Surrounding spaces and every "$" are removed, so " $12.50 " becomes "12.50".
                String amount = etAmount.getText().toString().trim().replace("$", "");
                String content = etContent.getText().toString();

                // Checks run in order: empty phone, then empty amount, then empty content, then
                // phone format. The first failure shows a toast and stops the transfer.
                if (TextUtils.isEmpty(receiverPhone)) {
                    Toast.makeText(TransferActivity.this, getResources().getString(R.string.error_empty_receiver_isdn_input), Toast.LENGTH_SHORT).show();
                    return;
                }

                // An amount with a leading dot, such as ".5", is rejected like an empty one.
                if (TextUtils.isEmpty(amount) || amount.startsWith(".")) {
                    Toast.makeText(TransferActivity.this, getResources().getString(R.string.error_empty_amount_input), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(TransferActivity.this, getResources().getString(R.string.error_empty_content_input), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!Utils.checkPhoneNumber(receiverPhone)) {
                    Toast.makeText(TransferActivity.this, getResources().getString(R.string.error_valid_receiver_isdn_input), Toast.LENGTH_SHORT).show();
                    return;
                }

                intent = new Intent(TransferActivity.this, DetailTranferActivity.class);
                // The name is null when no loaded sub-dealer matches the number.
                intent.putExtra("NAME", getNameContactByPhone(receiverPhone));
                // The receiver is passed in display format, with its sub-dealer name when known.
                intent.putExtra("PHONE", Utils.formatShowPhoneNumber(receiverPhone));
                intent.putExtra("AMOUNT", amount);
                intent.putExtra("CONTENT", content);
                intent.putExtra("ACOUNT", acount);
                startActivity(intent);

                break;
            default:
                break;
        }
    }

    /**
     * Both sides are compared in display format, so numbers typed with different formatting can
     * still match. The first matching contact wins, and the result is null when the list is empty
     * or nothing matches.
     */
    private String getNameContactByPhone(String phone) {
        if (mContacts == null || mContacts.isEmpty())
            return null;
        String phoneNumber = Utils.formatShowPhoneNumber(phone);
        for (int i = 0; i < mContacts.size(); i++) {
            if (phoneNumber.equalsIgnoreCase(Utils.formatShowPhoneNumber(mContacts.get(i).getPhoneNumber()))) {
                return mContacts.get(i).getName();
            }
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results are ignored. For an OK result, data must carry the BUNDLE extra, or
        // the lookup below throws.
        if (resultCode == RESULT_OK) {
            // The picked Contact arrives under BUNDLE/CONTACT.
            if (requestCode == SearchContactActivity.REQUEST_CODE) {
                Bundle bundle = data.getBundleExtra("BUNDLE");
                Contact contact = (Contact) bundle.getSerializable("CONTACT");
                if (contact != null) {
                    String phoneNumber = Utils.formatShowPhoneNumber(contact.getPhoneNumber());
                    if (!TextUtils.isEmpty(phoneNumber)) {
                        // Only a non-empty formatted number replaces the field; otherwise the
                        // current input stays.
                        etReceiverPhone.setText(phoneNumber);
                        etReceiverPhone.setSelection(etReceiverPhone.getText() == null ? 0 : etReceiverPhone.getText().length());
                        etReceiverPhone.dismissDropDown();
                    }
                }
            }
        }
    }

    @Override
    public void onShowProgress() {
        progressDialog.show();
    }

    @Override
    public void onHideProgress() {
        progressDialog.dismiss();
    }

    @Override
    public void onSuccess(List<TransactionModel> list, TotalTransactionModel totalTransactionModel) {
        // Replaces the whole history list with the new page; the totals argument is not used.
        transactionAdapter.intListTransaction(list);
    }

    @Override
    public void onError(String error) {
        // Only hides the dialog; the history list keeps its previous contents.
        progressDialog.dismiss();
    }

    @Override
    public Context getContext() {
        return TransferActivity.this;
    }

    /**
     * Runs the sub-dealer gateway request off the UI thread and converts the response into
     * contacts on the UI thread.
     */
    private class CallWSAsyncTask extends AsyncTask<Object, Byte, Integer> {
        private RequestGatewayWS req;

        public CallWSAsyncTask() {
            super();
            progressDialog.show();
            req = new RequestGatewayWS(TransferActivity.this);
        }

        @Override
        protected Integer doInBackground(Object... arg0) {
            // result takes the value returned by sendRequestWSLog. Any exception sets it to 0, and
            // onPostExecute treats that as no response.
            int result = 0;

            req.addParam("msisdn", acount);

            try {
                result += 1
                        * req.sendRequestWSLog(TransferActivity.this, "https://apigw.gateway.example/apigw?wsdl", "getSubDigitalDealer",
                        TransferActivity.class.getSimpleName(), Login.token, "doInBackground", "");

            } catch (Exception e) {
                e.printStackTrace();
                result = 0;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            try {

                // Response codes are read only for a positive result. An errorCode of "2" shows
                // the session-expired alert and returns early, so it dismisses the dialog itself
                // because the final dismiss is skipped.
                if (result > 0) {
                    String errorCodeGW = req.getErrorCodeGW();
                    String errorCode = req.getErrorCode();
                    if ("2".equals(errorCode)) {
                        progressDialog.dismiss();
                        AlertDialog.showSessionExpired(TransferActivity.this);
                        return;
                    }
                    req.getErrorDecription();
                    // Sub-dealers are parsed only when both the gateway code and the error code
                    // are "0".
                    if (errorCodeGW != null && errorCodeGW.equals("0")) {
                        if (errorCode != null && errorCode.equals("0")) {
                            List<SubDealer> subDealers = (List<SubDealer>) req.parseXMLToListObject("subDealer", SubDealer.class);
                            if (!subDealers.isEmpty()) {
                                for (SubDealer subDealer : subDealers) {
                                    Contact contact = new Contact();
                                    contact.setName(subDealer.getName());
                                    contact.setPhoneNumber(subDealer.getPhoneNumber());
                                    // Contacts are appended, not replaced, so running the task
                                    // again would add them a second time.
                                    mContacts.add(contact);
                                }
                                ContractAdapter adapter = new ContractAdapter(TransferActivity.this, R.layout.item_contact, new ArrayList(mContacts));
                                // Suggestions appear after two typed characters. The adapter gets
                                // a copy, so later changes to mContacts do not affect it.
                                etReceiverPhone.setThreshold(2);
                                etReceiverPhone.setAdapter(adapter);
                                etReceiverPhone.setDropDownAnchor(R.id.id_view_anchor);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached on every path except the session-expired return, including after a caught
            // exception.
            progressDialog.dismiss();
        }
    }
}
