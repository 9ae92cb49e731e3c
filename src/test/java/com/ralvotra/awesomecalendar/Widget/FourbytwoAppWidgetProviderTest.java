/*
 * Tests the 4x2 widget: a strip of day cells centred on layout3, with event dots under the other
 * days and a list of the centre day's events. The list's rows come from a RemoteViewsService,
 * which WidgetHost.rows runs as a home screen would. Judging by the taps, layoutN is N - 3 days
 * from the centre, and a tap on the centre cell opens its day instead of recentring. setUp resets
 * the app, adds a calendar and creates the widget, then resets the static centre day with a time
 * broadcast and settles.
 */
package com.ralvotra.awesomecalendar.Widget;

import static com.ralvotra.awesomecalendar.ScreenTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ralvotra.awesomecalendar.Common.Common;
import com.ralvotra.awesomecalendar.MonthlyCalendarActivity;
import com.ralvotra.awesomecalendar.R;
import com.ralvotra.awesomecalendar.ScreenTestSupport;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class FourbytwoAppWidgetProviderTest {

	private Application app;
	private ShadowAppWidgetManager host;
	private int id;

	@Before
	public void setUp() throws Exception {
		ScreenTestSupport.resetApp();
		app = RuntimeEnvironment.getApplication();
		ScreenTestSupport.addCalendar(app, "Home", "me@example.com");
		host = shadowOf(AppWidgetManager.getInstance(app));
		// a home screen puts up each update's views afresh, which connects the list to its service
		host.setAlwaysRecreateViewsDuringUpdate(true);
		id = host.createWidget(FourbytwoAppWidgetProvider.class, R.layout.widget_4by2);
		// the centre day is static: the clock's TIME_SET puts it back to today
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
		WidgetHost.settle();
	}

	/**
	 * This reads the host's current view on every call, because each update puts up new views and
	 * an old reference would miss it.
	 */
	private View view(int viewId) {
		return host.getViewFor(id).findViewById(viewId);
	}

	/**
	 * This is the day of the month for today shifted by the given number of days.
	 */
	private static int date(int days) {
		return ScreenTestSupport.fromToday(days, 0).get(Calendar.DATE);
	}

	@Test
	public void eventsSavedInTheAppAreListedOnTheCentreDayAndDottedOnTheNextAndARowOpensItsEvent() throws Exception {
		WidgetHost.addEvent("Dentist", 0, 10);
		WidgetHost.addEvent("Gym", 1, 18);
		assertEquals(date(0) + "", text(view(R.id.layout3), R.id.day3));
		// Tomorrow has one event, so it shows one dot; the day after has none.
		assertEquals(View.VISIBLE, view(R.id.circle4_1).getVisibility());
		assertEquals(View.GONE, view(R.id.circle4_2).getVisibility());
		assertEquals(View.GONE, view(R.id.circle5_1).getVisibility());

		ListView list = (ListView) view(R.id.layout_listview);
		List<View> rows = WidgetHost.rows(list);
		// Only the centre day's events are listed, so tomorrow's Gym is missing.
		assertEquals(1, rows.size());
		assertEquals("Dentist", text(rows.get(0), R.id.widget_event_title));

		Intent open = WidgetHost.tapRow(list, rows.get(0), 0);
		assertEquals(MonthlyCalendarActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(Common.WIDGET_EVENTVIEW, open.getIntExtra("widget", -1));
		assertEquals(ScreenTestSupport.fromToday(0, 10).getTimeInMillis(), open.getLongExtra("dtstart", 0));
		// The row's intent also carries the centre day's date.
		assertEquals(date(0), open.getIntExtra("date", -1));
	}

	@Test
	public void aTapOnAnotherDayMakesItTheCentreWhoseTitleAndPlusOpenIt() throws Exception {
		WidgetHost.addEvent("Gym", 1, 18);
		// layout4 is one day after the centre, so tomorrow becomes the centre.
		WidgetHost.tap(view(R.id.layout4));
		assertEquals(date(1) + "", text(view(R.id.layout3), R.id.day3));
		assertEquals("Gym", text(WidgetHost.rows((ListView) view(R.id.layout_listview)).get(0), R.id.widget_event_title));

		// With tomorrow in the centre, layout1 is two days before it, which is yesterday.
		WidgetHost.tap(view(R.id.layout1));
		assertEquals(date(-1) + "", text(view(R.id.layout3), R.id.day3));
		// Yesterday has no events, so the list is empty.
		assertEquals(0, WidgetHost.rows((ListView) view(R.id.layout_listview)).size());

		Intent day = WidgetHost.tap(view(R.id.layout3));
		assertEquals(Common.WIDGET_DAYVIEW, day.getIntExtra("widget", -1));
		assertEquals(date(-1), day.getIntExtra("date", -1));
		// The list's "+" button adds an event on the centre day.
		Intent plus = WidgetHost.tap(view(R.id.listView_item_plus));
		assertEquals(MonthlyCalendarActivity.class.getName(), plus.getComponent().getClassName());
		assertEquals(Common.WIDGET_ADDEVENT, plus.getIntExtra("widget", -1));
		assertEquals(date(-1), plus.getIntExtra("day", -1));
	}
}
