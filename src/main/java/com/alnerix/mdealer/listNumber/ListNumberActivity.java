/*
 * Shows a paged list of numbers returned by the searchIsdnMobileNice gateway call, filtered by the
 * isdn, prefix and price range from the intent. initView wires the RecyclerView to a
 * ListNumberAdapter that shares the dataset list, reads the dealer isdn from the stored profile
 * and starts a CallWSAsynTask for page 0. Scrolling to the end advances curentPageIndex and starts
 * another task, which reads that field when building its request. curentPageIndex, totalPages and
 * mIsLoadingMore are shared between the scroll listener and onPostExecute, which rolls the page
 * back when a load-more does not succeed. Tapping a row serializes that BuyNumber to JSON and
 * opens TransactionDetailActivity.
 */
package com.alnerix.mdealer.listNumber;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.alnerix.mdealer.BO.BuyNumber;
import com.alnerix.mdealer.Log.SaveBugLog;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.database.Profile;
import com.alnerix.mdealer.login.Login;
import com.alnerix.mdealer.transactionDetail.TransactionDetailActivity;
import com.alnerix.mdealer.utils.AlertDialog;
import com.alnerix.mdealer.utils.GetServiceString;
import com.alnerix.mdealer.utils.Utils;
import com.alnerix.mdealer.views.OnScrollToLoadMoreListener;
import com.alnerix.ws.RequestGatewayWS;

import java.util.ArrayList;

public class ListNumberActivity extends Activity {

    private static final String CLASS_NAME = ListNumberActivity.class.getSimpleName();
    private String mIsdn, mDealerIsdn, prefix, fromPrice, toPrice;
    private ImageView btnBack;
    private RecyclerView mRecyclerView;
    ListNumberAdapter listNumberAdapter;
    /**
     * Zero-based page sent as pageNo. A response that arrives while this is 0 clears the dataset
     * before adding rows.
     */
    private int curentPageIndex = 0;
    /**
     * Highest page index that may still be requested. onLoadMore only advances while
     * curentPageIndex is below it.
     */
    private int totalPages = 0;
    /**
     * Same list instance the adapter renders, so additions here appear after notifyDataSetChanged.
     */
    ArrayList<BuyNumber> dataset = new ArrayList<>();
    /**
     * True from the start of a next-page request until its result is handled. It blocks
     * overlapping load-more requests and tells onPostExecute whether to undo the page increment.
     */
    private boolean mIsLoadingMore = false;

    public static final String PREFIX_KEY = "prefix";
    public static final String ISDN = "ISDN";
    public static final String FROM_PRICE = "from_price";
    public static final String TO_PRICE = "to_price";

