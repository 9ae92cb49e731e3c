/*
 * Follows one event reminder from the calendar provider to the event screen. An event with a
 * 10-minute reminder is added through CalendarAdaptor, the alarm scheduled at its alert time is
 * fired through ShadowAlarmManager, and the broadcast it sends goes to the single manifest
 * receiver that matches it, which posts notification 0. Tapping that notification sends its
 * PendingIntent to the month screen, which starts EventInfoActivity for result; the tests read the
 * event's title and location there. setUp switches notifications on and adds one calendar, and
 * every event uses that calendar's id.
 */
package com.ralvotra.awesomecalendar;

import static com.ralvotra.awesomecalendar.ScreenTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.ralvotra.awesomecalendar.Component.CalendarAdaptor;
import com.ralvotra.awesomecalendar.Setting.MenuSetting;
import com.ralvotra.awesomecalendar.Setting.Settings;

import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ReminderReceiverTest {

	private Application app;
	private long calendarId;
	private ShadowAlarmManager alarms;

	@Before
	public void setUp() throws Exception {
		ScreenTestSupport.resetApp();
		app = RuntimeEnvironment.getApplication();
		Settings.getInstance(app);
		Settings.setNotiEnable(true); // as the first launch leaves it
		calendarId = ScreenTestSupport.addCalendar(app, "Work", "me@example.com");
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/** A one-hour event starting minutes from now, with a 10-minute reminder: its alert is already due. */
	private long addEvent(String title, String location, int minutes) {
		// The product is computed in long; for example, 5 minutes gives now + 300000 ms.
		long start = System.currentTimeMillis() + minutes * 60000L;
		// The event ends one hour after it starts. The single reminder of 10 minutes puts the
		// alert at start - 600000 ms, which is before now when the lead is 5 or 8 minutes.
		CalendarAdaptor.addEvent_Above_ICS(app, title, "Work", location, start, start + 3600000L, 0, 0, 0,
				TimeZone.getDefault().getID(), new Integer[] { 10 }, "", "", -1, (int) calendarId, "", 1,
				3600000L, -1);
		return start;
	}

	/**
	 * Fires the provider's alarm due at alertTime and delivers its broadcast. Robolectric registers
	 * manifest receivers by their actions only, so this broadcast (it has data) goes to the
	 * receivers the package manager finds for it from the whole manifest filter.
	 */
	private void fireAlarmAt(long alertTime) throws Exception {
		// Takes the alarm whose trigger time equals alertTime exactly. If several match, the last
		// one wins; if none match, alarm stays null.
		ShadowAlarmManager.ScheduledAlarm alarm = null;
		for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms())
			if (a.triggerAtTime == alertTime)
				alarm = a;
		alarms.fireAlarm(alarm);
		// The fired alarm's broadcast is the last one the application has recorded.
		Intent sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(sent, 0);
		// Exactly one receiver must match the full intent, data included; the receiver is then
		// instantiated by name and called directly.
		assertEquals(1, receivers.size());
		((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, sent);
	}

	private Notification shown() {
		// Reminders post under id 0, so the result is null before any reminder fires. A later
		// reminder replaces the earlier one, which twoEventsWithOneTitleEachOpenTheirOwn relies
		// on.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
	}

	/** Taps the notification and follows it through the month screen; returns the event screen. */
	private EventInfoActivity tap(Notification n) throws Exception {
		// Earlier starts are cleared so that the next started activity is the one the notification
		// sends.
		shadowOf(app).clearNextStartedActivities();
		n.contentIntent.send();
		Intent month = shadowOf(app).getNextStartedActivity();
		MonthlyCalendarActivity screen = Robolectric.buildActivity(MonthlyCalendarActivity.class, month).setup().get();
		// The month screen passes the tap on to the event screen through startActivityForResult.
		Intent info = shadowOf(screen).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(EventInfoActivity.class, info).setup().get();
	}

	@Test
	public void aReminderNotifiesAtItsAlertTimeAndOpensTheEvent() throws Exception {
		long start = addEvent("Yoga", "Gym", 5);
		assertNull(shown());
		fireAlarmAt(start - 600000L);

		Notification n = shown();
		assertEquals("Yoga", shadowOf(n).getContentTitle().toString());
		// The location comes after a comma at the end of the content text.
		assertTrue(shadowOf(n).getContentText().toString().endsWith(", Gym"));
		assertEquals("Yoga", text(tap(n), R.id.event_info_title));
	}

	@Test
	public void noNotificationWhileNotificationsAreOff() throws Exception {
		MonthlyCalendarActivity screen = Robolectric.buildActivity(MonthlyCalendarActivity.class).setup().get();
		// Selecting the notification item switches off the notifications that setUp turned on,
		// before the event is added.
		screen.onOptionsItemSelected(shadowOf(screen).getOptionsMenu().findItem(MenuSetting.ID_SETTING_NOTIFICATION));
		long start = addEvent("Yoga", "Gym", 5);
		fireAlarmAt(start - 600000L);
		assertNull(shown());
	}

	@Test
	public void twoEventsWithOneTitleEachOpenTheirOwn() throws Exception {
		long first = addEvent("Yoga", "Gym", 5);
		fireAlarmAt(first - 600000L);
		// Both events share one title, so only the location shows which event the tap opened.
		assertEquals("Gym", text(tap(shown()), R.id.event_info_location));

		// The 8-minute lead gives this event an alert time different from the first one's;
		// fireAlarmAt matches alarms by exact trigger time.
		long second = addEvent("Yoga", "Park", 8);
		fireAlarmAt(second - 600000L);
		assertEquals("Park", text(tap(shown()), R.id.event_info_location));
	}
}
