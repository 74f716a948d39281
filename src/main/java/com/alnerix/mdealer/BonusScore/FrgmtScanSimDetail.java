/*
 * Shows the SIM serials counted toward one stock code's bonus score over a date range. onCreate
 * reads the stock code and dates from the arguments, takes the dealer number from the first stored
 * profile and starts the web service call at once. onCreateView sets up a RecyclerView whose
 * adapter shares the dataset list. On success the task replaces that list's contents in place,
 * notifies the adapter and shows the row count.
 */
package com.alnerix.mdealer.BonusScore;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.alnerix.mdealer.BO.SimInfo;
import com.alnerix.mdealer.Log.SaveBugLog;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.database.Profile;
import com.alnerix.mdealer.login.Login;
import com.alnerix.mdealer.utils.AlertDialog;
import com.alnerix.mdealer.utils.GetServiceString;
import com.alnerix.mdealer.utils.Utils;
import com.alnerix.ws.RequestGatewayWS;

import java.util.ArrayList;
import java.util.List;

public class FrgmtScanSimDetail extends Fragment implements View.OnClickListener {

    private static final String STOCK_CODE = "STOCK_CODE";
    private static final String FROM_DATE = "FROM_DATE";
    private static final String TO_DATE = "TO_DATE";

    private View viewContainer;
    private TextView tvTotal;
    private SimInfoAdapter simInfoAdapter;
    /**
     * The same list object is handed to SimInfoAdapter, so it must be changed in place, never
     * reassigned, for the view to follow.
     */
    private List<SimInfo> dataset = new ArrayList<>();
    private String stockCode;
    private String fromDate;
    private String toDate;

    public static FrgmtScanSimDetail newInstance(String stockCode, String fromDate, String toDate) {
        FrgmtScanSimDetail frgmt = new FrgmtScanSimDetail();

        Bundle bundle = new Bundle();
        bundle.putString(STOCK_CODE, stockCode);
        bundle.putString(FROM_DATE, fromDate);
        bundle.putString(TO_DATE, toDate);

        frgmt.setArguments(bundle);

        return frgmt;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A view already built is reused, which keeps the loaded rows when coming back from the
        // back stack.
        if (viewContainer != null) {
            return viewContainer;
        }

        viewContainer = inflater.inflate(R.layout.scan_sim_detail, container, false);

        tvTotal = viewContainer.findViewById(R.id.tvTotal);
        RecyclerView rcScanSimDetail = viewContainer.findViewById(R.id.rcScanSimDetail);
        View tvTitle = viewContainer.findViewById(R.id.tvTitle);
        View btnBack = viewContainer.findViewById(R.id.btnBack);

        tvTitle.setOnClickListener(this);
        btnBack.setOnClickListener(this);

        simInfoAdapter = new SimInfoAdapter(dataset);
        rcScanSimDetail.setAdapter(simInfoAdapter);

        return viewContainer;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        if (bundle != null) {
            stockCode = bundle.getString(STOCK_CODE);
            fromDate = bundle.getString(FROM_DATE);
            toDate = bundle.getString(TO_DATE);
        }

        Profile profile = new Profile(getActivity());
        String isdn = profile.getAllProfileLst().get(0).getIsdn();

        // Runs on every onCreate, so a recreated fragment fetches again. Argument order matches
        // doInBackground: id, dealer number, stock code, from date, to date.
        new CallWSAsynTask(getActivity()).execute("1", isdn, stockCode, fromDate, toDate);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvTitle || v.getId() == R.id.btnBack) {
            getActivity().onBackPressed();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {
        private Context context;
        private RequestGatewayWS req;
        private ProgressDialog progress;

        /**
         * Takes the context given at creation, and all dialogs, request logging and navigation in
         * this task use it.
         */
        CallWSAsynTask(Context context) {
            this.context = context;

            // Holds the parameters for the call and then the response that onPostExecute reads.
            req = new RequestGatewayWS(context);

            progress = new ProgressDialog(context);
            progress.setCanceledOnTouchOutside(false);
            progress.setCancelable(true);
            progress.setMessage(getString(R.string.loading));
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... arg0) {
            // Stays 0 without a connection; otherwise the send result times id, and an unknown
            // id or a call that throws gives -id. Above 0 is parsed, 0 reports no connection,
            // below 0 a failed call.
            int result = 0;

            if (Utils.hasConnection(context)) {
                int id = Integer.parseInt(arg0[0]);
                switch (id) {
                    case 1:
                        try {
                            req.addParam("dealerIsdn", arg0[1]);
                            req.addParam("stockModelCode", arg0[2]);
                            req.addParam("fromDate", arg0[3]);
                            req.addParam("toDate", arg0[4]);
                            String logContent = "dealerIsdn: " + arg0[1] + ", stockModelCode: " + arg0[2] + ", fromDate: " + arg0[3] + ", toDate: " + arg0[4];
                            result = req.sendRequestWSLog(context, "https://api.gateway.example/apigw?wsdl", "getreportPointLoyatyDetail", FrgmtScanSimDetail.class.getSimpleName(), Login.token, "doInBackground", logContent) * id;
                        } catch (Exception ex) {
                            Log.e("Error: ", ex.toString());
                            new SaveBugLog().logBugByException(context, FrgmtScanSimDetail.class.getSimpleName(), "doInBackground", ex.toString());
                            result = id * -1;
                        }
                        break;
                    default:
                        result = id * -1;
                        break;
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            try {
                if (result > 0) {
                    String errorCodeGW = req.getErrorCodeGW();
                    String errorCode = req.getErrorCode();
                    String messageCode = req.getMessageCode();
                    GetServiceString getString = new GetServiceString();
                    String message = getString.getMessage(context, messageCode);

                    // Success needs both codes to be "0", and null counts as failure.
                    if (errorCodeGW != null && errorCodeGW.equals("0") && errorCode != null && errorCode.equals("0")) {
                        if (result == 1) {
                            List<SimInfo> simInfos = req.parseXMLToListObject("stockSerialDetail", SimInfo.class);
                            // The total shown is the number of parsed rows, and the old rows are
                            // then replaced by the new ones.
                            tvTotal.setText(String.valueOf(simInfos.size()));
                            dataset.clear();
                            dataset.addAll(simInfos);
                            simInfoAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // Code "06" starts Login with the restart flag but leaves the current
                        // activities open.
                        if (errorCode != null && errorCode.equals("06")) {
                            // truong hop phai login lai
                            Intent intent = new Intent(context, Login.class);
                            intent.putExtra("is restart login", true);
                            context.startActivity(intent);
                        } else if (errorCode != null && errorCode.equals("08")) {
                            AlertDialog.infoDialog(context, getString(R.string.error_getData));
                        } else if (message != null && !message.isEmpty()) {
                            if (errorCode != null && errorCode.equals("3")) {
                                AlertDialog.warningDialog(context, message);
                            } else {
                                AlertDialog.warningDialog(context, message);
                            }
                        } else {
                            // mac dinh hien thi loi khong goi dc web service
                            AlertDialog.warningDialog(context, getString(R.string.error_call_webservice));
                        }
                    }
                } else {
                    if (result == 0) {
                        AlertDialog.warningDialog(context, getString(R.string.error_connect_internet));
                    } else {
                        AlertDialog.warningDialog(context, getString(R.string.error_call_webservice));
                    }
                }
            } catch (Exception ex) {
                Log.e("Error: ", ex.toString());
                new SaveBugLog().logBugByException(context, FrgmtScanSimDetail.class.getSimpleName(), "onPostExecute", ex.toString());
            } finally {
                progress.dismiss();
            }
        }
    }
}
