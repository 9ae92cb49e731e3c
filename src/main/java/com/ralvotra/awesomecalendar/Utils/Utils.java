package com.ralvotra.awesomecalendar.Utils;

import android.graphics.Color;
import android.text.format.Time;

import com.elrenor.taskhelper.database.TaskDatabase;

/**
 * All-day times are stored as UTC midnight of their date, and shown at local midnight of the same
 * date. The two conversions below move between those forms.
 */
public class Utils {

	// The same adjustment as CalendarAccount's: colours are shown a little darker and more saturated.
	private static final float INTENSITY_ADJUST = 0.80f;
	private static final float SATURATION_ADJUST = 1.3f;

	/**
	 * Keeps the wall-clock fields of utcTime read in UTC, now in tz. A null recycle gets a fresh Time.
	 */
	public static long convertAlldayUtcToLocal(Time recycle, long utcTime, String tz) {
		return TaskDatabase.convertAlldayUtcToLocal(recycle, utcTime, tz);
	}

	/**
	 * The inverse: keeps the wall-clock fields of localTime read in tz, now in UTC. Local midnight
	 * becomes UTC midnight of the same date. A null recycle gets a fresh Time.
	 */
	public static long convertAlldayLocalToUTC(Time recycle, long localTime, String tz) {
		if (recycle == null) {
			recycle = new Time();
		}
		recycle.timezone = tz;
		recycle.set(localTime);
		recycle.timezone = Time.TIMEZONE_UTC;
		return recycle.normalize(true);
	}

	/**
	 * Multiplies the saturation by SATURATION_ADJUST (at most 1) and the value by INTENSITY_ADJUST.
	 * The result is opaque.
	 */
	public static int getDisplayColorFromColor(int color) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		hsv[1] = Math.min(hsv[1] * SATURATION_ADJUST, 1.0f);
		hsv[2] = hsv[2] * INTENSITY_ADJUST;
		return Color.HSVToColor(hsv);
	}
}
