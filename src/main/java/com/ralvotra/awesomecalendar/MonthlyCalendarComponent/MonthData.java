/*
 * Holds one grid cell's day and a type telling whether that day falls in the previous month, the
 * shown month or the next month.
 */
package com.ralvotra.awesomecalendar.MonthlyCalendarComponent;

import java.util.Calendar;

public class MonthData {
    public static final int TYPE_BEFO = 0;
    public static final int TYPE_CUR = 1;
    public static final int TYPE_AFT = 2;
    public Calendar cal;
    public int type;
}
