/*
 * Static helpers that open date and time pickers preset from text, plus a DatePickerDialog
 * subclass that recolours its dividers and title. showDatePicker parses a yyyy-MM-dd string and
 * falls back to today when the text is null, invalid or fails to parse, then shows a
 * DateTimePicker with the holo light theme. showTimePicker takes hour and minute from the text or
 * from the current time and shows a 24-hour TimePickerDialog. The recolouring in onCreate reaches
 * platform internals through id lookups and reflection; any failure is logged and the remaining
 * styling is skipped.
 */
package com.belvilor.app.dialog;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.belvilor.app.R;
import com.belvilor.app.util.Logger;

import lib.common.base.util.CollectionUtils;
import lib.common.base.util.time.DateFormatUtil;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Dialog for pick date time
 *
 */
public class DateTimePicker extends DatePickerDialog
{
    public DateTimePicker(Context context, int theme, OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth)
    {
        super(context, theme, listener, year, monthOfYear, dayOfMonth);
    }

    /**
     * 选择日期
     */
    public static DatePickerDialog showDatePicker(Context context, final CharSequence dateString,
            final DatePickerDialog.OnDateSetListener listener)
    {
        // Null text becomes an empty string so the validity check always gets a non-null value.
        String dateStr = dateString == null ? "" : dateString.toString();

        Calendar c = Calendar.getInstance();
        if (DateFormatUtil.isValidDate(dateStr))
        {
            // A parse failure is only logged; c still holds the current date, so the dialog opens
            // on today.
            try
            {
                c.setTime((new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())).parse(dateStr));
            }
            catch (Exception e)
            {
                Logger.logException(e);
            }
        }
        int mYear = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based (January is 0), the same form DatePickerDialog takes.
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DateTimePicker(context, THEME_HOLO_LIGHT, listener, mYear, mMonth, mDay);

        // Touching outside does not cancel, so the picker closes only through its buttons or the
        // back key.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        return dialog;
    }

    /**
     * Display a Time Picker Dialog
     */
    public static TimePickerDialog showTimePicker(final Context context, final CharSequence timeString, final TimePickerDialog.OnTimeSetListener listener)
    {
        String timeStr = timeString == null ? "" : timeString.toString();
        
        int hour = 0;
        int minute = 0;

        if (DateFormatUtil.isValidTime(timeStr))
        {
            // Hour is read from characters 0-1 and minute from 3-4, so "09:30" gives 9 and 30; a
            // part that fails to parse becomes 0.
            hour = CollectionUtils.parseInt(timeStr.substring(0, 2), 0);
            minute = CollectionUtils.parseInt(timeStr.substring(3, 5), 0);
        }
        else
        {
            final Calendar c = Calendar.getInstance();
            hour = c.get(Calendar.HOUR_OF_DAY);
            minute = c.get(Calendar.MINUTE);
        }

        // The final true selects 24-hour display.
        TimePickerDialog dialog = new TimePickerDialog(context, listener, hour, minute, true);

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // tintPickers depends on view ids and private fields that a platform build may lack;
        // catching Exception here keeps the dialog usable.
        try
        {
            tintPickers();
        }
        catch (Exception e)
        {
            Logger.logException(e);
        }
    }

    private void tintPickers() throws Exception
    {
        // getIdentifier returns 0 for an unknown name, findViewById then returns null, and the
        // resulting NullPointerException is caught in onCreate.
        final int titleDividerId = getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
        final int pickersId = getContext().getResources().getIdentifier("android:id/datePicker", null, null);

        View titleDivider = findViewById(titleDividerId);
        DatePicker pickers = ((DatePicker) findViewById(pickersId));

        titleDivider.setBackgroundColor(getContext().getResources().getColor(R.color.text_title));

        // Goes down through the first child of the DatePicker and then its first child to reach
        // the row of spinners; each child of that row is cast to NumberPicker.
        LinearLayout mSpinners = (LinearLayout) ((LinearLayout) pickers.getChildAt(0)).getChildAt(0);

        for (int i = 0; i < mSpinners.getChildCount(); ++i)
        {
            NumberPicker childPicker = (NumberPicker) mSpinners.getChildAt(i);

            // mSelectionDivider is a private NumberPicker field; reflection replaces its drawable
            // with a solid colour. The field list is fetched again for every spinner even though
            // it does not change.
            Field[] pickerFields = NumberPicker.class.getDeclaredFields();
            for (Field f : pickerFields)
            {
                if (f.getName().equals("mSelectionDivider"))
                {
                    f.setAccessible(true);

                    f.set(childPicker, new ColorDrawable(getContext().getResources().getColor(R.color.text_title)));
                    break;
                }
            }
        }

        // For the title colour, reflection reads AlertDialog's private mAlert controller and then
        // the controller's mTitleView TextView.
        Field mAlertControllerField = AlertDialog.class.getDeclaredField("mAlert");
        mAlertControllerField.setAccessible(true);

        Object alertController = mAlertControllerField.get(this);

        Field mTitleViewField = alertController.getClass().getDeclaredField("mTitleView");
        mTitleViewField.setAccessible(true);

        ((TextView) mTitleViewField.get(alertController)).setTextColor(getContext().getResources().getColor(R.color.text_title));
    }
}
