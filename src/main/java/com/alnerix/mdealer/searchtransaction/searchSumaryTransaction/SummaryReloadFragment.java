/*
 * Shows a paged, pull-to-refresh list of transaction summaries for a date range, defaulting to the
 * last seven days, with the range's reload total above it. One HashMap of request parameters lives
 * as long as the fragment. The first load, a new search, a refresh and each next page only rewrite
 * its page index or dates before passing it to the presenter. Replies arrive through the
 * TransactionView callbacks: page 0 replaces the adapter list and later pages are appended.
 * mIsLoadingMore, curentPageIndex and totalPages together keep scrolling to at most one next-page
 * request at a time.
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

public class SummaryReloadFragment extends Fragment implements TransactionView, SwipeRefreshLayout.OnRefreshListener {

    private TransactionSummaryViewAdapter transactionAdapter;
    private RecyclerView recyclerView;
    private TextView tv_date_search;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ProgressDialog progressDialog;
    private TransactionPresenterImpl transactionPresenter;
    /**
     * Parameters reused by every request. key_type_search and type are set once in onCreateView,
     * while pageIndex, fromDate and toDate are overwritten before each call.
     */
    private HashMap<String, String> hashMapData;

    /**
     * True from the moment a next-page request is sent until onSuccess, onError or onStop clears
     * it. While true, onLoadMore sends nothing and onShowProgress skips the dialog, because the
     * loading row already shows progress.
     */
    private boolean mIsLoadingMore = false;

    /**
     * Holds the index of the last page, not a page count (see onSuccess). It stays 0 until the
     * first page arrives, so no next page can be requested before then.
     */
    private int totalPages = 0;
    private int curentPageIndex = 0;

    /**
     * Shared by newInstance calls and cleared in onDestroy.
     */
    private static SummaryReloadFragment instance = null;

    private TextView tv_total_amount_reload;

    public SummaryReloadFragment() {
    }

    /**
     * Returns the same instance on every call once it has been created, until that instance is
     * destroyed.
     */
    public static SummaryReloadFragment newInstance() {
        if (null == instance) {
            instance = new SummaryReloadFragment();
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_summary_reload, container, false);
        // Set the adapter
        Context context = view.getContext();
        recyclerView = view.findViewById(R.id.list_transaction);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        transactionAdapter = new TransactionSummaryViewAdapter(new ArrayList<TransactionModel>());
        recyclerView.setAdapter(transactionAdapter);

        initScrollListener();

        tv_date_search = view.findViewById(R.id.tv_date_search);


        mSwipeRefreshLayout = view.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);
        progressDialog = new ProgressDialog(context);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
        progressDialog.setMessage(getString(R.string.loading));

        // The presenter is given this fragment as its view. The map is created here so that
        // onViewCreated can fill in dates before the first request.
        transactionPresenter = new TransactionPresenterImpl(this);
        hashMapData = new HashMap<>();
        hashMapData.put("key_type_search", "2");
        hashMapData.put("type", "2");

        tv_total_amount_reload = view.findViewById(R.id.tv_total_amount_reload);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // Default search range: the last 7 days
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            String dateTo = DateTimeUtils.convertDateToString(calendar.getTime(), "dd/MM/yyyy");
            // Moves the calendar back seven days, so the range runs from a week ago up to today,
            // both formatted as dd/MM/yyyy.
            calendar.add(Calendar.DAY_OF_MONTH, -7);
            String dateFrom = DateTimeUtils.convertDateToString(calendar.getTime(), "dd/MM/yyyy");

            hashMapData.put("pageIndex", "0");
            hashMapData.put("fromDate", dateFrom);
            hashMapData.put("toDate", dateTo);

            tv_date_search.setVisibility(View.VISIBLE);
            String title = getResources().getString(R.string.title_search_result);
            tv_date_search.setText(String.format(title, dateFrom, dateTo));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sent even when the date setup above throws, because the exception is only caught and
        // printed.
        requestListTransaction();
    }

    private void requestListTransaction() {
        transactionPresenter.getListTransaction(hashMapData);
    }

    void searchListTransaction(String dateFrom, String dateTo) {
        // Resetting paging sends the reply down the page-0 path in onSuccess, which replaces the
        // list instead of appending to it, and stops onLoadMore until the new totalPages is known.
        curentPageIndex = 0;
        totalPages = 0;

        tv_date_search.setVisibility(View.VISIBLE);
        String title = getResources().getString(R.string.title_search_result);
        tv_date_search.setText(String.format(title, dateFrom, dateTo));

        hashMapData.put("pageIndex", "0");
        hashMapData.put("fromDate", dateFrom);
        hashMapData.put("toDate", dateTo);
        transactionPresenter.getListTransaction(hashMapData);
    }

    @Override
    public void onShowProgress() {
        // A swipe refresh or a next-page load already shows its own spinner, so the dialog would
        // only duplicate it.
        if (mSwipeRefreshLayout.isRefreshing() || mIsLoadingMore) {
            return;
        } else {
            progressDialog.show();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismissed here so the dialog is not left attached to a window that is no longer visible.
        progressDialog.dismiss();
        // Only the load-more flag is cleared; paging is kept for when the screen returns.
        mIsLoadingMore = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only clears the shared reference if it still points at this fragment, so a newer
        // instance is not forgotten.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onHideProgress() {
        progressDialog.hide();
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onSuccess(List<TransactionModel> listTransaction, TotalTransactionModel totalTransactionModel) {
        mIsLoadingMore = false;
        if (curentPageIndex == 0) {
            // Integer division on 10 rows per page gives the last page index. For example, 25 rows
            // gives 24 / 10 = 2, meaning pages 0, 1 and 2. Ten rows gives 0, so only one page, and
            // 0 rows gives -1 / 10, which truncates to 0.
            totalPages = ((totalTransactionModel.getTotalInt() - 1) / Integer.parseInt("10"));

            // The total is read only from the first page's reply; appended pages leave it as it
            // is.
            tv_total_amount_reload.setText(Utils.formatToUSD(totalTransactionModel.getTotalAmountReload()));
            transactionAdapter.intListTransaction(listTransaction);
        }else {
            transactionAdapter.updateListTransaction(listTransaction);
        }
    }

    @Override
    public void onError(String error) {
        // Clears the flag so a later scroll can request the same page again.
        if (mIsLoadingMore) {
            mIsLoadingMore = false;
            --curentPageIndex;
            // An empty list makes updateListTransaction drop the trailing null loading row without
            // adding any items.
            transactionAdapter.updateListTransaction(new ArrayList<TransactionModel>());
        }
    }

    @Override
    public void onRefresh() {
        curentPageIndex = 0;
        totalPages = 0;
        // The spinner is set before the request so onShowProgress sees isRefreshing and skips the
        // dialog.
        mSwipeRefreshLayout.setRefreshing(true);
        // Only the page index is reset; fromDate and toDate stay from the last search, so a
        // refresh repeats the same range.
        hashMapData.put("pageIndex", "" + curentPageIndex);
        requestListTransaction();
    }

    private void initScrollListener() {
        recyclerView.addOnScrollListener(new OnScrollToLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // With curentPageIndex 1 and totalPages 2, this loads page 2 and then stops,
                // because 2 < 2 is false.
                if (!mIsLoadingMore && curentPageIndex < totalPages) {
                    mIsLoadingMore = true;
                    // The null row is added before the request so that updateListTransaction can
                    // strip it when the page arrives or fails.
                    transactionAdapter.addLoadingModel();
                    ++curentPageIndex;
                    hashMapData.put("pageIndex", "" + curentPageIndex);
                    transactionPresenter.getListTransaction(hashMapData);

                }
            }
        });
    }
}
