/*
 * Shows a paged, pull-to-refresh list of transaction summaries for a date range, defaulting to the
 * last seven days, with the range's transfer total and its after-discount total. It can also
 * export a range to a file and open that file. One HashMap of request parameters lives as long as
 * the fragment, and the first load, a search, a refresh and each next page only rewrite its page
 * index or dates before passing it to the presenter. Replies arrive through the
 * TransactionExportView callbacks: page 0 replaces the adapter list and later pages are appended.
 * Export builds its own map, so it never disturbs the list's paging parameters.
 */
package com.alnerix.mdealer.searchtransaction.searchSumaryTransaction;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alnerix.mdealer.R;
import com.alnerix.mdealer.searchtransaction.TransactionExportPresenterImpl;
import com.alnerix.mdealer.searchtransaction.TransactionExportView;
import com.alnerix.mdealer.searchtransaction.base.BaseFragmentReport;
import com.alnerix.mdealer.searchtransaction.model.TotalTransactionModel;
import com.alnerix.mdealer.searchtransaction.model.TransactionModel;
import com.alnerix.mdealer.utils.DateTimeUtils;
import com.alnerix.mdealer.utils.Utils;
import com.alnerix.mdealer.views.OnScrollToLoadMoreListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SummaryTransferFragment extends BaseFragmentReport implements TransactionExportView, SwipeRefreshLayout.OnRefreshListener {

    private TransactionSummaryViewAdapter transactionAdapter;
    private RecyclerView recyclerView;
    private TextView tv_date_search;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ProgressDialog progressDialog;
    private TransactionExportPresenterImpl transactionPresenter;
    /**
     * Parameters shared by all list requests. key_type_search and type are fixed in onCreateView,
     * while pageIndex, fromDate and toDate are rewritten before each call.
     */
    private HashMap<String, String> hashMapData;

    /**
     * Set when a next-page request goes out and cleared by onSuccess, onError or onStop. While it
     * is set, onLoadMore is blocked and onShowProgress leaves the dialog hidden.
     */
    private boolean mIsLoadingMore = false;

    /**
     * This is the last page index rather than a count, and it is computed from the page-0 reply in
     * onSuccess.
     */
    private int totalPages = 0;
    private int curentPageIndex = 0;

    /**
     * The instance newInstance hands back until onDestroy clears it.
     */
    private static SummaryTransferFragment instance = null;

    private TextView tv_amount_after;
    private TextView tv_total_amount;

    public SummaryTransferFragment() {
    }

    /**
     * Returns the same instance on every call once it has been created, until that instance is
     * destroyed.
     */
    public static SummaryTransferFragment newInstance() {
        if (null == instance) {
            instance = new SummaryTransferFragment();
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_summary_transaction, container, false);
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

        initExportView(view);

        // The map is created before onViewCreated runs, because onViewCreated writes the default
        // dates into it.
        transactionPresenter = new TransactionExportPresenterImpl(this);
        hashMapData = new HashMap<>();
        hashMapData.put("key_type_search", "2");
        // The same search key as the list request, but with type "3" instead of "2".
        hashMapData.put("type", "3");

        tv_amount_after = view.findViewById(R.id.tv_amount_after);
        tv_total_amount = view.findViewById(R.id.tv_total_amount);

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
            // Steps back seven days from today to give the default start date, so both dates use
            // dd/MM/yyyy.
            calendar.add(Calendar.DAY_OF_MONTH, -7);
            String dateFrom = DateTimeUtils.convertDateToString(calendar.getTime(), "dd/MM/yyyy");

            hashMapData.put("pageIndex", "0");
            hashMapData.put("fromDate", dateFrom);
            hashMapData.put("toDate", dateTo);

            String title = getResources().getString(R.string.title_search_result);
            tv_date_search.setText(String.format(title, dateFrom, dateTo));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even if building the dates above failed, since that exception is only printed.
        requestListTransaction();
    }

    private void requestListTransaction() {
        transactionPresenter.getListTransaction(hashMapData);
    }

    void searchListTransaction(String dateFrom, String dateTo) {
        // Zeroing the paging state makes onSuccess treat the reply as a first page: it replaces
        // the rows and recomputes totalPages.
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
        // No dialog is shown while the swipe spinner or the loading row is already visible.
        if (mSwipeRefreshLayout.isRefreshing() || mIsLoadingMore) {
            return;
        } else {
            progressDialog.show();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The dialog goes away when the screen stops, so it does not outlive the window.
        progressDialog.dismiss();
        // Only the load-more flag is cleared; paging is kept for when the screen returns.
        mIsLoadingMore = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shared reference is cleared only if it is this instance, so a newer fragment created
        // through newInstance is not dropped.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onHideProgress() {
        // Both indicators are cleared whichever one was shown, because the reply does not say
        // which kind of request it answers.
        progressDialog.dismiss();
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onSuccess(List<TransactionModel> listTransaction, TotalTransactionModel totalTransactionModel) {
        mIsLoadingMore = false;
        if (curentPageIndex == 0) {
            // Assumes 10 rows per page. For example, 31 rows gives 30 / 10 = 3, meaning pages 0 to
            // 3, where the last page holds one row.
            totalPages = ((totalTransactionModel.getTotalInt() - 1) / Integer.parseInt("10"));

            // Both totals come only from the first page's reply.
            tv_amount_after.setText(Utils.formatToUSD(totalTransactionModel.getTotalAmountAfterDis()));
            tv_total_amount.setText(Utils.formatToUSD(totalTransactionModel.getTotalAmountTransfer()));
            transactionAdapter.intListTransaction(listTransaction);
        }else {
            transactionAdapter.updateListTransaction(listTransaction);
        }
    }

    @Override
    public void onError(String error) {
        if (mIsLoadingMore) {
            // An empty page removes the loading row, and the failed page is requested again.
            transactionAdapter.updateListTransaction(new ArrayList<TransactionModel>());
            // The page index goes back one step, so the next onLoadMore asks for the same page
            // again.
            --curentPageIndex;
        }
        mIsLoadingMore = false;
        // showToast ignores a null or empty message, so errors without text show nothing.
        showToast(error);
    }

    @Override
    public void onRefresh() {
        curentPageIndex = 0;
        totalPages = 0;
        // Setting the spinner first makes onShowProgress skip the dialog for this request.
        mSwipeRefreshLayout.setRefreshing(true);
        // fromDate and toDate keep their last values, so a refresh reloads the current range from
        // page 0.
        hashMapData.put("pageIndex", "" + curentPageIndex);
        requestListTransaction();
    }

    private void initScrollListener() {
        recyclerView.addOnScrollListener(new OnScrollToLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Loads only when no next-page request is pending and the current index is below
                // the last page index. For example, an index of 3 with totalPages 3 stops loading.
                if (!mIsLoadingMore && curentPageIndex < totalPages) {
                    mIsLoadingMore = true;
                    // The null placeholder must come before the request, because
                    // updateListTransaction removes it when the next page or an error arrives.
                    transactionAdapter.addLoadingModel();
                    ++curentPageIndex;
                    hashMapData.put("pageIndex", "" + curentPageIndex);
                    transactionPresenter.getListTransaction(hashMapData);
                }
            }
        });
    }

    /**
     * Takes the end date first and the start date second, which is the reverse order of
     * searchListTransaction.
     */
    void onExportTransaction(String dateTo, String dateFrom) {
        HashMap<String, String> data = new HashMap<>();
        data.put("fromDate", dateFrom);
        data.put("toDate", dateTo);
        // A fresh map with key "4" and no page index or type, so hashMapData and the list's paging
        // are left as they are.
        data.put("key_type_search", "4");
        transactionPresenter.exportTransaction(data);
    }

    @Override
    public void onDownloadFileSuccess(String filePath) {
        try {
            Intent target = new Intent(Intent.ACTION_VIEW);
            File file = new File(filePath);
            Uri uri;
            // From API 23 up, the file is shared through FileProvider under this authority; older
            // versions get a plain file Uri.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                uri = FileProvider.getUriForFile(getContext(), "com.alnerix.mdealer", file);
            } else {
                uri = Uri.fromFile(file);
            }

            String extension = MimeTypeMap.getFileExtensionFromUrl(filePath);
            // The extension is lowercased because the MIME lookup expects lowercase, so "XLSX"
            // becomes "xlsx". A path with no extension gives a null MIME type.
            extension = extension.toLowerCase();
            String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

            target.setDataAndType(uri, mimetype);
            // Lets the receiving app read the content Uri produced by FileProvider.
            target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(target);
        } catch (ActivityNotFoundException e) {
            showToast("Install Excel Viewer.");
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.microsoft.office.excel")));
        }
    }

    private void showToast(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
        }
    }
}
