/*
 * Puts a calendar provider and a contacts provider on the host under their real authorities and
 * fills them through the app's content resolver, so app code reads the rows as it would on a
 * device. register installs both providers and adds the first calendar; addCalendar and addContact
 * add more rows afterwards.
 */
package com.ralvotra.awesomecalendar.hoststandin;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;

/**
 * For tests and the start run: registers the calendar and contacts provider stand-ins with
 * Robolectric and adds one calendar.
 */
public class HostStandIns {

	/**
	 * Account name and owner of the calendar that register adds.
	 */
	public static final String ACCOUNT = "me@example.com";

	/**
	 * Returns the id of the added calendar: visible, owned by ACCOUNT (type com.google), display
	 * name displayName, colour color.
	 */
	public static long register(Context context, String displayName, int color) {
		// Installed before any insert, since inserts go to whichever provider holds the authority.
		Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarContract.AUTHORITY);
		Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
		return addCalendar(context, displayName, ACCOUNT, color);
	}

	/** Adds a contact with this phone number to the contacts provider stand-in. */
	public static void addContact(Context context, String name, String number) {
		ContentValues values = new ContentValues();
		values.put(Phone.DISPLAY_NAME, name);
		values.put(Phone.NUMBER, number);
		context.getContentResolver().insert(Phone.CONTENT_URI, values);
	}

	/** Adds a visible calendar owned by account (type com.google); returns its id. */
	public static long addCalendar(Context context, String displayName, String account, int color) {
		ContentValues values = new ContentValues();
		values.put(Calendars.ACCOUNT_NAME, account);
		values.put(Calendars.ACCOUNT_TYPE, "com.google");
		values.put(Calendars.OWNER_ACCOUNT, account);
		values.put(Calendars.NAME, displayName);
		values.put(Calendars.CALENDAR_DISPLAY_NAME, displayName);
		values.put(Calendars.CALENDAR_COLOR, color);
		values.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER);
		values.put(Calendars.VISIBLE, 1);
		// The provider answers with the new row's URI; parseId takes the id from its last segment.
		return ContentUris.parseId(context.getContentResolver().insert(Calendars.CONTENT_URI, values));
	}
}
