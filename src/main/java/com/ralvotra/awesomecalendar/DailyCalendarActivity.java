/*
 * Shows one day of the calendar: a strip of all-day items on top and a scrollable 24-hour grid
 * below, each held as the single child of a ViewFlipper. onCreate works out the day from intent
 * extras, wires views and listeners, then calls setCalendars, which rebuilds both panes through
 * getCalendar; getCalendar builds empty view trees and hands them to getData, which reads events,
 * notes and tasks on a worker thread and posts the filling back to the main thread. The static
 * handlers addItemHandler and modifyItemHandler take requests to create or open items, and
 * curCalendar is updated in place as the displayed day. A content observer on calendar events
 * redraws at most once per 10 seconds, and the two pop-up fields are cleared by the back key, any
 * menu selection and onResume.
 */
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
import android.text.format.DateUtils;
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

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ralvotra.awesomecalendar.Animation.CalendarAnimation;
import com.ralvotra.awesomecalendar.BaseActivity.BaseActivity;
import com.ralvotra.awesomecalendar.Common.Common;
import com.ralvotra.awesomecalendar.Component.BaseItem;
import com.ralvotra.awesomecalendar.Component.CalendarAdaptor;
import com.ralvotra.awesomecalendar.Component.EventItem;
import com.ralvotra.awesomecalendar.Component.NoteItem;
import com.ralvotra.awesomecalendar.Component.TaskItem;
import com.ralvotra.awesomecalendar.DailyComponent.DailyAllDayClickListener;
import com.ralvotra.awesomecalendar.DailyComponent.DailyEventClickListener;
import com.ralvotra.awesomecalendar.DailyComponent.DailyItem;
import com.ralvotra.awesomecalendar.DailyComponent.DailyItemListener;
import com.ralvotra.awesomecalendar.DailyComponent.DailyListener;
import com.ralvotra.awesomecalendar.DailyComponent.DailyRectView;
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
 * Uses pref, settings, menu, accountName, mTaskManagement and noteManagement, none declared in
 * this class, so they come from BaseActivity.
 */
public class DailyCalendarActivity extends BaseActivity {

	/**
	 * all_day holds the all-day pane and calendar_day the timed grid; setCalendars and setToday
	 * remove every child and add a fresh one, so each holds one view after a redraw.
	 */
	protected ViewFlipper all_day;
	protected ViewFlipper calendar_day;
	/**
	 * Receives raw touches and long clicks, all routed to dailyListener by setListener.
	 */
	protected LinearLayout touch_view;
	/**
	 * Containers that host the all-day pop-up and the add-event time bar.
	 */
	protected LinearLayout all_day_pop_up;
	protected LinearLayout popup_view;
	protected Button calendar_name;

	/**
	 * The pop-ups currently shown, or null when none is shown; the remove methods test these for
	 * null to report whether anything was closed.
	 */
	protected LinearLayout popUpView = null;
	protected LinearLayout popUpAllday = null;

	/**
	 * Mirror curCalendar's fields with the month zero-based as in Calendar.MONTH; they are
	 * refreshed from curCalendar before every redraw.
	 */
	private int curMonth, curYear, curDate;
	/**
	 * The displayed day; it is also passed to DailyListener and DailyEventClickListener, and
	 * setCurrentDate and addItemHandler change it in place.
	 */
	protected Calendar curCalendar;
	private AdView adView;


	private DailyListener dailyListener;
	/**
	 * Static, so they can be reached without a reference to this activity; setComponent assigns
	 * them, and each newly created instance replaces the previous ones.
	 */
	public static Handler addItemHandler;
	public static Handler modifyItemHandler;
	/**
	 * Pixel height of one hour row, read from R.dimen.daily_hour_height; scrolling to
	 * _heightPerHour * 8 moves eight rows down, e.g. 60 px rows give an offset of 480 px.
	 */
	public static int _heightPerHour;
	private ContentObserver cObserver;
	/**
	 * Created in a field initializer, so it posts to the main thread the activity is built on;
	 * setToday posts afterAnimation through it.
	 */
	public Handler calendarHandler = new Handler();

