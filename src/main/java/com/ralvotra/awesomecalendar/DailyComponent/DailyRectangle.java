/*
 * Lays out one day's events as side-by-side rectangles and draws them on a canvas.
 * convertRectangle splits the event list into runs of overlapping events, and resizeLine packs
 * each run into columns. convertRectanglePosition then turns each event into a DailyRectangle
 * holding its column index, how many columns it spans and the run's column count. drawRectangle
 * maps these to pixels using the static hour height that convertRectangle stores, so
 * convertRectangle must run before anything is drawn. Times before or after the shown day are
 * clamped to its start or to 23:59.
 */
package com.ralvotra.awesomecalendar.DailyComponent;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import com.ralvotra.awesomecalendar.Component.EventItem;
import com.ralvotra.awesomecalendar.R;

import java.util.ArrayList;
import java.util.Calendar;

public class DailyRectangle {
	private EventItem events;

	/**
	 * Reused on every draw, so getRect returns the bounds from the most recent drawRectangle call.
	 */
	private Rect			myRect			= new Rect();
	private TextPaint		textPaint		= new TextPaint();

	/**
	 * Static, so every rectangle shares the last value set by convertRectangle.
	 */
	private static int		_heightPerHour;
	private static int		_viewWidth;

	/**
	 * Column index, number of columns spanned, and total columns in the event's overlap group, as
	 * computed by convertRectanglePosition.
	 */
	private int				widthLine;
	private int				numberLine;
	private int				maxLine;
	private long			dayTimeLong;

	private static final String TAG = "DailyRectangle";
	
	public DailyRectangle(EventItem _events, int _widthLine, int _numberLine, int _maxLine, long _dayTimeLong) {
		Log.e("TAG", "Convert Rectangle Position " + _events.getTitle() + ", " + _widthLine + ", " + _numberLine + ", " + _maxLine);
		events = _events;
		widthLine = _widthLine;
		numberLine = _numberLine;
		maxLine = _maxLine;
		dayTimeLong = _dayTimeLong;
	}

	public EventItem getEventItem() {
		return events;
	}

	public Rect getRect() {
		return myRect;
	}

	/**
	 * Column width is width / maxLine with integer division; for example width 700 and maxLine 3
	 * give 233, so column 1 spanning 2 draws from x 233 to 699, inset width/70 = 10 px on each
	 * side.
	 */
	public void drawRectangle(Context context, Canvas canvas, int width, Paint paint, Boolean isDaily) {
		int _width;
		int _xpos;
		int _ypos;
		int _height;

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(dayTimeLong);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);

		_width = width / maxLine * numberLine;
		_xpos = widthLine * (width / maxLine);

		// Events starting at or after the day's zeroed hour and minute are placed by start minute;
		// e.g. heightPerHour 120 and 9:30 give y = 570 * 120 / 60 = 1140. Earlier starts are drawn
		// from the top, with height measured from midnight instead.
		if (cal.getTimeInMillis() <= events.getStartTimeInLong()) {
			_ypos = events.getStartTimeMinutes() * _heightPerHour / 60;
			// Multiplies before dividing, so a 90 minute event with heightPerHour 120 gets 120 *
			// 5,400,000 / 60000 / 60 = 180 px.
			_height = (int) (_heightPerHour * (events.getEndTimeInLongForDailyRectView() - events.getStartTimeInLong()) / 60000 / 60);

		} else {
			_ypos = 0;
			_height = (int) (_heightPerHour * (events.getEndTimeInLongForDailyRectView() - cal.getTimeInMillis()) / 60000 / 60);
		}

		myRect.set(_xpos + (width / 70), _ypos + 2, _xpos + _width - (width / 70), _ypos + _height - 2);

		paint.setColor(events.getColor());
		canvas.drawRect(myRect, paint);

