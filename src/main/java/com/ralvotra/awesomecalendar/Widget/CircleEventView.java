/*
 * Draws a round event badge: a filled disc with a two-line label and a white ring around it.
 * setInit fills the label with the event's start time, or with "All"/"Day" for all-day events.
 * setInitCircle sets only the color and blank labels, keeping the current focus flag. One of them
 * must run before onDraw, which reads the label strings unguarded. Focus swaps the text and fill
 * colors and drops the 4px inset.
 */
package com.ralvotra.awesomecalendar.Widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.ralvotra.awesomecalendar.Common.Common;
import com.ralvotra.awesomecalendar.Component.EventItem;

import java.util.Calendar;

/**
 * View of circle event
 *
 */
public class CircleEventView extends View {

	/* Color variables */
	private int color;

	/* Boolean variables */
	private boolean isFocused;

	/* String variables */
	private String upperText;
	private String lowerText;

	private Context ctx;
	private Paint paint;
	private Rect bounds;

	public CircleEventView(Context context) {
		super(context);
		ctx = context;

		paint = new Paint();
		bounds = new Rect();
	}

	public CircleEventView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;

		paint = new Paint();
		bounds = new Rect();
	}

	public CircleEventView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ctx = context;

		paint = new Paint();
		bounds = new Rect();
	}

	/* Set drawing values */
	public void setInit(EventItem item, Boolean isFocused) {
		// The event color becomes the text color when unfocused and the fill color when focused.
		color = item.getColor();
		this.isFocused = isFocused;

		// All-day events have no meaningful start time, so a fixed two-word label replaces it.
		if (item.isAllday()) {
			upperText = "All";
			lowerText = "Day";
		} else {
			// Calendar.getInstance uses the device's default time zone, so the shown time follows
			// local settings.
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(item.getStartTimeInLong());

			// Calendar.HOUR is the 12-hour field (0 to 11), so the AM/PM marker goes on the second
			// line; for example 13:05 gives HOUR 1, MINUTE 5 and AM_PM set to PM.
			upperText = Common.getTimeString(cal.get(Calendar.HOUR)) + ":"
					+ Common.getNumberString(cal.get(Calendar.MINUTE));

			lowerText = Common.getAM_PM(cal.get(Calendar.AM_PM));
		}
	}

	public void setInitCircle(EventItem item) {
		color = item.getColor();

		// Single spaces keep both labels non-null for getTextBounds in onDraw while drawing
		// nothing visible.
		upperText = " ";
		lowerText = " ";
	}

	/* Draw View */
	@Override
	protected void onDraw(Canvas canvas) {
		int foregroundColor;
		int backgroundColor;
		int margin;


		// Unfocused gives event-colored text on a white disc shrunk by 4px; focused gives white
		// text on a full-size event-colored disc.
		if (isFocused == false) {
			foregroundColor = color;
			backgroundColor = Color.WHITE;
			margin = 4;
		} else {
			foregroundColor = Color.WHITE;
			backgroundColor = color;
			margin = 0;
		}

		final int viewWidth = getWidth();
		final int viewHeight = getHeight();

		/* Set background color */
		paint.setStyle(Style.FILL);
		paint.setColor(backgroundColor);
		paint.setAntiAlias(true);

		// The radius comes from the width only: half the width, minus 2 for the outline, minus the
		// margin. A 100px-wide unfocused view gets a radius of 50-2-4=44.
		canvas.drawCircle(viewWidth / 2, viewHeight / 2, (viewWidth / 2) - 2
				- margin, paint);

		/* draw Upper text */
		paint.setColor(foregroundColor);
		paint.setTextSize(30);
		paint.getTextBounds(upperText, 0, upperText.length(), bounds);

		// The x value centers the measured text. The baseline sits two text heights plus 8px above
		// the bottom, so a 100px view with 20px text puts it at 52.
		canvas.drawText(upperText, (viewWidth - bounds.width()) / 2,
				viewHeight - (bounds.height() * 2) - 8, paint);

		/* draw Lower text */
		paint.getTextBounds(lowerText, 0, lowerText.length(), bounds);

		// The lower baseline is the bottom minus one text height plus 4; with 20px text in a 100px
		// view it lands at 84.
		canvas.drawText(lowerText, (viewWidth - bounds.width()) / 2,
				viewHeight - bounds.height() + 4, paint);

		/* Draw Circle outline */
		paint.setColor(Color.WHITE);
		// The ring is drawn last with the same radius as the fill, so it outlines the disc in
		// white on top of everything.
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(2);

		canvas.drawCircle(viewWidth / 2, viewHeight / 2, (viewWidth / 2) - 2
				- margin, paint);

		super.onDraw(canvas);
	}
}
