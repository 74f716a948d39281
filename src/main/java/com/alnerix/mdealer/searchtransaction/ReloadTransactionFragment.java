/*
 * Shows a paged list of transactions in a swipe-to-refresh RecyclerView and fills it through
 * TransactionPresenterImpl. A single HashMap of query parameters is built in onCreateView and
 * given a default seven-day range in onViewCreated. Search, refresh and scrolling then change it
 * in place before each presenter call. The presenter answers through the TransactionView
 * callbacks: the progress callbacks drive the spinners, onSuccess replaces or appends rows and
 * recomputes the page count, and onError rolls back a failed page. The scroll listener and these
 * callbacks share curentPageIndex, totalPages and mIsLoadingMore, so a second load-more is not
 * sent while one is pending.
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

public class ReloadTransactionFragment extends Fragment implements TransactionView, SwipeRefreshLayout.OnRefreshListener {

    private static ReloadTransactionFragment instance = null;
    private ProgressDialog progressDialog;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TransactionPresenterImpl transactionPresenter;
    private TransactionRecyclerViewAdapter transactionAdapter;
    /**
     * Query parameters sent with every request. pageIndex, fromDate, toDate, type and searchIsdn
     * are overwritten in place, so each request reuses whatever earlier calls left in the map.
     */
    private HashMap<String, String> hashMapData;
    /**
     * Set by the scroll listener and cleared by onSuccess, onError and onStop. While it is true,
     * onShowProgress keeps the dialog hidden.
     */
    private boolean mIsLoadingMore = false;
    /**
     * Zero-based index of the last page, computed in onSuccess. While it is 0, the scroll listener
     * requests nothing more.
     */
    private int totalPages = 0;
    private int curentPageIndex = 0;
    private RecyclerView recyclerView;
    private TextView tv_date_search;
    private View view_line;

    public ReloadTransactionFragment() {

    }


    /**
     * Every call returns the same fragment object until it is destroyed, so field values carry
     * over between uses.
     */
    public static ReloadTransactionFragment newInstance() {
        if (instance == null) {
            instance = new ReloadTransactionFragment();
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_transaction, container, false);
        Context context = view.getContext();
        recyclerView = (RecyclerView) view.findViewById(R.id.list_transaction);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        transactionAdapter = new TransactionRecyclerViewAdapter(new ArrayList<TransactionModel>());
        recyclerView.setAdapter(transactionAdapter);
        initScrollListener();
        tv_date_search = (TextView) view.findViewById(R.id.tv_date_search);
        view_line = view.findViewById(R.id.view_line);

        /*
         * Sets up a SwipeRefreshLayout.OnRefreshListener that is invoked when the user
         * performs a swipe-to-refresh gesture.
         */
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(

                R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);

        progressDialog = new ProgressDialog(context);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
        progressDialog.setMessage(getString(R.string.loading));

        transactionPresenter = new TransactionPresenterImpl(this);

        hashMapData = new HashMap<>();
        // key_type_search is set only here. searchListTransaction later replaces type.
        hashMapData.put("key_type_search", "1");
        hashMapData.put("type", "2");

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // requestListTransaction still runs after this block if anything in it throws.
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());
            String toDate = DateTimeUtils.convertDateToString(c.getTime(), "dd/MM/yyyy");
            // Moves the same calendar back seven days, so fromDate is one week before toDate and
            // both use dd/MM/yyyy.
            c.add(Calendar.DAY_OF_MONTH, -7);
            Date d_fromDate = c.getTime();
            String fromDate = DateTimeUtils.convertDateToString(d_fromDate, "dd/MM/yyyy");
            hashMapData.put("pageIndex", "0");
            hashMapData.put("fromDate", fromDate);
            hashMapData.put("toDate", toDate);
            String temp = getResources().getString(R.string.title_search_result);
            // The title string takes the from date and the to date in that order.
            temp = String.format(temp, fromDate, toDate);
            tv_date_search.setText(temp);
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
     * Resets to page 0 so that onSuccess replaces the list instead of appending to it.
     * str_soDTSearch is sent as searchIsdn.
     */
    public void searchListTransaction(String type, String str_soDTSearch, String trans_ID, String fromDate, String toDate) {
        tv_date_search.setVisibility(View.VISIBLE);
        String temp = getResources().getString(R.string.title_search_result);
        temp = String.format(temp, fromDate, toDate);
        tv_date_search.setText(temp);
        hashMapData.put("type", type);
        hashMapData.put("searchIsdn", str_soDTSearch);
        curentPageIndex = 0;
        hashMapData.put("pageIndex", "0");
        hashMapData.put("fromDate", fromDate);
        hashMapData.put("toDate", toDate);
        transactionPresenter.getListTransaction(hashMapData);
    }

    @Override
    public void onShowProgress() {
        // The dialog appears only for a first load or a search: a swipe refresh shows its own
        // spinner and a load-more shows the adapter's loading row.
        if (!mSwipeRefreshLayout.isRefreshing() && !mIsLoadingMore) {
            progressDialog.show();
        }
    }

    @Override
    public void onHideProgress() {
        // Dismisses both indicators whichever one was showing.
        progressDialog.dismiss();
        mSwipeRefreshLayout.setRefreshing(false);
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
        // Clears the cached instance only if it is still this fragment, so a newer instance stays
        // cached.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onSuccess(List<TransactionModel> listTransaction, TotalTransactionModel total) {
        mIsLoadingMore = false;
        // Uses 10 rows per page. For example, a total of 25 gives (25 - 1) / 10 = 2, so pages 0 to
        // 2 exist. A total of 10 or 0 gives 0, because Java integer division truncates toward
        // zero.
        totalPages = (total.getTotalInt() - 1) / Integer.parseInt("10");
        // Page 0 replaces the adapter's rows; later pages are appended.
        if (curentPageIndex == 0) {
            transactionAdapter.intListTransaction(listTransaction);
        } else {
            transactionAdapter.updateListTransaction(listTransaction);
        }
    }

    @Override
    public void onError(String error) {
        // A failed load-more page is requested again on the next scroll.
        if (mIsLoadingMore && curentPageIndex > 0) {
            // Undoes the increment made by the scroll listener, so the same page is requested
            // again on the next scroll.
            curentPageIndex--;
            transactionAdapter.updateListTransaction(new ArrayList<TransactionModel>());
        }
        mIsLoadingMore = false;
    }

    @Override
    public void onRefresh() {
        // Keeps the current filters and restarts from page 0. Zeroing totalPages blocks load-more
        // until onSuccess recomputes it.
        curentPageIndex = 0;
        totalPages = 0;
        mSwipeRefreshLayout.setRefreshing(true);
        hashMapData.put("pageIndex", "0");
        requestListTransaction();
    }


    private void initScrollListener() {
        recyclerView.addOnScrollListener(new OnScrollToLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // For example, with totalPages 2 and curentPageIndex 2, no further request is
                // sent.
                if (!mIsLoadingMore && curentPageIndex < totalPages) {
                    mIsLoadingMore = true;
                    transactionAdapter.addLoadingModel();
                    // The index is incremented before the request so that pageIndex names the next
                    // page. onError steps it back if the request fails.
                    curentPageIndex++;
                    hashMapData.put("pageIndex", "" + curentPageIndex);
                    transactionPresenter.getListTransaction(hashMapData);
                }
            }
        });
    }
}