	/**
	 * Direction for afterAnimation: false slides the new day in from the left, true from the
	 * right; setToday sets it to true when today lies after the displayed day.
	 */
	public boolean leftOrRight = false;
	/**
	 * Time in millis of the last redraw; the initial -1 lets the first content change through the
	 * 10-second check.
	 */
	private long threSholdTime = -1;
	
	/**
	 * Sets both flippers' in/out animations for the current direction, flips both with showNext,
	 * then scrolls the grid.
	 */
	public Runnable afterAnimation = new Runnable() {

		@Override
		public void run() {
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
			// After a 100 ms delay, scrolls the flipper's current child, the ScrollView built by
			// getCalendar, eight hour rows down.
			calendar_day.postDelayed(new Runnable() {
				@Override
				public void run() {
					calendar_day.getCurrentView().scrollBy(0, 0);
					calendar_day.getCurrentView().scrollTo(0,
							_heightPerHour * 8);
				}
			}, 100);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_day);
		addAdView();
		_heightPerHour = (int) getResources()
				.getDimension(R.dimen.daily_hour_height);
		curCalendar = Calendar.getInstance();
		curCalendar.setTimeZone(TimeZone.getDefault());
		curCalendar.setTime(new Date());

		// Missing extras default to today's fields; month is zero-based, so 0 means January.
		curYear = getIntent().getIntExtra("year", curCalendar.get(Calendar.YEAR));
		curMonth = getIntent().getIntExtra("month", curCalendar.get(Calendar.MONTH));
		curDate = getIntent().getIntExtra("date", curCalendar.get(Calendar.DATE));
		curCalendar.set(curYear, curMonth, curDate);

		// When another view sends calendar_view_change, those millis replace the year, month and
		// date read above.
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
		
		// setComponent must run before setListener, which attaches dailyListener and touch_view
		// created there; calendar_name must already be set above.
		setComponent();
		setListener();

		// Reloaded because the calendar_view_change millis may have moved curCalendar to another
		// day.
		curMonth = curCalendar.get(Calendar.MONTH);
		curYear = curCalendar.get(Calendar.YEAR);
		curDate = curCalendar.get(Calendar.DATE);
		setCalendars(curMonth, curYear, curDate);
		// Its Handler is created on the main thread, so onChange runs there and may touch views.
		cObserver = new ContentObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange) {
				// The one-argument form delegates, so both callbacks share the throttle below.
				onChange(selfChange, null);
			}

