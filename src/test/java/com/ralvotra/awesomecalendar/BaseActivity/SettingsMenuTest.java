/*
 * Robolectric tests of the settings menu on the month screen. Each test resets the app, adds what
 * it needs, opens the month screen and chooses menu items through select. select also idles the
 * main looper, so work posted by the choice has run before the asserts. The asserts then read the
 * effect where the app uses it: the colours CalendarAdaptor gives events, the to-dos
 * TaskManagement returns, the notifications a to-do alarm posts, and the intents the link items
 * start.
 */
package com.ralvotra.awesomecalendar.BaseActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;

import com.ralvotra.awesomecalendar.Component.CalendarAdaptor;
import com.ralvotra.awesomecalendar.Component.EventItem;
import com.ralvotra.awesomecalendar.Component.TaskItem;
import com.ralvotra.awesomecalendar.MonthlyCalendarActivity;
import com.ralvotra.awesomecalendar.ScreenTestSupport;
import com.ralvotra.awesomecalendar.Setting.MenuSetting;
import com.ralvotra.awesomecalendar.Setting.Settings;
import com.ralvotra.awesomecalendar.ToDo.TaskManagement;
import com.elrenor.taskhelper.TaskAlarmReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings menu's switches and links, chosen on the month screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsMenuTest {

	private static final long DAY = 86400000L;

	private Application app;
	private MonthlyCalendarActivity month;

	@Before
	public void setUp() throws Exception {
		ScreenTestSupport.resetApp();
		app = RuntimeEnvironment.getApplication();
	}

	private void openMonth() {
		month = Robolectric.buildActivity(MonthlyCalendarActivity.class).setup().get();
	}

	/**
	 * Runs queued main-looper work after the choice, so updated checks, broadcasts and started
	 * intents are visible right away.
	 */
	private MenuItem select(int id) {
		MenuItem item = shadowOf(month).getOptionsMenu().findItem(id);
		month.onOptionsItemSelected(item);
		shadowOf(Looper.getMainLooper()).idle();
		return item;
	}

	/**
	 * Local midnight at the start of today.
	 */
	private static long today() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** Title and alpha of the colour each event from yesterday to tomorrow is drawn in. */
	private String drawnAlphas() throws Exception {
		Calendar start = Calendar.getInstance();
		start.setTimeInMillis(today() - DAY);
		Calendar end = Calendar.getInstance();
		end.setTimeInMillis(today() + 2 * DAY);
		List<String> alphas = new ArrayList<String>();
		for (EventItem e : CalendarAdaptor.readEventItems(app, start, end))
			alphas.add(e.getTitle() + " " + Color.alpha(e.getColor()));
		return alphas.toString();
	}

	@Test
	public void fadeOutPastEventsDrawsThemFaint() throws Exception {
		// the device's clock, which android.text.format.Time reads (it starts at 1970 here)
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		long work = ScreenTestSupport.addCalendar(app, "Work", "me@example.com");
		// 9:00 to 10:00 yesterday and 9:00 to 10:00 tomorrow, in local time.
		ScreenTestSupport.addEvent(app, work, "Past", today() - DAY + 9 * 3600000L, today() - DAY + 10 * 3600000L);
		ScreenTestSupport.addEvent(app, work, "Coming", today() + DAY + 9 * 3600000L, today() + DAY + 10 * 3600000L);
		openMonth();

		MenuItem item = select(MenuSetting.ID_SETTING_FADEOUT_PASTEVENT);
		assertTrue(item.isChecked());
		assertTrue(ScreenTestSupport.sent("UPDATE_VIEW"));
		// With fade-out on, the past event is drawn with alpha 60 while the coming one stays fully
		// opaque at 255.
		assertEquals("[Past 60, Coming 255]", drawnAlphas());

		select(MenuSetting.ID_SETTING_FADEOUT_PASTEVENT);
		assertFalse(item.isChecked());
		// Choosing the item again turns it off, and both events return to alpha 255.
		assertEquals("[Past 255, Coming 255]", drawnAlphas());
	}

	/** Titles of today's to-dos as the month view reads them. */
	private String todaysToDos() {
		List<String> titles = new ArrayList<String>();
		for (TaskItem t : TaskManagement.getInstance(app).readTask(today(), today() + DAY))
			titles.add(t.getTitle());
		return titles.toString();
	}

	@Test
	public void showCompletedToDosOffHidesThem() {
		ScreenTestSupport.addTaskList(app, "L1", "Inbox");
		// Both to-dos are due today; only T2 is marked completed.
		ScreenTestSupport.addTask(app, "L1", "T1", null, "Pay rent", "needsAction", ScreenTestSupport.utcDay(0), 0);
		ScreenTestSupport.addTask(app, "L1", "T2", null, "Buy milk", "completed", ScreenTestSupport.utcDay(0), 0);
		openMonth();
		// Completed to-dos are shown by default, so both are read.
		assertTrue(shadowOf(month).getOptionsMenu().findItem(MenuSetting.ID_SETTING_COMPLETETASK).isChecked());
		assertEquals(2, TaskManagement.getInstance(app).readTask(today(), today() + DAY).size());

		MenuItem item = select(MenuSetting.ID_SETTING_COMPLETETASK);
		assertFalse(item.isChecked());
		assertTrue(ScreenTestSupport.sent("UPDATE_VIEW"));
		// With the switch off, the completed to-do is filtered out when tasks are read, not just
		// hidden on screen.
		assertEquals("[Pay rent]", todaysToDos());

		select(MenuSetting.ID_SETTING_COMPLETETASK);
		assertTrue(item.isChecked());
		assertEquals(2, TaskManagement.getInstance(app).readTask(today(), today() + DAY).size());
	}

	/** A to-do's alarm goes off (as TaskDatabase sets it); returns how many notifications show. */
	private int toDoAlarm() {
		// Fires TaskAlarmReceiver for T1 directly, with the "taskID" extra, then idles the looper
		// so the receiver has run.
		app.sendBroadcast(new Intent(app, TaskAlarmReceiver.class).putExtra("taskID", "T1"));
		shadowOf(Looper.getMainLooper()).idle();
		// Counts every notification showing, so the count builds up over calls: the 1 in the test
		// also shows the earlier alarm posted nothing.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size();
	}

	@Test
	public void notificationsOffSilencesToDoRemindersAndOnBringsThemBack() {
		ScreenTestSupport.addTaskList(app, "L1", "Inbox");
		ScreenTestSupport.addTask(app, "L1", "T1", null, "Pay rent", "needsAction", ScreenTestSupport.utcDay(0), 0);
		Settings.getInstance(app);
		Settings.setNotiEnable(true); // as the first launch leaves it
		openMonth();
		// Notifications start on, so the first choice turns them off.
		MenuItem item = select(MenuSetting.ID_SETTING_NOTIFICATION);
		assertFalse(item.isChecked());
		assertEquals(0, toDoAlarm());

		select(MenuSetting.ID_SETTING_NOTIFICATION);
		assertTrue(item.isChecked());
		assertEquals(1, toDoAlarm());
	}

	@Test
	public void theLinksOpenTheSupportPagesAndTheStore() {
		openMonth();
		int[] ids = { MenuSetting.ID_SETTING_SUGGESTIONS, MenuSetting.ID_SETTING_HELPDESK, MenuSetting.ID_SETTING_RATEAPP };
		String[] targets = { "http://support.example/forums/212485", "http://support.example/knowledgebase/topics/36981",
				"market://details?id=com.ralvotra.awesomecalendar" };
		// Each link starts an ACTION_VIEW intent for its page or the store listing.
		// getNextStartedActivity takes intents in the order they were started, so each check reads
		// the intent from its own choice.
		for (int i = 0; i < ids.length; i++) {
			select(ids[i]);
			Intent view = shadowOf(month).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(targets[i], view.getDataString());
		}
	}
}
