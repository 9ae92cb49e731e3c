/*
 * TextView that paints a circle behind its text in a fixed colour: a ring with a 4-pixel stroke
 * when unchecked and a filled disc when checked. setChecked swaps the paint style and triggers a
 * redraw.
 */
package com.ralvotra.awesomecalendar.Component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class CircleItemView extends TextView {
	private Paint paint;
	private int color;
	private boolean checked;

	public CircleItemView(Context context) {
		super(context);
		init();
	}

	public CircleItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CircleItemView(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
		init();
	}

	/**
	 * Runs from every constructor; it makes the view clickable and sets up the ring paint.
	 */
	public void init() {
		setClickable(true);

		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4.f);

		color = 0xff888888;
	}

	public void setChecked(boolean check) {
		checked = check;
		if (checked)
			paint.setStyle(Paint.Style.FILL);
		else
			paint.setStyle(Paint.Style.STROKE);
		invalidate();
	}

	public boolean isChecked() {
		return checked;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float width = (float) getWidth();
		float height = (float) getHeight();
		// The diameter is the smaller side; when width is the smaller or equal side, height is
		// also cut to width, so a 60x100 view gets centre (30,30) and radius 25.
		float radius = width;
		if (width > height) {
			radius = height;
		} else {
			radius = width;
			height = width;
		}

		paint.setColor(color);
		paint.setAntiAlias(true);
		canvas.drawCircle(getWidth() / 2.f, height / 2.f, radius / 2.f - 5,
				paint);

		// Drawn after the circle so the text shows on top of it.
		super.onDraw(canvas);
	}
}
