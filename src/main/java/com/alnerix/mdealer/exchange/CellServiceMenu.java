/*
 * Shows the dealer's service menu and loads the exchange offer for the account stored in shared
 * preferences each time the activity resumes. CallWSAsynTask shows the shared progress dialog,
 * calls getServicesExchange and either shows the first returned service in the exchange row or
 * hides the row. Tapping the row opens a confirmation dialog whose positive button either starts
 * the exchange screen with that service or, if its label is the cashin string, runs
 * CallWSAsynTask1. That task checks the e-money account, then fetches amount limits, stores them
 * and opens the cash-in screen. The FTTH and multi-agent rows only start their activities.
 */
package com.alnerix.mdealer.exchange;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alnerix.mdealer.R;
import com.alnerix.mdealer.cashin.CashInEmoneyAccount;
import com.alnerix.mdealer.ftth.FTTHMenuActivity;
import com.alnerix.mdealer.login.Login;
import com.alnerix.mdealer.multiLevelAgentManagment.MultiAgentManagerActivity;
import com.alnerix.mdealer.utils.AlertDialog;
import com.alnerix.mdealer.utils.GetServiceString;
import com.alnerix.mdealer.utils.Utils;
import com.alnerix.ws.RequestGatewayWS;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.util.List;

/**
 * Service menu for the dealer account. It fetches the exchange offer on every resume and opens the
 * exchange screen with it; a dialog labelled cashin would run the cash-in pre-checks instead.
 */
public class CellServiceMenu extends AppCompatActivity implements View.OnClickListener {

