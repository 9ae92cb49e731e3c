/*
 * Receives an hour and minute from a TimePickerDialog and stores them. It then either notifies an
 * Observer with ON_TIME_SET or writes the time into a shared Calendar, and it refreshes the
 * TextView only when type is 0. The getters return the 24-hour values, plus the 12-hour and AM/PM
 * parts derived from them.
 */
package com.ralvotra.awesomecalendar.Listener;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ralvotra.awesomecalendar.Common.Common;

import java.util.Calendar;
import java.util.Observer;

public class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
    public static final int ON_TIME_SET = 0x22;
    private Observer observer = null;
    private TextView tv = null;
    private Calendar cal;
    private int type;

    private Context context;

    public TimeSetListener(final TextView tv, final Calendar cal, final int type, final Context context) {
        this.tv = tv;
        this.cal = cal;
        this.type = type;
        this.context = context;
    }

    public TimeSetListener(final Observer observer) {
        this.observer = observer;
    }

    private int hour;
    private int minute;

    @Override
    public void onTimeSet(final TimePicker view, final int hourOfDay, final int minute) {
        this.hour = hourOfDay;
        this.minute = minute;
        if (observer != null) {
            observer.update(null, ON_TIME_SET);
        }
        if (tv != null) {
            // Only the hour of day and the minute change, so a date set earlier on the same
            // calendar is kept.
            cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
            cal.set(Calendar.MINUTE, minute);
            if (type == 0) {
                tv.setText(Common.getTimeFromDateFormat(context, cal.getTime()));
            }
        }
    }

    public int getHour() {
        return hour;
    }

    public String getHourString() {
        // This is the hour modulo 12: 13 gives 1, while 12 and 0 both give 0.
        int temp = hour - (hour / 12) * 12;
        return Common.getTimeString(temp);
    }

    public int getMinute() {
        return minute;
    }

    public String getMinuteString() {
        return Common.getNumberString(minute);
    }

    public String getAMPMString() {
        // This reads the stored 24-hour value, so 12 through 23 give PM.
        if (hour >= 12)
            return "PM";
        else
            return "AM";
    }

}
