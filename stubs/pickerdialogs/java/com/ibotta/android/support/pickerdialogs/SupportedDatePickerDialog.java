package com.ibotta.android.support.pickerdialogs;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Stand-in for ibotta's SupportedDatePickerDialog: only the members this app calls. A
 * DatePickerDialog with the Holo dialog theme, whose date picker is in spinner mode, opened on the
 * given date; the picked date goes to the listener when the user confirms.
 */
public class SupportedDatePickerDialog extends DatePickerDialog {

    public interface OnDateSetListener {
        void onDateSet(DatePicker view, int year, int month, int dayOfMonth);
    }

    public SupportedDatePickerDialog(Context context, OnDateSetListener listener, Calendar date) {
        super(context, android.R.style.Theme_Holo_Light_Dialog,
                listener == null ? null : listener::onDateSet,
                date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
    }
}
