/*
 * Draws one anti-aliased disc in an event's color, centered in the view, with a radius of half the
 * view width minus 1px. setInitCircle must be called first; until then color is 0, which draws a
 * fully transparent disc.
 */
package com.ralvotra.awesomecalendar.Widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.ralvotra.awesomecalendar.Component.EventItem;

public class CircleLineView extends View {

	/* Color variables */
	private int color;

	/* Boolean variables */
	private boolean isFocused;

	private Context ctx;
	private Paint paint;
	private Rect bounds;

	public CircleLineView(Context context) {
		super(context);
		ctx = context;

		paint = new Paint();
		bounds = new Rect();
	}

	public CircleLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;

		paint = new Paint();
		bounds = new Rect();
	}

	public CircleLineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ctx = context;

		paint = new Paint();
		bounds = new Rect();
	}

	/**
	 * Only the color is taken from the item; the item must not be null.
	 */
	public void setInitCircle(EventItem item) {
		color = item.getColor();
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

		// The 1px inset keeps the anti-aliased edge inside the view; a 40px-wide view gives a
		// radius of 19.
		canvas.drawCircle(viewWidth / 2, viewHeight / 2, (viewWidth / 2) - 1, paint);

		super.onDraw(canvas);
	}

}
