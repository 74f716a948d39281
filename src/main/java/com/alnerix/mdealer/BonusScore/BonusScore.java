/*
 * Shows a dealer's loyalty bonus-score report for a chosen date range: totals for last year, this
 * year and overall, a rank icon for each year, and a list of stock models with their scores. Each
 * tab, and the initial load, sets fromDate and toDate and then runs CallWSAsynTask. The task calls
 * the gateway in the background, and its onPostExecute fills the summary views and the shared
 * listStockSerial that BonusScoreAdapter draws. The search screen sends back results through
 * onSearchResult instead. The stored range is passed on to the search and detail screens.
 */
package com.alnerix.mdealer.BonusScore;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.alnerix.mdealer.BO.ProfileBean;
import com.alnerix.mdealer.BO.StockSerial;
import com.alnerix.mdealer.Log.SaveBugLog;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.common.SharedData;
import com.alnerix.mdealer.database.Profile;
import com.alnerix.mdealer.home.Home;
import com.alnerix.mdealer.login.Login;
import com.alnerix.mdealer.utils.AlertDialog;
import com.alnerix.mdealer.utils.DateTimeUtils;
import com.alnerix.mdealer.utils.GetServiceString;
import com.alnerix.mdealer.utils.Utils;
import com.alnerix.ws.RequestGatewayWS;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Fragment that acts as click listener for its own views, as the row-detail callback for
 * BonusScoreAdapter, and as the result callback for FrgmtBonusScoreSearch.
 */
public class BonusScore extends Fragment implements View.OnClickListener, BonusScoreAdapter.BonusScoreItem, FrgmtBonusScoreSearch.IBonusScoreSearchCB {

    private Activity act;
    private View rootView;

    /**
     * Read from the first stored profile in onCreateView and sent with every report request.
     */
    private String dealerIsdn;
    private TextView tabToday;
    private TextView tabYesterday;
    private TextView tabMonth;
    /**
     * Current report range in dd/MM/yyyy form, set by each tab fetch or by onSearchResult. It is
     * reused when opening the search or detail screens.
     */
    private String fromDate;
    private String toDate;
    private View btnSearch;
    private TextView tvTotalStockSerial;
    private TextView tvExistLastYear;
    private TextView tvScoreThisYear;
    private TextView tvTotalScore;
    private BonusScoreAdapter bonusScoreAdapter;
    /**
     * The adapter holds this same list instance, so it is only ever cleared and refilled in place,
     * followed by notifyDataSetChanged. Replacing the reference would leave the adapter drawing
     * the old list.
     */
    private List<StockSerial> listStockSerial = new ArrayList<>();

    /**
     * Lowercase rank names that setIconRank compares against after lowercasing the server value.
     */
    private String SILVER = "silver";
    private String GOLD = "gold";
    private String DIAMOND = "diamond";
    private String PLATINUM = "platinum";
    private ImageView ivRankLastYear;
    private ImageView ivRankThisYear;
    private TextView tvRankLastYear;
    private TextView tvRankThisYear;

