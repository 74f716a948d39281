/*
 * Shows a report of scanned stock serials for a date range picked with two date pickers. On start
 * it sets both dates to today and runs the search at once. The search button reruns the search,
 * but only after doSearch checks the range. Each search starts a CallWSAsynTask, which sends the
 * dates to the gateway in the background and then, on the UI thread, fills the list through
 * ReportScanSimAdapter or shows an error. Tapping a row's image cell sends its position back
 * through the clickShowImage Handler, which opens ReportScanSimDetailActivity for that row's stock
 * model.
 */
package com.alnerix.mdealer.ScanSim;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnerix.mdealer.BO.StockSerial;
import com.alnerix.mdealer.InternetDetection.ConnectionDetector;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.login.Login;
import com.alnerix.mdealer.utils.AlertDialog;
import com.alnerix.mdealer.utils.GetDateTime;
import com.alnerix.mdealer.utils.GetServiceString;
import com.alnerix.mdealer.utils.Utils;
import com.alnerix.ws.RequestGatewayWS;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ReportScanSimActivity extends Activity implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    /**
     * Set in onCreate and cleared when that instance is destroyed. The Toast, the request and the
     * progress dialog use it as their context.
     */
    public static Activity act;

    private ImageView imageView_back;
    private TextView textView_back,textView_fromDate, textView_toDate,txttotalScanSerial;
    private Button btn_search;
    private ListView listView_report;
    /**
     * Only setDayDefault writes these two fields. The searches read the dates from the date text
     * views, not from these fields.
     */
    private String fromDate = "";
    private String toDate = "";
    /**
     * doSearch parses with this same pattern, so the default text parses back to the same day.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

    Boolean isInternetPresent = false;
    ConnectionDetector cd;
    /**
     * True while the offline dialog is on screen, so repeated checks don't open a second one on
     * top of it.
     */
    boolean isOnDailog = false;
    /**
     * Tells the single shared date listener which text view the picked date goes into.
     */
    boolean isFromDate = false;

    List<StockSerial> lstStockSerial;
    /**
     * The list the adapter shows and the click Handler indexes. Each result refills it in place
     * rather than replacing it.
     */
    private ArrayList<StockSerial> lstStockSerialAll = new ArrayList<>();

    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker arg0, int year, int month,
                              int day) {
            // The month is zero-based, hence the +1. For example, day 5 and month 2 write
            // 5/3/year, without the zero padding that setDayDefault uses.
            if(isFromDate)
                textView_fromDate.setText(day + "/" + (month+1) + "/"+year);
            else
                textView_toDate.setText(day + "/" + (month+1) + "/"+year);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.reportscanserial);
        super.onCreate(savedInstanceState);
        // act must be set before search runs, because CallWSAsynTask builds its request and
        // progress dialog from it.
        act = this;
        cd = new ConnectionDetector(getApplicationContext());
        initView();
        setDayDefault();
        // Runs the report once at start for today to today, without going through doSearch's
        // checks.
        search(textView_fromDate.getText().toString(), textView_toDate.getText().toString());

    }

    @Override
    protected void onDestroy() {
        // Clears the static only if it still points at this instance, so a newer instance is not
        // wiped.
        if (act == this) {
            act = null;
        }
        super.onDestroy();
    }

    private void initView()
    {
        imageView_back = (ImageView) findViewById(R.id.imageView_back);
        textView_back = (TextView) findViewById(R.id.textView_back);
        listView_report = (ListView) findViewById(R.id.listView_report_scan_serial);
        textView_fromDate = (TextView) findViewById(R.id.textView_fromDate);
        txttotalScanSerial = (TextView)findViewById(R.id.txttotalScanSerial);
        textView_toDate = (TextView) findViewById(R.id.textView_toDate);
        btn_search = (Button) findViewById(R.id.btn_search);
        imageView_back.setOnClickListener(this);
        textView_back.setOnClickListener(this);
        textView_fromDate.setOnClickListener(this);
        textView_toDate.setOnClickListener(this);
        btn_search.setOnClickListener(this);
    }

    /**
     * Both dates start at today, so the first report covers a single day.
     */
    private void setDayDefault() {
        Calendar calendar = Calendar.getInstance();
        toDate = sdf.format(calendar.getTime());
        textView_toDate.setText(toDate);

        fromDate = sdf.format(calendar.getTime());
        textView_fromDate.setText(fromDate);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int pos,
                               long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }



    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_search:
                // When offline, internet_Detection shows its dialog and returns false, so the
                // search is skipped.
                if(internet_Detection())
                {
                    doSearch();
                }
                break;
            case R.id.imageView_back:
                finish();
                break;
            case R.id.textView_back:
                finish();
                break;
            case R.id.textView_fromDate:
                isFromDate = true;
                // This is a managed dialog: onCreateDialog builds it on the first call for 999,
                // and later calls show the same dialog again.
                showDialog(999);
                break;
            case R.id.textView_toDate:
                isFromDate = false;
                showDialog(999);
                break;
            default:
                break;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id) {
        // The picker opens at today's date when it is first built.
        if (id == 999) {

            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            return new DatePickerDialog(this, myDateListener, year, month, day);
        }

        return null;
    }

    /**
     * Checks run in order: both dates are set, neither is after today, from is not after to, and
     * the span is at most 30 days. The first failed check shows a toast and stops the search.
     */
    public void doSearch() {
        try{
            String fromDate = textView_fromDate.getText().toString();
            String toDate = textView_toDate.getText().toString();
            if(!textView_fromDate.getText().toString().equals("")){
                if(!textView_toDate.getText().toString().equals("")){
                    try{
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                        Date dateFromDate = simpleDateFormat.parse(fromDate);
                        Date dateToDate = simpleDateFormat.parse(toDate);
                        // Today is parsed with the same pattern, so the time of day drops out and
                        // a date equal to today passes the check.
                        Date currentDate = simpleDateFormat.parse(GetDateTime.getDateOnlyFormat());
                        if(dateFromDate.after(currentDate)){
                            showMessage(getString(R.string.confirm_fromDate_cannot_bigger_than_currentDate));
                        } else if (dateToDate.after(currentDate)) {
                            showMessage(getString(R.string.confirm_toDate_cannot_bigger_than_currentDate));
                        } else if (dateFromDate.after(dateToDate)) {
                            showMessage(getString(R.string.confirm_fromDate_cannot_bigger_than_toDate));
                        }else {
                            long diff = dateToDate.getTime() - dateFromDate.getTime();
                            // Counts whole days by integer division of the millisecond gap. From
                            // day 1 to day 31 of a month gives 30, which is allowed; one day more
                            // gives 31, which is refused.
                            long diffDays = diff / (24 * 60 * 60 * 1000);
                            // the search period is limited to 30 days
                            if(diffDays>30) {
                                showMessage(getString(R.string.confirm_search_period));
                            } else {
                                search(fromDate, toDate);
                            }
                        }
                    }catch (Exception e)
                    {
                        // A date text that fails to parse ends up here, and the user sees no
                        // message.
                        Log.e("error: ", e.toString());
                    }
                } else {
                    showMessage(getString(R.string.error_choose_toDate));
                    // Opens the missing date's picker by going through onClick.
                    textView_toDate.performClick();
                }
            } else {
                showMessage(getString(R.string.error_choose_fromDate));
                textView_fromDate.performClick();
            }
        }
        catch (Exception e)
        {
            Log.e("Error: ", e.toString());
        }
    }

    public void showMessage(String msg){
        Toast.makeText(act, msg, Toast.LENGTH_SHORT).show();
    }

    public void search(String fromDate, String toDate) {
        try {
            if(internet_Detection()) {
                // The first argument is the request type that doInBackground switches on.
                new CallWSAsynTask().execute("1", fromDate, toDate);
            }
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
        }
    }

    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {
        /**
         * Built when the task is constructed on the UI thread, using the static act.
         */
        private RequestGatewayWS req = new RequestGatewayWS(act);
        private ProgressDialog progress = new ProgressDialog(act);

        public CallWSAsynTask() {
            super();
            progress.setCanceledOnTouchOutside(false);
            progress.setCancelable(true);
            progress.setMessage(getString(R.string.loading));
            // Shown from the constructor, so it is already up before execute starts the background
            // work. Cancelling the dialog does not stop the task.
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... a) {
            boolean isConnected = Utils.hasConnection(ReportScanSimActivity.this);
            // Stays 0 when there is no connection, or when an exception is thrown before result is
            // assigned. onPostExecute reports 0 as an internet connection error.
            int result = 0;
            // Reads the value sent as dealerIsdn from the private preferences; it is empty if the
            // value is absent.
            String dealerIsdn = getSharedPreferences("0", MODE_PRIVATE).getString("1","");
            if (isConnected) {
                int type = Integer.parseInt(a[0]);
                int result1 = -1;
                try {
                    switch (type) {
                        case 1:
                            req.addParam("dealerIsdn", dealerIsdn);
                            req.addParam("startDate", a[1]);
                            req.addParam("endDate", a[2]);
                            // Dates go to the service exactly as the picker text shows them.
                            req.addParam("token",Login.token);

                            String fromDate = a[1];
                            String toDate = a[2];
                            result1 = req.sendRequestWSNoLog("https://gateway.example/apigw?wsdl", "reportScanSerial");
                            // For type 1, res equals the request's own return value. For example,
                            // 1 gives res 1 and the list branch, while -1 gives res -1 and the
                            // web-service error.
                            result = type * result1;
                            break;
                        default:
                            result = type * result1;
                    }
                } catch (Exception e) {
                    Log.e("Error: ", e.toString());
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer res) {
            super.onPostExecute(res);
            progress.dismiss();
            try {
                // A positive result only means the call returned. The gateway and service codes
                // below decide whether it succeeded.
                if (res > 0) {
                    String errorGW = req.getErrorCodeGW();
                    String error = req.getErrorCode();
                    String messageCode = req.getMessageCode();
                    GetServiceString ser = new GetServiceString();
                    String messageError = ser.getMessage(getApplicationContext(), messageCode);
                    // Success needs both codes to equal "0"; a null code counts as failure.
                    if (errorGW != null && errorGW.equals("0") && error != null && error.equals("0")) {
                        switch (res) {
                            case 1:

                                // Parses the reply's stockSerial elements into StockSerial
                                // objects.
                                lstStockSerial = req.parseXMLToListObject("stockSerial", StockSerial.class);
                                if(!lstStockSerial.isEmpty()){

                                    txttotalScanSerial.setText(String.valueOf(lstStockSerial.size()));
                                    // Refilled in place so that clickShowImage indexes the same
                                    // rows the list shows.
                                    lstStockSerialAll.clear();
                                    lstStockSerialAll.addAll(lstStockSerial);

                                    loadData(lstStockSerialAll);
                                } else {
                                    // On an empty result the previous rows and total are
                                    // cleared.
                                    lstStockSerialAll.clear();
                                    txttotalScanSerial.setText("0");
                                    loadData(lstStockSerialAll);
                                    new AlertDialog();
                                    AlertDialog.warningDialog(ReportScanSimActivity.this,"Not found data!");
                                }
                                break;
                            default:
                                break;
                        }
                    } else {
                        // Every failure clears the rows and blanks the total before deciding what
                        // to tell the user.
                        lstStockSerialAll.clear();
                        txttotalScanSerial.setText("");
                        loadData(lstStockSerialAll);
                        if ("06".equals(error)) {
                            // Code 06 sends the user back to Login with the restart flag, and
                            // finishAffinity closes this task's activities.
                            Intent intent = new Intent(ReportScanSimActivity.this, Login.class);
                            intent.putExtra("is restart login", true);
                            startActivity(intent);
                            finishAffinity();
                        } else if("08".equals(error)){

                        } else {
                            // Uses the text that GetServiceString maps from messageCode. When that
                            // text is null or empty, it falls back to the generic web-service
                            // error.
                            if (messageError != null && !messageError.isEmpty()) {
                                if ("3".equals(error)) {
                                    new AlertDialog();
                                    AlertDialog.warningDialog(ReportScanSimActivity.this, messageError);
                                } else {
                                    new AlertDialog();
                                    AlertDialog.warningDialog(ReportScanSimActivity.this, messageError);
                                }
                            } else {
                                new AlertDialog();
                                AlertDialog.warningDialog(ReportScanSimActivity.this,getString(R.string.error_call_webservice));
                            }
                        }
                    }
                } else {
                    // A zero or negative result means no reply was produced. 0 is reported as no
                    // internet; any other value is reported as a web-service error.
                    lstStockSerialAll.clear();
                    txttotalScanSerial.setText("");
                    loadData(lstStockSerialAll);
                    if(res==0){
                        new AlertDialog();
                        AlertDialog.warningDialog(ReportScanSimActivity.this,getString(R.string.error_connect_internet));
                    } else {
                        new AlertDialog();
                        AlertDialog.warningDialog(ReportScanSimActivity.this,getString(R.string.error_call_webservice));
                    }
                }
            }catch (Exception e){
                Log.e("Error: ",e.toString());
            }
        }
    }

    public void loadData(List<StockSerial> lstStockSerialAll) {

        try {
            // Builds a fresh adapter on every load, backed by the given list and holding the
            // Handler for row clicks.
            final ReportScanSimAdapter adapter = new ReportScanSimAdapter(ReportScanSimActivity.this, R.layout.report_scan_sim_adapter, lstStockSerialAll, clickShowImage);
            listView_report.setAdapter(adapter);

            // Scrolls the list to its last row.
            listView_report.setSelection(listView_report.getCount()-1);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
        }
    }

    /**
     * Returns true only when ConnectionDetector reports a connection. Otherwise it shows a
     * non-cancelable dialog, at most one at a time, and returns false. It also returns false on
     * any exception.
     */
    public boolean internet_Detection() {
        // Check for Internet Connection
        try {
            isInternetPresent = cd.isConnectingToInternet();
            // check for Internet status
            if (isInternetPresent) {
                return true;
            } else {
                if (!isOnDailog) {
                    new LovelyStandardDialog(this, R.style.TintTheme)
                            .setTopColorRes(R.color.main_darker_color)
                            .setIcon(R.drawable.ic_action_about)
                            .setCancelable(false)
                            .setTitle(R.string.notification)
                            .setMessage(R.string.internet_connection_failed)
                            .setPositiveButton(R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Lets the next failed check show the dialog again.
                                    isOnDailog = false;
                                }
                            })
                            .show();
                    isOnDailog = true;
                }
            }
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
        }
        return false;
    }

    /**
     * Handles row clicks posted by the adapter, where msg.arg1 is the row's position in
     * lstStockSerialAll. An out-of-range position is caught and logged.
     */
    private Handler clickShowImage = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            try {
                StockSerial stockSerial = lstStockSerialAll.get(msg.arg1);
                Intent intent = new Intent(ReportScanSimActivity.this, ReportScanSimDetailActivity.class);
                // Passes the dates as they appear on screen. These can differ from the last
                // search's dates if the user picked new ones without searching.
                intent.putExtra("fromDate",textView_fromDate.getText().toString());
                intent.putExtra("toDate",textView_toDate.getText().toString());
                intent.putExtra("stockCode",stockSerial.getStockModel());
                startActivity(intent);
            } catch (Exception e) {
                Log.e("Error: ", e.toString());
            }
            // Returning true marks the message as handled.
            return true;
        }
    });
}
