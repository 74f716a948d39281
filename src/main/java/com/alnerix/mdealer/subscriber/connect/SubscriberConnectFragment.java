/*
 * Collects the data for connecting a new mobile subscriber and sends it to a gateway web service.
 * Arguments from newInstance prefill the number, product and reason fields. The shared
 * CustomerProfile singleton carries identity data between this screen and the ID-card screens it
 * opens, and onResume copies that data back into the form. The connect button validates the form,
 * then runs CallWSAsynTask, which builds the request XML in createRequest and reports the outcome
 * in dialogs. The static typeConect flag is set by the ID radio buttons, read on submit and reset
 * in onDestroy.
 */
package com.alnerix.mdealer.subscriber.connect;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.alnerix.mdealer.BO.CustomerProfile;
import com.alnerix.mdealer.BO.Image;
import com.alnerix.mdealer.BO.SubscriberConnectRequest;
import com.alnerix.mdealer.Log.SaveBugLog;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.barcodeReader.ReadBarcode;
import com.alnerix.mdealer.common.SharedData;
import com.alnerix.mdealer.database.Profile;
import com.alnerix.mdealer.login.Login;
import com.alnerix.mdealer.utils.AlertDialog;
import com.alnerix.mdealer.utils.GetServiceString;
import com.alnerix.mdealer.utils.SelectDateFragment;
import com.alnerix.mdealer.utils.Utils;
import com.alnerix.ws.RequestGatewayWS;

import java.util.Date;

/**
 * Handles clicks on the icons, date field and connect button through onClick, and receives picked
 * dates through onSelectedDate.
 */
public class SubscriberConnectFragment extends Fragment implements View.OnClickListener, SelectDateFragment.SelectDateFragmentEvent {
    /**
     * Argument key that decides whether the with-ID / no-ID radio group is shown.
     */
    private static final String IS_NORMAL ="IS_NORMAL";
    private View mView;
    private EditText etIdNumber,etFullname,etDobSelected,etSerial,etPhoneNumberKit,etSerial6Number;
    private TextView tvIdNumberOverlay;
    private RadioButton radioSim,radioKit;
    private LinearLayout lnSimSelected,lnKitSelected;
    private RadioGroup radioGroupConnectSub;
    private LinearLayout lnConnectSubWithId;


    private RadioButton radioConnectSubWithId, radioNoneId;



    /**
     * Category passed to CallWSAsynTask; it is also multiplied into the task result, so
     * onPostExecute can tell which call finished.
     */
    private static final int CAT_CONNECT_SUBSCRIBER = 1;
    private static final String PRODUCT_PARAM = "productParam";
    private static final String ISDN = "ISDN";
    private static final String REASON_PARAM = "reasonParam";
    private static final String NICE_PARAM = "niceParam";
    /**
     * Request codes for the two barcode scans; onActivityResult uses them to choose which field
     * receives the scanned value.
     */
    private static final int ACTIVITY_REQUEST_SCAN_SERIAL = 100;
    private static final int ACTIVITY_REQUEST_SCAN_SERIAL_KIT = 200;
    /**
     * Static, so every instance of this fragment shares it: "0" means connect with ID data and "1"
     * means connect without an ID; onDestroy resets it to "0".
     */
    private static String typeConect = "0";
    /**
     * Packs the values into the arguments bundle; onActivityCreated reads them back from the same
     * keys and the async task reads NICE_PARAM.
     */
    public static SubscriberConnectFragment newInstance(String productCode, String reasonCode, boolean isNiceParam, String isdn,boolean isNormal) {
        SubscriberConnectFragment fragment = new SubscriberConnectFragment();
        Bundle b = new Bundle();
        b.putBoolean(NICE_PARAM, isNiceParam);
        b.putString(PRODUCT_PARAM, productCode);
        b.putString(REASON_PARAM, reasonCode);
        b.putString(ISDN, isdn);
        b.putBoolean(IS_NORMAL,isNormal);

        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Sets the host activity title each time the view is created.
        getActivity().setTitle(R.string.connect_subscriber);
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.subscriber_connect_form_fragment, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mView = getView();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // An empty ISDN argument falls back to the phone number already held in
            // CustomerProfile, so a number chosen earlier in the flow fills the field.
            String Isdn = bundle.getString(ISDN).equals("") ? CustomerProfile.getInstance().getPhoneNumber() : bundle.getString(ISDN);
            String productCode = bundle.getString(PRODUCT_PARAM);
            String reasonCode = bundle.getString(REASON_PARAM);
            ((EditText) mView.findViewById(R.id.etIsnd)).setText(Isdn);
            ((EditText) mView.findViewById(R.id.etProduct)).setText(productCode);
            ((EditText) mView.findViewById(R.id.etReason)).setText(reasonCode);
        }

