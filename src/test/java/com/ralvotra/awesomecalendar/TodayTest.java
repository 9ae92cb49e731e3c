/*
 * Opens the month, day, half-week and week screens 40 days ahead, taps the Today menu item on
 * each, and checks that the screen now shows this machine's current date. Titles are read from the
 * action bar's custom view. The week screen is checked through today's cell on its current page
 * after IS_PRO is set.
 */
package com.ralvotra.awesomecalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import com.ralvotra.awesomecalendar.Setting.MenuSetting;
import com.ralvotra.awesomecalendar.Utils.AwesomePreference;

import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TodayTest {

	/** Opens the screen 40 days from today and taps Today. */
	private static Activity today(Class<? extends Activity> screen) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		// Forty days ahead is always in a different month, since no month is longer than 31 days,
		// so a screen that ignored Today would show the wrong month.
		intent.putExtra("calendar_view_change", ScreenTestSupport.fromToday(40, 0).getTimeInMillis());
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		shadowOf(activity).clickMenuItem(MenuSetting.ID_TODAY);
		// Idling runs the work the menu click posted to the main looper before the title is read.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static String title(Activity screen) {
		return ScreenTestSupport.text(screen.getActionBar().getCustomView(), R.id.custom_button);
	}

	@Test
	public void todayOnTheMonthDayHalfWeekAndWeekScreensShowsThisMachinesDate() throws Exception {
		ScreenTestSupport.resetApp();
		Calendar now = Calendar.getInstance();
		// Names are taken in the default locale so the expected text follows the same locale as
		// the device.
		String month = now.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
		String year = String.valueOf(now.get(Calendar.YEAR));

		assertEquals(month + ", " + year, title(today(MonthlyCalendarActivity.class)));
		for (Class<? extends Activity> screen : new Class[] { DailyCalendarActivity.class, HalfWeeklyCalendarActivity.class }) {
			String title = title(today(screen));
			// the day screen writes the month in full, the half-week screen short
			String shortMonth = now.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
			// Example: on the 7th the title must contain " 7, " followed by the year. startsWith
			// with the short name also accepts the day screen's full name, because in English the
			// short name is its prefix (Sep, September).
			assertTrue(title, title.startsWith(shortMonth) && title.contains(" " + now.get(Calendar.DATE) + ", " + year));
		}

		// the week page (a Pro view) has today's weekday cell (the week starts on Sunday) show today's date
		AwesomePreference.getInstance(RuntimeEnvironment.getApplication()).setBooleanPreference("IS_PRO", true);
		ViewFlipper week = (ViewFlipper) today(WeeklyCalendarActivity.class).findViewById(R.id.calendar_week);
		// The child index is the weekday counted from Sunday. DAY_OF_WEEK is 1 for Sunday, so a
		// Wednesday (4) gives child 3.
		ViewGroup cell = (ViewGroup) ((ViewGroup) week.getCurrentView()).getChildAt(now.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY);
		assertEquals(String.valueOf(now.get(Calendar.DATE)), ScreenTestSupport.text(cell, R.id.day_date));
	}
}
