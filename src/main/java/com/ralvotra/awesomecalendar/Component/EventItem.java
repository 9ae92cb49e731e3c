/*
 * Calendar event record built from account, calendar, time span, recurrence rule and alarm data;
 * the shared fields go to BaseItem and copies are kept here. It also carries layout state, a row
 * index and an added mark, and derives display values: a colour that falls back to the calendar's
 * colour from CalendarList and fades for past events when Configs.isFadeOut is set, a title that
 * is never empty, and end times stretched to at least 30 minutes.
 */
package com.ralvotra.awesomecalendar.Component;

import android.graphics.Color;
import android.text.format.Time;

import com.ralvotra.awesomecalendar.Calendar.CalendarList;
import com.ralvotra.awesomecalendar.Setting.Configs;

import java.util.Calendar;

public class EventItem extends BaseItem {
	public static final float SATURATION_ADJUST = 1.3f;
	public static final float INTENSITY_ADJUST = 0.8f;

	private String accountName;
	private String displayName;
	private boolean isAdded;
	private String description;
	private long duration;
	private String title;
	private long start; // time in ms
	private long end; // time in ms
	private int color;
	private long _id;
	private long event_id;
	private String location;
	private boolean hasAlarm;
	private String rrule;
	private int calendar_id;
	private int row;

	/**
	 * Copies the event e, its row and added mark included.
	 */
	public EventItem(EventItem e) {
		this(e.accountName, e.displayName, e.isAllday(), e.color, e.description, e.duration,
				e.title, e.start, e.end, e.rrule, e._id, e.event_id, e.location, e.hasAlarm, e.calendar_id);
		row = e.row;
		isAdded = e.isAdded;
	}

	public EventItem(String _accountName, String _displayName,
					 boolean _allday, int _color,
					 String _description, long _duration,
					 String _title, long _start, long _end,
					 String _rrule, long __id, long _event_id, String _location,
					 boolean _hasAlarm, int _calendar_id) {
		super(_accountName, _description, _title, _start, _end, _allday, _color);

		accountName = _accountName;
		displayName = _displayName;
		calendar_id = _calendar_id;
		color = _color;
		description = _description;
		duration = _duration;
		title = _title;
		start = _start;
		end = _end;
		rrule = _rrule;
		_id = __id;
		event_id = _event_id;
		location = _location;
		hasAlarm = _hasAlarm;
		isAdded = false;
		// -1 means no row has been assigned yet.
		row = -1;
	}

	@Override
	public void setRow(int r) {
		row = r;
	}

	@Override
	public int getRow() {
		return row;
	}

	public long getId() {
		return _id;
	}

	public long getEventId() {
		return event_id;
	}

	public String getLocation() {
		return location;
	}

	public boolean hasAlarm() {
		return hasAlarm;
	}

	public String getAccountName() {
		return accountName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setAdded(boolean b) {
		isAdded = b;
	}

	public boolean isAdded() {
		return isAdded;
	}

	/**
	 * A stored colour of -1 means use the calendar's colour; if CalendarList has no entry for
	 * calendar_id the RGB stays 0, which gives black.
	 */
	public int getColor() {
		int _color = 0;
		if(color != -1) {
			_color = color;
		}
		else {
			if(CalendarList.item.containsKey(calendar_id)) {
				_color = CalendarList.item.get(calendar_id).getColor();
			}
		}
		int red = Color.red(_color);
		int green = Color.green(_color);
		int blue = Color.blue(_color);

		// Only the RGB of the source colour is kept; alpha is replaced, 255 normally or 60 for a
		// past event with fading on.
		int alpha = 255;
		if (isPastEvent() && Configs.isFadeOut) {
			alpha = 60;
		}
		return Color.argb(alpha, red, green, blue);
	}

	public String getdescription() {
		return description;
	}

	public long getDuration() {
		return duration;
	}

	public String getTitle() {
		// Null and empty titles both show as "no title".
		return title == null ? "no title" : title.length() == 0 ? "no title"	: title;
	}

	public long getStartTimeInLong() {
		return start;
	}

	public long getEndTimeInLong() {
		return end;
	}

	// events shorter than 30 minutes are drawn as 30 minutes long
	public long getEndTimeInLongForDailyRectView() {
		long return_end = end;
		// 1800000 ms is 30 minutes: start 10:00 and end 10:10 give 10:30, while a 10:00-11:00
		// event is unchanged.
		if (end - start < 1800000L) {
			return_end = start + 1800000L;
		}
		return return_end;
	}

	public String getRRule() {
		return rrule;
	}

	public boolean hasRRule() {
		return (rrule == null || rrule.length() == 0) ? false : true;
	}

	/**
	 * Minutes since midnight in the default time zone, so 09:45 gives 585.
	 */
	public int getStartTimeMinutes() {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(start);
		return cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
	}

	public int getEndTimeMinutes() {
		long endTime = end;
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(end);
		// Same 30-minute minimum as getEndTimeInLongForDailyRectView.
		if (end - start < 1800000L) {
			endTime = start + 1800000L;
			cal.setTimeInMillis(endTime);
		}
		return cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
	}

	public boolean isPastEvent(){

		boolean isPast = true;
		Time t = new Time(Time.getCurrentTimezone());
		t.setToNow();
		// A timed event stays current until the present moment passes its end instant.
		if(!isAllday()) {
			if(t.toMillis(true) <= getEndTimeInLong())
				isPast = false;
		}
		else {
			// All-day events compare days, with one day taken off the end: an end on day 101 keeps
			// the event current through day 100 and past from day 101. Both instants use the
			// current zone offset.
			if(Time.getJulianDay(t.toMillis(true), t.gmtoff) <= Time.getJulianDay(getEndTimeInLong(), t.gmtoff) - 1)
				isPast = false;
		}

		return isPast;
	}
}