			@Override
			public void onChange(boolean selfChange, Uri uri) {
				long curTime = System.currentTimeMillis();

				// Throttle: with threSholdTime at -1 a change at t=0 redraws, one at t=4000 is
				// dropped and never replayed, and one at t=10500 redraws again.
				if (curTime - threSholdTime >= 10000) {
					threSholdTime = curTime;
					curMonth = curCalendar.get(Calendar.MONTH);
					curYear = curCalendar.get(Calendar.YEAR);
					curDate = curCalendar.get(Calendar.DATE);
					setCalendars(curMonth, curYear, curDate);

				}
			}
		};
		// With notifyForDescendants false, changes reported for URIs below Events.CONTENT_URI do
		// not reach this observer; onDestroy unregisters it.
		getContentResolver().registerContentObserver(CalendarContract.Events.CONTENT_URI,
				false, cObserver);

	}
	
	/**
	 * Pro builds hide the ad layout; other builds add a banner unless Configs.isAmazon is set, in
	 * which case the layout stays visible but empty.
	 */
	private void addAdView(){
		LinearLayout layout_ad = (LinearLayout)findViewById(R.id.layout_ad);
		if( !Configs.isPro){
			if( !(Configs.isAmazon) ){
				adView = new AdView(this);
				adView.setAdUnitId("YOUR_AD_UNIT_ID");  
				adView.setAdSize( AdSize.BANNER);
				layout_ad.addView(adView);
				AdRequest adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);

			}
		}else{
			layout_ad.setVisibility(View.GONE);
		}
	}

	@Override
	public void updateView() {
		long curTime = System.currentTimeMillis();

		threSholdTime = curTime;
		curMonth = curCalendar.get(Calendar.MONTH);
		curYear = curCalendar.get(Calendar.YEAR);
		curDate = curCalendar.get(Calendar.DATE);
		setCalendars(curMonth, curYear, curDate);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// The menu built by MenuSetting is kept in the inherited menu field before being passed
		// on.
		this.menu = MenuSetting.settingMenu(getResources(), menu, MenuSetting.ID_DAY);
		return super.onCreateOptionsMenu(this.menu);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Closes any pop-up left open before the activity went to the background.
		removeViewPopUp();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.getContentResolver().unregisterContentObserver(cObserver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open pop-up and returns without calling super, so that press does
		// not leave the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (removeViewPopUp()) {
				return false;
			}
			// Hands the displayed day to MonthlyCalendarActivity before the back key is passed on.
			MonthlyCalendarActivity.setCalendar(curCalendar.getTimeInMillis());
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any selection while a pop-up is open only closes the pop-up.
		if (removeViewPopUp()) {
			return true;
		}
		long times = curCalendar.getTimeInMillis();

		Intent intent;
		switch (item.getItemId()) {
			case MenuSetting.ID_AGENDA:
				// Only the agenda and half-week choices store the chosen item id in the double_tab
				// preference.
				pref.setIntPreference("double_tab", item.getItemId());
				intent = new Intent(this, WeeklyCalendarActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Every switch passes the displayed day as calendar_view_change, which onCreate of
				// the target reads the same way this class does.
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
				// Unlike the other views, no intent is started; the day goes to
				// MonthlyCalendarActivity statically and this activity finishes.
				MonthlyCalendarActivity.setCalendar(curCalendar.getTimeInMillis());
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
		
		// Rebuilt because getCalendar sizes the grid from the current display width, which a
		// rotation changes.
		setCalendars(curCalendar.get(Calendar.MONTH),
				curCalendar.get(Calendar.YEAR),
				curCalendar.get(Calendar.DATE));
	}

	/**
	 * Each call discards both panes, resets the title and curCalendar through setCurrentDate,
	 * builds new panes and starts a new background fetch in getData.
	 */
	public void setCalendars(int month, int year, int date) {
		all_day.removeAllViews();
		calendar_day.removeAllViews();
		setCurrentDate(month, year, date);
		// Index 0 is the all-day pane and index 1 the timed grid, as getCalendar returns them.
		View[] calendarView = getCalendar(month, year, date);
		// The timed grid is set hidden; the flipper makes it visible as its only child.
		calendarView[1].setVisibility(View.INVISIBLE);
		all_day.addView(calendarView[0]);
		calendar_day.addView(calendarView[1]);
		// Same 100 ms delayed scroll as afterAnimation, bringing the grid eight hour rows down.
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
		touch_view.setOnTouchListener(dailyListener);
		touch_view.setOnLongClickListener(dailyListener);
		calendar_name.setOnClickListener(dailyListener);
		// The upper area and each all-day item use DailyAllDayClickListener with -1 for long
		// presses, while the pop-up buttons pass an item type.
		this.findViewById(R.id.upper).setOnLongClickListener(new DailyAllDayClickListener(-1));
	}

	public void setComponent() {
		all_day = (ViewFlipper) findViewById(R.id.all_day);
		calendar_day = (ViewFlipper) findViewById(R.id.calendar_day);
		touch_view = (LinearLayout) findViewById(R.id.touch_view);
		all_day_pop_up = (LinearLayout) findViewById(R.id.all_day_pop_up);
		popup_view = (LinearLayout) findViewById(R.id.popup_view);
		// DailyListener gets both flippers and curCalendar, so it acts on the same objects this
		// activity redraws.
		dailyListener = new DailyListener(all_day, calendar_day, curCalendar, this);

		addItemHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A Calendar in msg.obj means a timed slot: its hour and minute go into
				// curCalendar and the event lasts one hour, e.g. 14:30 gives 14:30 to 15:30; null
				// means an all-day event lasting 24 hours.
				if( msg.what == Common.ITEM_EVENT ){
					/*
					 * call EditEvent
					 */
					Intent intent = new Intent(DailyCalendarActivity.this, EditEventActivity.class);
					intent.putExtra("year", curCalendar.get(Calendar.YEAR));
					intent.putExtra("month", curCalendar.get(Calendar.MONTH));
					intent.putExtra("day", curCalendar.get(Calendar.DATE));
					if( msg.obj != null ) {
						Calendar cal = (Calendar) msg.obj;
						// These writes stay in curCalendar until setCurrentDate sets hour and
						// minute back to zero on the next redraw.
						curCalendar.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY));
						curCalendar.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));
						intent.putExtra("endTime", curCalendar.getTimeInMillis() + 1000L*60*60);
					}else{
						intent.putExtra("allDay", true);
						intent.putExtra("endTime", curCalendar.getTimeInMillis() + 1000L*60*60*24);
					}
					intent.putExtra("beginTime", curCalendar.getTimeInMillis());

					startActivityForResult(intent, Common.ITEM_EVENT);
					removeViewPopUp();
				} else if( msg.what == Common.ITEM_NOTE){
					/**
					 * call NoteSummary
					 */
					Intent intent = new Intent(getApplicationContext(), NoteSummaryActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("year", curCalendar.get(Calendar.YEAR));
					intent.putExtra("month", curCalendar.get(Calendar.MONTH));
					intent.putExtra("day", curCalendar.get(Calendar.DATE));

					startActivityForResult(intent, Common.ITEM_NOTE);
					removeViewPopUp();
				} else if( msg.what == Common.ITEM_TASK){
					Intent intent = new Intent(getApplicationContext(), TaskSummaryActivity.class);
					intent.putExtra("id", -1);
					intent.putExtra("accountName", accountName);
					// The due time is whatever time curCalendar holds at that moment, midnight
					// unless an event slot changed it.
					intent.putExtra("due", curCalendar.getTimeInMillis());
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, Common.ITEM_TASK);
					removeViewPopUp();
				} else if(msg.what == 1) {
					addViewForAllDayPopUp();
				}
			}
		};

		// Opens an existing item chosen by msg.what, casting msg.obj to the matching item class;
		// all three paths use request code 51.
		modifyItemHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int itemCase = msg.what;
				BaseItem item = (BaseItem)msg.obj;
				switch( itemCase ){
				case Common.ITEM_NOTE:
					NoteItem noteItem = (NoteItem)item;
					Intent intent = new Intent(DailyCalendarActivity.this, NoteSummaryActivity.class);
					intent.putExtra("id", noteItem.getId());
					startActivityForResult(intent, 51);
					break;
				case Common.ITEM_TASK:
					TaskItem taskItem = (TaskItem)item;
					intent = new Intent(DailyCalendarActivity.this, TaskSummaryActivity.class);
					// Tasks are identified by getIdString, notes by getId and events by
					// getEventId.
					intent.putExtra("id", taskItem.getIdString());
					startActivityForResult(intent, 51);
					break;
				case Common.ITEM_EVENT:
					EventItem eventItem = (EventItem)item;

					Calendar cal = Calendar.getInstance();
					cal.setTimeInMillis(eventItem.getStartTimeInLong());
					intent = new Intent(DailyCalendarActivity.this, EventInfoActivity.class);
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

	public void setCurrentDate(int month, int year, int date) {
		// Sets hour and minute to zero; seconds and milliseconds keep whatever they held before.
		curCalendar.set(year, month, date, 0, 0);
		String name = Common.getTitleTimeForAwesome(getApplicationContext(), curCalendar.getTimeInMillis(), true)+ " " + DateUtils.formatDateTime(getApplicationContext(), curCalendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_WEEKDAY);

		// With week numbers on, the title gets a prefix such as "W23, " from WEEK_OF_YEAR of the
		// new date.
		if(Configs.isWeekNum){
			int cur_week = curCalendar.get(Calendar.WEEK_OF_YEAR);
			name = "W" + cur_week +  ", " + name;
		}
		calendar_name.setText(name);
		calendar_name.setTextColor(Color.WHITE);
		// The action bar takes the theme colour from settings on every redraw, so a changed theme
		// shows on the next call.
		getActionBar().setBackgroundDrawable(new ColorDrawable(settings.getThemeColor()));
		getActionBar().show();
	}

		
	/**
	 * Builds both panes for one day and returns them unfilled; items arrive later through getData.
	 */
	public View[] getCalendar(int month, int year, int date) {

		FrameLayout daily_view;
		FrameLayout allDay_layout = (FrameLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.daily_alldaylayout, null);
		// The all-day content is at least 100 dp tall, while its scroll window below is 60 dp, so
		// longer lists scroll.
		allDay_layout.setMinimumHeight((int)(100*this.getResources().getDisplayMetrics().density));
		LinearLayout allDay_text = (LinearLayout) allDay_layout.findViewById(R.id.layout_daylist);
		LinearLayout allDay_list = (LinearLayout) allDay_layout.findViewById(R.id.layout_daylist_rect);
		int _heightPerHour = (int) getResources()
				.getDimension(R.dimen.daily_hour_height);
		int _width;

		ScrollView view_scroll = new ScrollView(getApplicationContext()) {
		};
		LinearLayout daily_layout;
		LinearLayout daily_view_text;
		DailyItem item;
		DailyRectView view_DrawRect;
		
		view_scroll.setLayoutParams(new ScrollView.LayoutParams(
				ScrollView.LayoutParams.FILL_PARENT,
				ScrollView.LayoutParams.WRAP_CONTENT));

		daily_view = new FrameLayout(getApplicationContext());
		daily_view.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));

		daily_view = (FrameLayout) LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.daily_daylayout, null, false);

		LinearLayout layout_daylist = (LinearLayout) daily_view
				.findViewById(R.id.layout_daylist);
		LinearLayout layout_daylist_rect = (LinearLayout) daily_view
				.findViewById(R.id.layout_daylist_rect);
		// Midnight of the requested day, used as the start of every range read in getData and as
		// the grid's time origin.
		Calendar cal = Calendar.getInstance();
		cal.set(year, month, date, 0, 0);

		daily_view_text = new LinearLayout(this);
		daily_view_text.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		daily_view_text.setOrientation(LinearLayout.VERTICAL);

		daily_layout = new LinearLayout(this);
		daily_layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.daily_dayitem, daily_view_text, false);
		daily_layout.setOrientation(LinearLayout.HORIZONTAL);

		// The all-day pane gets a single TYPE_ALL row for its label column.
		item = new DailyItem(getApplicationContext());
		item.setLayout(0, DailyItem.TYPE_ALL);
		daily_layout.addView(item.getTimeView());
		daily_layout.addView(item.getScheduleView());
		allDay_text.addView(daily_layout);
		_heightPerHour = (int) getResources().getDimension(
				R.dimen.daily_hour_height);
		// Drawing width for the grid: the screen width minus one hour-height, e.g. 1080 px wide
		// with 120 px hours gives 960 px.
		_width = getResources().getDisplayMetrics().widthPixels - _heightPerHour;

		// Row 0 and row 24 use the half-height layout as TYPE_TOP and TYPE_BOTTOM; rows 1 to 23
		// are full TYPE_HOUR rows.
		for (int i = 0; i < 25; i++) {
			daily_layout = new LinearLayout(getApplicationContext());
			item = new DailyItem(getApplicationContext());

			switch (i) {
			case 0:
				item.setLayout(i, DailyItem.TYPE_TOP);
				daily_layout = (LinearLayout) LayoutInflater.from(
						getApplicationContext()).inflate(
						R.layout.daily_dayitem_half, daily_view_text, false);

				break;
			case 24:
				item.setLayout(i, DailyItem.TYPE_BOTTOM);
				daily_layout = (LinearLayout) LayoutInflater.from(
						getApplicationContext()).inflate(
						R.layout.daily_dayitem_half, daily_view_text, false);
				break;

			default:
				item.setLayout(i, DailyItem.TYPE_HOUR);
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

		// Zero width with weight 6 lets the layout weight set its width; its height covers 24 hour
		// rows.
		view_DrawRect = new DailyRectView(getApplicationContext());
		view_DrawRect.setLayoutParams(new LinearLayout.LayoutParams(
				0,
				_heightPerHour * 24,
				6));
		layout_daylist_rect.addView(view_DrawRect);
		view_scroll.setLayoutParams(new ScrollView.LayoutParams(
				ScrollView.LayoutParams.FILL_PARENT,
				ScrollView.LayoutParams.WRAP_CONTENT));

		view_scroll.addView(daily_view);
		// The tag lets holders of the ScrollView, such as the flipper, reach the DailyRectView
		// drawn inside it.
		view_scroll.setTag(view_DrawRect);
		view_DrawRect.setView(_width, _heightPerHour, false, cal.getTimeInMillis(), true);

		/*
		 * 어짜피 3개를 fetch하므로 그냥 한방에 3개 다 data 가져오도록 설
		 */
		
		getData(cal, allDay_list, view_DrawRect);
		

		ScrollView alldayScroll = new ScrollView(getApplicationContext()) {
		};
		ScrollView.LayoutParams alldayParams = new ScrollView.LayoutParams(ScrollView.LayoutParams.FILL_PARENT, (int)(60*getResources().getDisplayMetrics().density));
		alldayScroll.setLayoutParams(alldayParams);
		alldayScroll.addView(allDay_layout);
		allDay_layout.setOnLongClickListener(new DailyAllDayClickListener(-1));
		// The order, all-day first and grid second, is what setCalendars and setToday rely on.
		View[] result = new View[2];
		result[0] = alldayScroll;
		result[1] = view_scroll;
		return result;
	}

	/**
	 * The handler is created on the calling main thread, so the worker's results are applied
	 * there; the views are filled even if a later redraw has already removed them from the
	 * flippers.
	 */
	public void getData(final Calendar cal, final LinearLayout allDay_list, final DailyRectView view_DrawRect){
		final Handler handler = new Handler();
		Thread thread = new Thread( new Runnable() {
			@Override
			public void run() { //데이터 fetch. event, task, note 불러오고 parsing
				try {
					// Data reads run off the main thread; only the view work inside uiSetting
					// touches widgets.
					final ArrayList<ArrayList<EventItem>> myEvent = initEventItems(getApplicationContext(), cal);
					final ArrayList<NoteItem> myNote = initNoteItems(cal);
					final List<TaskItem> myTask = initTaskItems(cal);

					Runnable uiSetting = new Runnable() { //ui 처리
						@Override
						public void run() {
							// Index 1 holds timed events for the grid and index 0 the all-day
							// events for the strip.
							view_DrawRect.setRect(myEvent.get(1));
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							LinearLayout text_layout;
							ArrayList<EventItem> items;
							ArrayList<NoteItem> items2;
							List<TaskItem> items3;

							if( myEvent.get(0) != null ){
								items = myEvent.get(0);
								for(EventItem myItem : items){
									// Null entries are skipped, since makeAllDayTextView returns
									// null for them.
									if( myItem == null ) continue;
									text_layout = (LinearLayout)makeAllDayTextView(params, myItem, Common.ITEM_EVENT);
									allDay_list.addView(text_layout);
								}
							}
							if( myNote.size() != 0 ){
								items2 = myNote;
								for(NoteItem myItem : items2){
									text_layout = (LinearLayout)makeAllDayTextView(params, myItem, Common.ITEM_NOTE);
									allDay_list.addView(text_layout);
								}
							}
							if( myTask.size() != 0 ){
								items3 = myTask;
								for(TaskItem myItem : items3){
									text_layout = (LinearLayout)makeAllDayTextView(params, myItem, Common.ITEM_TASK);
									allDay_list.addView(text_layout);
								}
							}
						};
					};
					handler.post(uiSetting);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			};
		});
		thread.start();
		
	}
	
	/**
	 * Shows a bar of six start times in 5-minute steps from time:minute, e.g. 9 and 30 give 9:30
	 * through 9:55.
	 */
	public void addViewForAddEvent(int pos_y, int time, int minute) {
		if (popUpView != null) {
			removeViewPopUp();
		}
		LinearLayout linearLayout = new LinearLayout(getApplicationContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The bar's top sits 50 px above the touched position.
		params.setMargins(0, pos_y - 50, 0, 0);
		linearLayout.setLayoutParams(params);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setBackgroundResource(R.drawable.pop_up_add);

		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		TextView text[] = new TextView[6];
		Date date = new Date();
		Time timeObject = new Time();
		timeObject.setToNow();
		timeObject.hour = time;
		timeObject.minute = minute;
		for (int i = 0; i < 6; i++) {
			text[i] = new TextView(getApplicationContext());
			text[i].setPadding(5, 10, 5, 10);
			text[i].setTextColor(Color.rgb(0,161,233));
			text[i].setLayoutParams(params);
			text[i].setGravity(Gravity.CENTER);
			text[i].setTextSize(12);
			timeObject.minute = i * 5 + minute;
			// Time.toMillis normalizes minute overflow, so 9 with minute 40 shows 10:05 last,
			// while the listener still gets the raw 65.
			date.setTime(timeObject.toMillis(true));

			text[i].setText(Common.getTimeFromDateFormat(getApplicationContext(), date));
			text[i].setOnClickListener(new DailyEventClickListener(time, i * 5
					+ minute, curCalendar));
			linearLayout.addView(text[i]);
		}
		popUpView = linearLayout;
		popup_view.addView(popUpView);
	}

	public void addViewForAllDayPopUp() {
		if (popUpAllday != null) {
			removeViewPopUp();
		}

		LinearLayout linearLayout = new LinearLayout(getApplicationContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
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
			text[i].setTextColor(Color.rgb(0,161,233));
			text[i].setLayoutParams(params);
			text[i].setGravity(Gravity.CENTER);

			linearLayout.addView(text[i]);
		}
		text[0].setText("Note");
		text[1].setText("Event");
		text[2].setText("Todo");
		
		text[0].setOnClickListener(new DailyAllDayClickListener(Common.ITEM_NOTE));
		text[1].setOnClickListener(new DailyAllDayClickListener(Common.ITEM_EVENT));
		text[2].setOnClickListener(new DailyAllDayClickListener(Common.ITEM_TASK));
		popUpAllday = linearLayout;
		all_day_pop_up.addView(popUpAllday);
	}

	public boolean removeViewPopUp() {
		// Short-circuits: if the add-event bar was removed, the all-day pop-up stays, so each call
		// closes at most one pop-up.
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
	protected View makeAllDayTextView(LinearLayout.LayoutParams params, BaseItem myItem, int type){
		LinearLayout text_layout;
		if(myItem == null) text_layout = null;
		else{
			float density = getResources().getDisplayMetrics().density;
			int padding = (int) (2 * density);
			text_layout = new LinearLayout(getApplicationContext());
			text_layout.setLayoutParams(params);
			text_layout.setPadding(padding, padding, padding, padding);
			TextView text = new TextView(getApplicationContext());
			text.setLayoutParams(params);
			text.setText(myItem.getTitle());
			text.setPadding(padding, padding, padding, padding);

			switch( type ){
			case Common.ITEM_EVENT : 
					text.setBackgroundColor(((EventItem)myItem).getColor());
					text.setTextColor(Color.WHITE);
						break;
			case Common.ITEM_NOTE :
					text.setBackgroundResource(R.drawable.border_note);
					text.setTextColor(getResources().getColor(R.color.note_color));
					if (((NoteItem)myItem).isPastEvent() && Configs.isFadeOut) {
						text.setAlpha(0.23529412f);
					}
						break;
			case Common.ITEM_TASK :
					text.setBackgroundResource(R.drawable.border_task);
					text.setTextColor(getResources().getColor(R.color.todo_color));
					if (((TaskItem)myItem).isPastEvent() && Configs.isFadeOut)
						text.setAlpha(0.23529412f);
					if(((TaskItem)myItem).getStatus().equals("completed")){
						text.setText("✓" + text.getText());
						text.setAlpha(0.3f);
					}
						break;			
			}
			text_layout.addView(text);
			// A tap opens the item through DailyItemListener; a long press behaves like the
			// strip's own long press.
			text_layout.setOnClickListener(new DailyItemListener(myItem, type));
			text_layout.setOnLongClickListener(new DailyAllDayClickListener(-1));
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
					.getDimensionPixelSize(R.dimen.font_size_3));
		}

		return text_layout;

	}

	/**
	 * Reads tasks from cal to exactly one day later.
	 */
	protected List<TaskItem> initTaskItems(Calendar cal){
		Calendar end = Calendar.getInstance();
		end.setTimeInMillis(cal.getTimeInMillis());
		end.add(Calendar.DATE, 1);
		return mTaskManagement.readTask(cal.getTimeInMillis(), end.getTimeInMillis());
	}
	
	protected ArrayList<NoteItem> initNoteItems(Calendar cal){
		Calendar end = Calendar.getInstance();
		end.setTimeInMillis(cal.getTimeInMillis());
		end.add(Calendar.DATE, 1);
		return noteManagement.readNoteItem(cal, end);
	}

	/**
	 * Reads the day's events and splits them into all-day and timed lists; an all-day event is
	 * kept only if its end's Julian day is on or after that of the next midnight, e.g. for 10 June
	 * an event ending at 11 June 00:00 stays and one ending on 10 June is dropped.
	 */
	protected ArrayList<ArrayList<EventItem>> initEventItems(Context ctx, Calendar cal) throws JSONException{
		ArrayList<EventItem> myEvent = new ArrayList<EventItem>();
		ArrayList<EventItem> allDay = new ArrayList<EventItem>();
		Calendar end = Calendar.getInstance();
		end.setTimeInMillis(cal.getTimeInMillis());
		end.add(Calendar.DATE, 1);
		ArrayList<EventItem> items = CalendarAdaptor.readEventItems(ctx, cal, end);
		// Only the current offset from UTC is used, taken from the device's current time.
		Time time = new Time();
		time.setToNow();
		for( EventItem item : items ){
			if( item.isAllday() == true ){
				Calendar endCalendar = Calendar.getInstance();
				endCalendar.setTimeInMillis(item.getEndTimeInLong());
				if(Time.getJulianDay(endCalendar.getTimeInMillis(),time.gmtoff) >= Time.getJulianDay(end.getTimeInMillis(), time.gmtoff)){
					allDay.add(item);
				}
			}else{
				myEvent.add(item);
			}
		}
		ArrayList<ArrayList<EventItem>> result = new ArrayList<ArrayList<EventItem>>();
		result.add(allDay);
		result.add(myEvent);
		return result;
	}
	
	
	
	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {


		}

	}
	
	/**
	 * Jumps to today only when it differs from the displayed day; otherwise nothing is redrawn.
	 */
	private void setToday(){
		// Time.month is zero-based and monthDay starts at 1, matching Calendar.MONTH and
		// Calendar.DATE, so the fields compare directly.
		Time time = new Time(Time.getCurrentTimezone());
		time.setToNow();
		int year = time.year;
		int monthOfYear= time.month;
		int dayOfMonth = time.monthDay;
		int curMonth = curCalendar.get(Calendar.MONTH);
		int curYear = curCalendar.get(Calendar.YEAR);
		int curDate = curCalendar.get(Calendar.DATE);
		if( year != curYear || monthOfYear != curMonth || dayOfMonth != curDate){
			// True when today comes later, e.g. viewing 5 March with today 7 March gives true, so
			// the new day slides in from the right.
			leftOrRight = (year > curYear) || (year == curYear && monthOfYear > curMonth) || (year == curYear && monthOfYear == curMonth && dayOfMonth > curDate);
			setCurrentDate(monthOfYear, year, dayOfMonth);
			calendar_day.removeAllViews();
			all_day.removeAllViews();
			View[] calendar_view = getCalendar(monthOfYear, year, dayOfMonth);
			calendar_day.addView(calendar_view[1]);
			all_day.addView(calendar_view[0]);
			// Posted rather than run directly, so the flip happens after the new children have
			// been added.
			calendarHandler.post(afterAnimation);
		}
	}
	
	
}
