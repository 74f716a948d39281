/*
 * Builder-style setters configure the dialog before it is shown; onCreateDialog reads the calendar
 * and limit, and the chosen date goes back through the event callback.
 */
package com.alnerix.mdealer.utils;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * Date picker for android.app fragments. It opens on the date given to init (today otherwise)
 * and reports the chosen date as dd/MM/yyyy.
 */
public class SelectDateAppFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    /**
     * Starts at the current time; init overwrites only year, month and day.
     */
    private final Calendar calendar = Calendar.getInstance();
    private SelectDateFragmentEvent event;
    /**
     * 0 means no limit; otherwise milliseconds since the epoch.
     */
    private long maxDate;

    public static SelectDateAppFragment getInstance() {
        return new SelectDateAppFragment();
    }

    /**
     * month is zero-based, as in Calendar.
     */
    public SelectDateAppFragment init(int day, int month, int year) {
        calendar.set(year, month, day);
        return this;
    }

    public SelectDateAppFragment setOnSelectedDate(SelectDateFragmentEvent event) {
        this.event = event;
        return this;
    }

    public SelectDateAppFragment setMaxDate(long maxDate) {
        this.maxDate = maxDate;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The picker's month is zero-based like Calendar's, so no conversion is needed here.
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        if (maxDate != 0) dialog.getDatePicker().setMaxDate(maxDate);
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Adds 1 to the zero-based month and pads to two digits: day 5, month 0 gives "05/01/" and
        // then the year. event must be set before a date is chosen.
        event.onSelectedDate(String.format(Locale.US, "%02d/%02d/%04d", day, month + 1, year));
    }

    public interface SelectDateFragmentEvent {
        void onSelectedDate(String date);
    }
}