    /**
     * Dealer number read once in initView from key "1" of preferences file "0", or "N/A" when
     * absent; sent as dealerIsdn on every exchange fetch.
     */
    String acount;
    /**
     * Null until a fetch returns at least one service; the exchange row's click listener returns
     * early while it is null.
     */
    ServicesExchange servicesExchange;
    private ImageView btnBack;
    private TextView tvExchangePackage, tvExchangeDescription;
    private LinearLayout lnExchange, lnFTTH, lnMultiAgentMangement;
    /**
     * Shared by both tasks: CallWSAsynTask shows it in its constructor, the positive button shows
     * it before CallWSAsynTask1, and each ending branch of their onPostExecute dismisses it. Back
     * can cancel it, an outside touch cannot.
     */
    private ProgressDialog progressDialog;

    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cell_service);
        initView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from another screen refetches the offer; the task's
        // constructor shows the progress dialog here on the UI thread.
        new CallWSAsynTask().execute("1");
    }

    private void initView() {
        sharedPreferences = getSharedPreferences("0", Context.MODE_PRIVATE);
        acount = sharedPreferences.getString("1", "N/A");
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
        progressDialog.setMessage(getString(R.string.loading));
        btnBack = (ImageView) findViewById(R.id.btnBack);
        tvExchangePackage = findViewById(R.id.tvExchangePackage);
        tvExchangeDescription = findViewById(R.id.tvExchangeDescription);
        lnExchange = findViewById(R.id.lnExchange);
        lnFTTH = (LinearLayout) findViewById(R.id.lnFTTH);
        lnMultiAgentMangement = (LinearLayout) findViewById(R.id.linear_multi_agent_management);
        lnExchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (servicesExchange == null) return;
                // The yes string is passed as the positive label, so the positive button leads to
                // the exchange screen unless that text equals the cashin string, ignoring case.
                showConfirmExitDialog(getResources().getString(R.string.exchange_pop_up_message),
                        getResources().getString(R.string.yes),
                        getResources().getString(R.string.close));
            }
        });

        lnFTTH.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CellServiceMenu.this, FTTHMenuActivity.class));
            }
        });

        lnMultiAgentMangement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity((new Intent(CellServiceMenu.this, MultiAgentManagerActivity.class)));
            }
        });

        btnBack.setOnClickListener(this);
        initData();
    }

    private void initData() {
    }

    @Override
    public void onClick(View view) {
        // Only the back button is registered with this listener, so it is the only id handled.
        switch (view.getId()) {
            case R.id.btnBack:
                onBackPressed();
                break;
        }
    }

    public void showConfirmExitDialog(String contentDialog, final String posistiveButtonText, final String negativeButtonText) {
        LovelyStandardDialog dialog = new LovelyStandardDialog(this, R.style.TintTheme);
        dialog.setTopColorRes(R.color.main_darker_color)
                .setIcon(R.drawable.ic_action_about)
                .setCancelable(false)
                .setTitle(R.string.notification)
                .setMessage(contentDialog)
                .setPositiveButton(posistiveButtonText, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The action is chosen by comparing the button label with the cashin
                        // string, ignoring case; any other label opens the exchange screen.
                        if (posistiveButtonText.equalsIgnoreCase(getString(R.string.cashin))) {

                            progressDialog.show();
                            // Starts the cash-in chain at case 1 with the stored account; the
                            // progress dialog shown above stays up through both chained calls.
                            new CallWSAsynTask1().execute("1", sharedPreferences.getString("1", "N/A"));
                        } else {
                            // Passes the service loaded by the last successful fetch under the
                            // SERVICE_PACKAGE extra.
                            startActivity(new Intent(CellServiceMenu.this, ExchangeEmoneyAccount.class).putExtra("SERVICE_PACKAGE", servicesExchange));
                        }
                    }
                })
                .setNegativeButton(negativeButtonText, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .show();
    }

    // CASH IN CELL SUBSCRIBER
    private class CallWSAsynTask1 extends AsyncTask<String, Byte, Integer> {
        /**
         * Each task instance builds its own request, and case 1 starts a new task for case 2, so
         * the parameters of the two calls never share one request.
         */
        private RequestGatewayWS req = new RequestGatewayWS(CellServiceMenu.this);

        public CallWSAsynTask1() {

        }

        /**
         * Sends only the last nine characters of the account, keeping shorter values as they are:
         * "85512345678" (11 chars) gives substring(2, 11) = "512345678", while "N/A" is sent
         * unchanged.
         */
        private int buildRequestWSLogCase12(String acount, String Case) {
            String formNumber = "";
            if (acount.length() > 9) {
                int s = acount.length();
                formNumber = acount.substring(s - 9, s);
            } else {
                formNumber = acount;
            }
            req.addParam("language", Utils.getLanguage(CellServiceMenu.this));
            req.addParam("msisdn", formNumber);

            // This string is the log text passed to sendRequestWSLog, not a server response.
            String response = "msisdn: " + formNumber;

            // Returns sendRequestWSLog's result, which doInBackground multiplies by the case
            // number.
            return req.sendRequestWSLog(CellServiceMenu.this, "https://api-gateway.example/apigw?wsdl", Case, "HOME", Login.token, "doInBackground", response);
        }

        @Override
        protected Integer doInBackground(String... params) {
            // Without a connection it returns 0, so onPostExecute closes the progress dialog and
            // shows the web-service error.
            if (Utils.hasConnection(CellServiceMenu.this) == false) return 0;
            // Values other than 1 and 2 leave result at 0, which onPostExecute treats as a failed
            // call.
            int caseCall = Integer.parseInt(params[0]);

            int result = 0;
            try {
                switch (caseCall) {

                    case 1:
                        // When the request returns 1 the product equals the case number, which
                        // onPostExecute switches on; a return of 0 gives 0 and the generic error
                        // alert.
                        result = caseCall * buildRequestWSLogCase12(params[1], "checkEmoneyAccount");
                        break;
                    case 2:
                        result = caseCall * buildRequestWSLogCase12(params[1], "getValueParameters");
                        break;
                }
            } catch (Exception ex) {
                Log.e("Error: ", ex.toString());
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            try {
                if (result > 0) {
                    String responseCode = req.getErrorCodeGW();
                    String errorCode = req.getErrorCode();
                    String messageCode = req.getMessageCode();
                    String errorDescription = req.getErrorDecription();

                    GetServiceString getServiceString = new GetServiceString();
                    getServiceString.getMessage(CellServiceMenu.this, messageCode);
                    getServiceString.getMessage(CellServiceMenu.this, errorDescription);
                    switch (result) {
                        case 1:
                            // Success on the account check starts the limits call without
                            // dismissing the progress dialog; a failure shows the server's error
                            // description.
                            if (responseCode != null && responseCode.equals("0") && errorCode != null && errorCode.equals("0")) {
                                new CallWSAsynTask1().execute("2", sharedPreferences.getString("1", "N/A"));
                            } else {
                                AlertDialog.warningDialog(CellServiceMenu.this, errorDescription);
                                progressDialog.dismiss();
                            }
                            break;
                        case 2:
                            if (responseCode != null && responseCode.equals("0") && errorCode != null && errorCode.equals("0")) {
                                // A missing or non-numeric tag makes Integer.parseInt throw, so
                                // the outer catch dismisses the dialog with no alert and the
                                // cash-in screen does not open.
                                String minUsd = req.getTagVal("minimumAmountUSD");
                                String maxUsd = req.getTagVal("maximumAmountUSD");
                                String minKhm = req.getTagVal("minimumAmountRIEL");
                                String maxKhm = req.getTagVal("maximumAmountRIEL");
                                String contentLength = req.getTagVal("maximumContent");
                                // This local shadows the field but opens the same file "0", so the
                                // limits sit beside the stored account.
                                SharedPreferences sharedPreferences = getSharedPreferences("0", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putInt("minimumAmountUSD",
                                        Integer.parseInt(minUsd));
                                editor.putInt("maximumAmountUSD",
                                        Integer.parseInt(maxUsd));
                                editor.putInt("minimumAmountRIEL",
                                        Integer.parseInt(minKhm));
                                editor.putInt("maximumAmountRIEL",
                                        Integer.parseInt(maxKhm));
                                editor.putInt("maximumContent",
                                        Integer.parseInt(contentLength));
                                // commit writes synchronously, so the limits are stored before the
                                // cash-in screen starts.
                                editor.commit();
                                progressDialog.dismiss();
                                Intent intent = new Intent(CellServiceMenu.this, CashInEmoneyAccount.class);
                                startActivity(intent);
                            } else {
                                AlertDialog.warningDialog(CellServiceMenu.this, errorDescription);
                                progressDialog.dismiss();
                            }
                            break;
                    }
                } else {
                    // Reached when there is no connection, the request failed or threw, or the
                    // case was unknown.
                    progressDialog.dismiss();
                    AlertDialog.warningDialog(CellServiceMenu.this, getString(R.string.error_call_webservice));
                }
            } catch (Exception ex) {
                // Exceptions here close the progress dialog without showing any alert.
                Log.e("Error: ", ex.toString());
                progressDialog.dismiss();
            }
        }
    }

    // get services exchange
    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {

        private RequestGatewayWS req;

        public CallWSAsynTask() {
            // Shows the dialog when the task is created, so the task must be constructed on the UI
            // thread, as onResume does.
            progressDialog.show();
            req = new RequestGatewayWS(CellServiceMenu.this);
        }

        @Override
        protected Integer doInBackground(String... params) {
            // onResume always passes "1", so result equals sendRequestWSLog's return value.
            int caseCall = Integer.parseInt(params[0]);
            req.addParam("language", Utils.getLanguage(CellServiceMenu.this));
            req.addParam("dealerIsdn", acount);
            int result = 0;
            try {
                String response = "";

                // The empty string is the log text; unlike CallWSAsynTask1 there is no connection
                // check before the call.
                result = caseCall * req.sendRequestWSLog(CellServiceMenu.this, "https://api-gateway.example/apigw?wsdl", "getServicesExchange", "CellServiceMenu", Login.token, "doInBackground", response);
            } catch (Exception ex) {
                Log.e("Error: ", ex.toString());
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            try {
                if (result > 0) {

                    String responseCode = req.getErrorCodeGW();
                    String errorCode = req.getErrorCode();
                    req.getMessageCode();
                    String errorDescription = req.getErrorDecription();
                    // Services are parsed only when both the gateway code and the error code are
                    // "0".
                    if (responseCode != null && responseCode.equals("0") && errorCode != null && errorCode.equals("0")) {
                        // Only the first parsed element is used; a null list throws into the catch
                        // below, which hides the row.
                        List services = req.parseXMLToListObject("servicesExchange", ServicesExchange.class);
                        if (!services.isEmpty()) {
                            servicesExchange = (ServicesExchange) services.get(0);
                            lnExchange.setVisibility(View.VISIBLE);

                            tvExchangePackage.setText(servicesExchange.getName());
                            // The description is rendered as HTML.
                            tvExchangeDescription.setText(Html.fromHtml(servicesExchange.getDescription()));
                        } else {
                            lnExchange.setVisibility(View.GONE);
                        }
                        progressDialog.dismiss();
                    } else {
                        // The row is hidden on a server error, but servicesExchange keeps any
                        // value from an earlier successful fetch.
                        lnExchange.setVisibility(View.GONE);
                        progressDialog.dismiss();
                        AlertDialog.warningDialog(CellServiceMenu.this, errorDescription);
                    }
                } else {
                    // A failed call hides the row without an alert, unlike CallWSAsynTask1, which
                    // shows a generic error.
                    lnExchange.setVisibility(View.GONE);
                    progressDialog.dismiss();
                }
            } catch (Exception ex) {
                // Any failure while reading the response also hides the row and closes the
                // progress dialog.
                lnExchange.setVisibility(View.GONE);
                Log.e("Error: ", ex.toString());
                progressDialog.dismiss();
            }
        }
    }

}
