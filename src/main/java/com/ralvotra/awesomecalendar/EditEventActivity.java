package com.ralvotra.awesomecalendar;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvotra.awesomecalendar.BaseActivity.BaseActivity;
import com.ralvotra.awesomecalendar.Calendar.CalendarAccount;
import com.ralvotra.awesomecalendar.Calendar.CalendarList;
import com.ralvotra.awesomecalendar.Common.Common;
import com.ralvotra.awesomecalendar.Component.CalendarAdaptor;
import com.ralvotra.awesomecalendar.EventComponent.ListDialogItems;
import com.ralvotra.awesomecalendar.EventComponent.ListDialogPositiveButtonListener;
import com.ralvotra.awesomecalendar.Listener.DateSetListener;
import com.ralvotra.awesomecalendar.Listener.TimeSetListener;
import com.ralvotra.awesomecalendar.Setting.MenuSetting;
import com.ralvotra.awesomecalendar.TimeZone.AwesomeTimeZone;
import com.ralvotra.awesomecalendar.Utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes one event to the calendar provider. A new event starts from "beginTime", "endTime" and
 * "allDay"; an existing one is read by "key_event_id", and its length is the occurrence's
 * ("key_start_millis" to "key_end_millis").
 */
public class EditEventActivity extends BaseActivity {

	/**
	 * Minutes before the start for each row of R.array.alert_time, in the same order.
	 */
	private static final int[] ALERT_MINUTES = { 0, 5, 10, 15, 30, 60, 120, 1440 };
	/**
	 * The RRULE of each row of R.array.event_repeat; the first row does not repeat.
	 */
	private static final String[] REPEAT_RULES = { "", "FREQ=DAILY", "FREQ=WEEKLY", "FREQ=MONTHLY", "FREQ=YEARLY" };

	private View customView;
	private EditText edit_title;
	private EditText edit_location;
	private EditText edit_description;
	private TextView start_date;
	private TextView start_time;
	private TextView end_date;
	private TextView end_time;
	private CheckBox allday_check;
	private TextView calendar_text;
	private View timezone_layout;
	private TextView timezone_text;
	private TextView reminder_text;
	private TextView repeat_text;

