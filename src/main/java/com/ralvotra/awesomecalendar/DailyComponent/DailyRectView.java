/*
 * Draws one day's hour grid: event rectangles, an optional left border and, when the shown date is
 * today, a line and marker at the current time. setView must run before setRect and before any
 * touch, since it stores the width and hour height that layout and hit tests use. Every touch
 * records, in static fields, the hour and half-hour under the finger, which other classes read. A
 * short tap on an event rectangle opens its details screen.
 */
package com.ralvotra.awesomecalendar.DailyComponent;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralvotra.awesomecalendar.BaseActivity.BaseLockActivity;
import com.ralvotra.awesomecalendar.Component.EventItem;
import com.ralvotra.awesomecalendar.EventInfoActivity;

import java.util.ArrayList;
import java.util.Calendar;

public class DailyRectView extends View {

	/**
	 * Rectangles built by DailyRectangle.convertRectangle; setRect replaces the whole list, and
	 * they are drawn in list order.
	 */
	ArrayList<DailyRectangle> myRect = new ArrayList<DailyRectangle>();

	private int width;
	private int heightPerHour;
	private int pos_x;
	private int pos_y;
	private boolean verticalLine;
	private boolean today;
	private Paint _paint = new Paint();
	/**
	 * The day shown, as milliseconds; used to detect today and to lay out the rectangles.
	 */
	private long currentDate = 0;
	private boolean isDaily = true;
	private Context context;

	/**
	 * Static, so shared by every instance: the last touched hour and minute (0 or 30) across all
	 * these views.
	 */
	private static int time = 0;
	private static int minute = 0;
	private Path triangle = new Path();
	private boolean isScroll = false;

	public static int getTouchedTime() {
		return time;
	}

	public static int getTouchedMinute() {
		return minute;
	}

