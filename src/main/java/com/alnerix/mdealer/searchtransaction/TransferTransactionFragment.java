/*
 * Shows a paged, pull-to-refresh list of transfer transactions and loads each page through a
 * presenter that calls back into this fragment as its TransactionView. All filter and paging
 * parameters live in one map, hashMapData. onCreateView seeds it, and onViewCreated adds a
 * seven-day date range before the first request. After that, searchListTransaction, onRefresh and
 * the scroll listener update the map before each later request. onSuccess replaces the adapter's
 * rows when page 0 was loaded and appends them otherwise, while mIsLoadingMore keeps one load-more
 * request in flight at a time and keeps the blocking dialog hidden for it.
 */
package com.alnerix.mdealer.searchtransaction;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alnerix.mdealer.R;
import com.alnerix.mdealer.searchtransaction.model.TotalTransactionModel;
import com.alnerix.mdealer.searchtransaction.model.TransactionModel;
import com.alnerix.mdealer.utils.DateTimeUtils;
import com.alnerix.mdealer.views.OnScrollToLoadMoreListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class TransferTransactionFragment extends Fragment implements TransactionView, SwipeRefreshLayout.OnRefreshListener {
    /**
     * The single object handed out by newInstance; onDestroy clears it only while it still points
     * at the instance being destroyed.
     */
    private static TransferTransactionFragment instance;
    private RecyclerView recyclerView;
    private TransactionRecyclerViewAdapter transactionAdapter;

    private TransactionPresenterImpl transactionPresenter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView tv_date_search;
    private View view_line;
    private ProgressDialog progressDialog;
    /**
     * Request parameters passed whole to the presenter on every load; it is created in
     * onCreateView, so searches and paging need the view to exist first.
     */
    private HashMap<String, String> hashMapData;
    /**
     * Set by the scroll listener and cleared by onSuccess, onError and onStop; while true, no
     * further page is requested and onShowProgress skips the dialog.
     */
    private boolean mIsLoadingMore = false;
    /**
     * Zero-based index of the last page, taken from the server total; starting at 0 means no
     * load-more happens before the first success.
     */
    private int totalPages = 0;
    /**
     * Zero-based page most recently requested; when it is 0, the next success replaces the list
     * instead of appending.
     */
    private int curentPageIndex = 0;

    public TransferTransactionFragment() {

    }

    /**
     * Returns the same object until it is destroyed, so filters in hashMapData and the page counters
     * carry over between callers.
     */
    public static TransferTransactionFragment newInstance() {
        if (instance == null)
            instance = new TransferTransactionFragment();

        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_transaction, container, false);
        Context context = view.getContext();
        recyclerView = view.findViewById(R.id.list_transaction);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        transactionAdapter = new TransactionRecyclerViewAdapter(new ArrayList<TransactionModel>());
        recyclerView.setAdapter(transactionAdapter);
        initScrollListener();
        tv_date_search = view.findViewById(R.id.tv_date_search);
        view_line = view.findViewById(R.id.view_line);
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark, android.R.color.holo_blue_dark);

        progressDialog = new ProgressDialog(context);
        // The back key can dismiss the dialog, but a touch outside it cannot.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
        progressDialog.setMessage(getString(R.string.loading));
        transactionPresenter = new TransactionPresenterImpl(this);
        hashMapData = new HashMap<>();
        // Both keys start at "1"; searchListTransaction later overwrites "type", but
        // "key_type_search" keeps this value.
        hashMapData.put("key_type_search", "1");
        hashMapData.put("type", "1");
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            Calendar current = Calendar.getInstance();
            current.setTime(new Date());
            String toDate = DateTimeUtils.convertDateToString(current.getTime(), "dd/MM/yyyy");
            // The same Calendar is moved back after toDate is formatted, so fromDate is exactly
            // seven days before toDate, both as dd/MM/yyyy.
            current.add(Calendar.DAY_OF_MONTH, -7);
            String fromDate = DateTimeUtils.convertDateToString(current.getTime(), "dd/MM/yyyy");
            hashMapData.put("pageIndex", "0");
            hashMapData.put("fromDate", fromDate);
            hashMapData.put("toDate", toDate);
            String title = getResources().getString(R.string.title_search_result);
            tv_date_search.setText(String.format(title, fromDate, toDate));
            view_line.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        requestListTransaction();
    }

    private void requestListTransaction() {
        transactionPresenter.getListTransaction(hashMapData);
    }


    /**
     * Resets paging so that the result replaces the list, and stores the phone number and channel
     * under searchIsdn and searchName for this and every later page request.
     */
    void searchListTransaction(String type, String phoneNumber, String channel, String fromDate, String toDate) {
        curentPageIndex = 0;
        totalPages = 0;
        tv_date_search.setVisibility(View.VISIBLE);
        String title = getResources().getString(R.string.title_search_result);
        tv_date_search.setText(String.format(title, fromDate, toDate));
        hashMapData.put("type", type);
        hashMapData.put("searchIsdn", phoneNumber);
        hashMapData.put("searchName", channel);
        hashMapData.put("pageIndex", "0");
        hashMapData.put("fromDate", fromDate);
        hashMapData.put("toDate", toDate);
        transactionPresenter.getListTransaction(hashMapData);
    }

    @Override
    public void onShowProgress() {
        // The dialog appears only for a plain first load or a search; a swipe refresh shows its
        // own spinner, and a load-more shows the adapter's loading row.
        if (!mSwipeRefreshLayout.isRefreshing() && !mIsLoadingMore)
            progressDialog.show();
    }

    @Override
    public void onHideProgress() {
        // Clears both indicators whichever one was shown, so every outcome can call it the same
        // way.
        progressDialog.dismiss();
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onSuccess(List<TransactionModel> listTransaction, TotalTransactionModel transactionModel) {
        mIsLoadingMore = false;
        // Index of the last page of ten. For example, a total of 25 gives 2, so load-more may still
        // request page indexes 1 and 2. getTotalInt throws if the total is not numeric.
        totalPages = (transactionModel.getTotalInt() - 1) / Integer.parseInt("10");
        if (curentPageIndex == 0) {
            transactionAdapter.intListTransaction(listTransaction);
        } else {
            transactionAdapter.updateListTransaction(listTransaction);
        }
    }

    @Override
    public void onError(String s) {
        // A failed load-more page is requested again on the next scroll.
        if (mIsLoadingMore && curentPageIndex > 0) {
            curentPageIndex--;
            // Hands the adapter an empty append, the same call a successful page uses, after
            // onLoadMore had already added a loading row.
            transactionAdapter.updateListTransaction(new ArrayList<TransactionModel>());
        }
        mIsLoadingMore = false;
    }


    @Override
    public void onStop() {
        super.onStop();
        progressDialog.dismiss();
        // Only the load-more flag is cleared; paging is kept for when the screen returns.
        mIsLoadingMore = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing only a matching instance means destroying some other copy does not drop the one
        // newInstance currently returns.
        if (instance == this)
            instance = null;
    }

    @Override
    public void onRefresh() {
        curentPageIndex = 0;
        totalPages = 0;
        // Setting the refresh state before the request makes onShowProgress see isRefreshing() and
        // skip the dialog.
        mSwipeRefreshLayout.setRefreshing(true);
        // Only the page is reset; type, dates and search fields from the last search stay in the
        // map.
        hashMapData.put("pageIndex", "0");
        requestListTransaction();
    }


    private void initScrollListener() {
        recyclerView.addOnScrollListener(new OnScrollToLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // With totalPages 2, pages 1 and 2 are requested one scroll at a time, then the
                // guard stops further loads.
                if (!mIsLoadingMore && curentPageIndex < totalPages) {
                    mIsLoadingMore = true;
                    transactionAdapter.addLoadingModel();
                    curentPageIndex = curentPageIndex + 1;
                    // The page index is sent as a string like every other map value.
                    hashMapData.put("pageIndex", "" + curentPageIndex);
                    transactionPresenter.getListTransaction(hashMapData);
                }
            }
        });
    }

}
