package com.ralvotra.awesomecalendar;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CalendarContract;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ralvotra.awesomecalendar.BaseActivity.BaseActivity;
import com.ralvotra.awesomecalendar.Common.Common;
import com.ralvotra.awesomecalendar.Component.BaseItem;
import com.ralvotra.awesomecalendar.Component.CalendarAdaptor;
import com.ralvotra.awesomecalendar.Component.EventItem;
import com.ralvotra.awesomecalendar.Component.NoteItem;
import com.ralvotra.awesomecalendar.Component.TaskItem;
import com.ralvotra.awesomecalendar.Note.NoteSummaryActivity;
import com.ralvotra.awesomecalendar.Setting.Configs;
import com.ralvotra.awesomecalendar.Setting.MenuSetting;
import com.ralvotra.awesomecalendar.ToDo.TaskSummaryActivity;
import com.ralvotra.awesomecalendar.WeeklyComponent.WeeklyAdapter;
import com.ralvotra.awesomecalendar.WeeklyComponent.WeeklyItemClickListener;
import com.ralvotra.awesomecalendar.WeeklyComponent.WeeklyListener;
import com.ralvotra.awesomecalendar.WeeklyComponent.WeeklyLongClickListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;

/**
 * The week (agenda) view: one page a week from the week-start setting, each day listing its
 * events, notes and to-dos. A Pro view: without Pro it opens the upgrade and closes.
 */
public class WeeklyCalendarActivity extends BaseActivity {

	/**
	 * The add popup shown over the week, or null.
	 */
	public static View addItemView;
	/**
	 * Index of the touched day in the shown week, 0 for its first day.
	 */
	public static int currentTouchView;
	public static Handler modifyItemHandler;
	private Handler addItemHandler;
	public Handler calendarHandler = new Handler();

	private ViewFlipper calendar_week;
	private FrameLayout touch_view;
	private Button calendar_name;
	private Calendar curCalendar;
	private WeeklyListener weeklyListener;
	private WeeklyLongClickListener weeklyLongClickListener;
	private ContentObserver cObserver;
	private long threSholdTime = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The month screen leaves its own popup here.
		addItemView = null;
		// A Pro view: without Pro the upgrade opens instead and this screen closes.
		if (!Configs.isPro) {
			purchase();
			finish();
			return;
		}
		setContentView(R.layout.calendar_weekly);
		curCalendar = Calendar.getInstance();
		curCalendar.setTimeZone(TimeZone.getDefault());
		curCalendar.setTime(new Date());

		int curYear = getIntent().getIntExtra("year", curCalendar.get(Calendar.YEAR));
		int curMonth = getIntent().getIntExtra("month", curCalendar.get(Calendar.MONTH));
		int curDate = getIntent().getIntExtra("date", curCalendar.get(Calendar.DATE));
		curCalendar.set(curYear, curMonth, curDate);

		// A millisecond time from another view, when present, overrides the year, month and date
		// extras. -1 means it is absent.
		long times = getIntent().getLongExtra("calendar_view_change", -1);
		if (times != -1) {
			curCalendar.setTimeInMillis(times);
		}

