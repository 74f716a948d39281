/*
 * Lets a dealer search orderable subscriber numbers by phone number, PIN, product and reason,
 * shows the results in pages of 20, and opens the connect screen for a picked number. Every web
 * service call goes through the inner AsyncTask, whose first argument is a type code: 2 loads the
 * product list, 3 loads the reasons for a product, and 1 runs the paged search. Creating the view
 * loads products, choosing a product loads its reasons and clears the results, the search button
 * fetches page 0, and scrolling fetches later pages. Results, spinner lists and page counters are
 * fields shared by the UI callbacks and the task's onPostExecute.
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

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.jaredrummler.materialspinner.MaterialSpinner;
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
import com.alnerix.mdealer.views.OnScrollToLoadMoreListener;
import com.alnerix.ws.RequestGatewayWS;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as click listener for the search button and for result rows, since the adapter is built
 * with this fragment; as selection listener for both spinners; and as touch listener that hides
 * the keyboard.
 */
public class FrgmtOrderedSubscriber extends TabFragment implements View.OnClickListener,
    MaterialSpinner.OnItemSelectedListener, View.OnTouchListener {

    private static final String CLASS_NAME = FrgmtOrderedSubscriber.class.getSimpleName();
    /**
     * Phone number of the last submitted search, reused by loadMore for later pages and emptied
     * whenever the results are reset.
     */
    private String mIsdn;
    EditText editText_phone_number;
    EditText edPin;
    private RecyclerView mRecyclerView;
    MaterialSpinner spProduct;
    MaterialSpinner spReason;

    SubscriberAdapter subscriberAdapter;
    /**
     * The same list instance is handed to the adapter, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    List<SubscriberRecord> dataset = new ArrayList<>();
    private boolean mIsLoadingMore = false;

    /**
     * Filled from the product response in the same order as the spinner's item names, so a spinner
     * index is also an index into this list.
     */
    List<SubscriberProduct> products;
    List<SubscriberReason> reasons;

    /**
     * Zero-based page number; the search request reads it when it runs rather than taking it as an
     * argument.
     */
    private int curentPageIndex = 0;

    /**
     * Index of the last page, not a count; it is recomputed from totalRecord on each search
     * response.
     */
    private int totalPages = 0;

    /**
     * Both selection indexes use -1 for nothing chosen; choosing a product also sets the reason
     * index back to -1.
     */
    private int productSelectedIndex = -1;
    private int reasonSelectedIndex = -1;
    /**
     * Flag string from the last search response that had records; only the value "1" turns on the
     * SIM-none option on the connect screen.
     */
    private String allowNoneID = null;
    private String mDealerIsdn;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frgmt_ordered_subscriber, container, false);
        editText_phone_number = (EditText) v.findViewById(R.id.editText_phone_number);
        edPin = (EditText) v.findViewById(R.id.edPin);
        Button btnSearch = (Button) v.findViewById(R.id.btn_search);

        spProduct = (MaterialSpinner) v.findViewById(R.id.spProduct);
        spReason = (MaterialSpinner) v.findViewById(R.id.spReason);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.rcSubscriber);
        btnSearch.setOnClickListener(this);

        spProduct.setOnItemSelectedListener(this);
        spReason.setOnItemSelectedListener(this);

        spProduct.setOnTouchListener(this);
        spReason.setOnTouchListener(this);
        init();
        // init must run first because it sets mDealerIsdn, which this product request sends.
        new CallWSAsynTask().execute("2", mDealerIsdn);
        return v;
    }

    private void init() {
        initAdapter();
        initScrollListener();
        // The first stored profile supplies the dealer number sent with every request, so at least
        // one profile must exist here.
        ProfileBean profile = new Profile(getContext()).getAllProfileLst().get(0);
        mDealerIsdn = profile.getIsdn();
    }

    private void initScrollListener() {
        mRecyclerView.addOnScrollListener(new OnScrollToLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // mIsLoadingMore blocks a second page request while one is in flight. Every
                // response clears it in onPostExecute, and a failed page steps the index back.
                // Pages count from 0, so pages are fetched up to and including totalPages.
                if (!mIsLoadingMore && curentPageIndex < totalPages) {
                    ++curentPageIndex;
                    Log.d(CLASS_NAME, "loading items more next page: " + curentPageIndex);
                    loadMore();
                }
            }
        });
    }

    /**
     * Setting the flag before the request keeps onLoadMore from starting another page until
     * onPostExecute clears it.
     */
    private void loadMore() {
        mIsLoadingMore = true;
        // Reuses the current spinner selections and PIN with the number from the last search, so
        // the next page matches the first one's filters.
        String prCode = products.get(spProduct.getSelectedIndex()).productCode;
        String reasonCode = reasons.get((spReason.getSelectedIndex())).code;
        String pinCode = edPin.getText().toString().trim();
        new CallWSAsynTask().execute("1", mIsdn, mDealerIsdn, prCode, reasonCode, pinCode);
    }

    private void initAdapter() {
        mRecyclerView.setHasFixedSize(true);
        subscriberAdapter = new SubscriberAdapter(dataset, this, false);
        mRecyclerView.setAdapter(subscriberAdapter);
    }

    @Override
    public void onClick(View view) {
        new Utils().hideSoftKeyboard(getContext());
        int id = view.getId();
        if (id == R.id.btn_search) {
            mIsdn = editText_phone_number.getText().toString().trim();
            String pinCode = edPin.getText().toString().trim();
            // Without a chosen product or reason its code is empty; the checks below then stop
            // the search.
            String productCode = productSelectedIndex != -1 ? products.get(spProduct.getSelectedIndex()).productCode : "";
            String reasonCode = reasonSelectedIndex != -1 ? reasons.get((spReason.getSelectedIndex())).code : "";

            if (mIsdn.isEmpty()){
                Toast.makeText(getContext(), R.string.please_enter_a_valid_phone_number, Toast.LENGTH_SHORT).show();
            }else if (pinCode.isEmpty()) {
                Toast.makeText(getContext(), R.string.please_enter_a_valid_pin_number, Toast.LENGTH_SHORT).show();
            }else if (productSelectedIndex == -1) {
                Toast.makeText(getContext(), R.string.please_select_a_product, Toast.LENGTH_SHORT).show();
            }else if (reasonSelectedIndex == -1) {
                Toast.makeText(getContext(), R.string.please_select_a_reason, Toast.LENGTH_SHORT).show();
            } else {
                // A new search restarts at page 0, and onPostExecute then replaces the list
                // instead of appending.
                curentPageIndex = 0;
                new CallWSAsynTask().execute("1", mIsdn, mDealerIsdn, productCode, reasonCode, pinCode);
            }
        }else{
            // Any view other than the search button is taken as a result row; the row view must be
            // a direct child of the RecyclerView for getChildViewHolder to find its holder.
            SubscriberAdapter.ItemViewHolder holder = (SubscriberAdapter.ItemViewHolder) mRecyclerView.getChildViewHolder(view);
            String phoneNumber = holder.getPhoneNumber();
            String isdnPrice = holder.getIsdnPrice();
            String productCode = products.get(spProduct.getSelectedIndex()).productCode;
            String productName = products.get(spProduct.getSelectedIndex()).productName;

            String reasonCode = reasons.get((spReason.getSelectedIndex())).code;
            String reasonName = reasons.get((spReason.getSelectedIndex())).name;

            String pinCode = edPin.getText().toString().trim();
            //khoi tao lai CustomerProfile
            CustomerProfile.clear();
            CustomerProfile customerProfile = CustomerProfile.getInstance();
            customerProfile.setProductCode(productCode);
            customerProfile.setReasonCode(reasonCode);
            customerProfile.setPhoneNumber(phoneNumber);
            customerProfile.setIsdnPrice(isdnPrice);
            customerProfile.setPinCode(pinCode);

            // Null-safe: with no allowNoneID from a search response, the connect screen gets
            // false.
            boolean allowSimNone = allowNoneID != null && allowNoneID.equals("1");


            ((SearchSubscriberActivity)getActivity()).goNext(SubscriberConnectFragment.newInstance(productName, reasonName, false, "", allowSimNone));
        }
    }

    @Override
    public void onItemSelected(MaterialSpinner spinner, int position, long id, Object item) {
        Log.d(CLASS_NAME, "position = " + position + ", id = " + id + ", item = " + item);
        // Any spinner change drops the shown results, since they belong to the old selection.
        resetListView();
        switch (spinner.getId()) {
            case R.id.spProduct:
                productSelectedIndex = position;
                reasonSelectedIndex = -1;
                // Picking a product asks for that product's reasons; the reason spinner is
                // refilled when the response arrives.
                new CallWSAsynTask().execute("3", products.get(position).productCode, mDealerIsdn);
                break;
            case R.id.spReason:
                reasonSelectedIndex = position;
                break;
            default:
                break;
        }
    }

    private void resetListView() {
        // Only acts when rows are shown, so page counters and the phone number stay untouched
        // while the list is empty.
        if (dataset != null && !dataset.isEmpty() && dataset.size() > 0){
            curentPageIndex = 0;
            totalPages = 0;
            mIsdn = "";
            dataset.clear();
            subscriberAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the screen to its starting state: inputs, counters, selections and results are
     * cleared and the product list is requested again.
     */
    @Override
    public void resetFragment() {
        editText_phone_number.setText("");
        edPin.setText("");
        curentPageIndex = 0;
        totalPages = 0;
        mIsdn = "";
        productSelectedIndex = -1;
        reasonSelectedIndex = -1;
        dataset.clear();
        subscriberAdapter.notifyDataSetChanged();
        new CallWSAsynTask().execute("2", mDealerIsdn);

        // The reason list is emptied in place and the spinner is expanded and collapsed before a
        // single blank entry is set, so no reason from an earlier product stays visible.
        final List<String> items = spReason.getItems();
        if (items != null)
            items.clear();

        spReason.expand();
        spReason.collapse();

        List<String> rs = new ArrayList<>();
        rs.add("");
        spReason.setItems(rs);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        new Utils().hideSoftKeyboard(getContext());
        // Returning false leaves the touch to the spinner, so it still opens after the keyboard is
        // hidden.
        return false;
    }

    /**
     * Takes the type code and its request values as strings and returns an int status that
     * onPostExecute decodes.
     */
    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {
        private Context context;
        private RequestGatewayWS req;
        private ProgressDialog progressDialog;

        /**
         * Built on the UI thread, so the non-cancellable progress dialog is shown before the
         * request starts and stays up until onPostExecute dismisses it.
         */
        CallWSAsynTask() {
            this.context = getContext();
            this.req = new RequestGatewayWS(context);
            this.progressDialog = new ProgressDialog(context, R.style.MDealerProgressDialog);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            int complete = 0;
            if (Utils.hasConnection(context)) {
                // The type code is parsed only after the connection check, so with no network the
                // result stays 0 whatever the code.
                int type = Integer.parseInt(params[0]);
                try {
                    String WSDL = "https://apigw.example/apigw?wsdl";
                    String METHOD_NAME;
                    String FUNCTION_NAME = CLASS_NAME;
                    String DESCRIPTION = "doInBackground";
                    String params_log = "";
                    switch (type) {
                        case 1:
                            METHOD_NAME = "searchIsdnMobile";
                            req.addParam("token", Login.token);
                            req.addParam("isdn", params[1]);
                            // The page size of 20 is the same value onPostExecute divides by when
                            // it computes totalPages.
                            req.addParam("pageSize", 20);
                            req.addParam("pageNo", curentPageIndex);
                            req.addParam("dealerIsdn", params[2]);
                            req.addParam("productCode", params[3]);
                            req.addParam("reasonCode", params[4]);
                            req.addParam("pinCode", params[5]);
                            // The token and PIN are masked in the logged parameter text while the
                            // other values are logged as sent.
                            params_log = "token: ***," +
                                "isdn: " + params[1] + "," +
                                "pageSize: 20," +
                                "pageNo: " + curentPageIndex + "," +
                                "dealerIsdn: " + params[2] + "," +
                                "productCode: " + params[3] + "," +
                                "reasonCode: " + params[4] + "," +
                                "pinCode: ***";
                            break;
                        case 2:
                            METHOD_NAME = "getListProductPrepaid";
                            req.addParam("token", Login.token);
                            req.addParam("telecomServiceId", "1");
                            req.addParam("groupProduct", "Common");
                            req.addParam("dealerIsdn", params[1]);

                            params_log = "token: ***," +
                                "telecomServiceId: 1," +
                                "groupProduct: Common," +
                                "dealerIsdn: " + params[1];
                            // doInBackground runs off the main thread, so clearing the results is
                            // posted to the RecyclerView to run on the UI thread.
                            mRecyclerView.post(FrgmtOrderedSubscriber.this::resetListView);
                            break;
                        case 3:
                            METHOD_NAME = "getListConnectReasonPrepaid";
                            req.addParam("token", Login.token);
                            req.addParam("productCode", params[1]);
                            String[] param = {"dealerIsdn"};
                            // Each argument from index 2 on takes the name at the same offset in
                            // param; the call from onItemSelected passes exactly one, the dealer
                            // number.
                            for (int i = 2; i < params.length; i++) {
                                req.addParam(param[i - 2], params[i]);
                            }

                            params_log = "token: ***," +
                                "productCode: " + params[1];
                            mRecyclerView.post(FrgmtOrderedSubscriber.this::resetListView);
                            break;
                        default:
                            // An unknown type code still sends the request, with an empty method
                            // name.
                            METHOD_NAME = "";
                            break;
                    }
                    // The request type is folded into the result so onPostExecute knows which call finished
                    complete = type * req.sendRequestWSLog(context, WSDL, METHOD_NAME, FUNCTION_NAME, Login.token, DESCRIPTION, params_log);
                } catch (Exception e) {
                    // -1 tells onPostExecute that the call failed rather than that the network was
                    // missing.
                    complete = -1;
                    Log.e("Error: ", e.toString());
                    new SaveBugLog().logBugByException(context, CLASS_NAME, "doInBackground", e.toString());
                }
            }
            // complete stays 0 when there is no connection, which onPostExecute reports as a
            // connection error; a request that throws gives -1, the web service error.
            return complete;
        }

        @Override
        protected void onPostExecute(Integer complete) {
            super.onPostExecute(complete);
            progressDialog.dismiss();

            try {
                // A positive value means a response arrived; the switch below only matches a case
                // when the send result was 1, so the value equals the type code.
                if (complete > 0) {
                    String errCodeGW = req.getErrorCodeGW();
                    String errCodeWS = req.getErrorCode();
                    String mess = "";

                    // The user message is looked up by the response's message code and falls back
                    // to the server's error description when the lookup gives nothing.
                    String messScr = req.getMessageCode();
                    if (messScr != null)
                        mess = new GetServiceString().getMessage(context, messScr);
                    if (mess == null || mess.equals(""))
                        mess = req.getErrorDecription();

                    // The response counts as success only when both the gateway code and the
                    // service error code are "0".
                    if (errCodeGW != null && errCodeGW.equals("0") &&
                        errCodeWS != null && errCodeWS.equals("0")) {
                        switch (complete) {
                            case 1:
                                String totalRecord = req.getTagVal("totalRecord");
                                // A missing totalRecord is taken as 0 records, which also makes
                                // totalPages 0.
                                int iTotalRecord = totalRecord == null ? 0 : Integer.parseInt(totalRecord);
                                // For example, 45 records gives (45 - 1) / 20 = 2 in integer
                                // division, so totalPages is 2 and pages 0 to 2 can be loaded.
                                totalPages = (int) Math.ceil((iTotalRecord - 1) / 20);
                                ArrayList<SubscriberRecord> records = req.parseXMLToListObject("StockIsdnMobile", SubscriberRecord.class);
                                // Page 0 replaces the old rows, while later pages are appended to
                                // them.
                                if (curentPageIndex == 0 && dataset.size() > 0) {
                                    dataset.clear();
                                    subscriberAdapter.notifyDataSetChanged();
                                }
                                if (records != null && records.size() > 0) {
                                    dataset.addAll(records);
                                    // allowNoneID is only updated from a page that has records, so
                                    // an empty page keeps the previous value.
                                    allowNoneID = req.getTagVal("allowNoneID");
                                    subscriberAdapter.notifyDataSetChanged();
                                }
                                // The server message is shown only when a new search finds
                                // nothing, not when a later page comes back empty.
                                if (iTotalRecord == 0 && !mIsLoadingMore)
                                    Toast.makeText(context, mess, Toast.LENGTH_SHORT).show();

                                // Clearing the flag here means a successful page keeps its index,
                                // since the step-back below only runs while the flag is still set.
                                mIsLoadingMore = false;
                                break;
                            case 2:
                                // The product list is replaced as a whole and the spinner names
                                // are built in the same order, keeping spinner positions and list
                                // indexes aligned.
                                products = req.parseXMLToListObject("product", SubscriberProduct.class);
                                List<String> pr = new ArrayList<>();
                                for (SubscriberProduct p : products) {
                                    pr.add(p.productName);
                                }
                                // When the server returns no products, the spinner is emptied
                                // too, so no old entry can be chosen.
                                if (pr.size() > 0){

                                    final List<String> items = spProduct.getItems();
                                    if (items != null)
                                        items.clear();

                                    spProduct.expand();
                                    spProduct.collapse();
                                }
                                spProduct.setItems(pr);
                                break;

                            case 3:
                                // Reasons are replaced the same way as products, so spReason
                                // positions index into reasons.
                                reasons = req.parseXMLToListObject("reasonConnect", SubscriberReason.class);
                                List<String> rs = new ArrayList<>();
                                for (SubscriberReason r : reasons) {
                                    rs.add(r.name);
                                }
                                // When the server returns no reasons, the spinner is emptied
                                // too, so no old entry can be chosen.
                                if (rs.size() > 0){
                                    final List<String> items = spReason.getItems();
                                    if (items != null)
                                        items.clear();

                                    spReason.expand();
                                    spReason.collapse();
                                }
                                spReason.setItems(rs);
                                break;
                        }
                    } else {
                        // The server's message is shown when there is one and an error code came
                        // back, and a generic web service error otherwise.
                        if (mess != null && !mess.isEmpty() && errCodeWS != null) {
                            if (errCodeWS.equals("3"))
                                AlertDialog.warningDialog(context, mess);
                            else
                                AlertDialog.warningDialog(context, mess);
                        } else {
                            AlertDialog.infoDialog(context, getString(R.string.error_call_webservice));
                        }
                    }
                } else if (complete == 0) {
                    // 0 comes only from doInBackground's connection check failing.
                    AlertDialog.infoDialog(context, getString(R.string.error_connect_internet));
                } else {
                    AlertDialog.infoDialog(context, getString(R.string.error_call_webservice));
                }
            } catch (Exception e) {
                Log.e("Error: ", e.toString());
                new SaveBugLog().logBugByException(context, CLASS_NAME, "onPostExecute", e.toString());
            }
            // The flag is still set only if a load-more request did not finish as a successful
            // search, so the page index goes back and the same page can be requested again on the
            // next scroll.
            if (mIsLoadingMore) {
                curentPageIndex--;
                mIsLoadingMore = false;
            }
        }
    }
}