    public BonusScore() {

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // The fragment instance keeps its view when it comes back from the back stack after search
        // or detail. Returning the cached view skips re-inflating and re-fetching, so the last
        // shown results stay on screen.
        if (rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.bonus_score, parent, false);
        act = getActivity();
        tabToday = (TextView) rootView.findViewById(R.id.tab_today);
        tabYesterday = (TextView) rootView.findViewById(R.id.tab_this_week);
        tabMonth = (TextView) rootView.findViewById(R.id.tab_30days_ago);
        RecyclerView listView = (RecyclerView) rootView.findViewById(R.id.listView_report_bonus_score);
        ImageView imageBack = (ImageView) rootView.findViewById(R.id.imageView_back);
        TextView textBack = (TextView) rootView.findViewById(R.id.textView_back);
        tvTotalStockSerial = (TextView) rootView.findViewById(R.id.tvTotalStockSerial);
        tvExistLastYear = (TextView) rootView.findViewById(R.id.tvExistLastYear);
        tvScoreThisYear = (TextView) rootView.findViewById(R.id.tvScoreThisYear);
        tvTotalScore = (TextView) rootView.findViewById(R.id.tvTotalScore);
        btnSearch = rootView.findViewById(R.id.btnSearch);
        ivRankThisYear = (ImageView) rootView.findViewById(R.id.ivRankThisYear);
        ivRankLastYear = (ImageView) rootView.findViewById(R.id.ivRankLastYear);
        tvRankLastYear = (TextView) rootView.findViewById(R.id.tvRankLastYear);
        tvRankThisYear = (TextView) rootView.findViewById(R.id.tvRankThisYear);

        btnSearch.setOnClickListener(this);
        tabToday.setOnClickListener(this);
        tabYesterday.setOnClickListener(this);
        tabMonth.setOnClickListener(this);
        imageBack.setOnClickListener(this);
        textBack.setOnClickListener(this);

        // Rank icons stay hidden and totals read "0" until a response arrives.
        ivRankThisYear.setVisibility(View.GONE);
        ivRankLastYear.setVisibility(View.GONE);
        tvExistLastYear.setText(String.format(getResources().getString(R.string.exist_of_last_year_s), "0"));
        tvScoreThisYear.setText(String.format(getResources().getString(R.string.score_of_this_year_s), "0"));
        tvTotalScore.setText(String.format(getResources().getString(R.string.total_s), "0"));

        Profile p = new Profile(getActivity());
        List<ProfileBean> profileLst = p.getAllProfileLst();
        // Requires at least one stored profile; an empty list makes get(0) throw an
        // IndexOutOfBoundsException.
        dealerIsdn = profileLst.get(0).getIsdn();

        // Starts today's fetch before the adapter exists below. This is fine because onPostExecute
        // runs later on the main thread, after onCreateView has returned and bonusScoreAdapter is
        // set.
        tabToday.performClick();

        bonusScoreAdapter = new BonusScoreAdapter(this, listStockSerial);
        listView.setAdapter(bonusScoreAdapter);
        return rootView;

    }

