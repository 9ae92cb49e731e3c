package com.ralvotra.awesomecalendar.EventComponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract;

import com.ralvotra.awesomecalendar.hoststandin.CalendarProviderStandIn;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CreateEventTest {

	@Test
	public void createStoresTheEventAndReturnsZero() {
		Context ctx = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarContract.AUTHORITY);
		ContentValues cal = new ContentValues();
		cal.put(Calendars.ACCOUNT_NAME, "me@example.com");
		cal.put(Calendars.CALENDAR_DISPLAY_NAME, "Mine");
		Uri calUri = ctx.getContentResolver().insert(Calendars.CONTENT_URI, cal);
		int calId = Integer.parseInt(calUri.getLastPathSegment());

		// The arguments NotificationActivity passes for a shared event.
		int code = new CreateEvent(ctx).create("Lunch", "me@example.com", "Cafe", 1400000000000L, 1400003600000L,
				1400000000000L, 1400003600000L, false, "Asia/Seoul", new ArrayList<String>(), "", "with Kim",
				0, "", 0, 0xFF3366CC, calId);

		assertEquals(0, code);
		Cursor c = ctx.getContentResolver().query(Events.CONTENT_URI,
				new String[] { Events.CALENDAR_ID, Events.DTSTART, Events.DTEND, Events.ALL_DAY, Events.DESCRIPTION },
				Events.TITLE + "=?", new String[] { "Lunch" }, null);
		assertTrue(c.moveToFirst());
		assertEquals(calId, c.getInt(0));
		assertEquals(1400000000000L, c.getLong(1));
		assertEquals(1400003600000L, c.getLong(2));
		assertEquals(0, c.getInt(3));
		assertEquals("with Kim", c.getString(4));
		assertEquals(1, c.getCount());
		c.close();
	}
}
