/*
 * Holds the calendar app's shared constants (intent action strings, request and screen codes,
 * preference keys) and its static helpers that turn millisecond times into labels for days,
 * months, times and ranges. setLocale fixes the symbol table that the weekday and month name
 * lookups read, and until it runs each lookup builds default-locale symbols on every call. The
 * public date builders all go through overloads that end in one private method, which orders
 * month, day and year by the device's date order. getSingleLineDate and the title and event
 * helpers build on those builders and on DateUtils ranges. The class also checks for a network
 * connection and asks every placed home-screen widget to redraw.
 */
package com.ralvotra.awesomecalendar.Common;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Log;

import com.ralvotra.awesomecalendar.R;
import com.ralvotra.awesomecalendar.Widget.FourbyfourAppWidgetProvider;
import com.ralvotra.awesomecalendar.Widget.FourbyoneAppWidgetProvider;
import com.ralvotra.awesomecalendar.Widget.FourbytwoAppWidgetProvider;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class Common {

	/**
	 * OAuth token type string for the Tasks scope, used when asking for an account token.
	 */
	public static final String AUTH_TOKEN_TYPE = "oauth2:https://www.googleapis.com/auth/tasks";

	/**
	 * Intent action strings that widgets and receivers match on, so both sides must use the same
	 * values.
	 */
	public static final String WIDGET_REFRESH = "WIDGET_REFRESH";
	public static final String WIDGET_EVENT_SELECT = "EVENT_SELECT";
	public static final String WIDGET_DAY_SELECT = "DAY_SELECT";
	public static final String WIDGET_PREV = "PREV";
	public static final String WIDGET_NEXT = "NEXT";
	
	public static final String WIDGET_PLUS_EVENT = "WIDGET_PLUS";
	
	public static final String WIDGET_ONE_REFRESH = "WIDGET_ONE";
	public static final String WIDGET_TWO_REFRESH = "WIDGET_TWO";
	public static final String WIDGET_FOUR_REFRESH = "WIDGET_FOUR";
	
	public static final String KEY_FIRST_LAUNCH = "FIRST_LAUNCH";
	public static final String DEFAULT_TASKLIST = "DEFAULT_TASKLIST";

	/**
	 * Message, dialog and request codes that callers compare by value, so two codes that share a
	 * handler must stay distinct.
	 */
	public static final int MONTH_CALENDAR_ITEM_CLICK = 0x0B; //키값이등록될 필요 없이 사용자가 임의로 핸들링 할 수 있는 부분 
	public static final int MONTH_CALENDAR_ITEM_LONGCLICK = 0x0C; //키값이등록될 필요 없이 사용자가 임의로 핸들링 할 수 있는 부분 
	public static final int WEATHER_TEXT_UI = 0x0A; //키값이등록될 필요 없이 사용자가 임의로 핸들링 할 수 있는 부분
	public static final int DATE_DIALOG_ID=0x457;//몇번을 쓰든 상관이 없다.
	public static final int SETTING_COLOR=0x1F;//몇번을 쓰든 상관이 없다.
	public static final int SEARCH_LOCATION=0x20;//몇번을 쓰든 상관이 없다.

	public static final int GOOGLE_TASK_LOAD = 0x14; 
	
	public static final int GOOGLE_ACCOUNT_REQUEST_AUTHENTICATE = 0x15;
	public static final int GOOGLE_ACCOUNT_REQUEST_ACCOUNT_PICKER = 0x16;
	public static final int GOOGLE_ACCOUNT_REQUEST_GOOGLE_PLAY_SERVICES = 0x17;
	 
	/**
	 * Threshold for switching calendar views; its unit is not fixed by this class.
	 */
	public static final long VIEW_CHANGE_THRESHOLD = 600;
	
	public static final String CALENDAR_VIEW_CHANGE = "calendar_view_change";
	
	public static final int MONTHLY_ACTIVITY=0x32;
	public static final int DAILY_ACTIVITY=0x33;
	
	public static final int LIST_ACTIVITY=0x34;
	public static final int WEEKLY_ACTIVITY=0x35;
	public static final int CALENDAR_ACTIVITY_CHANGE = 0x36;
	
	public static final int ITEM_EVENT=0x29; 
	public static final int ITEM_NOTE=0x2A; 
	public static final int ITEM_TASK=0x2B; 
	
	public static final int WIDGET_DAYVIEW=0x40;
	public static final int WIDGET_ADDEVENT=0x41;
	public static final int WIDGET_EVENTVIEW=0x42;

	//notification
	public static final int NOTI_EVENTVIEW=0x4D;
	public static final int NOTI_TODOVIEW=0x4E;

	/**
	 * Broadcast action announcing that a task sync has ended; senders and receivers must share
	 * this exact string.
	 */
	public final static String TASK_SYNC_END = "com.ralvotra.awesomecal.task_sync_end";
	
	public static final String PREF_ACCOUNT_NAME = "accountName";

	/**
	 * Shared, process-wide symbol table set by setLocale; while it is null, each name lookup below
	 * builds a default-locale table per call.
	 */
	private static DateFormatSymbols dataFormatSymbols = null;
	private static Locale locale = null;
	public static final String DEFAULT_CALENDAR="DEFAULT_CALENDAR";
	public static final String DEFAULT_TASK="DEFAULT_TASK";
	
	/**
	 * Replaces the locale and the symbol table together, so later name lookups return names in
	 * this locale.
	 */
	public static void setLocale(Locale l) {
		locale = l;
		dataFormatSymbols =  new DateFormatSymbols(locale);
		if(dataFormatSymbols == null) dataFormatSymbols =  new DateFormatSymbols();
	}
	
	/**
	 * Any value other than 1 yields "AM", matching Calendar.AM (0) and Calendar.PM (1).
	 */
	public static String getAM_PM(int AM_PM) {
		if(AM_PM == 1) {
			return "PM";
		}
		
		return "AM";
	}
	
	/**
	 * Index with Calendar day constants, SUNDAY (1) to SATURDAY (7); an index outside the weekday
	 * array throws ArrayIndexOutOfBoundsException.
	 */
	public static String getDayOfWeekString(int _num)
	{
		String text="";
	 	if(dataFormatSymbols!=null)
    	{
    		text= dataFormatSymbols.getWeekdays()[_num];
    	}else
    	{
	    	DateFormatSymbols data =  new DateFormatSymbols();
	    	text = data.getWeekdays()[_num];
    	}
		return text;
	}
	
	/**
	 * Same indexing as getDayOfWeekString, but returns the abbreviated weekday name.
	 */
	public static String getShortDayOfWeekString(int _num)
	{ 
		String text="";
	 
		if(dataFormatSymbols!=null)
    	{ 
    		text= dataFormatSymbols.getShortWeekdays()[_num]; 
    	}else
    	{
	    	DateFormatSymbols data =  new DateFormatSymbols();
	    	text = data.getShortWeekdays()[_num];
    	}
		return text;
	}
	
	/**
	 * Index by Calendar month constants, where JANUARY is 0; returns the abbreviated month name.
	 */
	public static String getShortMonthsString(int _num)
	{
		String text="";
  	 
		if(dataFormatSymbols!=null)
    	{ 
    		text= dataFormatSymbols.getShortMonths()[_num]; 
    	}else
    	{
	    	DateFormatSymbols data =  new DateFormatSymbols();
	    	text = data.getShortMonths()[_num];
    	}
		return text;
	}
	
	/**
	 * Index by Calendar month constants, where JANUARY is 0; returns the full month name.
	 */
	public static String getMonthString(int _num)
	{
		String text="";
   	 
		if(dataFormatSymbols!=null)
    	{ 
    		text= dataFormatSymbols.getMonths()[_num]; 
    	}else
    	{
	    	DateFormatSymbols data =  new DateFormatSymbols();
	    	text = data.getMonths()[_num];
    	}
		return text;
	}
	
	
	/**
	 * 0~9까지의 정수에 0을 붙여줌
	 * 1 > 01
	 */
	public static String getNumberString(int list)
	{
		String text="";
		
		// Negative values also get a "0" in front, so -3 becomes "0-3".
		if(list<10)
			text="0"+list;
		else
			text=""+list;
		
		return text;
	}
	
	/**
	 * 0~9까지의 정수에 0을 붙여줌 (0을 12로 치환)
	 * 1 > 01
	 */
	public static String getTimeString(int time)
	{
		String text="";
		
		// Meant for Calendar.HOUR, which runs 0 to 11, so midnight and noon (0) print as "12"; 7
		// gives "07" and 11 gives "11".
		if(time == 0) {
			text = "12";
		}
		else if(time<10)
			text="0"+time;
		else
			text=""+time;
		
		return text;
	}
	
	/**
	 * Unboxes each element in list order; a null element throws NullPointerException.
	 */
	public static int[] convertIntegers(List<Integer> integers)
	{
	    int[] ret = new int[integers.size()];
	    for (int i=0; i < ret.length; i++)
	    {
	        ret[i] = integers.get(i).intValue();
	    }
	    return ret;
	}
	
	
	public static boolean isOnline(Context ctx) {
		ConnectivityManager cm =
		    (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		// A null active network means no connection; a network that is still connecting counts as
		// online.
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
		    return true;
		}
		return false;
	}
	
	/**
	 * Uses the default time zone: 13:05 gives HOUR 1, so "01:05 PM", and 00:30 gives "12:30 AM".
	 */
	public static String getTimeFromLong(long time)
	{
		Calendar cal=Calendar.getInstance();
		cal.setTimeInMillis(time);
		
		String text =""+getTimeString(cal.get(Calendar.HOUR)); 
		text+=":"+getNumberString(cal.get(Calendar.MINUTE)) + " ";
		text+=""+getAM_PM(cal.get(Calendar.AM_PM));
		
		return text;
	}
	
	
	/**
	 * Returns the all-day label for spans of at most 86400000 ms (one day); longer spans become
	 * "start ~ end", where the end omits the parts it shares with the start.
	 */
	private static String getSingleLineDate(Context context, long startMillis,
			long endMillis) {
		String text = "";
		Time currentTime = new Time();
		currentTime.set(startMillis);

		Time endTime = new Time();
		endTime.set(endMillis);

		boolean isSameYear = false;
		isSameYear = currentTime.year == endTime.year ? true : false;

		// true when the month has to be shown for the end date
		boolean isSameMonth = false;
		// After negation isSameMonth is true when the month or year differs, so the end date shows
		// its month only then.
		isSameMonth = currentTime.month == endTime.month ? true : false;
		isSameMonth &= currentTime.year == endTime.year ? true : false;
		isSameMonth = !isSameMonth;

		// true when the day has to be shown for the end date
		boolean isSameDay = false;
		// After negation isSameDay is true when the day, month or year differs, which turns on the
		// end date's day.
		isSameDay = currentTime.month == endTime.month ? true : false;
		isSameDay &= currentTime.year == endTime.year ? true : false;
		isSameDay &= currentTime.monthDay == endTime.monthDay ? true : false;
		isSameDay = !isSameDay;
		if (endMillis - startMillis <= 86400000) {
			text = context.getResources().getString(R.string.all_day);
		} else {

			String currentText = "";
			currentText = getDateFromDateFormat(context, startMillis,
					!isSameYear, true, true, true, true);
			currentText += " ~ ";

			String endText = "";

			// The year is shown on the end only when the years differ, and then the month name is
			// abbreviated too.
			endText = getDateFromDateFormat(context, endMillis, !isSameYear,
					true, !isSameYear, isSameMonth, isSameDay);

			currentText += endText;

			text = currentText;
		}

		return text;
	}

	/**
	 * Always shows the month and never forces every part abbreviated; uses the current time zone.
	 */
	public static String getDateFromDateFormat(Context context, long millis,
			boolean isShortMonth, boolean isYear, boolean isDay) {

		return getDateFromDateFormat(context, millis,  false, isShortMonth, isYear, true, isDay);
	}
	
	public static String getDateFromDateFormat(Context context, long millis,
			boolean isShortMonth, boolean isYear, boolean isMonth,boolean isDay,TimeZone tz) {
		
		return getDateFromDateFormat(context, millis,  false, isShortMonth, isYear, isMonth,  isDay,tz);
	}

	/**
	 * Resolves the device's current time zone and passes it to the full builder.
	 */
	private static String getDateFromDateFormat(Context context, long millis,boolean isShort,
			boolean isShortMonth, boolean isYear, boolean isMonth,boolean isDay) {
		
		return getDateFromDateFormat(context, millis, isShort, isShortMonth, isYear, isMonth, isDay, TimeZone.getTimeZone(Time.getCurrentTimezone()));
	}
	
	/**
	 * Builds month, year and day strings separately with DateUtils, then joins the requested ones
	 * in the device's date order.
	 */
	private static String getDateFromDateFormat(Context context, long millis,boolean isShort,
			boolean isShortMonth, boolean isYear, boolean isMonth,boolean isDay,TimeZone tz) {
		// Gives the user's date field order, for example M, d, y or y, M, d.
		char[] dateFormat = DateFormat.getDateFormatOrder(context);

		String text = "";
		Time t = new Time();
		
		t.timezone = tz.getID();
		t.set(millis);
		
		int flag=0;
		// When isShort is set, every part is abbreviated and the isShortMonth flag is ignored.
		if(isShort)
		{
			flag|=DateUtils.FORMAT_ABBREV_ALL;
		}else if(isShortMonth)
		{
			flag|=DateUtils.FORMAT_ABBREV_MONTH;
		}
		
		String monthText,yearText,dayText;
		
		// Formats the month with no year and no day, so the text can be cut out of the other two
		// strings.
		monthText=DateUtils.formatDateTime(context, t.toMillis(true), DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_MONTH_DAY| flag);
		
		yearText=DateUtils.formatDateTime(context, t.toMillis(true), DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NO_MONTH_DAY|flag);
		
		dayText=DateUtils.formatDateTime(context, t.toMillis(true), DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_DATE|flag);
			
			// Removes the month text so yearText and dayText hold only their own parts; this
			// relies on the month appearing word for word inside them.
			yearText=yearText.replace(monthText, "").trim();
			dayText=dayText.replace(monthText, "").trim();

		for (int i = 0; i < dateFormat.length; i++) {
			if (isDay && dateFormat[i] == 'd') {

				// A year placed before the day takes ", " except in Korean locales, which get a
				// single space.
				if (i != 0 && isYear && dateFormat[i - 1] == 'y'
						&& !Locale.getDefault().equals(Locale.KOREA)
						&& !Locale.getDefault().equals(Locale.KOREAN)) {
					text += ", ";
				} else if (i != 0) {
					text += " ";
				}
				text += dayText;
			} else if (isMonth && dateFormat[i] == 'M') {

				if (i != 0 && isYear && dateFormat[i - 1] == 'y'
						&& !Locale.getDefault().equals(Locale.KOREA)
						&& !Locale.getDefault().equals(Locale.KOREAN)) {
					text += ", ";
				} else if (i != 0) {
					text += " ";
				}
				
				// The abbreviated text comes from DateUtils, while the full name comes from Time's
				// "%B" pattern in the same zone.
				if (isShortMonth) {
					text += monthText;
					
				} else {
					text += t.format("%B");
					
				}
			} else if (isYear && dateFormat[i] == 'y') {

				// The year always takes ", " when it is not first, whatever the locale.
				if (i != 0) {
					text += ", ";
				}
				
				text +=yearText;
				
			}
		}
		
		Log.e("TAG", "result " + text); 
		
		if(text.isEmpty()) {
			return "";
		}

		// Trims the leading space left when the first field in the order was skipped.
		return text.trim();
	}
	
	/**
	 * Follows the user's 12- or 24-hour setting and uses the device's default time zone.
	 */
	public static String getTimeFromDateFormat(Context context,
			Date date) {
		
		return getTimeFromDateFormat(context, date, TimeZone.getDefault());
	}
	
	public static String getTimeFromDateFormat(Context context,Date date
			,TimeZone timeZone) {
		
		java.text.DateFormat df1 = DateFormat.getTimeFormat(context);
		
		// Sets the zone on the formatter so the same instant can be shown in another event's time
		// zone.
		df1.setTimeZone(timeZone);
		
		return df1.format(date);
	}
	
	/**
	 * Timed events get an abbreviated-month range with times; all-day events get the all-day
	 * label, plus a date range when start and end fall on different days.
	 */
	public static String getEventTimeForAwesome(Context context,
			long startMillisecond, long endMillisecond, boolean isAllDay) {
		Time currentTime = new Time(Time.getCurrentTimezone());
		currentTime.setToNow();
		
		String timeText = "";
		
		int flag = DateUtils.FORMAT_ABBREV_MONTH;
		
		if(!isAllDay) {
			flag |= DateUtils.FORMAT_SHOW_TIME;

			timeText += DateUtils.formatDateRange(context, startMillisecond, endMillisecond, flag);
		}
		else {
			timeText = context.getResources().getString(R.string.all_day);
			
			// Compares Julian day numbers using today's UTC offset for both ends, so the date
			// range is added only for events spanning more than one local day.
			if(Time.getJulianDay(startMillisecond,currentTime.gmtoff) != Time.getJulianDay(endMillisecond,currentTime.gmtoff) ) {
				flag |= DateUtils.FORMAT_SHOW_DATE;
				
				timeText += " " + DateUtils.formatDateRange(context, startMillisecond, endMillisecond, flag);
			}
			
		}

		return timeText;
	}
	
	/**
	 * Formats a single title date with the full month and year, showing the day only when isDay is
	 * set.
	 */
	public static String getTitleTimeForAwesome(Context context,
			long timeInMillis, boolean isDay) {

		String dateString = Common.getDateFromDateFormat(context,
				timeInMillis, false, true, isDay);

		return dateString;

	}
	
	/**
	 * Delegates the range text to getSingleLineDate.
	 */
	public static String getTitleTimeForAwesome(Context context,
			long startMillisecond, long endMillisecond) {
		Time currentTime = new Time(Time.getCurrentTimezone());
		currentTime.setToNow();

		String timeText = getSingleLineDate(context, startMillisecond, endMillisecond);

		return timeText;

	}
	
	  /**
	   * Negative input becomes 0, giving "0th"; 11, 12 and 13 (and 111 and the like) take "th", so
	   * 112 gives "112th", while 22 gives "22nd" and 103 gives "103rd".
	   */
	  public static String ordinal(int i) {
		  
		  if(i<0)
		  {
			  i=0;
		  }
		    String[] sufixes = new String[] { "th", "st", "nd", "rd", "th", "th", "th",
		                                      "th", "th", "th" };
		    String ordinal="";
		    switch (i % 100) {
		    case 11:
		    case 12:
		    case 13:
		    	ordinal=i + "th";
		    break;
		    default:
		    	ordinal= i + sufixes[i % 10];
		    }
		    return ordinal;
		  
	  }
	   
	 public static void refershWidget(Context mContext)
	 {
		 // The three widget provider classes to refresh; a provider missing from this array is
		 // never refreshed.
		 Class futureWidgets[]=new Class[]{FourbyfourAppWidgetProvider.class,FourbytwoAppWidgetProvider.class,FourbyoneAppWidgetProvider.class};
	
		 int length= futureWidgets.length;
		 
		 for(int i = 0;i<length;i++)
		 {
 			 Intent intent = new Intent(mContext, futureWidgets[i]);
		 				 
			  intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		 
			  // Reads the IDs of widgets of this provider that are on the home screen.
			  int ids[]=AppWidgetManager.getInstance(
		                mContext).getAppWidgetIds(
						new ComponentName(mContext,futureWidgets[i]));
			  
			  // Skips providers with no placed widgets so no empty update is broadcast.
			  if(ids.length==0) continue;
		 
			  // Sends the standard update action and IDs straight to the provider class, which
			  // triggers its update callback.
			  intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
			  mContext.sendBroadcast(intent);
			  
			  Log.e("TAG","Refresh Widget "+futureWidgets[i]);
		 }
	 }
	 
	 /**
	  * Static map from string keys to integer color values, shared by all callers in the process;
	  * HashMap is not synchronized.
	  */
	 public static final HashMap<String,Integer> mColorMap=new HashMap<String,Integer>();

}
