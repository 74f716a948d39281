/*
 * Lets a dealer search for subscriber numbers by product and reason, page through the results, and
 * pick one to continue a connection flow. On creation it reads a number detail from the host
 * intent and, if present, locks the phone field and requests the product list; choosing a product
 * requests its reasons, and the search button requests the first page of numbers. Every web call
 * runs through the inner AsyncTask, whose type code picks the request in the background and the UI
 * update afterwards, writing into the shared product, reason, dataset and paging fields. Scrolling
 * to the end requests further pages while a flag blocks overlapping loads.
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.alnerix.mdealer.BO.CustomerProfile;
import com.alnerix.mdealer.BO.ProfileBean;
import com.alnerix.mdealer.BO.SubscriberConnect;
import com.alnerix.mdealer.BO.SubscriberProduct;
import com.alnerix.mdealer.BO.SubscriberReason;
import com.alnerix.mdealer.BO.SubscriberRecord;
import com.alnerix.mdealer.Log.SaveBugLog;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.database.Profile;
import com.alnerix.mdealer.login.Login;
import com.alnerix.mdealer.subscriber.SubscriberActivity;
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
 * Implements the reset hook of its tab base class and acts as the click, spinner-selection and
 * touch listener for its own views.
 */
public class RegisterSubcriberFragment extends TabFragment implements View.OnClickListener, MaterialSpinner.OnItemSelectedListener, View.OnTouchListener {
    private static final String CLASS_NAME = RegisterSubcriberFragment.class.getSimpleName();

    /**
     * The dealer ISDN comes from the first stored profile; mIsdn is the number last submitted from
     * the search button and is reused by paging requests.
     */
    private String mDealerIsdn, mIsdn;
    private RecyclerView mRecyclerView;
    EditText editText_phone_number;
    SubscriberAdapter subscriberAdapter;
    /**
     * Backing list handed to the adapter; it is changed in place and followed by
     * notifyDataSetChanged, so it must not be reassigned.
     */
    List<SubscriberRecord> dataset = new ArrayList<>();
    /**
     * True while a next-page request is in flight; set in loadMore and cleared in onPostExecute.
     */
    private boolean mIsLoadingMore = false;
    /**
     * Replaced wholesale by the type 2 and type 3 responses; spinner positions index straight into
     * these lists.
     */
    List<SubscriberProduct> products = new ArrayList<>();
    List<SubscriberReason> reasons = new ArrayList<>();
    /**
     * Zero-based page counter and the last page index derived from totalRecord; a new search
     * resets the counter to 0.
     */
    private int curentPageIndex = 0, totalPages = 0;
    /**
     * -1 means nothing chosen yet; search refuses to run until both spinners have a selection.
     */
    private int productSelectedIndex = -1, reasonSelectedIndex = -1;
    MaterialSpinner spProduct, spReason;

