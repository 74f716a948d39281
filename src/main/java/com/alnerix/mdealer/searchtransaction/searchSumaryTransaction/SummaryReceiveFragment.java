/*
 * Lists received-money transactions page by page for a date range and shows the range's total
 * amount. Requests go through TransactionPresenterImpl using one shared parameter map; the
 * presenter answers through onShowProgress, onHideProgress, onSuccess and onError. The first load
 * covers seven days back to today; searchListTransaction from the activity, pull-to-refresh and
 * scrolling to the end all rewrite the map's page index and request again. curentPageIndex,
 * totalPages and mIsLoadingMore coordinate these paths, so that page 0 replaces the list and later
 * pages are appended.
 */
package com.alnerix.mdealer.searchtransaction.searchSumaryTransaction;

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
import com.alnerix.mdealer.searchtransaction.TransactionPresenterImpl;
import com.alnerix.mdealer.searchtransaction.TransactionView;
import com.alnerix.mdealer.searchtransaction.model.TotalTransactionModel;
import com.alnerix.mdealer.searchtransaction.model.TransactionModel;
import com.alnerix.mdealer.utils.DateTimeUtils;
import com.alnerix.mdealer.utils.Utils;
import com.alnerix.mdealer.views.OnScrollToLoadMoreListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SummaryReceiveFragment extends Fragment implements TransactionView,
        SwipeRefreshLayout.OnRefreshListener {
    private static SummaryReceiveFragment instance;
    private RecyclerView recyclerView;
    private TransactionSummaryViewAdapter transactionAdapter;
    /**
     * Fixed search-type values plus fromDate, toDate and pageIndex; every request path writes
     * pageIndex before calling the presenter, and refresh and load-more reuse the last range.
     */
    private HashMap<String, String> hashMapData;
    private ProgressDialog progressDialog;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TransactionPresenterImpl transactionPresenter;
    private TextView tv_total_amount_receive, tv_date_search;
    /**
     * True only while a scroll-triggered page is in flight; it blocks further load-more requests
     * and suppresses the progress dialog.
     */
    private boolean mIsLoadingMore = false;
    /**
     * Highest page index that can be requested, derived from the total count when page 0 arrives.
     */
    private int totalPages = 0;
    private int    curentPageIndex = 0;

    /**
     * Every call returns the same object while the static field holds it. Its fields, including
     * paging state, therefore carry over between uses until the fragment is destroyed.
     */
    public static SummaryReceiveFragment newInstance() {
        if (instance == null) {
            instance = new SummaryReceiveFragment();
        }

        return instance;
    }

    public SummaryReceiveFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_summary_receive, container, false);

        Context context = view.getContext();
        recyclerView = view.findViewById(R.id.list_transaction);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        transactionAdapter = new TransactionSummaryViewAdapter(new ArrayList<TransactionModel>());
        recyclerView.setAdapter(transactionAdapter);
        initScrollListener();
        tv_date_search = view.findViewById(R.id.tv_date_search);
        mSwipeRefreshLayout = (SwipeRefreshLayout)
                view.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);
        // Back can cancel the dialog, but a touch outside it cannot.
        progressDialog = new ProgressDialog(context);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
        progressDialog.setMessage(getString(R.string.loading));

        transactionPresenter = new TransactionPresenterImpl(this);
        hashMapData = new HashMap<>();
        // Fixed values sent unchanged with every request from this fragment.
        hashMapData.put("key_type_search", "2");
        hashMapData.put("type", "4");
        tv_total_amount_receive = view.findViewById(R.id.tv_total_amount_receive);


        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Depends on hashMapData and tv_date_search, which onCreateView creates first.
        String toDate = null;
        String fromDate = null;
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            toDate = DateTimeUtils.convertDateToString(calendar.getTime(), "dd/MM/yyyy");
            calendar.add(Calendar.DATE, -7);
            fromDate = DateTimeUtils.convertDateToString(calendar.getTime(), "dd/MM/yyyy");
            hashMapData.put("pageIndex", "0");
            hashMapData.put("fromDate", fromDate);
            hashMapData.put("toDate", toDate);
            String search = getResources().getString(R.string.title_search_result);
            tv_date_search.setText(String.format(search, fromDate, toDate));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sent even if the date formatting above failed, with whatever parameters the map already
        // holds.
        requestListTransaction();
    }

    private void requestListTransaction() {
        transactionPresenter.getListTransaction(hashMapData);
    }

    void searchListTransaction(String dateFrom, String dateTo) {
        // Resetting paging makes onSuccess treat the next response as the first page, so it
        // replaces the list instead of appending.
        curentPageIndex = 0;
        totalPages = 0;
        tv_date_search.setVisibility(View.VISIBLE);
        String searchTransaction = getResources().getString(R.string.title_search_result);
        tv_date_search.setText(String.format(searchTransaction, dateFrom, dateTo));
        hashMapData.put("pageIndex", "0");
        hashMapData.put("fromDate", dateFrom);
        hashMapData.put("toDate", dateTo);
        transactionPresenter.getListTransaction(hashMapData);
    }


    @Override
    public void onShowProgress() {
        // Swipe refresh has its own spinner and load-more goes through addLoadingModel, so the
        // blocking dialog appears only for first loads and searches.
        if (!mSwipeRefreshLayout.isRefreshing() && !mIsLoadingMore)
            progressDialog.show();
    }

    @Override
    public void onStop() {
        super.onStop();
        progressDialog.dismiss();
        // Cleared so a load-more cut short by the fragment stopping does not block later scroll
        // loads.
        mIsLoadingMore = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static only if it still points here, so a newer instance stored there is
        // kept.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onHideProgress() {
        progressDialog.dismiss();
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onSuccess(List<TransactionModel> transactionModelList, TotalTransactionModel total) {
        mIsLoadingMore = false;
        if (curentPageIndex == 0) {
            // Page size is 10; for a total of 25, (25 - 1) / 10 = 2, giving pages 0 to 2, while a
            // total of 0 gives -1 / 10 = 0, so no further pages.
            totalPages = (total.getTotalInt() - 1) / Integer.parseInt("10");
            tv_total_amount_receive.setText(Utils.formatToUSD(total.getTotalAmountReceive()));
            transactionAdapter.intListTransaction(transactionModelList);
        } else {
            // Later pages are appended through a separate adapter call from the first page.
            transactionAdapter.updateListTransaction(transactionModelList);
        }
    }

    @Override
    public void onError(String msg) {
        // A failed load-more page is requested again on the next scroll.
        if (mIsLoadingMore && curentPageIndex > 0) {
            curentPageIndex--;
            transactionAdapter.updateListTransaction(new ArrayList<TransactionModel>());
        }
        mIsLoadingMore = false;
    }

    @Override
    public void onRefresh() {
        // Keeps the current fromDate and toDate in the map, so a refresh reloads the last searched
        // range from page 0.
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
                // Requests the next page only when none is in flight and pages remain; with
                // totalPages 2, indexes 1 and 2 are fetched after page 0.
                if (!mIsLoadingMore && curentPageIndex < totalPages) {
                    mIsLoadingMore = true;
                    transactionAdapter.addLoadingModel();
                    // Incremented before the request; onError undoes it so the same page is asked
                    // for again.
                    curentPageIndex += 1;
                    hashMapData.put("pageIndex", curentPageIndex + "");
                    transactionPresenter.getListTransaction(hashMapData);
                }
            }
        });
    }
}
