package com.ralvotra.awesomecalendar.Setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvotra.awesomecalendar.BaseActivity.BaseActivity;
import com.ralvotra.awesomecalendar.Calendar.CalendarAccount;
import com.ralvotra.awesomecalendar.Calendar.CalendarList;
import com.ralvotra.awesomecalendar.Component.CalendarAdaptor;
import com.ralvotra.awesomecalendar.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the device's calendars with a check each. Done stores each calendar's visibility, keyed by
 * display name as CalendarAdaptor.getCalendars reads it, and asks the views to redraw.
 */
public class VisibleCalendarSettingActivity extends BaseActivity {

	private View customView;
	private ListView listView;
	private List<CalendarAccount> calendars = new ArrayList<CalendarAccount>();
	private boolean[] isChecked;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_visible_calendar);
		getActionBar().setCustomView(getCustomView());

		initComponent();
	}

	private View getCustomView() {
		customView = getLayoutInflater().inflate(R.layout.custom_actionbar_common, null);
		TextView title = (TextView) customView.findViewById(R.id.title);
		title.setText(R.string.visible_calendars);

		return customView;
	}

	private void initComponent() {
		CalendarAdaptor.getCalendars(getApplicationContext());
		calendars.addAll(CalendarList.item.values());
		// CalendarList.item is a HashMap, so the rows are put in calendar id order.
		Collections.sort(calendars, new Comparator<CalendarAccount>() {
			@Override
			public int compare(CalendarAccount a, CalendarAccount b) {
				return a._id - b._id;
			}
		});

		isChecked = new boolean[calendars.size()];
		for (int i = 0; i < calendars.size(); i++)
			isChecked[i] = calendars.get(i).visible;

		listView = (ListView) findViewById(R.id.listView_visible_calendar);
		listView.setAdapter(new CalendarAdapter(this, calendars));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				isChecked[position] = !isChecked[position];
				((CheckBox) v.findViewById(R.id.checkBox1)).setChecked(isChecked[position]);
			}
		});
	}

	private class CalendarAdapter extends ArrayAdapter<CalendarAccount> {

		private LayoutInflater inflater =
				(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		public CalendarAdapter(Context context, List<CalendarAccount> objects) {
			super(context, R.layout.list_visible_calendar_item, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null)
				v = inflater.inflate(R.layout.list_visible_calendar_item, parent, false);

			CalendarAccount cal = getItem(position);
			((ImageView) v.findViewById(R.id.img)).setBackgroundColor(cal.getColor());
			((TextView) v.findViewById(android.R.id.text1)).setText(cal.calendar_displayName);
			((TextView) v.findViewById(android.R.id.text2)).setText(cal.account_name);
			((CheckBox) v.findViewById(R.id.checkBox1)).setChecked(isChecked[position]);

			return v;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuSetting.settingCancelDone(getResources(), menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Done (131) saves; every item closes the screen, so Cancel leaves the choice as it was.
		switch (item.getItemId()) {
		case MenuSetting.ID_DONE:
			for (int i = 0; i < calendars.size(); i++) {
				Settings.setCalendarVisibility(calendars.get(i).calendar_displayName, isChecked[i]);
				// The accounts are the ones in CalendarList.item, so the views see the choice
				// before the next getCalendars.
				calendars.get(i).visible = isChecked[i];
			}
			sendBroadcast(new Intent("UPDATE_VIEW"));
			break;
		}
		finish();
		return super.onOptionsItemSelected(item);
	}
}
