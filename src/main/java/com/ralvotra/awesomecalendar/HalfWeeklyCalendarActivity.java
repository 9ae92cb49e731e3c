package com.ralvotra.awesomecalendar;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvotra.awesomecalendar.Common.Common;
import com.ralvotra.awesomecalendar.Component.BaseItem;
import com.ralvotra.awesomecalendar.Component.EventItem;
import com.ralvotra.awesomecalendar.Component.NoteItem;
import com.ralvotra.awesomecalendar.Component.TaskItem;
import com.ralvotra.awesomecalendar.DailyComponent.DailyRectView;
import com.ralvotra.awesomecalendar.HalfWeeklyComponent.HalfWeeklyAllDayClickListener;
import com.ralvotra.awesomecalendar.HalfWeeklyComponent.HalfWeeklyEventClickListener;
import com.ralvotra.awesomecalendar.HalfWeeklyComponent.HalfWeeklyItemListener;
import com.ralvotra.awesomecalendar.HalfWeeklyComponent.HalfWeeklyListener;
import com.ralvotra.awesomecalendar.Note.NoteSummaryActivity;
import com.ralvotra.awesomecalendar.Setting.Configs;
import com.ralvotra.awesomecalendar.Setting.MenuSetting;
import com.ralvotra.awesomecalendar.ToDo.TaskSummaryActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;

/**
 * The half-week view: the day view with getViewNumber() day columns, paging that many days a
 * swipe. A Pro view: without Pro it opens the upgrade and closes.
 */
public class HalfWeeklyCalendarActivity extends DailyCalendarActivity {

	/**
	 * Day columns a page, and the days a swipe moves.
	 */
	private static final int VIEW_NUMBER = 3;

	private HalfWeeklyListener halfWeeklyListener;
	// The HalfWeeklyComponent listeners use these; the day view keeps its own.
	public static Handler addItemHandler;
	public static Handler modifyItemHandler;

