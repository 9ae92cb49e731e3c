package com.ralvotra.awesomecalendar.Utils;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void allDayLocalMidnightAndUtcMidnightConvertBothWays() {
		String tz = "Asia/Seoul";
		Calendar local = Calendar.getInstance(TimeZone.getTimeZone(tz));
		local.clear();
		local.set(2014, Calendar.MARCH, 15);
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		utc.clear();
		utc.set(2014, Calendar.MARCH, 15);

		// A null Time is allowed in both directions.
		long stored = Utils.convertAlldayLocalToUTC(null, local.getTimeInMillis(), tz);
		assertEquals(utc.getTimeInMillis(), stored);
		assertEquals(local.getTimeInMillis(), Utils.convertAlldayUtcToLocal(null, stored, tz));
	}

	@Test
	public void displayColourIsDarkerAndMoreSaturated() {
		assertEquals(Color.rgb(80, 28, 28), Utils.getDisplayColorFromColor(Color.rgb(100, 50, 50)));
		// Saturation stops at 1.
		assertEquals(Color.rgb(204, 0, 0), Utils.getDisplayColorFromColor(Color.RED));
	}
}
