/*
 * Draws a DailyRectView into a native-backed bitmap and checks two things: how events that overlap
 * in time are split into side-by-side columns, and that the current-time marker follows a change
 * of hour height on redraw. view() sizes the view at 700 px wide with a 60 px hour, laid out over
 * 24 hours. setRect() must be called before draw(), which fills view.myRect.
 */
package com.ralvotra.awesomecalendar.DailyComponent;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.ralvotra.awesomecalendar.Component.EventItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DailyRectViewTest {

	/**
	 * WIDTH divides evenly by 70, so the per-side margin WIDTH / 70 is exactly 10 px.
	 */
	private static final int WIDTH = 700, HOUR = 60;

	private static DailyRectView view(long day) {
		DailyRectView view = new DailyRectView(RuntimeEnvironment.getApplication());
		view.setView(WIDTH, HOUR, false, day, true);
		// Layout is 24 hours tall so every hour, including the marker's noon hour, lands inside
		// the bitmap.
		view.layout(0, 0, WIDTH, HOUR * 24);
		return view;
	}

	private static Bitmap draw(DailyRectView view, Bitmap bitmap) {
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	private static EventItem event(String title, Calendar day, int fromHour) {
		// Each event starts fromHour hours after the day's midnight and lasts exactly one hour, so
		// events with the same hour overlap fully.
		long start = day.getTimeInMillis() + fromHour * 3600000L;
		return new EventItem("me", "Home", false, 0xFF3366CC, "", 0, title, start, start + 3600000L, null, 1, 1, "", false, 1);
	}

	@Test
	public void eventsApartFromEachOtherAreLaidOutApart() {
		Calendar day = Calendar.getInstance();
		day.set(2024, 5, 10, 0, 0, 0);
		day.set(Calendar.MILLISECOND, 0);
		// two side by side at 9, then three side by side at 11
		ArrayList<EventItem> events = new ArrayList<EventItem>();
		String[] titles = { "A", "B", "C", "D", "E" };
		// Indices 0 and 1 (A, B) get 9:00, indices 2 to 4 (C, D, E) get 11:00.
		for (int i = 0; i < 5; i++)
			events.add(event(titles[i], day, i < 2 ? 9 : 11));
		DailyRectView view = view(day.getTimeInMillis());
		view.setRect(events);
		draw(view, Bitmap.createBitmap(WIDTH, HOUR * 24, Bitmap.Config.ARGB_8888));

		for (DailyRectangle rect : view.myRect) {
			// Titles sorting before C (A and B) share their hour with one other event; C, D and E
			// share theirs three ways. Expected widths: 700 / 2 - 2 * 10 = 330 px and 700 / 3 - 2
			// * 10 = 213 px.
			int columns = rect.getEventItem().getTitle().compareTo("C") < 0 ? 2 : 3;
			assertEquals(rect.getEventItem().getTitle(), WIDTH / columns - 2 * (WIDTH / 70), rect.getRect().width());
		}
	}

	@Test
	public void aRedrawLeavesNoStaleNowMarker() {
		// a zone where it is now between 12:00 and 13:00, so the marker's place is known
		TimeZone zone = TimeZone.getDefault();
		// The offset is chosen so local time is noon: if the UTC hour is 9, the zone is GMT+3; at
		// UTC hour 0 it is GMT+12 and at UTC hour 23 it is GMT-11. Because the default zone is
		// changed, the finally block must restore it.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY))));
		try {
			DailyRectView view = view(System.currentTimeMillis());
			Bitmap bitmap = draw(view, Bitmap.createBitmap(WIDTH, HOUR * 24, Bitmap.Config.ARGB_8888));
			// The marker sits at noon plus the minute fraction: at 12:30 with a 60 px hour, y = 60
			// * 12.5 = 750.
			int y = (int) (HOUR * (12 + Calendar.getInstance().get(Calendar.MINUTE) / 60.0));
			assertEquals(0xFFD71718, bitmap.getPixel(3, y));

			// the same view drawn again at half the hour height: the marker moves up
			view.setView(WIDTH, HOUR / 2, false, System.currentTimeMillis(), true);
			// The bitmap is cleared first, so any colour still at the old y after the redraw could
			// only come from the view drawing there again.
			bitmap.eraseColor(0);
			draw(view, bitmap);
			// At a 30 px hour the marker's row halves: 750 becomes 375 in the 12:30 example.
			assertEquals(0xFFD71718, bitmap.getPixel(3, y / 2));
			assertEquals(0, bitmap.getPixel(3, y));
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
