/*
 * Robolectric tests for the monthly calendar activity. open() builds the activity and drains the
 * main looper. june() then lays out and draws the June 2024 month view at a fixed 700 px width and
 * six 100 px rows, so each touch point maps to a known cell. touch() sends one synthetic event
 * straight to a view. The tests check header taps, a UK default locale, the banner flipper, a
 * notification intent with no id, and how multi-day events are split into week-row bars.
 */
package com.ralvotra.awesomecalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewFlipper;

import com.ralvotra.awesomecalendar.Common.Common;
import com.ralvotra.awesomecalendar.Component.BaseItem;
import com.ralvotra.awesomecalendar.MonthlyCalendarComponent.MonthlyView;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MonthlyCalendarActivityTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so events and calendars added by one test don't carry over into
		// the next.
		ScreenTestSupport.resetApp();
	}

	private static MonthlyCalendarActivity open() {
		// setup() takes the activity through create, start and resume; idling the main looper then
		// runs the work it posted, so the tests see a populated screen.
		MonthlyCalendarActivity month = Robolectric.buildActivity(MonthlyCalendarActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return month;
	}

	private static void touch(View v, int action, float x, float y) {
		// Down and event time are 0 and meta state is 0; the event is recycled once dispatch
		// returns, since each call builds its own.
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** June 2024 (Saturday 1st to Sunday 30th, six rows from Sunday), drawn with 100 px a row. */
	private static MonthlyView june(MonthlyCalendarActivity month) {
		// getInstance keeps today's time of day; only the date is moved to 15 June 2024,
		// mid-month, so the view shows June.
		Calendar june = Calendar.getInstance();
		june.set(2024, Calendar.JUNE, 15);
		MonthlyView view = month.getCalendar(june);
		// The total height is the weekday header plus six 100 px rows plus a 50 dp banner (50 px
		// at density 1.0), and 700 px of width gives seven 100 px columns.
		int header = month.getResources().getDimensionPixelSize(R.dimen.monthly_days_height);
		int banner = (int) (50 * month.getResources().getDisplayMetrics().density);
		view.layout(0, 0, 700, header + 600 + banner);
		// Drawing once into an off-screen bitmap of the same size puts the view through a full
		// layout and draw pass before any touch arrives.
		view.draw(new Canvas(Bitmap.createBitmap(700, header + 600 + banner, Bitmap.Config.ARGB_8888)));
		return view;
	}

	@Test
	public void aTapOnTheWeekdayHeaderIsOnNoDay() {
		MonthlyView view = june(open());

		// y = 5 falls inside the weekday header strip, provided monthly_days_height is over 5 px;
		// x = 150 is in the second column.
		touch(view, MotionEvent.ACTION_DOWN, 150, 5);

		assertEquals(-1, view.getCurrentDays());
	}

	@Test
	public void inABritishLocaleTheMonthKeepsItsLastRow() {
		// The default locale is saved and restored in finally, so the UK setting can't leak into
		// other tests even when an assertion fails.
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.UK);
		try {
			// With rows starting on Sunday, June 2024's sixth row begins with Sunday 30 June, so x
			// = 10, y = header + 590 lands in that cell. UK weeks start on Monday, and that must
			// not shift the grid.
			MonthlyView view = june(open());
			int header = view.getResources().getDimensionPixelSize(R.dimen.monthly_days_height);

			// the bottom left cell
			touch(view, MotionEvent.ACTION_DOWN, 10, header + 590);

			assertEquals(30, view.getTouchedCalendar().get(Calendar.DATE));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void theWiseSayingButtonShowsTheBannerWhoseTapBuysPro() {
		MonthlyCalendarActivity month = open();
		// The flipper holds the wise saying and the banner, the two children that stay after the
		// activity removes others.
		ViewFlipper upper = (ViewFlipper) month.findViewById(R.id.layout_upper_ad);
		// the activity shows child 2 of the two left, which wraps to the wise saying
		assertEquals(R.id.sub_wise, upper.getCurrentView().getId());

		// The info button flips to the banner; a down then up on the flipper at (20, 20) counts as
		// a tap, which must start PurchaseActivity with BUY set to true.
		month.findViewById(R.id.btn_wise_info).performClick();
		assertEquals(R.id.sub_add, upper.getCurrentView().getId());
		touch(upper, MotionEvent.ACTION_DOWN, 20, 20);
		touch(upper, MotionEvent.ACTION_UP, 20, 20);

		Intent next = shadowOf(month).getNextStartedActivity();
		assertEquals(PurchaseActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("BUY", false));
	}

	@Test
	public void aTaskNotificationWithoutAnIdOpensTheMonthThatClosesCleanly() {
		// The intent carries the task extra but no id. The test passes if the activity can be
		// built, idled, paused, stopped and destroyed without throwing; it makes no assertions.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MonthlyCalendarActivity.class).putExtra("task", Common.ITEM_TASK);
		ActivityController<MonthlyCalendarActivity> controller = Robolectric.buildActivity(MonthlyCalendarActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();

		controller.pause().stop().destroy();
	}

	@Test
	public void multiDayBarsKeepToTheirWeekRows() throws Exception {
		long calendarId = ScreenTestSupport.addCalendar(RuntimeEnvironment.getApplication(), "Home", "me@example.com");
		// Thursday 6 to Tuesday 11 June, and Friday 14 to Tuesday 18 June 2024
		ScreenTestSupport.addEvent(RuntimeEnvironment.getApplication(), calendarId, "Trip", june(6, 10), june(11, 10));
		ScreenTestSupport.addEvent(RuntimeEnvironment.getApplication(), calendarId, "Fair", june(14, 10), june(18, 10));
		final MonthlyView view = june(open());
		// A one-element array is the mutable flag that the lambda can set, since captured locals
		// must be effectively final; waitFor polls it until the view reports loading done.
		final boolean[] loaded = new boolean[1];
		view.setOnLoadingListener(() -> loaded[0] = true);
		ScreenTestSupport.waitFor(() -> loaded[0]);

		// the third week row runs from Sunday 9 June (index 14); Trip ends on its Tuesday
		assertTrue(view.getDataByDaysIndex(16).stream().anyMatch(item -> "Trip".equals(item.getTitle())));
		// itemRect and the fields of MyRectangle are private, so they are read by reflection.
		Field rects = MonthlyView.class.getDeclaredField("itemRect");
		rects.setAccessible(true);
		Field date = MonthlyView.MyRectangle.class.getDeclaredField("dateNumber");
		Field weight = MonthlyView.MyRectangle.class.getDeclaredField("weight");
		Field item = MonthlyView.MyRectangle.class.getDeclaredField("item");
		date.setAccessible(true);
		weight.setAccessible(true);
		item.setAccessible(true);
		int fair = 0;
		for (Object rect : (List<?>) rects.get(view)) {
			// dateNumber % 7 is the cell's column and weight is the number of days the bar spans,
			// so the sum can't pass 7 without crossing into the next row. Example: Fair starts
			// Friday, index 19, column 5, weight 2 = 7.
			assertTrue(date.getInt(rect) % 7 + weight.getInt(rect) <= 7);
			if ("Fair".equals(((BaseItem) item.get(rect)).getTitle()))
				fair++;
		}
		// Fair is split at the row end: one bar Friday 14 to Saturday 15, and one from Sunday 16
		// to Tuesday 18.
		assertEquals(2, fair);
	}

	private static long june(int date, int hour) {
		// clear() zeroes every field first, so the result is exactly hour:00:00.000 in local time
		// with no seconds left over from now.
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(2024, Calendar.JUNE, date, hour, 0);
		return cal.getTimeInMillis();
	}
}