    /**
     * Parsed from the host intent; when null, the phone field stays editable and no spinner
     * listeners or product request are set up.
     */
    private SubscriberConnect buyNumber;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frgmt_register_subscriber, container, false);

        if (getActivity().getIntent() != null) {
            // Gson returns null for a missing extra, which leaves buyNumber null.
            buyNumber = new Gson().fromJson(getActivity().getIntent().getStringExtra("NUMBER_DETAIL"), SubscriberConnect.class);
        }

        editText_phone_number = rootView.findViewById(R.id.editText_phone_number);
        Button btSearch = rootView.findViewById(R.id.btn_search);
        spProduct = rootView.findViewById(R.id.spProduct);
        spReason = rootView.findViewById(R.id.spReason);
        mRecyclerView = rootView.findViewById(R.id.rcSubscriber);

        btSearch.setOnClickListener(this);

        // Must run after the views are found, since it attaches the adapter and scroll listener to
        // mRecyclerView and sets the dealer ISDN used by the request below.
        init();

        if (buyNumber != null) {
            editText_phone_number.setText(buyNumber.getIsdn());
            // Removing the key listener and disabling the field keeps the number taken from the
            // intent fixed.
            editText_phone_number.setKeyListener(null);
            editText_phone_number.setEnabled(false);

            spProduct.setOnItemSelectedListener(this);
            spReason.setOnItemSelectedListener(this);
            spProduct.setOnTouchListener(this);
            spReason.setOnTouchListener(this);

            // Type 2 fetches the product list; its response fills spProduct.
            new CallWSAsynTask().execute("2", mDealerIsdn);
        }

        return rootView;
    }

    private void init() {
        initAdapter();
        initScrollListener();

        Profile profile = new Profile(getContext());
        // Assumes at least one stored profile; the first one supplies the dealer ISDN.
        ProfileBean profileBean = profile.getAllProfileLst().get(0);
        mDealerIsdn = profileBean.getIsdn();
    }

    private void initScrollListener() {
        mRecyclerView.addOnScrollListener(new OnScrollToLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The flag stops overlapping page requests; it is cleared in onPostExecute when a
                // request ends, and a failed page steps the index back.
                if (!mIsLoadingMore && curentPageIndex < totalPages) {
                    ++curentPageIndex;
                    Log.d(CLASS_NAME, "loading items more next page: " + curentPageIndex);
                    loadMore();
                }
            }
        });
    }

    private void loadMore() {
        // Set before the task starts so a second scroll event cannot queue another page.
        mIsLoadingMore = true;
        // Reuses the current spinner positions and mIsdn from the last search, so the next page
        // matches the query that produced the list.
        String productCode = products.get(spProduct.getSelectedIndex()).productCode;
        String reasonId = String.valueOf(reasons.get(spReason.getSelectedIndex()).reasonId);
        new CallWSAsynTask().execute("1", mIsdn, mDealerIsdn, productCode, reasonId);
    }

    private void initAdapter() {
        mRecyclerView.setHasFixedSize(true);
        subscriberAdapter = new SubscriberAdapter(dataset, this, true);
        mRecyclerView.setAdapter(subscriberAdapter);
    }

    @Override
    public void onClick(View v) {
        // Hides the keyboard for both search and row clicks.
        new Utils().hideSoftKeyboard(getContext());

        if (v.getId() == R.id.btn_search) {
            mIsdn = editText_phone_number.getText().toString().trim();
            // Msisdn is empty
            if (mIsdn.isEmpty()) {
                Toast.makeText(getContext(), R.string.please_enter_a_valid_phone_number, Toast.LENGTH_SHORT).show();
            } else if (productSelectedIndex == -1) {             // no product selected
                Toast.makeText(getContext(), R.string.please_select_a_product, Toast.LENGTH_SHORT).show();
            } else if (reasonSelectedIndex == -1) {         // no reason selected
                Toast.makeText(getContext(), R.string.please_select_a_reason, Toast.LENGTH_SHORT).show();
            } else {
                String productCode = products.get(spProduct.getSelectedIndex()).productCode;
                String reason = "";
                if (reasons != null)
                    reason = String.valueOf(reasons.get(spReason.getSelectedIndex()).reasonId);
                // Resetting to page 0 makes onPostExecute drop the old rows before adding the new
                // ones.
                curentPageIndex = 0;
                new CallWSAsynTask().execute("1", mIsdn, mDealerIsdn, productCode, reason);
            }

        } else {        // Click item
            // Any click not on the search button is treated as a list row; the view must be a
            // direct child of mRecyclerView for this lookup and cast to hold.
            SubscriberAdapter.ItemViewHolder holder = (SubscriberAdapter.ItemViewHolder) mRecyclerView.getChildViewHolder(v);
            String number = holder.getPhoneNumber();
            String holderPrice = holder.getIsdnPrice();
            String itemCodeSelected = products.get(spProduct.getSelectedIndex()).productCode;
            String itemSelected = products.get(spProduct.getSelectedIndex()).productName;
            String reasonCodeSelected = reasons.get(spReason.getSelectedIndex()).code;
            String reasonSelected = reasons.get(spReason.getSelectedIndex()).name;

            // Clears the shared CustomerProfile singleton first so nothing from an earlier
            // selection carries into the next step.
            CustomerProfile.clear();
            CustomerProfile customerProfile = CustomerProfile.getInstance();
            customerProfile.setProductCode(itemCodeSelected);
            customerProfile.setReasonCode(reasonCodeSelected);
            customerProfile.setPhoneNumber(number);
            customerProfile.setIsdnPrice(holderPrice);

            customerProfile.setPinCode(null);

            SubscriberConnect numberDetail = buyNumber;
            // The next screen gets the product and reason display names plus the number from the
            // intent detail, while the chosen row's number and price travel through
            // CustomerProfile.
            Fragment fragment = SubscriberConnectFragment.newInstance(itemSelected, reasonSelected, true, numberDetail.getIsdn(), false);

            ((SubscriberActivity) getActivity()).goNext(fragment);
        }
    }

    @Override
    public void onItemSelected(MaterialSpinner view, int position, Object obj) {
        switch (view.getId()) {
            case R.id.spProduct:
                productSelectedIndex = position;
                // A new product invalidates the old reason, so search stays blocked until a reason
                // is picked again; type 3 fetches the reasons for this product code.
                reasonSelectedIndex = -1;
                // load the reasons for the selected product
                new CallWSAsynTask().execute("3", products.get(position).productCode, mDealerIsdn);
                break;
            case R.id.spReason:
                reasonSelectedIndex = position;
                break;
            default:
                break;
        }
    }

    /**
     * Returns the screen to its start: empties input, selections and paging, clears the list,
     * requests products again and leaves the reason spinner with one blank entry.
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
        if (spReason.getItems() != null)
            spReason.getItems().clear();
        spReason.expand();
        spReason.collapse();
        List<String> elements = new ArrayList<>();
        elements.add("");
        spReason.setItems(elements);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        new Utils().hideSoftKeyboard(getContext());
        // Returning false lets the spinner handle the touch as usual after the keyboard is hidden.
        return false;
    }

    /**
     * Each instance shows its own blocking progress dialog from construction and owns one
     * RequestGatewayWS, whose parsed response onPostExecute reads. params[0] picks the request: 1
     * number search, 2 product list, 3 reason list.
     */
    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {
        private Context context;
        private RequestGatewayWS req;
        private ProgressDialog progressDialog;

        /**
         * Built on the UI thread at each execute site, so the dialog appears before the background
         * work starts.
         */
        CallWSAsynTask() {
            this.context = getContext();
            this.req = new RequestGatewayWS(context);
            this.progressDialog = new ProgressDialog(context, R.style.MDealerProgressDialog);
            this.progressDialog.setCancelable(false);
            this.progressDialog.setCanceledOnTouchOutside(false);
            this.progressDialog.setMessage(getString(R.string.loading));
            this.progressDialog.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            int result = 0;
            // Without a connection nothing is sent and 0 is returned.
            if (Utils.hasConnection(context)) {
                int type = Integer.parseInt(params[0]);
                String logParam = "";
                String wsCode = "";
                try {
                    switch (type) {
                        case 1:     // isdn nice
                            wsCode = "searchIsdnNiceToConnect";
                            req.addParam("token", Login.token);                                             // auth token
                            req.addParam("isdn", params[1]);                                  // isdn search
                            req.addParam("dealerIsdn", params[2]);                                      // dealer isdn
                            req.addParam("productCode", params[3]);                                     // product code
                            req.addParam("reasonId", params[4]);                                        // reason id
                            logParam = "token: " + Login.token + ",isdn: " + params[1]
                                    + ",dealerIsdn: " + params[2] + ",productCode: "
                                    + params[3] + ",reasonId: " + params[4];
                            break;
                        case 2:     // get product list nice
                            wsCode = "getListProductNiceNumber";
                            req.addParam("token", Login.token);                                             // auth token
                            req.addParam("telecomServiceId", "1");
                            req.addParam("groupProduct", "Common");
                            req.addParam("dealerIsdn", params[1]);
                            logParam = "token: " + Login.token + ",telecomServiceId: 1,"
                                    + "groupProduct: Common,dealerIsdn: " + params[1];
                            break;
                        case 3:     // get reason list nice
                            wsCode = "getListConnectReasonNiceNumber";
                            req.addParam("token", Login.token);                                             // auth token
                            req.addParam("productCode", params[1]);
                            // Maps the trailing params onto these keys in order; only one key
                            // exists, so exactly one value, the dealer ISDN, may follow the
                            // product code.
                            String[] paramKey3 = {"dealerIsdn"};
                            for (int i = 2; i < params.length; i++) {
                                req.addParam(paramKey3[i - 2], params[i]);
                            }
                            logParam = "token: " + Login.token + ",productCode: " + params[1];
                            break;
                        // An unknown type sends with an empty service code.
                        default:
                            break;
                    }
                    // Multiplying by the type lets onPostExecute tell requests apart; for example,
                    // a return of 1 for type 3 gives 3. A 0 return gives 0 and an exception -1.
                    result = req.sendRequestWSLog(context,
                            "https://apigw.gateway.example/apigw?wsdl", wsCode,
                            CLASS_NAME, Login.token, "doInBackground", logParam) * type;
                } catch (Exception ex) {
                    // -1 routes onPostExecute to the generic web-service error dialog.
                    result = -1;
                    Log.e("Error: ", ex.toString());
                    new SaveBugLog().logBugByException(context, CLASS_NAME, "doInBackground", ex.toString());
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer resultCode) {
            super.onPostExecute(resultCode);

            // Dismissed first so the dialog closes on every outcome, including failures caught
            // below.
            progressDialog.dismiss();

            try {
                // Positive codes carry the request type; 0 means no connection, and negatives are
                // call errors or failed requests.
                if (resultCode > 0) {
                    // get result
                    String gwErrorCode = req.getErrorCodeGW();
                    String wsErrorCode = req.getErrorCode();
                    String wsMessageCode = req.getMessageCode();
                    // A message code is translated locally; if that yields nothing, the service's
                    // own error description is used instead.
                    String message = (wsMessageCode == null) ? "" : new GetServiceString().getMessage(context, wsMessageCode);
                    if (message == null || message.equals(""))
                        message = req.getErrorDecription();
                    // Only a response whose gateway and service error codes both equal "0" is
                    // applied.
                    if (gwErrorCode != null && gwErrorCode.equals("0")
                            && wsErrorCode != null && wsErrorCode.equals("0")) {
                        switch (resultCode) {
                            case 1:         // get list isdn nice
                                String totalStr = req.getTagVal("totalRecord");
                                int total = (totalStr == null) ? 0 : Integer.parseInt(totalStr);
                                // Integer division happens before Math.ceil, so 45 records give
                                // (45 - 1) / 20 = 2, letting pages 0 to 2 be requested.
                                totalPages = (int) Math.ceil((total - 1) / 20);       // 20 records on 1 page
                                ArrayList<SubscriberRecord> subscriberRecords = req.parseXMLToListObject("StockIsdnMobile", SubscriberRecord.class);
                                // Page 0 means a fresh search, so earlier rows are dropped before
                                // the new ones are added.
                                if (curentPageIndex == 0 && dataset.size() > 0) {
                                    dataset.clear();
                                    subscriberAdapter.notifyDataSetChanged();         // reset adapter
                                }
                                if (subscriberRecords != null && subscriberRecords.size() > 0) {
                                    dataset.addAll(subscriberRecords);
                                    subscriberAdapter.notifyDataSetChanged();
                                }
                                // The empty-result message is shown only for a first-page search,
                                // not while paging.
                                if (total == 0 && !mIsLoadingMore)
                                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                // Clearing the flag here skips the step-back at the end of this
                                // method, so a successful page keeps its index.
                                mIsLoadingMore = false;
                                break;
                            case 2:         // get list product nice
                                // Replaces the whole list, so spinner positions now index into the
                                // new products.
                                products = req.parseXMLToListObject("product", SubscriberProduct.class);
                                List<String> elements = new ArrayList<>();
                                for (SubscriberProduct subscriberPackage : products)
                                    elements.add(subscriberPackage.productName);

                                if (elements.size() > 0) {
                                    if (spProduct.getItems() != null)
                                        spProduct.getItems().clear();
                                    spProduct.expand();
                                    spProduct.collapse();
                                }
                                spProduct.setItems(elements);
                                break;
                            case 3:         // get list reason nice
                                reasons = req.parseXMLToListObject("reasonConnect", SubscriberReason.class);
                                List<String> elements1 = new ArrayList<>();
                                for (SubscriberReason reason : reasons)
                                    elements1.add(reason.name);

                                if (elements1.size() > 0) {
                                    if (spReason.getItems() != null)
                                        spReason.getItems().clear();
                                    spReason.expand();
                                    spReason.collapse();
                                }
                                spReason.setItems(elements1);
                            // Case 3 falls through to default, which only breaks.
                            default:
                                break;
                        }
                    } else {
                        // A service message is shown as a warning only when it exists and the
                        // service returned an error code; otherwise a generic error is shown.
                        if (message != null && !message.isEmpty() && wsErrorCode != null) {
                            AlertDialog.warningDialog(context, message);
                        } else {
                            AlertDialog.infoDialog(context, getString(R.string.error_call_webservice));
                        }
                    }
                } else if (resultCode == 0) {
                    // 0 comes only from the missing-connection path.
                    AlertDialog.infoDialog(context, getString(R.string.error_connect_internet));
                } else {
                    AlertDialog.infoDialog(context, getString(R.string.error_call_webservice));
                }
            } catch (Exception ex) {
                // Exceptions here, such as Integer.parseInt on a non-numeric totalRecord, are only
                // logged.
                Log.e("Error: ", ex.toString());
                new SaveBugLog().logBugByException(context, CLASS_NAME, "onPostExecute", ex.toString());
            }
            // Reached for any outcome that did not clear the flag in case 1, so the page counter
            // goes back and the same page is requested again on the next scroll.
            if (mIsLoadingMore) {
                curentPageIndex--;
                mIsLoadingMore = false;
            }
        }
    }
}
