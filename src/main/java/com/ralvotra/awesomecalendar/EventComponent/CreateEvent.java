package com.ralvotra.awesomecalendar.EventComponent;

import android.content.Context;
import android.util.Log;

import com.ralvotra.awesomecalendar.Component.CalendarAdaptor;

import java.util.ArrayList;

/**
 * Adds one event to the calendar provider through CalendarAdaptor.addEvent_Above_ICS.
 */
public class CreateEvent {

	public static final int RESULT_OK = 0;
	public static final int RESULT_FAILED = 1;

	private Context mContext;

	public CreateEvent(Context context) {
		mContext = context;
	}

	/**
	 * alertMin holds reminder minutes as decimal strings; they are used only when hasAlarm is 1.
	 * Returns RESULT_OK (0) when the event and its reminders are stored, RESULT_FAILED otherwise.
	 */
	public int create(String title, String calendar, String location,
			long start, long end, long origin_instance_time, long origin_allday_time,
			boolean allDay, String timezone, ArrayList<String> alertMin, String invitee,
			String description, int availability, String rrule, int hasAlarm, int color, int calendarId) {
		Integer[] alerts = new Integer[alertMin.size()];
		for (int i = 0; i < alerts.length; i++) {
			alerts[i] = Integer.valueOf(alertMin.get(i));
		}
		try {
			// The event is not recurring, so its duration is just end - start.
			boolean added = CalendarAdaptor.addEvent_Above_ICS(mContext, title, calendar, location,
					start, end, origin_instance_time, origin_allday_time, allDay ? 1 : 0, timezone,
					alerts, invitee, description, availability, calendarId, rrule, hasAlarm, end - start, color);
			return added ? RESULT_OK : RESULT_FAILED;
		} catch (RuntimeException e) {
			// A provider that refuses the insert returns no Uri, or throws.
			Log.e("CreateEvent", "insert failed", e);
			return RESULT_FAILED;
		}
	}
}
