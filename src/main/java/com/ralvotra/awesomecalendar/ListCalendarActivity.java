package com.ralvotra.awesomecalendar;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;

import com.ralvotra.awesomecalendar.BaseActivity.BaseActivity;
import com.ralvotra.awesomecalendar.Component.NoteItem;
import com.ralvotra.awesomecalendar.ListCalendarComponent.ListEventFragment;
import com.ralvotra.awesomecalendar.ListCalendarComponent.ListNoteAdapter;
import com.ralvotra.awesomecalendar.Note.NoteSummaryActivity;
import com.ralvotra.awesomecalendar.Setting.MenuSetting;

import java.util.Calendar;

/**
 * List view: the events by month, the notes or the to-do lists, one at a time, chosen with the
 * buttons on top. The search item filters all three.
 */
public class ListCalendarActivity extends BaseActivity implements SearchView.OnQueryTextListener {

	private Calendar curCalendar;
	private ListEventFragment eventFragment;
	private ListNoteAdapter noteAdapter;
	private View[] lists;
	private Button[] tabs;
	private int curList = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_list);

		// The date of the view this one was opened from, handed on when switching to another view.
		curCalendar = Calendar.getInstance();
		long times = getIntent().getLongExtra("calendar_view_change", -1);
		if (times != -1) {
			curCalendar.setTimeInMillis(times);
		}

		View customView = getLayoutInflater().inflate(R.layout.actionbar_title_button, null);
		((Button) customView.findViewById(R.id.custom_button)).setText(R.string.list);
		getActionBar().setCustomView(customView);

		eventFragment = new ListEventFragment();
		getSupportFragmentManager().beginTransaction().add(R.id.list_events, eventFragment).commit();

		ListView noteList = (ListView) findViewById(R.id.list_notes);
		noteAdapter = new ListNoteAdapter(this, curCalendar);
		noteList.setAdapter(noteAdapter);
		noteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NoteItem noteItem = (NoteItem) noteAdapter.getItem(position);
				Intent intent = new Intent(ListCalendarActivity.this, NoteSummaryActivity.class);
				intent.putExtra("id", noteItem.getId());
				startActivityForResult(intent, 51);
			}
		});

		// The task library keeps one pager, which an earlier list screen may still hold. Its rows
		// open TaskSummaryActivity through the listener BaseActivity gave the library.
		LinearLayout taskLayout = mTaskHelper.getTaskLayout();
		if (taskLayout.getParent() != null) {
			((ViewGroup) taskLayout.getParent()).removeView(taskLayout);
		}
		((ViewGroup) findViewById(R.id.list_todos)).addView(taskLayout);

		lists = new View[] { findViewById(R.id.list_events), noteList, findViewById(R.id.list_todos) };
		tabs = new Button[] { (Button) findViewById(R.id.tab_events), (Button) findViewById(R.id.tab_notes), (Button) findViewById(R.id.tab_todos) };
		for (int i = 0; i < tabs.length; i++) {
			final int list = i;
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showList(list);
				}
			});
		}
		showList(0);
	}

	/**
	 * 0 events, 1 notes, 2 to-dos. The chosen list's button is disabled.
	 */
	private void showList(int list) {
		curList = list;
		for (int i = 0; i < lists.length; i++) {
			lists[i].setVisibility(i == list ? View.VISIBLE : View.GONE);
			tabs[i].setEnabled(i != list);
		}
		if (list == 2) {
			mTaskHelper.refreshData();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Items may have changed in the screens opened from here.
		updateView();
	}

	@Override
	public void updateView() {
		if (eventFragment.adapter != null) {
			eventFragment.refresh();
		}
		noteAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.menu = MenuSetting.settingMenu(getResources(), menu, MenuSetting.ID_LIST);
		SearchView searchView = new SearchView(getActionBar().getThemedContext());
		searchView.setOnQueryTextListener(this);
		this.menu.add(0, MenuSetting.ID_SEARCH, 1, getString(R.string.list_search)).setIcon(R.drawable.btn_search)
				.setActionView(searchView)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		return super.onCreateOptionsMenu(this.menu);
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		eventFragment.setFilter(newText);
		noteAdapter.filter = newText; // the notify reloads the notes with it
		noteAdapter.notifyDataSetChanged();
		mTaskHelper.setFilter(newText);
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		return onQueryTextChange(query);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		long times = curCalendar.getTimeInMillis();

		Intent intent;
		switch (item.getItemId()) {
			case MenuSetting.ID_DAY:
				pref.setIntPreference("double_tab", item.getItemId());
				intent = new Intent(this, DailyCalendarActivity.class);
				break;
			case MenuSetting.ID_HALF_WEEK:
				pref.setIntPreference("double_tab", item.getItemId());
				intent = new Intent(this, HalfWeeklyCalendarActivity.class);
				break;
			case MenuSetting.ID_AGENDA:
				pref.setIntPreference("double_tab", item.getItemId());
				intent = new Intent(this, WeeklyCalendarActivity.class);
				break;
			case MenuSetting.ID_MONTH:
				// Back to the month screen, which stays under this one.
				MonthlyCalendarActivity.setCalendar(times);
				finish();
				return false;
			case MenuSetting.ID_TODAY:
				if (curList == 0) {
					eventFragment.setToday();
				} else if (curList == 1) {
					((ListView) lists[1]).setSelection(noteAdapter.getCurrentMonthPosition());
				}
				return false;
			default:
				return super.onOptionsItemSelected(item);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("calendar_view_change", times);
		startActivity(intent);
		finish();
		return false;
	}
}
