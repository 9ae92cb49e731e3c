package com.ralvotra.awesomecalendar.YahooWeather;

import static com.ralvotra.awesomecalendar.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ralvotra.awesomecalendar.MonthlyCalendarActivity;
import com.ralvotra.awesomecalendar.R;
import com.ralvotra.awesomecalendar.ScreenTestSupport;
import com.ralvotra.awesomecalendar.Setting.MenuSetting;
import com.ralvotra.awesomecalendar.Utils.AwesomePreference;
import com.ralvotra.awesomecalendar.hoststandin.WeatherServerStandIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WeatherManagerTest {

	private Application app;
	private WeatherServerStandIn server;

	@Before
	public void setUp() throws Exception {
		ScreenTestSupport.resetApp();
		app = RuntimeEnvironment.getApplication();
		server = new WeatherServerStandIn();
		System.setProperty("awesomecalendar.weather.url", server.start());
		server.putPlace(2459115, "New York", "NY, US", 21, "Sunny");
		server.putPlace(44418, "London", "GB", 12, "Rain");
	}

	@After
	public void tearDown() {
		server.stop();
		// Clearing the property keeps later tests from pointing at a stopped server.
		System.clearProperty("awesomecalendar.weather.url");
	}

	/** The texts the weather panel shows. */
	private static List<String> shown(ViewGroup panel) {
		// Only the panel's first child is read, and only its visible TextViews count, so the short
		// view yields fewer texts.
		List<String> texts = new ArrayList<String>();
		if (panel.getChildCount() > 0) {
			ViewGroup view = (ViewGroup) panel.getChildAt(0);
			for (int i = 0; i < view.getChildCount(); i++) {
				if (view.getChildAt(i).getVisibility() == View.VISIBLE)
					texts.add(((TextView) view.getChildAt(i)).getText().toString());
			}
		}
		return texts;
	}

	private LocationSearchActivity search(Intent intent, String query) throws InterruptedException {
		LocationSearchActivity search = Robolectric.buildActivity(LocationSearchActivity.class, intent).setup().get();
		SearchView searchView = (SearchView) search.getActionBar().getCustomView();
		// The platform's search text field is looked up by its resource name.
		View field = searchView.findViewById(search.getResources().getIdentifier("android:id/search_src_text", null, null));
		// the user types into the search field (Robolectric keeps the focus apart from the views)
		shadowOf(search).setCurrentFocus(field);
		// Passing true submits the query as if the user had pressed enter.
		searchView.setQuery(query, true);
		final LinearLayout results = (LinearLayout) search.findViewById(R.id.location_search_layout);
		// This waits until at least one result row, or the "not found" row, has been added.
		waitFor(() -> results.getChildCount() > 0);
		return search;
	}

	@Test
	public void aPickedPlaceShowsItsWeatherOnTheMonthScreenAndTheUnitSwitches() throws Exception {
		ActivityController<MonthlyCalendarActivity> month = Robolectric.buildActivity(MonthlyCalendarActivity.class).setup();
		shadowOf(month.get()).clickMenuItem(MenuSetting.ID_SETTING_SEARCH_WEATHER);
		// The menu item starts the search; its intent is captured here and then launched as a
		// separate activity.
		Intent intent = shadowOf(month.get()).getNextStartedActivity();
		// The month screen is paused and stopped as if the search covered it. It is resumed later
		// so it loads the chosen place's weather.
		month.pause().stop();

		final LocationSearchActivity search = search(intent, "new york");
		TextView place = (TextView) ((ViewGroup) search.findViewById(R.id.location_search_layout)).getChildAt(0);
		assertEquals("New York, NY, US", place.getText().toString());
		place.performClick();
		// Picking a place finishes the search activity.
		waitFor(() -> search.isFinishing());
		month.restart().start().resume();

		final ViewGroup panel = (ViewGroup) month.get().findViewById(R.id.sub_weather);
		// The server holds 21 °C, which is 69.8 °F, and the panel shows 70°F.
		waitFor(() -> shown(panel).contains("70°F"));
		assertEquals("[New York, NY, US, 70°F, Sunny]", shown(panel).toString());

		// This menu item switches the unit; the panel then shows the server's 21°C.
		shadowOf(month.get()).clickMenuItem(MenuSetting.ID_SETTING_WEATHER);
		waitFor(() -> shown(panel).contains("21°C"));
		assertEquals("[New York, NY, US, 21°C, Sunny]", shown(panel).toString());
	}

	@Test
	public void aSearchWithoutAMatchSaysNotFound() throws Exception {
		LocationSearchActivity search = search(new Intent(app, LocationSearchActivity.class), "atlantis");
		TextView row = (TextView) ((ViewGroup) search.findViewById(R.id.location_search_layout)).getChildAt(0);
		// A query with no match gives a single "Not found." row.
		assertEquals("Not found.", row.getText().toString());
	}

	private static void touch(View view, float fromX, float toX) {
		// A press at y 100 and a release 100 ms later: different x values make a horizontal swipe,
		// equal x values a tap.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	@Test
	public void aTapOnTheWeatherPanelSwitchesBetweenTheFullAndTheShortView() throws Exception {
		AwesomePreference pref = AwesomePreference.getInstance(app);
		// These are the preferences a previous pick of London would leave, so the month screen
		// loads London's weather at start.
		pref.setIntPreference("woeid", 44418);
		pref.setStringPreference("weatherLocation", "London, GB");
		MonthlyCalendarActivity month = Robolectric.buildActivity(MonthlyCalendarActivity.class).setup().get();
		final ViewGroup panel = (ViewGroup) month.findViewById(R.id.sub_weather);
		waitFor(() -> panel.getChildCount() > 0);

		// a swipe to the weather panel, then taps on it
		ViewFlipper flipper = (ViewFlipper) month.findViewById(R.id.layout_upper_ad);
		// Swipe left until the panel is showing; the child count bounds the number of swipes.
		for (int i = 0; i < flipper.getChildCount() && flipper.getCurrentView() != panel; i++)
			touch(flipper, 300, 50);
		// London's 12 °C is 53.6 °F, shown as 54°F.
		assertEquals("[London, GB, 54°F, Rain]", shown(panel).toString());
		// A tap switches to the short view, which hides the place and lays the rest out
		// horizontally.
		touch(flipper, 50, 50);
		assertEquals("[54°F, Rain]", shown(panel).toString());
		assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) panel.getChildAt(0)).getOrientation());
		// A second tap brings back the full view.
		touch(flipper, 50, 50);
		assertEquals("[London, GB, 54°F, Rain]", shown(panel).toString());
	}
}
