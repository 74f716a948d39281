/*
 * Shows a list of scanned SIM serials for a date range and a stock code passed in the launching
 * Intent. onCreate reads the three extras, using an empty string for any that are missing, and
 * calls search. search checks connectivity and starts CallWSAsynTask, which sends the gateway
 * request off the UI thread. In onPostExecute the task either fills the list through loadData and
 * ReportScanSimDetailAdapter, sends the user back to Login, or shows a warning. The static act
 * reference must be set before the task is constructed, because the task builds its request object
 * and progress dialog from it.
 */
package com.alnerix.mdealer.ScanSim;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnerix.mdealer.BO.StockSerialDetail;
import com.alnerix.mdealer.InternetDetection.ConnectionDetector;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.login.Login;
import com.alnerix.mdealer.utils.AlertDialog;
import com.alnerix.mdealer.utils.GetServiceString;
import com.alnerix.mdealer.utils.Utils;
import com.alnerix.ws.RequestGatewayWS;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.util.ArrayList;
import java.util.List;

public class ReportScanSimDetailActivity extends Activity implements AdapterView.OnItemSelectedListener, View.OnClickListener {
    private ListView listView_report;
    private TextView textView_back, txttotalScanSerial;
    private ImageView imageView_back;
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    List<StockSerialDetail> lstStockSerial;
    /**
     * Static handle to the current instance. CallWSAsynTask's field initializers and showMessage
     * use it as their Context, so onCreate assigns it before search runs.
     */
    public static Activity act;
    /**
     * Backing list handed to each adapter that loadData builds. It is cleared on the error paths
     * so the screen shows an empty list there instead of earlier rows.
     */
    private ArrayList<StockSerialDetail> lstStockSerialAll = new ArrayList<>();
    private String fromDate = "", toDate = "", stockCode = "";
    /**
     * True while the no-connection dialog is on screen, so repeated failed checks don't stack
     * dialogs. It is reset when that dialog's OK button is pressed.
     */
    boolean isOnDailog = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.reportscansimdetail);
        super.onCreate(savedInstanceState);
        act = ReportScanSimDetailActivity.this;
        cd = new ConnectionDetector(getApplicationContext());
        // initView and the lookup below depend on the layout set above; without it findViewById
        // returns null.
        initView();
        Intent t = getIntent();
        txttotalScanSerial = (TextView) findViewById(R.id.txttotalScanSerial);
        // Each extra keeps its empty-string default when absent. The three values go to the
        // request as startDate, endDate and stockCode.
        if (t.getStringExtra("fromDate") != null) {
            fromDate = t.getStringExtra("fromDate");
        }
        if (t.getStringExtra("toDate") != null) {
            toDate = t.getStringExtra("toDate");
        }
        if (t.getStringExtra("stockCode") != null) {
            stockCode = t.getStringExtra("stockCode");
        }
        // The query runs once per onCreate; nothing else in this class calls search.
        search(fromDate, toDate, stockCode);
    }

    @Override
    protected void onDestroy() {
        // Clears the static reference only while it still points at this instance, so a newer
        // instance that set act before this one is destroyed keeps its reference.
        if (act == this) {
            act = null;
        }
        super.onDestroy();
    }

    /**
     * Does nothing when offline, apart from the dialog that internet_Detection may show, and only
     * logs exceptions from starting the task. "1" is the only flag that doInBackground turns into
     * a request.
     */
    public void search(String fromDate, String toDate, String stockCode) {

        try {
            if (internet_Detection()) {
                new CallWSAsynTask().execute("1", fromDate, toDate, stockCode);
            }
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
        }

    }

    /**
     * Returns true when ConnectionDetector reports a connection. Otherwise it shows at most one
     * non-cancelable notice and returns false; it also returns false if building the dialog
     * throws.
     */
    public boolean internet_Detection() {
        try {
            isInternetPresent = cd.isConnectingToInternet();
            if (isInternetPresent) {
                return true;
            }
            if (!isOnDailog) {

                LovelyStandardDialog dialog = new LovelyStandardDialog(ReportScanSimDetailActivity.this, R.style.TintTheme).setTopColorRes(R.color.main_darker_color).setIcon(R.drawable.ic_action_about).setCancelable(false).setTitle(R.string.notification).setMessage(R.string.internet_connection_failed);
                dialog.setPositiveButton(R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isOnDailog = false;
                    }
                }).show();
                // Set right after show, so a second call before the user taps OK skips creating
                // another dialog.
                isOnDailog = true;
            }
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
        }
        return false;
    }

    private void initView() {
        imageView_back = (ImageView) findViewById(R.id.imageView_back);
        textView_back = (TextView) findViewById(R.id.textView_back);
        listView_report = (ListView) findViewById(R.id.listView_report_scan_serial);

        imageView_back.setOnClickListener(this);
        textView_back.setOnClickListener(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageView_back:
                finish();
                break;
            case R.id.textView_back:
                finish();
                break;
        }
    }

    /**
     * Result contract between doInBackground and onPostExecute: 0 means no connection or a request
     * exception, and a positive value means the response codes are inspected. A negative value
     * comes from an unknown flag or a negative return from sendRequestWSNoLog and is reported as a
     * web service error.
     */
    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {
        /**
         * Both fields are built from the static act when the task is constructed, so act must
         * already be non-null at that point.
         */
        private RequestGatewayWS req = new RequestGatewayWS(act);
        private ProgressDialog progress = new ProgressDialog(act);

        /**
         * The progress dialog is shown in the constructor, so the task has to be created on the UI
         * thread. Back can cancel the dialog, but the task keeps running and onPostExecute still
         * calls dismiss.
         */
        public CallWSAsynTask() {
            progress.setCanceledOnTouchOutside(false);
            progress.setCancelable(true);
            progress.setMessage(getString(R.string.loading));
            progress.show();
        }

        // Returns 0 when there is no connection or the request failed, otherwise the request result
        @Override
        protected Integer doInBackground(String... arg) {
            if (Utils.hasConnection(ReportScanSimDetailActivity.this)) {
                int flag = Integer.parseInt(arg[0]);
                // Reads a string from private preferences, defaulting to empty, and sends it as
                // dealerIsdn together with the session token held in Login.token.
                SharedPreferences sp = ReportScanSimDetailActivity.this.getSharedPreferences("0", Context.MODE_PRIVATE);
                String isdn = sp.getString("1", "");
                int result = 0;
                if (flag == 1) {
                    try {
                        req.addParam("dealerIsdn", isdn);
                        req.addParam("startDate", arg[1]);
                        req.addParam("endDate", arg[2]);
                        req.addParam("stockCode", arg[3]);
                        req.addParam("token", Login.token);
                        String fromDate = arg[1];
                        String toDate = arg[2];
                        String stockCode = arg[2];
                        // flag is 1 here, so result equals what sendRequestWSNoLog returns. An
                        // exception leaves result at 0, which onPostExecute reports as a
                        // connection error.
                        result = flag * req.sendRequestWSNoLog("https://apigw.dealer-gateway.example/apigw?wsdl", "reportScanSerialDetal");
                    } catch (Exception e) {
                        Log.e("Error: ", e.toString());
                    }
                } else {
                    // Any flag other than 1 gives a negative result; for example "2" yields -2,
                    // which is shown as a web service error.
                    result = -flag;
                }
                return result;
            } else {
                return 0;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Dismissed before any branch runs, so the loading dialog closes even when the code
            // below throws.
            progress.dismiss();
            try {
                if (result > 0) {
                    String gwcode = req.getErrorCodeGW();
                    String wscode = req.getErrorCode();
                    String mescode = req.getMessageCode();
                    GetServiceString str = new GetServiceString();
                    final String message = str.getMessage(getApplicationContext(), mescode);
                    // Any gateway or service code other than "0", including null, counts as a
                    // failure and clears the list. "06" restarts at Login and "08" shows nothing.
                    // Other codes show the server message that GetServiceString looks up, or a
                    // generic web service error when that message is empty.
                    if (gwcode == null || !gwcode.equals("0") || (wscode == null || !wscode.equals("0"))) {
                        lstStockSerialAll.clear();
                        loadData(lstStockSerialAll);
                        if ("06".equals(wscode)) {
                            Intent i = new Intent(ReportScanSimDetailActivity.this, Login.class);
                            i.putExtra("is restart login", true);
                            startActivity(i);
                            // Closes this activity and the activities below it in the same task,
                            // so Login is left as the only screen.
                            finishAffinity();
                        } else {
                            if (!"08".equals(wscode)) {
                                if (message != null && !message.isEmpty()) {
                                    if ("3".equals(wscode)) {
                                        new AlertDialog().warningDialog(ReportScanSimDetailActivity.this, message);
                                    } else {
                                        new AlertDialog().warningDialog(ReportScanSimDetailActivity.this, message);

                                    }
                                } else {
                                    new AlertDialog().warningDialog(ReportScanSimDetailActivity.this, getString(R.string.error_call_webservice));
                                }
                            }
                        }
                    } else if (result == 1) {
                        // Rows come from the stockSerialDetail elements of the response, mapped
                        // onto StockSerialDetail. The total label is updated only on this path.
                        lstStockSerial = req.parseXMLToListObject("stockSerialDetail", StockSerialDetail.class);
                        if (!lstStockSerial.isEmpty()) {
                            txttotalScanSerial.setText(String.valueOf(lstStockSerial.size()));
                            lstStockSerialAll.clear();
                            lstStockSerialAll.addAll(lstStockSerial);
                            loadData(lstStockSerialAll);
                        } else {
                            // Nothing is cleared here, so the rows from any earlier load stay on
                            // screen beneath the warning.
                            new AlertDialog().warningDialog(ReportScanSimDetailActivity.this, "Not found data!");
                        }
                    }
                } else {
                    lstStockSerialAll.clear();
                    loadData(lstStockSerialAll);
                    // 0 means no connection or a failed request; a negative result is shown as a
                    // web service error.
                    if (result == 0) {
                        new AlertDialog().warningDialog(ReportScanSimDetailActivity.this, getString(R.string.error_connect_internet));

                    } else {
                        new AlertDialog().warningDialog(ReportScanSimDetailActivity.this, getString(R.string.error_call_webservice));

                    }
                }
            } catch (Exception e) {
                Log.e("Error: ", e.toString());
            }
        }

    }

    public void showMessage(String msg) {
        Toast.makeText(act, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds a new adapter over the given list on every call instead of updating an existing one,
     * so callers clear or fill lstStockSerialAll first.
     */
    public void loadData(List<StockSerialDetail> lstStockSerial) {
        try {
            ReportScanSimDetailAdapter adapter = new ReportScanSimDetailAdapter(ReportScanSimDetailActivity.this, R.layout.report_scan_sim_detail_adapter, lstStockSerial);
            listView_report.setAdapter(adapter);
            // Scrolls to the last row; with an empty list this becomes setSelection(-1).
            listView_report.setSelection(listView_report.getCount() - 1);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
        }

    }
}
