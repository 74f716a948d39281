/*
 * Shows a paged list of transactions with swipe-to-refresh, scroll-triggered load-more, a search
 * entry point and export. Every list query goes through TransactionExportPresenterImpl with the
 * shared hashMapData, which holds the search filters and pageIndex. The presenter reports back
 * through onShowProgress, onHideProgress, onSuccess, onError and onDownloadFileSuccess.
 * curentPageIndex and totalPages drive paging: page 0 replaces the adapter's list and later pages
 * are appended. newInstance hands out one shared fragment until that fragment is destroyed.
 */
package com.alnerix.mdealer.searchtransaction;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
import com.alnerix.mdealer.searchtransaction.base.BaseFragmentReport;
import com.alnerix.mdealer.searchtransaction.model.TotalTransactionModel;
import com.alnerix.mdealer.searchtransaction.model.TransactionModel;
import com.alnerix.mdealer.utils.DateTimeUtils;
import com.alnerix.mdealer.views.OnScrollToLoadMoreListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AllTransactionFragment extends BaseFragmentReport implements TransactionExportView, SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener {
    private RecyclerView recyclerView;
    private TransactionRecyclerViewAdapter transactionAdapter;
    private TransactionExportPresenterImpl transactionPresenter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Holds the query parameters across requests; search, refresh and load-more change only some
     * keys, so the other filters carry over.
     */
    private HashMap<String, String> hashMapData;
    private ProgressDialog progressDialog;
    private TextView tv_date_search;
    /**
     * True while a load-more request is outstanding. It blocks further load-more calls and keeps
     * the full-screen progress dialog hidden.
     */
    private boolean mIsLoadingMore = false;
    /**
     * Highest zero-based page index the server can return, recomputed in each onSuccess; load-more
     * stops once curentPageIndex reaches it.
     */
    private int totalPages = 0;
    private int curentPageIndex = 0;


    /**
     * Shared instance returned by newInstance; onDestroy clears it only if it still points at the
     * fragment being destroyed.
     */
    private static AllTransactionFragment instance;

    public AllTransactionFragment() {

    }

    public static AllTransactionFragment newInstance() {
        if (instance == null) {
            instance = new AllTransactionFragment();
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_transaction, container, false);
        Context context = view.getContext();

        // Set the adapter
        recyclerView = (RecyclerView) view.findViewById(R.id.list_transaction);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // Starts empty; the first onSuccess with curentPageIndex 0 fills it.
        transactionAdapter = new TransactionRecyclerViewAdapter(new ArrayList<TransactionModel>());
        recyclerView.setAdapter(transactionAdapter);

        initScrollListener();
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);

        progressDialog = new ProgressDialog(context);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
        progressDialog.setMessage(getString(R.string.loading));

        tv_date_search = (TextView) view.findViewById(R.id.tv_date_search);
        initExportView(view);
        transactionPresenter = new TransactionExportPresenterImpl(this);

        hashMapData = new HashMap<>();
        hashMapData.put("key_type_search", "1");//1: getListTransaction, 3: export
        // Default search type until searchListTransaction sets one.
        hashMapData.put("type", "0");
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // The first load covers the seven days ending today: if today is the 10th, fromDate is
            // the 3rd.
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            String currentDate = DateTimeUtils.convertDateToString(cal.getTime(), "dd/MM/yyyy");
            cal.add(Calendar.DAY_OF_MONTH, -7);
            String fromDate = DateTimeUtils.convertDateToString(cal.getTime(), "dd/MM/yyyy");
            hashMapData.put("pageIndex", "0");
            hashMapData.put("fromDate", fromDate);
            hashMapData.put("toDate", currentDate);

            String string = getResources().getString(R.string.title_search_result);
            tv_date_search.setText(String.format(string, fromDate, currentDate));
            requestListTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void requestListTransaction() {
        transactionPresenter.getListTransaction(hashMapData);
    }


    /**
     * Resets the paging state so the reply counts as a new request and onSuccess replaces the
     * list. It overwrites every filter key but keeps key_type_search.
     */
    public void searchListTransaction(String type, String searchIsdn, String searchName,
                                      String fromDate, String toDate) {
        totalPages = 0;
        curentPageIndex = 0;
        mIsLoadingMore = false;
        tv_date_search.setVisibility(View.VISIBLE);
        String string = getResources().getString(R.string.title_search_result);
        tv_date_search.setText(String.format(string, fromDate, toDate));


        hashMapData.put("type", type);
        hashMapData.put("searchIsdn", searchIsdn); // Mobile number searching
        hashMapData.put("searchName", searchName); // CustName number searching
        hashMapData.put("pageIndex", "0");
        hashMapData.put("fromDate", fromDate);
        hashMapData.put("toDate", toDate);

        transactionPresenter.getListTransaction(hashMapData);
    }


    @Override
    public void onStop() {
        super.onStop();
        // The load-more flag is cleared on stop; the paging position is kept for when the screen
        // returns. Every request path sets pageIndex again before it sends.
        progressDialog.dismiss();
        mIsLoadingMore = false;
    }

    @Override
    public void onShowProgress() {
        // The swipe spinner and the load-more row serve as their own indicators, so the dialog
        // appears only for other requests.
        if (!mSwipeRefreshLayout.isRefreshing() && !mIsLoadingMore) {//Hien progress khi khong loading tu load more
            progressDialog.show();
        }
    }

    @Override
    public void onHideProgress() {
        progressDialog.dismiss();
        // Clears both indicators, whichever one was showing.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onSuccess(List<TransactionModel> transactionModelList, TotalTransactionModel totalTransactionModel) {
        Log.d("TransactionModel", "onSuccess: ");
        mIsLoadingMore = false;
        // Ten rows per page: a total of 25 gives (25-1)/10 = 2, so pages 0 to 2 exist. A total of
        // 0 gives -1/10, which is 0 in Java integer division, so no load-more is attempted.
        totalPages = (totalTransactionModel.getTotalInt() - 1) / Integer.parseInt("10");

        if (curentPageIndex == 0) { // New Request, Search Request or Swipe To Refresh
            transactionAdapter.intListTransaction(transactionModelList);
        } else {      // Load More
            transactionAdapter.updateListTransaction(transactionModelList);
        }


    }

    @Override
    public void onError(String message) {
        if (mIsLoadingMore && curentPageIndex > 0) { // Failed load more: retry the same page and drop the placeholder
            // Moves the index back so the next scroll asks for the same page again.
            curentPageIndex = curentPageIndex - 1;
            transactionAdapter.updateListTransaction(new ArrayList<TransactionModel>());
        }
        mIsLoadingMore = false;
        showToast(message);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }


    @Override
    public void onRefresh() {
        // Refresh keeps the current filters and only resets paging to page 0, so the reply
        // replaces the list.
        mSwipeRefreshLayout.setRefreshing(true);
        curentPageIndex = 0;
        totalPages = 0;
        hashMapData.put("pageIndex", "0");

        requestListTransaction();
    }

    /**
     * The map carries only the dates and export key 3, not the search filters. Note the parameter
     * order: toDate comes first.
     */
    void onExportTransaction(String toDate, String fromDate) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("fromDate", fromDate);
        hashMap.put("toDate", toDate);
        hashMap.put("key_type_search", "3");
        transactionPresenter.exportTransaction(hashMap);
    }


    private void initScrollListener() {
        recyclerView.addOnScrollListener(new OnScrollToLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // With totalPages 2, load-more can fire for pages 1 and 2 and then stops; the flag
                // prevents overlapping requests.
                if (!mIsLoadingMore && curentPageIndex < totalPages) {
                    mIsLoadingMore = true;
                    // A placeholder row is added before the request goes out; onError's empty
                    // update removes it when the page fails.
                    transactionAdapter.addLoadingModel();
                    curentPageIndex = curentPageIndex + 1;
                    hashMapData.put("pageIndex", "" + curentPageIndex);

                    transactionPresenter.getListTransaction(hashMapData);
                }
            }
        });
    }

    @Override
    public void onDownloadFileSuccess(final String filePath) {

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);

            File file = new File(filePath);
            Uri uri;
            // From API 23 a content URI is built from the "com.alnerix.mdealer" FileProvider
            // authority, which must match the provider declared for the app. Older versions use a
            // file URI. The read-grant flag lets the viewer open the content URI.
            if (Build.VERSION.SDK_INT >= 23) {
                uri = FileProvider.getUriForFile(getContext(), "com.alnerix.mdealer", file);
            } else {
                uri = Uri.fromFile(file);
            }
            // The extension is lowercased before the MIME lookup, which returns null for an
            // extension it does not know.
            String ext = MimeTypeMap.getFileExtensionFromUrl(filePath).toLowerCase();
            intent.setDataAndType(uri, MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no installed app can open the file, a store listing is opened for the user to
            // install a spreadsheet viewer.
            showToast("Install Excel Viewer.");
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.microsoft.office.excel")));
        }
    }

    private void showToast(String message) {
        // Null or empty messages are skipped, so an error with no text shows nothing.
        if (!TextUtils.isEmpty(message))
            Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }

}
