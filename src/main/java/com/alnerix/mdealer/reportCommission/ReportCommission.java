/*
 * Shows a dealer's commission report for a chosen date range, as a list of rows plus a total sub
 * count and a total amount. Each tab tap sets fromDate and toDate and starts a CallWSAsynTask.
 * That task sends the dealer number and the range to the gateway in the background. In
 * onPostExecute it parses the rows and totals and hands the rows to loadData, which sorts them and
 * binds them through ReportCommissionAdapter. The search icon opens a separate search screen, and
 * onResume shows any results that screen left in SharedData. The tabs, the task and the error
 * paths share fromDate, toDate, lstCustImageAll, clearData and the static act.
 */
package com.alnerix.mdealer.reportCommission;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnerix.mdealer.BO.Commission;
import com.alnerix.mdealer.InternetDetection.ConnectionDetector;
import com.alnerix.mdealer.Log.SaveBugLog;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.common.SharedData;
import com.alnerix.mdealer.home.Home;
import com.alnerix.mdealer.login.Login;
import com.alnerix.mdealer.utils.AlertDialog;
import com.alnerix.mdealer.utils.GetServiceString;
import com.alnerix.mdealer.utils.Utils;
import com.alnerix.ws.RequestGatewayWS;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ReportCommission extends Fragment implements View.OnClickListener {

    private ListView listView_report;

    private TextView tab_textView_today;

    private TextView tab_textView_yesterday;

    private TextView tab_textView_thisMonth;

    private TextView textView_back, total_sub, total_commission;

    private ImageView imageView_back;

    private ImageView imageView_search;

    /**
     * Static so that CallWSAsynTask's constructor and doInBackground can reach the host activity.
     * It is set in onCreateView before the first tab click, which starts the first task.
     */
    public static Activity act;

    private ArrayList<Commission> lstCustImage;

    private ArrayList<Commission> lstCustImageShow;

    private ProgressDialog progressDialog;

    private String progressTitle = "";
    private String ownerType;
    private String data;
    private String imageName;
    ConnectionDetector cd;
    boolean isSearchToday = false;
    boolean isSearchYesterday = false;
    boolean isSearch30days = false;
    private String tempSalePointID = "";
    private String tempStationCode = "";
    /**
     * Range endpoints in the dd/MM/yyyy form of sdf. The tab methods write them on the UI thread
     * just before starting a task, and doInBackground reads them as startDate and endDate.
     */
    private String fromDate = "";
    private String toDate = "";
    private SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
    private String totalSub;
    private String totalCommission;

    /**
     * Rows kept across responses. They are replaced when clearData is true and appended to
     * otherwise, and every error path empties them so the list view clears.
     */
    private ArrayList<Commission> lstCustImageAll = new ArrayList<Commission>();
    /**
     * Chooses replace or append in onPostExecute and decides whether the no-data dialog appears.
     * onPostExecute sets it back to true after each successful load.
     */
    private boolean clearData = true;
    Boolean isInternetPresent = false;
    /**
     * Stays true while the no-internet dialog is open, so repeated checks show only one dialog.
     * For example, the tab click in onCreateView followed by onResume checks twice.
     */
    boolean isOnDailog = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.report_commission, container,
                false);

        cd = new ConnectionDetector(getActivity());
        act = getActivity();
        tab_textView_today = (TextView) root
                .findViewById(R.id.tab_textView_today_commission);
        tab_textView_yesterday = (TextView) root
                .findViewById(R.id.tab_textView_yesterday_commission);
        tab_textView_thisMonth = (TextView) root
                .findViewById(R.id.tab_textView_thisMonth_commission);
        listView_report = (ListView) root
                .findViewById(R.id.listView_report_commission);
        imageView_back = (ImageView) root.findViewById(R.id.imageView_back);
        textView_back = (TextView) root.findViewById(R.id.textView_back);
        imageView_search = (ImageView) root.findViewById(R.id.imageView_search_commission);
        total_sub = (TextView) root.findViewById(R.id.tv_tottal_sub_commission);
        total_commission = (TextView) root.findViewById(R.id.tv_tottal_commission);
        /* listener */
        tab_textView_today.setOnClickListener(this);
        tab_textView_yesterday.setOnClickListener(this);
        tab_textView_thisMonth.setOnClickListener(this);
        imageView_back.setOnClickListener(this);
        textView_back.setOnClickListener(this);
        imageView_search.setOnClickListener(this);
        ownerType = SharedData.getInstance().ownerType;
        // Selecting the today tab through performClick runs the same path as a user tap, so the
        // first report loads as soon as the view is built. act and cd must already be set above
        // for this to work.
        tab_textView_today.performClick();

        return root;
    }


    /**
     * Load dữ liệu
     *
     * @param result
     */
    public void loadData(final List<Commission> result) {
        try {

            // Sorts the given list in place, descending by type and ignoring case: types "A", "c",
            // "B" come out as "c", "B", "A". Callers pass lstCustImageAll or the SharedData search
            // list, so those lists are reordered too.
            Collections.sort(result, new Comparator<Commission>() {
                @Override
                public int compare(final Commission lhs, Commission rhs) {
                    return rhs.getType().compareToIgnoreCase(lhs.getType());

                }
            });

            ReportCommissionAdapter adapter = new ReportCommissionAdapter(
                    getActivity(), R.layout.report_cust_image_adapter, result);
            listView_report.setAdapter(adapter);
            // Scrolls so that the last row, which holds the lowest type after the sort, is in
            // view.
            listView_report.setSelection(listView_report.getCount() - 1);
            adapter.notifyDataSetChanged();

        } catch (Exception e) {
            Log.e("Error: ", e.toString());
            new SaveBugLog().logBugByException(getActivity(), "Report", "loadData", e.toString());
        }

    }


    public void showMessage(String message) {

        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.imageView_search_commission:
                // Cleared before opening the search screen, so that on return onResume finds a
                // non-empty list only if one was stored after this point.
                SharedData.getInstance().reportSearchDataCommission = null;
                Intent intent = new Intent(getActivity(), ReportCommissionSearch.class);
                startActivity(intent);
                break;
            case R.id.imageView_back:
                backPress();
                break;

            // Each tab case highlights its own tab, resets the other two to the unselected colour
            // with black text, then starts the matching load.
            case R.id.tab_textView_today_commission:
				/* select the today tab */

                tab_textView_today
                        .setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_selected));
                tab_textView_yesterday.setBackgroundColor(getResources().getColor(R.color.tab_unselected));
                tab_textView_thisMonth.setBackgroundColor(getResources().getColor(R.color.tab_unselected));
                tab_textView_today.setTextColor(Color.WHITE);
                tab_textView_thisMonth.setTextColor(Color.BLACK);
                tab_textView_yesterday.setTextColor(Color.BLACK);
                getTodayReport();
                break;

            case R.id.tab_textView_yesterday_commission:
				/* select the yesterday tab */
                tab_textView_yesterday
                        .setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_selected));
                tab_textView_today.setBackgroundColor(getResources().getColor(R.color.tab_unselected));
                tab_textView_thisMonth.setBackgroundColor(getResources().getColor(R.color.tab_unselected));
                tab_textView_yesterday.setTextColor(Color.WHITE);
                tab_textView_thisMonth.setTextColor(Color.BLACK);
                tab_textView_today.setTextColor(Color.BLACK);
                getYesterdayReport();
                break;

            case R.id.tab_textView_thisMonth_commission:
				/* select the 30 days tab */
                tab_textView_thisMonth
                        .setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_selected));
                tab_textView_today.setBackgroundColor(getResources().getColor(R.color.tab_unselected));
                tab_textView_yesterday.setBackgroundColor(getResources().getColor(R.color.tab_unselected));
                tab_textView_thisMonth.setTextColor(Color.WHITE);
                tab_textView_yesterday.setTextColor(Color.BLACK);
                tab_textView_today.setTextColor(Color.BLACK);
                get30DaysReport();
                break;

            case R.id.textView_back:
                backPress();
                break;
            default:
                break;
        }

    }

    public void backPress() {

        // Swaps the Home fragment into frame_container in place of this report. The savedBack flag
        // in SharedData is cleared once the commit is queued.
        Home fragment = new Home();
        android.app.FragmentManager ft = getFragmentManager();
        ft.beginTransaction().replace(R.id.frame_container, fragment).commit();
        SharedData.getInstance().savedBack = false;
    }

    /**
     * Range covers only yesterday. On the 1st of a month, Calendar.add rolls back, so both dates
     * are the last day of the previous month. clearData is not touched here; while it is
     * true, new rows replace the old ones.
     */
    public void getYesterdayReport() {

        try {
            if (internet_Detection()) {
                SharedData.getInstance().reportSearchDataCommission = null;
                Calendar calendar = Calendar.getInstance();
                // toDate is formatted after the calendar is moved back, so it is yesterday too.
                calendar.add(Calendar.DATE, -1);
                toDate = sdf.format(calendar.getTime());
                fromDate = sdf.format(calendar.getTime());
                new CallWSAsynTask().execute("1");
            }
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
            new SaveBugLog().logBugByException(getActivity(), "ReportCommission", "getYesterdayReport", e.toString());
        }

    }

    private void getTodayReport() {

        try {
            if (internet_Detection()) {
                // Clearing the stored search result keeps a later onResume from replacing this
                // tab's rows with old search rows.
                SharedData.getInstance().reportSearchDataCommission = null;
                Calendar calendar = Calendar.getInstance();
                toDate = sdf.format(calendar.getTime());
                fromDate = sdf.format(calendar.getTime());
                // Forces replace mode, so today's rows are never appended to rows from an earlier
                // range.
                clearData = true;
                new CallWSAsynTask().execute("1");
            }
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
            new SaveBugLog().logBugByException(getActivity(), "ReportCommission", "getTodayReport", e.toString());
        }

    }

    public void get30DaysReport() {

        try {
            if (internet_Detection()) {
                SharedData.getInstance().reportSearchDataCommission = null;
                Calendar calendar = Calendar.getInstance();
                toDate = sdf.format(calendar.getTime());
                // toDate is taken before the calendar moves, so the range runs from 30 days back
                // up to today, 31 calendar dates in all.
                calendar.add(Calendar.DATE, -30);
                fromDate = sdf.format(calendar.getTime());
                new CallWSAsynTask().execute("1");
            }
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
            new SaveBugLog().logBugByException(getActivity(), "ReportCommission", "get30DaysReport", e.toString());
        }

    }

    /**
     * Returns true only when ConnectionDetector reports a connection. Otherwise, and also when an
     * exception is caught, it returns false. When offline it shows at most one non-cancelable
     * no-internet dialog, which only its OK button closes.
     */
    public boolean internet_Detection() {
        try {
            isInternetPresent = cd.isConnectingToInternet();
            if (isInternetPresent) {
                return true;
            } else {
                if (!isOnDailog) {
                    LovelyStandardDialog dialog = new LovelyStandardDialog(getActivity(), R.style.TintTheme);
                    dialog.setTopColorRes(R.color.main_darker_color)
                            .setIcon(R.drawable.ic_action_about)
                            .setCancelable(false)
                            .setTitle(R.string.notification)
                            .setMessage(R.string.internet_connection_failed)
                            .setPositiveButton(R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    isOnDailog = false;
                                }
                            })
                            .show();
                    // Set after show(), so a second offline check made before OK is pressed skips
                    // the dialog. The OK listener clears it again.
                    isOnDailog = true;
                }
            }
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
            new SaveBugLog().logBugByException(getActivity(), "ReportCommission", "internet_Detection", e.toString());
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        /*Kiểm tra kết nối Internet*/
        internet_Detection();
        // A non-empty list here means the search screen left results. They replace the tab data,
        // and all three tabs are shown unselected because the rows no longer match any tab's
        // range.
        List<Commission> list = SharedData.getInstance().reportSearchDataCommission;
        if (list != null && !list.isEmpty()) {
            loadData(list);

            total_sub.setText(SharedData.getInstance().totalSub);
            // Totals are taken from SharedData as well, not from the last web-service response.
            total_commission.setText(SharedData.getInstance().totalCommission + "$");
            tab_textView_thisMonth.setBackgroundDrawable(getResources().getDrawable(R.color.tab_unselected));
            tab_textView_today.setBackgroundColor(getResources().getColor(R.color.tab_unselected));
            tab_textView_yesterday.setBackgroundColor(getResources().getColor(R.color.tab_unselected));
            tab_textView_thisMonth.setTextColor(Color.BLACK);
            tab_textView_yesterday.setTextColor(Color.BLACK);
            tab_textView_today.setTextColor(Color.BLACK);
        }
    }


    /**
     * Each instance runs one request. The constructor shows a progress dialog on the calling UI
     * thread, doInBackground calls the gateway, and onPostExecute dismisses the dialog and applies
     * the reply. Every tab click builds a new instance, because an AsyncTask can only be executed
     * once.
     */
    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {

        private RequestGatewayWS req;
        private ProgressDialog progress;

        public CallWSAsynTask() {
            // Uses the static act because the task is built from click listeners after
            // onCreateView has set it.
            req = new RequestGatewayWS(act);
            progress = new ProgressDialog(act);
            progress.setCanceledOnTouchOutside(false);
            progress.setCancelable(true);
            progress.setMessage(getString(R.string.loading));
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... options) {

            // 0 = no connection, negative = unknown type or request failed, positive = request result
            int result = 0;

            // Checked again here because the connection can drop between the tab click and the
            // background run. Without a connection, result stays 0.
            boolean hasConnection = Utils.hasConnection(act);
            SharedPreferences sharedPreferences = getActivity()
                    .getSharedPreferences("0", Context.MODE_PRIVATE);

            // The dealer number comes from private preferences; "N/A" is sent if none was stored.
            String dealerIsdn = sharedPreferences.getString("1", "N/A");

            if (hasConnection) {
                // The tab methods always pass "1". Any other value skips the request and gives
                // type * -1, a negative result for positive types.
                int type = Integer.parseInt(options[0]);
                int response = -1;

                if (type == 1) {

                    try {
                        req.addParam("dealerIsdn", dealerIsdn);
                        req.addParam("startDate", fromDate);
                        req.addParam("endDate", toDate);

                        String logRequest = "dealerIsdn:" + dealerIsdn + "," +
                                "startDate:" + fromDate + " ," +
                                "endDate:" + toDate;

                        // Blocks the background thread until the gateway answers. onPostExecute
                        // later reads the error codes and the XML from this same req, so req must
                        // not be replaced between the two.
                        response = req.sendRequestWSLog(
                                getActivity(),
                                "https://apigw.gateway.example/apigw?wsdl",
                                "reportCommission",
                                "ReportCommission",
                                Login.token,
                                "doInBackground",
                                logRequest
                        );
                        // For type 1, result equals the raw response. If the request throws before
                        // this line, result is set to -1 and is reported as a service error.
                        result = type * response;

                    } catch (Exception e) {
                        result = -1;
                        Log.e("Error: ", e.toString());
                        new SaveBugLog().logBugByException(getActivity(), "ReportCommission", "doInBackground", e.toString());
                    }
                } else {
                    result = type * response;
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Dismissed before any branch, so even an exception caught below leaves no spinner
            // showing.
            progress.dismiss();

            try {
                // Only a positive result means the gateway answered. Result 1 is the only positive
                // value that loads rows, so other positive results with success codes leave the
                // screen unchanged.
                if (result > 0) {
                    String errorGW = req.getErrorCodeGW();
                    String errorCode = req.getErrorCode();
                    String messageCode = req.getMessageCode();

                    // Maps the gateway message code to display text; only the warning branch below
                    // uses it.
                    String message = new GetServiceString().getMessage(getActivity(), messageCode);

                    if (errorGW != null && errorGW.equals("0") && errorCode != null && errorCode.equals("0")) {    // ErrorCode=0 => return success
                        if (result == 1) {
                            // Each "commission" element in the reply becomes one Commission row.
                            lstCustImage =
                                    req.parseXMLToListObject("commission", Commission.class);

                            totalSub = req.getTagVal("totalSub");
                            // A total is overwritten only when its tag has text, so an empty or
                            // missing tag keeps the previous total on screen.
                            if (totalSub != null && !"".equals(totalSub))
                                total_sub.setText(totalSub);
                            totalCommission = req.getTagVal("totalAmount");
                            if (totalCommission != null && !"".equals(totalCommission))
                                total_commission.setText(totalCommission + "$");

                            // In replace mode loadData sorts lstCustImage first, and that sorted
                            // order is copied into lstCustImageAll. In append mode the new rows go
                            // after the old ones and the whole list is sorted again.
                            if (clearData) {
                                loadData(lstCustImage);
                                lstCustImageAll.clear();
                                lstCustImageAll.addAll(lstCustImage);
                            } else {
                                lstCustImageAll.addAll(lstCustImage);
                                loadData(lstCustImageAll);
                            }

                            // Reset, so the next response replaces rows unless append mode is set
                            // again before it arrives.
                            clearData = true;
                        }

                    } else {    // ErrorGW # 0 or ErrorCode # 0

                        // Any gateway error empties the rows and both totals before the matching
                        // dialog is chosen.
                        lstCustImageAll.clear();
                        total_sub.setText("");
                        total_commission.setText("");
                        loadData(lstCustImageAll);

                        if ("06".equals(errorCode)) {   // ErrorCode = 06 : restart login
                            // Restarts at Login with the "is restart login" extra. finishAffinity
                            // closes the activities of this task, so Back cannot return here.
                            Intent intent = new Intent(getActivity(), Login.class);
                            intent.putExtra("is restart login", true);
                            getActivity().startActivity(intent);
                            getActivity().finishAffinity();
                        } else if ("08".equals(errorCode)) {    // ErrorCode = 08 : no data
                            // The no-data info dialog appears only in replace mode. In append mode
                            // the earlier rows were already cleared above, and no dialog is shown.
                            if (clearData) {
                                AlertDialog.infoDialog(getActivity(), getString(R.string.error_getData));
                            }
                        } else {    // ErrorCode = Khác :
                            // The service's own text is preferred. When messageCode maps to
                            // nothing, a generic web-service error is shown instead.
                            if (message != null && !message.isEmpty()) {    //Lỗi WS truyền qua message
                                if ("3".equals(errorCode)) {
                                    AlertDialog.warningDialog(getActivity(), message);
                                } else {
                                    AlertDialog.warningDialog(getActivity(), message);
                                }
                            } else {
                                AlertDialog.warningDialog(getActivity(), getString(R.string.error_call_webservice));
                            }
                        }
                    }
                } else {

                    // Empties the list for both connection failures (0) and unsupported request
                    // types or failed requests (negative).
                    lstCustImageAll.clear();
                    loadData(lstCustImageAll);
                    if (result == 0) {
                        AlertDialog.warningDialog(getActivity(), getString(R.string.error_connect_internet));
                    } else {
                        AlertDialog.warningDialog(getActivity(), getString(R.string.error_call_webservice));
                    }

                }

            } catch (Exception e) {
                Log.e("Error: ", e.toString());
                new SaveBugLog().logBugByException(getActivity(), "Report", "onPostExecute", e.toString());
            }
        }
    }

}