		// event text
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.WHITE);
		float textSize = context.getResources().getDimensionPixelSize(R.dimen.font_size_3);
		textPaint.setTextSize(textSize);
		
		StaticLayout sl;
		// Clipping and translating inside save/restore keeps the title within the rectangle and
		// leaves the canvas state unchanged for later draws; if the layout throws, the filled
		// rectangle is still drawn without a title.
		try {
			sl = new StaticLayout(events.getTitle(), textPaint, myRect.width(), Layout.Alignment.ALIGN_NORMAL, 1.0F, 1.0F, true);
			canvas.save();
			canvas.clipRect(myRect);
			canvas.translate(myRect.left + 5, myRect.top + 5);
			sl.draw(canvas);
			canvas.restore();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns rectangles in the group order produced here; heightPerHour is only stored once at
	 * least one event has been processed.
	 */
	public static ArrayList<DailyRectangle> convertRectangle(ArrayList<EventItem> myEvent, int viewWidth, int heightPerHour, long date) {
		Calendar curCalendar = Calendar.getInstance();
		curCalendar.setTimeInMillis(date);
		curCalendar.set(Calendar.HOUR_OF_DAY, 0);
		curCalendar.set(Calendar.MINUTE, 0);

		ArrayList<ArrayList<Integer>> lineSet = new ArrayList<ArrayList<Integer>>();
		ArrayList<DailyRectangle> lines = new ArrayList<DailyRectangle>();
		
		int eventCount = myEvent.size();
		int maxEndTime;
		int startTime;
		Calendar checkCal = Calendar.getInstance();

		// Each outer pass starts a group at event i and pulls in following events while their
		// start minute is before the group's running end. Events that merely touch (end equals
		// next start) start a new group, and the inner loop advances i so grouped events are not
		// revisited.
		for (int i = 0; i < eventCount; i++) {
			ArrayList<EventItem> duplicatedEvent = new ArrayList<EventItem>();
			duplicatedEvent.add(myEvent.get(i));

			checkCal.setTimeInMillis(myEvent.get(i).getEndTimeInLongForDailyRectView());
			Log.e("DailyRectangle", "End " + checkCal.get(Calendar.DAY_OF_MONTH)+ ", " + curCalendar.get(Calendar.DAY_OF_MONTH) );
			if (checkCal.getTimeInMillis() > curCalendar.getTimeInMillis()
					&& checkCal.get(Calendar.DAY_OF_MONTH) > curCalendar.get(Calendar.DAY_OF_MONTH) ) {
				// An end on a later day of month is clamped to 23:59, the last minute of the shown
				// day.
				maxEndTime = 23 * 60 + 59;
			} else {
				maxEndTime = myEvent.get(i).getEndTimeMinutes();
			}
			checkCal.setTimeInMillis(myEvent.get(i).getStartTimeInLong());
			// A start on an earlier day of month is treated as midnight.
			if (checkCal.getTimeInMillis() < curCalendar.getTimeInMillis()
					&& checkCal.get(Calendar.DAY_OF_MONTH) < curCalendar.get(Calendar.DAY_OF_MONTH)) {
				startTime = 0;
			} else {
				startTime = myEvent.get(i).getStartTimeMinutes();
			}
			
			// group the following events that overlap the current block
			for (; i < eventCount - 1 && maxEndTime > myEvent.get(i + 1).getStartTimeMinutes(); i++) {
				duplicatedEvent.add(myEvent.get(i + 1));
				Log.i(TAG, "\uacb9\uce58\ub294 Event \uc21c\uc11c " + myEvent.get(i + 1).getTitle() + ", " + myEvent.get(i + 1).getStartTimeMinutes());
				
				checkCal.setTimeInMillis(myEvent.get(i + 1).getEndTimeInLongForDailyRectView());
				if (checkCal.getTimeInMillis() > curCalendar.getTimeInMillis()
						&& checkCal.get(Calendar.DAY_OF_MONTH) > curCalendar.get(Calendar.DAY_OF_MONTH)) {
					maxEndTime = 23*60 + 59;
				} else if (maxEndTime < myEvent.get(i + 1).getEndTimeMinutes()) {
					maxEndTime = myEvent.get(i + 1).getEndTimeMinutes();
				}
			}

			// Column packing and position conversion work on the group alone, so column counts
			// never span separate groups.
			lineSet = resizeLine(duplicatedEvent, date);
			lines.addAll(convertRectanglePosition(lineSet, duplicatedEvent, date));
			Log.i(TAG, "Event lineSet and lines " + lineSet + ", " + lines);
			
			_viewWidth = viewWidth;
			_heightPerHour = heightPerHour;
		}
		return lines;
	}
	
	/**
	 * Each entry is (start minute, end minute, event indexes...), indexes referring to
	 * duplicatedEvent.
	 */
	public static ArrayList<ArrayList<Integer>> resizeLine(ArrayList<EventItem> duplicatedEvent, long date) {
		Calendar curDay = Calendar.getInstance();
		curDay.setTimeInMillis(date);

		Calendar startCal = Calendar.getInstance();
		Calendar endCal = Calendar.getInstance();
		
		int startTime;
		int endTime;
		ArrayList<Integer> line;
		int eventCount = duplicatedEvent.size();
		ArrayList<ArrayList<Integer>> lineSet = new ArrayList<ArrayList<Integer>>();
		
		for (int id = 0; id < eventCount; id++) {
			startTime = duplicatedEvent.get(id).getStartTimeMinutes();
			endTime = duplicatedEvent.get(id).getEndTimeMinutes();

			startCal.setTimeInMillis(duplicatedEvent.get(id).getStartTimeInLong());
			endCal.setTimeInMillis(duplicatedEvent.get(id).getEndTimeInLong());
			
			// Start and end are clamped only when the timestamp falls on a different calendar date
			// from date.
			if (startCal.getTimeInMillis() < curDay.getTimeInMillis() && ( startCal.get(Calendar.YEAR) != curDay.get(Calendar.YEAR) || startCal.get(Calendar.MONTH) != curDay.get(Calendar.MONTH) ||  startCal.get(Calendar.DAY_OF_MONTH) != curDay.get(Calendar.DAY_OF_MONTH) ) ) {
				startTime = 0;
			}
			if (endCal.getTimeInMillis() > curDay.getTimeInMillis() && ( endCal.get(Calendar.YEAR) != curDay.get(Calendar.YEAR) || endCal.get(Calendar.MONTH) != curDay.get(Calendar.MONTH) || endCal.get(Calendar.DAY_OF_MONTH) != curDay.get(Calendar.DAY_OF_MONTH))) {
				endTime = 1439;
			}
			
			Log.e(TAG, "resize line " + duplicatedEvent.get(id).getTitle() + ", " + endCal.get(Calendar.DAY_OF_MONTH) + ", " + curDay.get(Calendar.DAY_OF_MONTH)+ ", " + endTime);
			line = new ArrayList<Integer>();
			line.add(startTime);
			line.add(endTime);
			line.add(id);
			
			lineSet.add(line);
		}

		Log.e(TAG, "Line Set " + lineSet);
		
		// merge each line into the first earlier line it does not overlap
		int currentLine = 1;
		// Each later entry is appended to the first earlier column whose end is at or before its
		// start; otherwise it stays as a new column. For entries 60-120, 90-150 and 120-180, the
		// second cannot join column 0, but the third can, giving [60,180,0,2] and [90,150,1].
		int tmpEventCount = duplicatedEvent.size();
		for (int id = 1; id < tmpEventCount; id++) {
			if (lineSet.size() <= currentLine) {
				Log.e("TAG", "Error");
				lineSet = null;
				break;
			}
			int tmpLine = 0;
			startTime = lineSet.get(currentLine).get(0);
			endTime = lineSet.get(currentLine).get(1);
			Log.i(TAG, id + " start time " + startTime + ", " + endTime);
			while (tmpLine < currentLine) {
				if (lineSet.get(tmpLine).get(1) > startTime) {
					tmpLine++;
				} else {
					// The column's end becomes this event's end, and removing the entry means
					// currentLine is decremented so the following entry is read at the same index.
					lineSet.get(tmpLine).set(1, endTime);
					lineSet.get(tmpLine).add(id);
					lineSet.remove(currentLine);
					currentLine--;
					break;
				}
			}
			currentLine++;
		}

		return lineSet;
	}
	
	/**
	 * numberOfLine counts this column plus each free column to its right, stopping at the first
	 * column holding any overlapping event.
	 */
	public static ArrayList<DailyRectangle> convertRectanglePosition(ArrayList<ArrayList<Integer>> lineSet, ArrayList<EventItem> duplicatedEvent, long dayTimeLong) {
		ArrayList<DailyRectangle> rectanglePosition = new ArrayList<DailyRectangle>();
		int lineCount = 0;
		int lineSize = lineSet.size();
		int idKey;
		EventItem events;
		EventItem nextEvents;
		int numberOfLine = 1;
		ArrayList<Integer> line;
		ArrayList<Integer> nextLine;
		DailyRectangle rect;
		// lineSet = (list (starttime, endtime, 0, 1, 2...))
		while (lineCount < lineSize) {
			line = lineSet.get(lineCount);

			idKey = 2;
			while (idKey < line.size()) {
				
				events = duplicatedEvent.get(line.get(idKey));
				numberOfLine = 1;
				
				int nextLineCount = lineCount + 1;
				while (nextLineCount < lineSize) {
					nextLine = lineSet.get(nextLineCount);

					int nextIdKey = 2;
					while (nextIdKey < nextLine.size()) {
						nextEvents = duplicatedEvent.get(nextLine.get(nextIdKey));
						// Overlap is tested on raw timestamps with inclusive bounds, so events
						// that only touch still block widening.
						if (events.getStartTimeInLong() <= nextEvents.getEndTimeInLong()
								&& events.getEndTimeInLong() >= nextEvents.getStartTimeInLong()) {
							// Pushing the index past lineSize stops the count and also ends the
							// outer scan.
							nextLineCount = lineSize + 1;
							break;
						}
						nextIdKey++;
					}
					if (nextLineCount < lineSize) {
						numberOfLine++;
					}
					nextLineCount++;
				}

				Log.i("DailyRectangle", "Convert Rectangle Position " + events.getTitle() + ", " + lineCount + ", " + numberOfLine + ", " + lineSize);
				rect = new DailyRectangle(events, lineCount, numberOfLine, lineSize, dayTimeLong);
				rectanglePosition.add(rect);

				idKey++;
			}
			lineCount++;
		}
		return rectanglePosition;
	}
	
}