	private Calendar startCal;
	private Calendar endCal;
	private long eventId;
	private boolean allDay;
	private int calendarId;
	private String timezone;
	private boolean[] isAlert;
	private int repeat = 0;
	private String originalRrule = "";
	private int eventColor = -1;
	private int availability = -1;
	private List<CalendarAccount> calendars = new ArrayList<CalendarAccount>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_edit);

		eventId = getIntent().getLongExtra("key_event_id", -1);
		getActionBar().setCustomView(getCustomView());

		initComponent();
		if (setData()) {
			initListener();
		}
	}

	private View getCustomView() {
		customView = getLayoutInflater().inflate(R.layout.custom_actionbar_common, null);
		TextView title = (TextView) customView.findViewById(R.id.title);
		title.setText(eventId == -1 ? R.string.event_new : R.string.event_edit);

		return customView;
	}

	private void initComponent() {
		edit_title = (EditText) findViewById(R.id.edit_event_title);
		edit_location = (EditText) findViewById(R.id.edit_event_location);
		edit_description = (EditText) findViewById(R.id.edit_event_description);
		start_date = (TextView) findViewById(R.id.event_start_date);
		start_time = (TextView) findViewById(R.id.event_start_time);
		end_date = (TextView) findViewById(R.id.event_end_date);
		end_time = (TextView) findViewById(R.id.event_end_time);
		allday_check = (CheckBox) findViewById(R.id.event_allday);
		calendar_text = (TextView) findViewById(R.id.event_calendar);
		timezone_layout = findViewById(R.id.event_timezone_layout);
		timezone_text = (TextView) findViewById(R.id.event_timezone);
		reminder_text = (TextView) findViewById(R.id.event_reminder);
		repeat_text = (TextView) findViewById(R.id.event_repeat);
	}

	/**
	 * Fills the fields from the extras or from the stored event. Returns false, and closes the
	 * screen, when there is no editable calendar or the event is gone.
	 */
	private boolean setData() {
		CalendarAdaptor.getCalendars(getApplicationContext());
		for (CalendarAccount cal : CalendarList.item.values()) {
			if (CalendarList.isEditable(cal._id)) {
				calendars.add(cal);
			}
		}
		if (calendars.size() == 0) {
			makeToast(getResources().getString(R.string.event_no_calendar));
			finish();
			return false;
		}

		isAlert = new boolean[ALERT_MINUTES.length];
		startCal = Calendar.getInstance();
		endCal = Calendar.getInstance();
		timezone = TimeZone.getDefault().getID();

		if (eventId == -1) {
			startCal.setTimeInMillis(getIntent().getLongExtra("beginTime", System.currentTimeMillis()));
			endCal.setTimeInMillis(getIntent().getLongExtra("endTime", startCal.getTimeInMillis() + 3600000L));
			allDay = getIntent().getBooleanExtra("allDay", false);
			calendarId = pref.getIntPreference("DEFAULT_CALENDAR");

			// DefaultAlertSettingActivity stores the checked rows of R.array.alert_time, e.g. "[0,3]".
			String jString = pref.getStringPreference("DEFAULT_ALERT");
			if (jString != null && !jString.isEmpty()) {
				try {
					JSONArray jArr = new JSONArray(jString);
					for (int i = 0; i < jArr.length(); i++)
						isAlert[jArr.getInt(i)] = true;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			JSONObject event = CalendarAdaptor.readEvent_Above_ICS(this, eventId);
			if (event == null) {
				finish();
				return false;
			}
			edit_title.setText(event.optString("title"));
			edit_location.setText(event.optString("location"));
			edit_description.setText(event.optString("description"));
			allDay = event.optBoolean("allday");
			calendarId = event.optInt("calendar_id");
			eventColor = event.optInt("eventColor");
			availability = event.optInt("availability");

			long start = event.optLong("start");
			if (allDay) {
				// All-day events are stored at UTC midnight and edited at local midnight.
				start = Utils.convertAlldayUtcToLocal(null, start, Time.getCurrentTimezone());
			} else {
				timezone = event.optString("timezone", timezone);
			}
			startCal.setTimeInMillis(start);
			endCal.setTimeInMillis(start + getIntent().getLongExtra("key_end_millis", 0)
					- getIntent().getLongExtra("key_start_millis", 0));

			JSONObject alarm = event.optJSONObject("alarm");
			if (alarm != null) {
				JSONArray minutes = alarm.optJSONArray("minute");
				for (int i = 0; minutes != null && i < minutes.length(); i++) {
					int position = getAlertPosition(minutes.optInt(i));
					if (position >= 0) {
						isAlert[position] = true;
					}
				}
			}

			originalRrule = event.optString("rrule");
			repeat = getRepeat(originalRrule);
		}

		// All-day ends are exclusive; the field shows the last day.
		if (allDay && endCal.getTimeInMillis() - startCal.getTimeInMillis() >= 24 * 3600000L) {
			endCal.add(Calendar.DATE, -1);
		}

		if (!CalendarList.isEditable(calendarId)) {
			calendarId = calendars.get(0)._id;
		}

		setDateText(start_date, startCal);
		setDateText(end_date, endCal);
		start_time.setText(Common.getTimeFromDateFormat(this, startCal.getTime()));
		end_time.setText(Common.getTimeFromDateFormat(this, endCal.getTime()));
		allday_check.setChecked(allDay);
		setAllDay();
		setCalendarText();
		String[] zones = ListDialogItems.getTimeZoneList();
		timezone_text.setText(zones[AwesomeTimeZone.getSelectedTimeZone(timezone)]);
		setReminderText();
		repeat_text.setText(getResources().getStringArray(R.array.event_repeat)[repeat]);
		return true;
	}

	private void initListener() {
		final DateSetListener startDateListener = new DateSetListener(start_date, startCal, this);
		final DateSetListener endDateListener = new DateSetListener(end_date, endCal, this);
		final TimeSetListener startTimeListener = new TimeSetListener(start_time, startCal, 0, this);
		final TimeSetListener endTimeListener = new TimeSetListener(end_time, endCal, 0, this);

		OnClickListener pickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == start_date) {
					new DatePickerDialog(EditEventActivity.this, startDateListener, startCal.get(Calendar.YEAR),
							startCal.get(Calendar.MONTH), startCal.get(Calendar.DATE)).show();
				} else if (v == end_date) {
					new DatePickerDialog(EditEventActivity.this, endDateListener, endCal.get(Calendar.YEAR),
							endCal.get(Calendar.MONTH), endCal.get(Calendar.DATE)).show();
				} else if (v == start_time) {
					new TimePickerDialog(EditEventActivity.this, startTimeListener, startCal.get(Calendar.HOUR_OF_DAY),
							startCal.get(Calendar.MINUTE), DateFormat.is24HourFormat(EditEventActivity.this)).show();
				} else if (v == end_time) {
					new TimePickerDialog(EditEventActivity.this, endTimeListener, endCal.get(Calendar.HOUR_OF_DAY),
							endCal.get(Calendar.MINUTE), DateFormat.is24HourFormat(EditEventActivity.this)).show();
				}
			}
		};
		start_date.setOnClickListener(pickListener);
		end_date.setOnClickListener(pickListener);
		start_time.setOnClickListener(pickListener);
		end_time.setOnClickListener(pickListener);

		allday_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				allDay = isChecked;
				setAllDay();
			}
		});

		calendar_text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] items = new String[calendars.size()];
				int index = 0;
				for (int i = 0; i < items.length; i++) {
					if (calendars.get(i)._id == calendarId) {
						index = i;
					}
					items[i] = calendars.get(i).calendar_displayName;
				}
				AlertDialog.Builder adb = new AlertDialog.Builder(EditEventActivity.this);
				adb.setTitle(R.string.event_calendar);
				adb.setSingleChoiceItems(items, index, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						calendarId = calendars.get(which)._id;
						setCalendarText();
					}
				});
				adb.setPositiveButton(R.string.ok, new ListDialogPositiveButtonListener());
				adb.show();
			}
		});

		timezone_text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final String[] items = ListDialogItems.getTimeZoneList();
				AlertDialog.Builder adb = new AlertDialog.Builder(EditEventActivity.this);
				adb.setTitle(R.string.event_time_zone);
				adb.setSingleChoiceItems(items, AwesomeTimeZone.getSelectedTimeZone(timezone),
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						timezone = AwesomeTimeZone.getTimeZoneID(items[which]);
						timezone_text.setText(items[which]);
					}
				});
				adb.setPositiveButton(R.string.ok, new ListDialogPositiveButtonListener());
				adb.show();
			}
		});

		reminder_text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder adb = new AlertDialog.Builder(EditEventActivity.this);
				adb.setTitle(R.string.event_reminders);
				adb.setMultiChoiceItems(R.array.alert_time, isAlert, new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						isAlert[which] = isChecked;
						setReminderText();
					}
				});
				adb.setPositiveButton(R.string.ok, new ListDialogPositiveButtonListener());
				adb.show();
			}
		});

		repeat_text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final String[] items = getResources().getStringArray(R.array.event_repeat);
				AlertDialog.Builder adb = new AlertDialog.Builder(EditEventActivity.this);
				adb.setTitle(R.string.event_repeat_title);
				adb.setSingleChoiceItems(items, repeat, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						repeat = which;
						repeat_text.setText(items[which]);
					}
				});
				adb.setPositiveButton(R.string.ok, new ListDialogPositiveButtonListener());
				adb.show();
			}
		});
	}

	private void setDateText(TextView tv, Calendar cal) {
		// The same text DateSetListener writes after a pick.
		tv.setText(Common.getDayOfWeekString(cal.get(Calendar.DAY_OF_WEEK)) + " "
				+ Common.getDateFromDateFormat(this, cal.getTimeInMillis(), true, true, true));
	}

	private void setAllDay() {
		int visibility = allDay ? View.GONE : View.VISIBLE;
		start_time.setVisibility(visibility);
		end_time.setVisibility(visibility);
		timezone_layout.setVisibility(visibility);
	}

	private void setCalendarText() {
		calendar_text.setText(CalendarList.item.get(calendarId).calendar_displayName);
	}

	private void setReminderText() {
		String[] labels = getResources().getStringArray(R.array.alert_time);
		String text = "";
		for (int i = 0; i < isAlert.length; i++) {
			if (isAlert[i]) {
				text += (text.isEmpty() ? "" : ", ") + labels[i];
			}
		}
		reminder_text.setText(text.isEmpty() ? getResources().getString(R.string.event_no_reminders) : text);
	}

	/**
	 * The row of R.array.alert_time for a reminder's minutes, or -1 when no row has them.
	 */
	public static int getAlertPosition(int minute) {
		for (int i = 0; i < ALERT_MINUTES.length; i++) {
			if (ALERT_MINUTES[i] == minute) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The row of R.array.event_repeat for an RRULE by its FREQ; 0 for none.
	 */
	public static int getRepeat(String rrule) {
		for (int i = 1; rrule != null && i < REPEAT_RULES.length; i++) {
			if (rrule.contains(REPEAT_RULES[i])) {
				return i;
			}
		}
		return 0;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuSetting.settingCancelDone(getResources(), menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MenuSetting.ID_DONE: {
			String title = edit_title.getText().toString().trim();
			if (title.length() == 0) {
				makeToast(getResources().getString(R.string.no_title));
				return true;
			}
			saveEvent(title);
			sendBroadcast(new Intent("UPDATE_VIEW"));
			finish();
			return true;
		}
		case MenuSetting.ID_CANCEL:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Adds or updates the event and its reminders, and returns its local start and end to the
	 * caller as "key_start_millis" and "key_end_millis".
	 */
	private void saveEvent(String title) {
		List<Integer> minutes = new ArrayList<Integer>();
		for (int i = 0; i < isAlert.length; i++) {
			if (isAlert[i]) {
				minutes.add(ALERT_MINUTES[i]);
			}
		}
		Integer[] alertMin = minutes.toArray(new Integer[minutes.size()]);
		int hasAlarm = alertMin.length > 0 ? 1 : 0;

		long start = startCal.getTimeInMillis();
		long end = endCal.getTimeInMillis();
		long localStart = start;
		long localEnd = end;
		String tz = timezone;
		if (allDay) {
			// An all-day event runs from UTC midnight of its first day to UTC midnight after its
			// last day.
			Calendar s = (Calendar) startCal.clone();
			Calendar e = (Calendar) endCal.clone();
			for (Calendar c : new Calendar[] { s, e }) {
				c.set(Calendar.HOUR_OF_DAY, 0);
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MILLISECOND, 0);
			}
			e.add(Calendar.DATE, 1);
			localStart = s.getTimeInMillis();
			localEnd = e.getTimeInMillis();
			start = Utils.convertAlldayLocalToUTC(null, localStart, Time.getCurrentTimezone());
			end = Utils.convertAlldayLocalToUTC(null, localEnd, Time.getCurrentTimezone());
			tz = Time.TIMEZONE_UTC;
		}

		String calendarName = CalendarList.item.get(calendarId).calendar_displayName;
		String location = edit_location.getText().toString();
		String description = edit_description.getText().toString();
		// A repeat left as it was keeps the stored rule with its other parts (UNTIL, BYDAY...).
		String rrule = repeat == getRepeat(originalRrule) ? originalRrule : REPEAT_RULES[repeat];

		if (eventId == -1) {
			CalendarAdaptor.addEvent_Above_ICS(this, title, calendarName, location, start, end, start, start,
					allDay ? 1 : 0, tz, alertMin, "", description, availability, calendarId, rrule, hasAlarm,
					end - start, eventColor);
		} else {
			CalendarAdaptor.updateEvent_Above_ICS(this, title, calendarName, location, start, end, start, start,
					allDay ? 1 : 0, tz, alertMin, "", description, availability, calendarId, rrule, hasAlarm,
					eventId, eventColor);
			// updateEvent_Above_ICS writes only a non-empty rule, so a repeat turned off is cleared here.
			if (rrule.isEmpty() && !originalRrule.isEmpty()) {
				CalendarAdaptor.updateRRULE_Above_ICS(this, eventId, null, calendarId);
			}
		}

		Intent intent = new Intent();
		intent.putExtra("key_start_millis", localStart);
		intent.putExtra("key_end_millis", localEnd);
		setResult(RESULT_OK, intent);
	}
}
