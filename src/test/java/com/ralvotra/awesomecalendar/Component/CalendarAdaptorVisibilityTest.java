package com.ralvotra.awesomecalendar.Component;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.ralvotra.awesomecalendar.ScreenTestSupport;
import com.ralvotra.awesomecalendar.Setting.Settings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalendarAdaptorVisibilityTest {

	@Test
	public void readEventItemsLeavesOutCalendarsTheUserHid() throws Exception {
		ScreenTestSupport.resetApp();
		Application app = RuntimeEnvironment.getApplication();
		ScreenTestSupport.addEventToday(app, ScreenTestSupport.addCalendar(app, "Work", "me@example.com"), "Standup", 9);
		ScreenTestSupport.addEventToday(app, ScreenTestSupport.addCalendar(app, "Home", "me@example.com"), "Dentist", 15);
		Settings.getInstance(app);
		Settings.setCalendarVisibility("Home", false);
		CalendarAdaptor.getCalendars(app);

		List<String> titles = new ArrayList<String>();
		Calendar end = Calendar.getInstance();
		end.add(Calendar.DATE, 1);
		for (EventItem e : CalendarAdaptor.readEventItems(app, Calendar.getInstance(), end))
			titles.add(e.getTitle());
		assertEquals("[Standup]", titles.toString());
	}
}