	public static int getViewNumber() {
		return VIEW_NUMBER;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A Pro view: without Pro the upgrade opens instead and this screen closes.
		if (!Configs.isPro) {
			purchase();
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Not the day view's: it would build the menu a second time.
		this.menu = MenuSetting.settingMenu(getResources(), menu, MenuSetting.ID_HALF_WEEK);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The day view handles the other items; it has none for itself.
		if (item.getItemId() != MenuSetting.ID_DAY) {
			return super.onOptionsItemSelected(item);
		}
		// A tap while a popup is open only closes the popup.
		if (removeViewPopUp()) {
			return true;
		}
		pref.setIntPreference("double_tab", item.getItemId());
		Intent intent = new Intent(this, DailyCalendarActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("calendar_view_change", curCalendar.getTimeInMillis());
		startActivity(intent);
		finish();
		return false;
	}

	@Override
	public void setCalendars(int month, int year, int date) {
		super.setCalendars(month, year, date);
		// The day view adds its timed grid hidden; this screen shows it at once.
		calendar_day.getCurrentView().setVisibility(View.VISIBLE);
	}

	@Override
	public void setListener() {
		touch_view.setClickable(true);
		touch_view.setOnTouchListener(halfWeeklyListener);
		touch_view.setOnLongClickListener(halfWeeklyListener);
		calendar_name.setOnClickListener(halfWeeklyListener);
	}

	@Override
	public void setComponent() {
		// The day view finds the views and makes the item handler this screen shares; the day
		// view's own static handlers are put back afterwards.
		Handler dayAddItemHandler = DailyCalendarActivity.addItemHandler;
		Handler dayModifyItemHandler = DailyCalendarActivity.modifyItemHandler;
		super.setComponent();
		modifyItemHandler = DailyCalendarActivity.modifyItemHandler;
		DailyCalendarActivity.addItemHandler = dayAddItemHandler;
		DailyCalendarActivity.modifyItemHandler = dayModifyItemHandler;

		halfWeeklyListener = new HalfWeeklyListener(this, all_day, calendar_day, curCalendar, this);

		addItemHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					// A long press on the all-day strip: obj is the column.
					addViewForAllDayPopUp((Integer) msg.obj);
					return;
				}
				// obj is a time slot of the grid, or with arg1 100 a day from the all-day popup.
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(((Calendar) msg.obj).getTimeInMillis());
				if (msg.what == Common.ITEM_EVENT) {
					Intent intent = new Intent(HalfWeeklyCalendarActivity.this, EditEventActivity.class);
					intent.putExtra("year", cal.get(Calendar.YEAR));
					intent.putExtra("month", cal.get(Calendar.MONTH));
					intent.putExtra("day", cal.get(Calendar.DATE));
					if (msg.arg1 != 100) {
						intent.putExtra("endTime", cal.getTimeInMillis() + 1000L*60*60);
					} else {
						intent.putExtra("allDay", true);
						intent.putExtra("endTime", cal.getTimeInMillis() + 1000L*60*60*24);
					}
					intent.putExtra("beginTime", cal.getTimeInMillis());

					startActivityForResult(intent, Common.ITEM_EVENT);
					removeViewPopUp();
				} else if (msg.what == Common.ITEM_NOTE) {
					Intent intent = new Intent(getApplicationContext(), NoteSummaryActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("year", cal.get(Calendar.YEAR));
					intent.putExtra("month", cal.get(Calendar.MONTH));
					intent.putExtra("day", cal.get(Calendar.DATE));

					startActivityForResult(intent, Common.ITEM_NOTE);
					removeViewPopUp();
				} else if (msg.what == Common.ITEM_TASK) {
					Intent intent = new Intent(getApplicationContext(), TaskSummaryActivity.class);
					intent.putExtra("id", -1);
					intent.putExtra("accountName", accountName);
					intent.putExtra("due", cal.getTimeInMillis());
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, Common.ITEM_TASK);
					removeViewPopUp();
				}
			}
		};
	}

	/**
	 * Moves the page to start at the given date (lenient, so date may run past the month) and
	 * titles it with the span of its days.
	 */
	@Override
	public void setCurrentDate(int month, int year, int date) {
		super.setCurrentDate(month, year, date);
		String name = Common.getTitleTimeForAwesome(getApplicationContext(), curCalendar.getTimeInMillis(),
				getColumnCalendar(curCalendar, VIEW_NUMBER - 1).getTimeInMillis());
		if (Configs.isWeekNum) {
			name = "W" + curCalendar.get(Calendar.WEEK_OF_YEAR) + ", " + name;
		}
		calendar_name.setText(name);
	}

	/**
	 * The day view's page with its one day split into getViewNumber() columns from the given
	 * date, and the day names over the all-day strip at index 0.
	 */
	@Override
	public View[] getCalendar(int month, int year, int date) {
		View[] page = super.getCalendar(month, year, date);
		Calendar cal = Calendar.getInstance();
		cal.set(year, month, date, 0, 0);
		float density = getResources().getDisplayMetrics().density;
		int _width = getColumnWidth();

		// all-day strip: one list a day, whose long press opens the add popup of that day
		FrameLayout allDay_layout = (FrameLayout) ((ViewGroup) page[0]).getChildAt(0);
		allDay_layout.setOnLongClickListener(null);
		allDay_layout.setLongClickable(false);
		LinearLayout allDay_columns = new LinearLayout(this);
		allDay_columns.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout[] allDay_lists = new LinearLayout[VIEW_NUMBER];
		for (int i = 0; i < VIEW_NUMBER; i++) {
			allDay_lists[i] = new LinearLayout(this);
			allDay_lists[i].setOrientation(LinearLayout.VERTICAL);
			allDay_lists[i].setLayoutParams(new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			allDay_lists[i].setMinimumHeight((int) (100 * density));
			allDay_lists[i].setOnLongClickListener(new HalfWeeklyAllDayClickListener(-1, i, getColumnCalendar(cal, i)));
			allDay_columns.addView(allDay_lists[i]);
		}
		((LinearLayout) allDay_layout.findViewById(R.id.layout_daylist_rect)).addView(allDay_columns);

		// timed grid: one DailyRectView a day in place of the day's
		DailyRectView day_rect = (DailyRectView) page[1].getTag();
		LinearLayout layout_daylist_rect = (LinearLayout) day_rect.getParent();
		layout_daylist_rect.removeView(day_rect);
		page[1].setTag(null);
		DailyRectView[] view_DrawRects = new DailyRectView[VIEW_NUMBER];
		for (int i = 0; i < VIEW_NUMBER; i++) {
			view_DrawRects[i] = new DailyRectView(getApplicationContext());
			view_DrawRects[i].setLayoutParams(new LinearLayout.LayoutParams(
					0, _heightPerHour * 24, 1));
			// A left border on each column tells the days apart.
			view_DrawRects[i].setView(_width, _heightPerHour, true, getColumnCalendar(cal, i).getTimeInMillis(), false);
			layout_daylist_rect.addView(view_DrawRects[i]);
		}
		getData(cal, allDay_lists, view_DrawRects);

		// day names
		LinearLayout allDay_page = new LinearLayout(this);
		allDay_page.setOrientation(LinearLayout.VERTICAL);
		LinearLayout day_names = new LinearLayout(this);
		day_names.setOrientation(LinearLayout.HORIZONTAL);
		day_names.setPadding(_heightPerHour, 0, 0, 0);
		Calendar today = Calendar.getInstance();
		for (int i = 0; i < VIEW_NUMBER; i++) {
			Calendar day = getColumnCalendar(cal, i);
			TextView day_name = new TextView(this);
			day_name.setLayoutParams(new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			day_name.setGravity(Gravity.CENTER);
			day_name.setText(Common.getShortDayOfWeekString(day.get(Calendar.DAY_OF_WEEK)) + " " + day.get(Calendar.DATE));
			boolean isToday = day.get(Calendar.YEAR) == today.get(Calendar.YEAR)
					&& day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
			day_name.setTextColor(isToday ? Color.RED : Color.rgb(0x62, 0x5e, 0x5e));
			day_names.addView(day_name);
		}
		allDay_page.addView(day_names);
		allDay_page.addView(page[0]);
		page[0] = allDay_page;
		return page;
	}

	private int getColumnWidth() {
		// The hour labels are square, so their column is one hour-height wide.
		return (getResources().getDisplayMetrics().widthPixels - _heightPerHour) / VIEW_NUMBER;
	}

	private Calendar getColumnCalendar(Calendar cal, int column) {
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(cal.getTimeInMillis());
		day.add(Calendar.DATE, column);
		return day;
	}

	/**
	 * The day view's one-day reading gives way to the columns' (see getCalendar).
	 */
	@Override
	public void getData(Calendar cal, LinearLayout allDay_list, DailyRectView view_DrawRect) {
	}

	/**
	 * Reads the events, notes and to-dos of all the page's days on one worker thread and fills the
	 * columns on the UI thread, so getData must be called from the UI thread.
	 */
	public void getData(final Calendar cal, final LinearLayout[] allDay_lists, final DailyRectView[] view_DrawRects) {
		final Handler handler = new Handler();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final List<ArrayList<ArrayList<EventItem>>> myEvents = new ArrayList<ArrayList<ArrayList<EventItem>>>();
					final List<ArrayList<NoteItem>> myNotes = new ArrayList<ArrayList<NoteItem>>();
					final List<List<TaskItem>> myTasks = new ArrayList<List<TaskItem>>();
					for (int i = 0; i < VIEW_NUMBER; i++) {
						Calendar day = getColumnCalendar(cal, i);
						myEvents.add(initEventItems(getApplicationContext(), day));
						myNotes.add(initNoteItems(day));
						myTasks.add(initTaskItems(day));
					}

					Runnable uiSetting = new Runnable() {
						@Override
						public void run() {
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							for (int i = 0; i < VIEW_NUMBER; i++) {
								view_DrawRects[i].setRect(myEvents.get(i).get(1));
								for (EventItem myItem : myEvents.get(i).get(0)) {
									if (myItem == null) continue;
									allDay_lists[i].addView(makeAllDayTextView(params, myItem, Common.ITEM_EVENT, i));
								}
								// readNoteItem skips a note of the day without content; the null check is only a guard.
								if (myNotes.get(i) != null) {
									for (NoteItem myItem : myNotes.get(i)) {
										allDay_lists[i].addView(makeAllDayTextView(params, myItem, Common.ITEM_NOTE, i));
									}
								}
								for (TaskItem myItem : myTasks.get(i)) {
									allDay_lists[i].addView(makeAllDayTextView(params, myItem, Common.ITEM_TASK, i));
								}
							}
						}
					};
					handler.post(uiSetting);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	/**
	 * The day view's popup at the touched hour, cut to its first slot (the full hour) and placed
	 * over the touched column.
	 */
	@Override
	public void addViewForAddEvent(int pos_y, int hour, int column) {
		super.addViewForAddEvent(pos_y, hour, 0);
		popUpView.removeViews(1, popUpView.getChildCount() - 1);
		popUpView.getChildAt(0).setOnClickListener(new HalfWeeklyEventClickListener(column, hour, curCalendar));
		// 50 px above the touched position, as in the day view.
		popUpView.setLayoutParams(getColumnParams(column, pos_y - 50));
	}

	/**
	 * The day view's Note, Event and Todo popup over the all-day column of the long-pressed day.
	 */
	public void addViewForAllDayPopUp(int column) {
		addViewForAllDayPopUp();
		Calendar day = getColumnCalendar(curCalendar, column);
		popUpAllday.setLayoutParams(getColumnParams(column, 0));
		int[] types = { Common.ITEM_NOTE, Common.ITEM_EVENT, Common.ITEM_TASK };
		for (int i = 0; i < types.length; i++) {
			popUpAllday.getChildAt(i).setOnClickListener(new HalfWeeklyAllDayClickListener(types[i], column, day));
		}
	}

	/**
	 * A popup one column wide over the given column, top px down.
	 */
	private LinearLayout.LayoutParams getColumnParams(int column, int top) {
		int _width = getColumnWidth();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				_width,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(_heightPerHour + column * _width, top, 0, 0);
		return params;
	}

	//for Event, Task, Note: the day view's item, on one line, opening through this screen
	private View makeAllDayTextView(LinearLayout.LayoutParams params, BaseItem myItem, int type, int column) {
		LinearLayout text_layout = (LinearLayout) makeAllDayTextView(params, myItem, type);
		((TextView) text_layout.getChildAt(0)).setSingleLine(true);
		text_layout.setOnClickListener(new HalfWeeklyItemListener(myItem, type));
		text_layout.setOnLongClickListener(new HalfWeeklyAllDayClickListener(-1, column, curCalendar));
		return text_layout;
	}
}
