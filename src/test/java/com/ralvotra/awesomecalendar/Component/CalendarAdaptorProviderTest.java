/*
 * Tests CalendarAdaptor against the calendar provider. Events are added with addEvent_Above_ICS,
 * then read back as JSON, one at a time with readEvent_Above_ICS and by day range with
 * readCalendar. The checks cover the title, location, end time, the calendar's display name and
 * the reminder minutes.
 */
package com.ralvotra.awesomecalendar.Component;

import static com.ralvotra.awesomecalendar.ScreenTestSupport.at;
import static com.ralvotra.awesomecalendar.ScreenTestSupport.itemsOn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralvotra.awesomecalendar.hoststandin.HostStandIns;

import java.util.ArrayList;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** CalendarAdaptor writing and reading events through the calendar provider (its stand-in here). */
@RunWith(RobolectricTestRunner.class)
public class CalendarAdaptorProviderTest {

	private static final long HOUR = 3600000L;
	private Context ctx;
	private int calendarId;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		// The calendar id is returned as a long and narrowed to int, the form addEvent_Above_ICS
		// takes.
		calendarId = (int) HostStandIns.register(ctx, "Work", 0xff3366cc);
	}

	@Test
	public void addedEventIsReadBackWithItsReminder() throws Exception {
		long start = at(4, 10, 0).getTimeInMillis();
		// The Integer array holds the reminder minutes, which come back under "alarm"."minute".
		assertTrue(CalendarAdaptor.addEvent_Above_ICS(ctx, "Dentist", null, "Main St", start, start + HOUR, 0, 0, 0,
				TimeZone.getDefault().getID(), new Integer[] {10}, null, "Check-up", 0, calendarId, null, 1, HOUR, -1));

		ArrayList<EventItem> items = itemsOn(ctx, 4);
		assertEquals(1, items.size());
		// Looks up the event by the event id carried by the day's item.
		JSONObject event = CalendarAdaptor.readEvent_Above_ICS(ctx, items.get(0).getEventId());
		assertEquals("Dentist", event.getString("title"));
		assertEquals("Main St", event.getString("location"));
		assertEquals("Work", event.getString("displayName"));
		// The end comes back exactly one hour after the start.
		assertEquals(start + HOUR, event.getLong("end"));
		assertEquals(10, event.getJSONObject("alarm").getJSONArray("minute").getInt(0));
	}

	@Test
	public void exportedInstancesCarryTheirCalendarsNameAndTheirEventsReminders() throws Exception {
		long gym = at(5, 10, 0).getTimeInMillis();
		long dentist = at(4, 10, 0).getTimeInMillis();
		assertTrue(CalendarAdaptor.addEvent_Above_ICS(ctx, "Gym", null, "", gym, gym + HOUR, 0, 0, 0,
				TimeZone.getDefault().getID(), new Integer[] {30}, null, "", 0, calendarId, null, 1, HOUR, -1));
		assertTrue(CalendarAdaptor.addEvent_Above_ICS(ctx, "Dentist", null, "", dentist, dentist + HOUR, 0, 0, 0,
				TimeZone.getDefault().getID(), new Integer[] {10}, null, "", 0, calendarId, null, 1, HOUR, -1));

		// the day holds only the dentist's instance, so its row id differs from its event's id
		JSONObject calendar = CalendarAdaptor.readCalendar(ctx, at(4, 0, 0), at(5, 0, 0)).getJSONObject(0)
				.getJSONArray("calendars").getJSONObject(0);
		assertEquals("Work", calendar.getString("displayName"));
		JSONObject event = calendar.getJSONArray("events").getJSONObject(0);
		assertEquals("Dentist", event.getString("title"));
		// The reminder is 10, the dentist's, not the gym's 30, so reminders are looked up by the
		// instance's event id and not by its row id.
		assertEquals(10, event.getJSONObject("alarm").getJSONArray("minute").getInt(0));
	}
}
