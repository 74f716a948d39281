/*
 * Lists BuyNumber records for the dealer ten at a time, paging through the lstIsdnMobileNice
 * gateway call. Each time the tab becomes visible, callAPI resets paging, starts a CallWSAsynTask
 * for page 0 and installs a scroll listener that asks for the next page while curentPageIndex is
 * below totalPages. The task reads curentPageIndex when it runs. Its onPostExecute sets
 * totalPages, replaces or extends the shared dataset and clears mIsLoadingMore. Tapping a row
 * hands the item to the host, which must be a MyNumberActivity since it is cast to one, and opens
 * its button panel.
 */
package com.alnerix.mdealer.myNumber;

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
import com.alnerix.mdealer.utils.GetServiceString;
import com.alnerix.mdealer.utils.Utils;
import com.alnerix.mdealer.views.OnScrollToLoadMoreListener;
import com.alnerix.ws.RequestGatewayWS;

import java.util.ArrayList;

public class InstockFragment extends BaseFrgmt {
    private static final String CLASS_NAME = InstockFragment.class.getSimpleName();

    /**
     * Argument key for the list type sent as the type parameter; newInstance stores it and
     * onCreateView reads it back.
     */
    public static String KEY_TYPE = "KEY_TYPE";
    private RecyclerView mRecyclerView;
    private MyNumberAdapter myNumberAdapter;
    private String mDealerIsdn;
    private String type;
    /**
     * Zero-based page to request; it is raised before a load-more call and stepped back if that
     * call fails.
     */
    private int curentPageIndex = 0;
    /**
     * Index of the last page, not a page count. It stays 0 until a response arrives, so the
     * load-more guard blocks until then.
     */
    private int totalPages = 0;
    public static final int RECORDS_NUMBER = 10;
    /**
     * Backing list shared with MyNumberAdapter; it is changed in place and the adapter notified,
     * so this same instance must stay in use.
     */
    ArrayList<BuyNumber> dataset = new ArrayList<>();
    /**
     * True while a next-page request is running; it keeps scroll events from starting a second one
     * and marks the response as an append.
     */
    private boolean mIsLoadingMore = false;

