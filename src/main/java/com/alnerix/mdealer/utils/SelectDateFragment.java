/*
 * Shows a DatePickerDialog opened on the current day and passes the picked date, as a zero-padded
 * day/month/year string, to the registered SelectDateFragmentEvent. getInstance hands out one
 * shared instance that keeps its listener and maxDate between uses until reset clears it. Callers
 * chain setOnSelectedDate and setMaxDate before showing it, and onCreateDialog reads maxDate each
 * time the dialog is built.
 */
package com.alnerix.mdealer.utils;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.Locale;

/**
 * Date picker that opens on today and reports the chosen date as dd/MM/yyyy. One instance is kept
 * until reset().
 */
public class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    /**
     * A caller that skips the setters inherits the listener and max date left by the previous user
     * of this instance.
     */
    private static SelectDateFragment instance;
    private SelectDateFragmentEvent event;
    /**
     * Milliseconds for DatePicker.setMaxDate; 0, the default, means no upper limit.
     */
    private long maxDate;

    public static SelectDateFragment getInstance() {
        if (instance == null) {
            instance = new SelectDateFragment();
        }
        return instance;
    }

    public static void reset() {
        instance = null;
    }

    public SelectDateFragment setOnSelectedDate(SelectDateFragmentEvent event) {
        this.event = event;
        return this;
    }

    public SelectDateFragment setMaxDate(long maxDate) {
        this.maxDate = maxDate;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        if (maxDate != 0) {
            dialog.getDatePicker().setMaxDate(maxDate);
        }
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // DatePicker months count from 0, hence month + 1: day 5 of month index 0 prints as
        // "05/01/" and then the year. Locale.US keeps ASCII digits; the listener is called with no
        // null check, so setOnSelectedDate must come first.
        event.onSelectedDate(String.format(Locale.US, "%02d/%02d/%04d", day, month + 1, year));
    }

    public interface SelectDateFragmentEvent {
        void onSelectedDate(String date);
    }
}
