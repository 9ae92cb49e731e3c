/*
 * Stand-in for the device's calendar provider (CalendarContract, authority com.android.calendar),
 * a host program that Robolectric does not have. Tests and the start run register it with
 * Robolectric.setupContentProvider. It keeps calendars, events, reminders, attendees, alerts and
 * colours in SQLite and answers the URIs, columns, selections and sort orders the app passes:
 * events/instances/alerts are read through views that join the event's and its calendar's
 * columns; instances/when/<begin>/<end> expands each event (plain, or RRULE FREQ=DAILY, WEEKLY,
 * MONTHLY, YEARLY with INTERVAL, COUNT and UNTIL) into one row per occurrence;
 * calendar_alerts rows are scheduled from the reminders at begin - minutes, and an alarm sends
 * EVENT_REMINDER at the earliest one, as the real provider does.
 */
package com.ralvotra.awesomecalendar.hoststandin;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.CalendarAlerts;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CalendarProviderStandIn extends ContentProvider {

	private static final String[] PATHS = {"calendars", "events", "reminders", "attendees", "calendar_alerts", "colors"};
	private static final String[] TABLES = {"Calendars", "Events", "Reminders", "Attendees", "CalendarAlerts", "Colors"};
	private static final String[] VIEWS = {"Calendars", "view_events", "Reminders", "Attendees", "view_alerts", "Colors"};
	private static final int EVENTS = 1, REMINDERS = 2, ALERTS = 4;
	// code = 2 * index of the path, plus 1 when the URI ends in a row id
	private static final int INSTANCES = 100;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		for (int i = 0; i < PATHS.length; i++) {
			MATCHER.addURI(CalendarContract.AUTHORITY, PATHS[i], i * 2);
			MATCHER.addURI(CalendarContract.AUTHORITY, PATHS[i] + "/#", i * 2 + 1);
		}
		MATCHER.addURI(CalendarContract.AUTHORITY, "instances/when/#/#", INSTANCES);
	}

	private static final String EVENT_COLS = "_sync_id, calendar_id, title, eventLocation, description, eventColor,"
			+ " eventStatus, selfAttendeeStatus, dtstart, dtend, eventTimezone, duration, allDay, availability, hasAlarm,"
			+ " rrule, rdate, exrule, exdate, lastDate";
	private static final String CALENDAR_COLS = "account_name, account_type, calendar_displayName, calendar_color,"
			+ " calendar_access_level, visible, calendar_timezone, ownerAccount";
	/** The columns length(c) and occurrences(c, ...) read, at these indexes. */
	private static final String OCCURRENCE_COLS = "dtstart, dtend, duration, rrule, eventTimezone, allDay";
	private static final String JOIN = " JOIN Events ON event_id=Events._id JOIN Calendars ON calendar_id=Calendars._id";

	private static final String[] SCHEMA = {
		"CREATE TABLE Calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT,"
			+ " name TEXT, calendar_displayName TEXT, calendar_color INTEGER, calendar_access_level INTEGER DEFAULT 700,"
			+ " visible INTEGER DEFAULT 1, calendar_timezone TEXT, ownerAccount TEXT, canModifyTimeZone INTEGER DEFAULT 1,"
			+ " canOrganizerRespond INTEGER DEFAULT 1, maxReminders INTEGER DEFAULT 5, allowedReminders TEXT DEFAULT '0,1',"
			+ " allowedAttendeeTypes TEXT DEFAULT '0,1,2', allowedAvailability TEXT DEFAULT '0,1', deleted INTEGER DEFAULT 0)",
		"CREATE TABLE Events (_id INTEGER PRIMARY KEY AUTOINCREMENT, _sync_id TEXT, calendar_id INTEGER NOT NULL,"
			+ " title TEXT, eventLocation TEXT, description TEXT, eventColor INTEGER, eventStatus INTEGER,"
			+ " selfAttendeeStatus INTEGER DEFAULT 0, dtstart INTEGER NOT NULL, dtend INTEGER, eventTimezone TEXT,"
			+ " duration TEXT, allDay INTEGER DEFAULT 0, availability INTEGER DEFAULT 0, hasAlarm INTEGER DEFAULT 0,"
			+ " rrule TEXT, rdate TEXT, exrule TEXT, exdate TEXT, lastDate INTEGER)",
		"CREATE TABLE Instances (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, begin INTEGER, end INTEGER,"
			+ " UNIQUE (event_id, begin))",
		"CREATE TABLE Reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER NOT NULL, minutes INTEGER,"
			+ " method INTEGER DEFAULT 0)",
		"CREATE TABLE Attendees (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER NOT NULL, attendeeName TEXT,"
			+ " attendeeEmail TEXT, attendeeStatus INTEGER DEFAULT 0)",
		"CREATE TABLE CalendarAlerts (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, begin INTEGER, end INTEGER,"
			+ " alarmTime INTEGER, creationTime INTEGER, receivedTime INTEGER DEFAULT 0, notifyTime INTEGER DEFAULT 0,"
			+ " state INTEGER, minutes INTEGER, UNIQUE (event_id, begin, minutes))",
		"CREATE TABLE Colors (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT,"
			+ " color_type INTEGER, color_index TEXT, color INTEGER)",
		"CREATE VIEW view_events AS SELECT Events._id AS _id, " + EVENT_COLS + ", " + CALENDAR_COLS
			+ " FROM Events JOIN Calendars ON calendar_id=Calendars._id",
		"CREATE VIEW view_instances AS SELECT Instances._id AS _id, event_id, begin, end, " + EVENT_COLS + ", "
			+ CALENDAR_COLS + " FROM Instances" + JOIN,
		"CREATE VIEW view_alerts AS SELECT CalendarAlerts._id AS _id, event_id, begin, end, alarmTime, creationTime,"
			+ " receivedTime, notifyTime, state, minutes, " + EVENT_COLS + ", " + CALENDAR_COLS + " FROM CalendarAlerts" + JOIN,
		// a deleted event takes its occurrences, reminders, attendees and alerts with it
		"CREATE TRIGGER events_delete AFTER DELETE ON Events BEGIN DELETE FROM Instances WHERE event_id=old._id;"
			+ " DELETE FROM Reminders WHERE event_id=old._id; DELETE FROM Attendees WHERE event_id=old._id;"
			+ " DELETE FROM CalendarAlerts WHERE event_id=old._id; END",
		// a changed event is expanded and scheduled again
		"CREATE TRIGGER events_update AFTER UPDATE ON Events BEGIN DELETE FROM Instances WHERE event_id=old._id;"
			+ " DELETE FROM CalendarAlerts WHERE event_id=old._id AND state=" + CalendarAlerts.STATE_SCHEDULED + "; END",
		"CREATE TRIGGER reminders_delete AFTER DELETE ON Reminders BEGIN DELETE FROM CalendarAlerts"
			+ " WHERE event_id=old.event_id AND minutes=old.minutes AND state=" + CalendarAlerts.STATE_SCHEDULED + "; END",
	};

	private SQLiteOpenHelper mHelper;

	@Override
	public boolean onCreate() {
		mHelper = new SQLiteOpenHelper(getContext(), "calendar_standin.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				for (String sql : SCHEMA) {
					db.execSQL(sql);
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		int code = MATCHER.match(uri);
		if (code == INSTANCES) {
			String begin = uri.getPathSegments().get(2);
			String end = uri.getPathSegments().get(3);
			expandInstances(db, Long.parseLong(begin), Long.parseLong(end));
			return db.query("view_instances", projection, and("begin<=? AND end>=?", selection),
					concat(new String[] {end, begin}, selectionArgs), null, null, sortOrder == null ? "begin" : sortOrder);
		}
		if (code / 2 == ALERTS) {
			scheduleAlerts(db);
		}
		return db.query(VIEWS[index(code)], projection, where(code, selection), args(uri, code, selectionArgs),
				null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int code = MATCHER.match(uri);
		SQLiteDatabase db = mHelper.getWritableDatabase();
		// Any table takes rows here; the real provider refuses to insert a calendar unless the URI
		// marks the caller as a sync adapter and names the account.
		long id = db.insert(TABLES[index(code)], null, values);
		if (id < 0) {
			return null;
		}
		// Event values are not checked; the real provider throws IllegalArgumentException for an
		// event lacking eventTimezone, or lacking both dtend and duration.
		if (code / 2 == EVENTS) {
			refreshLastDate(db, id);
		}
		changed(db, code);
		return ContentUris.withAppendedId(base(code), id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int code = MATCHER.match(uri);
		SQLiteDatabase db = mHelper.getWritableDatabase();
		String where = where(code, selection);
		String[] args = args(uri, code, selectionArgs);
		List<Long> ids = new ArrayList<Long>();
		if (code / 2 == EVENTS) {
			Cursor c = db.query("Events", new String[] {"_id"}, where, args, null, null, null);
			while (c.moveToNext()) {
				ids.add(c.getLong(0));
			}
			c.close();
		}
		int count = db.update(TABLES[index(code)], values, where, args);
		for (long id : ids) {
			refreshLastDate(db, id);
		}
		changed(db, code);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int code = MATCHER.match(uri);
		SQLiteDatabase db = mHelper.getWritableDatabase();
		// Rows go at once; the real provider, unless the caller is a sync adapter or the account
		// is local, only marks an event deleted and dirty for the next sync.
		int count = db.delete(TABLES[index(code)], where(code, selection), args(uri, code, selectionArgs));
		changed(db, code);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// The real provider returns MIME types here, such as vnd.android.cursor.item/event for one
		// event.
		return null;
	}

	private static int index(int code) {
		if (code < 0 || code >= PATHS.length * 2) {
			// The real provider also answers extendedproperties, event_entities, syncstate and
			// instances paths such as whenbyday, search and groupbyday; all of those reach this
			// throw.
			throw new IllegalArgumentException("Unknown URI for this stand-in: " + code);
		}
		return code / 2;
	}

	private static Uri base(int code) {
		return Uri.withAppendedPath(CalendarContract.CONTENT_URI, PATHS[index(code)]);
	}

	private static String where(int code, String selection) {
		return code % 2 == 1 ? and("_id=?", selection) : selection;
	}

	private static String[] args(Uri uri, int code, String[] selectionArgs) {
		return code % 2 == 1 ? concat(new String[] {uri.getLastPathSegment()}, selectionArgs) : selectionArgs;
	}

	private static String and(String first, String selection) {
		return selection == null || selection.isEmpty() ? first : first + " AND (" + selection + ")";
	}

	private static String[] concat(String[] first, String[] more) {
		if (more == null) {
			return first;
		}
		String[] all = Arrays.copyOf(first, first.length + more.length);
		System.arraycopy(more, 0, all, first.length, more.length);
		return all;
	}

	/**
	 * After a write: events and reminders bring the alerts up to date, and observers of the
	 * table's URI hear of the change.
	 */
	private void changed(SQLiteDatabase db, int code) {
		if (code / 2 == EVENTS || code / 2 == REMINDERS) {
			scheduleAlerts(db);
		}
		// The real provider notifies CalendarContract.CONTENT_URI for any change and broadcasts
		// ACTION_PROVIDER_CHANGED; here only the table's URI is notified.
		getContext().getContentResolver().notifyChange(base(code), null);
	}

	/** lastDate is the end of the last occurrence; null for a rule that repeats for ever. */
	private void refreshLastDate(SQLiteDatabase db, long id) {
		Cursor c = db.rawQuery("SELECT " + OCCURRENCE_COLS + " FROM Events WHERE _id=?", new String[] {String.valueOf(id)});
		if (c.moveToFirst()) {
			long dtstart = c.getLong(0);
			long length = length(c);
			String rrule = c.getString(3);
			HashMap<String, String> parts = rrule == null ? null : rule(rrule);
			Long lastDate = null;
			if (rrule == null) {
				lastDate = dtstart + length;
			} else if (parts.containsKey("COUNT") || parts.containsKey("UNTIL")) {
				List<Long> all = occurrences(c, dtstart, Long.MAX_VALUE, Integer.MAX_VALUE);
				lastDate = all.isEmpty() ? dtstart + length : all.get(all.size() - 1) + length;
			}
			ContentValues values = new ContentValues();
			values.put("lastDate", lastDate);
			db.update("Events", values, "_id=?", new String[] {String.valueOf(id)});
		}
		c.close();
	}

	/** Stores one Instances row per occurrence of every event that overlaps [begin, end]. */
	private void expandInstances(SQLiteDatabase db, long begin, long end) {
		Cursor c = db.rawQuery("SELECT " + OCCURRENCE_COLS + ", _id FROM Events"
				+ " WHERE dtstart<=? AND (lastDate IS NULL OR lastDate>=?)",
				new String[] {String.valueOf(end), String.valueOf(begin)});
		while (c.moveToNext()) {
			long length = length(c);
			for (long b : occurrences(c, begin, end, Integer.MAX_VALUE)) {
				ContentValues values = new ContentValues();
				values.put("event_id", c.getLong(6));
				values.put("begin", b);
				values.put("end", b + length);
				db.insertWithOnConflict("Instances", null, values, SQLiteDatabase.CONFLICT_IGNORE);
			}
		}
		c.close();
	}

	/**
	 * Each reminder of an event with hasAlarm gets a SCHEDULED alert for the event's next
	 * occurrence, due at begin - minutes; then an alarm is set to broadcast EVENT_REMINDER at the
	 * earliest scheduled alert.
	 */
	private void scheduleAlerts(SQLiteDatabase db) {
		long now = System.currentTimeMillis();
		Cursor c = db.rawQuery("SELECT " + OCCURRENCE_COLS + ", event_id, minutes"
				+ " FROM Reminders JOIN Events ON event_id=Events._id WHERE hasAlarm=1 AND (lastDate IS NULL OR lastDate>=?)",
				new String[] {String.valueOf(now)});
		while (c.moveToNext()) {
			long length = length(c);
			for (long b : occurrences(c, now, Long.MAX_VALUE, 2)) {
				if (b >= now) {
					ContentValues values = new ContentValues();
					values.put("event_id", c.getLong(6));
					values.put("begin", b);
					values.put("end", b + length);
					values.put("minutes", c.getInt(7));
					values.put("alarmTime", b - c.getInt(7) * 60000L);
					values.put("creationTime", now);
					values.put("state", CalendarAlerts.STATE_SCHEDULED);
					db.insertWithOnConflict("CalendarAlerts", null, values, SQLiteDatabase.CONFLICT_IGNORE);
					break;
				}
			}
		}
		c.close();
		c = db.rawQuery("SELECT MIN(alarmTime) FROM CalendarAlerts WHERE state=?",
				new String[] {String.valueOf(CalendarAlerts.STATE_SCHEDULED)});
		if (c.moveToFirst() && !c.isNull(0)) {
			long alarmTime = c.getLong(0);
			Intent intent = new Intent(CalendarContract.ACTION_EVENT_REMINDER,
					Uri.withAppendedPath(CalendarContract.CONTENT_URI, String.valueOf(alarmTime)));
			AlarmManager am = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC_WAKEUP, alarmTime, PendingIntent.getBroadcast(getContext(), 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		c.close();
	}

	/**
	 * Length of one occurrence of the row (OCCURRENCE_COLS): the DURATION when set (e.g. P3600S,
	 * PT1H, P1D), else dtend - dtstart.
	 */
	private static long length(Cursor c) {
		String duration = c.getString(2);
		if (duration != null) {
			long millis = 0;
			Matcher m = DURATION_PART.matcher(duration);
			while (m.find()) {
				long n = Long.parseLong(m.group(1));
				millis += n * ("W".equals(m.group(2)) ? 604800000L : "D".equals(m.group(2)) ? 86400000L
						: "H".equals(m.group(2)) ? 3600000L : "M".equals(m.group(2)) ? 60000L : 1000L);
			}
			return millis;
		}
		return c.isNull(1) ? 0 : c.getLong(1) - c.getLong(0);
	}

	private static final Pattern DURATION_PART = Pattern.compile("(\\d+)([WDHMS])");

	private static HashMap<String, String> rule(String rrule) {
		HashMap<String, String> parts = new HashMap<String, String>();
		for (String part : rrule.split(";")) {
			String[] kv = part.split("=", 2);
			if (kv.length == 2) {
				parts.put(kv[0].trim().toUpperCase(), kv[1].trim().toUpperCase());
			}
		}
		return parts;
	}

	/**
	 * Begin times of the occurrences of the row (OCCURRENCE_COLS) that overlap [from, to], at most
	 * max of them. Times repeat on the wall clock of the event's time zone (UTC for all-day events).
	 * COUNT counts from dtstart; UNTIL is inclusive.
	 */
	private static List<Long> occurrences(Cursor c, long from, long to, int max) {
		long dtstart = c.getLong(0);
		long length = length(c);
		String rrule = c.getString(3);
		String tz = c.getString(4);
		boolean allDay = c.getInt(5) == 1;
		List<Long> result = new ArrayList<Long>();
		if (rrule == null || rrule.isEmpty()) {
			if (dtstart <= to && dtstart + length >= from) {
				result.add(dtstart);
			}
			return result;
		}
		TimeZone zone = allDay ? TimeZone.getTimeZone("UTC") : tz == null ? TimeZone.getDefault() : TimeZone.getTimeZone(tz);
		// BYDAY, BYMONTHDAY and the other BY parts, WKST, rdate, exrule and exdate are not
		// applied, though the real provider's expansion honours them.
		HashMap<String, String> parts = rule(rrule);
		String freq = parts.get("FREQ");
		int field = "DAILY".equals(freq) ? Calendar.DAY_OF_MONTH : "WEEKLY".equals(freq) ? Calendar.WEEK_OF_YEAR
				: "MONTHLY".equals(freq) ? Calendar.MONTH : "YEARLY".equals(freq) ? Calendar.YEAR : -1;
		if (field < 0) {
			return result;
		}
		int interval = parts.containsKey("INTERVAL") ? Integer.parseInt(parts.get("INTERVAL")) : 1;
		int count = parts.containsKey("COUNT") ? Integer.parseInt(parts.get("COUNT")) : Integer.MAX_VALUE;
		long until = parts.containsKey("UNTIL") ? until(parts.get("UNTIL"), zone) : Long.MAX_VALUE;
		Calendar start = Calendar.getInstance(zone);
		start.setTimeInMillis(dtstart);
		int n = 0;
		for (int period = 0; ; period++) {
			Calendar p = (Calendar) start.clone();
			p.add(field, period * interval);
			// a monthly or yearly 31st (or 29th of February) does not happen in a shorter month
			if ((field == Calendar.MONTH || field == Calendar.YEAR)
					&& p.get(Calendar.DAY_OF_MONTH) != start.get(Calendar.DAY_OF_MONTH)) {
				continue;
			}
			long b = p.getTimeInMillis();
			if (b > until || n >= count || b > to) {
				return result;
			}
			n++;
			if (b + length >= from) {
				result.add(b);
				if (result.size() >= max) {
					return result;
				}
			}
		}
	}

	/** UNTIL is a UTC time (…Z), a local time in the event's zone, or a date (the end of that day). */
	private static long until(String value, TimeZone zone) {
		boolean utc = value.endsWith("Z");
		String pattern = value.length() == 8 ? "yyyyMMdd" : "yyyyMMdd'T'HHmmss";
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setTimeZone(utc ? TimeZone.getTimeZone("UTC") : zone);
		try {
			long time = format.parse(utc ? value.substring(0, value.length() - 1) : value).getTime();
			return value.length() == 8 ? time + 86400000L - 1 : time;
		} catch (ParseException e) {
			return Long.MAX_VALUE;
		}
	}
}
