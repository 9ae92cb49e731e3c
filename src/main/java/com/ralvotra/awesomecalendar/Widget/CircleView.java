/*
 * Draws a solid anti-aliased disc in an event's color, centered in the view with a 5px inset from
 * half the width. setInitCircle chooses the color and must run before drawing. A null item yields
 * a white disc instead of failing.
 */
package com.ralvotra.awesomecalendar.Widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;

import com.ralvotra.awesomecalendar.Component.EventItem;

/**
 * Filled circle in the color of an event
 *
 */
public class CircleView extends View {

	/* Color variables */
	private int color;

	private Context ctx;
	private Paint paint;

	public CircleView(Context context) {
		super(context);
		ctx = context;

		paint = new Paint();
	}

	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;

		paint = new Paint();
	}

	public CircleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ctx = context;

		paint = new Paint();
	}

	/* Set drawing values */
	public void setInitCircle(EventItem item) {
		// A null item falls back to white, so callers may pass no event at all.
		if (item == null) {
			color = Color.WHITE;
		} else {
			color = item.getColor();
		}
	}

	/* Draw View */
	@Override
	protected void onDraw(Canvas canvas) {
		int backgroundColor;

		backgroundColor = color;

		final int viewWidth = getWidth();
		final int viewHeight = getHeight();

		/* Set background color */
		paint.setStyle(Style.FILL);
		paint.setColor(backgroundColor);
		paint.setAntiAlias(true);

		// A 30px-wide view gives a radius of 15-5=10.
		canvas.drawCircle(viewWidth / 2, viewHeight / 2, (viewWidth / 2) - 5,
				paint);

		super.onDraw(canvas);
	}
}
