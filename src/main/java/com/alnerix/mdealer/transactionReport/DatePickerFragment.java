/*
 * Shows a date picker dialog for one end of a date range and reports the chosen date to a listener
 * supplied by the caller. Callers create it with newInstance, passing a starting date, then call
 * setOnDateSetListener with FROM_DATE_TAG or TO_DATE_TAG and the current "dd/MM/yyyy" range ends.
 * onCreateDialog reads those fields to set limits: a from-date may not pass the to-date, or now if
 * there is none, and a to-date must lie between the from-date, or now, and now. onDateSet forwards
 * the date, the request code and the computed bounds, then dismisses the dialog.
 */
package com.alnerix.mdealer.transactionReport;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ParseException;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import com.alnerix.mdealer.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    private DatePickerDialog datePickerDialog;
    /**
     * Starts at 0, which matches neither tag, so both bounds stay null unless a tag is set.
     */
    private int reqCode = 0;
    /**
     * Request codes; onCreateDialog picks the bounds by comparing reqCode with these, and
     * listeners get the code back as refeCode.
     */
    public static final int FROM_DATE_TAG = 2404;
    public static final int TO_DATE_TAG = 2405;
    private String fromDate;
    private String toDate;
    /**
     * A null value means no bound; the values are computed in onCreateDialog and passed on to the
     * listener unchanged.
     */
    private Long mMinDate = null;
    private Long mMaxDate = null;

    /**
     * Must be called before the dialog is created, since onCreateDialog reads reqCode, fromDate
     * and toDate; either date may be null.
     */
    public void setOnDateSetListener(OnDateSetListener listener, int reqCode, String fromDate, String toDate) {
        mListener = listener;
        this.reqCode = reqCode;
        this.fromDate = fromDate;
        this.toDate = toDate;

    }
    /**
     * Month is 0-based, as Calendar and DatePickerDialog expect, so 0 stands for January.
     */
    public static DatePickerFragment newInstance(int year, int month, int day) {
        DatePickerFragment frm = new DatePickerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("YEAR", year);
        bundle.putInt("MONTH", month);
        bundle.putInt("DAY", day);
        frm.setArguments(bundle);
        return frm;
    }

    private OnDateSetListener mListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Calendar calendar = Calendar.getInstance();

        int year;
        int month;
        int day;
        if (getArguments() != null) {
            // A year of 0, which is also what getInt returns for a missing key, means no starting
            // date, so today's date is used.
            if (getArguments().getInt("YEAR") != 0) {
                year = getArguments().getInt("YEAR");
                month = getArguments().getInt("MONTH");
                day = getArguments().getInt("DAY");
            } else {
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                day = calendar.get(Calendar.DAY_OF_MONTH);
            }
        } else {
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
        }

        // This fragment is passed as the callback, so a confirmed choice arrives in onDateSet
        // below.
        datePickerDialog = new DatePickerDialog(getActivity(), R.style.datepicker, this, year, month, day);


        if (reqCode == FROM_DATE_TAG) {
            if (toDate != null) {
                mMaxDate = convertDateToTimeStamp(getContext(), toDate);
            } else {
                // One second before now, so today can still be picked but no later day can.
                mMaxDate = System.currentTimeMillis() - 1000;
            }

        } else {
            if (reqCode == TO_DATE_TAG) {
                if (fromDate != null) {
                    // The string is parsed to midnight of that day in the default time zone.
                    mMinDate = convertDateToTimeStamp(getContext(), fromDate);
                } else {
                    // With no from-date, both minimum and maximum become now minus one second, so
                    // only today can be chosen.
                    mMinDate = System.currentTimeMillis() - 1000;
                }
                mMaxDate = System.currentTimeMillis() - 1000;
            }
        }


        if (mMinDate != null) {
            datePickerDialog.getDatePicker().setMinDate(mMinDate);
        }
        if (mMaxDate != null) {
            datePickerDialog.getDatePicker().setMaxDate(mMaxDate);
        }


        // The dialog itself serves as the positive button's listener; DatePickerDialog handles
        // that button by reporting the picked date to onDateSet.
        datePickerDialog.setButton(DatePickerDialog.BUTTON_POSITIVE, getContext().getResources().getString(R.string.ok), datePickerDialog);
        datePickerDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, getContext().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                datePickerDialog.dismiss();
            }
        });
        datePickerDialog.setCanceledOnTouchOutside(true);
        datePickerDialog.setCancelable(true);

        return datePickerDialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        if (mListener != null) {
            try {
                // ParseException here is android.net's unchecked exception declared by the
                // interface; it is caught so the dialog is still dismissed.
                mListener.onDateSet(view, year, month, day, reqCode, mMinDate, mMaxDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        dismiss();
    }

    public interface OnDateSetListener {
        /**
         * refeCode carries back the request code; minDate and maxDate may be null when no bound
         * was applied.
         */
        void onDateSet(DatePicker view, int year, int month, int day, int refeCode, Long minDate, Long maxDate) throws ParseException;
    }

    /**
     * Parses a "dd/MM/yyyy" string with an English locale to epoch milliseconds; a string that
     * cannot be parsed returns 0L rather than null, so the caller still applies a bound at epoch
     * zero.
     */
    public Long convertDateToTimeStamp(Context context, String date) {
        DateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        Date timeD = null;
        try {
            timeD = dateFormatter.parse(date);
        } catch (java.text.ParseException e) {
            e.printStackTrace();
            return 0L;
        }

        return timeD.getTime();
    }

}
