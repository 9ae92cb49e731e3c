/*
 * Holds one calendar event: account, title, description, start and end times in epoch
 * milliseconds, an all-day flag and a row number. Start and end are fixed at construction, when
 * local Calendar copies of both are also built. Two queries classify the event: whether it spans
 * more than one day, and whether it has already ended.
 */
package com.ralvotra.awesomecalendar.Component;

import android.text.format.Time;

import java.util.Calendar;

@SuppressWarnings("deprecation")
public class BaseItem {

	private String accountName;
	private String description;
	private String title;
	private long start;
	private long end = 0;
	private boolean allday;
	private int row;
	private Calendar cal_start;
	private Calendar cal_end;
	
	
	public BaseItem(String accountName, String description, String title,
			long startMliis, long endMillis,boolean allDay,int row) {
		this.accountName = accountName;
		this.description = description;
		this.title = title;
		this.start = startMliis;
		this.end = endMillis;
		this.setAllday(allDay);
		this.setRow(row);
		cal_start = Calendar.getInstance();
		cal_end = Calendar.getInstance();
		cal_start.setTimeInMillis(startMliis);
		cal_end.setTimeInMillis(endMillis);

	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getDescription() {
		return description;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getStartTimeInLong() {
		return start;
	}

	public long getEndTimeInLong() {
		return end;
	}

	public boolean isAllday() {
		return allday;
	}

	public void setAllday(boolean allday) {
		this.allday = allday;
	}

	public int getRow() {
		return row;
	}

	/**
	 * Returns true only for events spanning more than one local day. An event ending exactly at
	 * midnight of the next day does not count: 10:00 on day 5 to 00:00 on day 6 gives false, while
	 * ending at 00:30 on day 6 gives true.
	 */
	public boolean isFillRect() {
		boolean is_fill_rect = false;
		// The end time's GMT offset is used for both day numbers, so start and end are compared in
		// the same offset.
		Time t = new Time(Time.getCurrentTimezone());
		t.set(end);
		if (Time.getJulianDay(start, t.gmtoff) == Time.getJulianDay(end,
				t.gmtoff)) {
			// starts and ends on the same day
		} else {
			if (Time.getJulianDay(end, t.gmtoff)
					- Time.getJulianDay(start, t.gmtoff) == 1
					&& (t.hour == 0 && t.minute == 0 && t.second == 0)) {
				// ends exactly at midnight of the following day
			} else {
				is_fill_rect = true;
			}
		}

		return is_fill_rect;
	}

	public void setRow(int row) {
		this.row = row;
	}

	/**
	 * Ending exactly now counts as not past.
	 */
	public boolean isPastEvent(){
		Time t = new Time();
		t.setToNow();
		// All-day events compare day numbers rather than milliseconds, so they stay current
		// through their whole end day.
		if (allday) {
			if(Time.getJulianDay(t.toMillis(true), t.gmtoff) 
					<= Time.getJulianDay(getEndTimeInLong(), t.gmtoff))
				return false ;
			else
				return true;
		} else if (t.toMillis(true) <= getEndTimeInLong())
			return false;
		else
			return true;
		
	}
}
