/*
 * Lets the user enter a phone number and a date range, checks them, then calls a web service in
 * the background and hands the matching customer-image records back through SharedData before
 * closing. Both date labels share one date picker, and the isFromDate flag decides which label
 * receives the picked date. The search button runs internet_Detection, then the checks in
 * doSearch, then search, which starts CallWSAsynTask. The task builds and sends the request off
 * the UI thread and returns an integer code. onPostExecute turns that code and the gateway's error
 * codes into a result, a forced re-login or a warning dialog.
 */
package com.alnerix.mdealer.report;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnerix.mdealer.BO.CusImage;
import com.alnerix.mdealer.InternetDetection.ConnectionDetector;
import com.alnerix.mdealer.Log.SaveBugLog;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.common.SharedData;
import com.alnerix.mdealer.login.Login;
import com.alnerix.mdealer.utils.AlertDialog;
import com.alnerix.mdealer.utils.CheckSIM;
import com.alnerix.mdealer.utils.GetDateTime;
import com.alnerix.mdealer.utils.GetServiceString;
import com.alnerix.mdealer.utils.Utils;
import com.alnerix.ws.RequestGatewayWS;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ReportSearch extends Activity implements View.OnClickListener {

    private ImageView imageView_back;
    private TextView textView_back;
    private Button btn_search;
    private EditText editText_phone_number;
    private TextView textView_fromDate, textView_toDate;
    private TextView textView_phoneNumber_notify;
    /**
     * Set by the clicked date label just before showDialog(999), and read by myDateListener to
     * pick the label that gets the chosen date.
     */
    boolean isFromDate = false;
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    /**
     * Static handle to the live instance; the background task uses it to build its request and
     * progress dialog.
     */
    public static Activity act;
    List<CusImage> lstCustImage;
    /**
     * True while the no-internet dialog is on screen, so repeated checks do not stack dialogs; the
     * dialog's OK button resets it.
     */
    boolean isOnDailog = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_search);
        act = this;
        cd = new ConnectionDetector(getApplicationContext());
        imageView_back = (ImageView) findViewById(R.id.imageView_back);
        textView_back = (TextView) findViewById(R.id.textView_back);
        btn_search = (Button) findViewById(R.id.btn_search);
        editText_phone_number = (EditText) findViewById(R.id.editText_phone_number);
        textView_fromDate = (TextView) findViewById(R.id.textView_fromDate);
        textView_toDate = (TextView) findViewById(R.id.textView_toDate);
        textView_phoneNumber_notify = (TextView) findViewById(R.id.textView_phoneNumber_notify);
        imageView_back.setOnClickListener(this);
        textView_back.setOnClickListener(this);
        btn_search.setOnClickListener(this);
        textView_fromDate.setOnClickListener(this);
        textView_toDate.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Cleared only if it still points to this instance, so an older instance being destroyed
        // does not wipe a newer instance's reference.
        if (act == this) {
            act = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageView_back:
                this.finish();
                break;
            case R.id.textView_back:
                this.finish();
                break;
            case R.id.btn_search:
                // Connectivity is checked before validation, so an offline tap only shows the
                // dialog; search checks again before starting the task.
                if (internet_Detection()) {
                    doSearch();
                }
                break;
            case R.id.textView_fromDate:
                isFromDate = true;
                // Both labels use dialog id 999, and Activity caches a dialog built by
                // onCreateDialog, so later opens reuse the same picker and may show the last
                // picked date.
                showDialog(999);
                break;
            case R.id.textView_toDate:
                isFromDate = false;
                showDialog(999);
                break;
        }
    }

    /**
     * Checks run in a fixed order and each failure shows one message and stops: phone not empty,
     * prefix accepted by CheckSIM, from date set, to date set, neither date after today, from not
     * after to, span at most 30 days.
     */
    public void doSearch() {
        try {
            String phoneNumber = editText_phone_number.getText().toString().trim();
            String fromDate = textView_fromDate.getText().toString();
            String toDate = textView_toDate.getText().toString();
            if (!phoneNumber.equals("")) {
                textView_phoneNumber_notify.setVisibility(View.GONE);
                if (new CheckSIM().checkPrefix(phoneNumber)) {
                    if (textView_fromDate.getText().toString().equals("")) {
                        showMessage(getString(R.string.error_choose_fromDate));
                        // performClick reopens the picker for the missing date right after the
                        // message.
                        textView_fromDate.performClick();
                    } else if (textView_toDate.getText().toString().equals("")) {
                        showMessage(getString(R.string.error_choose_toDate));
                        textView_toDate.performClick();
                    } else {
                        try {
                            // The listener writes day and month without padding, which this
                            // pattern still parses because SimpleDateFormat ignores the letter
                            // count when reading numbers.
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                            Date date1 = simpleDateFormat.parse(textView_fromDate.getText().toString());
                            Date date2 = simpleDateFormat.parse(textView_toDate.getText().toString());
                            // Today's string goes through the same pattern, so this comparison
                            // relies on GetDateTime.getDateOnlyFormat returning day/month/year
                            // text.
                            Date currentToDate = simpleDateFormat.parse(GetDateTime.getDateOnlyFormat());
                            if (date1.after(currentToDate)){
                                showMessage(getString(R.string.confirm_fromDate_cannot_bigger_than_currentDate));
                            } else if (date2.after(currentToDate)) {
                                showMessage(getString(R.string.confirm_toDate_cannot_bigger_than_currentDate));
                            } else if (date1.after(date2)) {
                                showMessage(getString(R.string.confirm_fromDate_cannot_bigger_than_toDate));
                            } else {
                                long diffMillis = date2.getTime() - date1.getTime();
                                // Milliseconds become whole days by truncating division. From the
                                // 1st to the 31st of a 31-day month gives 30 and is allowed; from
                                // the 1st to the 1st of the next month gives 31 and is rejected.
                                long diff = diffMillis / 1000 / 60 / 60 / 24;
                                if (diff > 30) {
                                    showMessage(getString(R.string.confirm_search_period));
                                } else {
                                    // The label text is passed on unchanged, not the parsed Date,
                                    // so the service receives the same unpadded day/month/year
                                    // text.
                                    search(fromDate, toDate);
                                }
                            }
                        } catch (Exception e) {
                            // A parse failure is only logged; the user sees no message.
                            Log.e("error: ", e.toString());
                        }
                    }
                } else {
                    textView_phoneNumber_notify.setText(getResources().getString(R.string.invalid_isdn));
                    textView_phoneNumber_notify.setVisibility(View.VISIBLE);
                }
            } else {
                // An empty number shows the label with its layout text; an invalid prefix first
                // replaces that text with the invalid_isdn string.
                textView_phoneNumber_notify.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            Log.e("Error: ", ex.toString());
        }
    }

    public void showMessage(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only id 999 builds a picker; any other id returns null.
        if (id == 999) {
            // When first built, the picker opens on the current date.
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            return new DatePickerDialog(this, myDateListener, year, month, day);
        }
        return null;
    }

    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker picker, int year, int month, int day) {
            if (isFromDate) {
                // DatePicker months are zero-based, so +1 is added; picking March arrives as 2 and
                // is written as 3.
                textView_fromDate.setText(day + "/" + (month + 1) + "/" + year);
            } else {
                textView_toDate.setText(day + "/" + (month + 1) + "/" + year);
            }
        }
    };

    public void search(String fromDate, String toDate) {
        try {
            if (internet_Detection()) {
                CallWSAsynTask task = new CallWSAsynTask();
                // The first parameter "1" is the flag that makes doInBackground actually call the
                // service.
                task.execute("1", fromDate, toDate);
            }
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
        }

    }

    /**
     * Result codes are 0 for no connection or an exception in the request, positive when the flag
     * is 1 and sendRequestWSLog returns a positive value, and negative otherwise.
     */
    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {

        private RequestGatewayWS req;
        private ProgressDialog progress;

        /**
         * Runs on the calling UI thread and shows the progress dialog at once; it reads act, so it
         * must be created while act is set.
         */
        public CallWSAsynTask() {
            req = new RequestGatewayWS(act);
            progress = new ProgressDialog(act);
            progress.setCanceledOnTouchOutside(false);
            // The back key can dismiss the progress dialog, but that does not cancel the task.
            progress.setCancelable(true);
            progress.setMessage(getString(R.string.loading));
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            if (!Utils.hasConnection(ReportSearch.this)) {
                return 0;
            }
            // The isdn sent is read from the private preferences file "0" under key "1",
            // defaulting to empty; the typed number is used only to filter the results in
            // onPostExecute.
            String phoneNumber = getSharedPreferences("0", Activity.MODE_PRIVATE).getString("1", "");

            int isCheckServer = Integer.parseInt(params[0]);
            int result = -1;

            try {
                if (isCheckServer == 1) {
                    req.addParam("isdn", phoneNumber);
                    // pageSize 10000 with pageNo 0 asks for a single page of up to 10000 records.
                    req.addParam("pageSize", "10000");
                    req.addParam("pageNo", "0");
                    req.addParam("startDate", params[1]);
                    req.addParam("endDate", params[2]);
                    String des = "isdn:" + phoneNumber + " ,pageSize: 10000 ,pageNo: 0 ,startDate:" + params[1] + " ,endDate:" + params[2];
                    result = req.sendRequestWSLog(ReportSearch.this, "https://apigw.telecom.example/apigw?wsdl",
                            "reportDetail", "ReportSearch", Login.token, "doInBackground", des);
                    // With flag 1 the product is the service result unchanged.
                    result = isCheckServer * result;
                } else {
                    // Any other flag multiplies the initial -1, so flag 2 would give -2 and reach
                    // the generic web-service error.
                    result = isCheckServer * result;
                }
            } catch (Exception ex) {
                Log.e("Error: ", ex.toString());
                new SaveBugLog().logBugByException(ReportSearch.this, "ReportSearch", "doInBackground", ex.toString());
                // An exception reports 0, which onPostExecute shows as an internet connection
                // error.
                result = 0;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // The progress dialog is dismissed before any result handling, so it never covers the
            // dialogs shown below.
            progress.dismiss();
            try {
                if (result > 0) {
                    String errorCodeGW = req.getErrorCodeGW();
                    String errorCode = req.getErrorCode();
                    String errorCodeMessage = req.getMessageCode();
                    String errorMessage = new GetServiceString().getMessage(getApplicationContext(), errorCodeMessage);
                    // Success needs both the gateway code and the service code to equal "0"; the
                    // null checks keep a missing code on the error path.
                    if (errorCodeGW != null && errorCodeGW.equals("0") && errorCode != null && errorCode.equals("0")) {
                        if (result == 1) {
                            lstCustImage = req.parseXMLToListObject("custImage", CusImage.class);
                            String phone = editText_phone_number.getText().toString().trim();
                            if(phone.startsWith("0")){
                                // Strips one leading "0" or "855" from the typed number, so "0123"
                                // becomes "123" before comparing with each record's isdn.
                                phone = phone.substring(1, phone.length());
                            }else if(phone.startsWith("855")){
                                phone = phone.substring(3, phone.length());
                            }
                            // Sorting by isdn, ignoring case, puts records with the same isdn next
                            // to each other, which the early break in the loop below relies on.
                            Collections.sort(lstCustImage, new Comparator<CusImage>() {
                                @Override
                                public int compare(CusImage cusImage, CusImage cusImage2) {
                                    return cusImage.getIsdn().compareToIgnoreCase(cusImage2.getIsdn());
                                }
                            });

                            // Keep the matching records, stopping once a second distinct isdn appears
                            List<CusImage> lstCusImage_NewInfor = new ArrayList<>();
                            String check_isdn = "";
                            for (CusImage cusImage : lstCustImage) {
                                // matches treats phone as a regular expression that must cover the
                                // whole isdn, so plain digits need an exact match: "123" matches
                                // isdn "123" but not "0123".
                                if (cusImage.getIsdn().matches(phone)) {
                                    lstCusImage_NewInfor.add(cusImage);
                                    if (check_isdn.equals("")) {
                                        check_isdn = cusImage.getIsdn();
                                    } else if (!check_isdn.equals(cusImage.getIsdn())) {
                                        break;
                                    }
                                }
                            }
                            if (!lstCusImage_NewInfor.isEmpty()) {
                                // The result is handed over only through the SharedData singleton;
                                // finish closes the screen without putting anything in an intent.
                                SharedData.getInstance().reportSearchData = lstCusImage_NewInfor;
                                ReportSearch.this.finish();
                            } else {
                                AlertDialog.warningDialog(ReportSearch.this, "Not found data!");
                            }
                        }
                    } else {
                        // Error code "06" opens Login with the restart extra, and finishAffinity
                        // closes this activity and the ones below it in the task.
                        if ("06".equals(errorCode)) {
                            Intent intent = new Intent(getApplicationContext(), Login.class);
                            intent.putExtra("is restart login", true);
                            startActivity(intent);
                            finishAffinity();
                        } else if (errorMessage != null && !errorMessage.isEmpty()) {
                            // Both branches show the same translated message.
                            if ("3".equals(errorCode)) {
                                AlertDialog.warningDialog(ReportSearch.this, errorMessage);
                            } else {
                                AlertDialog.warningDialog(ReportSearch.this, errorMessage);
                            }
                        } else {
                            AlertDialog.warningDialog(ReportSearch.this, getString(R.string.error_call_webservice));
                        }
                    }
                } else if (result == 0) {
                    // 0 means no connection or a request exception; any negative code falls
                    // through to the generic web-service error.
                    AlertDialog.warningDialog(ReportSearch.this, getString(R.string.error_connect_internet));
                } else {
                    AlertDialog.warningDialog(ReportSearch.this, getString(R.string.error_call_webservice));
                }

            } catch (Exception ex) {
                Log.e("Error: ", ex.toString());
                new SaveBugLog().logBugByException(ReportSearch.this, "Report", "onPostExecute", ex.toString());
            }
        }
    }

    /**
     * Returns true only when ConnectionDetector reports a connection; otherwise it shows at most
     * one notice dialog and returns false, and an exception also gives false.
     */
    public boolean internet_Detection() {
        try {
            isInternetPresent = cd.isConnectingToInternet();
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
                                    isOnDailog = false;
                                }
                            })
                            .show();
                    // The flag is set after show, so calls made while the dialog is open skip
                    // creating another one.
                    isOnDailog = true;
                }

            }
        } catch (Exception ex) {
            Log.e("Error: ", ex.toString());
            new SaveBugLog().logBugByException(this, "Report", "internet_Detection", ex.toString());
        }
        return false;
    }

}
