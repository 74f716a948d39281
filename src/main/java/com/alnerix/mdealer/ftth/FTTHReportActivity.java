/*
 * Shows a filtered list of online FTTH registration requests fetched from a gateway web service,
 * plus a spinner of progress statuses used as a filter. onCreate sets a default 30-day date window
 * and starts a status-list request (type "2"). initView then wires the views and starts the first
 * list request (type "1"); spinner selections and the search dialog's button each rerun request
 * type "1". Filter values live in activity fields that the background task reads when it runs, so
 * they must be set before execute is called. Both request types share one progress dialog and one
 * result handler, which tells them apart by the integer the task returns.
 */
package com.alnerix.mdealer.ftth;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.login.Login;
import com.alnerix.mdealer.utils.AlertDialog;
import com.alnerix.mdealer.utils.DateTimeUtils;
import com.alnerix.ws.RequestGatewayWS;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FTTHReportActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView btnBack, imageView_search;
    private TextView tvTotal;
    private MaterialSpinner spProduct;
    private RecyclerView rcvRequest;
    private RequestFTTHAdapter adapter;
    private ProgressDialog progressDialog;
    /**
     * Dates are kept as "dd/MM/yyyy" text: they are shown in the search dialog, sent as-is as
     * request parameters, and parsed back with the same pattern when a date picker opens.
     */
    private String fromDate, toDate;
    /**
     * Sent as the filterStatus parameter; "-1" is what list requests use until a spinner selection
     * replaces it with the chosen status.
     */
    String filterStatus = "-1";

    private LinearLayoutManager linearLayoutManager;
    SharedPreferences sharedPreferences;

    /**
     * The phone and name filters are sent as empty strings until a search sets them; account is
     * sent as the code parameter.
     */
    String customerPhone = "", customerName= "" ,account="";
    /**
     * The adapter is given this same list instance, so it is refilled in place rather than
     * replaced.
     */
    private List<RegOnlineFtthInfo> arrData;
    /**
     * Filled by the type-2 response in the same order as the spinner items, so a spinner position
     * indexes straight into it.
     */
    List<ListProgress> progressList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_request_ftth);

        sharedPreferences = getSharedPreferences("0", Context.MODE_PRIVATE);
        // Strips one leading "0" from the stored value, so "0123" becomes "123"; the "N/A" default
        // has no leading zero and is kept as is.
        if(sharedPreferences.getString("1", "N/A").startsWith("0")) {
            account = sharedPreferences.getString("1", "N/A").substring(1);
        } else {
            account = sharedPreferences.getString("1", "N/A");
        }

        // The dialog must exist before the first CallWSAsynTask is built, because that constructor
        // shows it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
        progressDialog.setMessage(getString(R.string.loading));
        // Sets fromDate and toDate before any request reads them.
        fetch30DaysAgoReport();
        // The status request starts before initView has run. This works because onPostExecute,
        // which uses spProduct, runs on the main thread only after onCreate has returned.
        new CallWSAsynTask().execute("2");
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void initView() {
        btnBack = findViewById(R.id.btnBack);
        imageView_search = findViewById(R.id.imageView_search);
        btnBack.setOnClickListener(this);

        imageView_search.setOnClickListener(this);
        tvTotal = findViewById(R.id.tvTotal);
        rcvRequest = findViewById(R.id.rcvRequest);
        arrData = new ArrayList<>();
        adapter = new RequestFTTHAdapter(arrData, this);
        spProduct = findViewById(R.id.spProduct);

        linearLayoutManager = new LinearLayoutManager(this);
        rcvRequest.setLayoutManager(linearLayoutManager);
        rcvRequest.setAdapter(adapter);
        // First list load, using filterStatus "-1" and empty phone and name filters.
        new CallWSAsynTask().execute("1");

        spProduct.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                // The position maps to progressList because the spinner items were built from it
                // in the same order. The status is turned into text for the request parameter, and
                // each selection triggers a new list load.
                filterStatus = progressList.get(position).getStatus() + "";
                new CallWSAsynTask().execute("1");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                onBackPressed();
                break;

            case R.id.imageView_search:
                searchDialog();
                break;
        }
    }

    /**
     * Run on 31/01/2024, this sets toDate to "31/01/2024" and fromDate to "01/01/2024". A failure
     * is only logged and leaves the previous values, which are null on the first call.
     */
    public void fetch30DaysAgoReport() {
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            toDate = DateTimeUtils.convertDateToString(cal.getTime(), "dd/MM/yyyy");
            cal.add(Calendar.DATE, -30);
            fromDate = DateTimeUtils.convertDateToString(cal.getTime(), "dd/MM/yyyy");
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
        }
    }

    /**
     * Edits change only the dialog's own views. The activity's filters change only when Search is
     * pressed; closing the dialog discards the edits.
     */
    public void searchDialog() {
        final Dialog bottomSheet = new Dialog(this);

        bottomSheet.requestWindowFeature(Window.FEATURE_NO_TITLE);
        bottomSheet.setContentView(R.layout.dialog_search_request);
        bottomSheet.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final TextView tvDateFrom = bottomSheet.findViewById(R.id.tvDateFrom);
        final TextView tvToDate = bottomSheet.findViewById(R.id.tvDateTo);
        LinearLayout llFromDate = bottomSheet.findViewById(R.id.lnFromDate);
        LinearLayout llToDate = bottomSheet.findViewById(R.id.lnToDate);
        final EditText etPhoneNumber = bottomSheet.findViewById(R.id.etPhoneNumber);
        final EditText etRequestId = bottomSheet.findViewById(R.id.etRequestId);
        // Both pickers share one calendar, and each listener sets year, month and day, so nothing
        // from an earlier pick carries over.
        final Calendar myCalendar = Calendar.getInstance();
        final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        tvDateFrom.setText(fromDate);
        tvToDate.setText(toDate);

        // date2 fills the from field and date1 fills the to field.
        final DatePickerDialog.OnDateSetListener date2 = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                tvDateFrom.setText(sdf.format(myCalendar.getTime()));
            }
        };

        final DatePickerDialog.OnDateSetListener date1 = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String myFormat = "dd/MM/yyyy";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

                tvToDate.setText(sdf.format(myCalendar.getTime()));

            }
        };

        llToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The picker opens at the toDate last applied by a search (or the default), not at
                // a date already picked in this dialog. If the text fails to parse, the error is
                // printed and no picker opens.
                Calendar c = Calendar.getInstance();
                try {
                    c.setTime(sdf.parse(toDate));
                    DatePickerDialog dialog = new DatePickerDialog(FTTHReportActivity.this, date1,
                            c.get(Calendar.YEAR),
                            c.get(Calendar.MONTH),
                            c.get(Calendar.DAY_OF_MONTH));
                    dialog.show();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });

        llFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                try {
                    c.setTime(sdf.parse(fromDate));
                    DatePickerDialog dialog = new DatePickerDialog(FTTHReportActivity.this, date2,
                            c.get(Calendar.YEAR),
                            c.get(Calendar.MONTH),
                            c.get(Calendar.DAY_OF_MONTH));
                    dialog.show();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });
        ImageView ivClose = bottomSheet.findViewById(R.id.ivClose);
        Button ibBtnSearch = bottomSheet.findViewById(R.id.btnSearch);
        ibBtnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The values are copied back before execute, so the background task reads the new
                // filters.
                fromDate = tvDateFrom.getText().toString().trim();
                toDate = tvToDate.getText().toString().trim();
                // The request-id field is sent as customerName.
                customerPhone = etPhoneNumber.getText().toString().trim();
                customerName = etRequestId.getText().toString().trim();
                new CallWSAsynTask().execute("1");
                bottomSheet.dismiss();
            }
        });
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheet.dismiss();
            }
        });
        bottomSheet.show();
    }

    /**
     * Each instance makes one gateway call, chosen by its single string argument: "1" for the
     * request list, "2" for the statuses. A new instance is needed for every call, since an
     * AsyncTask runs only once.
     */
    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {
        private RequestGatewayWS req;

        /**
         * This runs on the caller's thread, so the progress dialog is already showing when the
         * background work starts.
         */
        public CallWSAsynTask() {
            progressDialog.show();
            req = new RequestGatewayWS(FTTHReportActivity.this);
        }

        @Override
        protected Integer doInBackground(String... strings) {

            int RequestType = Integer.parseInt(strings[0]); //get request from params

            int response = 0;
            if (RequestType == 1) {
                // The parameters are read from activity fields on the background thread at the
                // moment the call is built.
                req.addParam("locale", "en_US");
                req.addParam("filterStatus", filterStatus);
                req.addParam("customerPhone", customerPhone);
                req.addParam("customerName", customerName);
                req.addParam("fromDate", fromDate);
                req.addParam("toDate", toDate);
                req.addParam("code", account);
                try {
                    // The send result is multiplied by the request type, so a result of 1 becomes
                    // 1 for the list request and 2 for the status request, and onPostExecute
                    // branches on that value. An exception leaves the result at 0.
                    response = req.sendRequestWSLog(FTTHReportActivity.this, "https://apigw.alnerix.com.kh/apigw?wsdl", "wsGetInfoRegOnlineFtthDetail", "FTTHReportActivity", Login.token, "doInBackground", "") * RequestType;
                } catch (Exception e) {
                    Log.e("Error: ", e.toString());
                }

            } else if (RequestType == 2) {

                req.addParam("locale", "en_US");
                req.addParam("type", "3");
                try {
                    response = req.sendRequestWSLog(FTTHReportActivity.this, "https://apigw.alnerix.com.kh/apigw?wsdl", "wsGetProgressRegOnline", "FTTHReportActivity", Login.token, "doInBackground", "") * RequestType;
                } catch (Exception e) {
                    Log.e("Error: ", e.toString());
                }

            }
            return response;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            try {
                // Zero or a negative value means the call failed or threw; the dialog is only
                // dismissed and no message is shown.
                if (integer > 0) {
                    String errorCodeGW = req.getErrorCodeGW();
                    String errorCode = req.getErrorCode();
                    req.getMessageCode();
                    String errorDecription = req.getErrorDecription();
                    //Check gateway and service error codes
                    if (errorCodeGW != null && errorCodeGW.equals("0") && errorCode != null && errorCode.equals("0")) {

                        if (integer == 1) {
                            ArrayList<RegOnlineFtthInfo> regOnlineFtthInfoList = req.parseXMLToListObject("regOnlineFtthInfo", RegOnlineFtthInfo.class);
                            // Clearing and refilling the adapter's own list keeps the adapter's
                            // reference valid; tvTotal then shows the new count as text.
                            arrData.clear();
                            arrData.addAll(regOnlineFtthInfoList);
                            tvTotal.setText(arrData.size() + "");
                            adapter.notifyDataSetChanged();
                        } else if (integer == 2) {
                            progressList = req.parseXMLToListObject("listProcess", ListProgress.class);
                            List<String> listProcess = new ArrayList<>();
                            for (ListProgress process : progressList) {
                                listProcess.add(process.getDescription());
                            }
                            // An empty status response leaves the spinner's existing items in
                            // place.
                            if (listProcess.size() > 0) {
                                if (spProduct.getItems() != null) {
                                    spProduct.getItems().clear();
                                }
                                spProduct.expand();
                                spProduct.collapse();
                                spProduct.setItems(listProcess);
                                // Selects the first status, in response order.
                                spProduct.setSelectedIndex(0);
                            }
                        }
                        progressDialog.dismiss();
                    } else {
                        progressDialog.dismiss();
                        AlertDialog.warningDialog(FTTHReportActivity.this, errorDecription);
                    }
                } else {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                // Any exception while parsing or updating views is logged, and the dialog is still
                // dismissed so it does not stay on screen.
                Log.e("Error: ", e.toString());
                progressDialog.dismiss();
            }
        }

    }
}
