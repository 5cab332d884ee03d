/*
 * Lays out a DatePicker above an OK button, in code. Callers set the starting day with setTime,
 * add a listener, optionally set gravity, and then show the dialog. Only the day is used, since
 * getTime drops the time of day. type and cyclic are stored but never change the picker.
 */
package com.cybenia.overseas.sdk.view.ui.picker;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import java.util.Calendar;
import java.util.Date;

/**
 * Date picker dialog: Android's DatePicker with a confirm button that hands the picked day, at
 * midnight, to the OnTimeSelectListener and closes the dialog.
 */
public class TimePickerView extends Dialog {

    public enum Type {
        YEAR_MONTH_DAY
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    public Type type;
    public DatePicker datePicker;
    public Button confirmButton;
    public OnTimeSelectListener timeSelectListener;
    /**
     * Kept as given; DatePicker's own wheels decide whether they wrap.
     */
    public boolean cyclic;

    public TimePickerView(Context context, Type type) {
        super(context);
        this.type = type;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        datePicker = new DatePicker(context);
        root.addView(datePicker);
        confirmButton = new Button(context);
        confirmButton.setText(android.R.string.ok);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first and then calls the listener, so the listener runs while the
                // dialog is already closing.
                dismiss();
                if (timeSelectListener != null) {
                    timeSelectListener.onTimeSelect(getTime());
                }
            }
        });
        root.addView(confirmButton);
        setContentView(root);
    }

    public void setGravity(int gravity) {
        // Moves the dialog window; for example, Gravity.BOTTOM places it at the foot of the
        // screen.
        getWindow().setGravity(gravity);
    }

    public void setTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar and DatePicker both count months from 0, so the month passes through unchanged,
        // with 2 meaning March in both.
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    public Date getTime() {
        Calendar calendar = Calendar.getInstance();
        // clear zeroes every field, so the result is midnight in the default time zone, not the
        // current time of day.
        calendar.clear();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        return calendar.getTime();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.timeSelectListener = listener;
    }
}
