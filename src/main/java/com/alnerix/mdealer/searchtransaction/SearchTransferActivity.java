/*
 * Shows transactions in three swipeable tabs: all, transfer and reload. It lets the user filter
 * them through a search dialog and export them through a panel that slides up. A search reads the
 * dialog's dates, phone, name and type. It maps the type to a code and sends a query to every tab,
 * with the filters only on the chosen tab. It then switches to that tab. The fromDate and toDate
 * fields keep the last searched range, so reopening the dialog shows it again. Export starts from
 * the export callback, which checks storage permission before showing the panel. Back closes the
 * panel before it leaves the screen.
 */
package com.alnerix.mdealer.searchtransaction;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.Service;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.dealerManagement.DealerActivity;
import com.alnerix.mdealer.searchtransaction.adapter.ReloadAdapter;
import com.alnerix.mdealer.searchtransaction.base.BaseFragmentReport;
import com.alnerix.mdealer.utils.DateTimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class SearchTransferActivity extends DealerActivity implements View.OnClickListener, BaseFragmentReport.CallBackFragmentExport {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabAdapter adapter;
    private AllTransactionFragment allTransactionFragment;
    private ReloadTransactionFragment reloadFrangment;
    private TransferTransactionFragment transferFragment;
    /**
     * fromDate and toDate stay null until the first search, and setDataDate treats null as "use
     * the default week". customerPhone and customerName start empty and are overwritten on every
     * search.
     */
    private String fromDate, toDate, customerPhone = "", customerName = "";
    /**
     * These are the export panel's date labels in the activity layout. They are separate from the
     * dialog's labels that share the same ids, because those are found through
     * dialog.findViewById.
     */
    private TextView tvDateFromExport, tvToDateExport;
    private ConstraintLayout containerExportTransaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_transfer);
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);
        adapter = new TabAdapter(getSupportFragmentManager());
        allTransactionFragment = AllTransactionFragment.newInstance();
        transferFragment = TransferTransactionFragment.newInstance();
        reloadFrangment = ReloadTransactionFragment.newInstance();

        adapter.addFragment(allTransactionFragment, getResources().getString(R.string.title_all_transaction));
        adapter.addFragment(transferFragment, getResources().getString(R.string.title_transfer));
        adapter.addFragment(reloadFrangment, getResources().getString(R.string.title_reload));
        viewPager.setAdapter(adapter);
        // Keeps the views of all three pages created while another tab is showing, so results sent
        // to tabs that are not visible are still there when the user swipes to them.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(viewPager);
        // Starts on the all-transactions tab, which is index 0 in the order the pages were added
        // above.
        highLightCurrentTab(0);
        initExportView();
    }

    /**
     * Index follows the order of addFragment: 0 all, 1 transfer, 2 reload. The change scrolls
     * smoothly.
     */
    private void highLightCurrentTab(int index) {
        if (viewPager != null) viewPager.setCurrentItem(index, true);
    }

    public void onClickBack(View v) {
        finish();
    }




    /**
     * Builds a new dialog on every call, so no picker selections or radio state carry over from a
     * previous opening. Only the activity's fromDate and toDate fields persist, and they refill
     * the date labels.
     */
    public void showSearchTransaction(View view) {
        final Dialog dialog = new Dialog(this) {
            // Hides the keyboard when a touch ends outside the focused EditText
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                // Focus is captured before dispatch, so the keyboard is only hidden when an
                // EditText already had focus when the touch arrived.
                View view = getCurrentFocus();
                boolean ret = super.dispatchTouchEvent(ev);
                if (view instanceof EditText) {
                    View w = getCurrentFocus();
                    int scrcoords[] = new int[2];
                    w.getLocationOnScreen(scrcoords);
                    // Converts the raw screen point into the coordinate space of the focused
                    // view's parent, so it can be compared with getLeft, getRight, getTop and
                    // getBottom. Example: the view is at screen x 100 with left 20, and the touch
                    // is at raw x 50. That gives x = 50 + 20 - 100 = -30, which is below 20, so
                    // the touch is outside.
                    float x = ev.getRawX() + w.getLeft() - scrcoords[0];
                    float y = ev.getRawY() + w.getTop() - scrcoords[1];
                    // The check runs only when the finger lifts, so the keyboard stays up during a
                    // drag or scroll.
                    if (ev.getAction() == MotionEvent.ACTION_UP)
                        if (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom()) {
                            ((InputMethodManager) SearchTransferActivity.this.getSystemService(Service.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                        }
                }
                return ret;
            }

        };
        // The window feature has to be requested before setContentView, or the platform rejects
        // it.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_search_transfer);
        // The size is set after the content, so the dialog fills the screen width and wraps its
        // height.
        dialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        final TextView tvDateFrom = dialog.findViewById(R.id.tvDateFrom);
        final TextView tvToDate = dialog.findViewById(R.id.tvDateTo);
        LinearLayout lnFromDate = dialog.findViewById(R.id.lnFromDate);
        LinearLayout lnToDate = dialog.findViewById(R.id.lnToDate);
        final EditText etPhoneNumber = dialog.findViewById(R.id.etPhoneNumber);
        final EditText etNameDealer = dialog.findViewById(R.id.etNameDealer);
        final Calendar myCalendar = Calendar.getInstance();
        // This parser uses the same dd/MM/yyyy pattern that the date listeners write. The click
        // handlers below rely on that round trip to reopen the pickers on the shown date.
        final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        // Shows the previous search range if there was one, otherwise the default week. Phone and
        // name are cleared below even though the last values are still held in fields.
        setDataDate(tvDateFrom, tvToDate);
        etPhoneNumber.setText("");
        etNameDealer.setText("");
        final RadioGroup radioGroup = dialog.findViewById(R.id.radioGroup);
        final RelativeLayout container_reload = dialog.findViewById(R.id.container_reload);
        final LinearLayout container_etPhoneNumber = dialog.findViewById(R.id.container_etPhoneNumber);
        final RelativeLayout container_transaction = dialog.findViewById(R.id.container_transaction);
        // Reload shows the reload type picker and hides the phone field and the transfer type
        // picker. Transfer does the reverse. Any other checked id changes nothing.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.btnReload) {
                    container_reload.setVisibility(View.VISIBLE);
                    container_transaction.setVisibility(View.GONE);
                    container_etPhoneNumber.setVisibility(View.GONE);
                }
                if (checkedId == R.id.btnTransfer) {
                    container_etPhoneNumber.setVisibility(View.VISIBLE);
                    container_reload.setVisibility(View.GONE);
                    container_transaction.setVisibility(View.VISIBLE);
                }
            }
        });
        final AutoCompleteTextView spTypeTransaction = dialog.findViewById(R.id.spTypeTransaction);
        // The box is disabled and takes no text input, so the user can neither type in it nor open
        // it by tapping it. Its list opens only through the view_click handler below.
        spTypeTransaction.setEnabled(false);
        List<String> test = new ArrayList<>();
        test.add(getResources().getString(R.string.title_transfer));
        test.add(getResources().getString(R.string.title_receiver));
        ReloadAdapter adapterTransfer = new ReloadAdapter(this, R.layout.item_spiner_tranfer, test);
        spTypeTransaction.setAdapter(adapterTransfer);
        spTypeTransaction.setInputType(InputType.TYPE_NULL);
        spTypeTransaction.setDropDownAnchor(R.id.id_view_anchor_transfer);
        dialog.findViewById(R.id.view_click).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spTypeTransaction.showDropDown();
            }
        });

        // Colours the chosen text by position: 0 is blue and 1 is green. The text, not the
        // position, later decides the transfer code, by comparing it with the transfer title
        // string.
        spTypeTransaction.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String selectedItem = parent.getItemAtPosition(position).toString();
                switch (position) {
                    case 0:
                        spTypeTransaction.setTextColor(Color.parseColor("#257FD2"));
                        break;
                    case 1:
                        spTypeTransaction.setTextColor(Color.parseColor("#179715"));
                        break;
                }
                spTypeTransaction.setText(selectedItem);
            }
        });


        final AutoCompleteTextView spTypeReload = dialog.findViewById(R.id.spTypeReload);
        List<String> testReload = new ArrayList<>();
        testReload.add(getResources().getString(R.string.title_reload_topup));
        testReload.add(getResources().getString(R.string.title_reload_pincode));
        ReloadAdapter reloadAdapter = new ReloadAdapter(this, R.layout.item_spiner_tranfer, testReload);
        reloadAdapter.setTypeReload(true);
        spTypeReload.setAdapter(reloadAdapter);
        // With TYPE_NULL, tapping the box raises no soft keyboard. The entries can only be chosen
        // from the list opened through view_reload_click.
        spTypeReload.setInputType(InputType.TYPE_NULL);
        spTypeReload.setDropDownAnchor(R.id.id_view_anchor_reload);
        dialog.findViewById(R.id.view_reload_click).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spTypeReload.showDropDown();
            }
        });

        spTypeReload.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String selectedItem = parent.getItemAtPosition(position).toString();
                // Every reload entry gets the same colour. The search code is decided later by
                // comparing this text with the top-up title.
                spTypeReload.setTextColor(Color.parseColor("#169287"));
                spTypeReload.setText(selectedItem);
            }
        });

        // Starts from the current time and replaces only the year, month and day, then formats
        // with the same pattern the click handlers parse. The time of day is never shown.
        final DatePickerDialog.OnDateSetListener dateFromListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                Calendar myCalendar = Calendar.getInstance();
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                tvDateFrom.setText(sdf.format(myCalendar.getTime()));
            }
        };
        final DatePickerDialog.OnDateSetListener dateToListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                Calendar myCalendar = Calendar.getInstance();
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                tvToDate.setText(sdf.format(myCalendar.getTime()));

            }
        };


        // Opens the picker on the current to-date and makes the from-date its earliest selectable
        // day, so a picked range cannot end before it starts. A result of -1 from getDateByDay
        // skips that bound. If the label text does not parse as dd/MM/yyyy, the ParseException is
        // caught and no picker appears.
        lnToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Calendar myCalendar = Calendar.getInstance();
                    myCalendar.setTime(sdf.parse(tvToDate.getText().toString().trim()));
                    DatePickerDialog datePicker = new DatePickerDialog(SearchTransferActivity.this, dateToListener, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH));
                    long maxDate = DateTimeUtils.getDateByDay(tvDateFrom.getText().toString().trim(), 0);
                    if (maxDate != -1)
                        datePicker.getDatePicker().setMinDate(maxDate);
                    datePicker.show();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        });

        // Mirror of the to-date handler: the to-date becomes the latest selectable day, so the
        // from-date cannot pass it.
        lnFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Calendar myCalendar = Calendar.getInstance();
                    myCalendar.setTime(sdf.parse(tvDateFrom.getText().toString().trim()));
                    DatePickerDialog datePicker = new DatePickerDialog(SearchTransferActivity.this, dateFromListener, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH));
                    long maxDate = DateTimeUtils.getDateByDay(tvToDate.getText().toString().trim(), 0);
                    if (maxDate != -1)
                        datePicker.getDatePicker().setMaxDate(maxDate);
                    datePicker.show();

                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        });


        final ImageView ivClose = dialog.findViewById(R.id.ivClose);
        final Button btnSearch = dialog.findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are saved before the switch, so the next dialog opening shows these
                // dates even when no radio button is checked and no search runs.
                fromDate = tvDateFrom.getText().toString().trim();
                toDate = tvToDate.getText().toString().trim();
                customerPhone = etPhoneNumber.getText().toString().trim();
                customerName = etNameDealer.getText().toString().trim();
                String codeTypeTransaction, codeTransfer;
                // Only the checked tab gets the type code, phone and name. The other two get their
                // own unfiltered code ("1" transfer, "2" reload, "0" all) with blank phone and
                // name but the same dates, so every tab covers the same range.
                switch (radioGroup.getCheckedRadioButtonId()) {
                    case R.id.btnReload:
                        // An empty reload type gives "2". Text equal to the top-up title gives
                        // "5", and any other selection, in practice the pin-code entry, gives "6".
                        codeTypeTransaction = TextUtils.isEmpty(spTypeReload.getText()) ? "2" :
                                (getResources().getString(R.string.title_reload_topup).equals(spTypeReload.getText().toString()) ? "5" : "6");
                        reloadFrangment.searchListTransaction(codeTypeTransaction, customerPhone, customerName, fromDate, toDate);
                        transferFragment.searchListTransaction("1", "", "", fromDate, toDate);
                        allTransactionFragment.searchListTransaction("0", "", "", fromDate, toDate);
                        highLightCurrentTab(2);
                        break;
                    case R.id.btnTransfer:
                        // An empty type gives "1". Text equal to the transfer title gives "3". Any
                        // other selection gives "4", for example the receiver entry. So choosing
                        // the receiver searches the transfer tab with code "4".
                        codeTransfer = TextUtils.isEmpty(spTypeTransaction.getText()) ? "1" : (getResources().getString(R.string.title_transfer).equals(spTypeTransaction.getText().toString()) ? "3" : "4");
                        transferFragment.searchListTransaction(codeTransfer, customerPhone, customerName, fromDate, toDate);
                        reloadFrangment.searchListTransaction("2", "", "", fromDate, toDate);
                        allTransactionFragment.searchListTransaction("0", "", "", fromDate, toDate);
                        highLightCurrentTab(1);
                        break;
                }
                // The dialog closes in every case, including when no radio button is checked.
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
     * Fills in only the values that are still null. To-date becomes today and from-date becomes
     * seven days earlier. The same calendar is shifted after the to-date is formatted, so the
     * default range runs from one week ago to today. Any exception is printed and leaves the
     * labels unchanged.
     */
    private void setDataDate(TextView tvFrom, TextView tvTo) {
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date(System.currentTimeMillis()));
            if (toDate == null) {
                toDate = DateTimeUtils.convertDateToString(cal.getTime(), "dd/MM/yyyy");
            }
            if (fromDate == null) {
                cal.add(Calendar.DATE, -7);
                fromDate = DateTimeUtils.convertDateToString(cal.getTime(), "dd/MM/yyyy");
            }
            tvFrom.setText(fromDate);
            tvTo.setText(toDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sent with the request and matched in onRequestPermissionsResult, so results for other
     * requests are ignored there.
     */
    private static final int PERMISSION_STORAGE_REQUEST_CODE = 1001;

    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE}, PERMISSION_STORAGE_REQUEST_CODE);
    }

    /**
     * An empty result array, as when the request is interrupted, counts as a denial and shows the
     * toast instead of the panel.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_STORAGE_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                visiblePopupExport(View.VISIBLE);
            } else {
                Toast.makeText(getApplicationContext(), "Permission Denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Binds the export panel that is part of the activity layout. The activity itself handles
     * Export and close through onClick. The panel's dates are reset to the last week here,
     * independently of the search fields.
     */
    protected void initExportView() {
        tvDateFromExport = findViewById(R.id.tvDateFrom);
        tvToDateExport = findViewById(R.id.tvDateTo);
        containerExportTransaction = findViewById(R.id.containerExportTransaction);
        LinearLayout lnFromDate = findViewById(R.id.lnFromDate);
        LinearLayout lnToDate = findViewById(R.id.lnToDate);
        Button btnExport = findViewById(R.id.btnExport);
        ImageView ivClose = findViewById(R.id.ivClose);
        ivClose.setOnClickListener(this);
        btnExport.setOnClickListener(this);

        btnExport.setOnClickListener(this);
        final Calendar myCalendar = Calendar.getInstance();
        final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        setDataDateExport(tvDateFromExport, tvToDateExport);
        OnDateSetListener dateFromListener = new OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                Calendar myCalendar = Calendar.getInstance();
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                tvDateFromExport.setText(sdf.format(myCalendar.getTime()));
            }
        };
        OnDateSetListener dateToListener = new OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                Calendar myCalendar = Calendar.getInstance();
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                tvToDateExport.setText(sdf.format(myCalendar.getTime()));

            }
        };
        // Same bounds as the search dialog: the to-date cannot go earlier than the panel's
        // from-date. Here every Exception is caught, so a bad label or a failed bound lookup only
        // skips showing the picker.
        lnToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Calendar myCalendar = Calendar.getInstance();
                    myCalendar.setTime(sdf.parse(tvToDateExport.getText().toString().trim()));
                    DatePickerDialog datePicker = new DatePickerDialog(SearchTransferActivity.this, dateToListener, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH));
                    long maxDate = DateTimeUtils.getDateByDay(tvDateFromExport.getText().toString().trim(), 0);
                    if (maxDate != -1)
                        datePicker.getDatePicker().setMinDate(maxDate);
                    datePicker.show();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The from-date picker cannot go past the panel's to-date. A -1 from getDateByDay leaves
        // it unbounded.
        lnFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Calendar myCalendar = Calendar.getInstance();
                    myCalendar.setTime(sdf.parse(tvDateFromExport.getText().toString().trim()));
                    DatePickerDialog datePicker = new DatePickerDialog(SearchTransferActivity.this, dateFromListener, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH));
                    long maxDate = DateTimeUtils.getDateByDay(tvToDateExport.getText().toString().trim(), 0);
                    if (maxDate != -1)
                        datePicker.getDatePicker().setMaxDate(maxDate);
                    datePicker.show();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * The local toDate and fromDate shadow the fields, so resetting the export dates never changes
     * the remembered search range.
     */
    private void setDataDateExport(TextView tvFrom, TextView tvTo) {
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date(System.currentTimeMillis()));
            String toDate = DateTimeUtils.convertDateToString(cal.getTime(), "dd/MM/yyyy");
            cal.add(Calendar.DATE, -7);
            String fromDate = DateTimeUtils.convertDateToString(cal.getTime(), "dd/MM/yyyy");
            tvFrom.setText(fromDate);
            tvTo.setText(toDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the panel before starting the export. The all-transactions tab receives the to-date as
     * the first argument and the from-date as the second.
     */
    private void onExportTransaction() {
        visiblePopupExport(View.GONE);
        allTransactionFragment.onExportTransaction(tvToDateExport.getText().toString(), tvDateFromExport.getText().toString());
    }

    /**
     * Does nothing if the panel is already in the requested state, so repeated calls do not
     * restart the animation. Showing slides the panel up from one panel height below its place to
     * 0. Hiding slides it from 0 down by its height. Both take 200 ms.
     */
    private void visiblePopupExport(int visible) {
        if (containerExportTransaction.getVisibility() != visible) {
            TranslateAnimation translateAnimation;
            if (visible == View.VISIBLE) {
                translateAnimation = new TranslateAnimation(0, 0, containerExportTransaction.getHeight(), 0);
            } else {
                translateAnimation = new TranslateAnimation(0, 0, 0, containerExportTransaction.getHeight());
            }
            translateAnimation.setDuration(200);
            containerExportTransaction.startAnimation(translateAnimation);
            containerExportTransaction.setVisibility(visible);
        }
    }

    /**
     * Handles only the panel's Export and close buttons. Both are registered in initExportView.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnExport:
                onExportTransaction();
                break;
            case R.id.ivClose:
                visiblePopupExport(View.GONE);
                break;
        }
    }

    /**
     * The first back press closes an open export panel. Only when the panel is not visible does
     * back fall through to the normal behaviour.
     */
    @Override
    public void onBackPressed() {
        if (containerExportTransaction.getVisibility() == View.VISIBLE) {
            visiblePopupExport(View.GONE);
        } else super.onBackPressed();
    }

    /**
     * Entry point of the export callback interface. With storage permission granted the panel
     * opens at once. Otherwise the permission is requested and onRequestPermissionsResult opens
     * the panel on a grant.
     */
    @Override
    public void onClickExportTransaction() {
        if (checkPermission()) {
            visiblePopupExport(View.VISIBLE);
        } else requestPermission();
    }
}
