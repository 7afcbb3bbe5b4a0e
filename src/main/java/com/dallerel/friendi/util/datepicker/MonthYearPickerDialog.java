/*
 * Builds a dialog with a month picker and a year picker side by side and passes the chosen month
 * and year to an optional DatePickerDialog listener; Cancel reports nothing.
 */
package com.dallerel.friendi.util.datepicker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.dallerel.friendi.R;
import com.dallerel.friendi.util.DialogManager;

import java.util.Calendar;

/**
 * Picks a month (1 to 12) and a four-digit year, from this year to twenty years on. OK reports
 * them to the listener as (null, year, month, 1).
 */
public class MonthYearPickerDialog extends DialogFragment {

    /**
     * The year range is inclusive, so the picker offers YEARS + 1 values: this year plus twenty
     * more.
     */
    private static final int YEARS = 20;

    private DatePickerDialog.OnDateSetListener listener;

    public void setListener(DatePickerDialog.OnDateSetListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);

        NumberPicker monthPicker = new NumberPicker(getContext());
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        // Calendar.MONTH counts from 0, hence the + 1: in March it gives 2 and the picker starts
        // on 3.
        monthPicker.setValue(calendar.get(Calendar.MONTH) + 1);

        NumberPicker yearPicker = new NumberPicker(getContext());
        yearPicker.setMinValue(currentYear);
        yearPicker.setMaxValue(currentYear + YEARS);
        yearPicker.setValue(currentYear);

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(monthPicker);
        layout.addView(yearPicker);

        return DialogManager.newBuilder(getContext())
                .setTitle(R.string.month_year_picker_title)
                .setView(layout)
                .setPositiveButton(R.string.general_ok, (dialog, which) -> {
                    if (listener != null) {
                        // Unlike DatePickerDialog, the month here runs from 1 to 12, not 0 to 11.
                        // The view is null, so the listener must not use it, and the day is always
                        // 1.
                        listener.onDateSet(null, yearPicker.getValue(), monthPicker.getValue(), 1);
                    }
                })
                .setNegativeButton(R.string.general_action_cancel, null)
                .create();
    }
}
