/*
 * Draws a month grid of day cells with stacked bars for calendar events, notes and tasks, along
 * with day numbers, a today marker, holiday names, week numbers and "+n" counts of hidden items.
 * setInit must run once the view has a size: it measures the cells, fills the days table with each
 * cell's month, date and year, loads holidays for the shown month, then calls getData once per
 * week row. getData reads that week's events, notes and tasks, gives each a start column, a span
 * and a stacking row, and records them as MyRectangle entries through addRect. onDraw turns those
 * entries into bars, or into hidden-item counts when a cell is too short to hold them.
 */
package com.ralvotra.awesomecalendar.Widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextPaint;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import com.ralvotra.awesomecalendar.Component.BaseItem;
import com.ralvotra.awesomecalendar.Component.CalendarAdaptor;
import com.ralvotra.awesomecalendar.Component.EventItem;
import com.ralvotra.awesomecalendar.Component.NoteItem;
import com.ralvotra.awesomecalendar.Component.TaskItem;
import com.ralvotra.awesomecalendar.Note.NoteManagement;
import com.ralvotra.awesomecalendar.R;
import com.ralvotra.awesomecalendar.Setting.Configs;
import com.ralvotra.awesomecalendar.ToDo.TaskManagement;
import com.ralvotra.awesomecalendar.Utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MonthlyWidgetView extends View {

	private Context ctx;
	
	private Paint _paint = new Paint();
	private TextPaint textPaint = new TextPaint();

	private Handler handler = new Handler();

	private Rect rect;
	private Bitmap todayMarker;

	/**
	 * Pixel insets that keep each item bar off the cell's left, right, and top and bottom edges.
	 */
	private static final int marginLeft = 2;
	private static final int marginRight = 1;
	private static final int marginUpDown = 1;

	/**
	 * One entry per grid cell, indexed row*7+column: [0] is the 0-based month, [1] the day of
	 * month, [2] the count of items that did not fit (rebuilt on every draw), [3] the year.
	 */
	private int[][] days;
	/**
	 * Items touching each cell, keyed by the same row*7+column index and filled by getData.
	 */
	private SparseArray<List<BaseItem>> itemData;
	/**
	 * Holiday names for the shown month, keyed "month/date" with Calendar's 0-based month.
	 */
	private Map<String, String> holiday = new HashMap<String,String>();

	private int monthWidth;
	private int monthHeight;
	private float dateWidth;
	private int dateHeight;
	private int weekOfMonth;
	/**
	 * Calendar day constant (1 = Sunday) that fills the first column.
	 */
	private int startOfWeek;
	/**
	 * Height of the strip at the top of a cell that holds the date number; item slots and label
	 * offsets are derived from it.
	 */
	private int daysHeight;
	private int itemHeight;
	/**
	 * Placed bars, in the order addRect received them.
	 */
	private ArrayList<MyRectangle> itemRect;
	/**
	 * First day of the shown month.
	 */
	private Calendar curCalendar;

	private TaskManagement mTaskManagement;
	private NoteManagement noteManagement;
	private int textSize;

	public MonthlyWidgetView(Context context) {
		super(context);
		this.ctx = context;
	}

	public MonthlyWidgetView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		this.ctx = context;
	}

	public MonthlyWidgetView(Context context, AttributeSet attr) {
		super(context, attr);
		this.ctx = context;
	}

	/**
	 * Prepares the view for the month containing cal. It reads getWidth and getHeight, so it must
	 * be called after layout, and before the first draw, because onDraw iterates days and
	 * itemRect, which only this method creates. Cell height here leaves out daysHeight, while
	 * onDraw recomputes it from the full height.
	 */
	public void setInit(int daysHeight, int weekOfMonth, int startOfWeek,Calendar cal) {
		this.todayMarker = BitmapFactory.decodeResource(getResources(), R.drawable.today_marker);
		this.rect = new Rect();
		this.monthWidth=getWidth();
		this.monthHeight=getHeight();
		this.daysHeight = daysHeight;
		this.weekOfMonth = weekOfMonth;
		this.dateHeight = (monthHeight - daysHeight) / weekOfMonth;
		this.dateWidth = (float) monthWidth / 7;
		this.startOfWeek = startOfWeek;
		// Float division keeps the fraction until the final cast: a daysHeight of 28 gives 28/7*5
		// = 20.
		this.itemHeight = (int) ((((float) this.daysHeight) / 7) * 5);
		CalendarAdaptor.getCalendars(ctx);
		// Reuses the existing NoteManagement instance when there is one, otherwise builds one from
		// the context.
		if(NoteManagement.getInstance()==null){
			noteManagement = new NoteManagement(ctx);
		}else{
			noteManagement = NoteManagement.getInstance();	
		}
		mTaskManagement = TaskManagement.getInstance(ctx);
		this.itemData = new SparseArray<List<BaseItem>>();
		this.curCalendar = Calendar.getInstance();
		this.curCalendar.setTimeInMillis(cal.getTimeInMillis());
		// Pinning to day 1 makes DAY_OF_WEEK below the weekday the month starts on, and gives
		// getHoliday the month and year to match.
		this.curCalendar.set(Calendar.DAY_OF_MONTH, 1);
		this.curCalendar.setFirstDayOfWeek(this.startOfWeek);
		// A JSONException while reading holidays leaves the holiday map partly filled; the grid is
		// still built.
		try {
			getHoliday();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		textSize = getResources()
				.getDimensionPixelSize(R.dimen.font_size_2);
		// Item text is drawn slightly smaller than the font_size_2 dimension: 24 px becomes 20, 18
		// px becomes 16.
		if (textSize > 20) {
			textSize -= 4;
		} else {
			textSize -= 2;
		}
		invalidate();

		this.days = new int[weekOfMonth * 7][4];
		this.itemRect = new ArrayList<MyRectangle>();
		Calendar current = Calendar.getInstance();
		Calendar before = Calendar.getInstance();
		int dayOfWeek = curCalendar.get(Calendar.DAY_OF_WEEK);
		int lastDateOfMonth = this.curCalendar
				.getActualMaximum(Calendar.DAY_OF_MONTH);
		int cur_date = 1;

		current.setTimeInMillis(curCalendar.getTimeInMillis());
		// Instant of each week row's first cell, later handed to getData for that row.
		SparseArray<Long> dataSet = new SparseArray<Long>();
		for (int i = 0; i < weekOfMonth; i++) {
			if (i == 0 && dayOfWeek != this.startOfWeek) {
				// First week starts with the tail of the previous month
				before.setTimeInMillis(curCalendar.getTimeInMillis());
				before.add(Calendar.MONTH, -1);
				int maxDate = before.getActualMaximum(Calendar.DAY_OF_MONTH);
				// Counts the previous month's cells before day 1: a month starting on Wednesday
				// (4) with weeks starting Sunday (1) gives (4+7-1)%7 = 3, so a 30-day previous
				// month fills the first cells with 28, 29 and 30.
				int gap = (dayOfWeek + 7 - this.startOfWeek) % 7;
				cur_date = maxDate - gap + 1;
				int k = 0;
				_paint.setColor(Color.LTGRAY);

				int befoMonth = before.get(Calendar.MONTH);

				before.set(Calendar.DAY_OF_MONTH, cur_date);
				// The row's start instant is the first shown day of the previous month, so that
				// week's query also covers those cells.
				dataSet.put(i, before.getTimeInMillis());
				for (int j = cur_date; j <= maxDate; j++) {
					this.days[i * 7 + k][0] = befoMonth;
					this.days[i * 7 + k][1] = cur_date;
					this.days[i * 7 + k][2] = 0;
					this.days[i * 7 + k][3] = before.get(Calendar.YEAR);
					k++;
					cur_date++;
				}
				cur_date = 1;
				_paint.setColor(Color.BLACK);
				// The rest of the first row gets this month's dates from 1, and current advances
				// one day per cell so the next row starts on the right date.
				for (int j = k; j < 7; j++) {
					this.days[i * 7 + k][0] = this.curCalendar
							.get(Calendar.MONTH);
					this.days[i * 7 + k][1] = cur_date;
					this.days[i * 7 + k][2] = 0;
					this.days[i * 7 + k][3] = this.curCalendar
							.get(Calendar.YEAR);
					current.add(Calendar.DAY_OF_MONTH, 1);
					k++;
					cur_date++;
				}
			} else {
				// current already points at this row's first date, because every current-month
				// cell above advanced it by one day.
				dataSet.put(i, current.getTimeInMillis());
				for (int j = 0; j < 7; j++) {
					if (cur_date <= lastDateOfMonth) {
						this.days[i * 7 + j][0] = this.curCalendar.get(Calendar.MONTH);
						this.days[i * 7 + j][1] = cur_date;
						this.days[i * 7 + j][2] = 0;
						this.days[i * 7 + j][3] = this.curCalendar.get(Calendar.YEAR);
						current.add(Calendar.DAY_OF_MONTH, 1);
						cur_date++;
					} else {
						// Remaining cells belong to the next month
						_paint.setColor(Color.LTGRAY);
						// Once the month's last date is passed, the rest of the row takes dates
						// from 1 of the following month; the inner loop has then reached the
						// seventh column, and break ends the row.
						cur_date = 1;
						before.setTimeInMillis(curCalendar.getTimeInMillis());
						before.add(Calendar.MONTH,1);
						for (; j < 7; j++) {
							this.days[i * 7 + j][0] = before.get(Calendar.MONTH);
							this.days[i * 7 + j][1] = cur_date;
							this.days[i * 7 + j][2] = 0;
							this.days[i * 7 + j][3] = before.get(Calendar.YEAR);
							cur_date++;
						}
                        break;
					}
				}

			}
		}
		// Queries run only after every row's start is known; each call adds that week's items to
		// itemRect and itemData.
		Calendar befo = Calendar.getInstance();
		for (int i = 0; i < weekOfMonth; i++) {
			befo.setTimeInMillis(dataSet.get(i));
			getData(befo, i);
		}

	}

	/**
	 * Cell size is recomputed from the current view size on each draw, giving each row the full
	 * height divided by the number of weeks.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		monthWidth = getWidth();
		monthHeight = getHeight();
		final int startX = 0;
		final int startY = 0;
		dateHeight = (monthHeight + startY) / weekOfMonth;
		dateWidth = (float) monthWidth / 7;

		_paint.setColor(0xff464646);
		_paint.setStyle(Paint.Style.STROKE);
		_paint.setStrokeWidth(0.5f);
		_paint.setAntiAlias(true); // Activate anti-aliasing for this Paint.
		textPaint.setAntiAlias(true);

		// Draw row and column style
		for (int i = 0; i <= 7; i++) {
			// Eight vertical lines bound the seven columns; horizontal lines are drawn only at the
			// top of each row.
			canvas.drawLine(i * dateWidth, 0, i * dateWidth, 0 + monthHeight,
					_paint);
		}
		for (int i = 0; i < weekOfMonth; i++) {
			canvas.drawLine(0, i * dateHeight, monthWidth, i * dateHeight,
					_paint);
		}

		Calendar date = Calendar.getInstance();

		// Hidden-item counts are rebuilt from itemRect on every draw, so they start from zero.
		for (int[] element : this.days) {
			element[2] = 0;
		}	
		for (int i = 0, n = this.itemRect.size(); i < n; i++) {
			MyRectangle myRect = this.itemRect.get(i);
			BaseItem item = myRect.item;

			int x = myRect.dateNumber % 7;
			int y = myRect.dateNumber / 7;

			// A bar in stacking row r takes the slot from itemHeight*(r+1) to itemHeight*(r+2)
			// below the cell top, because the first slot is left to the date number. With
			// dateHeight 80 and itemHeight 20, rows 0 to 2 fit; row 3 needs 100, so it is counted
			// instead.
			if (itemHeight * (myRect.rowCount + 2) > dateHeight) {
				// Item does not fit into the cell: count it as "+n" instead
				for (int j = 0, m = this.days.length; j < myRect.weight
						&& y * 7 + x + j < m; j++) {
					// Every day the bar would cover gets one more hidden item, stopping at the
					// last cell of the grid.
					this.days[y * 7 + x + j][2]++;
				}
			} else {
				int left = (int) (startX + marginLeft + x * dateWidth);
				int top = startY + itemHeight * (myRect.rowCount + 1) + dateHeight * y + marginUpDown;
				int right;
				// A bar reaching the last column ends at the view's right edge rather than at a
				// float-multiplied width, so it lines up with the final grid line.
				if (myRect.weight + x == 7) {
					right = startX + monthWidth - marginRight;
				} else {
					right = startX + (int) ((myRect.weight + x) * dateWidth - marginRight);
				}
				int bottom = startY + itemHeight * (myRect.rowCount + 2) + dateHeight * y - marginUpDown;
				// Clears the start cell's hidden count when a bar is drawn there. Whether a bar
				// fits depends only on its stacking row, and getData appends rows in increasing
				// order within a week, so a cell's drawn bars are reached before its hidden ones.
				this.days[y * 7 + x][2] = 0;

				textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
				if (item instanceof EventItem) {
					_paint.setStyle(Paint.Style.FILL);
					date.setTimeInMillis(item.getStartTimeInLong());
					date.getTimeInMillis();
					date.setTimeInMillis(item.getEndTimeInLong());
					date.getTimeInMillis();
					// Events that are all day, span more than one day or ask for a filled
					// rectangle get a solid bar in their color with white text; the others get a
					// transparent bar with text in the event color.
					if ((item.isAllday() || item.getRow() > 1 ||item.isFillRect())) {
						_paint.setColor(((EventItem) item).getColor());
						textPaint.setColor(Color.WHITE);
					} else {	
						_paint.setColor(0x00000000);
						textPaint.setColor(((EventItem) item).getColor());
					}
				} else if(item instanceof TaskItem){
					// Tasks get a white background, then an outline and text in the to-do color,
					// faded to alpha 60 of 255 when fade-out is on and the task is past.
					_paint.setStyle(Paint.Style.FILL);
					_paint.setColor(Color.WHITE);
					rect.set(left, top, right, bottom);
					canvas.drawRect(rect, _paint);
					_paint.setStyle(Paint.Style.STROKE);
					int _todoColor = ctx.getResources().getColor(R.color.todo_color);
					int a = 255;
					if(Configs.isFadeOut){
						if(((TaskItem) item).isPastEvent()){
							a=60;
						}
					}
					int r = Color.red(_todoColor);
					int g = Color.green(_todoColor);
					int b = Color.blue(_todoColor);
					_todoColor = Color.argb(a, r, g, b); 
					_paint.setColor(_todoColor);
					textPaint.setColor(_todoColor);
				}else{
					// Notes follow the same scheme as tasks, using the note color.
					_paint.setStyle(Paint.Style.FILL);
					_paint.setColor(Color.WHITE);
					rect.set(left, top, right, bottom);
					canvas.drawRect(rect, _paint);
					_paint.setStyle(Paint.Style.STROKE);
					int _noteColor = ctx.getResources().getColor(R.color.note_color);
					int a = 255;
					if(Configs.isFadeOut){
						if(((NoteItem) item).isPastEvent()){
							a=60;
						}
					}
					int r = Color.red(_noteColor);
					int g = Color.green(_noteColor);
					int b = Color.blue(_noteColor);
					_noteColor = Color.argb(a, r, g, b); 
					_paint.setColor(_noteColor);
					textPaint.setColor(_noteColor);
				}
				// Draws the bar with the style its branch chose: filled for events, outlined for
				// tasks and notes.
				rect.set(left, top, right, bottom);
				canvas.drawRect(rect, _paint);
				textPaint.setTextSize(textSize);		
				String text = item.getTitle();
				// Completed tasks are prefixed with a check mark and drawn at alpha 60.
				if(item instanceof TaskItem && ((TaskItem) item).getStatus().equals("completed")){
					text = "\u2713"+text;
					textPaint.setAlpha(60);
				}

				// Grows count until the prefix reaches the bar width (dateWidth times weight) or
				// the whole title. One character is then dropped if the prefix is too wide, and
				// one more if the title was cut. An empty title makes measureText(text, 0, 1)
				// throw, which sets count back to 0, so nothing is drawn.
				int count = 1, maxLength=text.length();
				try {
					for (; textPaint.measureText(text, 0, count) < dateWidth
							* myRect.weight && count < maxLength;) {
						count++;
					}
				} catch (IndexOutOfBoundsException e) {
					count--;
				}
				if (textPaint.measureText(text.substring(0, count)) > dateWidth
						* myRect.weight) {
					count--;
				}
				if (count < maxLength) {
					count--;
				}
				// The baseline sits four fifths of the way down the slot, using integer division
				// of itemHeight by 5.
				canvas.drawText(text.substring(0, count),
						left + 4f, top + (itemHeight / 5) * 4, textPaint);
			}
		}

		_paint.setStyle(Paint.Style.FILL);
		_paint.setColor(Color.LTGRAY);
		// Cells whose month differs from this one are greyed out.
		int curretnMonth = this.curCalendar.get(Calendar.MONTH);

		Calendar now = Calendar.getInstance();
		Calendar _cal = Calendar.getInstance();

		for (int i = 0; i < weekOfMonth; i++) {
			for (int j = 0; j < 7; j++) {
				// Only cells of the shown month can match, since getHoliday stores keys for that
				// month alone.
				String _holiday = holiday.get(days[i * 7 + j][0] + "/" 
						+ days[i * 7 + j][1]);

				if (now.get(Calendar.YEAR) == days[i * 7 + j][3]
						&& now.get(Calendar.MONTH) == days[i * 7 + j][0]
								&& now.get(Calendar.DATE) == days[i * 7 + j][1]) {	
					_paint.setColor(Color.BLACK);
					_paint.setStyle(Paint.Style.FILL);
				} else if (curretnMonth != days[i * 7 + j][0]) {
					_paint.setColor(Color.LTGRAY);
					_paint.setStyle(Paint.Style.FILL);
				} else {
					_paint.setColor(Color.BLACK);
					_paint.setStyle(Paint.Style.FILL);
				}

				// Sundays of the shown month (DAY_OF_WEEK 1) take the holiday color over black.
				if (curretnMonth == days[i * 7 + j][0]) {
					date.set(days[i * 7 + j][3], days[i * 7 + j][0],days[i * 7 + j][1]);
					if(date.get(Calendar.DAY_OF_WEEK)==1)
						_paint.setColor(getResources().getColor(R.color.holiday));
				}

				_paint.setTextSize(20);
				_paint.setTextAlign(Paint.Align.LEFT);
				// The date number uses a fixed 20 px size, inset daysHeight/5 from the cell's
				// left, with its baseline three fifths of daysHeight below the row top.
				canvas.drawText(""+days[i*7+j][1],startX+dateWidth*j+daysHeight*1/5,startY+daysHeight*3/5+(float)dateHeight*i, _paint);

				if (now.get(Calendar.YEAR) == days[i * 7 + j][3]
						&& now.get(Calendar.MONTH) == days[i * 7 + j][0]
								&& now.get(Calendar.DATE) == days[i * 7 + j][1]) {		
					// The marker is scaled to a square twice the truncated width of "00" (a width
					// of 22.6 px gives a 44 px square) and shifted up and left from the number's
					// position.
					final int len = (int) _paint.measureText("00") * 2;
					final Paint.FontMetrics fm = _paint.getFontMetrics();
					final float hen = fm.descent - fm.ascent + fm.leading;
					final Bitmap bitmap = Bitmap.createScaledBitmap(todayMarker, len, len, true);
					canvas.drawBitmap(bitmap, startX + dateWidth * j
							+ daysHeight * 1 / 5 - len * 0.25f, startY
							+ daysHeight * 3 / 5 - hen * 1.3f + dateHeight
							* i, null);
				}
				// The cell's top-right corner shows one label: the "+n" hidden count if there is
				// one, otherwise the holiday name, otherwise, in the first column only, the week
				// number.
				if (days[i * 7 + j][2] != 0) {
					_paint.setColor(getResources().getColor(R.color.more));
					_paint.setTextAlign(Paint.Align.RIGHT);
					canvas.drawText("+"+days[i * 7 + j][2], startX + dateWidth * (j + 1) - daysHeight * 1 / 5, startY + daysHeight * 3 / 5 + dateHeight * i, _paint);
				}else{
					if(_holiday!=null){
						boolean isLunar = false;
						// Holiday names containing the text "black" have it removed and are drawn
						// in black instead of the holiday color.
						if(_holiday.contains("black")){
							_holiday=_holiday.replace("black", "");
							isLunar = true;
						}
						if(!isLunar)
							_paint.setColor(getResources().getColor(R.color.holiday));
						else
							_paint.setColor(Color.BLACK);
						_paint.setTextAlign(Paint.Align.LEFT);
						_paint.setTextSize(textSize-6);
						// Cuts the name to the room left after the date number, dateWidth minus
						// daysHeight; a prefix more than 5 px wider than that loses one character.
						int count = 0;
						int maxLength=_holiday.length();
						for(; _paint.measureText(_holiday, 0, count) 
								< dateWidth-daysHeight && count<maxLength; count++){
						}
						if(_paint.measureText(_holiday.substring(0,count)) > dateWidth-daysHeight+5)
							count--;
						canvas.drawText(_holiday.substring(0,count),startX+dateWidth*j+daysHeight-5f,startY+daysHeight*3/5+(float)dateHeight*i, _paint);
						_paint.setTextSize(textSize);
					} else if(Configs.isWeekNum){
						if(j==0){
							// Week number of the row's first cell, counted with this view's first
							// day of week and drawn right-aligned in the date number's current
							// color.
							_cal.setFirstDayOfWeek(startOfWeek);
							_paint.setTextAlign(Paint.Align.RIGHT);
							_cal.set(days[i * 7 + j][3], days[i * 7 + j][0],days[i * 7 + j][1]);
							int weekNum = _cal.get(Calendar.WEEK_OF_YEAR);
							canvas.drawText("w"+weekNum, startX + dateWidth * (j + 1) - daysHeight * 1 / 5, startY + daysHeight * 3 / 5 + dateHeight * i, _paint);
						}
					}
				}	
			}
		}
	}

	/**
	 * Collects the events, notes and tasks for the seven days starting at cal and stores them per
	 * cell in itemData under row*7+column. It also records each item's column span with setRow,
	 * which the layout loop below reads to assign stacking rows through addRect.
	 */
	public void getData(Calendar cal, int row){
		long times = cal.getTimeInMillis();
		int _row = row;
		Calendar startDate = Calendar.getInstance();
		Calendar endDate = Calendar.getInstance();
		Calendar _cal = Calendar.getInstance();
		_cal.setTimeInMillis(times);
		// The week start is set to midnight (hour, minute, second) so that the seven-day queries
		// and the Julian day differences count whole days.
		_cal.set(Calendar.HOUR_OF_DAY,0);
		_cal.set(Calendar.MINUTE,0);
		_cal.set(Calendar.SECOND, 0);
		_cal.setFirstDayOfWeek(this.startOfWeek);

		// The allDay lists hold items by the column where their bar starts, for layout; data holds
		// every item under each day it covers.
		List<List<EventItem>> allDayEvent = new ArrayList<List<EventItem>>(); 
		List<List<NoteItem>> allDayNote = new ArrayList<List<NoteItem>>(); 
		List<List<TaskItem>> allDayTask = new ArrayList<List<TaskItem>>(); 
		List<List<BaseItem>> data = new ArrayList<List<BaseItem>>();

		// Only the current zone's GMT offset is taken from time, to turn instants into Julian day
		// numbers.
		final Time time = new Time(Time.getCurrentTimezone());
		time.setToNow();

		final Time midnightCheck = new Time(Time.getCurrentTimezone());
		time.setToNow();

		for(int i=0; i<7; i++){
			allDayEvent.add(new ArrayList<EventItem>());
			allDayNote.add(new ArrayList<NoteItem>());
			allDayTask.add(new ArrayList<TaskItem>());
			data.add(new ArrayList<BaseItem>());
		}

		try {
			ArrayList<EventItem> myEvent = initEventItems(this.ctx, _cal.getTimeInMillis(),7);
			ArrayList<NoteItem> myNote = initNoteItems(_cal, 7);
			ArrayList<TaskItem> myTask = initTaskItems(_cal, 7);
			for(int i=0, n=myEvent.size(); i<n; i++){
				EventItem eItem = myEvent.get(i);
				startDate.setTimeInMillis(eItem.getStartTimeInLong());
				startDate.set(Calendar.HOUR_OF_DAY,1);
				long l=startDate.getTimeInMillis()-_cal.getTimeInMillis();
				int start=0;
				// Start column: Julian day of the start minus that of the week start, so an event
				// on the week's third day gives 2.
				int readStart=Time.getJulianDay(eItem.getStartTimeInLong(), time.gmtoff)
						- Time.getJulianDay(_cal.getTimeInMillis(), time.gmtoff);
				if((readStart<0)){
					// Event started before this week: clip it to the first day
					start=0;
					// An event that began before this week starts at column 0 and reaches its end
					// day. A timed event also counts its end day, so one ending on the week's
					// third day (difference 2) spans 3 columns. The span is clamped to 1 through
					// 7.
					int eventRow=Time.getJulianDay(eItem.getEndTimeInLong(), time.gmtoff)-
							Time.getJulianDay(_cal.getTimeInMillis(), time.gmtoff);
					if(!eItem.isAllday())
						eventRow++;
					if(eventRow==0)
						eventRow=1;
					if(eventRow>7)
						eventRow=7;
					eItem.setRow(eventRow);
					allDayEvent.get(0).add(eItem);
				}else if(readStart<=7){
					startDate.setTimeInMillis(eItem.getStartTimeInLong());
					endDate.setTimeInMillis(eItem.getEndTimeInLong());
					endDate.set(Calendar.HOUR_OF_DAY,23);
					startDate.set(Calendar.HOUR_OF_DAY,0);
					start=readStart;
					if(eItem.isAllday()){
						// All-day events span the difference between their end and start Julian
						// days, at least 1.
						int myRow = Time.getJulianDay(eItem.getEndTimeInLong(), time.gmtoff)- 
								Time.getJulianDay(eItem.getStartTimeInLong(), time.gmtoff);
						if(myRow==0)
							myRow=1;
						eItem.setRow(myRow);
					}else{
						// Timed events also count their end day unless they end exactly at
						// midnight: 10:00 Monday to 09:00 Tuesday spans 2 columns, while 10:00
						// Monday to 00:00 Tuesday spans 1. Same-day events span 1, and the span is
						// capped at 7.
						int eventRow=Time.getJulianDay(eItem.getEndTimeInLong(), time.gmtoff)-Time.getJulianDay(eItem.getStartTimeInLong(), time.gmtoff);
						midnightCheck.set(eItem.getEndTimeInLong());
						if(!(midnightCheck.hour==0 && midnightCheck.minute==0 && midnightCheck.second==0) || eventRow==0) 
							eventRow++;
						if(eventRow>7)
							eventRow=7;
						eItem.setRow(eventRow);
					}
					// A start 7 days in is placed in the last column.
					if(readStart>=7){
						start=6;
					}
					allDayEvent.get(start).add(eItem);			
				}else{
					continue;
				}
				// Adds the event to data for every day it covers, stopping at the week's last
				// column.
				for(int j=start;j<(eItem.getRow()+start) && (j<(7));j++){
					data.get(j).add(eItem);
				}
			}
			for(int i=0,n=myNote.size();i<n;i++) {
				NoteItem nItem = myNote.get(i);
				if(nItem==null)
					return;
				// A note is placed on the day of its end time, converted through
				// Utils.convertAlldayUtcToLocal; notes outside columns 0 to 6 are skipped, and
				// each note takes one column.
				long tmp=Utils.convertAlldayUtcToLocal(new Time(),nItem.getEndTimeInLong(),Time.getCurrentTimezone());
				long l=startDate.getTimeInMillis()-_cal.getTimeInMillis();
				int start=0;
				int readStart=Time.getJulianDay(tmp, time.gmtoff)-Time.getJulianDay(_cal.getTimeInMillis(), time.gmtoff);
				int itemRow=1;
				nItem.setRow(itemRow);
				if(readStart<=(7-1) && readStart>=0){
					start=readStart;
					allDayNote.get(start).add(nItem);			
				}else{
					continue;
				}
				for(int j=start;j<(itemRow+start);j++){
					data.get(j).add(nItem);
				}	
			}
			for(int i=0,n=myTask.size();i<n;i++) {
				TaskItem tItem = myTask.get(i);
				// Tasks are placed by their due time, converted the same way, under the same
				// one-column rule.
				long t=Utils.convertAlldayUtcToLocal(new Time(),tItem.getDue(),Time.getCurrentTimezone());
				long l=t-_cal.getTimeInMillis();
				int start=0;
				int readStart=Time.getJulianDay(t, time.gmtoff)-Time.getJulianDay(_cal.getTimeInMillis(), time.gmtoff);
				int itemRow=1;
				tItem.setRow(itemRow);
				if(readStart<=(7-1) && readStart>=0){
					start=readStart;
					allDayTask.get(start).add(tItem);			
				}else{
					continue;
				}
				for(int j=start;j<(itemRow+start);j++){
					data.get(j).add(tItem);
				}	
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Stored even after a JSONException, in which case the lists that were not reached stay
		// empty.
		for(int i=0;i<7;i++){
			itemData.put(_row*7+i, data.get(i));
		}
		// Lay out items row by row until all are placed (at least two rows)
		for(int rowCount=0;;){
			int size = 0;
			for(int i=0;i<(7);i++){
				size+=allDayEvent.get(i).size()+allDayNote.get(i).size()+allDayTask.get(i).size();
			}
			if(size==0 && rowCount>=2){
				break;
			}
			for(int i=0;i<(7);i++){
				List<EventItem> _event = allDayEvent.get(i);
				List<NoteItem> _note = allDayNote.get(i);
				List<TaskItem> _task = allDayTask.get(i);
				// Events with a negative span are dropped without being drawn.
				while(_event.size()!=0 && _event.get(0).getRow()<0){
					_event.remove(0);
				}
				if(_note.size()>0){
					addRect(i+_row*7,rowCount,1,_note.get(0));
					_note.remove(0);
				}else if(_task.size()>0){
					addRect(i+_row*7,rowCount,1,_task.get(0));
					_task.remove(0);
				}else if(_event.size()>0){
					// The bar, and a "+n" in its place, reach no further than this week's last day.
					addRect(i+_row*7,rowCount,Math.min(_event.get(0).getRow(),7-i),_event.get(0));
					i+=_event.get(0).getRow()-1;
					_event.remove(0);
					while(_event.size()!=0 && _event.get(0).getRow()<0){
						_event.remove(0);
					}
				}
			}
			rowCount++;
		}
		// Each week's call posts its own redraw through the handler created with the view, so
		// invalidate runs on that handler's thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				invalidate();
			}
		});
	}

	/**
	 * One laid-out bar: dateNumber is the cell index row*7+column where it starts, rowCount its
	 * stacking slot within the cell, and weight the number of columns it covers.
	 */
	public static class MyRectangle {

		int dateNumber;

		int rowCount;

		int weight;

		BaseItem item;

	}
	/**
	 * Appends a bar; onDraw relies on the order of these appends when clearing and counting hidden
	 * items.
	 */
	public void addRect(int dateNumber, int rowCount, int weight,BaseItem item) {
		MyRectangle myRect = new MyRectangle();
		myRect.dateNumber = dateNumber;
		myRect.rowCount = rowCount;
		myRect.weight = weight;
		myRect.item = item;
		this.itemRect.add(myRect);
	}
	/**
	 * Reads tasks from start up to end days later; end is a day count, not a date.
	 */
	private ArrayList<TaskItem> initTaskItems(Calendar start, int end) {
		Calendar endCal = Calendar.getInstance();
		endCal.setTimeInMillis(start.getTimeInMillis());
		endCal.add(Calendar.DATE, end);
		return (ArrayList<TaskItem>) mTaskManagement.readTask(
				start.getTimeInMillis(), endCal.getTimeInMillis());
	}

	/**
	 * Reads notes over the same kind of window: from start to end days later.
	 */
	private ArrayList<NoteItem> initNoteItems(Calendar start, int end) {
		Calendar endCal = Calendar.getInstance();
		endCal.setTimeInMillis(start.getTimeInMillis());
		endCal.add(Calendar.DATE, end);
		return noteManagement.readNoteItem(start, endCal);
	}

	/**
	 * Clears the start's hour and minute, then reads events up to end days later.
	 */
	private ArrayList<EventItem> initEventItems(Context ctx, long startLong, int end)
			throws JSONException {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(startLong);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		Calendar endCal = Calendar.getInstance();
		endCal.setTimeInMillis(cal.getTimeInMillis());
		endCal.add(Calendar.DATE, end);
		ArrayList<EventItem> items = CalendarAdaptor.readEventItems(ctx, cal,
				endCal);
		return items;
	}

	/**
	 * Reads holidays as arrays of objects with a "date" in milliseconds and a "name", and keeps
	 * those whose UTC date falls in curCalendar's year and month, so curCalendar must be set
	 * first. Keys use Calendar's 0-based month, so March 5 becomes "2/5"; for a repeated date, the
	 * first name read is kept.
	 */
	public void getHoliday() throws JSONException{
		JSONArray result = CalendarAdaptor.getHolidays(ctx);
		Calendar cal = Calendar.getInstance();
		for(int i=0,n=result.length();i<n;i++){
			JSONArray jarray = result.getJSONArray(i);
			for(int j=0,m=jarray.length();j<m;j++){
				JSONObject jobj = jarray.getJSONObject(j);
				cal.setTimeInMillis(jobj.getLong("date"));
				// Setting the zone after the instant makes the month and date fields read the date
				// in UTC.
				cal.setTimeZone(TimeZone.getTimeZone("UTC"));
				if(curCalendar.get(Calendar.YEAR)==cal.get(Calendar.YEAR) && 
						curCalendar.get(Calendar.MONTH)==cal.get(Calendar.MONTH)){
					String key = cal.get(Calendar.MONTH) + "/" + cal.get(Calendar.DATE);
					if(holiday.get(key)==null)
						holiday.put(key, jobj.getString("name"));
				}
			}
		}
	}
}
