/*
 * Runs the app from the launcher through the splash screen to the month screen inside Robolectric.
 * The device has a calendar provider with two events, one Google account, and local weather, tasks
 * and share servers whose base URLs reach the app through system properties. The test drives the
 * main looper by hand: it idles in 100 ms steps until the splash screen starts its next activity,
 * then builds that activity and keeps idling until the to-do from the tasks server shows in the
 * grid. It then prints each day that holds items, read by reflection on the month view, and draws
 * the window into a PNG under target.
 */
package com.ralvotra.awesomecalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ralvotra.awesomecalendar.Component.BaseItem;
import com.ralvotra.awesomecalendar.MonthlyCalendarComponent.MonthlyView;
import com.ralvotra.awesomecalendar.hoststandin.HostStandIns;
import com.ralvotra.awesomecalendar.hoststandin.ShareServerStandIn;
import com.ralvotra.awesomecalendar.hoststandin.TasksServerStandIn;
import com.ralvotra.awesomecalendar.hoststandin.WeatherServerStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README: mvn -B test -Dtest=StartTest): runs the app as a user starts it, with the host
 * stand-ins and the stand-in servers on this machine. It prints what the month screen shows and
 * saves a screenshot to target/start-month.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartTest {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ScreenTestSupport.keepConnectionsLocal();
		WeatherServerStandIn weather = new WeatherServerStandIn();
		TasksServerStandIn tasks = new TasksServerStandIn();
		ShareServerStandIn share = new ShareServerStandIn();
		// Everything after the three servers are built sits in this try, so the finally block
		// stops all of them even when an assertion or the screenshot fails.
		try {
			// the device: its calendar provider with one calendar holding two events, its contacts
			// provider, and one Google account
			long calendarId = HostStandIns.register(app, "Personal", 0xFF3366CC);
			// days is an offset from today and hour the start hour: the first event is today at
			// 10:00, the second three days on at 19:00.
			addEvent(app, calendarId, "Team meeting", 0, 10);
			addEvent(app, calendarId, "Dinner with Sam", 3, 19);
			shadowOf(AccountManager.get(app)).addAccount(new Account(HostStandIns.ACCOUNT, "com.google"));
			ScreenTestSupport.signInstalledApp(app);

			// the stand-in servers, with the app pointed at them
			System.setProperty("awesomecalendar.weather.url", weather.start());
			System.setProperty("awesomecalendar.tasks.url", tasks.start());
			System.setProperty("awesomecalendar.share.url", share.start());
			// The to-do is due at UTC midnight tomorrow, an ISO-8601 string built from tomorrow's
			// local date plus a fixed time and Z suffix. Its title is the marker the wait loop
			// below looks for in the grid.
			tasks.addTask(tasks.addList("My tasks"), null, "Buy a gift", java.time.LocalDate.now().plusDays(1) + "T00:00:00.000Z");
			weather.putPlace(1132599, "Seoul", "KR", 18, "Partly Cloudy");
			weather.putPlace(2459115, "New York", "NY, US", 21, "Sunny");

			// the launcher starts the splash screen, which goes on to the month screen
			Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setClass(app, SplashActivity.class);
			SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
			Intent next = null;
			// Polls at most 50 times, advancing the main looper's clock 100 ms each round, so the
			// splash screen gets up to five seconds of simulated time to start its next activity.
			for (int i = 0; i < 50 && next == null; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
				next = shadowOf(splash).getNextStartedActivity();
			}
			assertNotNull("the splash screen went nowhere", next);
			assertEquals(MonthlyCalendarActivity.class.getName(), next.getComponent().getClassName());
			// Robolectric records started activities instead of running them, so the month screen
			// is built here from the captured intent.
			MonthlyCalendarActivity month = Robolectric.buildActivity(MonthlyCalendarActivity.class, next).setup().get();
			MonthlyView monthView = (MonthlyView) ((ViewFlipper) month.findViewById(R.id.view_flipper_month)).getCurrentView();
			// the month fills from the calendar provider, then from the first to-do sync
			for (int i = 0; i < 250 && !daysWithItems(monthView).toString().contains("Buy a gift"); i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			// One more simulated second lets pending work settle. The current page is then fetched
			// again, because the flipper may have swapped in another view while idling.
			shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
			monthView = (MonthlyView) ((ViewFlipper) month.findViewById(R.id.view_flipper_month)).getCurrentView();

			System.out.println("Month screen: " + ((TextView) month.getActionBar().getCustomView().findViewById(R.id.custom_button)).getText());
			for (String day : daysWithItems(monthView))
				System.out.println("  " + day);

			// The decor view already has its laid-out size, so the bitmap is allocated at that
			// size. With NATIVE graphics mode, draw produces real pixels rather than a blank
			// image.
			View screen = month.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			File png = new File("target/start-month.png");
			FileOutputStream out = new FileOutputStream(png);
			// The quality argument of 100 has no effect for PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("Screenshot: " + png.getAbsolutePath());
		} finally {
			weather.stop();
			tasks.stop();
			share.stop();
			System.clearProperty("awesomecalendar.weather.url");
			System.clearProperty("awesomecalendar.share.url");
		}
	}

	/** A one-hour event today plus days at the hour. */
	private static void addEvent(Application app, long calendarId, String title, int days, int hour) {
		// Example: days 3 and hour 19 give a start three days from today at 19:00, and the end is
		// 3,600,000 ms later, at 20:00.
		long start = ScreenTestSupport.fromToday(days, hour).getTimeInMillis();
		ScreenTestSupport.addEvent(app, calendarId, title, start, start + 3600000L);
	}

	/** "year-month-day: titles" for each day of the month grid that holds items. */
	private static List<String> daysWithItems(MonthlyView monthView) throws Exception {
		// The private days field is read by reflection. Each row is one grid cell, with the
		// zero-based month at index 0 (hence the +1 below), the day of the month at index 1 and
		// the year at index 3.
		Field field = MonthlyView.class.getDeclaredField("days");
		field.setAccessible(true);
		int[][] days = (int[][]) field.get(monthView);
		List<String> result = new ArrayList<String>();
		// A null days array yields an empty list. The same index i picks both the cell's date row
		// and getDataByDaysIndex's item list, which keeps the two paired.
		for (int i = 0; days != null && i < days.length; i++) {
			List<BaseItem> items = monthView.getDataByDaysIndex(i);
			if (items == null || items.isEmpty())
				continue;
			// Month and day are zero-padded to two digits, so the month at index 0 prints as 01.
			StringBuilder line = new StringBuilder(String.format("%d-%02d-%02d:", days[i][3], days[i][0] + 1, days[i][1]));
			for (BaseItem item : items) {
				if (item != null)
					line.append(" ").append(item.getTitle());
			}
			result.add(line.toString());
		}
		return result;
	}
}
