/*
 * Checks the screen that picks which calendars show. setUp adds two calendars, Work and Home, each
 * with one event today. open() reaches the screen through the settings menu of a plain
 * BaseActivity, and clickRow toggles a row. Done must hide the unticked calendar's events from
 * CalendarAdaptor.readEventItems and keep that choice after a fresh calendar read, while Cancel
 * changes nothing.
 */
package com.ralvotra.awesomecalendar.Setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.ralvotra.awesomecalendar.BaseActivity.BaseActivity;
import com.ralvotra.awesomecalendar.Component.CalendarAdaptor;
import com.ralvotra.awesomecalendar.Component.EventItem;
import com.ralvotra.awesomecalendar.R;
import com.ralvotra.awesomecalendar.ScreenTestSupport;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VisibleCalendarSettingActivityTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		ScreenTestSupport.resetApp();
		app = RuntimeEnvironment.getApplication();
		// Standup is expected before Dentist in the read, as the "[Standup, Dentist]" result in
		// the cancel test shows.
		ScreenTestSupport.addEventToday(app, ScreenTestSupport.addCalendar(app, "Work", "me@example.com"), "Standup", 9);
		ScreenTestSupport.addEventToday(app, ScreenTestSupport.addCalendar(app, "Home", "me@example.com"), "Dentist", 15);
	}

	/** Opens the screen as the user does, from the settings menu (200) of any screen. */
	private VisibleCalendarSettingActivity open() {
		BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
		shadowOf(host).clickMenuItem(MenuSetting.ID_SETTING_VISIBLE_CALENDAR);
		Intent intent = shadowOf(host).getNextStartedActivity();
		return Robolectric.buildActivity(VisibleCalendarSettingActivity.class, intent).setup().get();
	}

	private void clickRow(VisibleCalendarSettingActivity screen, int position) {
		ListView list = (ListView) screen.findViewById(R.id.listView_visible_calendar);
		// The click is made with a newly built row view, and the position also serves as the row
		// id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private List<String> todaysTitles() throws Exception {
		// The range runs from the current moment to 24 hours later and goes to readEventItems as
		// is.
		Calendar start = Calendar.getInstance();
		Calendar end = Calendar.getInstance();
		end.add(Calendar.DATE, 1);
		List<String> titles = new ArrayList<String>();
		for (EventItem e : CalendarAdaptor.readEventItems(app, start, end))
			titles.add(e.getTitle());
		return titles;
	}

	@Test
	public void doneHidesTheUncheckedCalendarsEventsFromTheViews() throws Exception {
		VisibleCalendarSettingActivity screen = open();
		ListView list = (ListView) screen.findViewById(R.id.listView_visible_calendar);
		assertEquals(2, list.getAdapter().getCount());

		clickRow(screen, 0); // Work, the first calendar
		shadowOf(screen).clickMenuItem(MenuSetting.ID_DONE);

		assertTrue(screen.isFinishing());
		assertEquals("[Dentist]", todaysTitles().toString());
		// ScreenTestSupport.sent checks that an UPDATE_VIEW notice was sent after Done.
		assertTrue(ScreenTestSupport.sent("UPDATE_VIEW"));
		// The choice outlives the process: a fresh read of the calendars keeps Work hidden.
		CalendarAdaptor.getCalendars(app);
		assertEquals("[Dentist]", todaysTitles().toString());
	}

	@Test
	public void cancelLeavesEveryCalendarAsItWas() throws Exception {
		VisibleCalendarSettingActivity screen = open();
		// Both calendars are toggled before Cancel, so any change that leaked through would drop
		// at least one title.
		clickRow(screen, 0);
		clickRow(screen, 1);
		shadowOf(screen).clickMenuItem(MenuSetting.ID_CANCEL);

		assertTrue(screen.isFinishing());
		assertEquals("[Standup, Dentist]", todaysTitles().toString());
	}
}
