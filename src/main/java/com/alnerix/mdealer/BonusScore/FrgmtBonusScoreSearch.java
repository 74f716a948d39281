/*
 * Lets a dealer choose a from/to date range and fetch their bonus score report from the gateway
 * web service, then hands the parsed result back to the screen that opened it. newInstance stores
 * the callback in a field and the starting dates in the arguments bundle, and onCreateView shows
 * those dates. Tapping a date field opens a date picker seeded from that field's text. The search
 * button checks the dates in doSearch and then starts CallWSAsynTask, which shows a progress
 * dialog and sends the request off the UI thread. On a good reply with rows, onPostExecute calls
 * the callback and goes back.
 */
package com.alnerix.mdealer.BonusScore;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.alnerix.mdealer.BO.StockSerial;
import com.alnerix.mdealer.Log.SaveBugLog;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.database.Profile;
import com.alnerix.mdealer.login.Login;
import com.alnerix.mdealer.utils.AlertDialog;
import com.alnerix.mdealer.utils.GetDateTime;
import com.alnerix.mdealer.utils.GetServiceString;
import com.alnerix.mdealer.utils.SelectDateAppFragment;
import com.alnerix.mdealer.utils.Utils;
import com.alnerix.ws.RequestGatewayWS;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FrgmtBonusScoreSearch extends Fragment implements View.OnClickListener {
    /**
     * Bundle keys for the starting dates that newInstance stores and onCreateView reads back.
     */
    private static final String TO_DATE = "TO_DATE";
    private static final String FROM_DATE = "FROM_DATE";

    private View viewContainer;
    public Activity act;
    /**
     * Set only by newInstance and not kept in the arguments bundle, so it is null on an instance
     * built any other way.
     */
    private IBonusScoreSearchCB bonusScoreSearchCB;
    private TextView tvFromDate;
    private TextView tvToDate;

    /**
     * Dates should be dd/MM/yyyy text, because ShowCalendar splits them on "/" and doSearch parses
     * them with that pattern.
     */
    public static FrgmtBonusScoreSearch newInstance(IBonusScoreSearchCB bonusScoreSearchCB, String fromDate, String toDate) {
        FrgmtBonusScoreSearch frgmt = new FrgmtBonusScoreSearch();
        frgmt.bonusScoreSearchCB = bonusScoreSearchCB;

        Bundle bundle = new Bundle();
        bundle.putString(FROM_DATE, fromDate);
        bundle.putString(TO_DATE, toDate);

        frgmt.setArguments(bundle);
        return frgmt;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // On a return from the back stack the built view is handed back as is, so dates the user
        // picked survive and the arguments are not applied again.
        if (viewContainer != null) {
            return viewContainer;
        }

        act = getActivity();

        viewContainer = inflater.inflate(R.layout.bonus_score_search, container, false);

        TextView tvTitle = viewContainer.findViewById(R.id.tvTitle);
        ImageView btnBack = viewContainer.findViewById(R.id.btnBack);
        tvFromDate = viewContainer.findViewById(R.id.tvFromDate);
        tvToDate = viewContainer.findViewById(R.id.tvToDate);
        Button btnSearch = viewContainer.findViewById(R.id.btnSearch);

        tvTitle.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        tvFromDate.setOnClickListener(this);
        tvToDate.setOnClickListener(this);

        Bundle bundle = getArguments();

        // A missing date leaves its field empty, and doSearch then asks the user to pick it.
        if (bundle != null) {
            String fromDate = bundle.getString(FROM_DATE);
            String toDate = bundle.getString(TO_DATE);
            tvFromDate.setText(fromDate);
            tvToDate.setText(toDate);
        }

        return viewContainer;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
            case R.id.tvTitle:
                getActivity().onBackPressed();
                break;
            case R.id.btnSearch:
                // search checks connectivity again before it starts the task.
                if (Utils.internet_Detection(act)) {
                    doSearch();
                }
                break;
            case R.id.tvFromDate:
                // The tag tells ShowCalendar which field seeds the picker, and it also becomes the
                // dialog's fragment tag.
                ShowCalendar("fromDate", new SelectDateAppFragment.SelectDateFragmentEvent() {
                    @Override
                    public void onSelectedDate(String date) {
                        tvFromDate.setText(date);
                    }
                });
                break;
            case R.id.tvToDate:
                ShowCalendar("toDate", new SelectDateAppFragment.SelectDateFragmentEvent() {
                    @Override
                    public void onSelectedDate(String date) {
                        tvToDate.setText(date);
                    }
                });
                break;
        }
    }

    /**
     * Reads the chosen field as day/month/year split on "/" and decrements the month because the
     * picker takes a zero-based month, so a middle part of "03" becomes month index 2. The maximum
     * date is always the current time, so no future day can be picked.
     */
    private void ShowCalendar(String tag, SelectDateAppFragment.SelectDateFragmentEvent event) {
        try {
            String strDate = "";

            if (tag.equals("fromDate")) {
                strDate = tvFromDate.getText().toString();
            } else if (tag.equals("toDate")) {
                strDate = tvToDate.getText().toString();
            }

            DialogFragment newFragment;

            if (strDate.isEmpty()) {
                newFragment = SelectDateAppFragment.getInstance().setOnSelectedDate(event).setMaxDate(new Date().getTime());
            } else {
                String[] ate = strDate.split("/");

                int day = Integer.parseInt(ate[0]);
                int month = Integer.parseInt(ate[1]) - 1;
                int year = Integer.parseInt(ate[2]);
                newFragment = SelectDateAppFragment.getInstance().init(day, month, year).setOnSelectedDate(event).setMaxDate(new Date().getTime());
            }
            newFragment.show(getFragmentManager(), tag);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs each check in order and stops at the first failure with a toast: a dealer number
     * exists, both dates are set, neither date is after today, from is not after to, and the span
     * is at most 30 days. Only then does it call search.
     */
    public void doSearch() {
        try {
            String fromDate = tvFromDate.getText().toString().trim();
            String toDate = tvToDate.getText().toString().trim();

            Profile profile = new Profile(getActivity());
            // Uses the dealer number of the first stored profile. An empty profile list throws and
            // is caught by the outer handler, and an empty number returns without any message.
            String isdn = profile.getAllProfileLst().get(0).getIsdn();

            if (isdn.isEmpty())
                return;

            if (tvFromDate.getText().toString().isEmpty()) {
                showMessage(getString(R.string.error_choose_fromDate));
                // Reopens the picker for the missing date so the user can fill it in straight
                // away.
                tvFromDate.performClick();
                return;
            }

            if (tvToDate.getText().toString().isEmpty()) {
                showMessage(getString(R.string.error_choose_toDate));
                tvToDate.performClick();
                return;
            }

            try {
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

                Date dateFrom = sdf.parse(fromDate);

                Date dateTo = sdf.parse(toDate);

                // Today is formatted and parsed with the same pattern, so all three dates are
                // midnights and compare as whole days. A date equal to today passes because
                // after() is strict.
                Date dateNow= sdf.parse(GetDateTime.getDateOnlyFormat());

                if (dateFrom.after(dateNow)) {
                    showMessage(getString(R.string.confirm_fromDate_cannot_bigger_than_currentDate));
                    return;
                }

                if (dateTo.after(dateNow)) {
                    showMessage(getString(R.string.confirm_toDate_cannot_bigger_than_currentDate));
                    return;
                }

                if (dateFrom.after(dateTo)) {
                    showMessage(getString(R.string.confirm_fromDate_cannot_bigger_than_toDate));
                    return;
                }

                long diff = dateTo.getTime() - dateFrom.getTime();

                // Whole days between the dates, truncated. Day 1 to day 31 of a month gives 30 and
                // is accepted, and day 1 to day 32 (the next month's first day) gives 31 and is
                // rejected.
                long diffDays = diff / 1000 / 60 / 60 / 24;

                if (diffDays > 30) {
                    showMessage(getString(R.string.confirm_search_period));
                    return;
                }

                // Sends the trimmed strings as typed, not the parsed dates.
                search(isdn, fromDate, toDate);
            } catch (Exception e) {
                Log.e("error: ", e.toString());
            }
        } catch (Exception ex) {
            Log.e("Error: ", ex.toString());
        }
    }

    public void showMessage(String message) {
        Toast.makeText(act, message, Toast.LENGTH_SHORT).show();
    }

    public void search(String dealerIsdn, String fromDate, String toDate) {
        if (Utils.internet_Detection(act)) {
            // Argument order must match doInBackground: request id "1", dealer number, from date,
            // to date.
            new CallWSAsynTask().execute("1", dealerIsdn, fromDate, toDate);
        }
    }

    /**
     * Must be created on the UI thread because its constructor shows the progress dialog at once.
     */
    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {
        /**
         * The same request object carries the parameters out and then holds the response codes and
         * body that onPostExecute reads.
         */
        private RequestGatewayWS req = new RequestGatewayWS(act);
        private ProgressDialog progress;
        /**
         * Kept from the background call so the callback gets the exact range that was searched.
         */
        private String fromDate;
        private String toDate;

        CallWSAsynTask() {
            progress = new ProgressDialog(act);
            progress.setCanceledOnTouchOutside(false);
            // Back can close the dialog, but that does not stop the task, whose result is still
            // handled.
            progress.setCancelable(true);
            progress.setMessage(getString(R.string.loading));
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... arg0) {
            // Stays 0 when there is no connection; otherwise the send result times id, and an
            // unknown id or a call that throws gives -id. onPostExecute reads above 0 as a reply
            // to parse, 0 as no connection, below 0 as a failed call.
            int result = 0;

            if (Utils.hasConnection(act)) {
                int id = Integer.parseInt(arg0[0]);
                switch (id) {
                    case 1:
                        try {
                            fromDate = arg0[2];
                            toDate = arg0[3];
                            req.addParam("dealerIsdn", arg0[1]);
                            req.addParam("fromDate", arg0[2]);
                            req.addParam("toDate", arg0[3]);
                            String logContent = "dealerIsdn: " + arg0[1] + ", fromDate: " + arg0[2] + ", toDate: " + arg0[3];
                            // For id 1 the send result passes through unchanged in sign and value.
                            result = req.sendRequestWSLog(act, "https://api.gateway.example/apigw?wsdl", "getreportPointLoyaty", FrgmtBonusScoreSearch.class.getSimpleName(), Login.token, "doInBackground", logContent) * id;
                        } catch (Exception ex) {
                            Log.e("Error: ", ex.toString());
                            new SaveBugLog().logBugByException(act, FrgmtBonusScoreSearch.class.getSimpleName(), "doInBackground", ex.toString());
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
            // Closed first so any alert or navigation that follows is not hidden behind it.
            progress.dismiss();

            try {
                if (result > 0) {
                    String errorCodeGW = req.getErrorCodeGW();
                    String errorCode = req.getErrorCode();
                    String messageCode = req.getMessageCode();
                    GetServiceString getString = new GetServiceString();
                    String message = getString.getMessage(act, messageCode);

                    // Success needs both the gateway code and the service code to be "0", and a
                    // null in either counts as failure.
                    if (errorCodeGW != null && errorCodeGW.equals("0") && errorCode != null && errorCode.equals("0")) {
                        // Only request id 1 is parsed, and any other positive result shows
                        // nothing.
                        if (result == 1) {
                            List<StockSerial> stockSerials = req.parseXMLToListObject("stockSerial", StockSerial.class);
                            String existPoint = req.getTagVal("existPoint");
                            String scoreYear = req.getTagVal("scoreYear");
                            String totalScore = req.getTagVal("totalScore");
                            String rankingThisYear = req.getTagVal("rankingThisYear");
                            String rankingLastYear = req.getTagVal("rankingLastYear");

                            // With rows, every value goes to the callback and the form closes.
                            // With none, a warning is shown and the form stays open so the dates
                            // can be changed.
                            if (stockSerials.size() > 0) {
                                bonusScoreSearchCB.onSearchResult(fromDate, toDate, existPoint, scoreYear, totalScore, stockSerials, rankingThisYear, rankingLastYear);
                                act.onBackPressed();
                            } else {
                                AlertDialog.warningDialog(act, "Not found data!");
                            }
                        }
                    } else {
                        // Code "06" opens Login with the restart flag and finishes every activity
                        // in the task, so back cannot return here.
                        if (errorCode != null && errorCode.equals("06")) {
                            // truong hop phai login lai
                            Intent intent = new Intent(act, Login.class);
                            intent.putExtra("is restart login", true);
                            startActivity(intent);
                            // dong tat ca cac activity cu
                            act.finishAffinity();
                        } else if (message != null && !message.isEmpty()) {
                            if (errorCode != null && errorCode.equals("3")) {
                                AlertDialog.warningDialog(act, message);
                            } else {
                                AlertDialog.warningDialog(act, message);
                            }
                        } else {
                            // mac dinh hien thi loi khong goi dc web service
                            AlertDialog.warningDialog(act, getString(R.string.error_call_webservice));
                        }
                    }
                } else {
                    // Zero means no connection was found, and a negative value means the call
                    // failed or the id was unknown.
                    if (result == 0) {
                        AlertDialog.warningDialog(act, getString(R.string.error_connect_internet));
                    } else {
                        AlertDialog.warningDialog(act, getString(R.string.error_call_webservice));
                    }
                }
            } catch (Exception ex) {
                Log.e("Error: ", ex.toString());
                new SaveBugLog().logBugByException(act, FrgmtBonusScoreSearch.class.getSimpleName(), "onPostExecute", ex.toString());
            }
        }
    }

    /**
     * Implemented by the opener to receive one successful search, which is delivered just before
     * this form closes.
     */
    public interface IBonusScoreSearchCB {
        void onSearchResult(String fromDate, String toDate, String existPoint, String scoreYear, String totalScore, List<StockSerial> stockSerials, String rankingThisYear, String rankingLastYear);
    }
}