	public DailyRectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		verticalLine = false;
		today = false;
		init(context);
	}

	public DailyRectView(Context context) {
		super(context);
		verticalLine = false;
		today = false;
		init(context);
	}

	private void init(Context context) {
		this.context = context;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Fill with a drop shadow for the rectangles; the later steps change this same Paint,
		// which is set up again on the next draw.
		_paint.setStyle(Paint.Style.FILL);
		_paint.setShadowLayer(10f, 0, 2, Color.BLACK);
		_paint.setAntiAlias(true);

		for (int i = 0; i < myRect.size(); i++) {
			myRect.get(i).drawRectangle(context, canvas, getWidth(), _paint,
					isDaily);
		}

		if (verticalLine) {
			_paint.setColor(Color.LTGRAY);
			_paint.setStyle(Paint.Style.STROKE);
			_paint.setStrokeWidth(1);
			// The border spans all 24 hours, heightPerHour * 24 pixels.
			canvas.drawLine(0, 0, 0, heightPerHour * 24, _paint);
		}

		if (today) {

			// Draw the current time line
			_paint.setShadowLayer(0, 0, 0, Color.WHITE);
			_paint.setStyle(Paint.Style.STROKE);
			_paint.setColor(0xFFBC6C4E);
			_paint.setStrokeWidth(4);
			Calendar c = Calendar.getInstance();
			// Current time in fractional hours; for example, 14:30 is 14.5, and with 60-pixel
			// hours the line sits at y 870.
			double hours = c.get(Calendar.HOUR_OF_DAY)
					+ (double) c.get(Calendar.MINUTE) / 60;
			int height = (int) (heightPerHour * hours);

			canvas.drawLine(0, height, width, height, _paint);
			int lenght = 10;

			_paint.setColor(0xFFD71718);
			_paint.setStyle(Paint.Style.FILL_AND_STROKE);
			triangle.reset();
			triangle.setFillType(Path.FillType.EVEN_ODD);
			// The marker is a triangle at the left edge, 10 pixels wide and 20 tall, pointing
			// right along the line.
			triangle.moveTo(lenght, height);
			triangle.lineTo(0, height - lenght);
			triangle.lineTo(0, height + lenght);
			triangle.lineTo(lenght, height);
			triangle.close();

			canvas.drawPath(triangle, _paint);
		}
	}

	/**
	 * Stores the grid metrics and decides today by comparing the year, month and day of
	 * currentDate with the device clock.
	 */
	public void setView(int w, int h, boolean v, long currentDate,
			boolean isDaily) {
		this.currentDate = currentDate;
		width = w;
		heightPerHour = h;
		verticalLine = v;
		this.isDaily = isDaily;

		Calendar cal = Calendar.getInstance();
		Calendar curDate = Calendar.getInstance();
		curDate.setTimeInMillis(currentDate);

		if (curDate.get(Calendar.YEAR) == cal.get(Calendar.YEAR)
				&& curDate.get(Calendar.MONTH) == cal.get(Calendar.MONTH)
				&& curDate.get(Calendar.DAY_OF_MONTH) == cal
						.get(Calendar.DAY_OF_MONTH)) {
			setToday(true);
		} else {
			setToday(false);
		}
	}

	/**
	 * Rectangles use the width and hour height from the last setView; invalidate queues a redraw.
	 */
	public void setRect(ArrayList<EventItem> myEvent) {
		myRect = DailyRectangle.convertRectangle(myEvent, width, heightPerHour,
				currentDate);
		invalidate();
	}

	public void setToday(boolean t) {
		today = t;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int touchY = (int) event.getY();
		// Touch y maps to an hour and a half-hour; heightPerHour must be at least 2, or the
		// division by heightPerHour / 2 throws. Example: with 60-pixel hours, y 150 gives hour 2,
		// and 150 / 30 = 5 is odd, so minute 30.
		time = touchY / heightPerHour;
		minute = (touchY / (heightPerHour / 2)) % 2 == 0 ? 0 : 30;
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();

		// Repeats the same mapping for events delivered to this view.
		time = y / heightPerHour;
		minute = (y / (heightPerHour / 2)) % 2 == 0 ? 0 : 30;

		// Return true here otherwise you will only get a single MotionEvent
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// This is where you record the starting point for the touch
			pos_x = x;
			pos_y = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// Once the finger has travelled more than 10 pixels, counting x and y distance
			// together, false is returned for that move.
			if (Math.abs(x - pos_x) + Math.abs(y - pos_y) > 10) {
				return false;
			}
			break;
		case MotionEvent.ACTION_UP:
			// An up within 10 pixels of the down point while not scrolling counts as a tap, and
			// every rectangle containing the point starts the info screen with its id, times and
			// color.
			if (Math.abs(x - pos_x) + Math.abs(y - pos_y) <= 10 && !isScroll) {
				for (DailyRectangle rect : myRect) {
					if (rect.getRect() != null) {
						if (rect.getRect().contains(x, y)) {
							EventItem eventItem = rect.getEventItem();

							Calendar calendar = Calendar.getInstance();
							calendar.setTimeInMillis(eventItem
									.getStartTimeInLong());

							Intent intent = new Intent(context,
									EventInfoActivity.class);
							intent.putExtra("key_event_id",
									eventItem.getEventId());
							intent.putExtra("key_start_millis",
									eventItem.getStartTimeInLong());
							intent.putExtra("key_end_millis",
									eventItem.getEndTimeInLong());
							intent.putExtra("key_event_color",
									eventItem.getColor());
							// The new-task flag lets startActivity work from any Context, not only
							// an activity.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

							BaseLockActivity.needsLock = false;
							context.startActivity(intent);
						}
					}
				}
				// The tap is consumed whether or not a rectangle was hit.
				return true;
			}
			break;
		}
		return true;
	}

	/**
	 * While true, taps do not open events.
	 */
	public void setIsScroll(boolean pIsScroll) {
		isScroll = pIsScroll;
	}

}
