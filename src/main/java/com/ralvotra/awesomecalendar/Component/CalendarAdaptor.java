/*
 * Reads and writes the Android calendar provider through ContentResolver queries on its calendars,
 * instances, events, reminders and attendees tables. getCalendars fills the shared
 * CalendarList.item map, and the visible flags it stores there are what readEventItems and
 * readCalendar_Above_ICS check to skip calendars the user has hidden. Read paths turn cursor rows
 * into an EventItem list or JSON trees, and make extra queries to attach reminder minutes and
 * attendees. getHolidays builds JSON from holiday strings cached in Settings, or else from files
 * in the app files directory. Write paths insert, update or delete event and reminder rows, and
 * updates delete an event's reminders and then add them again.
 */
package com.ralvotra.awesomecalendar.Component;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.net.Uri.Builder;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Instances;
import android.provider.CalendarContract.Reminders;
import android.text.format.Time;
import android.util.Log;

import com.ralvotra.awesomecalendar.Calendar.CalendarAccount;
import com.ralvotra.awesomecalendar.Calendar.CalendarList;
import com.ralvotra.awesomecalendar.Calendar.Holiday;
import com.ralvotra.awesomecalendar.Calendar.VVEvent;
import com.ralvotra.awesomecalendar.Setting.Settings;
import com.ralvotra.awesomecalendar.Utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarAdaptor {

	/**
	 * Events table URI, queried by row _id in readEvent_Above_ICS.
	 */
	private static final String EVENT_CONTENT_URI = "content://com.android.calendar/events";
	/**
	 * Instances "when" URI: the begin and end millis are appended to it as two path ids to select
	 * the instances in that time range.
	 */
	public static final String INSTANCE_CONTENT_URI = "content://com.android.calendar/instances/when";

	/**
	 * Projection for instance queries; the INSTANCE_INDEX_* constants below are positions in this
	 * array, so inserting or reordering a column means updating them too.
	 */
	public final static String[] COLS_ABOVE_ICS_INSTANCE = {
		"ownerAccount",
		"calendar_displayName",
		"visible",
		"calendar_color",
		"title",
		"begin",
		"end",
		"eventColor",
		"allDay",
		"description",
		"duration",
		"rrule",
		"_id",
		"eventLocation",
		"hasAlarm",
		"event_id",
		"dtstart",
		"dtend",
		"calendar_id",
		"exrule",
		"exdate",
		"eventStatus"
	};
	
	/**
	 * Projection for single-event reads; readEvent_Above_ICS reads it by the numeric positions
	 * noted beside each name, not through named constants.
	 */
	private final static String[] COLS_ABOVE_ICS_EVENT = {
		"ownerAccount", 		// 0
		"calendar_displayName",	// 1
		"visible", 				// 2
		"calendar_color", 		// 3
		"title", 				// 4
		"dtstart", 				// 5 
		"dtend", 				// 6 
		"eventColor", 			// 7 
		"allDay",				// 8 
		"description",			// 9 
		"duration",				// 10 
		"rrule",				// 11 
		"_id",					// 12
		"eventLocation",		// 13 
		"hasAlarm",				// 14 
		"calendar_id", 			// 15
		"availability", 		// 16 
		"eventTimezone",		// 17 
		"lastDate",				// 18 
		"exdate",				// 19 
		"rdate",				// 20 
		"calendar_access_level",// 21 
		"_sync_id", 			// 22 
		"eventStatus"			// 23
	};	
	
	/**
	 * getCalendars reads these by position 0 to 11, so the order must match the cursor reads
	 * there.
	 */
	private final static String[] COLS_CALENDAR = {
		"_id", "account_name", "account_type", "name", "calendar_displayName", 
		"calendar_color", "calendar_access_level", "visible", "calendar_timezone", 
		"ownerAccount", "canModifyTimeZone", "deleted"};
	/**
	 * Only the minutes column; getAlarm reads it at position 0.
	 */
	private final static String[] COLS_REMINDER = {
		"minutes"
	};
	
	/**
	 * getAttendees reads the name at position 0 and the email at position 1.
	 */
	private final static String[] COLS_ATTENDEES = {
		"attendeeName", "attendeeEmail"
	};
	
	/**
	 * Positions in COLS_ABOVE_ICS_INSTANCE; for example INSTANCE_INDEX_EVENTID is 15 because
	 * "event_id" is the sixteenth entry.
	 */
	private static final int INSTANCE_INDEX_OWNERACCOUNT = 0;
	private static final int INSTANCE_INDEX_CALENDARDISPLAYNAME = 1;
	private static final int INSTANCE_INDEX_VISIBLE = 2;
	private static final int INSTANCE_INDEX_CALENDAR_COLOR = 3;
	private static final int INSTANCE_INDEX_TITLE = 4;
	private static final int INSTANCE_INDEX_BEGIN = 5;
	private static final int INSTANCE_INDEX_END = 6;
	private static final int INSTANCE_INDEX_EVENTCOLOR = 7;
	private static final int INSTANCE_INDEX_ALLDAY = 8;
	private static final int INSTANCE_INDEX_DESCRIPTION = 9; 
	private static final int INSTANCE_INDEX_DURATION = 10;
	private static final int INSTANCE_INDEX_RRULE = 11;
	private static final int INSTANCE_INDEX_ID = 12;
	private static final int INSTANCE_INDEX_LOCATION = 13;
	private static final int INSTANCE_INDEX_HASALARM = 14;
	private static final int INSTANCE_INDEX_EVENTID = 15;	
	private static final int INSTANCE_INDEX_DTSTART = 16;
	private static final int INSTANCE_INDEX_DTEND = 17;
	private static final int INSTANCE_INDEX_CALENDARID = 18;
	private static final int INSTANCE_INDEX_EXRULE = 19;
	private static final int INSTANCE_INDEX_EXDATE = 20;	
	private static final int INSTANCE_INDEX_STATUS = 21;
	
	/**
	 * Set by readEvent_Above_ICS and getHolidays; getCalendars uses a local variable of the same
	 * name instead.
	 */
	private static Settings settings;

	/**
	 * Rebuilds CalendarList.item from the calendars table, keyed by calendar _id. The map is
	 * cleared only when the query returns at least one row, so a null or empty cursor leaves the
	 * previous entries in place.
	 */
	public static void getCalendars(Context ctx) {
		if (CalendarList.item == null) {
			CalendarList.item = new HashMap<Integer, CalendarAccount>();
		}
		Settings settings = Settings.getInstance(ctx);
		
		Cursor cursor_calendar = ctx.getContentResolver().query(Calendars.CONTENT_URI, COLS_CALENDAR, null, null, null);
		int _id;	 // 0
		String account_name; 	// 1 
		String account_type; 	// 2 
		String name; 			// 3 
		String calendar_displayName; // 4 
		int calendar_color;  	// 5 
		int calendar_access_level;  // 6 
		boolean visible;		// 7 
		String calendar_timezone;	// 8 
		String ownerAccount; 	// 9 
		boolean canModifyTimeZone; // 10 
		boolean deleted; 		// 11 
		if (cursor_calendar!= null && cursor_calendar.moveToFirst()) {
			CalendarList.item.clear();
			do {
				_id = cursor_calendar.getInt(0);
				account_name = cursor_calendar.getString(1);
				account_type = cursor_calendar.getString(2);
				name = cursor_calendar.getString(3);
				calendar_displayName = cursor_calendar.getString(4);
				calendar_color = cursor_calendar.getInt(5);
				calendar_access_level = cursor_calendar.getInt(6);
				// Visibility comes from Settings by display name rather than from the cursor, so
				// the user's choice in Settings decides which calendars the readers skip.
				visible = settings.isVisibleCalendar(calendar_displayName);
				calendar_timezone = cursor_calendar.getString(8);
				ownerAccount = cursor_calendar.getString(9);
				// Only 1 maps to true; any other value counts as false, and the same holds for
				// deleted.
				canModifyTimeZone = cursor_calendar.getInt(10) == 1 ? true : false;
				deleted = cursor_calendar.getInt(11) == 1 ? true : false;
				CalendarAccount cal = new CalendarAccount(_id, account_name, account_type, name, calendar_displayName,
						calendar_color, calendar_access_level, visible, calendar_timezone, ownerAccount, canModifyTimeZone,
						deleted);
				// If the cursor repeats an _id, the first row read for it is the one kept.
				if (!CalendarList.item.containsKey(_id)) {
					CalendarList.item.put(_id, cal);
				}
			}while(cursor_calendar.moveToNext());
			cursor_calendar.close();
		} else {
			if (cursor_calendar != null) {
				cursor_calendar.close();
			}
		}
	}
	

	/**
	 * Returns the instances from visible calendars for one day, with all-day events first and
	 * timed events ordered by start time. Both Calendar arguments are changed in place: tCalendar
	 * is moved to local midnight and nextDate_startOfDay is moved one minute earlier.
	 */
	public static ArrayList<EventItem> readEventItems(Context ctx, Calendar tCalendar, Calendar nextDate_startOfDay) throws JSONException {
		// The day start is truncated in the default time zone, so the query range and the
		// Julian-day check below both use local midnight.
		tCalendar.setTimeZone(TimeZone.getDefault());
		tCalendar.set(Calendar.HOUR_OF_DAY, 0);
		tCalendar.set(Calendar.MINUTE, 0);
		tCalendar.set(Calendar.SECOND, 0);
		tCalendar.set(Calendar.MILLISECOND, 0);
		// the end of the range is moved back one minute so it stays before the next day
		nextDate_startOfDay.add(Calendar.MINUTE, -1);
		// todayBegin and todayEnd are the day bounds passed through Utils.convertAlldayLocalToUTC
		// with the current time zone; they are compared only with all-day instance times after
		// those have gone through convertAlldayUtcToLocal.
		long todayBegin = Utils.convertAlldayLocalToUTC(new Time(Time.getCurrentTimezone()), 
				tCalendar.getTimeInMillis(), 
				Time.getCurrentTimezone());
		long todayEnd = Utils.convertAlldayLocalToUTC(new Time(Time.getCurrentTimezone()),
				nextDate_startOfDay.getTimeInMillis(), 
				Time.getCurrentTimezone());
		
		ArrayList<EventItem> ret = new ArrayList<EventItem>(); 
		
		Uri instanceUri = Uri.parse(INSTANCE_CONTENT_URI);
		Builder builder = instanceUri.buildUpon();
		// Appends the begin millis and then the end millis as path segments, giving
		// .../instances/when/<begin>/<end>.
		ContentUris.appendId(builder, tCalendar.getTimeInMillis());
		ContentUris.appendId(builder, nextDate_startOfDay.getTimeInMillis());
		
		// Only rows with a VISIBLE value of 1 come back; calendars hidden in Settings are filtered
		// row by row below.
		Cursor eventCursor = ctx.getContentResolver().query(builder.build(), COLS_ABOVE_ICS_INSTANCE,
				Instances.VISIBLE + " = ?", new String[]{"1"}, null);

		if (eventCursor!= null && eventCursor.moveToFirst()) {
			do {
				String ownerAccount = eventCursor.getString(INSTANCE_INDEX_OWNERACCOUNT);
				String displayName = eventCursor.getString(INSTANCE_INDEX_CALENDARDISPLAYNAME);
				boolean allday = eventCursor.getInt(INSTANCE_INDEX_ALLDAY) == 1 ? true : false;
				
				int eventColor = eventCursor.getInt(INSTANCE_INDEX_EVENTCOLOR);
				// An event color of 0 is taken to mean the event has none, so the calendar color
				// is used instead.
				if (eventColor == 0) {
					eventColor = eventCursor.getInt(INSTANCE_INDEX_CALENDAR_COLOR);
				}
				String description = eventCursor.getString(INSTANCE_INDEX_DESCRIPTION);
				long duration = eventCursor.getLong(INSTANCE_INDEX_DURATION);
				String title = eventCursor.getString(INSTANCE_INDEX_TITLE);
				long begin = eventCursor.getLong(INSTANCE_INDEX_BEGIN);
				long end = eventCursor.getLong(INSTANCE_INDEX_END);
				String rrule = eventCursor.getString(INSTANCE_INDEX_RRULE);
				long _id = eventCursor.getLong(INSTANCE_INDEX_ID);
				long event_id = eventCursor.getLong(INSTANCE_INDEX_EVENTID);
				String location = eventCursor.getString(INSTANCE_INDEX_LOCATION);
				boolean hasAlarm = eventCursor.getInt(INSTANCE_INDEX_HASALARM) == 1? true : false;
				int calendar_id = eventCursor.getInt(INSTANCE_INDEX_CALENDARID);
				// Calendars the user hid in the visible-calendars setting are left out, as in
				// readCalendar_Above_ICS.
				if (CalendarList.item.containsKey(calendar_id) && !CalendarList.item.get(calendar_id).visible) {
					continue;
				}
								
				// The Time is set to now so that gmtoff holds the current zone offset for the
				// Julian-day comparison below.
				Time time = new Time(Time.getCurrentTimezone());
				time.setToNow();
				// All-day instances are converted with the current time zone and dropped if they
				// end before todayBegin or start after todayEnd; timed instances keep the
				// provider's values and get no range check here.
				if (allday) {
					begin = Utils.convertAlldayUtcToLocal(time, begin, Time.getCurrentTimezone());
					end = Utils.convertAlldayUtcToLocal(time, end, Time.getCurrentTimezone());
					if (end < todayBegin || begin > todayEnd) {
						continue;
					}
				}
				
				EventItem event = new EventItem(
						ownerAccount, 
						displayName,
						allday,
						eventColor,
						description,
						duration,
						title,
						begin,
						end,
						rrule,
						_id,
						event_id,
						location,
						hasAlarm,
						calendar_id);
				
				Calendar j_calStart = Calendar.getInstance();
				j_calStart.setTimeInMillis(begin);
				Calendar j_calEnd = Calendar.getInstance();
				j_calEnd.setTimeInMillis(end);
				// An all-day event whose converted end falls on the same local Julian day as
				// tCalendar is not listed for that day.
				if (event.isAllday() && 
					Time.getJulianDay(tCalendar.getTimeInMillis(), time.gmtoff) == Time.getJulianDay(j_calEnd.getTimeInMillis(), time.gmtoff)) {
					continue;
				}
				// all-day events go to the front, timed events are ordered by start time
				int i;
				int count = ret.size();
				// An all-day event is always inserted at index 0 on the first pass, so later
				// all-day rows come before earlier ones. A timed event goes before the first timed
				// item that starts later. For example, with ret = [A(all-day), T(10:00)] and a
				// 9:00 event: i=0 skips A, and i=1 finds T later, giving [A, 9:00, 10:00]. Equal
				// start times go after the existing ones.
				for (i = 0; i < count; i ++) {
					if (event.isAllday()) {
						ret.add(0, event);
						break;
					}
					else if (ret.get(i).getStartTimeInLong() > event.getStartTimeInLong() && !ret.get(i).isAllday()) {
						ret.add(i, event);
						break;
					}
				}
				
				// count <= i holds only when the loop ends without a break, which includes an
				// empty list; the event is then appended at the end.
				if (count <= i) {
					ret.add(event);
				}
			}while(eventCursor.moveToNext());
		}
		if (eventCursor != null) {
			eventCursor.close();
		}			
		return ret;
	}
	
	/**
	 * Returns null if building the tree throws JSONException; otherwise returns the same result as
	 * readCalendar_Above_ICS.
	 */
	public static JSONArray readCalendar(Context context, Calendar startTime, Calendar endTime) {		
		JSONArray root = null;
			try {
				root = readCalendar_Above_ICS(context, startTime, endTime) ;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		return root;
	}
	
	/**
	 * Works in two passes over the same range. The first query collects the distinct calendar ids
	 * under each owner account. The second makes one full instance query per calendar id. The
	 * result has the shape [{accountName, count, calendars:[{displayName, count, visible, color,
	 * events:[...]}]}].
	 */
	public static JSONArray readCalendar_Above_ICS(Context ctx, Calendar startTime, Calendar endTime) throws JSONException {
		Uri instanceUri = Uri.parse(INSTANCE_CONTENT_URI);
		Builder builder = instanceUri.buildUpon();
		ContentUris.appendId(builder, startTime.getTimeInMillis());
		ContentUris.appendId(builder, endTime.getTimeInMillis());

		Cursor cursor = ctx.getContentResolver().query(builder.build(), 
				new String[] {
						"ownerAccount", 
						"calendar_id"}, 	 
				Instances.VISIBLE + " = ?", new String[]{"1"}, null);
		String accountName;
		int calendarId;
		// readList makes sure a calendar id is listed only under the first account it is seen
		// with.
		List<Integer> readList = new ArrayList<Integer>();
		HashMap<String, List<Integer>> calHashmap = new HashMap<String, List<Integer>>();
		JSONArray root;
		if (cursor!= null && cursor.moveToFirst()) {
			do {
				accountName = cursor.getString(0);
				calendarId = cursor.getInt(1);
				
				if (!calHashmap.containsKey(accountName)) {
					calHashmap.put(accountName, new ArrayList<Integer>());	
				}	
				List<Integer> list = calHashmap.get(accountName);
				if (!list.contains(calendarId) && !readList.contains(calendarId)) {
					list.add(calendarId);
					readList.add(calendarId);
				}
			}while(cursor.moveToNext());
			cursor.close();

			root = new JSONArray();
			Iterator<String> itr = calHashmap.keySet().iterator();
			while (itr.hasNext()) {
				accountName = itr.next();
				List<Integer> tempList = calHashmap.get(accountName);
				JSONObject account = new JSONObject();
				// The account object is put into root before it is filled; the later puts still
				// show in root because the same object is referenced. Its count is the number of
				// collected ids, including hidden calendars skipped below, so it can be larger
				// than the calendars array length.
				root.put(account);
				account.put("accountName", accountName);
				account.put("count", tempList.size());
				JSONArray calJSONArr = new JSONArray();
				account.put("calendars", calJSONArr);
				for(Integer calId : tempList) {
					int calIndex = calId;
					// Calendars that are in the map and marked hidden are skipped; ids that are
					// not in the map are kept.
					if (CalendarList.item.containsKey(calIndex) 
							&& CalendarList.item.get(calIndex).visible == false) {
						continue;
					}
					// Reuses the builder, so this query covers the same time range, narrowed to
					// one account and one calendar.
					Cursor eventCursor = ctx.getContentResolver().query(builder.build(), 
							COLS_ABOVE_ICS_INSTANCE, 
							Instances.OWNER_ACCOUNT + "= ? AND " + Instances.CALENDAR_ID + " = ?", new String[]{accountName, String.valueOf(calId)}, null);
					
					if (eventCursor != null && eventCursor.moveToFirst()) {
						JSONArray events = new JSONArray();

    					JSONObject calendar = new JSONObject();
						// Display name and color are read from the first instance row; count is
						// the number of instances of this calendar in the range.
						calendar.put("displayName", eventCursor.getString(INSTANCE_INDEX_CALENDARDISPLAYNAME));
	    				calendar.put("count", eventCursor.getCount());
	    				calendar.put("visible", true);
    					calendar.put("color", eventCursor.getInt(INSTANCE_INDEX_CALENDAR_COLOR));
						calJSONArr.put(calendar);
						calendar.put("events", events);
					
						do {
							JSONObject event = new JSONObject();
							event.put("title", eventCursor.getString(INSTANCE_INDEX_TITLE));
							event.put("start", eventCursor.getLong(INSTANCE_INDEX_BEGIN));
							event.put("end", eventCursor.getLong(INSTANCE_INDEX_END));
							event.put("eventColor", eventCursor.getInt(INSTANCE_INDEX_EVENTCOLOR));
							// allday and hasAlarm are read as strings and compared with "0", so
							// any other value counts as true.
							event.put("allday", !eventCursor.getString(INSTANCE_INDEX_ALLDAY).equals("0"));
							event.put("description", eventCursor.getString(INSTANCE_INDEX_DESCRIPTION));
							event.put("duration", eventCursor.getLong(INSTANCE_INDEX_DURATION));
							event.put("rrule", eventCursor.getString(INSTANCE_INDEX_RRULE));
							event.put("_id", eventCursor.getLong(INSTANCE_INDEX_ID));
							event.put("location", eventCursor.getString(INSTANCE_INDEX_LOCATION));
							event.put("event_id", eventCursor.getLong(INSTANCE_INDEX_EVENTID));
							event.put("hasAlarm", !eventCursor.getString(INSTANCE_INDEX_HASALARM).equals("0"));
							event.put("calendar_id", eventCursor.getInt(INSTANCE_INDEX_CALENDARID));
							// The reminders are looked up by event_id, so every instance of a
							// recurring event gets the same alarm object.
							if (!eventCursor.getString(INSTANCE_INDEX_HASALARM).equals("0"))
							{
								JSONObject alarm = getAlarm(ctx, eventCursor.getLong(INSTANCE_INDEX_EVENTID));
								event.put("alarm", alarm);
							}
							
							event.put("exrule", eventCursor.getString(INSTANCE_INDEX_EXRULE));
							event.put("exdate", eventCursor.getString(INSTANCE_INDEX_EXDATE));
							event.put("status", eventCursor.getString(INSTANCE_INDEX_STATUS));
							events.put(event);
						}while(eventCursor.moveToNext());
					}
					if (eventCursor != null) {
						eventCursor.close();
					}
				}
			}
		}else {
			if (cursor != null) {
				cursor.close();
			}
			// When the first query finds nothing, an empty array is returned rather than null.
			root = new JSONArray();
		}
		return root;
	}
	
	/**
	 * Reads one events row by _id into a JSONObject and returns null when no row matches. The
	 * value stored under "event_id" is column 12, the row's own _id.
	 */
	public static JSONObject readEvent_Above_ICS(Context ctx, long _id) {
		settings = Settings.getInstance(ctx);
		Cursor eventCursor = ctx.getContentResolver().query(Uri.parse(EVENT_CONTENT_URI), 
				COLS_ABOVE_ICS_EVENT, 
				Events._ID + "= ?", new String[]{String.valueOf(_id)}, null);
		JSONObject event = null;
		if (eventCursor!= null && eventCursor.moveToFirst()) {
			try {
				event = new JSONObject();
				event.put("accountName", 	eventCursor.getString(0));
				event.put("displayName", 	eventCursor.getString(1));
				event.put("color", 			eventCursor.getInt(3));
				event.put("title", 			eventCursor.getString(4));
				event.put("start", 			eventCursor.getLong(5));
				event.put("end", 			eventCursor.getLong(6));
				event.put("eventColor", 	eventCursor.getInt(7));
				event.put("allday", 		!eventCursor.getString(8).equals("0"));
				event.put("description", 	eventCursor.getString(9));
				event.put("duration", 		eventCursor.getLong(10));
				event.put("rrule", 			eventCursor.getString(11));
				event.put("event_id", 		eventCursor.getLong(12));
				event.put("location", 		eventCursor.getString(13));
				event.put("hasAlarm", 		!eventCursor.getString(14).equals("0"));
				event.put("calendar_id", 	eventCursor.getInt(15));
				event.put("availability", 	eventCursor.getInt(16));
				event.put("timezone", 		eventCursor.getString(17));
				event.put("lastdate", 		eventCursor.getLong(18));
				event.put("exdate", 		eventCursor.getString(19));
				event.put("rdate", 			eventCursor.getString(20));
				event.put("accessLevel", 	eventCursor.getInt(21));
				event.put("sync_id",		eventCursor.getString(22));
				event.put("status", 		eventCursor.getInt(23));
				
				// Reminders and attendees are looked up by column 12, which equals the requested
				// _id.
				if (!eventCursor.getString(14).equals("0"))
				{
					JSONObject alarm = getAlarm(ctx, eventCursor.getLong(12));
					event.put("alarm", alarm);
				}
				
				JSONArray attendees = getAttendees (ctx, eventCursor.getLong(12));
				// The attendees key is added only when at least one attendee row exists.
				if (attendees != null && attendees.length() > 0) {
					event.put("attendees", attendees);
				}
				
			} catch (JSONException e) {
					// If a put fails, the object filled up to that point is still returned.
					e.printStackTrace();
			}
		}
		if (eventCursor != null ) {
			eventCursor.close();
		}
		
		if (event != null) {
			Log.d("Event JSONObject", event.toString());
		}
		return event;
	}
	
	/**
	 * Returns {"minute":[...]} with the minutes of each alert-method reminder for the event, or an
	 * empty array when there are none. It returns null only if putting the array throws.
	 */
	public static JSONObject getAlarm(Context ctx, long _id)
	{
		Uri reminderUri = Uri.parse ("content://com.android.calendar/reminders");
		Cursor reminderCusor = ctx.getContentResolver().query(reminderUri,
				COLS_REMINDER,
				Reminders.EVENT_ID + " = ? AND " + Reminders.METHOD + " = ?",
				  new String[]{String.valueOf(_id), String.valueOf(Reminders.METHOD_ALERT)},
				  null);
		JSONObject jObj = new JSONObject();
		JSONArray jArr = new JSONArray();
		 try {
			// The array is put into jObj before it is filled; the later additions still appear
			// under "minute" because the same object is referenced.
			jObj.put("minute", jArr);
		
		if (reminderCusor != null && reminderCusor.moveToFirst()) {
			do {
				jArr.put(reminderCusor.getInt(0));
			}while (reminderCusor.moveToNext());
		}
		if (reminderCusor != null) {
			reminderCusor.close();
		}
		 }catch (JSONException e) {
			return null;
		 }
		return jObj;
	}
	
	/**
	 * Returns an array of {name, email}, one per attendee row for the event. It is never null and
	 * is empty when there are no rows; a row whose put throws is left out.
	 */
	public static JSONArray getAttendees(Context ctx, long _id) {
		JSONArray jArr = new JSONArray();
		Uri uri = Attendees.CONTENT_URI;
		Cursor cursor = ctx.getContentResolver().query(uri, 
				COLS_ATTENDEES,
				Attendees.EVENT_ID + " = ?",
				new String[] { String.valueOf(_id)},
				null);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				JSONObject jObj = new JSONObject();
				try {
					jObj.put("name", cursor.getString(0));
					jObj.put("email", cursor.getString(1));
					jArr.put(jObj);
				}catch (JSONException e) {
					// do nothing
				}
			}
			while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		
		return jArr;
	}
	
	/**
	 * Returns an array that holds one array of {date, name} per file in the app files directory,
	 * in listFiles order. A non-empty holiday string in Settings for the file name is used as is.
	 * Otherwise the file is parsed and the result is stored in Settings, so later calls read that
	 * string instead. A file that readFile rejects adds nothing.
	 */
	public static JSONArray getHolidays(Context context) {
		settings = Settings.getInstance(context);
		File root = context.getFilesDir();
		File[] listOfFiles = root.listFiles();
		JSONArray result = new JSONArray();
		if (listOfFiles != null)
		for (File f: listOfFiles)
		{
			try {
			JSONArray jArr = new JSONArray();
			String jsonStr = settings.getHolidayString(f.getName());
			// read from Setting
			if (jsonStr != null && !jsonStr.isEmpty())
			{
				JSONArray jArr1 = new JSONArray(jsonStr);
				result.put(jArr1);
			}
			else {
			// read from files
				Holiday holiday = new Holiday();
				if (holiday.readFile(context, f)) {
					List<VVEvent> eventList = holiday.getEventList();
					for (VVEvent e: eventList)
					{
						JSONObject obj = new JSONObject();
						obj.put("date", e.getStartTimeinMillis());
						// For file names that contain "lunar" in any letter case, "black" is
						// appended to each holiday name.
						if (f.getName().toLowerCase().contains("lunar")) {
							obj.put("name", e.getSummary().getValue()+ "black");
						}
						else {
							obj.put("name", e.getSummary().getValue());
						}
						jArr.put(obj);
						
					}
					settings.setHolidayString(f.getName(), jArr.toString());
					result.put(jArr);
				}
			}
			}catch (JSONException e) {
				
			}
		}
		return result;
	}

	/**
	 * Sets RRULE only on the row matching both the event id and the calendar id; returns true when
	 * at least one row changed.
	 */
	public static boolean updateRRULE_Above_ICS(Context ctx, long event_id, String rrule, long calendar_id) {
		ContentValues value = new ContentValues();
		value.put(Events.RRULE, rrule);
		int numRow = ctx.getContentResolver().update(Events.CONTENT_URI, value, Events._ID + "= ? AND " + Events.CALENDAR_ID + "= ?",
				new String [] {String.valueOf(event_id), String.valueOf(calendar_id)});
		return numRow > 0 ?true:false;
	}

	/**
	 * Inserts one alert-method reminder row; calendar_id is not written. Returns true when the
	 * insert returns a URI.
	 */
	public static boolean addAlert_Above_ICS(Context ctx, long event_id, long calendar_id, int minute) {
		Uri reminderUri = Reminders.CONTENT_URI;
		ContentValues reminder = new ContentValues();

		reminder.put(Reminders.EVENT_ID, event_id);
		reminder.put(Reminders.MINUTES, minute);
		reminder.put(Reminders.METHOD, Reminders.METHOD_ALERT);
		return ctx.getContentResolver().insert(reminderUri, reminder) != null? true : false;
	}

	/**
	 * Deletes every reminder of the event, whatever its method, and returns true whatever the row
	 * count.
	 */
	public static boolean removeAlert_Above_ICS(Context ctx, long event_id, long calendar_id) {
		ctx.getContentResolver().delete(Reminders.CONTENT_URI,
				Reminders.EVENT_ID + " = ?", 
				new String[] { String.valueOf(event_id)});
		return true;
	}

	/**
	 * Inserts an events row, then adds one reminder for each non-negative entry in alertMin when
	 * hasAlarm is 1. A color of -1 and a negative availability leave those columns unset, and a
	 * null or empty rrule writes no RRULE. If a reminder insert fails it returns false, and the
	 * event row stays in place.
	 */
	public static boolean addEvent_Above_ICS(Context ctx, 
			String title, String calendar, String location, 
			long start, long end, long origin_instance_time, long origin_allday_time, 
			int allDay, String timezone, 
			Integer[] alertMin, String invitee, String description, 
			int availability, int calendarId, String rrule, int hasAlarm, long duration, int color) {
		ContentValues event = new ContentValues();
		event.put(Events.CALENDAR_ID, calendarId);
		event.put(Events.TITLE, title);
		event.put(Events.EVENT_LOCATION, location);
		event.put(Events.DTSTART, start);
		event.put(Events.DTEND, end);
		event.put(Events.ALL_DAY, allDay);
		event.put(Events.EVENT_TIMEZONE, timezone);
		event.put(Events.DESCRIPTION, description);
		if (color != -1) {
			event.put(Events.EVENT_COLOR, color);
		}
		
		if (availability >= 0) {
			event.put(Events.AVAILABILITY, availability);
		}
		
		if (rrule != null && !rrule.isEmpty())
		{
			event.put(Events.RRULE, rrule);
		}
		event.put(Events.HAS_ALARM, hasAlarm);

		Uri eventUri = Events.CONTENT_URI;
		// The new event id is parsed from the last path segment of the returned URI; for example,
		// .../events/42 gives 42.
		long eventID = Long.parseLong(ctx.getApplicationContext().getContentResolver().insert(eventUri, event).getLastPathSegment());

		if (alertMin != null && hasAlarm == 1) {
			for (int i = 0; i < alertMin.length; i++) {
				// Negative entries are skipped; for example, {10, -1, 30} adds reminders at 10 and
				// 30 minutes.
				if (alertMin[i] >= 0) {
					if (!addAlert_Above_ICS(ctx, eventID, calendarId, alertMin[i])) {
						return false;
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * Deletes the event row and then all its reminders; the return value reflects only the event
	 * deletion.
	 */
	public static boolean removeEvent_Above_ICS(Context ctx, int calendar_id, long event_id) {
		int numRow = ctx.getContentResolver().delete(Events.CONTENT_URI, Events._ID + "= ? AND " + Events.CALENDAR_ID + "= ?",
				new String []{String.valueOf(event_id), String.valueOf(calendar_id)});
		removeAlert_Above_ICS(ctx, event_id, calendar_id);
		return numRow > 0 ?true:false;
	}

	/**
	 * Deletes all the event's reminders first, then updates the row by _id alone and adds
	 * reminders back, so with hasAlarm 0 the event ends up with none. rrule must not be null,
	 * because isEmpty and length are called on it.
	 */
	public static boolean updateEvent_Above_ICS(Context ctx, 
			String title, String calendar, String location, long start, long end, long origin_instance_time, long origin_allday_time, int allDay,
			String timezone, Integer[] alertMin, String invitee, String description, int availability, int calendarId, String rrule, int hasAlarm, long event_id, int color) {
		removeAlert_Above_ICS(ctx, event_id, calendarId);

		ContentValues event = new ContentValues();
		event.put(Events.CALENDAR_ID, calendarId);
		event.put(Events.TITLE, title);
		event.put(Events.EVENT_LOCATION, location);
		event.put(Events.DTSTART, start);
		// DTEND is written only for non-recurring events; a recurring event keeps its stored
		// DTEND.
		if (rrule.isEmpty()) {
			event.put(Events.DTEND, end);
		}
		event.put(Events.ALL_DAY, allDay);
		event.put(Events.EVENT_TIMEZONE, timezone);
		event.put(Events.DESCRIPTION, description);
		// Unlike addEvent_Above_ICS, the color is always written, including -1.
		event.put(Events.EVENT_COLOR, color);
		if (availability >= 0) {
			event.put(Events.AVAILABILITY, availability);
		}
		
		if (rrule.length() > 0) {
			event.put(Events.RRULE, rrule);
		}
		event.put(Events.HAS_ALARM, hasAlarm);

		Uri eventUri = Events.CONTENT_URI;
		
		int numRow = ctx.getApplicationContext().getContentResolver().update(eventUri, event, Events._ID +" = ?", new String[] {String.valueOf(event_id)});
		// Reminders are added again even when the update changed no rows. The method returns true
		// only if the update changed a row and every reminder insert succeeded.
		if (alertMin != null && hasAlarm == 1) {
			for (int i = 0; i < alertMin.length; i++) {
				if (alertMin[i] >= 0) {
					if (!addAlert_Above_ICS(ctx, event_id, calendarId, alertMin[i])) {
						return false;
					}
				}
			}
		}
		return numRow > 0 ?true:false;
	}

}
