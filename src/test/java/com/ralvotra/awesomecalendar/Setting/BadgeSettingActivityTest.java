/*
 * Checks the launcher badge setting reached from BaseActivity's menu. When the badge is checked
 * and confirmed with Done, the app broadcasts BADGE_COUNT_UPDATE with today's count of events in
 * visible calendars, notes and to-dos due today. Hiding a calendar and asking for an update lowers
 * the count, and unchecking the badge broadcasts 0. lastBadgeCount runs the main looper first and
 * then reads the most recent such broadcast.
 */
package com.ralvotra.awesomecalendar.Setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import com.ralvotra.awesomecalendar.BaseActivity.BaseActivity;
import com.ralvotra.awesomecalendar.Note.NoteManagement;
import com.ralvotra.awesomecalendar.Note.NoteShareItem;
import com.ralvotra.awesomecalendar.R;
import com.ralvotra.awesomecalendar.ScreenTestSupport;
import com.ralvotra.awesomecalendar.SplashActivity;
import com.ralvotra.awesomecalendar.Utils.AwesomePreference;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BadgeSettingActivityTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		ScreenTestSupport.resetApp();
		app = RuntimeEnvironment.getApplication();
	}

	private BadgeSettingActivity open() {
		// A bare BaseActivity is enough to host the settings menu; the badge screen is built from
		// the intent that the menu item starts.
		BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
		shadowOf(host).clickMenuItem(MenuSetting.ID_SETTING_BADGE);
		Intent intent = shadowOf(host).getNextStartedActivity();
		return Robolectric.buildActivity(BadgeSettingActivity.class, intent).setup().get();
	}

	/** The count handed to the launcher by the last BADGE_COUNT_UPDATE broadcast. */
	private int lastBadgeCount() {
		// The main looper is idled first, so broadcasts posted to it have been sent before they
		// are searched.
		shadowOf(Looper.getMainLooper()).idle();
		Intent last = null;
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if ("android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction()))
				last = i;
		// If no badge broadcast was sent, last stays null and this line throws, which fails the
		// test.
		assertEquals(app.getPackageName(), last.getStringExtra("badge_count_package_name"));
		assertEquals(SplashActivity.class.getName(), last.getStringExtra("badge_count_class_name"));
		// The default of -1 would expose a broadcast that has no count.
		return last.getIntExtra("badge_count", -1);
	}

	@Test
	public void badgeOnCountsTodaysEventsNotesAndTodosAndOffClearsIt() {
		// Seeded for today: two events in two calendars, one note ("Shopping"; "Later" is two days
		// ahead) and one open to-do, which gives 2 + 1 + 1 = 4.
		ScreenTestSupport.addEventToday(app, ScreenTestSupport.addCalendar(app, "Work", "me@example.com"), "Standup", 9);
		ScreenTestSupport.addEventToday(app, ScreenTestSupport.addCalendar(app, "Home", "me@example.com"), "Dentist", 15);
		List<NoteShareItem> text = Arrays.asList(new NoteShareItem(1000, "milk", null));
		new NoteManagement(app).insertNoteShareItem("Shopping", new Date(ScreenTestSupport.utcDay(0)), text);
		new NoteManagement(app).insertNoteShareItem("Later", new Date(ScreenTestSupport.utcDay(2)), text);
		ScreenTestSupport.addTaskList(app, "L1", "Inbox");
		ScreenTestSupport.addTask(app, "L1", "T1", null, "Pay rent", "needsAction", ScreenTestSupport.utcDay(0), 0);

		BadgeSettingActivity screen = open();
		((CheckBox) screen.findViewById(R.id.check_badge)).setChecked(true);
		shadowOf(screen).clickMenuItem(MenuSetting.ID_DONE);
		assertTrue(AwesomePreference.getInstance(app).getBooleanPreference("badge"));
		assertEquals(4, lastBadgeCount());

		// The month screen asks for an update on every resume; a hidden calendar is not counted.
		Settings.setCalendarVisibility("Home", false);
		// With Home hidden, Dentist is no longer counted: 1 + 1 + 1 = 3.
		app.sendBroadcast(new Intent("android.badge.action.UPDATE"));
		assertEquals(3, lastBadgeCount());

		screen = open();
		((CheckBox) screen.findViewById(R.id.check_badge)).setChecked(false);
		shadowOf(screen).clickMenuItem(MenuSetting.ID_DONE);
		// Unchecking the badge and pressing Done sends a count of 0, whatever is still stored.
		assertEquals(0, lastBadgeCount());
	}
}
