/*
 * Shows a form for creating or editing a sub-dealer (name, phone and limit amount) and sends it to
 * a gateway web service. The launch intent comes from one of the getInstance overloads and carries
 * a bundle whose TYPE selects add or edit mode. Edit mode also carries the SubDealer that prefills
 * the form, and it locks the phone field. In add mode a contact picker can fill the name and
 * phone. Submit validates the fields, builds a parameter map and runs CallWSAsyncTask, which calls
 * the service for the mode; on a success reply the activity returns RESULT_OK and finishes.
 */
package com.alnerix.mdealer.dealerManagement.addDealer;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnerix.mdealer.BO.Contact;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.dealerManagement.DealerActivity;
import com.alnerix.mdealer.dealerManagement.SubDealer;
import com.alnerix.mdealer.dealerManagement.searchContact.SearchContactActivity;
import com.alnerix.mdealer.login.Login;
import com.alnerix.mdealer.utils.AlertDialog;
import com.alnerix.mdealer.utils.AmountTextWatcher;
import com.alnerix.mdealer.utils.Utils;
import com.alnerix.ws.RequestGatewayWS;

import java.util.HashMap;
import java.util.Map;

public class AddDealerActivity extends DealerActivity implements View.OnClickListener {

    /**
     * Service names passed to the gateway; CallWSAsyncTask also compares its stored name against
     * these to recognise which call has finished.
     */
    private static final String ADD_SUB_DEALER = "addSubDigitalDealer";
    private static final String EDIT_SUB_DEALER = "editSubDigitalDealer";
    private static final String SUB_DEALER = "SUB_DEALER";
    private ImageView btnBack;
    private ProgressDialog progressDialog;
    private Button btnSubmit;
    private ImageView imageContact;
    private EditText editDealerName,
            editLimitedAmount, editPhone;
    /**
     * Values for the TYPE extra; at submit, any value other than TYPE_ADD goes to the edit
     * service, while bindUi applies the edit layout only for TYPE_EDIT.
     */
    public final static int TYPE_ADD = 0, TYPE_EDIT = 1;

