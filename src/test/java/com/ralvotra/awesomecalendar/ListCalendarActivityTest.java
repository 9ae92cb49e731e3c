/*
 * Drives the list screen's three tabs (events, notes and to-dos) against data seeded in setUp.
 * Each row is opened, search filters all three lists, and switching to another view from the menu
 * is checked. The event list has a load previous row first and a load after row last, so real
 * events start at position 1. The helpers read titles from any list and click rows through
 * performItemClick. Each helper runs the main looper afterwards so posted loads and started
 * activities can be seen.
 */
package com.ralvotra.awesomecalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;

import com.ralvotra.awesomecalendar.Component.BaseItem;
import com.ralvotra.awesomecalendar.Note.NoteManagement;
import com.ralvotra.awesomecalendar.Note.NoteShareItem;
import com.ralvotra.awesomecalendar.Note.NoteSummaryActivity;
import com.ralvotra.awesomecalendar.Setting.MenuSetting;
import com.ralvotra.awesomecalendar.ToDo.TaskSummaryActivity;
import com.ralvotra.awesomecalendar.Utils.AwesomePreference;
import com.google.api.services.tasks.model.Task;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ListCalendarActivityTest {

	private Application app;
	/**
	 * Id of the Dentist bill note, checked against the id extra when it is opened.
	 */
	private int noteId;

	@Before
	public void setUp() throws Exception {
		ScreenTestSupport.resetApp();
		app = RuntimeEnvironment.getApplication();
		long calendarId = ScreenTestSupport.addCalendar(app, "Home", "me@example.com");
		ScreenTestSupport.addEventToday(app, calendarId, "Dentist", 10);
		// Two events today, at 10 and 18, so Dentist comes before Gym.
		ScreenTestSupport.addEventToday(app, calendarId, "Gym", 18);
		NoteManagement notes = new NoteManagement(app);
		noteId = notes.newNote("Dentist bill", ScreenTestSupport.utcDay(0));
		notes.writeContents(noteId, Arrays.asList(new NoteShareItem(0, "120 dollars", null)));
		// A second note on the next day, outside the dentist search.
		int recipes = notes.newNote("Recipes", ScreenTestSupport.utcDay(1));
		notes.writeContents(recipes, Arrays.asList(new NoteShareItem(0, "soup", null)));
		ScreenTestSupport.addTaskList(app, "L1", "Inbox");
		ScreenTestSupport.addTask(app, "L1", "T1", null, "Pay dentist", "needsAction", ScreenTestSupport.utcDay(0), 0);
		// The second task has no match for dentist, so it is left out when the search filters.
		ScreenTestSupport.addTask(app, "L1", "T2", null, "Call mom", "needsAction", 0, 0);
	}

	private ListCalendarActivity show(long date) {
		Intent intent = new Intent(app, ListCalendarActivity.class).putExtra("calendar_view_change", date);
		ListCalendarActivity screen = Robolectric.buildActivity(ListCalendarActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	private ListView events(ListCalendarActivity screen) {
		// The events list is the ListFragment in list_events, and its rows are read through the
		// fragment's ListView.
		return ((ListFragment) screen.getSupportFragmentManager().findFragmentById(R.id.list_events)).getListView();
	}

	/** Shows the to-do lists and returns the first list's rows. */
	private ListView todos(ListCalendarActivity screen) {
		screen.findViewById(R.id.tab_todos).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After the to-do tab is clicked, the first ListView directly inside the pager holds the
		// first list's rows.
		return find((ViewGroup) screen.findViewById(R.id.pager));
	}

	/**
	 * Only direct children are checked, with no recursion; the result is null if the pager has no
	 * ListView child.
	 */
	private static ListView find(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof ListView)
				return (ListView) child;
		}
		return null;
	}

	private static String title(ListView list, int position) {
		Object item = list.getItemAtPosition(position);
		// To-do rows hold Task objects, and event and note rows hold BaseItem, so the cast depends
		// on the row's type.
		return item instanceof Task ? ((Task) item).getTitle() : ((BaseItem) item).getTitle();
	}

	private static void click(ListView list, int position) {
		// getChildAt takes an index among the rows on screen, so the first visible position is
		// subtracted from the adapter position.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void showsEventsNotesAndTodosAndOpensThem() {
		ListCalendarActivity screen = show(System.currentTimeMillis());

		// events between the "load previous" and "load after" rows
		ListView events = events(screen);
		// Four rows: load previous, Dentist, Gym and load after.
		assertEquals(4, events.getCount());
		assertEquals("Dentist", title(events, 1));
		assertEquals("Gym", title(events, 2));
		click(events, 1);
		Intent opened = shadowOf(screen).getNextStartedActivity();
		assertEquals(EventInfoActivity.class.getName(), opened.getComponent().getClassName());

		screen.findViewById(R.id.tab_notes).performClick();
		ListView notes = (ListView) screen.findViewById(R.id.list_notes);
		assertEquals(View.VISIBLE, notes.getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.list_events).getVisibility());
		assertEquals("Dentist bill", title(notes, 0));
		assertEquals("Recipes", title(notes, 1));
		click(notes, 0);
		opened = shadowOf(screen).getNextStartedActivity();
		assertEquals(NoteSummaryActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(noteId, opened.getIntExtra("id", -1));

		ListView todos = todos(screen);
		assertEquals(2, todos.getCount());
		click(todos, indexOf(todos, "Pay dentist"));
		// The task screen is started from the application context, so its intent is read from the
		// application's shadow rather than the activity's.
		opened = shadowOf(app).getNextStartedActivity();
		assertEquals(TaskSummaryActivity.class.getName(), opened.getComponent().getClassName());
		// Tasks are opened by their string id, T1, rather than by a number.
		assertEquals("T1", opened.getStringExtra("id"));
	}

	/**
	 * Returns -1 when no row has the title.
	 */
	private static int indexOf(ListView list, String title) {
		for (int i = 0; i < list.getCount(); i++) {
			if (title.equals(title(list, i)))
				return i;
		}
		return -1;
	}

	@Test
	public void searchFiltersEventsNotesAndTodos() {
		ListCalendarActivity screen = show(System.currentTimeMillis());
		SearchView search = (SearchView) shadowOf(screen).getOptionsMenu().findItem(MenuSetting.ID_SEARCH).getActionView();
		// The query is lower case while the titles are capitalised, so matching must ignore case.
		search.setQuery("dentist", true);
		shadowOf(Looper.getMainLooper()).idle();

		ListView events = events(screen);
		// Three rows: the load previous and load after rows around the single Dentist event.
		assertEquals(3, events.getCount());
		assertEquals("Dentist", title(events, 1));
		ListView notes = (ListView) screen.findViewById(R.id.list_notes);
		assertEquals(1, notes.getCount());
		assertEquals("Dentist bill", title(notes, 0));
		ListView todos = todos(screen);
		assertEquals(1, todos.getCount());
		assertEquals("Pay dentist", title(todos, 0));
	}

	@Test
	public void anotherViewFromTheMenuGetsTheDateAndIsRememberedForDoubleTap() {
		// A fixed date shows that the menu passes the screen's own date on, not the current time.
		ListCalendarActivity screen = show(123456789L);
		shadowOf(screen).clickMenuItem(MenuSetting.ID_DAY);

		Intent opened = shadowOf(screen).getNextStartedActivity();
		assertEquals(DailyCalendarActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(123456789L, opened.getLongExtra("calendar_view_change", -1));
		// The chosen view is saved as the double_tab preference.
		assertEquals(MenuSetting.ID_DAY, AwesomePreference.getInstance(app).getIntPreference("double_tab"));
		assertTrue(screen.isFinishing());
	}
}
