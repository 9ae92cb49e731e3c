/*
 * Lets the user tick any of the alert-time options and stores the ticked row positions as a JSON
 * array of indexes under "DEFAULT_ALERT". initComponent loads the saved indexes into isChecked.
 * The adapter draws each row's check box from that array, and row taps flip both the box and the
 * array. Done writes the indexes back, and every menu item finishes the activity.
 */
package com.ralvotra.awesomecalendar.Setting;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvotra.awesomecalendar.BaseActivity.BaseActivity;
import com.ralvotra.awesomecalendar.R;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;

public class DefaultAlertSettingActivity extends BaseActivity {
	
	private View customView;
	private ListView listView;
	/**
	 * One flag per list row, indexed by position. It is the state the adapter redraws from.
	 */
	private boolean[] isChecked;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_default_alert);
		getActionBar().setCustomView(getCustomView());
		
		initComponent();
	}
	
	private View getCustomView(){
		customView = getLayoutInflater().inflate(R.layout.custom_actionbar_common, null);
		TextView title = (TextView) customView.findViewById(R.id.title);
		title.setText(R.string.default_reminders);
		
		return customView;
	}
	
	private void initComponent(){
		// Eight slots, so saved indexes and row positions must lie in 0..7.
		isChecked = new boolean[8];
		Arrays.fill(isChecked, false);

		String jString = pref.getStringPreference("DEFAULT_ALERT");
		if(jString != null && !jString.isEmpty()){
			try {
				// For example, "[0,3]" sets slots 0 and 3. Malformed JSON is only logged, keeping
				// any flags set before the failure.
				JSONArray jArr = new JSONArray(jString);
				for(int i=0;i<jArr.length();i++)
					isChecked[jArr.getInt(i)] = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}			
		}
		String values[] = getResources().getStringArray(R.array.alert_time);
		listView = (ListView)findViewById(R.id.listView_default);
		listView.setAdapter(new AlertAdapter(this, R.layout.list_multiple_choice, R.id.textView1, values));
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				CheckBox checkedText;
				checkedText = (CheckBox)v.findViewById(R.id.checkBox1);
				// Flips both the visible box and the array, so the state survives row recycling.
				if(!checkedText.isChecked()){
					checkedText.setChecked(true);
					isChecked[position] = true;
				}else{
					checkedText.setChecked(false);
					isChecked[position] = false;
				}				
			}
		});
	}
	
	private class AlertAdapter extends ArrayAdapter<String>{

		private LayoutInflater inflater = 
				(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		public AlertAdapter(Context context, int resource,
				int textViewResourceId, String[] objects) {
			super(context, resource, textViewResourceId, objects);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Only newly inflated rows get the fixed height, for example 50 dp at density 2 gives
			// 100 px.
			if(v == null){
				v = inflater.inflate(R.layout.list_multiple_choice, null);
				int height = (int)(50*getResources().getDisplayMetrics().density);
				v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
			}
			TextView tv = (TextView) v.findViewById(R.id.textView1);
			CheckBox cBox = (CheckBox) v.findViewById(R.id.checkBox1);
			tv.setText(getItem(position));
			// Resets the box from isChecked on every bind, so a recycled row doesn't keep another
			// row's state.
			cBox.setChecked(isChecked[position]);
			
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
		// Only Done saves; for example, flags 1 and 4 set store "[1,4]". Any other item finishes
		// without saving.
		switch(item.getItemId()){
			case MenuSetting.ID_DONE:
				JSONArray jArr = new JSONArray();
				for(int i=0;i<isChecked.length;i++){
					if(isChecked[i])
						jArr.put(i);
				}
				pref.setStringPreference("DEFAULT_ALERT", jArr.toString());
				break;
		}
		finish();
		return super.onOptionsItemSelected(item);
	}

}
