package com.ralvotra.awesomecalendar.Calendar;

import android.provider.CalendarContract.Events;

import java.util.HashMap;

/*
 * Per Calendar_id holds all of the calendar information (Title, etc).
 */
public class CalendarList {
	/**
	 * Keyed by calendar id.
	 */
	public static HashMap<Integer, CalendarAccount> item = new HashMap<Integer, CalendarAccount>();

	/*
	 * Input: Calendar Id
	 * Return: True if the calendar can be editable (access)
	 */
	public static boolean isEditable(int calendar_id) {
		boolean retValue = false;
		// An unknown id is not editable. Only contributor, editor, owner and root access allow
		// edits; lower levels return false.
		if (item.containsKey(calendar_id)) {
			CalendarAccount o = item.get(calendar_id);
			if ((o.calendar_access_level == Events.CAL_ACCESS_CONTRIBUTOR) || 
					(o.calendar_access_level == Events.CAL_ACCESS_EDITOR) || 
					(o.calendar_access_level == Events.CAL_ACCESS_OWNER) ||
					(o.calendar_access_level == Events.CAL_ACCESS_ROOT)) {
				retValue = true;
			}
 		}
		return retValue;
	}
}
