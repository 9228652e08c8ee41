package com.wdullaer.materialdatetimepicker.date;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import java.util.Calendar;

/**
 * Stand-in for MaterialDateTimePicker's DatePickerDialog: a DialogFragment showing the platform
 * android.app.DatePickerDialog at the given date, with the latest selectable date applied.
 * Theme and accent colour are look only and left to the platform picker.
 */
public class DatePickerDialog extends DialogFragment {

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth);
    }

    private OnDateSetListener listener;
    private int year, month, day;
    private Calendar maxDate;

    public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        DatePickerDialog d = new DatePickerDialog();
        d.listener = listener;
        d.year = year;
        d.month = monthOfYear;
        d.day = dayOfMonth;
        return d;
    }

    public void setThemeDark(boolean dark) {
    }

    public void setAccentColor(int accentColor) {
    }

    public void setMaxDate(Calendar max) {
        maxDate = max;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        android.app.DatePickerDialog d = new android.app.DatePickerDialog(getActivity(),
                (v, y, m, dd) -> listener.onDateSet(this, y, m, dd), year, month, day);
        if (maxDate != null) d.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
        return d;
    }
}
