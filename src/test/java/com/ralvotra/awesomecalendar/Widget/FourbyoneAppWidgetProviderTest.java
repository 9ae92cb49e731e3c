/*
 * Exercises the 4x1 widget, which shows one day's events in a row of slots, one of them focused,
 * with arrows that page through the events and on to other days. setUp resets the app, adds a
 * calendar and creates the widget. It then broadcasts a time change so the static day, page and
 * focus return to today, and settles before keeping the view. The tests cover focusing and opening
 * an event (through MonthlyCalendarActivity, which forwards to EventInfoActivity), paging across a
 * day boundary and back, and a refresh after paging.
 */
package com.ralvotra.awesomecalendar.Widget;

import static com.ralvotra.awesomecalendar.ScreenTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

import com.ralvotra.awesomecalendar.Common.Common;
import com.ralvotra.awesomecalendar.EventInfoActivity;
import com.ralvotra.awesomecalendar.MonthlyCalendarActivity;
import com.ralvotra.awesomecalendar.R;
import com.ralvotra.awesomecalendar.ScreenTestSupport;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class FourbyoneAppWidgetProviderTest {

	private Application app;
	private long calendarId;
	private View widget;

	@Before
	public void setUp() throws Exception {
		ScreenTestSupport.resetApp();
		app = RuntimeEnvironment.getApplication();
		calendarId = ScreenTestSupport.addCalendar(app, "Home", "me@example.com");
		ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));
		int id = host.createWidget(FourbyoneAppWidgetProvider.class, R.layout.widget_4by1);
		// the widget's day, page and focus are static: the clock's TIME_SET puts them back to today
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
		WidgetHost.settle();
		widget = host.getViewFor(id);
	}

	private static String day(int days) {
		// This is the day of the month, as shown text, for today shifted by the given number of
		// days.
		return ScreenTestSupport.fromToday(days, 0).get(Calendar.DATE) + "";
	}

	@Test
	public void anEventSavedInTheAppShowsAndATapFocusesItThenOpensIt() throws Exception {
		// With no events, the title slot reads "No Event".
		assertEquals("No Event", text(widget, R.id.event_title));
		WidgetHost.addEvent("Dentist", 0, 10);
		WidgetHost.addEvent("Lunch", 0, 12);
		assertEquals(day(0), text(widget, R.id.day));
		// The earliest event of the day is focused first.
		assertEquals("Dentist", text(widget, R.id.event_title));

		// A tap on an unfocused slot only moves the focus there and starts nothing.
		assertNull(WidgetHost.tap(widget.findViewById(R.id.event_item2)));
		assertEquals("Lunch", text(widget, R.id.event_title));
		// A tap on the already focused slot opens its event.
		Intent open = WidgetHost.tap(widget.findViewById(R.id.event_item2));
		assertEquals(MonthlyCalendarActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(Common.WIDGET_EVENTVIEW, open.getIntExtra("widget", -1));
		// dtstart is the event's start time, here today at 12:00.
		assertEquals(ScreenTestSupport.fromToday(0, 12).getTimeInMillis(), open.getLongExtra("dtstart", 0));

		// Building the month screen with this intent makes it start EventInfoActivity for the
		// event_id it carries, passed on as key_event_id.
		MonthlyCalendarActivity month = Robolectric.buildActivity(MonthlyCalendarActivity.class, open).setup().get();
		Intent info = shadowOf(month).getNextStartedActivity();
		assertEquals(EventInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals(open.getLongExtra("event_id", 0), info.getLongExtra("key_event_id", -1));
	}

	@Test
	public void arrowsPageThroughTheDayAndOnToTheNextDayWhosePlusAndTitleOpenIt() throws Exception {
		// This adds six events, at hours 8 through 13, straight into the store.
		for (int hour = 8; hour <= 13; hour++)
			ScreenTestSupport.addEventToday(app, calendarId, "E" + hour, hour);
		// The events bypassed the app's editor, so the widget is refreshed by hand and the update
		// services are run.
		Common.refershWidget(app);
		WidgetHost.settle();
		assertEquals("E8", text(widget, R.id.event_title));
		// The first page reaches at least a fifth slot. The next page holds only E13, so it has no
		// second slot.
		assertNotNull(widget.findViewById(R.id.event_item5));

		WidgetHost.tap(widget.findViewById(R.id.arrow_right));
		assertEquals("E13", text(widget, R.id.event_title));
		assertNull(widget.findViewById(R.id.event_item2));
		// Moving right past the day's last page moves to tomorrow, which has no events.
		WidgetHost.tap(widget.findViewById(R.id.arrow_right));
		assertEquals(day(1), text(widget, R.id.day));
		assertEquals("No Event", text(widget, R.id.event_title));

		// The "+" button uses the shown day, now tomorrow, as its day extra.
		Intent plus = WidgetHost.tap(widget.findViewById(R.id.event_item_plus));
		assertEquals(Common.WIDGET_ADDEVENT, plus.getIntExtra("widget", -1));
		assertEquals(ScreenTestSupport.fromToday(1, 0).get(Calendar.DATE), plus.getIntExtra("day", -1));
		Intent title = WidgetHost.tap(widget.findViewById(R.id.day));
		assertEquals(MonthlyCalendarActivity.class.getName(), title.getComponent().getClassName());
		assertEquals(Common.WIDGET_DAYVIEW, title.getIntExtra("widget", -1));
		assertEquals(ScreenTestSupport.fromToday(1, 0).get(Calendar.DATE), title.getIntExtra("date", -1));

		// Moving left from tomorrow comes back to today's last page, not its first.
		WidgetHost.tap(widget.findViewById(R.id.arrow_left));
		assertEquals(day(0), text(widget, R.id.day));
		assertEquals("E13", text(widget, R.id.event_title));
	}

	@Test
	public void aRefreshAfterPagingBackListsTodaysEventsUnderToday() throws Exception {
		// "Call" is saved yesterday through the editor, while "Standup" goes into the store today
		// without the widget being told.
		WidgetHost.addEvent("Call", -1, 9);
		ScreenTestSupport.addEventToday(app, calendarId, "Standup", 9);
		WidgetHost.tap(widget.findViewById(R.id.arrow_left));
		assertEquals(day(-1), text(widget, R.id.day));
		assertEquals("Call", text(widget, R.id.event_title));

		// A refresh brings the widget back to today and reloads it, so the directly stored Standup
		// appears.
		Common.refershWidget(app);
		WidgetHost.settle();
		assertEquals(day(0), text(widget, R.id.day));
		assertEquals("Standup", text(widget, R.id.event_title));
		assertFalse(text(widget, R.id.event_location), text(widget, R.id.event_location).contains("null")); // it has no location
	}
}
