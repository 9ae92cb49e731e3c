package com.ralvotra.awesomecalendar;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.CalendarContract;

import com.google.api.client.util.DateTime;
import com.google.api.services.tasks.model.Task;
import com.google.api.services.tasks.model.TaskList;
import com.ralvotra.awesomecalendar.BaseActivity.BaseActivity;
import com.ralvotra.awesomecalendar.Calendar.CalendarList;
import com.ralvotra.awesomecalendar.Note.NoteManagement;
import com.ralvotra.awesomecalendar.Setting.Settings;
import com.ralvotra.awesomecalendar.ToDo.TaskManagement;
import com.ralvotra.awesomecalendar.Utils.AwesomePreference;
import com.ralvotra.awesomecalendar.hoststandin.CalendarProviderStandIn;
import com.ralvotra.awesomecalendar.hoststandin.HostStandIns;
import com.elrenor.taskhelper.TaskHelper;
import com.elrenor.taskhelper.database.TaskDatabase;
import com.elrenor.taskhelper.database.TaskListDatabase;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test setup shared by the screen tests: the app keeps singletons in static fields, which outlive
 * Robolectric's per-test application, so each test starts from fresh ones.
 */
public final class ScreenTestSupport {

	public static void resetApp() throws Exception {
		clear(TaskHelper.class, "instance");
		clear(AwesomePreference.class, "instance");
		clear(Settings.class, "instance");
		new Settings(RuntimeEnvironment.getApplication()); // its static preferences, of this test's app
		clear(NoteManagement.class, "instance");
		clear(TaskManagement.class, "instance");
		clear(BaseActivity.class, "mService");
		CalendarList.item.clear();
		Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarContract.AUTHORITY);
	}

	/** Runs the main looper until done holds, for at most 5 seconds: work on worker threads ends there. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Whether the app has sent a broadcast with this action. */
	public static boolean sent(String action) {
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if (action.equals(i.getAction()))
				return true;
		return false;
	}

	private static void clear(Class<?> cls, String field) throws Exception {
		Field f = cls.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	public static long addCalendar(Context ctx, String displayName, String account) {
		return HostStandIns.addCalendar(ctx, displayName, account, 0xFF3366CC);
	}

	/** A one-hour event today at the given hour. */
	public static void addEventToday(Context ctx, long calendarId, String title, int hour) {
		Calendar start = Calendar.getInstance();
		start.set(Calendar.HOUR_OF_DAY, hour);
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);
		ContentValues v = new ContentValues();
		v.put(CalendarContract.Events.CALENDAR_ID, calendarId);
		v.put(CalendarContract.Events.TITLE, title);
		v.put(CalendarContract.Events.DTSTART, start.getTimeInMillis());
		v.put(CalendarContract.Events.DTEND, start.getTimeInMillis() + 3600000L);
		v.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
		ctx.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, v);
	}

	/** UTC midnight of today's local date plus days: how notes and to-do due dates are stored. */
	public static long utcDay(int days) {
		Calendar local = Calendar.getInstance();
		local.add(Calendar.DATE, days);
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		utc.clear();
		utc.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DATE));
		return utc.getTimeInMillis();
	}

	public static void addTaskList(Context ctx, String id, String title) {
		new TaskListDatabase(ctx).insertListItem(new TaskList().setId(id).setTitle(title));
	}

	/** Stores a to-do of the task library as a sync would; alarm 0 means none. */
	public static void addTask(Context ctx, String listId, String id, String parent, String title,
			String status, long due, long alarm) {
		Task task = new Task().setId(id).setParent(parent).setTitle(title).setStatus(status).setPosition("0");
		if (due != 0)
			task.setDue(new DateTime(due));
		if (alarm != 0)
			task.getUnknownKeys().put("ALARM", alarm);
		new TaskDatabase(ctx).insertTaskItem(task, listId, true);
	}
}