		//actionbar
		View customView = getLayoutInflater().inflate(R.layout.actionbar_title_button, null);
		calendar_name = (Button) customView.findViewById(R.id.custom_button);
		getActionBar().setCustomView(customView);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);

		setComponent();
		setListener();
		setCalendars(curCalendar.get(Calendar.MONTH), curCalendar.get(Calendar.YEAR), curCalendar.get(Calendar.DATE));

		cObserver = new ContentObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange) {
				onChange(selfChange, null);
			}

			@Override
			public void onChange(boolean selfChange, Uri uri) {
				long curTime = System.currentTimeMillis();

				// Refreshes at most once per 10 seconds, as the day view does.
				if (curTime - threSholdTime >= 10000) {
					threSholdTime = curTime;
					setCalendars(curCalendar.get(Calendar.MONTH), curCalendar.get(Calendar.YEAR), curCalendar.get(Calendar.DATE));
				}
			}
		};
		getContentResolver().registerContentObserver(CalendarContract.Events.CONTENT_URI,
				false, cObserver);
	}

	@Override
	public void updateView() {
		threSholdTime = System.currentTimeMillis();
		setCalendars(curCalendar.get(Calendar.MONTH), curCalendar.get(Calendar.YEAR), curCalendar.get(Calendar.DATE));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		this.menu = MenuSetting.settingMenu(getResources(), menu, MenuSetting.ID_AGENDA);
		return super.onCreateOptionsMenu(this.menu);
	}

	@Override
	public void onResume() {
		super.onResume();
		removeViewPopUp();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Absent when the Pro check closed the screen in onCreate.
		if (cObserver != null) {
			this.getContentResolver().unregisterContentObserver(cObserver);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// An open popup takes the back press.
			if (removeViewPopUp()) {
				return false;
			}
			MonthlyCalendarActivity.setCalendar(curCalendar.getTimeInMillis());
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The touch layer over the week takes every touch, so the touched day for the add popup is
		// found here from the rows of the shown week.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && calendar_week != null
				&& calendar_week.getCurrentView() != null) {
			ViewGroup page = (ViewGroup) calendar_week.getCurrentView();
			int[] location = new int[2];
			for (int i = 0; i < page.getChildCount(); i++) {
				page.getChildAt(i).getLocationOnScreen(location);
				if (ev.getRawY() >= location[1] && ev.getRawY() < location[1] + page.getChildAt(i).getHeight()) {
					currentTouchView = i;
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu tap while a popup is open only closes the popup.
		if (removeViewPopUp()) {
			return true;
		}
		long times = curCalendar.getTimeInMillis();

		Intent intent;
		switch (item.getItemId()) {
			case MenuSetting.ID_DAY:
				pref.setIntPreference("double_tab", item.getItemId());
				intent = new Intent(this, DailyCalendarActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("calendar_view_change", times);
				startActivity(intent);
				finish();
				break;
			case MenuSetting.ID_HALF_WEEK:
				pref.setIntPreference("double_tab", item.getItemId());
				intent = new Intent(this, HalfWeeklyCalendarActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("calendar_view_change", times);
				startActivity(intent);
				finish();
				break;
			case MenuSetting.ID_LIST:
				intent = new Intent(this, ListCalendarActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("calendar_view_change", times);
				startActivity(intent);
				finish();
				break;
			case MenuSetting.ID_MONTH:
				MonthlyCalendarActivity.setCalendar(curCalendar.getTimeInMillis());
				finish();
				break;
			case MenuSetting.ID_TODAY:
				setToday();
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setCalendars(curCalendar.get(Calendar.MONTH), curCalendar.get(Calendar.YEAR), curCalendar.get(Calendar.DATE));
	}

	public void setCalendars(int month, int year, int date) {
		calendar_week.removeAllViews();
		setCurrentDate(month, year, date);
		calendar_week.addView(getCalendar(month, year, date));
	}

	public void setListener() {
		touch_view.setOnTouchListener(weeklyListener);
		touch_view.setOnLongClickListener(weeklyLongClickListener);
		calendar_name.setOnClickListener(weeklyListener);
	}

	public void setComponent() {
		calendar_week = (ViewFlipper) findViewById(R.id.calendar_week);
		touch_view = (FrameLayout) findViewById(R.id.touch_view);
		// The activity's own inflater, so the popup buttons' onAdd is found on this screen.
		weeklyLongClickListener = new WeeklyLongClickListener(this, touch_view, getLayoutInflater());
		weeklyListener = new WeeklyListener(this, calendar_week, curCalendar, touch_view, weeklyLongClickListener);

		addItemHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The touched day of the shown week.
				Calendar day = getFirstDayOfWeek(curCalendar);
				day.add(Calendar.DATE, currentTouchView);
				if (msg.what == Common.ITEM_EVENT) {
					// Starts at the current hour of that day, rounded as the month view does:
					// 14:40 becomes 15:00 and 14:20 becomes 14:00. The event lasts one hour.
					Calendar now = Calendar.getInstance();
					day.set(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY));
					if (now.get(Calendar.MINUTE) > 30) {
						day.add(Calendar.HOUR_OF_DAY, 1);
					}
					Intent intent = new Intent(WeeklyCalendarActivity.this, EditEventActivity.class);
					intent.putExtra("beginTime", day.getTimeInMillis());
					intent.putExtra("endTime", day.getTimeInMillis() + 3600000L);
					intent.putExtra("allDay", false);
					startActivityForResult(intent, 50);
				} else if (msg.what == Common.ITEM_NOTE) {
					Intent intent = new Intent(getApplicationContext(), NoteSummaryActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("year", day.get(Calendar.YEAR));
					intent.putExtra("month", day.get(Calendar.MONTH));
					intent.putExtra("day", day.get(Calendar.DATE));
					startActivityForResult(intent, 50);
				} else if (msg.what == Common.ITEM_TASK) {
					Intent intent = new Intent(getApplicationContext(), TaskSummaryActivity.class);
					intent.putExtra("id", -1);
					intent.putExtra("accountName", accountName);
					intent.putExtra("due", day.getTimeInMillis());
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, 50);
				}
				removeViewPopUp();
			}
		};

		// Replaced on each setComponent, so senders always reach the most recently created
		// instance.
		modifyItemHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// msg.obj must be the item class that matches msg.what (Event 41, Note 42, Task 43).
				BaseItem item = (BaseItem) msg.obj;
				Intent intent;
				switch (msg.what) {
				case Common.ITEM_EVENT:
					EventItem eventItem = (EventItem) item;
					intent = new Intent(WeeklyCalendarActivity.this, EventInfoActivity.class);
					intent.putExtra("key_event_id", eventItem.getEventId());
					intent.putExtra("key_start_millis", eventItem.getStartTimeInLong());
					intent.putExtra("key_end_millis", eventItem.getEndTimeInLong());
					intent.putExtra("key_event_color", eventItem.getColor());
					startActivityForResult(intent, 51);
					break;
				case Common.ITEM_NOTE:
					intent = new Intent(WeeklyCalendarActivity.this, NoteSummaryActivity.class);
					intent.putExtra("id", ((NoteItem) item).getId());
					startActivityForResult(intent, 51);
					break;
				case Common.ITEM_TASK:
					intent = new Intent(WeeklyCalendarActivity.this, TaskSummaryActivity.class);
					intent.putExtra("id", ((TaskItem) item).getIdString());
					startActivityForResult(intent, 51);
					break;
				}
			}
		};
	}

	/**
	 * The buttons of the monthly_additem_* popups: tag 0 adds a note, 1 an event and 2 a to-do on
	 * the touched day.
	 */
	public void onAdd(View v) {
		int tag = Integer.parseInt(v.getTag().toString());
		if (tag == 0)
			addItemHandler.sendEmptyMessage(42);
		else if (tag == 1)
			addItemHandler.sendEmptyMessage(41);
		else if (tag == 2)
			addItemHandler.sendEmptyMessage(43);
	}

	public boolean removeViewPopUp() {
		if (addItemView != null) {
			touch_view.removeView(addItemView);
			addItemView = null;
			return true;
		}
		return false;
	}

	/**
	 * Moves to the given date (lenient, so date may run past the month) and titles the screen
	 * with the span of its week.
	 */
	public void setCurrentDate(int month, int year, int date) {
		curCalendar.set(year, month, date, 0, 0);
		Calendar first = getFirstDayOfWeek(curCalendar);
		Calendar last = (Calendar) first.clone();
		last.add(Calendar.DATE, 6);
		String name = Common.getTitleTimeForAwesome(getApplicationContext(), first.getTimeInMillis(), last.getTimeInMillis());
		if (Configs.isWeekNum) {
			name = "W" + curCalendar.get(Calendar.WEEK_OF_YEAR) + ", " + name;
		}
		calendar_name.setText(name);
		calendar_name.setTextColor(Color.WHITE);
		getActionBar().setBackgroundDrawable(new ColorDrawable(settings.getThemeColor()));
		getActionBar().show();
	}

	/**
	 * The page of the week holding the given date: one row a day, from the week-start day.
	 */
	public View getCalendar(int month, int year, int date) {
		Calendar cal = Calendar.getInstance();
		cal.set(year, month, date, 0, 0);
		Calendar first = getFirstDayOfWeek(cal);

		LinearLayout page = new LinearLayout(this);
		page.setOrientation(LinearLayout.VERTICAL);
		Calendar today = Calendar.getInstance();
		List<List<BaseItem>> items = new ArrayList<List<BaseItem>>();
		List<WeeklyAdapter> adapters = new ArrayList<WeeklyAdapter>();
		for (int i = 0; i < 7; i++) {
			Calendar day = (Calendar) first.clone();
			day.add(Calendar.DATE, i);
			View row = getLayoutInflater().inflate(R.layout.weekly_day, page, false);
			TextView day_of_week = (TextView) row.findViewById(R.id.day_of_week);
			TextView day_date = (TextView) row.findViewById(R.id.day_date);
			day_of_week.setText(Common.getShortDayOfWeekString(day.get(Calendar.DAY_OF_WEEK)));
			day_date.setText(String.valueOf(day.get(Calendar.DATE)));
			if (day.get(Calendar.YEAR) == today.get(Calendar.YEAR)
					&& day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
				day_of_week.setTextColor(Color.RED);
				day_date.setTextColor(Color.RED);
			}
			// The adapter keeps the list, which getData fills later.
			List<BaseItem> dayItems = new ArrayList<BaseItem>();
			WeeklyAdapter adapter = new WeeklyAdapter(this, dayItems);
			ListView list_day = (ListView) row.findViewById(R.id.list_day);
			list_day.setAdapter(adapter);
			list_day.setOnItemClickListener(new WeeklyItemClickListener(dayItems));
			items.add(dayItems);
			adapters.add(adapter);
			page.addView(row);
		}
		getData(first, items, adapters);
		return page;
	}

	/**
	 * The first day of the week holding cal, at 00:00, from the week-start setting.
	 */
	private Calendar getFirstDayOfWeek(Calendar cal) {
		int startDayOfWeek = settings.getWeekStart();
		Calendar first = Calendar.getInstance();
		first.setTimeInMillis(cal.getTimeInMillis());
		first.set(Calendar.HOUR_OF_DAY, 0);
		first.set(Calendar.MINUTE, 0);
		first.set(Calendar.SECOND, 0);
		first.set(Calendar.MILLISECOND, 0);
		first.add(Calendar.DATE, -((first.get(Calendar.DAY_OF_WEEK) - startDayOfWeek + 7) % 7));
		return first;
	}

	/**
	 * Reads each day's events, notes and to-dos on a worker thread and fills the day lists on the
	 * UI thread, so getData must be called from the UI thread.
	 */
	public void getData(final Calendar first, final List<List<BaseItem>> items, final List<WeeklyAdapter> adapters) {
		final Handler handler = new Handler();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final List<List<BaseItem>> result = new ArrayList<List<BaseItem>>();
					for (int i = 0; i < items.size(); i++) {
						Calendar start = Calendar.getInstance();
						start.setTimeInMillis(first.getTimeInMillis());
						start.add(Calendar.DATE, i);
						Calendar end = Calendar.getInstance();
						end.setTimeInMillis(start.getTimeInMillis());
						end.add(Calendar.DATE, 1);
						List<TaskItem> tasks = mTaskManagement.readTask(start.getTimeInMillis(), end.getTimeInMillis());
						ArrayList<NoteItem> notes = noteManagement.readNoteItem(start, end);
						// readEventItems changes both its arguments, so it is read last.
						ArrayList<EventItem> events = CalendarAdaptor.readEventItems(getApplicationContext(), start, end);
						List<BaseItem> dayItems = new ArrayList<BaseItem>();
						dayItems.addAll(events);
						// readNoteItem skips a note of the day without content; the null check is only a guard.
						if (notes != null) {
							dayItems.addAll(notes);
						}
						dayItems.addAll(tasks);
						result.add(dayItems);
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							for (int i = 0; i < items.size(); i++) {
								items.get(i).clear();
								items.get(i).addAll(result.get(i));
								adapters.get(i).notifyDataSetChanged();
							}
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	private void setToday() {
		Time time = new Time(Time.getCurrentTimezone());
		time.setToNow();
		// Does nothing when today is already shown.
		if (time.year != curCalendar.get(Calendar.YEAR) || time.month != curCalendar.get(Calendar.MONTH)
				|| time.monthDay != curCalendar.get(Calendar.DATE)) {
			setCalendars(time.month, time.year, time.monthDay);
		}
	}
}
