/*
 * Lets the user pick a default calendar and a default Google account and task list for tasks,
 * shown together in one checkable list. Each onResume queries writable, visible calendars
 * asynchronously; the result reaches setData, which rebuilds calendarData and taskData and
 * restores the checked rows from saved preferences. AccountAdapter lays the two lists out under
 * two header rows. Task choices are written to preferences as soon as they are clicked, while the
 * calendar choice is saved only by the Done menu item.
 */
package com.ralvotra.awesomecalendar.Setting;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.api.services.tasks.model.TaskList;
import com.ralvotra.awesomecalendar.BaseActivity.BaseActivity;
import com.ralvotra.awesomecalendar.Component.AsyncQueryService;
import com.ralvotra.awesomecalendar.Component.CheckableLinearLayout;
import com.ralvotra.awesomecalendar.Component.CheckableRelativeLayout;
import com.ralvotra.awesomecalendar.EventComponent.EditEventHelper;
import com.ralvotra.awesomecalendar.EventComponent.ListDialogPositiveButtonListener;
import com.ralvotra.awesomecalendar.R;
import com.elrenor.taskhelper.TaskLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class DefaultCalendarSettingActivity extends BaseActivity {

	private ListView listView;
	private AccountAdapter mAdapter;
	private LayoutInflater inflater;
	private Cursor mCursor;
	private View customView;
	/**
	 * Stored in AccountData.type so the click handler and setData can tell calendar rows from
	 * task-account rows.
	 */
	private static final int TYPE_TASK = 0, TYPE_CALENDAR = 1;
	/**
	 * Calendar id to pre-check; negative means none is saved, and setData then uses the first
	 * cursor row.
	 */
	private int curCalendarId = -1;
	/**
	 * Holds the Google account name of the task account, matched against AccountData.accountName.
	 */
	private String curTaskId = "";
	private String curTaskListId = "";
	
	private ProgressDialog mDialog;
	
	/**
	 * These are adapter positions that include the header rows, not indexes into calendarData or
	 * taskData; -1 means nothing is checked yet.
	 */
	private int calPosition = -1;
	private int taskPosition = -1;
	private List<AccountData> calendarData = new ArrayList<AccountData>();
	private List<AccountData> taskData = new ArrayList<AccountData>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_defaultcalendar);
		getActionBar().setCustomView(getCustomView());

		initComponent();
	}

	
	private void initComponent(){

		curCalendarId = pref.getIntPreference("DEFAULT_CALENDAR");
		curTaskId = pref.getStringPreference("DEFAULT_TASK");
		curTaskListId = pref.getStringPreference("DEFAULT_TASKLIST");
		
		listView = (ListView)findViewById(R.id.listView_default);
		inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mAdapter = new AccountAdapter();
		listView.setAdapter(mAdapter);
		// Multiple-choice mode lets one calendar row and one task row be checked at once; the
		// click handler keeps each section to a single checked row.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Header rows carry no tag, so clicks on them do nothing.
				AccountData data = (AccountData)view.getTag();
				if ( data != null ) {

					if ( data.type == TYPE_CALENDAR ) {
						// In multiple-choice mode the list has already toggled the clicked row, so
						// the old row is unchecked and the new one is forced checked, which gives
						// radio-button behaviour within the calendar section.
						listView.setItemChecked(calPosition, false);
						listView.setItemChecked(position, true);
						calPosition = position;
					} else if ( data.type == TYPE_TASK ) {
						// Already Selected
						if ( taskPosition == position ) {
							// A second click on the checked account would otherwise toggle it off;
							// it is re-checked and the task-list chooser is reopened.
							listView.setItemChecked(position, true);
							makeTaskListAlert();
						}
						else if ( mTaskHelper.isSyncing() ) {
							// While a sync runs the click is undone and the previous account stays
							// checked.
							listView.setItemChecked(position, false);
							listView.setItemChecked(taskPosition, true);
							makeToast("Now syncing.. Please try after a moment..");
						} else {
							listView.setItemChecked(taskPosition, false);
							listView.setItemChecked(position, true);
							taskPosition = position;
	
							// The saved task list belongs to the previous account, so it is
							// cleared before switching.
							pref.setStringPreference("DEFAULT_TASKLIST", "");
							curTaskId = "";
							mDialog = ProgressDialog.show(DefaultCalendarSettingActivity.this, "Loading..", "Please wait...");
							mDialog.setCancelable(true);
							mTaskHelper.changeAccount(data.accountName);
							pref.setStringPreference("DEFAULT_TASK", data.accountName);
							mTaskHelper.mTaskLoadingListener = new TaskLoadingListener() {

								@Override
								public void onTaskLoadFinished(boolean suc) {
									// If the user cancelled the progress dialog, it is no longer
									// showing and the chooser is not opened.
									if(mDialog!=null && mDialog.isShowing() ){
										mDialog.dismiss();
										if ( suc ) {
											makeTaskListAlert();
										}
									}
								}
							};
						}
					}
				}
			}
		});		
	}
	
	/**
	 * Builds a single-choice dialog of the current account's task lists, preselecting the one
	 * whose id equals curTaskListId, or index 0 when none matches.
	 */
	private void makeTaskListAlert(){
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setTitle(R.string.taskid_select);
		
		int selected = 0;
		final List<TaskList> taskLists = mTaskHelper.getTaskLists();
		String [] items = new String[taskLists.size()];
		for(int i=0, size = taskLists.size() ; i<size; i++){
			if ( taskLists.get(i).getId().equals(curTaskListId) ) {
				selected = i;
			}
			items[i] = taskLists.get(i).getTitle();
		}

		adb.setSingleChoiceItems(items, selected, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				// Each tap is saved straight away, so the choice stands even if the dialog is left
				// without pressing OK.
				curTaskListId = taskLists.get(which).getId();
				pref.setStringPreference("DEFAULT_TASKLIST", curTaskListId);
			}
		});
		
	    adb.setPositiveButton(R.string.ok, new ListDialogPositiveButtonListener());
	    adb.show();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		// A new query service is made on each resume, so the list is refreshed whenever the
		// activity comes back to the front.
		mService = new AsyncQueryService(getApplicationContext()){
	    	@Override
			protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
				// A null cursor ends the screen, since there is nothing to choose from.
				if ( cursor == null ) {
                	makeToast("No calendar");
                	finish();
                } else {
                	mCursor = cursor;
                	setData();
                }
	    	}
	    };
	    mService.startQuery(
		        mService.getNextToken(),
		        null,
		        CalendarContract.Calendars.CONTENT_URI,
		        EditEventHelper.CALENDARS_PROJECTION,
		        "calendar_access_level>=500 AND visible=1",
		        null,
		        null);
	}

	private View getCustomView(){
		
		customView = getLayoutInflater().inflate(R.layout.custom_actionbar_common, null);
		TextView title = (TextView)customView.findViewById(R.id.title);
		title.setText(R.string.default_calendar);
		
		return customView;
	}
	
	private void setData(){
    	// With no rows the user sees a non-cancelable dialog whose only button broadcasts "EXIT"
    	// and closes this activity.
    	if (mCursor.getCount()==0) {
			new AlertDialog.Builder(DefaultCalendarSettingActivity.this)
			.setTitle("No Calendars to Sync")
			.setMessage("You cannot use 'Awesome Calendar', because you do not have a Calendar account or the calendar is not visible. Make sure at least one visible calendar exist. Open the Notification center and tap \"More\" button and then Go My Account> Manage Mail, Contacts, Calendars>Add Account, please put your calendar account in there!")
			.setCancelable(false)
			.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					sendBroadcast(new Intent("EXIT"));
					finish();
				}
			}).show();
    		return;
    	}
		
		calendarData.clear();
    	if (mCursor.moveToFirst()) {
    		if ( curCalendarId < 0 ) {
    			// Column 0 is read as the calendar id, 1 as the display name, 3 as the color and
    			// 11 as the account name.
    			curCalendarId = mCursor.getInt(0);
    		}
    		do {
    			AccountData data = new AccountData();
    			data.accountName = mCursor.getString(11);
    			data.displayName = mCursor.getString(1);
    			data.color = mCursor.getInt(3);
    			data.calendarId = mCursor.getInt(0);
    			data.type = TYPE_CALENDAR;
    			calendarData.add(data);
    		} while (mCursor.moveToNext());
    	}

    	taskData.clear();
    	// Each Google account on the device becomes a task row; task rows fill only type and
    	// accountName.
    	Account [] taskAccounts = AccountManager.get(getApplicationContext()).getAccountsByType("com.google");
    	for(Account a : taskAccounts){
    		AccountData data = new AccountData();
    		data.type = TYPE_TASK;
    		data.accountName = a.name;
    		taskData.add(data);
    	}

    	if ( (curTaskId == null || curTaskId.isEmpty()) && taskAccounts.length > 0 ) {
    		// The first account becomes the checked choice here, but it is not written to
    		// preferences unless the user clicks it.
    		curTaskId = taskAccounts[0].name;
    	}
    	
    	// The adapter must be refreshed before the loop, because getCount and getItem read the
    	// lists just rebuilt.
    	mAdapter.notifyDataSetChanged();
    	AccountData data;
    	for(int i=0, size = mAdapter.getCount(); i<size; i++){
    		data = (AccountData)mAdapter.getItem(i);
    		if ( data != null ) {
    			if ( data.calendarId == curCalendarId && data.type == TYPE_CALENDAR ) {
        			listView.setItemChecked(i, true);
        			calPosition = i;
        		} else if (data.type == TYPE_CALENDAR){
        			listView.setItemChecked(i, false);
        		}
    			if ( data.accountName.equals(curTaskId) && data.type == TYPE_TASK ) {
    				listView.setItemChecked(i, true);
        			taskPosition = i;
    			} else if ( data.type == TYPE_TASK ) {
    				listView.setItemChecked(i, false);
    			}
    		}
    	}
    	// Fallbacks: position 1 is the first calendar row, and calendarData.size()+2 is the first
    	// task row, just past the "Tasks" header.
    	if ( calPosition < 0 ) {
    		calPosition = 1;
    		listView.setItemChecked(calPosition, true);
    	}
    	if ( taskPosition < 0 ) {
    		taskPosition = calendarData.size()+2;
    		listView.setItemChecked(taskPosition, true);
    	}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuSetting.settingCancelDone(getResources(), menu);
	    return super.onCreateOptionsMenu(menu);
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case MenuSetting.ID_DONE : {
			// Every menu item closes the screen, but only Done saves the calendar and sets
			// FIRST_LAUNCH.
			pref.setBooleanPreference("FIRST_LAUNCH", true);
			// getItem returns null for header positions, in which case nothing is saved.
			AccountData cal = (AccountData)mAdapter.getItem(calPosition);
			if ( cal != null ) {
				pref.setIntPreference("DEFAULT_CALENDAR", cal.calendarId);
			}
			break;
		}
		default : break;
		}
		finish();
		return super.onOptionsItemSelected(item);
	}
	
	private class AccountAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			// Two extra rows are the "Calendars" and "Tasks" headers.
			return calendarData.size()+taskData.size()+2;
		}
		
		@Override
		public Object getItem(int position) {
			// Positions 0 and calendarData.size()+1 are the section headers
			if ( position == 0 || position == calendarData.size()+1 ) {
				return null;
			}
			// Example with 3 calendars and 2 accounts: positions 1 to 3 map to calendarData 0 to
			// 2, position 4 is the Tasks header, and position 5 becomes 4, then 3, then taskData
			// index 0.
			position -= 1;
			
			if ( position < calendarData.size() ) {
				return calendarData.get(position);
			} else {
				position -= 1;
				position -= calendarData.size();
				return taskData.get(position);
			}
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is never reused; every call inflates a new row, with headers 40dp tall
			// and items 70dp.
			View ret = null;
			if ( position == 0 ) {
				final LinearLayout v = (LinearLayout)inflater.inflate(R.layout.list_calendar_account, null);
				int height = (int)(40*getResources().getDisplayMetrics().density);
				v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
				TextView tv = (TextView)v.findViewById(R.id.list_calendar_account_text);
				tv.setText("Calendars");
				ret = v;
			} 
			else if ( position ==	 calendarData.size()+1 ) {
				final LinearLayout v = (LinearLayout)inflater.inflate(R.layout.list_calendar_account, null);
				int height = (int)(40*getResources().getDisplayMetrics().density);
				v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
				TextView tv = (TextView)v.findViewById(R.id.list_calendar_account_text);
				tv.setText("Tasks");
				ret = v;
			}
			
			if ( ret == null ) {
				position -= 1;
				if ( position < calendarData.size() ) {
					AccountData data;
					final CheckableRelativeLayout v = (CheckableRelativeLayout)inflater.inflate(R.layout.listview_item, null);
					int height = (int)(70*getResources().getDisplayMetrics().density);
					v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
					ImageView img = (ImageView)v.findViewById(R.id.img);
					TextView text1 = (TextView)v.findViewById(android.R.id.text1);
					TextView text2 = (TextView)v.findViewById(android.R.id.text2);
					try{
						data = calendarData.get(position);
					} catch ( IndexOutOfBoundsException e ) {
						// An index past the lists' end yields a null view.
						return ret;
					}
					int color = data.color;
					
					int r = Color.red(color);
					int g = Color.green(color);
					int b = Color.blue(color);
					// Rebuilding the color from its red, green and blue parts drops the alpha, so
					// the swatch is always drawn opaque.
					img.setBackgroundColor(Color.rgb(r, g, b));
					text1.setText(data.accountName);
					text2.setText(data.displayName);
					// The tag is what onItemClick reads to find the row's data and type.
					v.setTag(data);	
					ret = v;
				} else {
					position -= 1;
					AccountData data;
					final CheckableLinearLayout v = (CheckableLinearLayout)inflater.inflate(R.layout.listview_item1, null);
					int height = (int)(70*getResources().getDisplayMetrics().density);
					v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
					TextView text1 = (TextView)v.findViewById(android.R.id.text1);
					try{
						// Position has had both header offsets removed at this point, so
						// subtracting calendarData.size() gives the taskData index.
						data = taskData.get(position-calendarData.size());
					} catch ( IndexOutOfBoundsException e ) {
						return ret;
					}
					text1.setText(data.accountName);
					v.setTag(data);	
					ret = v;
				}
			}
			
			return ret;
		}
	}
	
	/**
	 * Backs one calendar or task-account row; calendarId, displayName and color are set only for
	 * calendar rows.
	 */
	private class AccountData {
		public int type;
		public String accountName;
		public String displayName;
		public int calendarId;
		public int color;
	}
}
