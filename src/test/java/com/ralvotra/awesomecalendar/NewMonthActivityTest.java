/*
 * Robolectric tests for the swipeable month screen (NewMonthActivity). Data is seeded through
 * ScreenTestSupport and NoteManagement, relative to today's month. start() builds the activity
 * into the shared controller, and restart() destroys it and builds a new one, to show what
 * persists. Helpers find the ViewPager, the current MonthView, a day cell in the grid (child 0)
 * and the item bars in its overlay (child 1), by walking the view tree the screen builds. The
 * tests cover item placement and paging, sticker persistence in sticker.db, the clock changes in
 * Europe/London and the temperature unit menu item.
 */
package com.ralvotra.awesomecalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvotra.awesomecalendar.MonthlyCalendarComponent.MonthData;
import com.ralvotra.awesomecalendar.MonthlyCalendarComponent.MonthDayView;
import com.ralvotra.awesomecalendar.MonthlyCalendarComponent.MonthTextView;
import com.ralvotra.awesomecalendar.MonthlyCalendarComponent.MonthView;
import com.ralvotra.awesomecalendar.MonthlyCalendarComponent.MonthViewPager;
import com.ralvotra.awesomecalendar.MonthlyCalendarComponent.MonthViewPagerAdapter;
import com.ralvotra.awesomecalendar.MonthlyCalendarComponent.StickerView;
import com.ralvotra.awesomecalendar.Note.NoteManagement;
import com.ralvotra.awesomecalendar.Note.NoteShareItem;
import com.ralvotra.awesomecalendar.Setting.MenuSetting;
import com.ralvotra.awesomecalendar.Utils.AwesomePreference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NewMonthActivityTest {

	private Context ctx;
	/**
	 * Set by start() and replaced by restart(); every helper that reads the screen goes through
	 * controller.get(), so it always sees the current instance.
	 */
	private ActivityController<NewMonthActivity> controller;

	@Before
	public void setUp() throws Exception {
		ScreenTestSupport.resetApp();
		ctx = RuntimeEnvironment.getApplication();
	}

	@Test
	public void showsTheMonthsItemsOnTheirDaysAndPagesToTheNextMonth() {
		long calendarId = ScreenTestSupport.addCalendar(ctx, "Home", "me@example.com");
		// day() and offset() are relative to the current month, so this seed lands on the 20th,
		// 22nd and 24th of whatever month the test runs in.
		ScreenTestSupport.addEvent(ctx, calendarId, "Dentist", day(20, 10), day(20, 11));
		NoteManagement notes = new NoteManagement(ctx);
		notes.writeContents(notes.newNote("Shopping list", ScreenTestSupport.utcDay(offset(22))), Arrays.asList(new NoteShareItem(0, "eggs", null)));
		// offset(40) counts past this month's end, so this note falls in the next month; for a
		// 30-day month that is the 10th.
		notes.writeContents(notes.newNote("Next month's note", ScreenTestSupport.utcDay(offset(40))), Arrays.asList(new NoteShareItem(0, "tea", null)));
		ScreenTestSupport.addTaskList(ctx, "list1", "Mine");
		ScreenTestSupport.addTask(ctx, "list1", "task1", null, "Pay rent", "needsAction", ScreenTestSupport.utcDay(offset(24)), 0);
		// Thursday of the second week row to the Sunday after it
		Calendar thursday = firstCellDay();
		// firstCellDay is at most six days before the 1st, so adding 11 lands on the Thursday of
		// the second row, which is always between the 6th and 12th of the shown month; its
		// Saturday is in the same month too.
		thursday.add(Calendar.DATE, 11);
		thursday.set(Calendar.HOUR_OF_DAY, 9);
		// The event runs three full days from Thursday 09:00 to Sunday 09:00, yet the test expects
		// a single bar ending on Saturday.
		ScreenTestSupport.addEvent(ctx, calendarId, "Trip", thursday.getTimeInMillis(), thursday.getTimeInMillis() + 3 * 86400000L);

		start();
		MonthView month = currentMonth();
		String[] titles = { "Dentist", "Shopping list", "Pay rent" };
		int[] days = { 20, 22, 24 };
		for (int i = 0; i < 3; i++) {
			MonthDayView cell = cell(month, days[i]);
			// The first click opens a popup that lists the day's items, one here; the second click
			// closes it before the bar check.
			cell.performClick();
			idle();
			ViewGroup list = (ViewGroup) controller.get().findViewById(R.id.layout_popup_list);
			assertEquals(1, list.getChildCount());
			assertEquals(titles[i], ((TextView) list.getChildAt(0)).getText().toString());
			cell.performClick();
			idle();
			// Each single-day bar starts 2 px inside the left edge of its day cell.
			assertEquals(cell.getLeft() + 2, bar(month, titles[i]).get(0).leftMargin);
		}
		// one bar in its week row, from Thursday to Saturday
		List<RelativeLayout.LayoutParams> trip = bar(month, "Trip");
		assertEquals(1, trip.size());
		MonthDayView saturday = cell(month, thursday.get(Calendar.DATE) + 2);
		// The Trip bar's right edge sits 2 px inside Saturday's right edge, the end of its week
		// row.
		assertEquals(saturday.getRight() - 2, trip.get(0).leftMargin + trip.get(0).width);

		// Moving one page without smooth scrolling, then idling, lets the next month view be built
		// and loaded before it is read.
		pager().setCurrentItem(pager().getCurrentItem() + 1, false);
		idle();
		Calendar next = Calendar.getInstance();
		next.add(Calendar.DATE, offset(40));
		MonthDayView cell = cell(currentMonth(), next.get(Calendar.DATE));
		// Checks the found cell really belongs to the next month, as cell() only matches TYPE_CUR
		// cells of the shown month.
		assertEquals(next.get(Calendar.MONTH), cell.data.cal.get(Calendar.MONTH));
		assertEquals("Next month's note", cell.itemList.get(0).getTitle());
	}

	@Test
	public void aStickerAddedAndMovedStaysInPlaceAfterARestartUntilDeleted() {
		start();
		toggleStickers();
		((ViewGroup) ((ViewGroup) controller.get().findViewById(R.id.sticker_pager)).getChildAt(0)).getChildAt(0).performClick();
		idle();
		StickerView sticker = sticker();
		View image = sticker.findViewById(R.id.sticker);
		// A drag from (10, 10) to (40, 30) moves the sticker by changing its layout margins.
		touch(image, MotionEvent.ACTION_DOWN, 10, 10);
		touch(image, MotionEvent.ACTION_MOVE, 40, 30);
		touch(image, MotionEvent.ACTION_UP, 40, 30);
		RelativeLayout.LayoutParams moved = (RelativeLayout.LayoutParams) sticker.getLayoutParams();
		// kept as fractions of the month's size, which is smaller in edit mode
		double x = moved.leftMargin / (double) currentMonth().stickerLayout.getWidth();
		double y = moved.topMargin / (double) currentMonth().stickerLayout.getHeight();
		toggleStickers();

		restart();
		RelativeLayout.LayoutParams found = (RelativeLayout.LayoutParams) sticker().getLayoutParams();
		// The restored margins must match the saved fractions scaled by the new layout size,
		// within 1 px for rounding.
		assertEquals(x * currentMonth().stickerLayout.getWidth(), found.leftMargin, 1);
		assertEquals(y * currentMonth().stickerLayout.getHeight(), found.topMargin, 1);
		// sticker.db stores the resource name of the placed sticker.
		assertEquals("btn_done", stickerResources().get(0));

		toggleStickers();
		sticker().findViewById(R.id.btn_delete).performClick();
		toggleStickers();
		restart();
		// After the delete and a restart there is no sticker view and no row in the table.
		assertEquals(0, currentMonth().stickerLayout.getChildCount());
		assertTrue(stickerResources().isEmpty());
	}

	@Test
	public void aroundTheClockChangesItemsStayOnTheirDays() {
		TimeZone zone = TimeZone.getDefault();
		// The default time zone is saved and restored in finally, so Europe/London does not leak
		// into other tests.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
		try {
			long calendarId = ScreenTestSupport.addCalendar(ctx, "Home", "me@example.com");
			NoteManagement notes = new NoteManagement(ctx);
			// clocks went forward on Sunday 31 March 2024, the first day of April's grid
			ScreenTestSupport.addEvent(ctx, calendarId, "Lunch", local(2024, Calendar.APRIL, 2, 12), local(2024, Calendar.APRIL, 2, 13));
			ScreenTestSupport.addTaskList(ctx, "list1", "Mine");
			ScreenTestSupport.addTask(ctx, "list1", "task1", null, "Pay rent", "needsAction", utc(2024, Calendar.APRIL, 5), 0);
			notes.writeContents(notes.newNote("Spring note", utc(2024, Calendar.APRIL, 6)), Arrays.asList(new NoteShareItem(0, "a", null)));
			// and back on Sunday 27 October 2024, the first day of November's grid
			notes.writeContents(notes.newNote("Autumn note", utc(2024, Calendar.NOVEMBER, 2)), Arrays.asList(new NoteShareItem(0, "b", null)));
			notes.writeContents(notes.newNote("Later note", utc(2024, Calendar.NOVEMBER, 12)), Arrays.asList(new NoteShareItem(0, "c", null)));
			ScreenTestSupport.addTask(ctx, "list1", "task2", null, "Pay bills", "needsAction", utc(2024, Calendar.NOVEMBER, 2), 0);

			start();
			showMonth(2024, Calendar.NOVEMBER);
			// On the 2nd, the note is listed before the task; the 3rd stays empty, so nothing
			// spills onto the next day at the clock change.
			assertEquals("Autumn note", cell(currentMonth(), 2).itemList.get(0).getTitle());
			assertEquals("Pay bills", cell(currentMonth(), 2).itemList.get(1).getTitle());
			assertTrue(cell(currentMonth(), 3).itemList.isEmpty());
			assertEquals("Later note", cell(currentMonth(), 12).itemList.get(0).getTitle());
			showMonth(2024, Calendar.APRIL);
			assertEquals("Lunch", cell(currentMonth(), 2).itemList.get(0).getTitle());
			assertEquals("Pay rent", cell(currentMonth(), 5).itemList.get(0).getTitle());
			assertEquals("Spring note", cell(currentMonth(), 6).itemList.get(0).getTitle());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void theTemperatureUnitItemSwitchesTheUnit() {
		start();
		AwesomePreference pref = AwesomePreference.getInstance(ctx);
		// Reads the current unit first, since the starting value is not fixed by the test.
		boolean celsius = pref.getBooleanPreference("isCelcius");

		shadowOf(controller.get()).clickMenuItem(MenuSetting.ID_SETTING_WEATHER);

		assertEquals(!celsius, pref.getBooleanPreference("isCelcius"));
		String title = shadowOf(controller.get()).getOptionsMenu().findItem(MenuSetting.ID_SETTING_WEATHER).getTitle().toString();
		// The menu title ends with the letter of the newly selected unit: F after switching from
		// Celsius, C after switching from Fahrenheit.
		assertTrue(title.endsWith(celsius ? "F" : "C"));
	}

	/** Pages there a month at a time, as a user swipes. */
	private void showMonth(int year, int month) {
		// The adapter maps the year and month to a page position; the loop then steps one page at
		// a time and idles after each step, so every page in between is built as a swipe would
		// build it.
		int target = ((MonthViewPagerAdapter) pager().getAdapter()).getPosition(year, month);
		while (pager().getCurrentItem() != target) {
			pager().setCurrentItem(pager().getCurrentItem() + (target > pager().getCurrentItem() ? 1 : -1), false);
			idle();
		}
	}

	private static long local(int year, int month, int date, int hour) {
		// clear() makes the time exactly hour:00 local, with nothing carried over from the current
		// instant.
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, month, date, hour, 0);
		return cal.getTimeInMillis();
	}

	private static long utc(int year, int month, int date) {
		// The default zone is ignored here, giving UTC midnight of the date, which the
		// clock-change test uses for task and note dates.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		cal.clear();
		cal.set(year, month, date);
		return cal.getTimeInMillis();
	}

	private void start() {
		// windowFocusChanged(true) is sent after setup(), and idling then runs the work the screen
		// posts once it has focus.
		controller = Robolectric.buildActivity(NewMonthActivity.class).setup().windowFocusChanged(true);
		idle();
	}

	private void restart() {
		// A full pause, stop and destroy before start(), so the new instance can only show what
		// was stored.
		controller.pause().stop().destroy();
		start();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void toggleStickers() {
		// Clicking the ID_TODAY menu item switches sticker edit mode on or off in these tests;
		// idling applies the change.
		shadowOf(controller.get()).clickMenuItem(MenuSetting.ID_TODAY);
		idle();
	}

	private MonthViewPager pager() {
		return (MonthViewPager) controller.get().findViewById(R.id.pager_month);
	}

	private MonthView currentMonth() {
		return ((MonthViewPagerAdapter) pager().getAdapter()).getCurrentMonthView(pager().getCurrentItem());
	}

	private StickerView sticker() {
		RelativeLayout layout = currentMonth().stickerLayout;
		// Fails the test unless exactly one sticker is on the month, then returns it.
		assertEquals(1, layout.getChildCount());
		return (StickerView) layout.getChildAt(0);
	}

	/** The cell of this day of the shown month. */
	private MonthDayView cell(MonthView month, int date) {
		// Child 0 of the month is the grid: LinearLayout week rows of seven MonthDayView cells
		// each. Cells of the previous or next month have another data type and are skipped, so a
		// date only matches within the shown month.
		ViewGroup root = (ViewGroup) month.getChildAt(0);
		for (int w = 0; w < root.getChildCount(); w++) {
			LinearLayout week = (LinearLayout) root.getChildAt(w);
			for (int d = 0; d < 7; d++) {
				MonthDayView cell = (MonthDayView) week.getChildAt(d);
				if (cell.data.type == MonthData.TYPE_CUR && cell.data.cal.get(Calendar.DATE) == date)
					return cell;
			}
		}
		// A missing date fails the test with the date it looked for.
		throw new AssertionError("no day " + date);
	}

	private List<RelativeLayout.LayoutParams> bar(MonthView month, String title) {
		// Child 1 holds the item bars; a multi-row event has one bar per row, so every match is
		// returned.
		ViewGroup items = (ViewGroup) month.getChildAt(1);
		List<RelativeLayout.LayoutParams> found = new ArrayList<RelativeLayout.LayoutParams>();
		for (int i = 0; i < items.getChildCount(); i++) {
			MonthTextView bar = (MonthTextView) items.getChildAt(i);
			if (title.equals(bar.getText().toString()))
				found.add((RelativeLayout.LayoutParams) bar.getLayoutParams());
		}
		return found;
	}

	private List<String> stickerResources() {
		// Opens the sticker store read-only and directly, checking what was saved rather than what
		// the screen shows.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(ctx.getDatabasePath("sticker.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("select resource from sticker", null);
		List<String> list = new ArrayList<String>();
		while (c.moveToNext())
			list.add(c.getString(0));
		c.close();
		db.close();
		return list;
	}

	private static void touch(View v, int action, float x, float y) {
		// Unlike the month test's helper, this one stamps events with the current uptime, so the
		// sticker drag gets real timestamps.
		MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Sunday of the first week row of this month's grid. */
	private static Calendar firstCellDay() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DATE, 1);
		// Steps back to Sunday, since DAY_OF_WEEK runs from Sunday = 1. If the 1st is a Wednesday
		// (4), it adds -3; if it is a Sunday, it adds 0. The time of day is kept.
		cal.add(Calendar.DATE, 1 - cal.get(Calendar.DAY_OF_WEEK));
		return cal;
	}

	/** Days from today to this day of this month. */
	private static int offset(int date) {
		// Can be negative or past the month's end. If today is the 15th, offset(40) = 25, which
		// Calendar.add rolls into the next month.
		return date - Calendar.getInstance().get(Calendar.DATE);
	}

	private static long day(int date, int hour) {
		Calendar cal = Calendar.getInstance();
		// Only the date and hour change; the month and year stay the current ones, and minutes,
		// seconds and milliseconds are zeroed so the time is exact.
		cal.set(Calendar.DATE, date);
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}
}
