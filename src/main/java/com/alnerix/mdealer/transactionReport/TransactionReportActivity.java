/*
 * Hosts three SellFragment tabs for sell, buy and register reports, plus a dialog that changes one
 * tab's filters. The dialog's spinner lists the same three types in tab order, so one index picks
 * both the fragment to search and the page to show. Its date fields open DatePickerFragment, whose
 * callback writes the picked day back into the field that asked. Fragments call getCurrentDate,
 * get7DaysAgo, showToast and cancelToast for their defaults and messages.
 */
package com.alnerix.mdealer.transactionReport;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.net.ParseException;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.subscriber.TabAdapter;
import com.alnerix.mdealer.views.MaterialSpinner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TransactionReportActivity extends AppCompatActivity implements DatePickerFragment.OnDateSetListener {
    /**
     * Request codes that onDateSet uses to tell which field a picked date belongs to.
     */
    private static final int DATETIME_FROM_PICKER_ID = 2404;
    private static final int DATETIME_TO_PICKER_ID = 2405;
    private ViewPager viewPager;
    private TabAdapter adapter;
    private TabLayout tabLayout;
    private ImageView btnBack, btnSearch;
    /**
     * Set each time the search dialog opens and written by onDateSet, so they point at the latest
     * dialog's views.
     */
    private TextView tvFromDate, tvToDate;
    /**
     * One Toast reused for all messages, so a new message replaces the text instead of queueing
     * behind the last.
     */
    private Toast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_transaction_report);

        initView();
    }

    private void initView() {
        btnSearch = findViewById(R.id.btn_search);
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);
        btnBack = findViewById(R.id.btn_back);
        adapter = new TabAdapter(getSupportFragmentManager(), getApplicationContext());
        // The order sell, buy, register must match listTransactionType in showDialogSearch,
        // because both are indexed by the same position.
        adapter.addFragment(SellFragment.newInstance("sell"), getString(R.string.transaction_report_sell));
        adapter.addFragment(SellFragment.newInstance("buy"), getString(R.string.transaction_report_buy));
        adapter.addFragment(SellFragment.newInstance("register"), getString(R.string.transaction_report_register));
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        // Keeps all three fragments alive while paging, so their lists and filters survive tab
        // switches.
        viewPager.setOffscreenPageLimit(3);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(null);
            tab.setCustomView(adapter.getTabView(i));
        }
        // onPageSelected does not fire for the starting page, so the first tab is highlighted
        // here.
        highLightCurrentTab(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                highLightCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogSearch(viewPager.getCurrentItem());
            }
        });
    }

    /**
     * Resets every tab to its plain view, then gives only position the selected view, so exactly
     * one tab looks selected.
     */
    private void highLightCurrentTab(int position) {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(null);
            tab.setCustomView(adapter.getTabView(i));
        }

        TabLayout.Tab tab = tabLayout.getTabAt(position);
        tab.setCustomView(null);
        tab.setCustomView(adapter.getSelectedTabView(position));
    }

    /**
     * Opens the search dialog with the spinner on the current tab and the dates reset to the last
     * seven days.
     */
    public void showDialogSearch(int currentPosition) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_transaction_report_search);
        tvFromDate = dialog.findViewById(R.id.tv_from);
        tvToDate = dialog.findViewById(R.id.tv_to);
        MaterialSpinner msSelect = dialog.findViewById(R.id.sp_transaction_type);
        final Button button = dialog.findViewById(R.id.btn_search);
        final EditText edtSearchNumber = dialog.findViewById(R.id.edt_number);
        final ArrayList<String> listTransactionType = new ArrayList<>();
        listTransactionType.add("Sell");
        listTransactionType.add("Buy");
        listTransactionType.add("Register");
        msSelect.setItems(listTransactionType);
        msSelect.setSelectIndex(currentPosition);

        ImageView ivClose = dialog.findViewById(R.id.iv_close);

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SellFragment) adapter.getFragment(msSelect.getSelectedIndex())).
                        search(listTransactionType.get(msSelect.getSelectedIndex()),
                                tvFromDate.getText().toString(),
                                tvToDate.getText().toString(),
                                edtSearchNumber.getText().toString(),
                                viewPager.getCurrentItem() == msSelect.getSelectedIndex());

                // The fragment loads data inside search only when the chosen type is already on
                // screen; otherwise this page switch makes it visible, and its own reload uses the
                // filters just stored.
                viewPager.setCurrentItem(msSelect.getSelectedIndex());
                dialog.dismiss();
            }
        });
        tvFromDate.setText(get7DaysAgo());
        tvToDate.setText(getCurrentDate());

        tvFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Field text is day/month/year; the picker takes a zero-based month, so a middle
                // part of "3" becomes 2.
                String[] separated = tvFromDate.getText().toString().split("/");
                int day = Integer.parseInt(separated[0]);
                int month = Integer.parseInt(separated[1]) - 1;
                DatePickerFragment picker = DatePickerFragment.newInstance(Integer.parseInt(separated[2]), month, day);
                picker.setOnDateSetListener(TransactionReportActivity.this,
                        DATETIME_FROM_PICKER_ID, tvFromDate.getText().toString(), tvToDate.getText().toString());
                picker.show(getSupportFragmentManager(), "Date Picker");
            }
        });
        tvToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] separated = tvToDate.getText().toString().split("/");
                int day = Integer.parseInt(separated[0]);
                int month = Integer.parseInt(separated[1]) - 1;
                DatePickerFragment picker = DatePickerFragment.newInstance(Integer.parseInt(separated[2]), month, day);
                picker.setOnDateSetListener(TransactionReportActivity.this,
                        DATETIME_TO_PICKER_ID, tvFromDate.getText().toString(), tvToDate.getText().toString());
                picker.show(getSupportFragmentManager(), "Date Picker");
            }
        });

        dialog.show();

        Window window = dialog.getWindow();

        // Full width with height from the content; the 50 px transparent inset leaves a margin
        // around the dialog.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ColorDrawable background = new ColorDrawable(Color.TRANSPARENT);
        final int insetDistance = 50;
        InsetDrawable inset = new InsetDrawable(background, insetDistance);
        window.setBackgroundDrawable(inset);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth, int requestCode, Long minTime, Long maxTime) throws ParseException {
        // Any code other than the from-field code updates the to-field.
        if (requestCode == DATETIME_FROM_PICKER_ID) {
            // Turns the zero-based monthOfYear back into a calendar month; the text is not
            // zero-padded, so the fifth of March shows as 5/3 followed by the year.
            tvFromDate.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
        } else {
            tvToDate.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
        }
    }

    /**
     * Today as dd/MM/yyyy in the device's time zone, the format the fragments and date fields
     * parse.
     */
    public String getCurrentDate() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        String currentDate = df.format(c.getTime());
        return currentDate;
    }

    public String get7DaysAgo() {
        Calendar c = Calendar.getInstance();
        Date today = c.getTime();
        c.setTime(today);
        // Subtracting on DAY_OF_YEAR rolls back across month and year boundaries.
        c.add(Calendar.DAY_OF_YEAR, -7);
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        String currentDate = df.format(c.getTime());
        return currentDate;
    }

    public void showToast(String msg) {
        // Created once on the first message; later calls only replace its text.
        if (toast == null)
            toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        toast.setText(msg);
        toast.show();
    }

    public void cancelToast() {
        // Does nothing before the first toast exists; CallWSAsynTask calls this before each
        // request.
        if (toast != null) {
            toast.cancel();
        }
    }
}
