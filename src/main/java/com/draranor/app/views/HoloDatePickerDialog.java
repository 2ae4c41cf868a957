package com.draranor.app.views;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * Date picker dialog with the spinner-style picker and no calendar view. The spinners come from
 * the Holo theme of the context it is given (R.style.ThemeDatePickerHolo).
 */
public class HoloDatePickerDialog extends DatePickerDialog {

    public HoloDatePickerDialog(Context context, OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        super(context, listener, year, monthOfYear, dayOfMonth);
        getDatePicker().setCalendarViewShown(false);
        getDatePicker().setSpinnersShown(true);
    }
}
