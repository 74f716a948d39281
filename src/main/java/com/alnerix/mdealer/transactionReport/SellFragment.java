/*
 * Shows one kind of transaction report (sell, buy or register) as a paged list for the dealer's
 * number, loading each page from a gateway web service. When the tab becomes visible, or the
 * activity runs a search, paging and the list reset, and CallWSAsynTask sends the request for
 * curentPageIndex. Scrolling to the end moves that index on and sends the next request, while
 * mIsLoadingMore blocks overlapping loads. onPostExecute sets totalPages from the reported record
 * count and puts a day-count String header before the first BuyNumber rows. It reports errors
 * through the activity's toast or a dialog, and date filters are dd/MM/yyyy strings converted to
 * the server format when sent.
 */
package com.alnerix.mdealer.transactionReport;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnerix.mdealer.Activity.BaseFrgmt;
import com.alnerix.mdealer.BO.BuyNumber;
import com.alnerix.mdealer.BO.ProfileBean;
import com.alnerix.mdealer.Log.SaveBugLog;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.database.Profile;
import com.alnerix.mdealer.login.Login;
import com.alnerix.mdealer.utils.AlertDialog;
import com.alnerix.mdealer.utils.DateTimeUtils;
import com.alnerix.mdealer.utils.GetServiceString;
import com.alnerix.mdealer.utils.Utils;
import com.alnerix.mdealer.views.OnScrollToLoadMoreListener;
import com.alnerix.ws.RequestGatewayWS;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class SellFragment extends BaseFrgmt {

    /**
     * Page size sent as pageSize and the divisor for totalPages.
     */
    public static final int RECORDS_NUMBER = 10;
    private static final String CLASS_NAME = SellFragment.class.getSimpleName();
    /**
     * Argument key for the report type; newInstance stores it and onCreateView reads it back, so
     * the fragment must be created through newInstance.
     */
    public static String KEY_TYPE = "KEY_TYPE";
    private String mDealerIsdn;
    private TransactionReportAdapter transactionReportAdapter;
    /**
     * Shared with the adapter as its backing list: element 0 is the day-count String from
     * calculateDate and the rest are BuyNumber rows, so every change here needs a notify call on
     * the adapter.
     */
    ArrayList<Object> listItem = new ArrayList<>();
    /**
     * Zero-based page sent as pageNo; it is read when the task runs, so loadMore's increment
     * applies to the request it starts.
     */
    private int curentPageIndex = 0;
    private RecyclerView mRecyclerView;
    /**
     * Index of the last page, from the response's totalRecord; onLoadMore stops once
     * curentPageIndex reaches it.
     */
    private int totalPages = 0;
    /**
     * Set while a next-page request is in flight and cleared in onPostExecute whatever the
     * outcome, so scrolling cannot queue a second page request.
     */
    private boolean mIsLoadingMore = false;
    private String type, fromDate, toDate, searchText;

    public static SellFragment newInstance(String type) {
        SellFragment fragment = new SellFragment();
        Bundle args = new Bundle();
        args.putString(KEY_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    public SellFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_sell, container, false);
        mRecyclerView = contentView.findViewById(R.id.rc_buy_number);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        transactionReportAdapter = new TransactionReportAdapter(getContext(), listItem, new TransactionReportAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int postion) {

            }

            @Override
            public void onExpandClick(int postion) {
                // The clicked position holds a BuyNumber; its expand flag is flipped and the whole
                // list redrawn.
                boolean isExpand = ((BuyNumber) listItem.get(postion)).isExpand();
                ((BuyNumber) listItem.get(postion)).setExpand(!isExpand);
                transactionReportAdapter.notifyDataSetChanged();
            }
        });
        mRecyclerView.setAdapter(transactionReportAdapter);
        initScrollListener();

        // The dealer number comes from the first stored profile, so at least one profile must
        // exist before this view is built.
        Profile profile = new Profile(getContext());
        List<ProfileBean> listProfile = profile.getAllProfileLst();
        mDealerIsdn = listProfile.get(0).getIsdn();
        // The register tab puts the adapter in a different mode; this uses the type given at
        // creation, and later searches do not change the adapter's mode.
        type = getArguments().getString(KEY_TYPE);
        if (type.equals("register")) {
            transactionReportAdapter.setRegister(true);
        }
        // Default filter is the last seven days up to today with no number search; the cast
        // requires the host to be TransactionReportActivity.
        fromDate = ((TransactionReportActivity) getActivity()).get7DaysAgo();
        toDate = ((TransactionReportActivity) getActivity()).getCurrentDate();
        searchText = "";

        return contentView;
    }

    /**
     * Reloads from page 0 with the filters already stored; clearing first means a failed request
     * leaves an empty list.
     */
    void callApiSearch() {
        listItem.clear();
        transactionReportAdapter.notifyDataSetChanged();
        curentPageIndex = 0;
        totalPages = 0;
        // Argument order is mode, dealer number, type, from, to, search text, as doInBackground
        // reads it; mode "1" keeps the gateway result's sign unchanged.
        new CallWSAsynTask().execute("1", mDealerIsdn,
                type, DateTimeUtils.convertToServerDate(fromDate),
                DateTimeUtils.convertToServerDate(toDate), searchText);
    }

    /**
     * Stores new filters from the search dialog and clears the list. When isLoadData is false no
     * request is sent here; the page loads later through setUserVisibleHint, which calls
     * callApiSearch with these stored filters once the fragment becomes visible.
     */
    void search(String type, String fromDate, String toDate, String searchText, boolean isLoadData) {

        this.curentPageIndex = 0;
        this.totalPages = 0;
        listItem.clear();
        transactionReportAdapter.notifyDataSetChanged();
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.searchText = searchText;
        this.type = type;
        if (isLoadData)
            new CallWSAsynTask().execute("1",
                    mDealerIsdn,
                    type,
                    DateTimeUtils.convertToServerDate(fromDate),
                    DateTimeUtils.convertToServerDate(toDate),
                    searchText);
        initScrollListener();
    }

    private void initScrollListener() {
        // Removing earlier listeners keeps a single load-more listener, since search calls this
        // again after each reset.
        mRecyclerView.clearOnScrollListeners();
        mRecyclerView.addOnScrollListener(new OnScrollToLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Example: with totalPages 2, pages 1 and 2 load on later scrolls, then the check
                // stops at index 2.
                if (!mIsLoadingMore && curentPageIndex < totalPages) {
                    curentPageIndex++;
                    Log.d(CLASS_NAME, "loading items more next page: " + curentPageIndex);
                    loadMore();
                }
            }
        });
    }

    private void loadMore() {
        mIsLoadingMore = true;
        new CallWSAsynTask().execute("1", mDealerIsdn, type,
                DateTimeUtils.convertToServerDate(fromDate), DateTimeUtils.convertToServerDate(toDate), searchText);
    }

    /**
     * Returns the whole days from from to to as a string for the list header; both must be
     * dd/MM/yyyy. A parse failure leaves the count at "0".
     */
    private String calculateDate(String from, String to) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        long diff = 0;
        try {
            diff = getUnitBetweenDates(simpleDateFormat.parse(from), simpleDateFormat.parse(to), TimeUnit.DAYS);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "" + diff;
    }

    /**
     * Negative when endDate is before startDate; convert truncates toward zero, so 36 hours in
     * DAYS gives 1.
     */
    private long getUnitBetweenDates(Date startDate, Date endDate, TimeUnit unit) {
        long timeDiff = endDate.getTime() - startDate.getTime();
        return unit.convert(timeDiff, TimeUnit.MILLISECONDS);
    }

    /**
     * Each time the tab becomes visible, a page-0 reload runs 200 ms later with the stored
     * filters; hiding the tab sends nothing.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    callApiSearch();
                }
            }, 200);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Must be created and executed on the main thread, because the constructor shows a
     * non-cancelable progress dialog that onPostExecute dismisses. A result above 0 means the call
     * completed. The result stays 0 with no connection and is -1 when the request throws. Any
     * other value is treated as a service error.
     */
    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {

        private Context context;
        private ProgressDialog progressDialog;
        private RequestGatewayWS req;

        /**
         * Any toast still on screen is cancelled and the blocking dialog is shown before the
         * background work starts.
         */
        CallWSAsynTask() {
            ((TransactionReportActivity) getActivity()).cancelToast();
            context = getContext();

            req = new RequestGatewayWS(context);
            progressDialog = new ProgressDialog(context, R.style.MDealerProgressDialog);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            int result = 0;
            // Without a connection, result stays 0 and no request is sent.
            if (Utils.hasConnection(context)) {
                int mode = Integer.parseInt(params[0]);
                try {
                    this.req.addParam("token", Login.token);
                    this.req.addParam("pageSize", RECORDS_NUMBER);
                    this.req.addParam("pageNo", curentPageIndex);
                    this.req.addParam("dealerIsdn", params[1]);
                    // Lowercased, so the dialog's "Sell" and the tab's "sell" send the same
                    // reportType.
                    this.req.addParam("reportType", params[2].toLowerCase());
                    this.req.addParam("fromDate", params[3]);
                    this.req.addParam("toDate", params[4]);
                    this.req.addParam("isdnSearch", params[5]);
                    // Description of the request for the log; the token is masked
                    String par = "token: ***,"
                            + "pageSize: " + RECORDS_NUMBER + ","
                            + "pageNo: " + 0 + ","
                            + "dealerIsdn: " + params[1] + ","
                            + "reportType: " + params[2].toLowerCase() + ","
                            + "fromDate: " + params[3] + ","
                            + "toDate: " + params[4] + ","
                            + "isdnSearch: " + params[5];
                    // The gateway result is multiplied by the mode, so with mode 1 its sign alone
                    // decides the branch in onPostExecute.
                    result = mode * this.req.sendRequestWSLog(this.context, "https://gateway.example/apigw?wsdl", "reportIsdnMobileNice", CLASS_NAME, Login.token, "doInBackground", par);


                } catch (Exception ex) {
                    // Any exception while building or sending the request gives -1, shown as the
                    // generic service error.
                    result = -1;
                    Log.e("Error: ", ex.toString());
                    new SaveBugLog().logBugByException(this.context, CLASS_NAME, "doInBackground", ex.toString());
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // Cleared before any branch, so a failed page does not block further scroll loading.
            mIsLoadingMore = false;
            try {
                if (result > 0) {
                    String errorCodeGW = req.getErrorCodeGW();
                    String errorCode = req.getErrorCode();
                    String msgCode = req.getMessageCode();
                    // The user message is the local text for msgCode, falling back to the
                    // gateway's error description when that lookup is empty.
                    String errorMsg = msgCode == null ? "" : (new GetServiceString())
                            .getMessage(context, msgCode);

                    if (errorMsg == null || errorMsg.equals("")) {
                        errorMsg = req.getErrorDecription();
                    }

                    // Success needs both codes to be "0"; a null code counts as failure.
                    if (errorCodeGW != null && errorCodeGW.equals("0") &&
                            errorCode != null && errorCode.equals("0")) {
                        String totalRecordTxt = req.getTagVal("totalRecord");
                        int totalRecord = totalRecordTxt == null ? 0 : Integer.parseInt(totalRecordTxt);
                        // Example: totalRecord 25 gives (25 - 1) / 10 = 2 in integer division, so
                        // pages 0 to 2 can load; totalRecord 0 gives 0, so nothing more loads.
                        totalPages = (int) Math.ceil((totalRecord - 1) / RECORDS_NUMBER);
                        ArrayList<BuyNumber> lst = req.parseXMLToListObject("StockIsdnMobileNice", BuyNumber.class);

                        // A page-0 response replaces any rows already shown instead of appending
                        // to them.
                        if (curentPageIndex == 0 && listItem.size() > 0) {
                            listItem.clear();
                            transactionReportAdapter.notifyDataSetChanged();
                        }
                        if (lst != null && lst.size() > 0) {
                            // The header is added only when the list is empty, so it sits at
                            // position 0 once per result set; an empty result adds neither header
                            // nor rows.
                            if (listItem.size() == 0) {
                                listItem.add(calculateDate(fromDate, toDate));
                            }
                            listItem.addAll(lst);
                            transactionReportAdapter.notifyDataSetChanged();
                        }
                    } else if (errorMsg != null && !errorMsg.isEmpty() && errorCode != null) {
                        ((TransactionReportActivity) getActivity()).showToast(errorMsg);
                    } else {
                        // A failure with no message to show falls back to the generic dialog.
                        AlertDialog.infoDialog(this.context, getString(R.string.error_call_webservice));
                    }
                } else if (result == 0) {
                    // Result 0 is the no-connection case from doInBackground.
                    AlertDialog.infoDialog(context, getString(R.string.error_connect_internet));
                } else {
                    AlertDialog.infoDialog(this.context, getString(R.string.error_call_webservice));
                }

            } catch (Exception ex) {
                // Errors while reading the response are only logged, and the list keeps whatever
                // it held.
                Log.e("Error: ", ex.toString());
                new SaveBugLog().logBugByException(this.context, CLASS_NAME, "onPostExecute", ex.toString());
            }
        }
    }
}