    public static final int RECORDS_NUMBER = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_list_number);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mIsdn = intent.getStringExtra(ISDN);
        prefix = intent.getStringExtra(PREFIX_KEY);
        fromPrice = intent.getStringExtra(FROM_PRICE);
        toPrice = intent.getStringExtra(TO_PRICE);
        initView();
    }

    private void initView(){
        mRecyclerView = (RecyclerView) findViewById(R.id.rc_buy_number);
        btnBack = findViewById(R.id.btn_back);

        listNumberAdapter = new ListNumberAdapter(ListNumberActivity.this, dataset, new ListNumberAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Gson gson = new Gson();
                String numberDetail = gson.toJson(dataset.get(position), BuyNumber.class);
                Intent intent = new Intent(ListNumberActivity.this, TransactionDetailActivity.class);
                intent.putExtra("NUMBER_DETAIL", numberDetail);
                startActivity(intent);
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(ListNumberActivity.this));
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(listNumberAdapter);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initScrollListener();
        Profile proFile = new Profile(ListNumberActivity.this);
        // Takes the first stored profile, so at least one profile must exist. An empty list would
        // throw here, before any request is made.
        mDealerIsdn = proFile.getAllProfileLst().get(0).getIsdn();

        // First request: curentPageIndex is 0 and mIsLoadingMore is false, so a zero-record reply
        // shows the message toast.
        new CallWSAsynTask().execute("1", mIsdn, mDealerIsdn, prefix, fromPrice, toPrice);
    }

    private void initScrollListener() {
        mRecyclerView.addOnScrollListener(new OnScrollToLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (!mIsLoadingMore) {
                    // Example: with totalPages 2, the listener can fetch pages 1 and 2, then stops
                    // once curentPageIndex reaches 2.
                    if (curentPageIndex < totalPages) {
                        curentPageIndex ++;
                        Log.d(CLASS_NAME, "loading items more next page: " + curentPageIndex);
                        loadMore();
                    }
                }
            }
        });
    }

    private void loadMore() {
        // Set before the task starts, so further scroll callbacks are ignored until onPostExecute
        // clears it.
        mIsLoadingMore = true;
        new CallWSAsynTask().execute("1", mIsdn, mDealerIsdn, prefix, fromPrice, toPrice);
    }

    @SuppressLint("StaticFieldLeak")
    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer>{

        private Context context = ListNumberActivity.this;
        private RequestGatewayWS req = new RequestGatewayWS(context);
        private ProgressDialog progressDialog;

        CallWSAsynTask() {
            // The dialog is shown in the constructor, which runs on the thread creating the task,
            // so it is visible before doInBackground starts. It is dismissed first in
            // onPostExecute.
            this.progressDialog = new ProgressDialog(this.context, R.style.MDealerProgressDialog);
            this.progressDialog.setCancelable(false);
            this.progressDialog.setCanceledOnTouchOutside(false);
            this.progressDialog.setMessage(getString(R.string.loading));
            this.progressDialog.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            // Stays 0 when there is no connection or the request throws; otherwise it is the
            // request result times inputType. Both callers pass "1", so that is the request result
            // unchanged.
            int isOk = 0;

            if (Utils.hasConnection(this.context)) {
                int inputType = Integer.parseInt(params[0]);
                String isdn = params[1];
                String dealerIsdn = params[2];
                String prefix = params[3];
                String fromPrice = params[4];
                String toPrice = params[5];

                try {

                    req.addParam("token", Login.token);
                    req.addParam("isdn", isdn);
                    req.addParam("pageSize", 10);
                    // Read from the shared field at background time, so it includes the increment
                    // onLoadMore made just before starting the task.
                    req.addParam("pageNo", curentPageIndex);
                    req.addParam("dealerIsdn", dealerIsdn);
                    req.addParam("prefix", prefix);
                    req.addParam("fromPrice", fromPrice);
                    req.addParam("toPrice", toPrice);

                    String logContent = "token: ***" + ",isdn: " + isdn + ",pageSize: " + 10 + ",pageNo: " + 0 + ",dealerIsdn: " + dealerIsdn + ",prefix: " + prefix+ ",fromPrice: " + fromPrice + ",toPrice: " + toPrice;

                    // Send request
                    isOk = inputType * req.sendRequestWSLog(context, "https://apigw.carrier.example/apigw?wsdl",
                            "searchIsdnMobileNice", CLASS_NAME, Login.token,
                            "doInBackground",logContent);

                } catch (Exception e){
                    Log.e("Error: ", e.toString());
                    SaveBugLog log = new SaveBugLog();
                    log.logBugByException(context, CLASS_NAME, "doInBackground", e.toString());
                }
            }

            return isOk;
        }

        @Override
        protected void onPostExecute(Integer response) {
            super.onPostExecute(response);
            progressDialog.dismiss();
            try {
                // Positive means a reply arrived. A value of 0 shows the no-connection message,
                // which also covers an exception in doInBackground. Negative values show the
                // generic webservice error.
                if (response > 0){
                    String errorCodeGW = req.getErrorCodeGW();
                    String errorCode = req.getErrorCode();
                    String messageCode = req.getMessageCode();
                    // The localized text for messageCode is preferred; when it is missing or
                    // empty, the gateway's error description is used instead.
                    String message = (messageCode == null)? "" : new GetServiceString().getMessage(context, messageCode);

                    if (message == null || message.equals("")) message = req.getErrorDecription();

                    // Success needs both the gateway code and the service code to equal "0".
                    if (errorCodeGW != null && errorCodeGW.equals("0") && errorCode != null && errorCode.equals("0")){
                        int totalRecord;
                        String total = req.getTagVal("totalRecord");
                        totalRecord = (total == null) ? 0 : Integer.parseInt(total);
                        // Integer division happens before Math.ceil. For example, 25 records gives
                        // 24 / 10 = 2, so totalPages is 2 and pages 0 to 2 can be fetched; 10
                        // records gives 0, so no further page is requested.
                        totalPages = (int) Math.ceil(((totalRecord - 1) / RECORDS_NUMBER));
                        ArrayList<BuyNumber> listNumber = req.parseXMLToListObject("StockIsdnMobileNice", BuyNumber.class);

                        // A page-0 reply replaces what is shown instead of appending to it.
                        if (curentPageIndex == 0 && dataset.size() > 0) {
                            dataset.clear();
                            listNumberAdapter.notifyDataSetChanged();
                        }
                        if (listNumber != null && listNumber.size() > 0) {
                            dataset.addAll(listNumber);
                            listNumberAdapter.notifyDataSetChanged();
                        }
                        // The empty-result toast appears only for a first-page request, not for a
                        // load-more.
                        if (totalRecord == 0 && !mIsLoadingMore) {
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        }
                        // Clearing the flag here stops the block at the end of this method from
                        // rolling the page back after a successful load.
                        mIsLoadingMore = false;
                    } else if (message != null && !message.isEmpty() && errorCode != null){
                        if (errorCode.equals("3")){
                            AlertDialog.warningDialog(context, message);
                        } else {
                            AlertDialog.warningDialog(context, message);
                        }
                    } else {
                        AlertDialog.infoDialog(context,getString(R.string.error_call_webservice));
                    }
                } else if (response == 0){
                    AlertDialog.infoDialog(context,getString(R.string.error_connect_internet));
                }else {
                    AlertDialog.infoDialog(context,getString(R.string.error_call_webservice));
                }
            } catch (Exception e){
                Log.e("Error: ", e.toString());
                SaveBugLog log = new SaveBugLog();
                log.logBugByException(context, CLASS_NAME, "onPostExecute", e.toString());
            }
            // The flag is still set here only when a load-more failed or threw. Decrementing
            // undoes onLoadMore's increment, so the next scroll retries the same page.
            if (mIsLoadingMore) {
                mIsLoadingMore = false;
                curentPageIndex--;
            }
        }
    }
}
