/*
 * Shows the logged-in dealer's balance and a four-row breakdown of transfer, topup, receive and
 * pincode activity over a chosen date range, with shortcuts to other dealer screens. onCreate
 * binds the views, wires the clicks, and then initData loads the stored phone number, attaches the
 * adapter and sets up the period spinner. A CallWSAsyncTask is started on every onStart and on
 * every spinner selection. Each task shows the progress dialog when constructed, sends msisdn and
 * the two dates, and on success refills the shared mDealerTypes list in place so the adapter
 * redraws. The balance stays masked until the eye button sets isVisible.
 */
package com.alnerix.mdealer.multiLevelAgentManagment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnerix.mdealer.R;
import com.alnerix.mdealer.dealerManagement.DealerManagementActivity;
import com.alnerix.mdealer.login.Login;
import com.alnerix.mdealer.reload.ReloadActivity;
import com.alnerix.mdealer.searchtransaction.ReportTransactionActivity;
import com.alnerix.mdealer.transfer.TransferActivity;
import com.alnerix.mdealer.utils.AlertDialog;
import com.alnerix.mdealer.utils.Utils;
import com.alnerix.ws.RequestGatewayWS;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MultiAgentManagerActivity extends Activity implements View.OnClickListener {

    private ImageView btnBack, btnVisible;
    private TextView textAmount;
    private TextView textPhone;

    private RecyclerDealerInfoAdapter mInfoAdapter;
    private View viewDealerManagement;
    private View viewTransfer;
    private View viewReload;
    private View viewReport;

    private RecyclerView mRecyclerView;
    private NumberFormat mDecimalFormat = NumberFormat.getNumberInstance(Locale.US);
    private ProgressDialog progressDialog;

    private Spinner mSpinner;

    /**
     * Read both when toggling and after each load, so a refresh only reveals the balance if the
     * user already chose to see it.
     */
    private boolean isVisible = false;

    /**
     * The adapter holds this same list instance. It must be changed with clear and add rather than
     * reassigned, or the adapter keeps showing stale rows.
     */
    private List<InfoDealer.InfoDealerType> mDealerTypes;
    private String phoneNumber;

    /**
     * Produces the dd/MM/yyyy strings sent as fromDate and toDate.
     */
    private DateFormat mDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
    private String fromDate;
    private String toDate;
    /**
     * Latest successful parse. It stays null until the first load succeeds, and
     * changeVisibleAmount shows "0" in that case.
     */
    private InfoDealer infoDealer;
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_level_agent_management);
        bindUi();
        setUpListener();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible again, for example after returning from a
        // transfer, so the figures are reloaded.
        new CallWSAsyncTask().execute("1");
    }

    private void bindUi() {
        btnBack = findViewById(R.id.btn_back);
        btnVisible = findViewById(R.id.btn_visible);
        textAmount = findViewById(R.id.text_amount);
        textPhone = findViewById(R.id.text_phone_number);
        mRecyclerView = findViewById(R.id.recycler_dealer_info);
        viewDealerManagement = findViewById(R.id.view_dealer_management);
        viewTransfer = findViewById(R.id.view_transfer);
        viewReload = findViewById(R.id.view_reload);
        viewReport = findViewById(R.id.view_report);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        // Back can dismiss the dialog, but the running task carries on and still updates the
        // screen when it finishes.
        progressDialog.setCancelable(true);
        progressDialog.setMessage(getString(R.string.loading));
        mSpinner = (Spinner) findViewById(R.id.spinner_filter);

    }

    private void setUpListener() {

        btnBack.setOnClickListener(this);
        btnVisible.setOnClickListener(this);
        viewDealerManagement.setOnClickListener(this);
        viewTransfer.setOnClickListener(this);
        viewReload.setOnClickListener(this);
        viewReport.setOnClickListener(this);
    }

    private void initData() {
        mDealerTypes = new ArrayList<>();
        // Preferences file "0", key "1" hold the phone number. If the key is absent, "N/A" is both
        // displayed and sent as msisdn.
        sharedPreferences = getSharedPreferences("0", MODE_PRIVATE);
        phoneNumber = sharedPreferences.getString("1", "N/A");
        if (phoneNumber != null) {
            textPhone.setText(Utils.formatPhoneNumber(phoneNumber));
        }
        mInfoAdapter = new RecyclerDealerInfoAdapter(mDealerTypes);
        mRecyclerView.setAdapter(mInfoAdapter);

        // Both dates start as today. Only fromDate moves with the spinner, so every range ends
        // today.
        fromDate = mDateFormat.format(new Date());
        toDate = mDateFormat.format(new Date());

        ArrayAdapter spinnerMonitorAdapter = new ArrayAdapter<>(this, R.layout.item_spinner_2, getResources().getStringArray(R.array.dealer_filter));
        spinnerMonitorAdapter.setDropDownViewResource(R.layout.item_spinner);
        mSpinner.setAdapter(spinnerMonitorAdapter);
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Calendar mCalendar = Calendar.getInstance();
                // Position 0 means today only, 1 moves fromDate back 7 days, and 2 moves it back
                // 30, with Calendar rolling the month and year as needed. Any other position keeps
                // the previous fromDate.
                switch (i) {
                    case 0:
                        fromDate = mDateFormat.format(mCalendar.getTime());
                        break;
                    case 1:
                        mCalendar.add(Calendar.DAY_OF_MONTH, -7);
                        fromDate = mDateFormat.format(mCalendar.getTime());
                        break;
                    case 2:
                        mCalendar.add(Calendar.DAY_OF_MONTH, -30);
                        fromDate = mDateFormat.format(mCalendar.getTime());
                        break;
                }
                // Reloads right away with the new range.
                new CallWSAsyncTask().execute("1");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_visible:
                changeVisibleAmount();
                break;
            case R.id.view_dealer_management:
                startActivity(new Intent(this, DealerManagementActivity.class));
                break;
            case R.id.view_transfer:
                startActivity(new Intent(this, TransferActivity.class));
                break;
            case R.id.view_reload:
                startActivity(new Intent(this, ReloadActivity.class));
                break;
            case R.id.view_report:
                startActivity(new Intent(this, ReportTransactionActivity.class));
                break;
        }
    }

    private void changeVisibleAmount() {
        // Flips the state first, then renders the text and icon that match it.
        isVisible = !isVisible;
        if (isVisible) {
            if (infoDealer != null)
                textAmount.setText(Utils.formatNumber(Double.valueOf(infoDealer.getAccountInfo())));
            else
                textAmount.setText("0");
            btnVisible.setImageDrawable(getResources().getDrawable(R.drawable.ic_visibility));
        } else {
            textAmount.setText(getString(R.string.text_asterisk));
            btnVisible.setImageDrawable(getResources().getDrawable(R.drawable.ic_visibility_off));
        }
    }

    /**
     * Its String argument is a client type, parsed and multiplied into the request result. Its
     * Integer result decides between the data path and the error path.
     */
    private class CallWSAsyncTask extends AsyncTask<String, Byte, Integer> {

        private RequestGatewayWS req;
        private String wsCode = "getInfoDigitalDealer";

        /**
         * Runs on the UI thread where the task is created, so the dialog appears before the
         * background work starts. A fresh RequestGatewayWS per task keeps parameters from piling
         * up across calls.
         */
        public CallWSAsyncTask() {
            progressDialog.show();
            req = new RequestGatewayWS(MultiAgentManagerActivity.this);
        }

        @Override
        protected Integer doInBackground(String... strings) {
            // Both callers pass "1", so the result equals the value sendRequestWSLog returns.
            int clientType = Integer.parseInt(strings[0]);
            int result = 0;
            req.addParam("msisdn", phoneNumber);
            req.addParam("fromDate", fromDate);
            req.addParam("toDate", toDate);

            // Any exception leaves result at 0. onPostExecute treats that as failure, dismisses
            // the dialog and shows the web-service error.
            try {
                result = req.sendRequestWSLog(MultiAgentManagerActivity.this, "https://apigw.gateway.example/apigw?wsdl", wsCode, "MultiAgentManagerActivity", Login.token, "doInBackground", "") * clientType;
            } catch (Exception ex) {
                Log.e("Error: ", ex.toString());
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            try {
                // A positive result only means a reply arrived. The gateway and service codes
                // below decide whether it holds data.
                if (integer > 0) {
                    String errorGW = req.getErrorCodeGW();
                    String error = req.getErrorCode();
                    // Error "2" signals an expired session. The dialog is dismissed here because
                    // the return skips the dismiss at the end.
                    if ("2".equals(error)) {
                        progressDialog.dismiss();
                        AlertDialog.showSessionExpired(MultiAgentManagerActivity.this);
                        return;
                    } else {
                        req.getErrorDecription();
                        // Data is parsed only when both the gateway code and the service code are
                        // "0". Any other code ends quietly, with the dialog dismissed and no
                        // message.
                        if (errorGW != null && errorGW.equals("0")) {
                            if (error != null && error.equals("0")) {
                                // Only the first parsed element is used. An empty list leaves the
                                // previously shown data untouched.
                                List<InfoDealer> listResult = req.parseXMLToListObject("infoDigitalDealer", InfoDealer.class);
                                if (!listResult.isEmpty()) {
                                    infoDealer = listResult.get(0);
                                    InfoDealer.InfoDealerType infoTransfer = infoDealer.getInfoTransfer();
                                    InfoDealer.InfoDealerType infoTopup = infoDealer.getInfoTopup();
                                    InfoDealer.InfoDealerType infoPincode = infoDealer.getInfoPincode();
                                    InfoDealer.InfoDealerType infoReceive = infoDealer.getInfoReceive();
                                    // Titles and colors come from the app, not the response. Each
                                    // color is stored as a resource id for the adapter.
                                    infoTransfer.setTitle(getResources().getString(R.string.title_transfer));
                                    infoTransfer.setColor(R.color.color_salem);
                                    infoTopup.setTitle(getResources().getString(R.string.text_topup));
                                    infoTopup.setColor(R.color.color_alizarin);
                                    infoReceive.setTitle(getResources().getString(R.string.text_receive));
                                    infoReceive.setColor(R.color.color_gambogee);
                                    infoPincode.setTitle(getResources().getString(R.string.text_pincode));
                                    infoPincode.setColor(R.color.color_curious_blue);
                                    // Row order is fixed as transfer, topup, receive, pincode,
                                    // independent of the XML order.
                                    mDealerTypes.clear();
                                    mDealerTypes.add(infoTransfer);
                                    mDealerTypes.add(infoTopup);
                                    mDealerTypes.add(infoReceive);
                                    mDealerTypes.add(infoPincode);
                                    mInfoAdapter.notifyDataSetChanged();
                                    // While the balance is hidden, the asterisk mask stays and
                                    // only infoDealer is refreshed.
                                    if (isVisible)
                                        textAmount.setText(Utils.formatNumber(Double.valueOf(infoDealer.getAccountInfo())));
                                }
                            }
                        }
                    }
                } else {
                    // Covers a result of 0 or below, including the case where doInBackground
                    // caught an exception.
                    AlertDialog.warningDialog(MultiAgentManagerActivity.this, getString(R.string.error_call_webservice));
                }
            } catch (Exception ex) {
                // Any failure while handling the reply is only logged. Execution still falls
                // through to dismiss the dialog.
                Log.e("Error", ex.toString());
            }
            // Reached on every path except the session-expired return.
            progressDialog.dismiss();

        }
    }
}
