/*
 * Draws a month calendar as a custom Android view: a weekday header, then weekOfMonth rows of
 * seven day cells holding day numbers, a today marker, holiday names, week numbers and coloured
 * bars for notes, tasks and events. setInit must run once the view has a size and before the first
 * draw; it fills the days table for the grid, loads holidays, and starts a background thread. That
 * thread calls getData for each week row, and getData fills itemData and queues bars through
 * addRect. onDraw paints from days, holiday and itemRect. onTouchEvent maps a press back to a cell
 * index and its date.
 */
package com.ralvotra.awesomecalendar.MonthlyCalendarComponent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextPaint;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.ralvotra.awesomecalendar.Common.Common;
import com.ralvotra.awesomecalendar.Component.BaseItem;
import com.ralvotra.awesomecalendar.Component.CalendarAdaptor;
import com.ralvotra.awesomecalendar.Component.EventItem;
import com.ralvotra.awesomecalendar.Component.NoteItem;
import com.ralvotra.awesomecalendar.Component.OnLoadingListener;
import com.ralvotra.awesomecalendar.Component.TaskItem;
import com.ralvotra.awesomecalendar.Note.NoteManagement;
import com.ralvotra.awesomecalendar.R;
import com.ralvotra.awesomecalendar.Setting.Configs;
import com.ralvotra.awesomecalendar.ToDo.TaskManagement;
import com.ralvotra.awesomecalendar.Utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MonthlyView extends View {

    /**
     * 86,400,000 ms; getData divides an event's offset from the row start by this, truncating
     * toward zero, to get its start column.
     */
    public static final int millisInADay = 1000 * 3600 * 24;
    /**
     * Pixel insets around each item bar; marginUpDown also sets the right edge of bars that reach
     * the last column.
     */
    private final static int marginLeft = 2, marginRight = 1, marginUpDown = 1;
    private Paint _paint = new Paint();
    private TextPaint textPaint = new TextPaint();
    /**
     * daysHeight is the weekday header strip and also the unit for most text offsets; itemHeight
     * is four fifths of it, e.g. 60 / 5 * 4 = 48, and is the height of one bar row.
     */
    private int daysHeight, dateHeight, weekOfMonth, monthHeight, monthWidth, itemHeight; // 一週的高度及一個格子的大小
    private float dateWidth; // 一天的寬度
    private int startOfWeek;
    /**
     * Months are zero-based Calendar.MONTH values; onDraw reuses the item slot as the count of
     * bars hidden in that cell, shown as "+N".
     */
    private int[][] days; // [i][]為社曆上的第i格, [i][0], [i][1], [i][2], [i][3]分別為月, 日, 第幾個item, year
    /**
     * Cell index row * 7 + column of the last press, or -1 when the press was above the grid.
     */
    private int currentDays = -1; // 目前所點選的位置
    /**
     * curCalendar is set by setInit to the 1st of the shown month; touchedDate is updated in place
     * by each press.
     */
    private Calendar curCalendar, touchedDate = Calendar.getInstance();
    /**
     * Keyed by cell index row * 7 + column; each list holds every item covering that day, written
     * by getData on the loader thread.
     */
    private SparseArray<List<BaseItem>> itemData;
    private NoteManagement noteManagement;
    private TaskManagement taskManagement;
    private float textSize;
    private List<MyRectangle> itemRect; // 紀錄item的所在位置
    /**
     * Created on the thread that builds the view; the loader thread posts its finishing work
     * through it.
     */
    private Handler handler = new Handler();
    private Context ctx;
    public OnLoadingListener listener; // 通知一些耗時動作已經完成
    /**
     * Raw coordinates of the last ACTION_DOWN.
     */
    private float pos_x = 0, pos_y = 0;
    private Bitmap todayMarker;

    private Rect rect = new Rect();
    /**
     * Keys are "month/day" with a zero-based month, and hold only days of curCalendar's month.
     */
    private Map<String, String> holiday = new HashMap<String, String>();

    public MonthlyView(Context context) {
        super(context);
        ctx = context;
    }

    public MonthlyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ctx = context;
    }

    public MonthlyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ctx = context;
    }

    public float getPosX() {
        return pos_x;
    }

    public float getPosY() {
        return pos_y;
    }

    public Calendar getTouchedCalendar() {
        return touchedDate;
    }

    public int getCurrentDays() {
        return currentDays;
    }

    /**
     * Width is truncated to whole pixels; both values come from the latest setInit or onDraw.
     */
    public int[] getDateParams() {
        int[] a = {(int) dateWidth, dateHeight};
        return a;
    }

    /**
     * Returns null for a cell whose row the loader thread has not reached yet, since
     * SparseArray.get gives null for missing keys.
     */
    public List<BaseItem> getDataByDaysIndex(int index) {
        return itemData.get(index);
    }

    /**
     * The key is "month/day" with a zero-based month, e.g. "0/1" for January 1.
     */
    public String getHoliday(String key) {
        return holiday.get(key);
    }

    public void setOnLoadingListener(OnLoadingListener listener) {
        this.listener = listener;
    }

    /**
     * Reads getWidth and getHeight, so it gives usable sizes only after layout. It fills days
     * synchronously and leaves item loading to a background thread that finishes with invalidate
     * and the listener callback.
     */
    public void setInit(int daysHeight, final int weekOfMonth, int startOfWeek, final Calendar cal, NoteManagement noteManagement, TaskManagement taskManagement) {
        todayMarker = BitmapFactory.decodeResource(getResources(), R.drawable.today_marker);
        monthWidth = getWidth();
        monthHeight = getHeight();
        this.daysHeight = daysHeight;
        this.weekOfMonth = weekOfMonth;
        // Integer division, e.g. (1000 - 60) / 6 = 156 pixels per week row.
        dateHeight = (monthHeight - daysHeight) / weekOfMonth;
        dateWidth = monthWidth / 7.0f;
        this.startOfWeek = startOfWeek;
        itemHeight = this.daysHeight / 5 * 4;
        this.noteManagement = noteManagement;
        this.taskManagement = taskManagement;

        curCalendar = Calendar.getInstance();
        // Copies the caller's calendar so that moving to the 1st does not change it.
        curCalendar.setTimeInMillis(cal.getTimeInMillis());
        curCalendar.set(Calendar.DAY_OF_MONTH, 1);
        curCalendar.setFirstDayOfWeek(this.startOfWeek);
        textSize = getResources().getDimensionPixelSize(R.dimen.font_size_2);
        invalidate();

        days = new int[weekOfMonth * 7][4];
        itemData = new SparseArray<List<BaseItem>>();
        // The loader thread adds bars while onDraw reads them on the UI thread.
        itemRect = Collections.synchronizedList(new ArrayList<MyRectangle>());

        Calendar current = Calendar.getInstance();
        Calendar before = Calendar.getInstance();
        // dayOfWeek is the weekday of the 1st, which decides how many leading cells come from the
        // previous month.
        int cur_date = 1, dayOfWeek = curCalendar.get(Calendar.DAY_OF_WEEK), lastDateOfMonth = curCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        int maxDate;
        current.setTimeInMillis(curCalendar.getTimeInMillis());
        try {
            // Needs curCalendar, set above, because only holidays in that month are kept; a JSON
            // failure is printed and the grid is still built.
            getHoliday();
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        // Maps each week row to the time of its first cell; the loader thread uses these as the
        // start dates for getData.
        final SparseArray<Long> dataSet = new SparseArray<Long>();
        for (int i = 0; i < weekOfMonth; i++) {
            // Row 0 starts with the tail of the previous month unless the 1st already falls on
            // startOfWeek.
            if (i == 0 && dayOfWeek != startOfWeek) {
                before.setTimeInMillis(curCalendar.getTimeInMillis());
                before.add(Calendar.MONTH, -1);
                maxDate = before.getActualMaximum(Calendar.DAY_OF_MONTH);
                int count = 0;
                // Counts the leading cells and steps back that many days. For example, with a
                // Sunday start (1), a 1st on Wednesday (4) and a 31-day previous month: (7 + 4 -
                // 1) % 7 = 3, so the cells are 29, 30 and 31. With a Monday start the same formula
                // gives 6 leading cells for a Sunday 1st.
                cur_date = maxDate - (7 + dayOfWeek - startOfWeek) % 7 + 1;
                _paint.setColor(Color.LTGRAY);
                int befoMonth = before.get(Calendar.MONTH);
                before.set(Calendar.DAY_OF_MONTH, cur_date);
                dataSet.put(i, before.getTimeInMillis());
                for (int j = cur_date; j <= maxDate; j++, count++, cur_date++) {
                    days[i * 7 + count][0] = befoMonth;
                    days[i * 7 + count][1] = cur_date;
                    days[i * 7 + count][2] = 0;
                    // Taking the year from before keeps December cells shown before a January
                    // correct.
                    days[i * 7 + count][3] = before.get(Calendar.YEAR);
                }
                cur_date = 1;
                _paint.setColor(Color.BLACK);
                // Fills the rest of row 0 with days 1 upward; current moves one day per cell, so
                // it ends on the first day of row 1.
                for (int j = count; j < 7; j++, count++, cur_date++) {
                    days[i * 7 + count][0] = curCalendar.get(Calendar.MONTH);
                    days[i * 7 + count][1] = cur_date;
                    days[i * 7 + count][2] = 0;
                    days[i * 7 + count][3] = curCalendar.get(Calendar.YEAR);
                    current.add(Calendar.DAY_OF_MONTH, 1);
                }
            } else {
                // Later rows start at current, which has moved forward one day for each
                // current-month cell placed so far.
                dataSet.put(i, current.getTimeInMillis());
                for (int j = 0; j < 7; j++) {
                    // Once the month's last date is passed, the rest of the row takes days 1
                    // upward of the next month, whose year rolls over after December.
                    if (cur_date <= lastDateOfMonth) {
                        days[i * 7 + j][0] = curCalendar.get(Calendar.MONTH);
                        days[i * 7 + j][1] = cur_date;
                        days[i * 7 + j][2] = 0;
                        days[i * 7 + j][3] = curCalendar.get(Calendar.YEAR);
                        current.add(Calendar.DAY_OF_MONTH, 1);
                    } else {
                        _paint.setColor(Color.LTGRAY);
                        cur_date = 1;
                        before.setTimeInMillis(curCalendar.getTimeInMillis());
                        before.add(Calendar.MONTH, 1);
                        for (int k = j; k < 7; k++, cur_date++) {
                            days[i * 7 + k][0] = before.get(Calendar.MONTH);
                            days[i * 7 + k][1] = cur_date;
                            days[i * 7 + k][2] = 0;
                            days[i * 7 + k][3] = before.get(Calendar.YEAR);
                        }
                        // Ends this row; the cells after j are already filled.
                        break;
                    }
                    cur_date++;
                }
            }
        }

        // The loader thread runs getData for each row in order; getData appends bars to itemRect
        // while onDraw may be reading it.
        new Thread(new Runnable() {

            @Override
            public void run() {
                Calendar befo = Calendar.getInstance();
                for (int j = 0; j < weekOfMonth; j++) {
                    befo.setTimeInMillis(dataSet.get(j));
                    getData(befo, j);
                }
                // Posting to the handler makes the redraw and the listener callback run on the
                // handler's thread.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        invalidate();
                        if (listener != null) {
                            listener.OnLoadingFinished();
                        }
                    }
                });

            }
        }).start();
    }

    /**
     * Recomputes sizes on every draw, keeping a 50 dp strip at the bottom free unless
     * Configs.isPro is set. Painting happens in four layers: grid lines, weekday names, then day
     * numbers with the today marker, then item bars, then the right-corner text of each cell.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int adHeight = 0;
        if (!Configs.isPro) {
            // 50 dp converted to pixels, e.g. 100 px at density 2.
            adHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, ctx.getResources().getDisplayMetrics());
        }
        monthWidth = getWidth();
        monthHeight = getHeight() - adHeight;
        dateHeight = (monthHeight - daysHeight) / weekOfMonth;
        // This is integer division, unlike setInit's, e.g. 1080 / 7 gives 154 rather than 154.29.
        // onTouchEvent uses the same truncated width.
        dateWidth = monthWidth / 7;
        _paint.setColor(Color.LTGRAY);
        _paint.setStyle(Style.STROKE);
        _paint.setStrokeWidth(1);
        _paint.setAntiAlias(true);
        textPaint.setAntiAlias(true);
        // Six vertical lines separate seven columns; they run through the header as well.
        for (int i = 1; i < 7; i++) {
            canvas.drawLine(i * dateWidth, 0, i * dateWidth, monthHeight, _paint);
        }
        canvas.drawLine(0, daysHeight, monthWidth, daysHeight, _paint);
        for (int i = 1; i < weekOfMonth; i++) {
            canvas.drawLine(0, daysHeight + dateHeight * i, monthWidth, daysHeight + dateHeight * i, _paint);
        }
        _paint.setStyle(Style.FILL);
        _paint.setColor(Color.BLACK);
        _paint.setStrokeWidth(1);

        _paint.setTextAlign(Align.LEFT);
        _paint.setTextSize(ctx.getResources().getDimensionPixelSize(R.dimen.font_size_1));
        // (startOfWeek + i - 1) % 7 + 1 maps a column to a Calendar weekday from 1 to 7, wrapping
        // round. For example, with a Monday start (2), column 6 gives 7 % 7 + 1 = 1, Sunday. Each
        // name is centred in its column with its baseline at three quarters of the header height.
        for (int i = 0; i < 7; i++) {
            int textWidth = (int) _paint.measureText(Common.getShortDayOfWeekString(
                    (startOfWeek + i - 1) % 7 + 1));

            canvas.drawText(Common.getShortDayOfWeekString(
                    (startOfWeek + i - 1) % 7 + 1),
                    (dateWidth * i + (dateWidth - textWidth) / 2), daysHeight / 4 * 3,
                    _paint);
        }
        _paint.setTextSize(textSize);

        Calendar date = Calendar.getInstance();
        // Hidden-bar counters are rebuilt on each draw, since the bar loop below increments them.
        for (int i = 0, n = days.length; i < n; i++) {
            days[i][2] = 0;
        }
        _paint.setStyle(Style.FILL);
        _paint.setColor(Color.LTGRAY);
        int curretnMonth = curCalendar.get(Calendar.MONTH);
        String _holiday;
        Calendar now = Calendar.getInstance();
        for (int i = 0; i < weekOfMonth; i++) {
            for (int j = 0; j < 7; j++) {
                boolean isLunar = false;
                _holiday = holiday.get(days[i * 7 + j][0] + "/" + days[i * 7 + j][1]);
                // An entry containing the marker "black" has the marker removed and is flagged,
                // and a flagged entry does not colour the date.
                if (_holiday != null && _holiday.contains("black")) {
                    _holiday = _holiday.replace("black", "");
                    isLunar = true;
                }
                // Today and current-month cells use black and other-month cells use grey; the
                // holiday colour below then overrides this for current-month holidays and Sundays,
                // including today.
                if (now.get(Calendar.YEAR) == days[i * 7 + j][3] &&
                        now.get(Calendar.MONTH) == days[i * 7 + j][0] &&
                        now.get(Calendar.DAY_OF_MONTH) == days[i * 7 + j][1]) {
                    _paint.setColor(Color.BLACK);
                    _paint.setStyle(Style.FILL);
                } else if (curretnMonth != days[i * 7 + j][0]) {
                    _paint.setColor(Color.LTGRAY);
                    _paint.setStyle(Style.FILL);
                } else {
                    _paint.setColor(Color.BLACK);
                    _paint.setStyle(Style.FILL);
                }
                if (curretnMonth == days[i * 7 + j][0]) {
                    // Only the weekday of this date is used, to detect Sunday.
                    date.set(days[i * 7 + j][3], days[i * 7 + j][0], days[i * 7 + j][1]);
                    if ((_holiday != null && !isLunar) || (date.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)) {
                        _paint.setColor(getResources().getColor(R.color.holiday));
                    }
                }
                _paint.setTextAlign(Align.LEFT);
                // The day number sits daysHeight / 5 in from the column's left edge, with its
                // baseline daysHeight * 8 / 5 below the row's top line, e.g. 12 px and 96 px for
                // daysHeight 60.
                canvas.drawText(days[i * 7 + j][1] + "",
                        dateWidth * j + daysHeight * 1 / 5, daysHeight * 8 / 5 + dateHeight * i,
                        _paint);
                if (now.get(Calendar.YEAR) == days[i * 7 + j][3] &&
                        now.get(Calendar.MONTH) == days[i * 7 + j][0] &&
                        now.get(Calendar.DAY_OF_MONTH) == days[i * 7 + j][1]) {
                    // The marker is a square twice the width of "00", e.g. 40 px when "00"
                    // measures 20. It is moved left by a quarter of its side and up by 1.25 line
                    // heights so that it surrounds the number.
                    int len = (int) _paint.measureText("00") * 2;
                    FontMetrics metrics = _paint.getFontMetrics();
                    float hen = metrics.descent - metrics.ascent + metrics.leading;


                    Bitmap bitmap = Bitmap.createScaledBitmap(todayMarker, len, len, true);

                    canvas.drawBitmap(bitmap, dateWidth * j + daysHeight * 1 / 5 - (len * .25f), daysHeight * 8 / 5 + dateHeight * i - (1.25f * hen), null);
                }
            }
        }

        // The size is read once, so bars the loader thread adds during this loop are drawn on a
        // later pass.
        for (int i = 0, n = itemRect.size(); i < n; i++) {
            MyRectangle myRect = itemRect.get(i);
            final BaseItem item = myRect.item;
            int x = myRect.dateNumber % 7, y = myRect.dateNumber / 7;
            // Bar row r covers item-height bands r + 1 to r + 2 below the cell top, and the first
            // band is left for the day number. For example, with dateHeight 156 and itemHeight 48,
            // rows 0 and 1 end at 96 and 144 and are shown, while row 2 would end at 192 and is
            // hidden. Hidden bars instead add one to the counter of each cell they span, bounded
            // by the grid size.
            if (itemHeight * (myRect.rowCount + 2) > dateHeight) {
                for (int j = 0, m = days.length; j < myRect.weight && (y * 7 + x + j) < m; j++) {
                    days[y * 7 + x + j][2]++;
                }
                continue;
            }
            int rectLeft = (int) (x * dateWidth + marginLeft),
                    rectTop = daysHeight + itemHeight * (myRect.rowCount + 1) + dateHeight * y + marginUpDown,
                    rectRight, rectBottom = daysHeight + itemHeight * (myRect.rowCount + 2) + dateHeight * y - marginUpDown;

            // A bar reaching column 7 ends at the view width, so the truncated dateWidth leaves no
            // gap at the right edge.
            if (myRect.weight + x == 7) {
                rectRight = monthWidth - marginUpDown;
            } else {
                rectRight = (int) ((myRect.weight + x) * dateWidth - marginRight);
            }
            // Drawing a bar clears the hidden-bar count of its first cell.
            days[y * 7 + x][2] = 0;

            _paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

            if (item instanceof EventItem) {
                _paint.setStyle(Style.FILL);
                date.setTimeInMillis(item.getStartTimeInLong());
                date.setTimeInMillis(item.getEndTimeInLong());
                // Timed single-day events that are not fill-rect get a transparent bar with
                // coloured text; all others get a bar filled with the event colour and white text.
                if (!item.isAllday() && !item.isFillRect() && item.getRow() <= 1) {
                    _paint.setColor(Color.TRANSPARENT);
                    textPaint.setColor(((EventItem) item).getColor());
                } else {
                    _paint.setColor(((EventItem) item).getColor());
                    textPaint.setColor(Color.WHITE);
                }
            } else if (item instanceof NoteItem) {
                _paint.setStyle(Style.FILL);
                _paint.setColor(Color.WHITE);

                rect.set(rectLeft, rectTop, rectRight, rectBottom);
                canvas.drawRect(rect, _paint);

                _paint.setStyle(Style.STROKE);
                int _noteColor = getResources().getColor(R.color.note_color),
                        a = 255;
                if (Configs.isFadeOut && ((NoteItem) item).isPastEvent()) {
                    a = 60;
                }
                int r = Color.red(_noteColor), g = Color.green(_noteColor), b = Color.blue(_noteColor);
                _noteColor = Color.argb(a, r, g, b);
                _paint.setColor(_noteColor);
                textPaint.setColor(_noteColor);
            } else {
                _paint.setStyle(Style.FILL);
                _paint.setColor(Color.WHITE);

                rect.set(rectLeft, rectTop, rectRight, rectBottom);
                canvas.drawRect(rect, _paint);

                _paint.setStyle(Style.STROKE);
                int _todoColor = getResources().getColor(R.color.todo_color),
                        a = 255;
                if (Configs.isFadeOut && (((TaskItem) item).isPastEvent())) {
                    a = 60;
                }
                int r = Color.red(_todoColor), g = Color.green(_todoColor), b = Color.blue(_todoColor);
                _todoColor = Color.argb(a, r, g, b);
                ((TaskItem) item).getStatus().equals("completed");

                _paint.setColor(_todoColor);
                textPaint.setColor(_todoColor);
            }

            // Draws with the style chosen above: a filled bar for events and an outline over the
            // white background for notes and tasks.
            rect.set(rectLeft, rectTop, rectRight, rectBottom);
            canvas.drawRect(rect, _paint);
            textPaint.setTextSize(textSize);
            String text = item.getTitle();
            if (item instanceof TaskItem) {
                // Completed tasks are prefixed with a check mark and their text is drawn at alpha
                // 60.
                if (((TaskItem) item).getStatus().equals("completed")) {
                    text = "\u2713" + text;

                    textPaint.setAlpha(60);
                }
            }
            // Finds how many characters fit the bar width dateWidth * weight. It grows the prefix
            // until it reaches that width, steps back once if it overflows, and drops one more
            // character when the text is cut. For example, with a 154 px width and a 17-character
            // title whose first 12 characters measure 160 px, count goes 12, then 11, then 10.
            int count = 1, length = text.length();
            while (count < length && textPaint.measureText(text, 0, count) < dateWidth * myRect.weight) {
                count++;
            }
            if (length != 0 && textPaint.measureText(text.substring(0, count)) > dateWidth * myRect.weight) {
                count--;
            }
            if (count < length) {
                count--;
            }
            if (count < 1) {
                count = 1;
            }
            // Empty titles are skipped; otherwise the minimum of one character would ask for a
            // substring past the end.
            if (length != 0) {
                canvas.drawText(text.substring(0, count), rectLeft + 4, daysHeight / 5 * 3 + rectTop,
                        textPaint);
            }
        }

        // Third pass over the cells, for the top-right text. A "+N" hidden count comes first, then
        // a holiday name placed after the day number, then, when Configs.isWeekNum is set, the
        // week number in column 0.
        Calendar _cal = Calendar.getInstance();
        for (int i = 0; i < weekOfMonth; i++) {
            for (int j = 0; j < 7; j++) {
                if (now.get(Calendar.YEAR) == days[i * 7 + j][3] &&
                        now.get(Calendar.MONTH) == days[i * 7 + j][0] &&
                        now.get(Calendar.DAY_OF_MONTH) == days[i * 7 + j][1]) {
                    _paint.setColor(Color.RED);
                    _paint.setStyle(Style.FILL);
                } else if (curretnMonth != days[i * 7 + j][0]) {
                    _paint.setColor(Color.LTGRAY);
                    _paint.setStyle(Style.FILL);
                } else {
                    _paint.setColor(Color.BLACK);
                    _paint.setStyle(Style.FILL);
                }

                _paint.setTextAlign(Align.RIGHT);
                _holiday = holiday.get(days[i * 7 + j][0] + "/" + days[i * 7 + j][1]);

                if (days[i * 7 + j][2] != 0) { // More than..
                    _paint.setColor(getResources().getColor(R.color.more));
                    // Right-aligned at daysHeight / 5 inside the column's right edge, on the same
                    // baseline as the day number.
                    canvas.drawText("+" + days[i * 7 + j][2], dateWidth * (j + 1) - daysHeight * 1 / 5, daysHeight * 8 / 5 + dateHeight * i,
                            _paint);
                } else if (_holiday != null) {
                    if (_holiday.contains("black")) {
                        _holiday = _holiday.replace("black", "");
                    }

                    _paint.setColor(getResources().getColor(R.color.text_dark_gray));
                    _paint.setTextAlign(Align.LEFT);
                    // Holiday names are drawn 6 px smaller than the day numbers.
                    _paint.setTextSize(textSize - 6);
                    // Fits the name into dateWidth - daysHeight, then steps back one character if
                    // it exceeds that width plus marginLeft * 2 + 1 = 5 px of slack.
                    int count = 0, length = _holiday.length();
                    while (_paint.measureText(_holiday, 0, count) < dateWidth - daysHeight && count < length) {
                        count++;
                    }
                    if (_paint.measureText(_holiday.substring(0, count)) > dateWidth - daysHeight + marginLeft * 2 + 1) {
                        count--;
                    }
                    if (count > 0) {
                        // Starts daysHeight - 5 px into the column, just right of the day number,
                        // 2 px above its baseline.
                        canvas.drawText(_holiday.substring(0, count), dateWidth * j + daysHeight - marginLeft * 2 - 1,
                                daysHeight * 8 / 5 + dateHeight * i - 2, _paint);
                        _paint.setTextSize(textSize);
                    }
                } else if (Configs.isWeekNum && j == 0) { // Display week number
                    // Week numbers count weeks from startOfWeek; Calendar's
                    // minimal-days-in-first-week still comes from the default locale.
                    _cal.setFirstDayOfWeek(startOfWeek);
                    _cal.set(days[i * 7 + j][3], days[i * 7 + j][0], days[i * 7 + j][1]);
                    int weekNum = _cal.get(Calendar.WEEK_OF_YEAR);
                    _paint.setColor(Color.LTGRAY);
                    canvas.drawText("w" + weekNum, dateWidth * (j + 1) - daysHeight * 1 / 5, daysHeight * 8 / 5 + dateHeight * i,
                            _paint);
                }
            }
        }
    }

    /**
     * Lays out one week row starting at cal. It reads seven days of events, notes and tasks, finds
     * each item's start column and span, stores per-cell lists in itemData, and then places bars
     * row by row with addRect. It runs on the loader thread.
     */
    public void getData(Calendar cal, int row) {
        long times = cal.getTimeInMillis();
        int _row = row;
        Calendar _cal = Calendar.getInstance(), endDate = Calendar.getInstance(), startDate = Calendar.getInstance();
        _cal.setTimeInMillis(times);
        // Clears hour, minute and second so that day offsets count from the start of the row's
        // first day.
        _cal.set(Calendar.HOUR_OF_DAY, 0);
        _cal.set(Calendar.MINUTE, 0);
        _cal.set(Calendar.SECOND, 0);
        _cal.setFirstDayOfWeek(startOfWeek);

        // Local midnight of the row's first day; it becomes startMillis, the base for event
        // offsets.
        Time _time = new Time(Time.getCurrentTimezone());
        _time.setToNow();
        _time.set(0, 0, 0, _cal.get(Calendar.DATE),
                _cal.get(Calendar.MONTH), _cal.get(Calendar.YEAR));
        long millisStart, startMillis;
        int myRow, start;

        // The allDay lists queue items by start column for bar layout, while data collects every
        // item that covers each column for itemData.
        ArrayList<ArrayList<EventItem>> allDayEvent = new ArrayList<ArrayList<EventItem>>();
        ArrayList<ArrayList<NoteItem>> allDayNote = new ArrayList<ArrayList<NoteItem>>();
        ArrayList<ArrayList<TaskItem>> allDayTask = new ArrayList<ArrayList<TaskItem>>();
        ArrayList<ArrayList<BaseItem>> data = new ArrayList<ArrayList<BaseItem>>();

        Time time = new Time(Time.getCurrentTimezone());
        time.setToNow();

        Time midnightCheck = new Time(Time.getCurrentTimezone());
        midnightCheck.setToNow();

        for (int i = 0; i < 7; i++) {
            allDayEvent.add(new ArrayList<EventItem>());
            allDayNote.add(new ArrayList<NoteItem>());
            allDayTask.add(new ArrayList<TaskItem>());
            data.add(new ArrayList<BaseItem>());
        }
        ArrayList<EventItem> myEvent;
        ArrayList<NoteItem> myNote;
        ArrayList<TaskItem> myTask;
        try {
            myEvent = initEventItems(ctx, _cal.getTimeInMillis(), 7);
            myNote = initNoteItems(_cal, 7);
            myTask = initTaskItems(_cal, 7);
            long tmp;
            for (int i = 0, n = myNote.size(); i < n; i++) {
                NoteItem nItem = myNote.get(i);
                if (nItem != null) {
                    // A note's column is the Julian-day difference between its end time, converted
                    // from all-day UTC to local time, and the row start. A difference of 7 or more
                    // is put in column 6.
                    tmp = Utils.convertAlldayUtcToLocal(
                            new Time(), nItem.getEndTimeInLong(),
                            Time.getCurrentTimezone());
                    millisStart = startDate.getTimeInMillis() - _cal.getTimeInMillis();

                    start = Time.getJulianDay(tmp, time.gmtoff)
                            - Time.getJulianDay(_cal.getTimeInMillis(), time.gmtoff);
                    if (start >= 7) {
                        start = 6;
                    }
                    nItem.setRow(1);
                    allDayNote.get(start).add(nItem);
                    // A note occupies only its own column.
                    if (start <= 6) {
                        for (int j = start; j < start + 1; j++) {
                            data.get(j).add(nItem);
                        }
                    }
                }
            }

            for (int i = 0, n = myTask.size(); i < n; i++) {
                long t;
                TaskItem tItem = myTask.get(i);
                // A task's column comes from its due date converted to local time; tasks outside
                // columns 0 to 6 are left out of this row.
                t = Utils.convertAlldayUtcToLocal(
                        new Time(), tItem.getDue(), Time.getCurrentTimezone());

                millisStart = t - _cal.getTimeInMillis();

                start = Time.getJulianDay(t, time.gmtoff)
                        - Time.getJulianDay(_cal.getTimeInMillis(), time.gmtoff);

                tItem.setRow(1);
                if (start <= 6 && start >= 0) {
                    allDayTask.get(start).add(tItem);
                    for (int j = start; j < start + 1; j++) {
                        data.get(j).add(tItem);
                    }
                }
            }
            for (int i = 0, n = myEvent.size(); i < n; i++) {
                EventItem eItem = myEvent.get(i);
                startDate.setTimeInMillis(eItem.getStartTimeInLong());

                Time tmpTime = new Time();
                tmpTime.set(eItem.getStartTimeInLong());
                // When the start instant falls in daylight time, startDate's hour is set to
                // isDst's value.
                if (tmpTime.isDst > 0) {
                    startDate.set(Calendar.HOUR_OF_DAY, tmpTime.isDst);
                }
                startMillis = _time.toMillis(true);
                Time startTime = new Time(Time.getCurrentTimezone());
                startTime.set(eItem.getStartTimeInLong());
                startTime.hour = 0;

                millisStart = startDate.getTimeInMillis() - startMillis;
                // Integer division truncates, e.g. a start 30 hours after the row start gives
                // 108,000,000 / 86,400,000 = 1, column 1.
                start = (int) (millisStart / millisInADay);
                // Event began before this row: it is put in column 0 and spans from the row start
                // to its end day, limited to 1..7. An all-day event whose end falls on the row's
                // first day is skipped; a timed one still takes one cell. A timed event also takes
                // its end day, unless it ends at exactly 00:00.
                if (millisStart < 0) {
                    // For example, an event that began earlier and ends at 10:30 on the row's
                    // third day gives a Julian difference of 2, plus 1 for the non-midnight end,
                    // so it spans 3 columns.
                    int eventRow = Time.getJulianDay(eItem.getEndTimeInLong(), startTime.gmtoff)
                            - Time.getJulianDay(startMillis, startTime.gmtoff);
                    midnightCheck.set(eItem.getEndTimeInLong());
                    if (!eItem.isAllday() && (midnightCheck.hour != 0 || midnightCheck.minute != 0)) {
                        eventRow++;
                    }
                    if (eventRow == 0 && eItem.isAllday()) {
                        continue;
                    } else if (eventRow == 0) {
                        eventRow = 1;
                    }
                    if (eventRow > 7) {
                        eventRow = 7;
                    }
                    eItem.setRow(eventRow);
                    allDayEvent.get(0).add(eItem);
                    start = 0;
                } else if (start <= 7) {
                    startDate.setTimeInMillis(eItem.getStartTimeInLong());
                    endDate.setTimeInMillis(eItem.getEndTimeInLong());

                    endDate.set(Calendar.HOUR_OF_DAY, 23);
                    startDate.set(Calendar.HOUR_OF_DAY, 0);
                    if (eItem.isAllday()) {
                        // All-day spans count UTC days between start and end, e.g. a one-day event
                        // ending at the next midnight gives 1; 0 is raised to 1.
                        myRow = Time.getJulianDay(eItem.getEndTimeInLong(), 0)
                                - Time.getJulianDay(eItem.getStartTimeInLong(), 0);
                        if (myRow == 0) {
                            myRow = 1;
                        }
                        eItem.setRow(myRow);
                    } else {
                        // Timed spans count both the start and end days, minus one for an exact
                        // midnight end. For example, 22:00 to 00:00 the next day gives 2 - 1 = 1,
                        // and 9:00 to 10:00 the next day gives 2. The result is limited to 1
                        // through 7.
                        int eventRow = Time.getJulianDay(eItem.getEndTimeInLong(), time.gmtoff)
                                - Time.getJulianDay(eItem.getStartTimeInLong(), time.gmtoff) + 1;
                        midnightCheck.set(eItem.getEndTimeInLong());
                        if (midnightCheck.hour == 0 && midnightCheck.minute == 0) {
                            eventRow--;
                        }
                        if (eventRow <= 0) {
                            eventRow = 1;
                        }
                        if (eventRow > 7) {
                            eventRow = 7;
                        }
                        eItem.setRow(eventRow);
                    }
                    if (start >= 7) {
                        start = 6;
                    }
                    allDayEvent.get(start).add(eItem);

                } else {
                    continue;
                }

                // Adds the event to each column it covers, cut off at column 6.
                for (int j = start; j < (eItem.getRow() + start) && j < 7; j++) {
                    data.get(j).add(eItem);
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        for (int i = 0; i < 7; i++) {
            itemData.put(_row * 7 + i, data.get(i));
        }
        ArrayList<EventItem> _event;
        ArrayList<NoteItem> _note;
        ArrayList<TaskItem> _task;
        // Each pass places at most one bar starting in each column, preferring notes, then tasks,
        // then events. An event bar spans min(row, 7 - i) columns, and i jumps past them, so items
        // starting in covered columns wait for a later pass. For example, a 3-day event in column
        // 0 and a note in column 1 give the event bar in pass 0 and the note bar in pass 1. The
        // loop stops after pass 1 once every queue is empty.
        for (int rowCount = 0, size; true; rowCount++) {
            size = 0;
            for (int i = 0; i < 7; i++) {
                size += allDayEvent.get(i).size() + allDayNote.get(i).size() + allDayTask.get(i).size();
            }
            if (size == 0 && rowCount >= 2) {
                break;
            }

            for (int i = 0; i < 7; i++) {
                _event = allDayEvent.get(i);
                _note = allDayNote.get(i);
                _task = allDayTask.get(i);
                while (_event.size() != 0 && _event.get(0).getRow() < 0) {
                    _event.remove(0);
                }

                if (_note.size() > 0) {
                    addRect(i + _row * 7, rowCount, 1, _note.get(0));
                    _note.remove(0);
                } else if (_task.size() > 0) {
                    addRect(i + _row * 7, rowCount, 1, _task.get(0));
                    _task.remove(0);
                } else if (_event.size() > 0) {
                    addRect(i + _row * 7, rowCount, Math.min(_event.get(0).getRow(), 7 - i), _event.get(0));
                    i += _event.get(0).getRow() - 1;
                    _event.remove(0);
                    while (_event.size() != 0 && _event.get(0).getRow() < 0) {
                        _event.remove(0);
                    }
                }
            }
        }
    }

    /**
     * Queues one bar for onDraw: dateNumber is the cell index of its first day, rowCount its bar
     * row, and weight the number of columns it spans.
     */
    public void addRect(int dateNumber, int rowCount, int weight, BaseItem item) {
        MyRectangle myRect = new MyRectangle();
        myRect.dateNumber = dateNumber;
        myRect.rowCount = rowCount;
        myRect.weight = weight;
        myRect.item = item;
        itemRect.add(myRect);
    }

    /**
     * dateNumber is row * 7 + column; rowCount 0 is the first bar row below the day number.
     */
    public static class MyRectangle {
        int dateNumber;
        int rowCount;
        int weight;
        BaseItem item;
    }


    /**
     * Handles only ACTION_DOWN, turning the press into a cell index and a date, and returns the
     * superclass result so that normal click handling still runs. For example, with a width of
     * 1080 each column is 154 px, so x 1000 gives column 6. With daysHeight 60 and dateHeight 156,
     * y 400 gives (400 - 60) / 156 = 2.18, row 2, so the index is 20.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int daysWidth = monthWidth / 7;

            int _x;
            float _y;
            pos_x = event.getX();
            pos_y = event.getY();

            _x = (int) (pos_x / daysWidth);
            _y = ((pos_y - daysHeight) / dateHeight);
            // A press on the header sets -1 and leaves touchedDate unchanged; presses past the
            // last column or row are clamped to them.
            if (_y < 0) {
                currentDays = -1;
            }
            if (_x >= 7) {
                _x = 6;
            }
            if (_y >= weekOfMonth) {
                _y = weekOfMonth - 1;
            }
            if (_y >= 0) currentDays = (int) _y * 7 + _x;
            if (currentDays >= 0 && currentDays < weekOfMonth * 7) {
                // Only year, month and day are changed; touchedDate keeps its earlier time of day.
                touchedDate.set(days[currentDays][3], days[currentDays][0], days[currentDays][1]);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * end is a day count; the window runs from start to start plus that many days.
     */
    private ArrayList<TaskItem> initTaskItems(Calendar start, int end) {
        Calendar endCal = Calendar.getInstance();
        endCal.setTimeInMillis(start.getTimeInMillis());
        endCal.add(Calendar.DATE, end);
        return (ArrayList<TaskItem>) taskManagement.readTask(start.getTimeInMillis(), endCal.getTimeInMillis());
    }

    private ArrayList<NoteItem> initNoteItems(Calendar start, int end) {
        Calendar endCal = Calendar.getInstance();
        endCal.setTimeInMillis(start.getTimeInMillis());
        endCal.add(Calendar.DATE, end);
        return noteManagement.readNoteItem(start, endCal);
    }

    /**
     * Moves the start to the hour 0, minute 0 of its day before adding end days for the window.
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
        return CalendarAdaptor.readEventItems(ctx, cal, endCal);
    }

    /**
     * Reads groups of holiday objects, each with a "date" in milliseconds and a "name". Dates are
     * read as UTC calendar days, and only those in curCalendar's year and month are kept. When two
     * holidays share a key, the first name read stays. A JSON error stops the scan and is passed
     * to the caller.
     */
    public void getHoliday() throws JSONException {
        JSONArray result = CalendarAdaptor.getHolidays(ctx);
        Calendar cal = Calendar.getInstance();
        for (int i = 0, n = result.length();
             i < n; i++) {
            JSONArray jarray = result.getJSONArray(i);
            JSONObject jobj;
            for (int j = 0, m = jarray.length();
                 j < m; j++) {
                jobj = jarray.getJSONObject(j);
                cal.setTimeInMillis(jobj.getLong("date"));
                // Setting UTC after the instant makes the following get calls return UTC fields.
                cal.setTimeZone(TimeZone.getTimeZone("UTC"));
                if (curCalendar.get(Calendar.YEAR) == cal.get(Calendar.YEAR) &&
                        curCalendar.get(Calendar.MONTH) == cal.get(Calendar.MONTH)) {

                    String key = cal.get(Calendar.MONTH) + "/" + cal.get(Calendar.DATE);
                    if (holiday.get(key) == null) {
                        holiday.put(key, jobj.getString("name"));
                    }
                }
            }
        }
    }
}
