/*
 * Shows the dealer's registered numbers as a paged list fetched from a gateway web service. Each
 * time the fragment becomes visible, callAPI resets paging and starts CallWSAsynTask for page 0
 * after a short delay. The task sends the page request in the background, then on the main thread
 * parses the response, replacing the list for page 0 and appending for later pages. A scroll
 * listener requests the next page while curentPageIndex is below totalPages and no load is
 * running; mIsLoadingMore blocks overlapping requests and lets a failed page be rolled back. The
 * adapter runs in register mode and shares the dataset list with this fragment.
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

public class MyNumberRegisterFragment extends BaseFrgmt {
    /**
     * Page size sent with every request, and also the divisor in the page count.
     */
    public static final int RECORDS_NUMBER = 10;
    private static final String CLASS_NAME = InstockFragment.class.getSimpleName();

    public static String KEY_TYPE = "KEY_TYPE";

    /**
     * Zero-based index of the page last requested; it is sent as pageNo.
     */
    private int curentPageIndex = 0;
    /**
     * Compared against curentPageIndex, it holds the last zero-based page index the scroll
     * listener may reach; onPostExecute derives it.
     */
    private int totalPages = 0;

    private RecyclerView mRecyclerView;
    private MyNumberAdapter myNumberAdapter;

    private String type;

    /**
     * Shared with the adapter by reference, so every change here must be followed by a notify call
     * on the adapter.
     */
    ArrayList<BuyNumber> dataset = new ArrayList<>();
    private String mDealerIsdn;
    /**
     * True while a next-page request is outstanding. It blocks further load-more calls and marks a
     * request whose failure should undo the page increment.
     */
    private boolean mIsLoadingMore = false;


    /**
     * The type string travels in the arguments bundle, so it is restored with the fragment;
     * onCreateView reads it.
     */
    public static MyNumberRegisterFragment newInstance(String type) {
        MyNumberRegisterFragment fragment = new MyNumberRegisterFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_in_stock, container, false);
        mRecyclerView = contentView.findViewById(R.id.rc_buy_number);
        LinearLayoutManager userlayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(userlayoutManager);
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        myNumberAdapter = new MyNumberAdapter(getContext(), dataset, new MyNumberAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

            }
        });
        // Register mode is set before the adapter is attached, so the first bind already uses it.
        myNumberAdapter.setRegister(true);
        mRecyclerView.setAdapter(myNumberAdapter);

        // Needs at least one stored profile; the first entry supplies the dealer number sent with
        // every request.
        ProfileBean profileBean = new Profile(getContext()).getAllProfileLst().get(0);
        mDealerIsdn = profileBean.getIsdn();

        type = getArguments().getString(KEY_TYPE);

        return contentView;
    }

    public void callAPI() {
        // Resetting to page 0 makes the response handler clear the old rows before adding the new
        // ones.
        curentPageIndex = 0;
        totalPages = 0;
        new CallWSAsynTask().execute("1", mDealerIsdn, type);
        // Old listeners are removed first, so one load-more listener stays attached however often
        // the fragment is shown.
        initScrollListener();
    }

    private void initScrollListener() {
        mRecyclerView.clearOnScrollListeners();
        mRecyclerView.addOnScrollListener(new OnScrollToLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // With totalPages 2, pages 1 and 2 can be requested after page 0, and scrolling at
                // page 2 does nothing.
                if (mIsLoadingMore || curentPageIndex >= totalPages) {
                    return;
                }
                // Incremented before the request so doInBackground sends the new page number;
                // onPostExecute steps it back if the load fails.
                curentPageIndex += 1;
                Log.d(CLASS_NAME, "loading items more next page: " + curentPageIndex);
                MyNumberRegisterFragment.this.loadMore();
            }
        });
    }

    private void loadMore() {
        // Set before the request starts, which also stops the empty-list message for appended
        // pages. It is cleared once the response has been handled.
        mIsLoadingMore = true;
        new CallWSAsynTask().execute("1", mDealerIsdn, type);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The load is posted 200 ms later on the main thread; callAPI needs mRecyclerView, so
        // onCreateView must already have run.
        if (isVisibleToUser) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MyNumberRegisterFragment.this.callAPI();
                }
            }, 200);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Result codes: 0 means no connection or a call that threw before returning, a positive value
     * means a response to read, and anything else is reported as a service error.
     */
    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {
        private Context context;
        private RequestGatewayWS req;
        private ProgressDialog progressDialog;

        /**
         * Runs on the calling thread, so it must be built on the main thread. It needs the host
         * activity to be a MyNumberActivity, calls its cancelToast, and shows a non-cancelable
         * progress dialog that onPostExecute dismisses.
         */
        CallWSAsynTask() {
            ((MyNumberActivity)getActivity()).cancelToast();
            context = getContext();
            req = new RequestGatewayWS(context); //Khởi tạo đối tượng gọi gateway web service
            //hienthi ProgressDialog
            progressDialog = new ProgressDialog(context, R.style.MDealerProgressDialog);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.show();
        }

        @Override
        protected Integer doInBackground(String... strings) {
            int result = 0;
            if (!Utils.hasConnection(context))
                return result;

            // strings[0] multiplies the gateway result; both callers pass "1", which leaves the
            // result unchanged.
            int callGw = Integer.parseInt(strings[0]);
            try {
                req.addParam("token", Login.token);
                req.addParam("pageSize", RECORDS_NUMBER);
                req.addParam("pageNo", curentPageIndex);
                req.addParam("dealerIsdn", strings[1]);
                req.addParam("type", strings[2]);

                // The token is masked in the logged description, while the real token is sent as a
                // parameter.
                String messageDesc = "token: ***,pageSize: " +
                        RECORDS_NUMBER + ",pageNo:" +
                        curentPageIndex + ",dealerIsdn: " +
                        strings[1] + ",type: " +
                        strings[2];
                // The log text is passed along with the request, and the returned code decides
                // which branch onPostExecute takes.
                result = callGw * req.sendRequestWSLog(context, "https://apigw.gateway.example/apigw?wsdl", "lstIsdnMobileNice", CLASS_NAME, Login.token, "doInBackground", messageDesc);
            } catch (Exception e) {
                Log.e("Error: ", e.toString());
                new SaveBugLog().logBugByException(context, CLASS_NAME, "doInBackground", e.toString());
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            progressDialog.dismiss();
            try {
                if (integer > 0) {
                    String errorCodeNW = req.getErrorCodeGW(); //responseCode: mã lỗi của WS dùng chung
                    String errorCode = req.getErrorCode(); //errorCode: mã lỗi của giao dịch
                    String messageCode = req.getMessageCode();
                    String errorDescription = messageCode == null ?
                            "" : new GetServiceString().getMessage(context, messageCode);

                    if (errorDescription == null || errorDescription.equals("")) {
                        errorDescription = req.getErrorDecription(); //lấy nội dung mô tả lỗi errorDescription
                    }

                    // Success needs both the shared gateway code and the transaction code to equal
                    // "0".
                    if ((errorCodeNW != null && errorCodeNW.equals("0")) && (errorCode != null && errorCode.equals("0"))) {
                        String record = req.getTagVal("totalRecord");
                        int totalRecord = record == null ? 0 : Integer.parseInt(record);
                        // Integer division runs before Math.ceil, so this is the floor of
                        // (totalRecord - 1) / 10. For example, 25 records give 24 / 10 = 2, the
                        // last zero-based page; 10 records give 0; 0 records give -1 / 10 = 0.
                        totalPages = (int) Math.ceil((totalRecord - 1) / RECORDS_NUMBER );

                        ArrayList<BuyNumber> lstBuyNumber = (ArrayList<BuyNumber>) req.parseXMLToListObject("StockIsdnMobileNice", BuyNumber.class);
                        // Page 0 replaces the list, which drops old rows on a refresh; later pages
                        // append.
                        if (curentPageIndex == 0 && dataset.size() > 0) {
                            dataset.clear();
                            myNumberAdapter.notifyDataSetChanged();
                        }

                        if(lstBuyNumber != null && lstBuyNumber.size() > 0) {
                            dataset.addAll(lstBuyNumber);
                            myNumberAdapter.notifyDataSetChanged();
                        }

                        // The no-records message appears only for a fresh load, not for an
                        // appended page.
                        if (totalRecord == 0 && !mIsLoadingMore) {
                            ((MyNumberActivity)getActivity()).showToast(errorDescription);
                        }
                        // Cleared on success, so the rollback below keeps the new page index.
                        mIsLoadingMore = false;
                    } else {
                        // Both error-code branches show the same warning dialog; when there is no
                        // description or no code, a generic service error is shown instead.
                        if (errorDescription != null && !errorDescription.isEmpty() && errorCode != null) {
                            if (errorCode.equals("3")) {
                                AlertDialog.warningDialog(context, errorDescription);
                            } else {
                                AlertDialog.warningDialog(context, errorDescription);
                            }
                        } else {
                            String message = getString(R.string.error_call_webservice);
                            AlertDialog.infoDialog(context, message);
                        }
                    }
                } else if (integer == 0) {
                    AlertDialog.infoDialog(context, getString(R.string.error_connect_internet));
                } else {
                    AlertDialog.infoDialog(context, getString(R.string.error_call_webservice));
                }
            } catch (Exception ex) {
                Log.e("Error: ", ex.toString());
                new SaveBugLog().logBugByException(context, CLASS_NAME, "onPostExecute", ex.toString());
            }
            // Still set only when a next-page load failed or threw. The page index is stepped back
            // so the next scroll asks for the same page again; if page 3 fails, the index returns
            // to 2.
            if (mIsLoadingMore) {
                if (curentPageIndex > 0) {
                    curentPageIndex -= 1;
                }
                mIsLoadingMore = false;
            }
        }
    }
}