        if (mView == null) {
            Log.e(getTag(),"Can't get view in this layout");
            return;
        }
        ((EditText) mView.findViewById(R.id.etServiceType)).setText("Mobile");
        radioGroupConnectSub = mView.findViewById(R.id.radioGroupConnectSub);
        // The ID-mode radio group is shown only when IS_NORMAL is true; when it is hidden,
        // typeConect keeps its current value, "0" unless changed.
        if (getArguments().getBoolean(IS_NORMAL)){
            radioGroupConnectSub.setVisibility(View.VISIBLE);
        }else {
            radioGroupConnectSub.setVisibility(View.GONE);
        }
        lnConnectSubWithId = mView.findViewById(R.id.lnConnectSubWithId);
        radioConnectSubWithId = mView.findViewById(R.id.radioConnectSubWithId);
        radioNoneId = mView.findViewById(R.id.radioNoneId);
        // These listeners are attached before the edit texts are looked up further down; their
        // bodies run only on a later check change, once those fields are assigned.
        radioConnectSubWithId.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    etIdNumber.setText("");
                    tvIdNumberOverlay.setText("");
                    etFullname.setText("");
                    etDobSelected.setText("");
                    lnConnectSubWithId.setVisibility(View.VISIBLE);
                    typeConect = "0";

                }
            }
        });
        // Choosing no ID wipes every identity field and image held in the shared CustomerProfile,
        // so neither createRequest nor the review screen picks up data from an earlier ID scan.
        radioNoneId.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    CustomerProfile customerProfile = CustomerProfile.getInstance();
                    if (customerProfile!=null){
                        customerProfile.setFullName(null);
                        customerProfile.setIdNumber(null);
                        customerProfile.setGender(null);
                        customerProfile.setDob(null);
                        customerProfile.setProvince(null);
                        customerProfile.setFrontImage(null);
                        customerProfile.setBackImage(null);
                        customerProfile.setEncodeFrontImage(null);
                        customerProfile.setEncodeBackImage(null);
                        customerProfile.setIdType(null);
                    }
                    lnConnectSubWithId.setVisibility(View.GONE);
                    typeConect = "1";
                }
            }
        });
        // The ID number cannot be typed; it is filled from CustomerProfile in onResume after the
        // ID-card screens set it.
        etIdNumber = (EditText)mView.findViewById(R.id.etIdNumber);
        etIdNumber.setEnabled(false);
        etFullname = (EditText)mView.findViewById(R.id.etFullname);
        etDobSelected = (EditText)mView.findViewById(R.id.etDobSelected);
        etSerial = mView.findViewById(R.id.etSerial);
        etPhoneNumberKit = mView.findViewById(R.id.etPhoneNumberKit);
        etSerial6Number = mView.findViewById(R.id.etSerial6Number);
        radioSim = mView.findViewById(R.id.radioSim);
        radioKit = mView.findViewById(R.id.radioKit);

        lnSimSelected = mView.findViewById(R.id.lnSimSelected);
        lnKitSelected = mView.findViewById(R.id.lnKitSelected);

        Button btnConnect = (Button)mView.findViewById(R.id.btnConnect);
        // Must run after mView is assigned, and only once per view, because each call appends
        // another " *" to every label.
        checkValid();

        // Both QR icons, the overlay and the date field are routed through onClick by view id.
        mView.findViewById(R.id.imgCalendar).setOnClickListener(this);
        mView.findViewById(R.id.imgQrCodeIdNumber).setOnClickListener(this);
        mView.findViewById(R.id.imgQrCodeSerial).setOnClickListener(this);
        mView.findViewById(R.id.imgQrCodeSerial6Number).setOnClickListener(this);
        tvIdNumberOverlay = (TextView) mView.findViewById(R.id.tvIdNumberOverlay);
        tvIdNumberOverlay.setOnClickListener(this);

        etDobSelected.setOnClickListener(this);
        btnConnect.setOnClickListener(this);

        // Switching to SIM clears the kit fields and shows only the SIM panel; unchecking shows
        // the kit panel.
        radioSim.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    etPhoneNumberKit.setText("");
                    etSerial6Number.setText("");
                    lnSimSelected.setVisibility(View.VISIBLE);
                    lnKitSelected.setVisibility(View.GONE);
                }else {
                    lnSimSelected.setVisibility(View.GONE);
                    lnKitSelected.setVisibility(View.VISIBLE);
                }
            }
        });

        // Switching to kit clears the SIM serial so a stale serial is not saved to the profile on
        // submit.
        radioKit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    etSerial.setText("");
                    lnSimSelected.setVisibility(View.GONE);
                    lnKitSelected.setVisibility(View.VISIBLE);
                }else {
                    lnSimSelected.setVisibility(View.VISIBLE);
                    lnKitSelected.setVisibility(View.GONE);
                }
            }
        });

    }

    // Marks the required field labels with a red asterisk
    private void checkValid(){
        // Any failure, such as a label id missing from the layout, is caught here and stops the
        // marking of the remaining labels.
        try {
            for (int id : requiredFieldKit) {
                TextView tv = (TextView) mView.findViewById(id);
                // The asterisk is appended first, so the span below can cover just the last
                // character; for example "Serial" becomes "Serial *" and the red span runs from
                // index 7 to 8.
                tv.setText(tv.getText().toString().concat(" *"));

                SpannableString text = new SpannableString(tv.getText().toString());
                text.setSpan(new ForegroundColorSpan(Color.RED), text.length() - 1, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                tv.setText(text);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static final int[] requiredField = new int[]{
            R.id.tvServiceType, R.id.tvProduct, R.id.tvReason,
            R.id.tvIsdn, R.id.tvIdNumber, R.id.tvFullname,
            R.id.tvBod, R.id.tvSerial
    };

    /**
     * Label ids that checkValid marks as required, including the two kit-only fields.
     */
    private static final int[] requiredFieldKit = new int[]{
            R.id.tvServiceType, R.id.tvProduct, R.id.tvReason,
            R.id.tvIsdn, R.id.tvIdNumber, R.id.tvFullname,
            R.id.tvBod, R.id.tvSerial,R.id.tvSerial6Number,R.id.tvPhoneNumberKit
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.imgQrCodeIdNumber:
            case R.id.tvIdNumberOverlay:
                doIdNumberClick();
                break;

            case R.id.etDobSelected:
            case R.id.imgCalendar:
                doDobClick();
                break;

            case R.id.btnConnect:
                CustomerProfile customerProfile = CustomerProfile.getInstance();
                // The ID fields are copied into the profile only in with-ID mode; in no-ID mode
                // the profile keeps the nulls set by the no-ID listener.
                if (typeConect.equals("0")){
                    customerProfile.setIdNumber(etIdNumber.getText().toString().trim());
                    customerProfile.setFullName(etFullname.getText().toString().trim());
                    customerProfile.setDob(etDobSelected.getText().toString().trim());
                }
                // Serial, contact and connection type are always saved, before validation, so they
                // persist in the profile even when a check below fails.
                customerProfile.setSerial(etSerial.getText().toString().trim());
                customerProfile.setContact(((EditText) mView.findViewById(R.id.etContact)).getText().toString().trim());
                customerProfile.setTypeConnect(typeConect);
                Log.d("TAG", "onClick: "+customerProfile);

                // Checks run in order and only the first failure shows a toast; ID checks apply
                // only in with-ID mode, the serial check only for SIM, and the last-serial and
                // kit-number checks only for kit. When every check passes, the web service call
                // starts.
                if (etIdNumber.getText().toString().trim().equals("") && radioConnectSubWithId.isChecked()) {
                    Toast.makeText(getContext(), R.string.err_id_number_invalid, Toast.LENGTH_SHORT).show();
                } else if (etFullname.getText().toString().trim().equals("") && radioConnectSubWithId.isChecked()) {
                    Toast.makeText(getContext(), R.string.please_enter_valid_fullname, Toast.LENGTH_SHORT).show();
                } else if (etDobSelected.getText().toString().trim().equals("") && radioConnectSubWithId.isChecked()) {
                    Toast.makeText(getContext(), R.string.please_enter_valid_birthday, Toast.LENGTH_SHORT).show();
                } else if (etSerial.getText().toString().trim().equals("") && radioSim.isChecked()){
                    Toast.makeText(getContext(),R.string.please_enter_serial,Toast.LENGTH_SHORT).show();
                } else if (etSerial6Number.getText().toString().trim().equals("") && radioKit.isChecked()){
                    Toast.makeText(getContext(),R.string.please_enter_last_serial,Toast.LENGTH_SHORT).show();
                } else if (etPhoneNumberKit.getText().toString().trim().equals("") && radioKit.isChecked()){
                    Toast.makeText(getContext(),R.string.please_enter_kit_phone_number,Toast.LENGTH_SHORT).show();
                }else new CallWSAsynTask().execute(
                        CAT_CONNECT_SUBSCRIBER);

                break;

            case R.id.imgQrCodeSerial:
                // Hides the keyboard and clears the shared serial before the scanner activity
                // starts; the result comes back through onActivityResult with this request code.
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                SharedData.getInstance().serial = "";
                Intent serial = new Intent(getContext(), ReadBarcode.class);
                startActivityForResult(serial,ACTIVITY_REQUEST_SCAN_SERIAL);
                break;

            case R.id.imgQrCodeSerial6Number:
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                SharedData.getInstance().serial = "";
                Intent serialKit = new Intent(getContext(), ReadBarcode.class);
                startActivityForResult(serialKit,ACTIVITY_REQUEST_SCAN_SERIAL_KIT);
                break;

        }

    }

    private void doDobClick() {
        // The picker is capped at the current time, so no future birth date can be chosen; the
        // picked value arrives in onSelectedDate.
        SelectDateFragment selOrderDate = SelectDateFragment.getInstance().setOnSelectedDate(this).setMaxDate(
                new Date().getTime());
        selOrderDate.show(getFragmentManager(), "DatePicker");
    }

    private void doIdNumberClick() {
        CustomerProfile customerProfile = CustomerProfile.getInstance();
        // A non-empty ID number already in the profile opens the review screen; otherwise the
        // ID-type selection screen opens to start a scan.
        Fragment fragment = (customerProfile.getIdNumber() != null && !customerProfile.getIdNumber().equals("")) ?
                IdCardReviewFragment.newInstance() : SelectIdTypeFragment.newInstance();
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        Utils utils = new Utils();
        utils.hideSoftKeyboard(getContext());
        // Added to the back stack, so pressing back returns here and onResume refreshes the fields
        // from the profile.
        fragmentManager.beginTransaction()
                .replace(R.id.frame_container, fragment)
                .addToBackStack("SubscriberConnectFragment")
                .commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both scans read the same "SerialSim" extra; only the request code decides whether it
        // goes into the SIM serial or the kit last-serial field. Cancelled scans change nothing.
        if (requestCode == ACTIVITY_REQUEST_SCAN_SERIAL && resultCode == Activity.RESULT_OK) {
            if (data.hasExtra("SerialSim")) {
                String serial = data.getStringExtra("SerialSim");
                etSerial.setText(serial);
            }
        } else if (requestCode == ACTIVITY_REQUEST_SCAN_SERIAL_KIT && resultCode == Activity.RESULT_OK){
            if (data.hasExtra("SerialSim")) {
                String barcodeResult = data.getStringExtra("SerialSim");
                etSerial6Number.setText(barcodeResult);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        CustomerProfile customerProfile = CustomerProfile.getInstance();
        // Reloads the ID fields from the shared profile each time the fragment resumes, picking up
        // data entered on the ID-card screens.
        etIdNumber.setText(customerProfile.getIdNumber());
        etFullname.setText(customerProfile.getFullName());
        etDobSelected.setText(customerProfile.getDob());
        // The overlay is hidden once an ID number exists; this method never shows it again.
        if(!etIdNumber.getText().toString().isEmpty()) {
            tvIdNumberOverlay.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // Clears the date picker state and returns typeConect to with-ID mode, so the next
        // instance does not inherit the static value.
        SelectDateFragment.reset();
        typeConect="0";
        super.onDestroy();
    }

    /**
     * Input is the category, output is the result code read in onPostExecute: 0 means no
     * connection or an exception, and a positive value means a response to examine.
     */
    private class CallWSAsynTask extends AsyncTask<Integer, Byte, Integer> {

        /**
         * These fields are set when the task is constructed in onClick on the UI thread, so the
         * activity is captured and the progress dialog is shown before doInBackground runs.
         */
        private Activity activity = getActivity();
        private RequestGatewayWS req = new RequestGatewayWS(activity);
        private ProgressDialog progressDialog = new ProgressDialog(activity, R.style.MDealerProgressDialog);

        /**
         * The dialog cannot be dismissed by the user; only onPostExecute dismisses it.
         */
        CallWSAsynTask() {
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.show();
        }

        @Override
        protected Integer doInBackground(Integer... params) {

            // Stays 0 when there is no connection or any exception occurs below, so both cases
            // show the internet error in onPostExecute.
            int result = 0;
            if (Utils.hasConnection(activity)) {

                try {
                    String wsName = "";
                    String logData = "";
                    int cat = params[0];

                    switch (cat) {
                        // Connect Subscriber
                        case CAT_CONNECT_SUBSCRIBER:
                            // NICE_PARAM selects which of the two operation names is called; an
                            // unknown category leaves both the name and the log text empty.
                            wsName = getArguments().getBoolean(NICE_PARAM) ? "connectSubscriberPreNice" : "connectSubscriberPre";
                            req.addObject(createRequest());
                            CustomerProfile customerProfile = CustomerProfile.getInstance();
                            Profile profile = new Profile(activity);
                            // Takes the dealer number from the first stored profile; an empty
                            // profile list throws here, the exception is caught below, and the
                            // result stays 0.
                            String user = profile.getAllProfileLst().get(0).getIsdn();
                            // Builds the text sent with the request for logging, with the token
                            // masked; the SIM variant adds the serial and the kit variant adds the
                            // kit flag, last serial and kit phone number.
                            if (radioSim.isChecked()) {
                                logData = "token: " + "***" + "," +
                                        "isdn: " + customerProfile.getPhoneNumber() + "," +
                                        "typeConnect: " + customerProfile.getTypeConnect() + "," +
                                        "idNumber: " + customerProfile.getIdNumber() + "," +
                                        "name: " + customerProfile.getFullName() + "," +
                                        "productCode: " + customerProfile.getProductCode() + "," +
                                        "province: " + customerProfile.getProvince() + "," +
                                        "reasonCode: " + customerProfile.getReasonCode() + "," +
                                        "serial: " + customerProfile.getSerial() + "," +
                                        "service: " + "1" + "," +
                                        "dealerIsdn: " + user + "," +
                                        "contact: " + customerProfile.getContact() + "," +
                                        "dob: " + customerProfile.getDob() + "," +
                                        "lstImageIDCard: " + "" + "," +
                                        "idType: " + customerProfile.getIdType() + "," +
                                        "gender: " + customerProfile.getGender() + "," +
                                        "isdnPrice: " + customerProfile.getIsdnPrice() + "," +
                                        "pinCode: " + (customerProfile.getPinCode() == null ? "" : customerProfile.getPinCode());
                            } else
                                logData = "token: " + "***" + "," +
                                        "isdn: " + customerProfile.getPhoneNumber() + "," +
                                        "typeConnect: " + customerProfile.getTypeConnect() + "," +
                                        "idNumber: " + customerProfile.getIdNumber() + "," +
                                        "name: " + customerProfile.getFullName() + "," +
                                        "productCode: " + customerProfile.getProductCode() + "," +
                                        "province: " + customerProfile.getProvince() + "," +
                                        "reasonCode: " + customerProfile.getReasonCode() + "," +
                                        "service: " + "1" + "," +
                                        "dealerIsdn: " + user + "," +
                                        "contact: " + customerProfile.getContact() + "," +
                                        "dob: " + customerProfile.getDob() + "," +
                                        "lstImageIDCard: " + "" + "," +
                                        "idType: " + customerProfile.getIdType() + "," +
                                        "gender: " + customerProfile.getGender() + "," +
                                        "isdnPrice: " + customerProfile.getIsdnPrice() + "," +
                                        "pinCode: " + (customerProfile.getPinCode() == null ? "" : customerProfile.getPinCode()) + "," +
                                        "isKit: " + 1 + "," +
                                        "lastSerial: " + etSerial6Number.getText().toString().trim() + "," +
                                        "kitPhoneNumber: " + etPhoneNumberKit.getText().toString().trim();
                            break;
                        default:
                            break;
                    }

                    // Result is the category times the call's return value; with category 1 a
                    // return of 1 gives 1, which passes the CAT_CONNECT_SUBSCRIBER check on
                    // success.
                    result = params[0] * req.sendRequestWSLog(activity, "https://apigw.gateway.example/apigw?wsdl", wsName,
                            SubscriberConnectFragment.class.getSimpleName(), Login.token, "doInBackground", logData);
                } catch (Exception e) {
                    // Errors are logged and saved through SaveBugLog instead of reaching the UI
                    // thread.
                    Log.e("Error: ", e.toString());
                    SaveBugLog saveBugLog = new SaveBugLog();
                    saveBugLog.logBugByException(activity, SubscriberConnectFragment.class.getSimpleName(), "doInBackground", e.toString());
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // The dialog is dismissed before any result dialog appears, including when an
            // exception is caught below.
            progressDialog.dismiss();
            try {
                if (result > 0) {
                    String errorCodeGW = req.getErrorCodeGW();
                    String errorCode = req.getErrorCode();
                    String messageCode = req.getMessageCode();

                    GetServiceString getServiceString = new GetServiceString();
                    // The message text is looked up from the message code, and the request's error
                    // description is used when the lookup gives nothing.
                    String errList = getServiceString.getMessage(activity, messageCode);

                    if (errList == null || errList.equals("")) {
                        errList = req.getErrorDecription();
                    }

                    // Success requires both the gateway code and the service error code to be "0";
                    // any other combination goes to a warning path.
                    if (errorCodeGW != null && errorCodeGW.equals("0")) {
                        if (errorCode != null && errorCode.equals("0")) {
                            if (result == CAT_CONNECT_SUBSCRIBER) {
                                // On confirmation, a nice-number flow sets RESULT_OK for the
                                // caller, and the activity is then finished in every case.
                                AlertDialog.infoDialog(activity, errList, new AlertDialog.DialogListener() {
                                    @Override
                                    public void onButtonClicked() {
                                        if (getArguments().getBoolean(NICE_PARAM)) {
                                            Intent intent = new Intent();
                                            getActivity().setResult(Activity.RESULT_OK, intent);
                                        }
                                        activity.finish();
                                    }
                                });
                            }
                        } else {
                            // A non-empty message is shown as a warning whatever the error code;
                            // without a message a generic web service error is shown.
                            if (errList != null && !errList.isEmpty()) {
                                if ("3".equals(errorCode)) {
                                    AlertDialog.warningDialog(activity, errList);
                                } else {
                                    AlertDialog.warningDialog(activity, errList);
                                }

                            } else {
                                AlertDialog alertDialog = new AlertDialog();
                                AlertDialog.infoDialog(activity, getString(R.string.error_call_webservice));
                            }
                        }

                    } else {
                        // Gateway-level failure: same handling as the service error path above.
                        if (errList != null && !errList.isEmpty()) {
                            if ("3".equals(errorCode)) {
                                AlertDialog.warningDialog(activity, errList);
                            } else {
                                AlertDialog.warningDialog(activity, errList);
                            }

                        } else {
                            AlertDialog alertDialog = new AlertDialog();
                            AlertDialog.infoDialog(activity, getString(R.string.error_call_webservice));
                        }
                    }
                } else {
                    // Zero means no connection or a failure in doInBackground; a negative result
                    // is reported as a web service error.
                    if (result == 0) {
                        AlertDialog alertDialog = new AlertDialog();
                        AlertDialog.infoDialog(activity, getString(R.string.error_connect_internet));
                    } else {
                        AlertDialog alertDialog = new AlertDialog();
                        AlertDialog.infoDialog(activity, getString(R.string.error_call_webservice));
                    }
                }
            } catch (Exception e) {
                Log.e("Error: ", e.toString());
                SaveBugLog saveBugLog = new SaveBugLog();
                saveBugLog.logBugByException(activity, SubscriberConnectFragment.class.getSimpleName(), "onPostExecute", e.toString());
            }
        }
    }

    /**
     * Builds the request body from the shared profile and the current radio and field states, and
     * returns an XML fragment without its root element.
     */
    private String createRequest() {
        CustomerProfile customerProfile = CustomerProfile.getInstance();
        Profile profile = new Profile(getContext());
        // Same first-profile dealer lookup as in doInBackground; it throws if no profile is
        // stored.
        String user = profile.getAllProfileLst().get(0).getIsdn();
        SubscriberConnectRequest subscriberConnectRequest = new SubscriberConnectRequest();
        subscriberConnectRequest.setIsdn(customerProfile.getPhoneNumber());
        subscriberConnectRequest.setIdNumber(customerProfile.getIdNumber());
        subscriberConnectRequest.setFullName(customerProfile.getFullName());
        subscriberConnectRequest.setProductCode(customerProfile.getProductCode());
        subscriberConnectRequest.setProvince(customerProfile.getProvince());
        subscriberConnectRequest.setReasonCode(customerProfile.getReasonCode());
        subscriberConnectRequest.setTypeConnect(customerProfile.getTypeConnect());
        // The serial is sent only for SIM connections; kit connections send the last serial and
        // kit number instead.
        if (radioSim.isChecked()){
            subscriberConnectRequest.setSerial(customerProfile.getSerial());
        }
        subscriberConnectRequest.setService("1");
        subscriberConnectRequest.setLocale("en_US");
        subscriberConnectRequest.setDealerIsdn(user);
        subscriberConnectRequest.setContact(customerProfile.getContact());
        subscriberConnectRequest.setDob(customerProfile.getDob());
        subscriberConnectRequest.setIdType(customerProfile.getIdType());
        subscriberConnectRequest.setGender(customerProfile.getGender());
        subscriberConnectRequest.setIsdnPrice(customerProfile.getIsdnPrice());
        // Both images are wrapped with a side tag; in no-ID mode the encoded images are null from
        // the no-ID listener.
        subscriberConnectRequest.setImgFront(new Image(customerProfile.getEncodeFrontImage(), "FRONT_SIDE"));
        subscriberConnectRequest.setImgBack(new Image(customerProfile.getEncodeBackImage(), "BACK_SIDE"));

        // The PIN element is set only when a PIN exists, while the log text writes an empty value
        // instead.
        if (customerProfile.getPinCode() != null) {
            subscriberConnectRequest.setPinNumber(customerProfile.getPinCode());
        }

        // Kit fields are read straight from the edit texts, untrimmed, unlike the trimmed values
        // checked in onClick.
        if (radioKit.isChecked()){
            subscriberConnectRequest.setIsKit("1");
            subscriberConnectRequest.setLastSerial(etSerial6Number.getText().toString());
            subscriberConnectRequest.setKitPhoneNumber(etPhoneNumberKit.getText().toString());
        }

        String xml = RequestGatewayWS.parseObjectToXML(subscriberConnectRequest);
        // The root element tags are removed so only the child elements remain; the caller adds
        // this fragment to the request through req.addObject.
        xml = xml.replaceAll("<subscriberConnectRequest>", "");
        xml = xml.replaceAll("</subscriberConnectRequest>", "");
        // Both image elements are renamed to lstImageIDCard, so the body carries two sibling
        // elements with that name; for example "<imgFront>…</imgFront>" becomes
        // "<lstImageIDCard>…</lstImageIDCard>".
        xml = xml.replaceAll("imgFront", "lstImageIDCard");
        xml = xml.replaceAll("imgBack", "lstImageIDCard");
        return xml;
    }

    /**
     * Callback from SelectDateFragment, registered in doDobClick, that writes the chosen date into
     * the birth date field.
     */
    @Override
    public void onSelectedDate(String time) {
        etDobSelected.setText(time);
    }


}
