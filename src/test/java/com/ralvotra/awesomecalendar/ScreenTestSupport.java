/*
 * Provides the shared setup and helpers for the screen tests. resetApp clears the static
 * singletons of the app and of the task library and registers a calendar provider under the
 * calendar authority again. Each test, and each restart simulated within a test, then starts with
 * fresh in-memory state while the stored preferences remain. Other helpers run the main looper
 * until background work ends, read text views and sent broadcasts, and route HTTP(S) through a
 * local proxy. The seeding helpers add calendars, events, task lists and to-dos, and compute the
 * day keys that notes and due dates use. Times are built in the default time zone, except utcDay,
 * which keys a local date at UTC midnight.
 */
package com.ralvotra.awesomecalendar;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.TextView;

import com.google.api.client.util.DateTime;
import com.google.api.services.tasks.model.Task;
import com.google.api.services.tasks.model.TaskList;
import com.ralvotra.awesomecalendar.BaseActivity.BaseActivity;
import com.ralvotra.awesomecalendar.Calendar.CalendarList;
import com.ralvotra.awesomecalendar.Component.CalendarAdaptor;
import com.ralvotra.awesomecalendar.Component.EventItem;
import com.ralvotra.awesomecalendar.Note.NoteManagement;
import com.ralvotra.awesomecalendar.Setting.Settings;
import com.ralvotra.awesomecalendar.ToDo.TaskManagement;
import com.ralvotra.awesomecalendar.Utils.AwesomePreference;
import com.ralvotra.awesomecalendar.YahooWeather.WeatherManager;
import com.ralvotra.awesomecalendar.hoststandin.CalendarProviderStandIn;
import com.ralvotra.awesomecalendar.hoststandin.HostStandIns;
import com.elrenor.taskhelper.TaskHelper;
import com.elrenor.taskhelper.database.TaskDatabase;
import com.elrenor.taskhelper.database.TaskListDatabase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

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
		// BaseActivity's static mService is dropped too, so it does not carry over from an earlier
		// test.
		clear(BaseActivity.class, "mService");
		clear(WeatherManager.class, "instance");
		// The task library's static count of running async tasks is set back to zero; otherwise it
		// would start from the previous test's count.
		ReflectionHelpers.setStaticField(Class.forName("com.elrenor.taskhelper.CommonAsyncTask"), "numAsyncTask", 0);
		// CalendarList.item is a static list, so it is emptied in place rather than set to null.
		CalendarList.item.clear();
		// The provider is registered again on every reset, so calendars and events added through
		// the content resolver go to this test's instance.
		Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarContract.AUTHORITY);
	}

	/** Runs the main looper until done holds, for at most 5 seconds: work on worker threads ends there. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		waitFor(done, 5);
	}

	/** Runs the main looper until done holds, for at most the given seconds. */
	public static void waitFor(BooleanSupplier done, int seconds) throws InterruptedException {
		// The loop checks 50 times per second with 20 ms sleeps; for 5 seconds that is at most 250
		// polls. It returns silently when time runs out, so callers must assert the outcome
		// themselves, as waitForSync does.
		for (int i = 0; i < 50 * seconds && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Waits, for at most 10 seconds, until the task library's sync (its AsyncTask chain) has ended. */
	public static void waitForSync(TaskHelper helper) throws InterruptedException {
		waitFor(() -> !helper.isSyncing(), 10);
		// One more idle after the flag clears runs any callbacks that the ending task posted to
		// the main thread.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(helper.isSyncing());
	}

	/** Whether the app has sent a broadcast with this action. */
	public static boolean sent(String action) {
		// Scans every broadcast the application has recorded during this test.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if (action.equals(i.getAction()))
				return true;
		return false;
	}

	public static String text(View root, int id) {
		// Fails with a ClassCastException if the view found under id is not a TextView, and with a
		// NullPointerException if none is found.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/**
	 * No connection of this run may leave the machine: one not to 127.0.0.1 goes to a closed local
	 * port and fails. This stays so after the test, as work the app started may still run.
	 */
	public static void keepConnectionsLocal() {
		// These system properties apply to the whole JVM, including threads the app has already
		// started.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "9");
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", "9");
	}

	private static void clear(Class<?> cls, String field) throws Exception {
		// getDeclaredField finds only fields declared on cls itself; a renamed field throws
		// NoSuchFieldException, which makes setup fail.
		Field f = cls.getDeclaredField(field);
		f.setAccessible(true);
		// The target is null because every cleared field is static.
		f.set(null, null);
	}

	public static long addCalendar(Context ctx, String displayName, String account) {
		return HostStandIns.addCalendar(ctx, displayName, account, 0xFF3366CC);
	}

	/** A one-hour event today at the given hour. */
	public static void addEventToday(Context ctx, long calendarId, String title, int hour) {
		// For example, hour 9 gives today at 09:00:00.000 local time, and the event ends at 10:00.
		long start = fromToday(0, hour).getTimeInMillis();
		addEvent(ctx, calendarId, title, start, start + 3600000L);
	}

	/** An event from start to end, in the device's time zone. */
	public static void addEvent(Context ctx, long calendarId, String title, long start, long end) {
		ContentValues v = new ContentValues();
		v.put(CalendarContract.Events.CALENDAR_ID, calendarId);
		v.put(CalendarContract.Events.TITLE, title);
		v.put(CalendarContract.Events.DTSTART, start);
		v.put(CalendarContract.Events.DTEND, end);
		// The default zone's id is stored, the same zone fromToday uses, so the event stays on the
		// local day it was built for.
		v.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
		ctx.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, v);
	}

	/** Today plus days at the hour. */
	public static Calendar fromToday(int days, int hour) {
		Calendar time = Calendar.getInstance();
		// Adding to DATE rolls over month ends; for example, adding 2 days on the 30th of a 31-day
		// month gives the 1st of the next month.
		time.add(Calendar.DATE, days);
		time.set(Calendar.HOUR_OF_DAY, hour);
		time.set(Calendar.MINUTE, 0);
		time.set(Calendar.SECOND, 0);
		time.set(Calendar.MILLISECOND, 0);
		return time;
	}

	/** The time on this day of March 2030, a fixed month for tests that need known dates. */
	public static Calendar at(int day, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		// clear() zeroes every field first, so the result is exact to the minute in the default
		// zone.
		c.clear();
		c.set(2030, Calendar.MARCH, day, hour, minute);
		return c;
	}

	/** The events CalendarAdaptor reads for this day of March 2030. */
	public static ArrayList<EventItem> itemsOn(Context ctx, int day) throws Exception {
		// Reads from midnight of day to midnight of the next day; a day + 1 past the month's end
		// rolls into the next month, because Calendar is lenient by default.
		return CalendarAdaptor.readEventItems(ctx, at(day, 0, 0), at(day + 1, 0, 0));
	}

	/** UTC midnight of today's local date plus days: how notes and to-do due dates are stored. */
	public static long utcDay(int days) {
		Calendar local = Calendar.getInstance();
		local.add(Calendar.DATE, days);
		// Only the local year, month and date are carried over to UTC. For example, 23:30 on the
		// 5th in a zone behind UTC still gives UTC midnight of the 5th, not of the 6th.
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		utc.clear();
		utc.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DATE));
		return utc.getTimeInMillis();
	}

	/** The app as installed is signed; the splash screen reads the signatures. */
	public static void signInstalledApp(Application app) {
		// Overwrites the signatures on the package info that Robolectric keeps for this app, so
		// later reads of the installed package see them.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature("0123456789abcdef") };
	}

	public static void addTaskList(Context ctx, String id, String title) {
		new TaskListDatabase(ctx).insertListItem(new TaskList().setId(id).setTitle(title));
	}

	/** Stores a to-do of the task library as a sync would; alarm 0 means none. */
	public static void addTask(Context ctx, String listId, String id, String parent, String title,
			String status, long due, long alarm) {
		// Every to-do gets position "0", whatever list it goes into.
		Task task = new Task().setId(id).setParent(parent).setTitle(title).setStatus(status).setPosition("0");
		// A due or alarm value of 0 means unset, and the field is left out of the Task.
		if (due != 0)
			task.setDue(new DateTime(due));
		if (alarm != 0)
			task.getUnknownKeys().put("ALARM", alarm);
		new TaskDatabase(ctx).insertTaskItem(task, listId, true);
	}
}
