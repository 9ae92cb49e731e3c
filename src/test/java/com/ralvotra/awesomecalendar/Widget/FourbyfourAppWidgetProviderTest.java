/*
 * Drives the 4x4 month widget through Robolectric's shadow widget manager and WidgetHost, checking
 * its header, drawn grid, arrows, day taps and the intents they start. setUp resets the app, adds
 * one calendar and creates the widget. It then broadcasts a time change so the widget's static
 * month and focus go back to now, settles the started services and keeps the resulting view. The
 * days' events are painted into one bitmap in rect_days. The pixel helpers therefore work out each
 * day's rectangle from the month's leading blanks and row count, while cell finds the tappable
 * view laid over a day by its composed id name.
 */
package com.ralvotra.awesomecalendar.Widget;

import static com.ralvotra.awesomecalendar.ScreenTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import com.ralvotra.awesomecalendar.Common.Common;
import com.ralvotra.awesomecalendar.MonthlyCalendarActivity;
import com.ralvotra.awesomecalendar.R;
import com.ralvotra.awesomecalendar.ScreenTestSupport;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.function.IntPredicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The grid's items are drawn into a bitmap, so this needs Robolectric's real drawing. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FourbyfourAppWidgetProviderTest {

	private static final int CALENDAR_COLOR = 0x3366CC; // the colour ScreenTestSupport gives a calendar

	private Application app;
	private long calendarId;
	private int id;
	private View widget;
	/**
	 * This is fixed when the test instance is built; every expected date and cell position is
	 * computed from it.
	 */
	private final Calendar today = Calendar.getInstance();

	@Before
	public void setUp() throws Exception {
		ScreenTestSupport.resetApp();
		app = RuntimeEnvironment.getApplication();
		calendarId = ScreenTestSupport.addCalendar(app, "Home", "me@example.com");
		ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));
		id = host.createWidget(FourbyfourAppWidgetProvider.class, R.layout.widget_4by4);
		// the shown month and the focus are static: the clock's TIME_SET puts them back to now
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
		WidgetHost.settle();
		widget = host.getViewFor(id);
	}

	/** Blank cells before day 1 in this month's grid (weeks start on Sunday). */
	private int leading() {
		Calendar first = (Calendar) today.clone();
		first.set(Calendar.DATE, 1);
		// DAY_OF_WEEK is 1 for Sunday, so subtracting one gives the blank cells. For example, a
		// month starting on Wednesday (4) has 3 blanks.
		return first.get(Calendar.DAY_OF_WEEK) - 1;
	}

	/** The tappable cell over a day of this month. */
	private View cell(int date) {
		// The id name is composed, so it is looked up at runtime. With 3 leading blanks, date 15
		// maps to text_day17.
		return widget.findViewById(app.getResources().getIdentifier("text_day" + (leading() + date - 1), "id", app.getPackageName()));
	}

	/** Pixels in the calendar's colour inside a day's cell of the drawn grid. */
	private int ink(int date) {
		// Masking off the alpha byte compares only the RGB bits with CALENDAR_COLOR.
		return pixels(date, false, p -> (p & 0xFFFFFF) == CALENDAR_COLOR);
	}

	/** Pixels in the grey of a "+n" count in the top right of a day's cell of the drawn grid. */
	private int more(int date) {
		// A pixel counts as this grey when all three channels are equal and red is within 8 of
		// 0x66.
		return pixels(date, true, p -> Math.abs(Color.red(p) - 0x66) <= 8 && Color.red(p) == Color.green(p) && Color.green(p) == Color.blue(p));
	}

	/** Visible pixels that match, in a day's cell of the drawn grid or only in its top right. */
	private int pixels(int date, boolean topRight, IntPredicate match) {
		Bitmap grid = ((BitmapDrawable) ((ImageView) widget.findViewById(R.id.rect_days)).getDrawable()).getBitmap();
		// This is the number of week rows, rounded up. For example, 3 blanks plus 31 days gives
		// (34 + 6) / 7 = 5.
		int rows = (leading() + today.getActualMaximum(Calendar.DATE) + 6) / 7;
		int index = leading() + date - 1;
		// Integer division sizes each cell, so any leftover pixels at the right or bottom edge
		// belong to no cell.
		int w = grid.getWidth() / 7, h = grid.getHeight() / rows;
		// Cells run left to right, then down. Index 17 is column 3 and row 2, both counted from
		// zero.
		int left = index % 7 * w, top = index / 7 * h;
		// This narrows the area to the right half and the top third of the cell, inset by 2 px,
		// where a "+n" count is drawn.
		if (topRight) {
			left += w / 2;
			w = w - w / 2 - 2;
			top += 2;
			h = h / 3 - 2;
		}
		int n = 0;
		for (int x = left; x < left + w; x++)
			for (int y = top; y < top + h; y++)
				if (Color.alpha(grid.getPixel(x, y)) > 0 && match.test(grid.getPixel(x, y)))
					n++;
		return n;
	}

	@Test
	public void anEventSavedInTheAppIsDrawnOnItsDay() throws Exception {
		assertEquals(today.get(Calendar.YEAR) + "", text(widget, R.id.year));
		assertEquals(DateFormatSymbols.getInstance().getMonths()[today.get(Calendar.MONTH)], text(widget, R.id.month));
		// Before any event exists, today's cell must hold none of the calendar's colour; otherwise
		// the later check would prove nothing.
		assertEquals(0, ink(today.get(Calendar.DATE)));

		WidgetHost.addEvent("Dentist", 0, 10);
		assertTrue(ink(today.get(Calendar.DATE)) > 0);
	}

	@Test
	public void refreshRedrawsWithAnEventAddedElsewhere() throws Exception {
		ScreenTestSupport.addEventToday(app, calendarId, "Synced", 9);
		// The event went straight into the store, and the widget was not told, so the grid stays
		// blank until a refresh.
		assertEquals(0, ink(today.get(Calendar.DATE)));
		WidgetHost.tap(widget.findViewById(R.id.refresh));
		assertTrue(ink(today.get(Calendar.DATE)) > 0);
	}

	@Test
	public void arrowsChangeTheMonthAndATapFocusesADayThenOpensItsDayView() throws Exception {
		Calendar next = (Calendar) today.clone();
		next.add(Calendar.MONTH, 1);
		WidgetHost.tap(widget.findViewById(R.id.right_arrow));
		assertEquals(DateFormatSymbols.getInstance().getMonths()[next.get(Calendar.MONTH)], text(widget, R.id.month));
		WidgetHost.tap(widget.findViewById(R.id.left_arrow));
		assertEquals(DateFormatSymbols.getInstance().getMonths()[today.get(Calendar.MONTH)], text(widget, R.id.month));

		// This picks a day other than today, so the first tap changes the focus. The 15th and 16th
		// exist in every month.
		int date = today.get(Calendar.DATE) == 15 ? 16 : 15;
		// The first tap on an unfocused day only focuses it: no activity starts, and the cell
		// turns white.
		assertNull(WidgetHost.tap(cell(date)));
		assertEquals(Color.WHITE, ((ColorDrawable) cell(date).getBackground()).getColor());
		// A second tap on the focused day opens that day in the month screen.
		Intent day = WidgetHost.tap(cell(date));
		assertEquals(MonthlyCalendarActivity.class.getName(), day.getComponent().getClassName());
		assertEquals(Common.WIDGET_DAYVIEW, day.getIntExtra("widget", -1));
		assertEquals(today.get(Calendar.MONTH), day.getIntExtra("month", -1));
		assertEquals(date, day.getIntExtra("date", -1));

		// The "+" button takes the focused date as its day extra.
		Intent plus = WidgetHost.tap(widget.findViewById(R.id.plus));
		assertEquals(Common.WIDGET_ADDEVENT, plus.getIntExtra("widget", -1));
		assertEquals(date, plus.getIntExtra("day", -1));
	}

	@Test
	public void aTappedDateKeepsTheGridWhenTheHomeScreenBuildsTheWidgetAgain() throws Exception {
		WidgetHost.addEvent("Dentist", 0, 10);
		WidgetHost.tap(cell(today.get(Calendar.DATE) == 15 ? 16 : 15));
		ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));
		// This rebuilds the widget's views as after a rotation, to check that the grid bitmap
		// survives the focus tap that came before it.
		host.reconstructWidgetViewAsIfPhoneWasRotated(id);
		widget = host.getViewFor(id);
		assertTrue(ink(today.get(Calendar.DATE)) > 0);
	}

	@Test
	public void aCountForATripRunningIntoTheNextWeekStaysInItsOwnWeek() throws Exception {
		// the Wednesday of the second row, too full for a trip from its evening to next Tuesday
		int wednesday = 11 - leading();
		Calendar day = (Calendar) today.clone();
		day.set(Calendar.DATE, wednesday);
		day.set(Calendar.HOUR_OF_DAY, 9);
		day.set(Calendar.MINUTE, 0);
		// The events run from 9 to 10 and from 12 to 13. The trip starts at 23:00 and ends 136
		// hours after 9:00, which is the Tuesday after.
		long nine = day.getTimeInMillis(), hour = 3600000L;
		ScreenTestSupport.addEvent(app, calendarId, "Call", nine, nine + hour);
		ScreenTestSupport.addEvent(app, calendarId, "Lunch", nine + 3 * hour, nine + 4 * hour);
		ScreenTestSupport.addEvent(app, calendarId, "Trip", nine + 14 * hour, nine + 136 * hour);
		WidgetHost.tap(widget.findViewById(R.id.refresh));

		assertTrue(more(wednesday) > 0);
		// wednesday + 5 is the Monday in the next row, where the trip continues; no "+n" count may
		// be drawn there.
		assertEquals(0, more(wednesday + 5));
	}
}
