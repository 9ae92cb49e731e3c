/*
 * Tests the event list fragment against 21 one-hour events: one called Now starting in a minute,
 * plus ten on each of the ten days before and after. setUp keeps the activity controller so a test
 * can pause and resume the screen. Besides the first visible row, clicks, search and clearing a
 * search, the last test builds its own ListEventAdapter and loads more months in both directions.
 * After each step, getCurrentMonthPosition must still point at the first event of the current
 * month.
 */
package com.ralvotra.awesomecalendar.ListCalendarComponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SearchView;

import com.ralvotra.awesomecalendar.Component.EventItem;
import com.ralvotra.awesomecalendar.EventInfoActivity;
import com.ralvotra.awesomecalendar.ListCalendarActivity;
import com.ralvotra.awesomecalendar.R;
import com.ralvotra.awesomecalendar.ScreenTestSupport;
import com.ralvotra.awesomecalendar.Setting.MenuSetting;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ListEventFragmentTest {

	/**
	 * Kept so a test can pause and resume the same activity instance.
	 */
	private ActivityController<ListCalendarActivity> controller;
	private ListCalendarActivity screen;
	private ListView events;
	private long calendarId;

	/** "Now" starts in a minute, with ten events on the days before and ten on the days after. */
	@Before
	public void setUp() throws Exception {
		ScreenTestSupport.resetApp();
		Application app = RuntimeEnvironment.getApplication();
		calendarId = ScreenTestSupport.addCalendar(app, "Home", "me@example.com");
		long now = System.currentTimeMillis();
		// Starting a minute from now makes Now the first event at or after the open time.
		add(app, calendarId, "Now", now + 60000L);
		for (int day = 1; day <= 10; day++) {
			add(app, calendarId, "Before " + day, now - day * 86400000L);
			add(app, calendarId, "After " + day, now + day * 86400000L);
		}
		Intent intent = new Intent(app, ListCalendarActivity.class).putExtra("calendar_view_change", now);
		controller = Robolectric.buildActivity(ListCalendarActivity.class, intent).setup();
		screen = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		events = ((ListEventFragment) screen.getSupportFragmentManager().findFragmentById(R.id.list_events)).getListView();
	}

	private static void add(Application app, long calendarId, String title, long start) {
		ScreenTestSupport.addEvent(app, calendarId, title, start, start + 3600000L);
	}

	private String title(int position) {
		return ((EventItem) events.getItemAtPosition(position)).getTitle();
	}

	@Test
	public void opensAtTodaysEvent() {
		assertEquals("Now", title(events.getFirstVisiblePosition()));
	}

	@Test
	public void theLastVisibleEventOpensLikeAnyOther() {
		int last = events.getLastVisiblePosition();
		// The last visible row must come before the load after row, so the click hits a real
		// event.
		assertTrue("an event row", last < events.getCount() - 1);

		events.performItemClick(events.getChildAt(last - events.getFirstVisiblePosition()), last, 0);
		shadowOf(Looper.getMainLooper()).idle();

		Intent opened = shadowOf(screen).getNextStartedActivity();
		assertEquals(EventInfoActivity.class.getName(), opened.getComponent().getClassName());
		// The started screen gets the clicked row's own start time.
		assertEquals(((EventItem) events.getItemAtPosition(last)).getStartTimeInLong(), opened.getLongExtra("key_start_millis", -1));
	}

	@Test
	public void aSearchWithCapitalsFindsItsEvent() {
		SearchView search = (SearchView) shadowOf(screen).getOptionsMenu().findItem(MenuSetting.ID_SEARCH).getActionView();
		search.setQuery("Now", true);
		shadowOf(Looper.getMainLooper()).idle();

		// between the "load previous" and "load after" rows
		assertEquals(3, events.getCount());
		assertEquals("Now", title(1));
	}

	@Test
	public void clearingASearchAfterTheScreenReturnsShowsAllEvents() {
		SearchView search = (SearchView) shadowOf(screen).getOptionsMenu().findItem(MenuSetting.ID_SEARCH).getActionView();
		search.setQuery("Now", true);
		// The screen is paused and resumed while a query is active, so clearing it later must
		// still restore the full list.
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		search.setQuery("", true);
		shadowOf(Looper.getMainLooper()).idle();

		// 21 events between the "load previous" and "load after" rows
		assertEquals(23, events.getCount());
	}

	@Test
	public void theCurrentMonthPositionFollowsTheLoadedMonths() {
		Application app = RuntimeEnvironment.getApplication();
		ListEventAdapter shown = ((ListEventFragment) screen.getSupportFragmentManager().findFragmentById(R.id.list_events)).adapter;
		// one event in the first listed month, one in the month before the list, one in the month after it
		add(app, calendarId, "Two months back", shown.startPos.getTimeInMillis() + 10 * 86400000L);
		add(app, calendarId, "Three months back", shown.startPos.getTimeInMillis() - 10 * 86400000L);
		add(app, calendarId, "Two months on", shown.endPos.getTimeInMillis() + 10 * 86400000L);
		// A separate adapter built from now; it reads the events added just above.
		ListEventAdapter adapter = new ListEventAdapter(app, Calendar.getInstance(), 2);
		assertAtTheCurrentMonth(adapter);

		// Loading in both directions shifts row positions, so the current-month position must be
		// updated with each load.
		adapter.loadMoreData(false);
		assertAtTheCurrentMonth(adapter);
		adapter.loadMoreData(true);
		assertAtTheCurrentMonth(adapter);
	}

	/** The position is the first event of this month: it starts in it, the event before it earlier. */
	private static void assertAtTheCurrentMonth(ListEventAdapter adapter) {
		Calendar month = Calendar.getInstance();
		// Midnight on day one of this month; the milliseconds are left as set by getInstance.
		month.set(month.get(Calendar.YEAR), month.get(Calendar.MONTH), 1, 0, 0, 0);
		int at = adapter.getCurrentMonthPosition();
		assertTrue(adapter.getItem(at).getStartTimeInLong() >= month.getTimeInMillis());
		// Reading at - 1 requires the position to be at least 1, so there must be a row before
		// this month's first event.
		assertTrue(adapter.getItem(at - 1).getStartTimeInLong() < month.getTimeInMillis());
	}
}
