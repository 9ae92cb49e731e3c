/*
 * Receives a date picked in a DatePickerDialog and stores its year, zero-based month and day. It
 * reports the date in one of two ways, chosen by the constructor: it notifies an Observer with
 * ON_DATE_SET, or it writes the date into a shared Calendar and shows the weekday and formatted
 * date in the TextView. The getters return the last picked values and return zero until onDateSet
 * runs.
 */
package com.ralvotra.awesomecalendar.Listener;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TextView;

import com.ralvotra.awesomecalendar.Common.Common;

import java.util.Calendar;
import java.util.Observer;

public class DateSetListener implements DatePickerDialog.OnDateSetListener {
    public static final int ON_DATE_SET = 0x21;
    private Observer observer = null;
    private TextView tv = null;
    /**
     * The caller owns this calendar and onDateSet changes it in place, so the caller can read the
     * picked date from it afterwards.
     */
    private Calendar cal = null;
    private int year;
    private int month;
    private int date;
    private String type = ". ";
    private Context context;

    public DateSetListener(final TextView tv, final Calendar cal, final Context context) {
        this.tv = tv;
        this.cal = cal;
        this.context = context;
    }

    public DateSetListener(final TextView tv, final Calendar cal, final String type, final Context context) {
        this.tv = tv;
        this.cal = cal;
        this.type = type;
        this.context = context;
    }

    public DateSetListener(final Observer observer) {
        this.observer = observer;
    }

    @Override
    public void onDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
        this.year = year;
        this.month = monthOfYear;
        this.date = dayOfMonth;
        if (observer != null) {
            // The Observable argument is null, and the int code is boxed so the observer can tell
            // date events apart from ON_TIME_SET.
            observer.update(null, ON_DATE_SET);
        }
        if (tv != null) {
            // Only the year, month and day change, so the calendar keeps its time of day.
            cal.set(year, monthOfYear, dayOfMonth);
            final String date = Common.getDateFromDateFormat(context, cal.getTimeInMillis(), true, true, true);
            tv.setText(Common.getDayOfWeekString(cal.get(Calendar.DAY_OF_WEEK)) + " " + date);
        }
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public String getMonthString() {
        // DatePicker months start at zero, so January (0) is passed on as 1.
        return Common.getNumberString(month + 1);
    }

    public int getDate() {
        return date;
    }

    public String getDateString() {
        return Common.getNumberString(date);
    }

}