    private int mType;
    public static final String TYPE = "TYPE";
    public final static int REQUEST_CODE = 101;
    public static final String BUNDLE = "BUNDLE";
    /**
     * Read in initData and sent as msisdn in every request, next to the sub-dealer's own number.
     */
    private String phoneNumber;
    private TextView textTitle;
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_dealer);
        // mType has to be set before bindUi, which changes the layout for edit mode; an intent
        // without the BUNDLE extra makes getBundleExtra return null and this line throw.
        mType = getIntent().getBundleExtra(BUNDLE).getInt(TYPE);
        bindUi();
        setUpListener();
        initData();
    }

    private void bindUi() {
        btnBack = findViewById(R.id.btn_back);
        imageContact = findViewById(R.id.image_add_contact);
        btnSubmit = findViewById(R.id.btn_submit);
        editDealerName = findViewById(R.id.edit_dealer_name);
        editPhone = findViewById(R.id.edit_phone_number);
        textTitle = findViewById(R.id.label_title);
        editLimitedAmount = findViewById(R.id.edit_limited_amount);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        // The back key can cancel the dialog but a touch outside it cannot.
        progressDialog.setCancelable(true);
        progressDialog.setMessage(getString(R.string.loading));
        // In edit mode the phone number stays fixed: the contact picker icon is hidden, and the
        // field is disabled and drawn with the disabled background.
        if (mType == TYPE_EDIT) {
            imageContact.setVisibility(View.GONE);
            btnSubmit.setText(getResources().getString(R.string.update));
            textTitle.setText(R.string.text_edit);
            editPhone.setEnabled(false);
            editPhone.setBackground(getResources().getDrawable(R.drawable.bg_round_disable));
        }
    }

    private void setUpListener() {
        btnBack.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        imageContact.setOnClickListener(this);
        editLimitedAmount.addTextChangedListener(new AmountTextWatcher(editLimitedAmount));
    }

    private void initData() {
        sharedPreferences = getSharedPreferences(String.valueOf(MODE_PRIVATE), MODE_PRIVATE);
        // The stored value becomes msisdn in createRequest; "N/A" is used when nothing is stored
        // under this key.
        phoneNumber = sharedPreferences.getString("1", "N/A");
        if (mType == TYPE_EDIT) {
            SubDealer dealer = (SubDealer) getIntent().getBundleExtra(BUNDLE).getSerializable(SUB_DEALER);
            // If no SubDealer came with the intent the fields stay blank, and submitting still
            // calls the edit service.
            if (dealer != null) {
                editPhone.setText(dealer.getPhoneNumber());
                editDealerName.setText(dealer.getName());
                editLimitedAmount.setText(String.valueOf(dealer.getLimitedAmount()));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_submit:
                // Both paths run the same validation and build the same parameter map; only the
                // service name differs.
                if (mType == TYPE_ADD) {
                    addNewSubDealer();
                } else {
                    editSubDealer();
                }
                break;
            case R.id.image_add_contact:
                Intent intent = new Intent(this, SearchContactActivity.class);
                // The picked contact comes back through onActivityResult, matched on
                // SearchContactActivity.REQUEST_CODE.
                startActivityForResult(intent, SearchContactActivity.REQUEST_CODE);
                break;
        }
    }

    private void editSubDealer() {
        if (validate()) {
            // The leading 1 is the multiplier read in doInBackground, followed by the service name
            // and the parameter map in that order.
            new CallWSAsyncTask().execute(1, EDIT_SUB_DEALER, createRequest());
        }
    }

    private void addNewSubDealer() {
        if (validate()) {
            new CallWSAsyncTask().execute(1, ADD_SUB_DEALER, createRequest());
        }
    }

    private Map<String, Object> createRequest() {
        String phone = editPhone.getText().toString();
        String name = editDealerName.getText().toString();
        // Removes every dollar sign and comma so the amount is sent as a bare number, for example
        // "$1,250.50" becomes "1250.50".
        String amount = editLimitedAmount.getText().toString().replaceAll("[$,]", "");
        Map<String, Object> map = new HashMap<>();
        // The name and phone are sent exactly as typed, without the trimming that validate applies
        // when checking them.
        map.put("msisdn", phoneNumber);
        map.put("subMsisdn", phone);
        map.put("subName", name);
        map.put("subLimitAmount", amount);
        return map;
    }

    private boolean validate() {
        String phone = editPhone.getText().toString();
        String name = editDealerName.getText().toString();
        String amount = editLimitedAmount.getText().toString();
        // Checks run in the order name, phone, amount and stop at the first empty one, so only one
        // toast shows; text made only of whitespace counts as empty.
        if (name.trim().isEmpty()) {
            showMessage(getString(R.string.invalid_dealer_name));
            return false;
        } else if (phone.trim().isEmpty()) {
            showMessage(getString(R.string.invalid_phone_number));
            return false;
        } else if (amount.trim().isEmpty()) {
            showMessage(getString(R.string.invalid_limted_amount));
            return false;
        }
        return true;
    }

    private void showMessage(String text) {
        Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
        toast.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick is ignored, and a Done tap with no row chosen returns a null contact,
        // which leaves the fields unchanged.
        if (requestCode == SearchContactActivity.REQUEST_CODE && resultCode == RESULT_OK) {
            Contact contact = (Contact) data.getBundleExtra(SearchContactActivity.BUNDLE)
                    .getSerializable(SearchContactActivity.CONTACT);
            if (contact != null) {
                editDealerName.setText(contact.getName());
                // The number is reformatted for display before it goes into the field that
                // createRequest later reads.
                editPhone.setText(Utils.formatShowPhoneNumber(contact.getPhoneNumber()));
            }
        }
    }

    /**
     * Runs one gateway call off the main thread and handles the reply on it; each submit creates a
     * new instance because an AsyncTask can execute only once.
     */
    private class CallWSAsyncTask extends AsyncTask<Object, Byte, Integer> {
        private RequestGatewayWS request;
        /**
         * Set in doInBackground and read in onPostExecute to tell an add reply from an edit reply.
         */
        private String wsName = "";

        public CallWSAsyncTask() {
            // Because the dialog is shown here, the task has to be constructed on the main thread,
            // as both submit paths do.
            progressDialog.show();
            request = new RequestGatewayWS(AddDealerActivity.this);
        }

        @Override
        protected Integer doInBackground(Object... objects) {
            int result = 0;

            // A first argument that is not an Integer falls back to a multiplier of 1.
            int resCode = (objects[0] instanceof Integer) ? (int) objects[0] : 1;
            try {
                String nameServer = "";

                // objects: [multiplier, service name, request params]
                if (objects.length > 2 && (objects[2] instanceof Map)) {
                    // The service name is taken only when a parameter map sits at index 2;
                    // otherwise nameServer keeps its initial value and no parameters are added.
                    nameServer = (String) objects[1];
                    wsName = nameServer;
                    // Each map entry becomes one request parameter; the cast matches the
                    // Map<String, Object> that createRequest builds.
                    for (Map.Entry<String, Object> entry : ((Map<String, Object>) objects[2]).entrySet()) {
                        request.addParam(entry.getKey(), entry.getValue());
                    }
                }


                // If an exception is thrown, result stays 0. onPostExecute then shows an error
                // toast and dismisses the dialog.
                result = resCode * request.sendRequestWSLog(AddDealerActivity.this,
                        "https://apigw.gateway.example/apigw?wsdl",
                        nameServer,
                        AddDealerActivity.class.getSimpleName(),
                        Login.token,
                        "doInBackground", "");

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            try {
                // Zero or negative means no usable response: an error toast is shown, then the
                // dialog is dismissed.
                if (integer > 0) {
                    String errErrorCodeGW = request.getErrorCodeGW();
                    String errCode = request.getErrorCode();
                    // An error code of "2" is handled as an expired session, and the dialog is
                    // closed here because the early return skips the dismiss at the end.
                    if ("2".equals(errCode)) {
                        progressDialog.dismiss();
                        AlertDialog.showSessionExpired(AddDealerActivity.this);
                        return;
                    }
                    String errDesc = request.getErrorDecription();
                    // Success needs both the gateway code and the error code to be exactly "0"; a
                    // null in either one counts as failure.
                    boolean success = errErrorCodeGW != null && errErrorCodeGW.equals("0") && errCode != null &&
                            errCode.equals("0");
                    if (success) {
                        // The server's description is shown for success and for failure alike.
                        Toast.makeText(AddDealerActivity.this, errDesc, Toast.LENGTH_LONG).show();

                        // Both known service names lead to the same result; a reply whose wsName
                        // matches neither shows the toast but keeps the activity open.
                        if (wsName.equals(ADD_SUB_DEALER)) {
                            addOrEditSuccess();

                        } else if (wsName.equals(EDIT_SUB_DEALER)) {
                            addOrEditSuccess();
                        }
                    } else {
                        Toast.makeText(AddDealerActivity.this, errDesc, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(AddDealerActivity.this, R.string.error_call_webservice, Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached on every path except the session-expired return, including when reading the
            // reply throws.
            progressDialog.dismiss();

        }
    }

    private void addOrEditSuccess() {
        // The empty intent only signals RESULT_OK; no data is returned to the caller.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    /**
     * Builds an add-mode launch intent; TYPE goes inside the BUNDLE extra, which onCreate
     * requires.
     */
    public static Intent getInstance(Context context, int type) {
        Intent intent = new Intent(context, AddDealerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE, type);
        intent.putExtra(BUNDLE, bundle);
        return intent;
    }

    /**
     * Builds an edit-mode launch intent; the SubDealer is stored as a Serializable and read back
     * in initData under SUB_DEALER.
     */
    public static Intent getInstance(Context context, int type, SubDealer subDealer) {
        Intent intent = new Intent(context, AddDealerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE, type);
        bundle.putSerializable(SUB_DEALER, subDealer);
        intent.putExtra(BUNDLE, bundle);
        return intent;
    }
}
