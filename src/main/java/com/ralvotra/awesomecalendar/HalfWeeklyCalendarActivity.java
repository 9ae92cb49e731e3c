package com.ralvotra.awesomecalendar;

import android.content.Context;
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
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ralvotra.awesomecalendar.Animation.CalendarAnimation;
import com.ralvotra.awesomecalendar.BaseActivity.BaseActivity;
import com.ralvotra.awesomecalendar.Common.Common;
import com.ralvotra.awesomecalendar.Component.BaseItem;
import com.ralvotra.awesomecalendar.Component.CalendarAdaptor;
import com.ralvotra.awesomecalendar.Component.EventItem;
import com.ralvotra.awesomecalendar.Component.NoteItem;
import com.ralvotra.awesomecalendar.Component.TaskItem;
import com.ralvotra.awesomecalendar.DailyComponent.DailyItem;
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
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;

/**
 * The half-week view: the day view's all-day strip and timed grid over getViewNumber() day
 * columns, paging that many days a swipe. A Pro view: without Pro it opens the upgrade and closes.
 */
public class HalfWeeklyCalendarActivity extends BaseActivity {

	/**
	 * Day columns a page, and the days a swipe moves.
	 */
	private static final int VIEW_NUMBER = 3;

	private ViewFlipper all_day;
	private ViewFlipper calendar_day;
	private LinearLayout touch_view;
	private LinearLayout all_day_pop_up;
	private LinearLayout popup_view;
	private Button calendar_name;

	private LinearLayout popUpView = null;
	private LinearLayout popUpAllday = null;

	private int curMonth, curYear, curDate;
	private Calendar curCalendar;

	private HalfWeeklyListener halfWeeklyListener;
	public static Handler addItemHandler;
	public static Handler modifyItemHandler;
	public static int _heightPerHour;
	private ContentObserver cObserver;
	public Handler calendarHandler = new Handler();

	boolean leftOrRight = false;
	private long threSholdTime = -1;

