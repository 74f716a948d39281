/*
 * Shows transaction summaries in three tabs (transfer, receive, reload), each a fragment held by a
 * ViewPager. A search dialog lets the user pick a date range, seven days back to today by default,
 * and sends that range to all three fragments at once. The last searched range is kept in the
 * fromDate and toDate fields, so the dialog reopens with it. Separately, a fragment can call
 * onClickExportTransaction; once storage write permission is granted, a bottom export panel slides
 * in with its own date range. Its export button hides the panel and hands that range to the
 * transfer fragment.
 */
package com.alnerix.mdealer.searchtransaction.searchSumaryTransaction;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.searchtransaction.TabAdapter;
import com.alnerix.mdealer.searchtransaction.base.BaseFragmentReport;
import com.alnerix.mdealer.utils.DateTimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Implements the fragment export callback so a fragment can open the export panel, and
 * View.OnClickListener so the panel's close and export buttons route through this activity's
 * onClick.
 */
public class SearchSummaryTracsactionActivity extends AppCompatActivity
        implements View.OnClickListener, BaseFragmentReport.CallBackFragmentExport {

    private ViewPager viewPager;
    private SummaryTransferFragment summaryTransferFragment;
    private SummaryReceiveFragment summaryReceiveFragment;
    private SummaryReloadFragment summaryReloadFragment;
    private TabLayout tabLayout;
    private TabAdapter adapter;
    private String customerPhone = "";
    private String customerName = "";
    /**
     * Last searched range as dd/MM/yyyy text; null until setDataDate fills it, after which the
     * search button overwrites it with each submitted range.
     */
    private String fromDate, toDate;
    /**
     * Matched in onRequestPermissionsResult to recognise the reply to requestPermission.
     */
    private static final int PERMISSION_STORAGE_REQUEST_CODE = 1001;
    /**
     * Export panel date fields, looked up in the activity layout; the search dialog has its own
     * fields with the same ids, looked up in the dialog's view tree.
     */
    private TextView tvDateFromExport, tvToDateExport;
    /**
     * Its visibility is the panel's open or closed state, read by visiblePopupExport and
     * onBackPressed.
     */
    private ConstraintLayout containerExportTransaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_sumary_transfer);

        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);

        // Tabs appear in the order fragments are added, so index 0 is transfer, 1 is receive and 2
        // is reload.
        adapter = new TabAdapter(getSupportFragmentManager());
        summaryReceiveFragment = SummaryReceiveFragment.newInstance();
        summaryTransferFragment = SummaryTransferFragment.newInstance();
        summaryReloadFragment = SummaryReloadFragment.newInstance();

        adapter.addFragment(summaryTransferFragment, getResources().getString(R.string.title_transfer));
        adapter.addFragment(summaryReceiveFragment, getResources().getString(R.string.text_receive));
        adapter.addFragment(summaryReloadFragment, getResources().getString(R.string.title_reload));

        viewPager.setAdapter(adapter);
        // With three pages, a limit of 3 keeps every fragment alive while another tab is shown,
        // which the search button relies on when it calls into all three.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(viewPager);

        highLightCurrentTab(0);
        // Must follow setContentView, since it looks up the export panel's views in the activity
        // layout.
        initExportView();
    }


    private void highLightCurrentTab(int position) {
        if (viewPager != null) {
            viewPager.setCurrentItem(position, true);
        }
    }


    public void onClickBack(View view) {
        finish();
    }


    /**
     * Builds a new dialog on every call; its listeners capture that dialog's own text views, so
     * only fromDate and toDate outlive it.
     */
    public void showSearchTransaction(View view) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_search_summary_transfer);
        // Applied after setContentView so the dialog spans the full screen width instead of
        // wrapping its content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final TextView tvDateFrom = dialog.findViewById(R.id.tvDateFrom);
        final TextView tvToDate = dialog.findViewById(R.id.tvDateTo);
        LinearLayout lnFromDate = dialog.findViewById(R.id.lnFromDate);
        LinearLayout lnToDate = dialog.findViewById(R.id.lnToDate);
        Calendar myCalendar = Calendar.getInstance();
        final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        // Fills both fields before any listener reads them, since the pickers parse the current
        // text to choose their starting day.
        setDataDate(tvDateFrom, tvToDate);
        final DatePickerDialog.OnDateSetListener dateFrom = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar myCalendar = Calendar.getInstance();
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "dd/MM/yyyy", Locale.getDefault());
                tvDateFrom.setText(sdf.format(myCalendar.getTime()));
            }
        };

        final DatePickerDialog.OnDateSetListener dateTo = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar myCalendar = Calendar.getInstance();
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "dd/MM/yyyy", Locale.getDefault());
                tvToDate.setText(sdf.format(myCalendar.getTime()));
            }
        };

        lnToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Calendar myCalendar = Calendar.getInstance();
                    myCalendar.setTime(sdf.parse(tvToDate.getText().toString().trim()));
                    DatePickerDialog datePickerDialog = new DatePickerDialog(SearchSummaryTracsactionActivity.this, dateTo,
                            myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
                    // Stops the to-date picker from going earlier than the chosen from-date; a -1
                    // result leaves the picker unbounded.
                    long minDate = DateTimeUtils.getDateByDay(tvDateFrom.getText().toString().trim(), 0);
                    if (minDate != -1) {
                        datePickerDialog.getDatePicker().setMinDate(minDate);
                    }
                    datePickerDialog.show();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        });

        lnFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Calendar myCalendar = Calendar.getInstance();
                    myCalendar.setTime(sdf.parse(tvDateFrom.getText().toString().trim()));
                    DatePickerDialog datePickerDialog = new DatePickerDialog(SearchSummaryTracsactionActivity.this, dateFrom,
                            myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
                    // Stops the from-date picker from going past the chosen to-date, mirroring the
                    // bound set on the to-date picker.
                    long maxDate = DateTimeUtils.getDateByDay(tvToDate.getText().toString().trim(), 0);
                    if (maxDate != -1) {
                        datePickerDialog.getDatePicker().setMaxDate(maxDate);
                    }
                    datePickerDialog.show();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        });

        ImageView ivClose = dialog.findViewById(R.id.ivClose);
        Button btnSearch = dialog.findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saved to the fields before the fragments are called, so the next opening of the
                // dialog shows this range.
                fromDate = tvDateFrom.getText().toString().trim();
                toDate = tvToDate.getText().toString().trim();
                // All three tabs get the same range; each fragment resets its own paging and
                // reloads from the first page.
                summaryTransferFragment.searchListTransaction(fromDate, toDate);
                summaryReceiveFragment.searchListTransaction(fromDate, toDate);
                summaryReloadFragment.searchListTransaction(fromDate, toDate);
                dialog.dismiss();
            }
        });
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Fills only null fields, so the first opening shows today and seven days earlier, and later
     * openings show the last searched range.
     */
    private void setDataDate(TextView tvDateFrom, TextView tvToDate) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            if (toDate == null) {
                toDate = DateTimeUtils.convertDateToString(calendar.getTime(), "dd/MM/yyyy");
            }
            if (fromDate == null) {
                // The calendar is changed in place, so this subtraction must come after today has
                // been formatted as toDate.
                calendar.add(Calendar.DATE, -7);
                fromDate = DateTimeUtils.convertDateToString(calendar.getTime(), "dd/MM/yyyy");
            }


            tvDateFrom.setText(fromDate);
            tvToDate.setText(toDate);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    private boolean checkPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_STORAGE_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_STORAGE_REQUEST_CODE) {
            // An empty result array, as on a cancelled request, is treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                visiblePopupExport(View.VISIBLE);
            } else {

                // The panel stays closed; the user has to trigger export again to be asked once
                // more.
                Toast.makeText(getApplicationContext(), "Permission Denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Runs once from onCreate, so the panel's dates keep the user's last picks across openings
     * rather than resetting each time it is shown.
     */
    protected void initExportView() {
        tvDateFromExport = findViewById(R.id.tvDateFrom);
        tvToDateExport = findViewById(R.id.tvDateTo);
        containerExportTransaction = findViewById(R.id.containerExportTransaction);
        LinearLayout lnFromDate = findViewById(R.id.lnFromDate);
        LinearLayout lnToDate = findViewById(R.id.lnToDate);
        Button btnExpExcel = findViewById(R.id.btnExport);
        ImageView ivClose = findViewById(R.id.ivClose);
        ivClose.setOnClickListener(this);
        btnExpExcel.setOnClickListener(this);
        btnExpExcel.setOnClickListener(this);
        Calendar myCalendar = Calendar.getInstance();
        final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        setDataDateExport(tvDateFromExport, tvToDateExport);
        final DatePickerDialog.OnDateSetListener dateFrom = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar myCalendar = Calendar.getInstance();
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "dd/MM/yyyy", Locale.getDefault());
                tvDateFromExport.setText(sdf.format(myCalendar.getTime()));
            }
        };

        final DatePickerDialog.OnDateSetListener dateTo = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar myCalendar = Calendar.getInstance();
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "dd/MM/yyyy", Locale.getDefault());
                tvToDateExport.setText(sdf.format(myCalendar.getTime()));
            }
        };

        lnToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Calendar myCalendar = Calendar.getInstance();
                    myCalendar.setTime(sdf.parse(tvToDateExport.getText().toString().trim()));
                    DatePickerDialog datePickerDialog = new DatePickerDialog(SearchSummaryTracsactionActivity.this, dateTo,
                            myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
                    // Same bound as the search dialog: the to-date cannot be set earlier than the
                    // panel's from-date.
                    long minDate = DateTimeUtils.getDateByDay(tvDateFromExport.getText().toString().trim(), 0);
                    if (minDate != -1) {
                        datePickerDialog.getDatePicker().setMinDate(minDate);
                    }
                    datePickerDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        lnFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Calendar myCalendar = Calendar.getInstance();
                    myCalendar.setTime(sdf.parse(tvDateFromExport.getText().toString().trim()));
                    DatePickerDialog datePickerDialog = new DatePickerDialog(SearchSummaryTracsactionActivity.this, dateFrom,
                            myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
                    long maxDate = DateTimeUtils.getDateByDay(tvToDateExport.getText().toString().trim(), 0);
                    if (maxDate != -1) {
                        datePickerDialog.getDatePicker().setMaxDate(maxDate);
                    }
                    datePickerDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Unlike setDataDate, it ignores the fromDate and toDate fields; its locals shadow them, so
     * the search range is untouched.
     */
    private void setDataDateExport(TextView tvDateFrom, TextView tvToDate) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            String toDate = DateTimeUtils.convertDateToString(calendar.getTime(), "dd/MM/yyyy");
            calendar.add(Calendar.DATE, -7);
            String fromDate = DateTimeUtils.convertDateToString(calendar.getTime(), "dd/MM/yyyy");
            tvDateFrom.setText(fromDate);
            tvToDate.setText(toDate);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Hides the panel first, then passes the panel's to-date text as the first argument and its
     * from-date text as the second.
     */
    private void onExportTransaction() {
        visiblePopupExport(View.GONE);
        this.summaryTransferFragment.onExportTransaction(tvToDateExport.getText().toString(), tvDateFromExport.getText().toString());
    }

    /**
     * Does nothing if the panel is already in the requested state, so repeated calls do not replay
     * the slide animation.
     */
    private void visiblePopupExport(int visible) {
        if (containerExportTransaction.getVisibility() != visible) {
            TranslateAnimation animate;
            if (visible == View.VISIBLE) {
                // Starts one panel height below its resting place and slides up; hiding reverses
                // this, sliding down by the same height.
                animate = new TranslateAnimation(0, 0, containerExportTransaction.getHeight(), 0);
            } else {
                animate = new TranslateAnimation(0, 0, 0, containerExportTransaction.getHeight());
            }
            animate.setDuration(200);
            containerExportTransaction.startAnimation(animate);
            containerExportTransaction.setVisibility(visible);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the export panel's views register this activity as listener, so the shared ids here
        // cannot come from the search dialog.
        switch (v.getId()) {
            case R.id.ivClose:
                visiblePopupExport(View.GONE);
                break;
            case R.id.btnExport:
                onExportTransaction();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open export panel first; only a second press leaves the activity.
        if (containerExportTransaction.getVisibility() == View.VISIBLE){
            visiblePopupExport(View.GONE);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClickExportTransaction() {
        if (checkPermission()) {
            visiblePopupExport(View.VISIBLE);
        } else {
            requestPermission();
        }
    }
}
