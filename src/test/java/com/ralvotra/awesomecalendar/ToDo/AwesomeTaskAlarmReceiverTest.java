/*
 * Checks a to-do reminder from end to end. The edit screen saves a new to-do with an alert, and
 * the alarm manager must then hold exactly one alarm aimed at TaskAlarmReceiver at the expected
 * time. Firing that alarm posts a notification with the to-do's title, and sending the
 * notification's intent leads through the splash and month screens to the to-do's summary.
 * Robolectric starts no activity on its own, so each hop is built from the intent the previous
 * screen started.
 */
package com.ralvotra.awesomecalendar.ToDo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvotra.awesomecalendar.MonthlyCalendarActivity;
import com.ralvotra.awesomecalendar.R;
import com.ralvotra.awesomecalendar.ScreenTestSupport;
import com.ralvotra.awesomecalendar.Setting.Settings;
import com.ralvotra.awesomecalendar.SplashActivity;
import com.elrenor.taskhelper.TaskAlarmReceiver;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AwesomeTaskAlarmReceiverTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		ScreenTestSupport.resetApp();
		app = RuntimeEnvironment.getApplication();
		Settings.getInstance(app);
		Settings.setNotiEnable(true); // as the first launch leaves it
		// List L1 is the list the new to-do below is created in.
		ScreenTestSupport.addTaskList(app, "L1", "Inbox");
		ScreenTestSupport.signInstalledApp(app);
	}

	@Test
	public void aTodosAlertFiresAtItsTimeAndItsNotificationOpensTheTodo() throws Exception {
		// A new to-do due tomorrow; "add alert" sets it at the next full hour of that day.
		Intent add = new Intent(app, TaskEditActivity.class).putExtra("listid", "L1")
				.putExtra("due", System.currentTimeMillis() + 86400000L);
		// The due extra is now plus 86,400,000 ms, exactly one day ahead.
		TaskEditActivity editor = Robolectric.buildActivity(TaskEditActivity.class, add).setup().get();
		((EditText) editor.findViewById(R.id.edit_todo_title)).setText("Call mum");
		editor.findViewById(R.id.alert_add).performClick();
		editor.findViewById(R.id.todo_save).performClick();

		// Works out the expected trigger time: take the hour one hour from now, then put it on
		// tomorrow's date at minute zero. Example: at 14:25 the hour is 15, so the alarm is
		// tomorrow at 15:00:00.000. At 23:30 the hour wraps to 0, giving tomorrow at 00:00.
		Calendar at = Calendar.getInstance();
		at.add(Calendar.HOUR_OF_DAY, 1);
		int hour = at.get(Calendar.HOUR_OF_DAY);
		at = Calendar.getInstance();
		at.add(Calendar.DATE, 1);
		at.set(Calendar.HOUR_OF_DAY, hour);
		at.set(Calendar.MINUTE, 0);
		at.set(Calendar.SECOND, 0);
		at.set(Calendar.MILLISECOND, 0);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Fails if saving left no alarm, or more than one.
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(at.getTimeInMillis(), alarm.triggerAtTime);
		// The PendingIntent's saved intent shows which component the alarm will reach when it
		// fires.
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(TaskAlarmReceiver.class.getName(), fired.getComponent().getClassName());

		// fireAlarm delivers the broadcast, and idling the main looper runs the resulting work
		// before the notification is read.
		alarms.fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Call mum", shadowOf(n).getContentTitle().toString());

		// The tap goes through the splash screen and the month screen to the to-do.
		shadowOf(app).clearNextStartedActivities();
		n.contentIntent.send();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		// One simulated second lets the splash screen reach its startActivity call.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		MonthlyCalendarActivity month = Robolectric.buildActivity(MonthlyCalendarActivity.class,
				shadowOf(splash).getNextStartedActivity()).setup().get();
		// The month screen opens the to-do with startActivityForResult, so the intent is taken
		// from that queue rather than from getNextStartedActivity.
		TaskSummaryActivity todo = Robolectric.buildActivity(TaskSummaryActivity.class,
				shadowOf(month).getNextStartedActivityForResult().intent).setup().get();
		assertEquals("Call mum", ((TextView) todo.findViewById(R.id.task_summary_title)).getText().toString());
	}
}
