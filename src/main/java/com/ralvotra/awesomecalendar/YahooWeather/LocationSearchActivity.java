/*
 * Search screen that puts a SearchView in the action bar and looks up a typed place name through
 * WeatherManager. A submitted query runs searchLocation on a worker thread, stores the result in
 * the shared resultLocation field, then messages the static uiHandler so addItem can rebuild the
 * result row on the main thread. Tapping that row saves the place name and woeid to preferences,
 * passes the id to WeatherManager.setLocation and closes the screen. isRun stops a second search
 * from starting while one is still running.
 */
package com.ralvotra.awesomecalendar.YahooWeather;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvotra.awesomecalendar.BaseActivity.BaseActivity;
import com.ralvotra.awesomecalendar.Common.Common;
import com.ralvotra.awesomecalendar.R;
import com.ralvotra.awesomecalendar.Utils.AwesomePreference;

public class LocationSearchActivity extends BaseActivity implements SearchView.OnQueryTextListener{
	private SearchView mSearchView;

	/**
	 * Static and replaced on each onCreate. The worker thread posts an empty message here so
	 * addItem runs on the thread that created the handler, not on the worker.
	 */
	public static Handler uiHandler;
	/**
	 * Set before the worker starts and cleared by the worker only after it has posted its message,
	 * so submits in between are ignored.
	 */
	boolean isRun = false;
	
	private AwesomePreference pref;
	private WeatherManager weatherManager;
	/**
	 * Index 0 holds the woeid as a numeric string, and indexes 1 and 2 are joined with ", " for
	 * display. Null means the search found nothing.
	 */
	private String[] resultLocation;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weather_location_search);
		
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		
		mSearchView = new SearchView(this);
		mSearchView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mSearchView.setQuery("", false);
		mSearchView.setQueryHint("Search Location");
		mSearchView.setOnQueryTextListener(this);
		// Expands the view so the text field is open at once instead of showing only the search
		// icon.
		mSearchView.setIconified(false);
		
    	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    	imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

		// These views are found by framework id name. getIdentifier gives 0 when a name is absent,
		// so findViewById returns null and the null checks below skip the styling.
		final int searchPlateId = mSearchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
		final View searchPlate = mSearchView.findViewById(searchPlateId);
		
		final int searchButtonId = mSearchView.getContext().getResources().getIdentifier("android:id/search_button", null, null);
		
		final ImageView searchButton = (ImageView)mSearchView.findViewById(searchButtonId);
		if (searchButton != null) {
			searchButton.setImageResource(R.drawable.btn_search);
		}
		
		if (searchPlate != null) {
			searchPlate.setBackgroundColor(Color.DKGRAY);
			final int searchTextId = searchPlate.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
			final TextView searchText = (TextView)searchPlate.findViewById(searchTextId);
			if (searchText != null) {
				searchText.setTextColor(Color.WHITE);
				searchText.setHintTextColor(Color.WHITE);
			}
		}

		getActionBar().setCustomView(mSearchView);
		
		weatherManager = WeatherManager.getInstance();
		pref = AwesomePreference.getInstance(getApplicationContext());
		
		uiHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the keyboard using the focused view's window token before the result is
				// shown.
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				
				addItem();
			
			}
		};
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true shows a menu, although no items are added.
		return true;
	}
	

	@Override
	public boolean onQueryTextChange(String newText) {
		// Returning false leaves text-change handling to the SearchView; searching happens only on
		// submit.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		
		if (!Common.isOnline(getApplicationContext()))
			Toast.makeText(getApplicationContext(), "Need to connect network", Toast.LENGTH_SHORT).show();
		else {
			if (!isRun) {
				isRun = true;
				// Spaces become underscores before the lookup, for example "New York" becomes
				// "New_York".
				final String result = query.replace(" ", "_");
				Thread thread = new Thread(new Runnable() {
					public void run() {
						// Covers the case where getInstance returned null in onCreate by building
						// a manager from the application context.
						if (weatherManager == null)
							weatherManager = new WeatherManager(getApplicationContext());
						resultLocation = weatherManager.searchLocation(result);
						
						uiHandler.sendMessage(new Message());
						
						isRun = false;
					}
				});
				thread.start();
			}
		}
		
		// Returning false lets the SearchView also run its default submit action.
		return false;
	}
	
	private void addItem() {
		
		TextView textItem = new TextView(getApplicationContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(10, 10, 10, 0);
		
		textItem.setLayoutParams(params);
		textItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);

		
		if (resultLocation != null)
			textItem.setText(new StringBuilder().append(resultLocation[1]).append(", ").append(resultLocation[2]).toString());
		else
			textItem.setText("Not found.");
		
		textItem.setTextColor(Color.BLACK);
		LinearLayout mainLayout = (LinearLayout)findViewById(R.id.location_search_layout);
		// Clears earlier results so only the newest row is shown.
		mainLayout.removeAllViews();
		mainLayout.addView(textItem);
		
		// The listener is attached to the "Not found." row too; onClick does nothing when
		// resultLocation is null.
		textItem.setOnClickListener(itemClickListener);
	}
	
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// save the selected location and close the search screen
			if (resultLocation != null) {
				// Preferences, the location update and finish all run on this new thread.
				Thread thread = new Thread(new Runnable() {
					public void run() {
						pref.setStringPreference("weatherLocation", new StringBuilder().append(resultLocation[1]).append(", ").append(resultLocation[2]).toString());
						// The woeid string must be numeric, or Integer.parseInt throws
						// NumberFormatException.
						pref.setIntPreference("woeid", Integer.parseInt(resultLocation[0]));
						
						weatherManager.setLocation(resultLocation[0]);

						finish();
					}
				});
				
				thread.start();
			}
		}
	};

}