    public void showMessage(String msg) {
        Toast.makeText(act, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        // Each tab highlights itself, greys the other two, then recomputes the range and fetches.
        // The tab_this_week view is held in tabYesterday.
        switch (v.getId()) {
            case R.id.tab_today:
                tabToday.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_selected));
                tabYesterday.setBackgroundColor(getResources().getColor(R.color.tab_unselected));
                tabMonth.setBackgroundColor(getResources().getColor(R.color.tab_unselected));
                tabToday.setTextColor(Color.WHITE);
                tabMonth.setTextColor(Color.BLACK);
                tabYesterday.setTextColor(Color.BLACK);
                fetchTodayReport();
                break;
            case R.id.tab_this_week:
                tabYesterday.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_selected));
                tabToday.setBackgroundColor(getResources().getColor(R.color.tab_unselected));
                tabMonth.setBackgroundColor(getResources().getColor(R.color.tab_unselected));
                tabYesterday.setTextColor(Color.WHITE);
                tabMonth.setTextColor(Color.BLACK);
                tabToday.setTextColor(Color.BLACK);
                fetchThisWeekReport();
                break;
            case R.id.tab_30days_ago:
                tabMonth.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_selected));
                tabToday.setBackgroundColor(getResources().getColor(R.color.tab_unselected));
                tabYesterday.setBackgroundColor(getResources().getColor(R.color.tab_unselected));
                tabMonth.setTextColor(Color.WHITE);
                tabYesterday.setTextColor(Color.BLACK);
                tabToday.setTextColor(Color.BLACK);
                fetch30DaysAgoReport();
                break;
            case R.id.btnSearch:
                doSearchBonusScore();
                break;
            case R.id.imageView_back:
            case R.id.textView_back:
                backPress();
                break;
        }
    }

    /**
     * Opens the search screen with the current range, passing this fragment as the result
     * callback. It is added to the back stack so that back returns here, with the cached view
     * intact.
     */
    private void doSearchBonusScore() {
        Fragment frgmt = FrgmtBonusScoreSearch.newInstance(this, fromDate, toDate);
        getFragmentManager().beginTransaction()
                .replace(R.id.frame_container, frgmt).addToBackStack(null).commit();
    }

    /**
     * Replaces this screen with Home without adding to the back stack, and clears the shared
     * savedBack flag.
     */
    public void backPress() {
        Home mFragment = new Home();
        FragmentManager mFragmentManager = getFragmentManager();
        mFragmentManager.beginTransaction().replace(R.id.frame_container, mFragment).commit();
        SharedData.getInstance().savedBack = false;
    }

    /**
     * Today only: fromDate and toDate are the same day.
     */
    private void fetchTodayReport() {
        try {
            Date date = new Date();
            fromDate = DateTimeUtils.convertDateToString(date, "dd/MM/yyyy");
            toDate = fromDate;
            new CallWSAsynTask().execute("1", dealerIsdn, fromDate, toDate);
        } catch (Exception ex) {
            Log.e("Error: ", ex.toString());
            SaveBugLog saveBugLog = new SaveBugLog();
            saveBugLog.logBugByException(act, BonusScore.class.getSimpleName(), "getYesterdayReport", ex.toString());
        }
    }

    /**
     * Range runs from the Monday of the current week up to today. For example, on a Thursday
     * fromDate is the Monday three days earlier. toDate is formatted before the calendar is moved
     * back, so it stays today.
     */
    private void fetchThisWeekReport() {
        try {
            Calendar today = Calendar.getInstance();
            today.setTime(new Date());
            today.setFirstDayOfWeek(Calendar.MONDAY);
            toDate = DateTimeUtils.convertDateToString(today.getTime(), "dd/MM/yyyy");
            today.set(Calendar.DAY_OF_WEEK, today.getFirstDayOfWeek());
            fromDate = DateTimeUtils.convertDateToString(today.getTime(), "dd/MM/yyyy");
            new CallWSAsynTask().execute("1", dealerIsdn, fromDate, toDate);
        } catch (Exception ex) {
            Log.e("Error: ", ex.toString());
            SaveBugLog saveBugLog = new SaveBugLog();
            saveBugLog.logBugByException(act, BonusScore.class.getSimpleName(), "getYesterdayReport", ex.toString());
        }
    }

    /**
     * Range ends today and starts 30 days earlier. For example, on the 31st of a 31-day month,
     * fromDate is the 1st of that month.
     */
    public void fetch30DaysAgoReport() {
        try {
            Calendar today = Calendar.getInstance();
            today.setTime(new Date());
            toDate = DateTimeUtils.convertDateToString(today.getTime(), "dd/MM/yyyy");
            today.add(Calendar.DATE, -30);
            fromDate = DateTimeUtils.convertDateToString(today.getTime(), "dd/MM/yyyy");
            new CallWSAsynTask().execute("1", dealerIsdn, fromDate, toDate);
        } catch (Exception ex) {
            Log.e("Error: ", ex.toString());
            SaveBugLog saveBugLog = new SaveBugLog();
            saveBugLog.logBugByException(act, BonusScore.class.getSimpleName(), "getYesterdayReport", ex.toString());
        }
    }

    /**
     * Opens the detail screen for one stock model, limited to the range currently shown.
     */
    @Override
    public void onBonusScoreClick(String stockModelCode) {
        Fragment frgmt = FrgmtScanSimDetail.newInstance(stockModelCode, fromDate, toDate);
        getFragmentManager().beginTransaction()
                .replace(R.id.frame_container, frgmt).addToBackStack(null).commit();
    }

    /**
     * Applies results chosen on the search screen without another request here. The range is
     * custom and matches no tab, so all three tabs are shown unselected. The dates are stored so
     * that later detail and search screens use the searched range.
     */
    @Override
    public void onSearchResult(String fromDate, String toDate, String totalLast, String totalThisYear, String totalScore, List<StockSerial> listStockSerial, String rankThisYear, String rankLastYear) {
        setIconRank(rankLastYear, ivRankLastYear);
        setIconRank(rankThisYear, ivRankThisYear);
        tvRankThisYear.setText("(" + rankThisYear + ")");
        tvRankLastYear.setText("(" + rankLastYear + ")");
        tvExistLastYear.setText(String.format(getResources().getString(R.string.exist_of_last_year_s), totalLast));
        tvScoreThisYear.setText(String.format(getResources().getString(R.string.score_of_this_year_s), totalThisYear));
        tvTotalScore.setText(String.format(getResources().getString(R.string.total_s), totalScore));

        // Sums each row's total. A non-numeric total stops the loop, leaving the partial sum:
        // totals "3", "x", "5" show 3.
        int totalStockSerial = 0;
        try {
            for (StockSerial stockSerial : listStockSerial) {
                totalStockSerial += Integer.parseInt(stockSerial.getTotal());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.tvTotalStockSerial.setText(String.valueOf(totalStockSerial));
        this.listStockSerial.clear();
        this.listStockSerial.addAll(listStockSerial);
        bonusScoreAdapter.notifyDataSetChanged();

        tabYesterday.setTextColor(Color.BLACK);
        tabMonth.setTextColor(Color.BLACK);
        tabToday.setTextColor(Color.BLACK);
        tabToday.setBackgroundColor(getResources().getColor(R.color.tab_unselected));
        tabYesterday.setBackgroundColor(getResources().getColor(R.color.tab_unselected));
        tabMonth.setBackgroundColor(getResources().getColor(R.color.tab_unselected));

        this.fromDate = fromDate;
        this.toDate = toDate;
    }

    /**
     * One-shot request for the report. params are {work code, dealerIsdn, fromDate, toDate}, and
     * only work code "1" sends a request. The result code decides what onPostExecute shows.
     */
    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {
        private ProgressDialog progress = null;
        private RequestGatewayWS req = new RequestGatewayWS(act);

        CallWSAsynTask() {
            // The progress dialog appears when the task is constructed on the main thread, before
            // execute is called. Back can close it, but a touch outside cannot.
            progress = new ProgressDialog(act);
            progress.setCanceledOnTouchOutside(false);
            progress.setCancelable(true);
            progress.setMessage(getString(R.string.loading));
            progress.show();
        }

        // Returns 0 without connection, -1 when the request throws, otherwise work * request result
        @Override
        protected Integer doInBackground(String... params) {
            if (Utils.hasConnection(act)) {
                // params[0] must be numeric; here it is always "1". Any other value skips the
                // request and returns work * -1.
                int work = Integer.parseInt(params[0]);
                int resTmp = -1;
                int res = 0;
                switch (work) {
                    case 1:
                        try {
                            req.addParam("dealerIsdn", params[1]);
                            req.addParam("fromDate", params[2]);
                            req.addParam("toDate", params[3]);
                            String info = "dealerIsdn: " + params[1] + ", fromDate: " + params[2]
                                    + ", toDate: " + params[3];
                            resTmp = req.sendRequestWSLog(act,
                                    "https://apigw.dealer-gateway.example/apigw?wsdl", "getreportPointLoyaty",
                                    BonusScore.class.getSimpleName(), Login.token,
                                    "doInBackground", info);
                            // With work fixed at 1, res carries the request result unchanged, so
                            // its sign drives onPostExecute.
                            res = work * resTmp;
                        } catch (Exception e) {
                            res = -1;
                            Log.e("Error: ", e.toString());
                            SaveBugLog saveBugLog = new SaveBugLog();
                            saveBugLog.logBugByException(act, BonusScore.class.getSimpleName(), "doInBackground", e.toString());
                        }
                        break;
                    default:
                        res = work * resTmp;
                        break;
                }
                return res;
            } else {
                return 0;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            progress.dismiss();
            try {
                // A positive result means the request ran. Zero is reported as no connection and
                // any negative value as a webservice error.
                if (result > 0) {
                    String wscode = req.getErrorCodeGW();
                    String wscodeImm = req.getErrorCode();
                    String resTmp = req.getMessageCode();
                    GetServiceString srv = new GetServiceString();
                    String str = srv.getMessage(act, resTmp);
                    String totalLast = req.getTagVal("totalLastYear");
                    String totalThisYear = req.getTagVal("totalThisYear");
                    String totalScore = req.getTagVal("totalScore");

                    String rankThisYear = req.getTagVal("rankingThisYear");
                    String rankLastYear = req.getTagVal("rankingLastYear");

                    // Rank icons are set only when both ranks are present; otherwise both are
                    // hidden.
                    if (rankLastYear != null && rankThisYear != null) {
                        setIconRank(rankLastYear, ivRankLastYear);
                        setIconRank(rankThisYear, ivRankThisYear);

                        tvRankThisYear.setText("(" + rankThisYear + ")");
                        tvRankLastYear.setText("(" + rankLastYear + ")");
                    } else {
                        ivRankLastYear.setVisibility(View.GONE);
                        ivRankThisYear.setVisibility(View.GONE);
                    }

                    // Missing total tags fall back to "0".
                    tvExistLastYear.setText(String.format(getResources().getString(R.string.exist_of_last_year_s),
                            totalLast == null ? "0" : totalLast));
                    tvScoreThisYear.setText(String.format(getResources().getString(R.string.score_of_this_year_s),
                            totalThisYear == null ? "0" : totalThisYear));
                    tvTotalScore.setText(String.format(getResources().getString(R.string.total_s),
                            totalScore == null ? "0" : totalScore));

                    // Cleared before the code check, so on an error response the list is empty
                    // when notifyDataSetChanged runs.
                    listStockSerial.clear();

                    // Rows are parsed only when both the gateway code and the inner code equal
                    // "0".
                    if (wscode != null && wscode.equals("0") && wscodeImm != null && wscodeImm.equals("0")) {
                        switch (result) {
                            case 1:
                                ArrayList<StockSerial> _listSaleInfor = (ArrayList<StockSerial>) req.parseXMLToListObject("stockSerial", StockSerial.class);
                                listStockSerial.addAll(_listSaleInfor);

                                int totalStockSerial = 0;
                                try {
                                    for (StockSerial stockSerial : listStockSerial) {
                                        totalStockSerial += Integer.parseInt(stockSerial.getTotal());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                tvTotalStockSerial.setText(String.valueOf(totalStockSerial));
                                break;
                        }
                    } else {
                        tvTotalStockSerial.setText("0");
                        // Inner code "06" sends the user to Login flagged as a restart and closes
                        // all activities in this task. Code "08" shows an info dialog. Any other
                        // code shows the server message text, or a generic error when that text is
                        // empty.
                        if (wscodeImm != null && wscodeImm.equals("06")) {
                            Intent intent = new Intent(act, Login.class);
                            intent.putExtra("is restart login", true);
                            act.startActivity(intent);
                            act.finishAffinity();
                        } else if (wscodeImm != null && wscodeImm.equals("08")) {
                            AlertDialog.infoDialog(act, getString(R.string.error_getData));
                        } else if (str != null && !str.isEmpty()) {
                            if (wscodeImm != null && wscodeImm.equals("3"))
                                AlertDialog.warningDialog(act, str);
                            else AlertDialog.warningDialog(act, str);
                        } else {
                            AlertDialog.warningDialog(act, getString(R.string.error_call_webservice));
                        }
                    }

                    bonusScoreAdapter.notifyDataSetChanged();
                } else {
                    ivRankLastYear.setVisibility(View.GONE);
                    ivRankThisYear.setVisibility(View.GONE);
                    if (result == 0) {
                        AlertDialog.warningDialog(act, getString(R.string.error_connect_internet));
                    } else {
                        AlertDialog.warningDialog(act, getString(R.string.error_call_webservice));
                    }
                }
            } catch (Exception ex) {
                ivRankLastYear.setVisibility(View.GONE);
                ivRankThisYear.setVisibility(View.GONE);
                Log.e("Error: ", ex.toString());
                SaveBugLog saveBugLog = new SaveBugLog();
                saveBugLog.logBugByException(act, BonusScore.class.getSimpleName(), "onPostExecute", ex.toString());
            }
        }
    }

    /**
     * Matches the rank without regard to case; any unknown value gets the member icon. It makes
     * both rank icons visible whichever view is passed, and calling it with a null rank throws.
     */
    private void setIconRank(String rank, ImageView ivRank) {
        ivRankLastYear.setVisibility(View.VISIBLE);
        ivRankThisYear.setVisibility(View.VISIBLE);
        if (rank.toLowerCase().equals(SILVER)) ivRank.setImageResource(R.drawable.ic_rank_silver);
        else if (rank.toLowerCase().equals(GOLD)) ivRank.setImageResource(R.drawable.ic_rank_gold);
        else if (rank.toLowerCase().equals(DIAMOND)) ivRank.setImageResource(R.drawable.ic_rank_diamond);
        else if (rank.toLowerCase().equals(PLATINUM)) ivRank.setImageResource(R.drawable.ic_rank_platinum);
        else ivRank.setImageResource(R.drawable.ic_rank_member);
    }
}