    public static InstockFragment newInstance(String type) {
        InstockFragment fragment = new InstockFragment();
        Bundle args = new Bundle();
        args.putString(KEY_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        contentView = inflater.inflate(R.layout.fragment_in_stock, container, false);
        mRecyclerView = contentView.findViewById(R.id.rc_buy_number);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // A row click passes the tapped item to the host activity, which keeps it for its Sell and
        // Register buttons, then shows the button panel.
        myNumberAdapter = new MyNumberAdapter(getContext(), dataset, new MyNumberAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                ((MyNumberActivity)getActivity()).setCurrentNumber(dataset.get(position));
                ((MyNumberActivity)getActivity()).openButtonView();
            }
        });
        mRecyclerView.setAdapter(myNumberAdapter);
        // The first stored profile supplies the dealer number sent with every request, so at least
        // one profile must exist.
        ProfileBean profileBean = new Profile(getContext()).getAllProfileLst().get(0);
        mDealerIsdn = profileBean.getIsdn();
        type = getArguments().getString(KEY_TYPE);
        return contentView;
    }

    public void callAPI() {
        // Going back to page 0 makes the next response clear the list before adding, so a reload
        // replaces the rows instead of appending.
        curentPageIndex = 0;
        totalPages = 0;
        new CallWSAsynTask().execute("1", mDealerIsdn, type);
        initScrollListener();
    }

    private void initScrollListener() {
        // callAPI runs on every visibility change; clearing first stops listeners from piling up
        // and firing duplicate loads.
        mRecyclerView.clearOnScrollListeners();
        mRecyclerView.addOnScrollListener(new OnScrollToLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Pages are zero-based and totalPages is the last index. With 25 records
                // totalPages is 2, so pages 1 and 2 follow page 0 and the guard stops at 2.
                if (!mIsLoadingMore && curentPageIndex < totalPages) {
                    curentPageIndex = curentPageIndex + 1;
                    Log.d(CLASS_NAME, "loading items more next page: " + curentPageIndex);
                    loadMore();
                }
            }
        });
    }

    private void loadMore() {
        // Set before the task starts, so further scroll callbacks are ignored until onPostExecute
        // clears it.
        mIsLoadingMore = true;
        new CallWSAsynTask().execute("1", mDealerIsdn, type);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            // Each time the tab becomes visible the list reloads from page 0, 200 ms later on this
            // thread's looper.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    callAPI();
                }
            }, 200);
        }
        super.setUserVisibleHint(isVisibleToUser);

    }
    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {

        private ProgressDialog progressDialog;
        private RequestGatewayWS req;
        private Context context;

        /**
         * Runs on the caller's thread. It hides a leftover empty-list toast from the host and
         * shows a dialog the user cannot dismiss; only onPostExecute closes it.
         */
        CallWSAsynTask() {
            ((MyNumberActivity) getActivity()).cancelToast();
            context = getContext();
            req = new RequestGatewayWS(context);
            progressDialog = new ProgressDialog(context, R.style.MDealerProgressDialog);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.show();
        }

        protected Integer doInBackground(String... strings) {
            int result = 0;
            if (Utils.hasConnection(context)) {
                // Both callers pass "1", so the multiplication below leaves the gateway result as
                // it is.
                int index = Integer.parseInt(strings[0]);

                try {
                    String methodName = "lstIsdnMobileNice";
                    String nameClass = CLASS_NAME;
                    req.addParam("token", Login.token);
                    req.addParam("pageSize", RECORDS_NUMBER);
                    // The page comes from the field when the task runs, not from the task
                    // arguments, so loadMore's increment has to happen before execute.
                    req.addParam("pageNo", curentPageIndex);
                    req.addParam("dealerIsdn", strings[1]);
                    req.addParam("type", strings[2]);
                    String data = "token: " + Login.token + "," +
                            "pageSize: " + RECORDS_NUMBER + "," +
                            "pageNo:" + curentPageIndex + "," +
                            "dealerIsdn: " + strings[1] + "," +
                            "type: " + strings[2];

                    result = index * req.sendRequestWSLog(context, "https://apigw.example/apigw?wsdl", methodName,
                            nameClass, Login.token, "doInBackground",data);

                } catch (Exception ex) {
                    // A failure leaves result at 0, which onPostExecute reports as a missing
                    // internet connection.
                    Log.e("Error: ", ex.toString());
                    new SaveBugLog().logBugByException(context, CLASS_NAME, "doInBackground",
                            ex.toString());
                }
            }
            return result;
        }

        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            try {
                // Only a positive result is parsed. 0 means no connection or a failure above, and
                // a negative value shows the web-service error.
                if (result > 0) {
                    String errorCodeGW = req.getErrorCodeGW();
                    String errorCode = req.getErrorCode();
                    String messageCode = req.getMessageCode();
                    String msg = "";
                    // The message-code lookup comes first; when it gives null or an empty text,
                    // the gateway's error description is used instead.
                    if (messageCode == null) msg = "";
                    else msg = new GetServiceString().getMessage(context, messageCode);
                    if (msg == null || msg.equals("")) msg = req.getErrorDecription();

                    // Success needs both the gateway code and the service code to be "0"; anything
                    // else goes to the warning branch.
                    if ((errorCodeGW != null && errorCodeGW.equals("0")) && (errorCode != null && errorCode.equals("0"))) {
                        String totalRecord = req.getTagVal("totalRecord");
                        // A missing totalRecord counts as 0. Then (0 - 1) / 10 truncates to 0, so
                        // totalPages is 0 and no further page is requested.
                        int totalRecords = totalRecord == null ? 0 : Integer.parseInt(totalRecord);
                        // The division is integer before ceil: (25 - 1) / 10 gives 2, and ceil(2.0)
                        // stays 2. 30 records also gives 2, the index of the last page.
                        totalPages = (int) Math.ceil((totalRecords - 1) / RECORDS_NUMBER);
                        ArrayList<BuyNumber> xmlResult = req.parseXMLToListObject
                                ("StockIsdnMobileNice", BuyNumber.class);
                        // A page-0 response, as sent by callAPI, drops the old rows; later pages
                        // only append.
                        if (curentPageIndex == 0 && dataset.size() > 0) {
                            dataset.clear();
                            myNumberAdapter.notifyDataSetChanged();
                        }
                        if (xmlResult != null && xmlResult.size() > 0) {
                            dataset.addAll(xmlResult);
                            myNumberAdapter.notifyDataSetChanged();
                        }
                        // The empty toast appears only for a first-page load, not when a later
                        // page comes back empty.
                        if (totalRecords == 0 && !mIsLoadingMore) {
                            ((MyNumberActivity)getActivity()).showToast(msg);
                        }
                        // Cleared here so the rollback at the end does not undo a page that
                        // loaded.
                        mIsLoadingMore = false;
                    } else {
                        // A non-empty message together with an error code is shown as a warning.
                        // Without either one, the generic web-service error is shown.
                        if ((msg != null && !msg.isEmpty()) && errorCode != null) {
                            if (errorCode.equals("3")) {
                                AlertDialog.warningDialog(context, msg);
                            } else {
                                AlertDialog.warningDialog(context, msg);
                            }
                        } else {
                            AlertDialog.infoDialog(context,getString(R.string.error_call_webservice));
                        }
                    }
                } else if (result == 0) {
                    AlertDialog.infoDialog(context,
                            getString(R.string.error_connect_internet));
                }
                else {
                    AlertDialog.infoDialog(context,
                            getString(R.string.error_call_webservice));
                }
            } catch (Exception ex) {
                Log.e("Error: ", ex.toString());
                new SaveBugLog().logBugByException(context, CLASS_NAME, "onPostExecute",
                        ex.toString());
            }
            // A flag still set here means the next page failed; stepping back lets the next scroll
            // retry the same page.
            if (mIsLoadingMore) {
                curentPageIndex--;
                mIsLoadingMore = false;
            }
        }
    }
}