	public Runnable afterAnimation = new Runnable() {

		@Override
		public void run() {
			// leftOrRight false means going back in time, so the new page slides in from the left.
			if (leftOrRight == false) {
				calendar_day.setInAnimation(CalendarAnimation
						.inFromLeftAnimation());
				calendar_day.setOutAnimation(CalendarAnimation
						.outToRightAnimation());
				all_day.setInAnimation(CalendarAnimation.inFromLeftAnimation());
				all_day.setOutAnimation(CalendarAnimation.outToRightAnimation());
				calendar_day.showNext();
				all_day.showNext();
			} else {
				calendar_day.setInAnimation(CalendarAnimation
						.inFromRightAnimation());
				calendar_day.setOutAnimation(CalendarAnimation
						.outToLeftAnimation());
				all_day.setInAnimation(CalendarAnimation.inFromRightAnimation());
				all_day.setOutAnimation(CalendarAnimation.outToLeftAnimation());
				calendar_day.showNext();
				all_day.showNext();
			}
			calendar_day.postDelayed(new Runnable() {
				@Override
				public void run() {
					calendar_day.getCurrentView().scrollBy(0, 0);
					calendar_day.getCurrentView().scrollTo(0, _heightPerHour * 8);
				}
			}, 100);
		}
	};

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
			return;
		}
		setContentView(R.layout.calendar_half_week);
		_heightPerHour = (int) getResources()
				.getDimension(R.dimen.daily_hour_height);
		curCalendar = Calendar.getInstance();
		curCalendar.setTimeZone(TimeZone.getDefault());
		curCalendar.setTime(new Date());

		curYear = getIntent().getIntExtra("year", curCalendar.get(Calendar.YEAR));
		curMonth = getIntent().getIntExtra("month", curCalendar.get(Calendar.MONTH));
		curDate = getIntent().getIntExtra("date", curCalendar.get(Calendar.DATE));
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

		curMonth = curCalendar.get(Calendar.MONTH);
		curYear = curCalendar.get(Calendar.YEAR);
		curDate = curCalendar.get(Calendar.DATE);
		setCalendars(curMonth, curYear, curDate);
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
					curMonth = curCalendar.get(Calendar.MONTH);
					curYear = curCalendar.get(Calendar.YEAR);
					curDate = curCalendar.get(Calendar.DATE);
					setCalendars(curMonth, curYear, curDate);
				}
			}
		};
		getContentResolver().registerContentObserver(CalendarContract.Events.CONTENT_URI,
				false, cObserver);
	}

	@Override
	public void updateView() {
		threSholdTime = System.currentTimeMillis();
		curMonth = curCalendar.get(Calendar.MONTH);
		curYear = curCalendar.get(Calendar.YEAR);
		curDate = curCalendar.get(Calendar.DATE);
		setCalendars(curMonth, curYear, curDate);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		this.menu = MenuSetting.settingMenu(getResources(), menu, 102);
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
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu tap while a popup is open only closes the popup.
		if (removeViewPopUp()) {
			return true;
		}
		long times = curCalendar.getTimeInMillis();

		Intent intent;
		switch (item.getItemId()) {
			case 101:
				pref.setIntPreference("double_tab", item.getItemId());
				intent = new Intent(this, DailyCalendarActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("calendar_view_change", times);
				startActivity(intent);
				finish();
				break;
			case 103:
				pref.setIntPreference("double_tab", item.getItemId());
				intent = new Intent(this, WeeklyCalendarActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("calendar_view_change", times);
				startActivity(intent);
				finish();
				break;
			case 105:
				intent = new Intent(this, ListCalendarActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("calendar_view_change", times);
				startActivity(intent);
				finish();
				break;
			case 104:
				MonthlyCalendarActivity.setCalendar(curCalendar.getTimeInMillis());
				finish();
				break;
			case 106:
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

		setCalendars(curCalendar.get(Calendar.MONTH),
				curCalendar.get(Calendar.YEAR),
				curCalendar.get(Calendar.DATE));
	}

	public void setCalendars(int month, int year, int date) {
		all_day.removeAllViews();
		calendar_day.removeAllViews();
		setCurrentDate(month, year, date);
		View[] calendarView = getCalendar(month, year, date);
		all_day.addView(calendarView[0]);
		calendar_day.addView(calendarView[1]);
		// Scrolls to 8 a.m. once the new ScrollView has been laid out.
		calendar_day.postDelayed(new Runnable() {
			@Override
			public void run() {
				calendar_day.getCurrentView().scrollBy(0, 0);
				calendar_day.getCurrentView().scrollTo(0, _heightPerHour * 8);
			}
		}, 100);
	}

	public void setListener() {
		touch_view.setClickable(true);
		touch_view.setOnTouchListener(halfWeeklyListener);
		touch_view.setOnLongClickListener(halfWeeklyListener);
		calendar_name.setOnClickListener(halfWeeklyListener);
	}

	public void setComponent() {
		all_day = (ViewFlipper) findViewById(R.id.all_day);
		calendar_day = (ViewFlipper) findViewById(R.id.calendar_day);
		touch_view = (LinearLayout) findViewById(R.id.touch_view);
		all_day_pop_up = (LinearLayout) findViewById(R.id.all_day_pop_up);
		popup_view = (LinearLayout) findViewById(R.id.popup_view);
		halfWeeklyListener = new HalfWeeklyListener(this, all_day, calendar_day, curCalendar, this);

		// These static handlers are replaced on each setComponent, so senders always reach the
		// most recently created instance.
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
				if (msg.what == 41) {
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

					startActivityForResult(intent, 41);
					removeViewPopUp();
				} else if (msg.what == 42) {
					Intent intent = new Intent(getApplicationContext(), NoteSummaryActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("year", cal.get(Calendar.YEAR));
					intent.putExtra("month", cal.get(Calendar.MONTH));
					intent.putExtra("day", cal.get(Calendar.DATE));

					startActivityForResult(intent, 42);
					removeViewPopUp();
				} else if (msg.what == 43) {
					Intent intent = new Intent(getApplicationContext(), TaskSummaryActivity.class);
					intent.putExtra("id", -1);
					intent.putExtra("accountName", accountName);
					intent.putExtra("due", cal.getTimeInMillis());
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, 43);
					removeViewPopUp();
				}
			}
		};

		modifyItemHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int itemCase = msg.what;
				// msg.obj must be the item class that matches msg.what (Note 42, Task 43, Event 41).
				BaseItem item = (BaseItem) msg.obj;
				switch (itemCase) {
				case 42:
					NoteItem noteItem = (NoteItem) item;
					Intent intent = new Intent(HalfWeeklyCalendarActivity.this, NoteSummaryActivity.class);
					intent.putExtra("id", noteItem.getId());
					startActivityForResult(intent, 51);
					break;
				case 43:
					TaskItem taskItem = (TaskItem) item;
					intent = new Intent(HalfWeeklyCalendarActivity.this, TaskSummaryActivity.class);
					intent.putExtra("id", taskItem.getIdString());
					startActivityForResult(intent, 51);
					break;
				case 41:
					EventItem eventItem = (EventItem) item;
					intent = new Intent(HalfWeeklyCalendarActivity.this, EventInfoActivity.class);
					intent.putExtra("key_event_id", eventItem.getEventId());
					intent.putExtra("key_start_millis", eventItem.getStartTimeInLong());
					intent.putExtra("key_end_millis", eventItem.getEndTimeInLong());
					intent.putExtra("key_event_color", eventItem.getColor());
					startActivityForResult(intent, 51);
					break;
				}
			}
		};
	}

	/**
	 * Moves the page to start at the given date (lenient, so date may run past the month) and
	 * titles it with the span of its days.
	 */
	public void setCurrentDate(int month, int year, int date) {
		curCalendar.set(year, month, date, 0, 0);
		Calendar last = Calendar.getInstance();
		last.setTimeInMillis(curCalendar.getTimeInMillis());
		last.add(Calendar.DATE, VIEW_NUMBER - 1);
		String name = Common.getTitleTimeForAwesome(getApplicationContext(), curCalendar.getTimeInMillis(), last.getTimeInMillis());

		if (Configs.isWeekNum) {
			int cur_week = curCalendar.get(Calendar.WEEK_OF_YEAR);
			name = "W" + cur_week + ", " + name;
		}
		calendar_name.setText(name);
		calendar_name.setTextColor(Color.WHITE);
		getActionBar().setBackgroundDrawable(new ColorDrawable(settings.getThemeColor()));
		getActionBar().show();
	}

	/**
	 * Returns the all-day page (day names over the all-day strip) at index 0 and the timed grid at
	 * index 1, for the getViewNumber() days from the given date.
	 */
	public View[] getCalendar(int month, int year, int date) {
		Calendar cal = Calendar.getInstance();
		cal.set(year, month, date, 0, 0);
		float density = getResources().getDisplayMetrics().density;
		int _width = getColumnWidth();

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

		// all-day strip: the ALL DAY label and one list a day
		FrameLayout allDay_layout = (FrameLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.daily_alldaylayout, null);
		allDay_layout.setMinimumHeight((int) (100 * density));
		LinearLayout allDay_text = (LinearLayout) allDay_layout.findViewById(R.id.layout_daylist);
		LinearLayout allDay_rect = (LinearLayout) allDay_layout.findViewById(R.id.layout_daylist_rect);
		LinearLayout daily_layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.daily_dayitem, allDay_text, false);
		daily_layout.setOrientation(LinearLayout.HORIZONTAL);
		DailyItem item = new DailyItem(getApplicationContext());
		item.setLayout(0, 2);
		daily_layout.addView(item.getTimeView());
		daily_layout.addView(item.getScheduleView());
		allDay_text.addView(daily_layout);

		LinearLayout allDay_columns = new LinearLayout(this);
		allDay_columns.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout[] allDay_lists = new LinearLayout[VIEW_NUMBER];
		for (int i = 0; i < VIEW_NUMBER; i++) {
			allDay_lists[i] = new LinearLayout(this);
			allDay_lists[i].setOrientation(LinearLayout.VERTICAL);
			allDay_lists[i].setLayoutParams(new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			// The whole strip height takes the long press that opens the add popup of that day.
			allDay_lists[i].setMinimumHeight((int) (100 * density));
			allDay_lists[i].setOnLongClickListener(new HalfWeeklyAllDayClickListener(-1, i, getColumnCalendar(cal, i)));
			allDay_columns.addView(allDay_lists[i]);
		}
		allDay_rect.addView(allDay_columns);

		ScrollView alldayScroll = new ScrollView(getApplicationContext());
		// The all-day strip is fixed at 60 dp while its content is at least 100 dp, so it scrolls.
		alldayScroll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int) (60 * density)));
		alldayScroll.addView(allDay_layout);
		allDay_page.addView(alldayScroll);

		// timed grid: 25 hour rows under one DailyRectView a day
		ScrollView view_scroll = new ScrollView(getApplicationContext());
		view_scroll.setLayoutParams(new ScrollView.LayoutParams(
				ScrollView.LayoutParams.FILL_PARENT,
				ScrollView.LayoutParams.WRAP_CONTENT));
		FrameLayout daily_view = (FrameLayout) LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.daily_daylayout, null, false);
		LinearLayout layout_daylist = (LinearLayout) daily_view
				.findViewById(R.id.layout_daylist);
		LinearLayout layout_daylist_rect = (LinearLayout) daily_view
				.findViewById(R.id.layout_daylist_rect);

		LinearLayout daily_view_text = new LinearLayout(this);
		daily_view_text.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		daily_view_text.setOrientation(LinearLayout.VERTICAL);
		// Hours 0 through 24; the first and last rows use the half-height layout.
		for (int i = 0; i < 25; i++) {
			item = new DailyItem(getApplicationContext());
			switch (i) {
			case 0:
				item.setLayout(i, 3);
				daily_layout = (LinearLayout) LayoutInflater.from(
						getApplicationContext()).inflate(
						R.layout.daily_dayitem_half, daily_view_text, false);
				break;
			case 24:
				item.setLayout(i, 4);
				daily_layout = (LinearLayout) LayoutInflater.from(
						getApplicationContext()).inflate(
						R.layout.daily_dayitem_half, daily_view_text, false);
				break;
			default:
				item.setLayout(i, 1);
				daily_layout = (LinearLayout) LayoutInflater.from(
						getApplicationContext()).inflate(
						R.layout.daily_dayitem, daily_view_text, false);
				break;
			}
			daily_layout.setOrientation(LinearLayout.HORIZONTAL);
			daily_layout.addView(item.getTimeView());
			daily_layout.addView(item.getScheduleView());
			daily_view_text.addView(daily_layout);
		}
		layout_daylist.addView(daily_view_text);

		DailyRectView[] view_DrawRects = new DailyRectView[VIEW_NUMBER];
		for (int i = 0; i < VIEW_NUMBER; i++) {
			view_DrawRects[i] = new DailyRectView(getApplicationContext());
			view_DrawRects[i].setLayoutParams(new LinearLayout.LayoutParams(
					0, _heightPerHour * 24, 1));
			// A left border on each column tells the days apart.
			view_DrawRects[i].setView(_width, _heightPerHour, true, getColumnCalendar(cal, i).getTimeInMillis(), false);
			layout_daylist_rect.addView(view_DrawRects[i]);
		}
		view_scroll.addView(daily_view);

		getData(cal, allDay_lists, view_DrawRects);

		View[] result = new View[2];
		result[0] = allDay_page;
		result[1] = view_scroll;
		return result;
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
									allDay_lists[i].addView(makeAllDayTextView(params, myItem, 41, i));
								}
								// readNoteItem gives null when a note of the day has no content.
								if (myNotes.get(i) != null) {
									for (NoteItem myItem : myNotes.get(i)) {
										allDay_lists[i].addView(makeAllDayTextView(params, myItem, 42, i));
									}
								}
								for (TaskItem myItem : myTasks.get(i)) {
									allDay_lists[i].addView(makeAllDayTextView(params, myItem, 43, i));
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
	 * Shows the add popup over the touched column at the touched hour.
	 */
	public void addViewForAddEvent(int pos_y, int hour, int column) {
		if (popUpView != null) {
			removeViewPopUp();
		}
		int _width = getColumnWidth();
		LinearLayout linearLayout = new LinearLayout(getApplicationContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				_width,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Places the popup 50 px above the touched position, over the touched column.
		params.setMargins(_heightPerHour + column * _width, pos_y - 50, 0, 0);
		linearLayout.setLayoutParams(params);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setBackgroundResource(R.drawable.pop_up_add);

		Time timeObject = new Time();
		timeObject.setToNow();
		timeObject.hour = hour;
		timeObject.minute = 0;
		TextView text = new TextView(getApplicationContext());
		text.setPadding(5, 10, 5, 10);
		text.setTextColor(Color.rgb(0, 161, 233));
		text.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		text.setGravity(Gravity.CENTER);
		text.setTextSize(12);
		text.setText(Common.getTimeFromDateFormat(getApplicationContext(), new Date(timeObject.toMillis(true))));
		text.setOnClickListener(new HalfWeeklyEventClickListener(column, hour, curCalendar));
		linearLayout.addView(text);
		popUpView = linearLayout;
		popup_view.addView(popUpView);
	}

	/**
	 * Shows Note, Event and Todo over the all-day column of the long-pressed day.
	 */
	public void addViewForAllDayPopUp(int column) {
		if (popUpAllday != null) {
			removeViewPopUp();
		}
		int _width = getColumnWidth();
		Calendar day = getColumnCalendar(curCalendar, column);

		LinearLayout linearLayout = new LinearLayout(getApplicationContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				_width,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(_heightPerHour + column * _width, 0, 0, 0);
		linearLayout.setLayoutParams(params);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setBackgroundResource(R.drawable.pop_up_add);

		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		TextView text[] = new TextView[3];
		for (int i = 0; i < 3; i++) {
			text[i] = new TextView(getApplicationContext());
			text[i].setPadding(5, 10, 5, 10);
			text[i].setTextColor(Color.rgb(0, 161, 233));
			text[i].setLayoutParams(params);
			text[i].setGravity(Gravity.CENTER);
			linearLayout.addView(text[i]);
		}
		text[0].setText("Note");
		text[1].setText("Event");
		text[2].setText("Todo");

		text[0].setOnClickListener(new HalfWeeklyAllDayClickListener(42, column, day));
		text[1].setOnClickListener(new HalfWeeklyAllDayClickListener(41, column, day));
		text[2].setOnClickListener(new HalfWeeklyAllDayClickListener(43, column, day));
		popUpAllday = linearLayout;
		all_day_pop_up.addView(popUpAllday);
	}

	public boolean removeViewPopUp() {
		// At most one popup is closed per call; the return value tells whether a tap or key was
		// used up.
		return removeViewForAddEvent() || removeViewForAllDayPopUp();
	}

	public boolean removeViewForAddEvent() {
		if (popUpView != null) {
			popup_view.removeView(popUpView);
			popUpView = null;
			return true;
		}
		return false;
	}

	public boolean removeViewForAllDayPopUp() {
		if (popUpAllday != null) {
			all_day_pop_up.removeView(popUpAllday);
			popUpAllday = null;
			return true;
		}
		return false;
	}

	//for Event, Task, Note
	private View makeAllDayTextView(LinearLayout.LayoutParams params, BaseItem myItem, int type, int column) {
		float density = getResources().getDisplayMetrics().density;
		int padding = (int) (2 * density);
		LinearLayout text_layout = new LinearLayout(getApplicationContext());
		text_layout.setLayoutParams(params);
		text_layout.setPadding(padding, padding, padding, padding);
		TextView text = new TextView(getApplicationContext());
		text.setLayoutParams(params);
		text.setText(myItem.getTitle());
		text.setPadding(padding, padding, padding, padding);
		text.setSingleLine(true);

		// type must match the item's class (41 Event, 42 Note, 43 Task).
		switch (type) {
		case 41:
			text.setBackgroundColor(((EventItem) myItem).getColor());
			text.setTextColor(Color.WHITE);
			break;
		case 42:
			text.setBackgroundResource(R.drawable.border_note);
			text.setTextColor(getResources().getColor(R.color.note_color));
			if (((NoteItem) myItem).isPastEvent() && Configs.isFadeOut) {
				text.setAlpha(0.23529412f);
			}
			break;
		case 43:
			text.setBackgroundResource(R.drawable.border_task);
			text.setTextColor(getResources().getColor(R.color.todo_color));
			if (((TaskItem) myItem).isPastEvent() && Configs.isFadeOut)
				text.setAlpha(0.23529412f);
			if (((TaskItem) myItem).getStatus().equals("completed")) {
				text.setText("✓" + text.getText());
				text.setAlpha(0.3f);
			}
			break;
		}
		text_layout.addView(text);
		text_layout.setOnClickListener(new HalfWeeklyItemListener(myItem, type));
		text_layout.setOnLongClickListener(new HalfWeeklyAllDayClickListener(-1, column, curCalendar));
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimensionPixelSize(R.dimen.font_size_3));
		return text_layout;
	}

	/**
	 * Reads the half-open range from the start of cal to the same time one day later.
	 */
	private List<TaskItem> initTaskItems(Calendar cal) {
		Calendar end = Calendar.getInstance();
		end.setTimeInMillis(cal.getTimeInMillis());
		end.add(Calendar.DATE, 1);
		return mTaskManagement.readTask(cal.getTimeInMillis(), end.getTimeInMillis());
	}

	private ArrayList<NoteItem> initNoteItems(Calendar cal) {
		Calendar end = Calendar.getInstance();
		end.setTimeInMillis(cal.getTimeInMillis());
		end.add(Calendar.DATE, 1);
		return noteManagement.readNoteItem(cal, end);
	}

	/**
	 * Index 0 holds the day's all-day events and index 1 its timed events, as in the day view.
	 */
	private ArrayList<ArrayList<EventItem>> initEventItems(Context ctx, Calendar cal) throws JSONException {
		ArrayList<EventItem> myEvent = new ArrayList<EventItem>();
		ArrayList<EventItem> allDay = new ArrayList<EventItem>();
		Calendar end = Calendar.getInstance();
		end.setTimeInMillis(cal.getTimeInMillis());
		end.add(Calendar.DATE, 1);
		ArrayList<EventItem> items = CalendarAdaptor.readEventItems(ctx, cal, end);
		Time time = new Time();
		time.setToNow();
		for (EventItem item : items) {
			if (item.isAllday() == true) {
				Calendar endCalendar = Calendar.getInstance();
				endCalendar.setTimeInMillis(item.getEndTimeInLong());
				// readEventItems moved end back one minute, into the shown day, so an all-day
				// event is kept if it ends on the shown day or later.
				if (Time.getJulianDay(endCalendar.getTimeInMillis(), time.gmtoff) >= Time.getJulianDay(end.getTimeInMillis(), time.gmtoff)) {
					allDay.add(item);
				}
			} else {
				myEvent.add(item);
			}
		}
		ArrayList<ArrayList<EventItem>> result = new ArrayList<ArrayList<EventItem>>();
		result.add(allDay);
		result.add(myEvent);
		return result;
	}

	private void setToday() {
		Time time = new Time(Time.getCurrentTimezone());
		time.setToNow();
		int year = time.year;
		int monthOfYear = time.month;
		int dayOfMonth = time.monthDay;
		int curMonth = curCalendar.get(Calendar.MONTH);
		int curYear = curCalendar.get(Calendar.YEAR);
		int curDate = curCalendar.get(Calendar.DATE);
		// Does nothing when the page already starts today.
		if (year != curYear || monthOfYear != curMonth || dayOfMonth != curDate) {
			leftOrRight = (year > curYear) || (year == curYear && monthOfYear > curMonth) || (year == curYear && monthOfYear == curMonth && dayOfMonth > curDate);
			setCurrentDate(monthOfYear, year, dayOfMonth);
			calendar_day.removeAllViews();
			all_day.removeAllViews();
			View[] calendar_view = getCalendar(monthOfYear, year, dayOfMonth);
			calendar_day.addView(calendar_view[1]);
			all_day.addView(calendar_view[0]);
			calendarHandler.post(afterAnimation);
		}
	}
}
