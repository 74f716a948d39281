/*
 * Lets a dealer search mobile numbers for a chosen product and reason, page through the results,
 * and pick one to continue to the connect screen. On creation the view reads the dealer's ISDN
 * from the first stored profile and requests the product list. Choosing a product clears the
 * results and requests that product's reasons. The search button, once number, product and reason
 * are all set, requests page zero. Every web call runs in CallWSAsynTask, keyed by a code string
 * (1 search, 2 products, 3 reasons), which shows a blocking progress dialog and writes the parsed
 * response into the shared lists, spinners and paging fields on the UI thread; scrolling to the
 * end requests the next page with the same filters, and tapping a row fills the CustomerProfile
 * singleton before moving on.
 */
package com.alnerix.mdealer.subscriber.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.alnerix.mdealer.BO.CustomerProfile;
import com.alnerix.mdealer.BO.ProfileBean;
import com.alnerix.mdealer.BO.SubscriberProduct;
import com.alnerix.mdealer.BO.SubscriberReason;
import com.alnerix.mdealer.BO.SubscriberRecord;
import com.alnerix.mdealer.Log.SaveBugLog;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.database.Profile;
import com.alnerix.mdealer.login.Login;
import com.alnerix.mdealer.subscriber.SearchSubscriberActivity;
import com.alnerix.mdealer.subscriber.SubscriberAdapter;
import com.alnerix.mdealer.subscriber.connect.SubscriberConnectFragment;
import com.alnerix.mdealer.utils.AlertDialog;
import com.alnerix.mdealer.utils.GetServiceString;
import com.alnerix.mdealer.utils.Utils;
import com.alnerix.mdealer.views.MaterialSpinner;
import com.alnerix.mdealer.views.OnScrollToLoadMoreListener;
import com.alnerix.ws.RequestGatewayWS;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the click, spinner-selection and touch listeners itself. One onClick handles both the
 * search button and result rows, and one onItemSelected handles both spinners, telling them apart
 * by view id.
 */
