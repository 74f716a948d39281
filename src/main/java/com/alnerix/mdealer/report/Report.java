/*
 * Loads a paged list of customer image records for a chosen date range and opens an image viewer
 * for a tapped row. Each tab click sets fromDate and toDate as dd/MM/yyyy and starts
 * CallWSAsynTask with request type 1. The reply is parsed into CusImage records, kept in
 * lstCustImageAll, and passed to loadData, which sorts them and binds them through
 * ReportCustImageAdapter. Scrolling to the last row while fewer rows are shown than the server's
 * total fetches the next page and appends it. A row tap reaches clickShowImage through the
 * adapter's Handler, which sends request type 2 and hands the returned images to ViewImage through
 * SharedData.
 */
package com.alnerix.mdealer.report;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnerix.mdealer.BO.CusImage;
import com.alnerix.mdealer.BO.Image;
import com.alnerix.mdealer.InternetDetection.ConnectionDetector;
import com.alnerix.mdealer.Log.SaveBugLog;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.common.SharedData;
import com.alnerix.mdealer.home.Home;
import com.alnerix.mdealer.login.Login;
import com.alnerix.mdealer.utils.AlertDialog;
import com.alnerix.mdealer.utils.GetServiceString;
import com.alnerix.mdealer.utils.Utils;
import com.alnerix.mdealer.viewImage.ViewImage;
import com.alnerix.ws.RequestGatewayWS;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Report extends Fragment implements View.OnClickListener {
    private ImageView imageView_back;
    ConnectionDetector cd;
    private ArrayList<CusImage> lstCustImage;
    /**
     * Set in onCreateView before the first task is created, because CallWSAsynTask builds its
     * gateway and progress dialog from this in its field initializers.
     */
    public static Activity act;
    private TextView tv_show_total;
    private TextView tab_textView_today;
    private TextView tab_textView_yesterday;
    private TextView tab_textView_thisMonth;
    private ListView listView_report;
    /**
     * Sorted copy of the list last given to loadData; clickShowImage indexes it with the adapter
     * position, so it must stay in the adapter's order.
     */
    private ArrayList<CusImage> lstCustImageShow;
    private ImageView imageView_search;
    private String progressTitle = "";
    boolean isSearchToday = false;
    boolean isSearchYesterday = false;
    boolean isSearch30days = false;
    private TextView textView_back;
    private String ownerType;
    private String tempSalePointID = "";
    private String tempStationCode = "";
    private String fromDate = "";
    private String toDate = "";
    /**
     * Formats the startDate and endDate strings sent with every report request.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
    /**
     * Server's total record count as text from the "total" tag; while null or empty the scroll
     * listener never fetches more pages.
     */
    private String total;
    /**
     * Rows gathered across all pages of the current range; later pages are appended here and the
     * whole list is rebound.
     */
    private ArrayList<CusImage> lstCustImageAll = new ArrayList<CusImage>();

    /**
     * Page index sent to the server; each tab click resets it to 0 and the scroll listener
     * increments it.
     */
    private int pageNo = 0;
    /**
     * True means the next type-1 reply replaces the list, false means it is appended. The scroll
     * listener sets it to false, and onPostExecute sets it back to true after each successful
     * type-1 reply.
     */
    private boolean clearData = true;
    private ProgressDialog progressDialog;
    Boolean isInternetPresent = false;
    /**
     * Allows only one no-connection dialog at a time; its OK button clears the flag.
     */
    boolean isOnDailog = false;

    private String imageName;
    private String data;

    public Report() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.report_cust_image, container, false);
        cd = new ConnectionDetector(getActivity());
        act = getActivity();
        tab_textView_today = (TextView) v.findViewById(R.id.tab_textView_today);
        tab_textView_yesterday = (TextView) v.findViewById(R.id.tab_textView_yesterday);
        tab_textView_thisMonth = (TextView) v.findViewById(R.id.tab_textView_thisMonth);
        tv_show_total = (TextView) v.findViewById(R.id.tv_show_total);

        listView_report = (ListView) v.findViewById(R.id.listView_report);

        imageView_back = (ImageView) v.findViewById(R.id.imageView_back);
        textView_back = (TextView) v.findViewById(R.id.textView_back);
        imageView_search = (ImageView) v.findViewById(R.id.imageView_search);

        tab_textView_today.setOnClickListener(this);
        tab_textView_yesterday.setOnClickListener(this);
        tab_textView_thisMonth.setOnClickListener(this);
        imageView_back.setOnClickListener(this);
        textView_back.setOnClickListener(this);
        imageView_search.setOnClickListener(this);

        // Fetches the next page only when scrolling stops, a total is known, fewer rows are shown
        // than that total, and the last row is visible. Example: total "45" with 20 rows shown and
        // row 19 visible moves pageNo from 0 to 1 and appends page 1. At 40 rows page 2 is
        // fetched, and at 45 rows nothing more is requested.
        listView_report.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int itCount = listView_report.getCount();
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (total != null && !"".equals(total) && itCount < Integer.parseInt(total)) {
                        if (listView_report.getLastVisiblePosition() >= itCount - 1) {
                            pageNo += 1;
                            clearData = false;
                            new CallWSAsynTask().execute("1", "20", String.valueOf(pageNo), "1");
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        ownerType = SharedData.getInstance().ownerType;
        // Goes through onClick so the first load gets both the today tab styling and the today
        // request.
        tab_textView_today.performClick();

        return v;
    }

    public void showMessage(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        // Each tab resets pageNo to 0, highlights itself, greys the other two and then requests
        // its own date range.
        switch (v.getId()) {
            case R.id.imageView_back:
                backPress();
                break;
            case R.id.imageView_search:
                // Cleared before opening the search screen so onResume shows a list only if
                // reportSearchData is filled again while that screen is open.
                SharedData.getInstance().reportSearchData = null;
                startActivity(new Intent(getActivity(), ReportSearch.class));
                break;
            case R.id.tab_textView_thisMonth:
                pageNo = 0;
                tab_textView_thisMonth.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_selected));
                tab_textView_today.setBackgroundColor(getResources().getColor(R.color.tab_unselected));
                tab_textView_yesterday.setBackgroundColor(getResources().getColor(R.color.tab_unselected));

                tab_textView_thisMonth.setTextColor(Color.WHITE);
                tab_textView_yesterday.setTextColor(Color.BLACK);
                tab_textView_today.setTextColor(Color.BLACK);

                get30DaysReport();
                break;
            case R.id.tab_textView_today:
                pageNo = 0;
                tab_textView_today.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_selected));
                tab_textView_yesterday.setBackgroundColor(getResources().getColor(R.color.tab_unselected));
                tab_textView_thisMonth.setBackgroundColor(getResources().getColor(R.color.tab_unselected));

                tab_textView_today.setTextColor(Color.WHITE);
                tab_textView_thisMonth.setTextColor(Color.BLACK);
                tab_textView_yesterday.setTextColor(Color.BLACK);
                getTodayReport();
                break;
            case R.id.tab_textView_yesterday:
                pageNo = 0;
                tab_textView_yesterday.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_selected));
                tab_textView_today.setBackgroundColor(getResources().getColor(R.color.tab_unselected));
                tab_textView_thisMonth.setBackgroundColor(getResources().getColor(R.color.tab_unselected));

                tab_textView_yesterday.setTextColor(Color.WHITE);
                tab_textView_thisMonth.setTextColor(Color.BLACK);
                tab_textView_today.setTextColor(Color.BLACK);
                getYesterdayReport();
                break;

            case R.id.textView_back:
                backPress();
                break;

            default:
                break;
        }
    }

    /**
     * Swaps this fragment for Home in frame_container and resets SharedData.savedBack.
     */
    public void backPress() {
        Home fragment = new Home();
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.frame_container, fragment)
                .commit();
        SharedData.getInstance().savedBack = false;
    }


    /**
     * params[0] selects the request. "1" asks for a report page, with params[1] as page size and
     * params[2] as page number. "2" asks for image detail, with params[1] as image id and
     * params[2] as the row's isdn. The result is id times the value returned by sendRequestWSLog.
     * onPostExecute uses a case only when the result is exactly 1 or 2, so a case runs only when
     * that call returns 1.
     */
    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {
        private RequestGatewayWS req = new RequestGatewayWS(act);
        /**
         * Created and shown when the task is constructed on the calling thread, before execute;
         * onPostExecute dismisses it whatever the outcome.
         */
        private ProgressDialog progress = new ProgressDialog(act);

        public CallWSAsynTask() {
            progress.setCanceledOnTouchOutside(false);
            progress.setCancelable(true);
            progress.setMessage(getString(R.string.loading));
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            int result = 0;
            boolean hasConnection = Utils.hasConnection(act);
            // The caller's isdn comes from private preferences file "0", key "1", and falls back
            // to "N/A".
            String isdn = getActivity().getSharedPreferences("0", Context.MODE_PRIVATE).getString("1", "N/A");

            if (hasConnection) {
                int id = Integer.parseInt(params[0]);

                try {
                    switch (id) {

                        // thay doi tab
                        case 1:
                            req.addParam("isdn", isdn);
                            req.addParam("pageSize", params[1]);
                            req.addParam("pageNo", params[2]);
                            req.addParam("startDate", fromDate);
                            req.addParam("endDate", toDate);

                            String mLog1 = "isdn:" + isdn + " ,pageSize:" + params[1] + " ,pageNo:" + params[2] + " ,startDate:" + fromDate + " ,endDate:" + toDate;
                            result = id * req.sendRequestWSLog(getActivity(), "https://apigw.gateway.example/apigw?wsdl", "reportDetail", "Report", Login.token, "doInBackground", mLog1);
                            break;
                        // show image
                        case 2:
                            req.addParam("isdn", isdn);
                            req.addParam("cusImageId", params[1]);
                            req.addParam("isdnImage", params[2]);
                            req.addParam("token", Login.token);

                            String mLog2 = "isdn:" + isdn + " ,cusImageId:" + params[1] + " ,isdnImage:" + params[2];

                            result = id * req.sendRequestWSLog(getActivity(), "https://apigw.gateway.example/apigw?wsdl", "viewImageDetail", "Report", Login.token, "doInBackground", mLog2);
                            break;
                        // unknown request type, no call made
                        default:
                            // Unknown request types make no call and give a negative result, which
                            // onPostExecute reports as a web service error. For example, id 3
                            // returns -3.
                            result = id * -1;
                            break;
                    }

                } catch (Exception e) {
                    // An exception is thrown before result is assigned, so result stays 0 and
                    // onPostExecute shows the no-internet message.
                    Log.e("Error: ", e.toString());
                    new SaveBugLog().logBugByException(getActivity(), "Report", "doInBackground", e.toString());
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            progress.dismiss();
            try {
                // A positive result only means the call completed; the payload is used only when
                // both the gateway code and the error code are "0".
                if (result > 0) {
                    String rqSerErrorCode = req.getErrorCodeGW();
                    String errorCode = req.getErrorCode();
                    String cause = req.getMessageCode();
                    String strResultMessage = "";
                    strResultMessage = new GetServiceString().getMessage(getActivity(), cause);

                    if (rqSerErrorCode != null && rqSerErrorCode.equals("0")
                            && errorCode != null && errorCode.equals("0")) {

                        switch (result) {
                            // get data report
                            case 1:

                                lstCustImage = req.parseXMLToListObject("custImage", CusImage.class);
                                // The total label is updated only when a total is returned, so an
                                // empty tag leaves the previous figure on screen.
                                total = req.getTagVal("total");
                                if (total != null && !"".equals(total)) {
                                    tv_show_total.setText(getResources().getString(R.string.total) + " " + total);
                                }

                                // A replacing load binds the new page and then makes it the
                                // accumulated list. An append adds the page to the accumulated
                                // list and rebinds all rows. Example: 20 rows plus a page of 20
                                // rebinds 40 rows.
                                if (clearData) {
                                    loadData(lstCustImage);
                                    lstCustImageAll.clear();
                                    lstCustImageAll.addAll(lstCustImage);
                                } else {
                                    lstCustImageAll.addAll(lstCustImage);
                                    loadData(lstCustImageAll);
                                }
                                clearData = true;
                                break;

                            case 2:

                                // Images are handed to ViewImage through SharedData.imageItems. An
                                // empty or missing list opens nothing and is only logged.
                                ArrayList<Image> lstData = req.parseXMLToListObjectImage("data", Image.class);

                                if (lstData != null && !lstData.isEmpty()) {
                                    Log.d("Report", "lstData: " + lstData.size());

                                    for (int i = 0; i < lstData.size(); i++) {
                                        Log.d("Report", "lstData: " + lstData.get(i).getData());
                                    }

                                    SharedData.getInstance().imageItems = lstData;
                                    Intent viewImg = new Intent(Report.this.getActivity(), ViewImage.class);
                                    startActivity(viewImg);
                                } else {
                                    Log.d("Report", "lstData: empty");
                                }
                                break;
                        }
                    } else {
                        // Any non-zero code empties the list and shows a total of 0 before the
                        // message is chosen.
                        lstCustImageAll.clear();
                        tv_show_total.setText(getResources().getString(R.string.total) + " 0");
                        loadData(lstCustImageAll);
                        // "06" reopens Login with the restart extra, and finishAffinity closes
                        // this task's activities.
                        if ("06".equals(errorCode)) {
                            Intent intent = new Intent(getActivity(), Login.class);
                            intent.putExtra("is restart login", true);
                            getActivity().startActivity(intent);
                            getActivity().finishAffinity();
                        } else if ("08".equals(errorCode)) {
                            // The "08" dialog appears only for a replacing load; a failed append
                            // from scrolling leaves clearData false and shows nothing.
                            if (clearData) {
                                AlertDialog.infoDialog(getActivity(), getString(R.string.error_getData));
                            }
                        } else if (strResultMessage != null && !strResultMessage.isEmpty()) {
                            if ("3".equals(errorCode)) {
                                AlertDialog.warningDialog(getActivity(), strResultMessage);
                            } else {
                                AlertDialog.warningDialog(getActivity(), strResultMessage);
                            }
                        } else {
                            AlertDialog.warningDialog(getActivity(), getString(R.string.error_call_webservice));
                        }
                    }
                } else {
                    // Result 0 means no connection or an exception in doInBackground; a negative
                    // result means an unknown request type.
                    lstCustImageAll.clear();
                    tv_show_total.setText(getResources().getString(R.string.total) + " 0");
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


    /**
     * Sorts the given list in place, newest first, by comparing createDate text while ignoring
     * case. The order is therefore lexical on that text. Callers' lists such as lstCustImageAll or
     * the search data are reordered too. Any exception, such as a null createDate, is logged and
     * leaves the list view unchanged.
     */
    public void loadData(List<CusImage> lst) {
        try {
            Collections.sort(lst, new Comparator<CusImage>() {
                @Override
                public int compare(CusImage lhs, CusImage rhs) {
                    return rhs.getCreateDate().compareToIgnoreCase(lhs.getCreateDate());
                }
            });
            // A new adapter is built on every call and shares this fragment's clickShowImage
            // handler.
            ReportCustImageAdapter adapter = new ReportCustImageAdapter(getActivity(), R.layout.report_cust_image_adapter, lst, clickShowImage);
            listView_report.setAdapter(adapter);
            // Selecting the last row keeps the view at the bottom after the new adapter is set, so
            // an appended page stays in view.
            listView_report.setSelection(listView_report.getCount() - 1);

            // The copy is taken after sorting, so the positions the adapter reports point to the
            // same records here.
            lstCustImageShow = new ArrayList<CusImage>();
            lstCustImageShow.addAll(lst);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
            new SaveBugLog().logBugByException(getActivity(), "Report", "loadData", e.toString());
        }

    }

    /**
     * The handler is created as a field, so it uses the looper of the thread that builds the
     * fragment. msg.arg1 carries the tapped row position from ReportCustImageAdapter.showImage.
     * Any exception, such as a position outside lstCustImageShow, is logged and the tap is
     * dropped.
     */
    private Handler clickShowImage = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                CusImage s = lstCustImageShow.get(msg.arg1);
                imageName = s.getId();
                // Request type 2 sends the record's id as cusImageId and its isdn as isdnImage.
                new CallWSAsynTask().execute("2", imageName, s.getIsdn());
            } catch (Exception e) {
                Log.e("Error: ", e.toString());
                new SaveBugLog().logBugByException(getActivity(), "Report", "clickShowImage", e.toString());
            }
            return true;
        }
    });

    // Lay bao cao trong ngay hom qua
    public void getYesterdayReport() {
        try {
            // Nothing is requested while offline; internet_Detection shows the dialog instead.
            if (internet_Detection()) {
                // Cleared so onResume does not replace this tab's list with old search results.
                SharedData.getInstance().reportSearchData = null;
                Calendar cal = Calendar.getInstance();
                // Moving back one day before formatting makes both bounds yesterday's date.
                cal.add(Calendar.DATE, -1);
                toDate = sdf.format(cal.getTime());
                // The range covers only the day before, in dd/MM/yyyy.
                fromDate = sdf.format(cal.getTime());
                new CallWSAsynTask().execute("1", "20", String.valueOf(pageNo), "1");
            }
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
            new SaveBugLog().logBugByException(getActivity(), "Report", "getYesterdayReport", e.toString());
        }
    }

    /**
     * Both bounds are today's date, so the server is asked for a single day.
     */
    private void getTodayReport() {
        try {
            if (internet_Detection()) {
                SharedData.getInstance().reportSearchData = null;
                Calendar cal = Calendar.getInstance();
                toDate = sdf.format(cal.getTime());
                fromDate = sdf.format(cal.getTime());
                // Forces the reply to replace any rows left from an earlier range.
                clearData = true;
                new CallWSAsynTask().execute("1", "20", String.valueOf(pageNo));
            }
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
            new SaveBugLog().logBugByException(getActivity(), "Report", "getTodayReport", e.toString());
        }
    }

    // Lay bao cao 30 ngay gan day
    public void get30DaysReport() {
        // toDate is formatted before the calendar moves back 30 days for fromDate. Calendar.add
        // carries into earlier months and years, so a start on the 5th lands in the previous
        // month.
        try {
            if (internet_Detection()) {
                SharedData.getInstance().reportSearchData = null;
                Calendar cal = Calendar.getInstance();
                toDate = sdf.format(cal.getTime());
                cal.add(Calendar.DATE, -30);
                fromDate = sdf.format(cal.getTime());

                new CallWSAsynTask().execute("1", "20", String.valueOf(pageNo));
            }
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
            new SaveBugLog().logBugByException(getActivity(), "Report", "get30DaysReport", e.toString());
        }
    }

    /**
     * Returns true only when connected. Otherwise it shows one non-cancelable dialog and returns
     * false; an exception also returns false.
     */
    public boolean internet_Detection() {
        try {
            isInternetPresent = cd.isConnectingToInternet();
            if (isInternetPresent) {
                return true;
            } else {
                if (!isOnDailog) {
                    LovelyStandardDialog dialog = new LovelyStandardDialog(getActivity(), R.style.TintTheme)
                            .setTopColorRes(R.color.main_darker_color)
                            .setIcon(R.drawable.ic_action_about)
                            .setCancelable(false)
                            .setTitle(R.string.notification)
                            .setMessage(R.string.internet_connection_failed)
                            .setPositiveButton(R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    isOnDailog = false;
                                }
                            });
                    dialog.show();
                    isOnDailog = true;
                }
            }
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
            new SaveBugLog().logBugByException(getActivity(), "Report", "internet_Detection", e.toString());
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called only for its dialog; the returned value is ignored here.
        internet_Detection();
        List<CusImage> lstData = SharedData.getInstance().reportSearchData;
        // Search results take over the list. The total becomes their count, and all three tabs are
        // shown unselected because no tab range applies.
        if (lstData != null && !lstData.isEmpty()) {
            loadData(lstData);
            tv_show_total.setText(getResources().getString(R.string.total) + " " + lstData.size());
            tab_textView_thisMonth.setBackgroundDrawable(getResources().getDrawable(R.color.tab_unselected));
            tab_textView_today.setBackgroundColor(getResources().getColor(R.color.tab_unselected));
            tab_textView_yesterday.setBackgroundColor(getResources().getColor(R.color.tab_unselected));

            tab_textView_thisMonth.setTextColor(Color.BLACK);
            tab_textView_yesterday.setTextColor(Color.BLACK);
            tab_textView_today.setTextColor(Color.BLACK);
        }
    }
}
