/*
 * Builds the pair of views for one row of the day grid: a label cell and a schedule cell beside
 * it. setLayout must run before the getters, which return null until then, and each call replaces
 * both views. The row type picks the styling: hour rows show a time label over a lined background,
 * the all-day row shows a fixed label, bottom rows get an upper line, and top rows stay blank.
 */
package com.ralvotra.awesomecalendar.DailyComponent;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvotra.awesomecalendar.Common.Common;
import com.ralvotra.awesomecalendar.R;

import java.util.Calendar;

public class DailyItem {
	public static final int TYPE_HOUR = 1;
	public static final int TYPE_ALL = 2;
	public static final int TYPE_TOP = 3;
	public static final int TYPE_BOTTOM = 4;

	private View timeView;
	private View scheduleView;
	private int hour;
	private Context ctx;

	public DailyItem(Context pContext) {
		ctx = pContext;
	}

	public void setLayout(int hour, int type) {

		this.hour = hour;
		TextView tv = new TextView(ctx);
		View sv = new View(ctx);
		// The label is a square whose side is the hour-height dimension; the width is rounded to
		// whole pixels, while the height truncates the float value.
		tv.setLayoutParams(new LinearLayout.LayoutParams(ctx.getResources()
				.getDimensionPixelSize(R.dimen.daily_hour_height),
				(int) ctx.getResources()
						.getDimension(R.dimen.daily_hour_height)));
		sv.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		// Only the hour and minute are set, so the date stays today's; just the formatted time of
		// day is used.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, 0);
		switch (type) {
		case TYPE_HOUR:
			// Fully transparent white, so the row behind shows through.
			tv.setBackgroundColor(0x00FFFFFF);
			tv.setGravity(Gravity.RIGHT | Gravity.CENTER);
			tv.setTextSize(0,
					ctx.getResources().getDimension(R.dimen.font_size_1));
			tv.setTextColor(0xFF000000);
			if (hour / 12 < 1) {
				tv.setText(Common.getTimeFromDateFormat(ctx, cal.getTime()));
			} else {
				tv.setText(Common.getTimeFromDateFormat(ctx, cal.getTime()));
			}
			sv.setBackgroundResource(R.drawable.line_note);
			break;
		case TYPE_ALL:
			tv.setText("ALL\nDAY");
			tv.setTextSize(0,
					ctx.getResources().getDimension(R.dimen.font_size_1));
			tv.setTextColor(0xFF000000);
			tv.setGravity(Gravity.CENTER);
			break;
		case TYPE_TOP:
			break;
		case TYPE_BOTTOM:
			sv.setBackgroundResource(R.drawable.line_upper);
			break;
		}
		timeView = tv;
		scheduleView = sv;
	}

	public View getTimeView() {

		return timeView;
	}

	public View getScheduleView() {
		return scheduleView;
	}
}
