package com.ralvotra.awesomecalendar.Setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvotra.awesomecalendar.BaseActivity.BaseActivity;
import com.ralvotra.awesomecalendar.Common.Common;
import com.ralvotra.awesomecalendar.R;

import java.util.Calendar;

/**
 * Picks the first day of the week (Calendar.SUNDAY..SATURDAY, row i is SUNDAY + i) and whether the
 * month view shows week numbers.
 */
public class WeekStartSettingActivity extends BaseActivity {

	private View customView;
	private ListView listView;
	private CheckBox weekNumber;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_week_start);
		getActionBar().setCustomView(getCustomView());

		initComponent();
	}

	private View getCustomView() {
		customView = getLayoutInflater().inflate(R.layout.custom_actionbar_common, null);
		TextView title = (TextView) customView.findViewById(R.id.title);
		title.setText(R.string.week_starts);

		return customView;
	}

	private void initComponent() {
		String[] days = new String[7];
		for (int i = 0; i < 7; i++)
			days[i] = Common.getDayOfWeekString(Calendar.SUNDAY + i);

		listView = (ListView) findViewById(R.id.listView_week_start);
		listView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_single_choice, days));

		listView.setItemChecked(settings.getWeekStart() - Calendar.SUNDAY, true);

		weekNumber = (CheckBox) findViewById(R.id.check_week_number);
		weekNumber.setChecked(Configs.isWeekNum);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuSetting.settingCancelDone(getResources(), menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MenuSetting.ID_DONE:
			settings.setWeekStart(Calendar.SUNDAY + listView.getCheckedItemPosition());
			Settings.setWeekNum(weekNumber.isChecked());
			sendBroadcast(new Intent("UPDATE_VIEW"));
			break;
		}
		finish();
		return super.onOptionsItemSelected(item);
	}
}
