package com.ralvotra.awesomecalendar.Setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralvotra.awesomecalendar.BaseActivity.BaseActivity;
import com.ralvotra.awesomecalendar.R;

/**
 * Turns the count of today's items on the app icon on or off (preference "badge"). Done sends
 * "android.badge.action.UPDATE" so BadgeUpdateReceiver shows the count, or clears it, at once.
 */
public class BadgeSettingActivity extends BaseActivity {

	private View customView;
	private CheckBox badge;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_badge);
		getActionBar().setCustomView(getCustomView());

		badge = (CheckBox) findViewById(R.id.check_badge);
		badge.setChecked(pref.getBooleanPreference("badge"));
	}

	private View getCustomView() {
		customView = getLayoutInflater().inflate(R.layout.custom_actionbar_common, null);
		TextView title = (TextView) customView.findViewById(R.id.title);
		title.setText(R.string.badge);

		return customView;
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
			pref.setBooleanPreference("badge", badge.isChecked());
			sendBroadcast(new Intent("android.badge.action.UPDATE"));
			break;
		}
		finish();
		return super.onOptionsItemSelected(item);
	}
}