public class FrgmtNormalSubscriber extends TabFragment implements View.OnClickListener,
        MaterialSpinner.OnItemSelectedListener, View.OnTouchListener {

    private static final String CLASS_NAME = FrgmtNormalSubscriber.class.getSimpleName();
    EditText editText_phone_number;
    MaterialSpinner spProduct;
    MaterialSpinner spReason;
    private RecyclerView mRecyclerView;

    /**
     * Backing list handed to the adapter. It is cleared and filled in place, never reassigned, so
     * the adapter keeps seeing the same list.
     */
    List<SubscriberRecord> dataset = new ArrayList<>();
    SubscriberAdapter subscriberAdapter;
    private boolean mIsLoadingMore = false;
    /**
     * Replaced wholesale by each product or reason response. Spinner positions index into these
     * lists, so the spinner items must come from the same response.
     */
    List<SubscriberProduct> products = new ArrayList<>();
    List<SubscriberReason> reasons = new ArrayList<>();
    /**
     * Zero-based page number sent as pageNo. totalPages holds the last page index allowed, not a
     * page count.
     */
    private int curentPageIndex = 0;
    private int totalPages = 0;
    /**
     * -1 means nothing chosen yet. onClick uses these only as a chosen-or-not check and reads the
     * actual index from the spinner.
     */
    private int productSelectedIndex = -1;
    private int reasonSelectedIndex = -1;
    /**
     * Last allowNoneID tag from a search response that had records; only the value "1" turns the
     * flag on for the connect screen.
     */
    private String allowNoneID = null;

    private String mDealerIsdn;
    private String mIsdn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frgmt_normal_subscriber, container, false);
        editText_phone_number = (EditText) rootView.findViewById(R.id.editText_phone_number);
        Button btnSearch = (Button) rootView.findViewById(R.id.btn_search);
        spProduct = (MaterialSpinner) rootView.findViewById(R.id.spProduct);
        spReason = (MaterialSpinner) rootView.findViewById(R.id.spReason);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.rcSubscriber);

        btnSearch.setOnClickListener(this);

        init();

        spProduct.setOnItemSelectedListener(this);
        spReason.setOnItemSelectedListener(this);

        spProduct.setOnTouchListener(this);
        spReason.setOnTouchListener(this);

        // Products are fetched only after init has set mDealerIsdn, because that call sends it as
        // dealerIsdn.
        new CallWSAsynTask().execute("2", mDealerIsdn);

        return rootView;
    }

    /**
     * Must run after mRecyclerView has been found. Takes the dealer ISDN from the first stored
     * profile; with no profile stored, get(0) throws IndexOutOfBoundsException.
     */
    private void init() {
        initAdapter();
        initScrollListener();
        Profile dbProfile = new Profile(getContext());
        List<ProfileBean> profileBeans = dbProfile.getAllProfileLst();
        mDealerIsdn = profileBeans.get(0 ).getIsdn();
    }

    private void initScrollListener() {
        mRecyclerView.addOnScrollListener(new OnScrollToLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Guards against overlapping requests and stops at the last page. With totalPages
                // 2, scrolling loads page 1, then page 2, then nothing more.
                if (!mIsLoadingMore && curentPageIndex < totalPages) {
                    curentPageIndex += 1;
                    Log.d(CLASS_NAME, "loading items more next page: " + curentPageIndex);
                    loadMore();
                }
            }
        });
    }

    /**
     * Repeats the last search (mIsdn and the spinners' current choices) for curentPageIndex, which
     * onLoadMore has already advanced. mIsLoadingMore stays true until a search response succeeds
     * or the page is rolled back.
     */
    private void loadMore() {
        mIsLoadingMore = true;
        String productCode = products.get(spProduct.getSelectedIndex()).productCode;
        String reasonCode = reasons.get(spReason.getSelectedIndex()).code;
        new CallWSAsynTask().execute("1", mIsdn, mDealerIsdn, productCode, reasonCode);
    }

    private void initAdapter() {
        mRecyclerView.setHasFixedSize(true);
        subscriberAdapter = new SubscriberAdapter(dataset, this, false);
        mRecyclerView.setAdapter(subscriberAdapter);
    }

    @Override
    public void onClick(View view) {
        Utils utils = new Utils();
        utils.hideSoftKeyboard(getContext());
        int id = view.getId();
        if (id == R.id.btn_search) {
            mIsdn = editText_phone_number.getText().toString().trim();
            String reasonCode = "";
            // Checks run in the order number, product, reason; each shows a toast and stops at the
            // first one missing.
            if (mIsdn.isEmpty()) {
                Toast.makeText(getContext(), R.string.please_enter_a_valid_phone_number, Toast.LENGTH_SHORT).show();
            } else {
                if (productSelectedIndex == -1) {
                    Toast.makeText(getContext(), R.string.please_select_a_product, Toast.LENGTH_SHORT).show();
                } else {
                    if (reasonSelectedIndex == -1) {
                        Toast.makeText(getContext(), R.string.please_select_a_reason, Toast.LENGTH_SHORT).show();
                    } else {
                        String productCode = products.get(spProduct.getSelectedIndex()).productCode;
                        if (reasons != null) {
                            reasonCode = reasons.get(spReason.getSelectedIndex()).code;
                        }
                        // A new search restarts at page zero so that its response replaces the
                        // list instead of appending to it.
                        curentPageIndex = 0;
                        new CallWSAsynTask().execute("1", mIsdn, mDealerIsdn, productCode, reasonCode);
                    }
                }
            }
        } else {
            // Any other click is a result row. The adapter was given this fragment as its
            // listener, so the clicked view is a child of the RecyclerView and its holder carries
            // the row's number and price.
            SubscriberAdapter.ItemViewHolder viewHolder = (SubscriberAdapter.ItemViewHolder) mRecyclerView.getChildViewHolder(view);
            String phoneNumber = viewHolder.getPhoneNumber();
            String isdnPrice = viewHolder.getIsdnPrice();
            String productCode = products.get(spProduct.getSelectedIndex()).productCode;
            String productName = products.get(spProduct.getSelectedIndex()).productName;
            String reasonCode = reasons.get(spReason.getSelectedIndex()).code;
            String reasonName = reasons.get(spReason.getSelectedIndex()).name;
            // True only when the last search response gave allowNoneID as "1"; null or any other
            // value gives false.
            boolean isAllowNoneId = allowNoneID == null || !allowNoneID.equals("1") ? false : true;
            // The profile is a shared singleton. Clearing it first keeps an earlier customer's
            // values out of this flow, and the pin code is explicitly unset.
            CustomerProfile.clear();
            CustomerProfile cf = CustomerProfile.getInstance();
            cf.setProductCode(productCode);
            cf.setReasonCode(reasonCode);
            cf.setPhoneNumber(phoneNumber);
            cf.setIsdnPrice(isdnPrice);
            cf.setPinCode(null);
            ((SearchSubscriberActivity) getActivity()).goNext(SubscriberConnectFragment
                    .newInstance(productName, reasonName, false, "", isAllowNoneId));
        }
    }

    @Override
    public void onItemSelected(MaterialSpinner view, int position, Object item) {
        // Any selection change drops the results on screen, since they belong to the old filters.
        resetListView();
        int id = view.getId();
        if (id == R.id.spProduct) {
            productSelectedIndex = position;
            // A new product voids the reason choice, and the reason list is refetched for this
            // product together with the dealer ISDN.
            reasonSelectedIndex = -1;
            new CallWSAsynTask().execute("3", products.get(position).productCode, mDealerIsdn);
        } else if (id == R.id.spReason) {
            reasonSelectedIndex = position;
        }
    }

    /**
     * Resets paging and mIsdn only when results are on screen; with an empty list the page fields
     * are left as they are.
     */
    private void resetListView() {
        if (dataset != null) {
            if (!dataset.isEmpty()) {
                if (dataset.size() > 0) {
                    curentPageIndex = 0;
                    totalPages = 0;
                    mIsdn = "";
                    dataset.clear();
                    subscriberAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Returns the tab to its first state. It clears input, choices, paging and results, refetches
     * products, and leaves the reason spinner with one blank item.
     */
    @Override
    public void resetFragment() {
        editText_phone_number.setText("");
        productSelectedIndex = -1;
        reasonSelectedIndex = -1;
        curentPageIndex = 0;
        totalPages = 0;
        mIsdn = "";
        dataset.clear();
        subscriberAdapter.notifyDataSetChanged();
        new CallWSAsynTask().execute("2", mDealerIsdn);

        // This local list shadows the reasons field. Only the spinner items change here; the field
        // keeps its old reason objects until the next reason response.
        List<String> reasons = spReason.getItems();
        if (reasons != null) {
            spReason.getItems().clear();
        }
        spReason.expand();
        spReason.collapse();
        reasons = new ArrayList<>();
        reasons.add("");
        spReason.setItems(reasons);
    }

    /**
     * Each instance serves one request. The constructor, run on the calling thread, shows the
     * progress dialog; doInBackground fills and sends the gateway request; onPostExecute reads
     * that same request object's response fields and updates the fragment.
     */
    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {
        private Context context = getContext();
        /**
         * Holds both the parameters and, after sending, the parsed response, so each task needs
         * its own.
         */
        private RequestGatewayWS request = new RequestGatewayWS(context);
        private ProgressDialog progressDialog;

        public CallWSAsynTask() {
            progressDialog = new ProgressDialog(context, R.style.MDealerProgressDialog);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.show();
        }

        @Override
        protected Integer doInBackground(String... strings) {
            // result stays 0 when there is no connection or the send throws, and onPostExecute
            // treats 0 as a connection error.
            int result = 0, wsCode;
            String wsName = "", wsLog = "";
            boolean hasConn = Utils.hasConnection(context);
            if (hasConn) {
                // parse based on WS's numbers
                wsCode = Integer.parseInt(strings[0]);
                try {
                    switch (wsCode) {
                        case 1://searchIsdnMobile
                            wsName = "searchIsdnMobile";
                            request.addParam("token", Login.token);
                            request.addParam("isdn", strings[1]);
                            // This page size of 20 matches the 20 used in onPostExecute to derive
                            // totalPages from totalRecord.
                            request.addParam("pageSize", 20);
                            request.addParam("pageNo", curentPageIndex);
                            request.addParam("dealerIsdn", strings[2]);
                            request.addParam("productCode", strings[3]);
                            request.addParam("reasonCode", strings[4]);

                            // The token is masked in the log text; the other values are logged as
                            // sent.
                            wsLog = "token: ***" + "," + "isdn: " + strings[1] + ","
                                    + "pageSize: " + 20 + "," + "pageNo: " + curentPageIndex + ","
                                    + "dealerIsdn: " + strings[2] + ","
                                    + "productCode: " + strings[3] + ","
                                    + "reasonCode: " + strings[4];
                            break;
                        case 2://getListProductPrepaid
                            wsName = "getListProductPrepaid";
                            request.addParam("token", Login.token);
                            request.addParam("telecomServiceId", "1");
                            request.addParam("groupProduct", "Common");
                            request.addParam("dealerIsdn", strings[1]);

                            wsLog = "token: ***" + "," + "telecomServiceId: " + "1" + ","
                                    + "groupProduct: " + "Common" + ","
                                    + "dealerIsdn: " + strings[1];
                            break;
                        case 3://getListConnectReasonPrepaid
                            wsName = "getListConnectReasonPrepaid";
                            request.addParam("token", Login.token);
                            request.addParam("productCode", strings[1]);

                            // Maps extra arguments to names starting at index 2. execute("3",
                            // code, dealer) gives strings a length of 3, so i = 2 sends params[0],
                            // dealerIsdn. A fourth argument would index past params and end in the
                            // catch.
                            String[] params = new String[]{"dealerIsdn"};
                            for (int i = 2; i < strings.length; i++) {
                                request.addParam(params[i-2], strings[i]);
                            }

                            wsLog = "token: ***" + "," + "productCode: " + strings[1];
                            break;
                        default:
                            break;
                    }
                    // The request's return value is multiplied by the service code. onPostExecute
                    // switches on a positive result as the code and shows an error for zero or a
                    // negative value.
                    result = wsCode * request.sendRequestWSLog(context,
                            "https://apigw.gateway.example/apigw?wsdl", wsName, CLASS_NAME, Login.token,
                            "doInBackground", wsLog);
                } catch (Exception e) {
                    Log.e("Error: ", e.toString());
                    new SaveBugLog().logBugByException(context, CLASS_NAME, "doInBackground", e.toString());
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            progressDialog.dismiss();
            try {
                if (integer > 0) {
                    String errorCodeGW = request.getErrorCodeGW();
                    String errorCode = request.getErrorCode();
                    String messageCode = request.getMessageCode();
                    // The description comes from the local message table for messageCode. It falls
                    // back to the gateway's own error description when that lookup gives nothing.
                    String errDesc = null;
                    if (messageCode == null) {
                        errDesc = "";
                    } else {
                        GetServiceString gsv = new GetServiceString();
                        errDesc = gsv.getMessage(context, messageCode);
                    }
                    if (errDesc == null || errDesc.equals("")) {
                        errDesc = request.getErrorDecription();
                    }
                    // Success needs both the gateway code and the service code to be "0".
                    // Otherwise a non-empty description with a non-null error code is shown as a
                    // warning, and anything else as a generic service error.
                    if (errorCodeGW == null || (!errorCodeGW.equals("0")) || errorCode == null || (!errorCode.equals("0"))) {
                        if ((null != errDesc) && (!errDesc.isEmpty()) && (null != errorCode)) {
                            if (errorCode.equals("3")) {
                                AlertDialog.warningDialog(context, errDesc);
                            } else {
                                AlertDialog.warningDialog(context, errDesc);
                            }
                        } else {
                            AlertDialog.infoDialog(context, getString(R.string.error_call_webservice));
                        }
                    } else {
                        switch (integer) {
                            case 1://searchIsdnMobile
                                String totalRecordStr = request.getTagVal("totalRecord");
                                int totalRecord = totalRecordStr == null ? 0 : Integer.parseInt(totalRecordStr);
                                // Integer division runs before ceil, so this gives the last
                                // zero-based page index. For example, 45 records gives 44/20 = 2
                                // (pages 0 to 2), 40 gives 1, and 0 records gives -1/20 = 0.
                                totalPages = (int) Math.ceil((totalRecord - 1) / 20);
                                ArrayList<SubscriberRecord> records = request.parseXMLToListObject("StockIsdnMobile", SubscriberRecord.class);
                                // Page zero replaces the list; later pages append to it.
                                if (curentPageIndex == 0) {
                                    if (dataset.size() > 0) {
                                        dataset.clear();
                                        subscriberAdapter.notifyDataSetChanged();
                                    }
                                }
                                if ((records != null) && (records.size() > 0)) {
                                    dataset.addAll(records);
                                    // allowNoneID is taken only from a response that has records,
                                    // so an empty page keeps the earlier value.
                                    allowNoneID = request.getTagVal("allowNoneID");
                                    subscriberAdapter.notifyDataSetChanged();
                                }
                                // An empty first search shows the service's description as a
                                // toast, while an empty further page stays silent.
                                if (totalRecord == 0) {
                                    if (!mIsLoadingMore) {
                                        Toast.makeText(context, errDesc, Toast.LENGTH_SHORT).show();
                                    }
                                }
                                // Cleared here so that the rollback at the end of onPostExecute
                                // does not undo a page that loaded.
                                mIsLoadingMore = false;
                                break;
                            case 2://getListProductPrepaid
                                // Products and spinner names are built from the same response, so
                                // spinner positions index products directly.
                                products = request.parseXMLToListObject("product", SubscriberProduct.class);
                                List<String> productNames = new ArrayList<>();
                                for (SubscriberProduct product : products) {
                                    productNames.add(product.productName);
                                }
                                // An empty product response empties the spinner too, so no old
                                // entry can be chosen.
                                if (productNames.size() > 0) {
                                    if (spProduct.getItems() != null) {
                                        spProduct.getItems().clear();
                                    }
                                    spProduct.expand();
                                    spProduct.collapse();
                                }
                                spProduct.setItems(productNames);
                                break;
                            case 3://getListConnectReasonPrepaid
                                // Reasons and their spinner names come from the same response,
                                // keeping spinner positions aligned with the reasons list.
                                reasons = request.parseXMLToListObject("reasonConnect", SubscriberReason.class);
                                List<String> reasonNames = new ArrayList<>();
                                for (SubscriberReason reason : reasons) {
                                    reasonNames.add(reason.name);
                                }
                                // An empty reason response empties the spinner too, so no old
                                // entry can be chosen.
                                if (reasonNames.size() > 0) {
                                    if (spReason.getItems() != null) {
                                        spReason.getItems().clear();
                                    }
                                    spReason.expand();
                                    spReason.collapse();
                                }
                                spReason.setItems(reasonNames);
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    // zero: no connection or the request failed
                    if (integer == 0) {
                        AlertDialog.infoDialog(context, getString(R.string.error_connect_internet));
                    } else {
                        AlertDialog.infoDialog(context, getString(R.string.error_call_webservice));
                    }
                }
            } catch (Exception e) {
                Log.e("Error: ", e.toString());
                new SaveBugLog().logBugByException(context, CLASS_NAME, "onPostExecute", e.toString());
            }
            // Still set only when a load-more did not end as a successful search. The page index
            // steps back, so the next scroll retries the same page.
            if (mIsLoadingMore) {
                curentPageIndex--;
                mIsLoadingMore = false;
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        Utils utils = new Utils();
        utils.hideSoftKeyboard(getContext());
        return false;
    }
}
