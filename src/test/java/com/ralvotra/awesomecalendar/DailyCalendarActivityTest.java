/*
 * Checks that the day screen scrolls its hour grid to 8 am, both when it opens and after a new
 * date is picked from the title. It also checks that a later date slides in from the right. Each
 * test opens the activity through open() and lets the main looper run for 200 ms so posted scrolls
 * and animations settle. After that it reads the current page of the calendar_day flipper.
 */
package com.ralvotra.awesomecalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ViewFlipper;

import com.ralvotra.awesomecalendar.DailyComponent.DailyListener;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DailyCalendarActivityTest {

	@Before
	public void setUp() throws Exception {
		ScreenTestSupport.resetApp();
	}

	/**
	 * Opens the screen on year 2024, month 5, date 10, which is earlier than the date that
	 * pickALaterDate() sets.
	 */
	private DailyCalendarActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DailyCalendarActivity.class)
				.putExtra("year", 2024).putExtra("month", 5).putExtra("date", 10);
		DailyCalendarActivity day = Robolectric.buildActivity(DailyCalendarActivity.class, intent).setup().get();
		// Scrolling and page setup are posted to the main looper, so the test lets it run before
		// anyone reads scrollY.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		return day;
	}

	/** Picks 20 June 2024 in the title's date picker. */
	private static void pickALaterDate(DailyCalendarActivity day) {
		// The date picker's listener is the click listener on the action bar's custom title
		// button. Calling onDateSet directly stands in for a user confirming the dialog, and the
		// day 20 is later than the opened day 10.
		View title = day.getActionBar().getCustomView().findViewById(R.id.custom_button);
		((DailyListener) shadowOf(title).getOnClickListener()).onDateSet(null, 2024, 5, 20);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	@Test
	public void theDayShowsFrom8amOnOpenAndAfterADateIsPicked() {
		DailyCalendarActivity day = open();
		ViewFlipper grid = (ViewFlipper) day.findViewById(R.id.calendar_day);
		// Eight hour heights in pixels: with a 60 px hour height this would expect a scrollY of
		// 480.
		int eight = 8 * day.getResources().getDimensionPixelSize(R.dimen.daily_hour_height);
		assertEquals(eight, grid.getCurrentView().getScrollY());

		pickALaterDate(day);
		assertEquals(eight, grid.getCurrentView().getScrollY());
	}

	@Test
	public void aLaterPickedDateSlidesInFromTheRight() {
		DailyCalendarActivity day = open();
		pickALaterDate(day);

		Animation in = ((ViewFlipper) day.findViewById(R.id.calendar_day)).getInAnimation();
		// initialize gives the animation its size so any relative translation resolves. Sampling
		// at its start time yields the first frame, whose matrix X translation is positive when
		// the page begins to the right of where it ends.
		in.initialize(100, 100, 100, 100);
		Transformation t = new Transformation();
		in.getTransformation(in.getStartTime(), t);
		float[] m = new float[9];
		t.getMatrix().getValues(m);
		assertTrue("starts right of its place", m[Matrix.MTRANS_X] > 0);
	}
}
