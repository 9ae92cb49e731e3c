package com.ralvotra.awesomecalendar.EventComponent;

import android.provider.CalendarContract.Calendars;

public class EditEventHelper {

	/**
	 * Calendar columns for choosing a calendar. Readers use the indexes: 0 _id, 1 display name,
	 * 3 colour, 11 account name.
	 */
	public static final String[] CALENDARS_PROJECTION = new String[] {
		Calendars._ID, // 0
		Calendars.CALENDAR_DISPLAY_NAME, // 1
		Calendars.OWNER_ACCOUNT, // 2
		Calendars.CALENDAR_COLOR, // 3
		Calendars.CAN_ORGANIZER_RESPOND, // 4
		Calendars.CALENDAR_ACCESS_LEVEL, // 5
		Calendars.VISIBLE, // 6
		Calendars.MAX_REMINDERS, // 7
		Calendars.ALLOWED_REMINDERS, // 8
		Calendars.ALLOWED_ATTENDEE_TYPES, // 9
		Calendars.ALLOWED_AVAILABILITY, // 10
		Calendars.ACCOUNT_NAME, // 11
		Calendars.ACCOUNT_TYPE, // 12
	};
}
