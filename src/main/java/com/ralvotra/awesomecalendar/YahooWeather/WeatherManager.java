/*
 * Looks up places and the current temperature and conditions at a weather service, and shows the
 * result as a small LinearLayout of three text views that it passes to the month screen. Each call
 * to showWeather starts a worker thread. On that thread, read does a blocking HTTP GET. The parsed
 * answer is then posted back to the main thread, where setWeatherView builds the views the first
 * time and only refills them afterwards. The place ("woeid"), the unit ("isCelcius") and the label
 * ("weatherLocation") come from AwesomePreference. The isShort flag and the fetches counter live
 * only in this object and are read whenever a fetch or a layout change happens.
 */
package com.ralvotra.awesomecalendar.YahooWeather;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvotra.awesomecalendar.Common.Common;
import com.ralvotra.awesomecalendar.MonthlyCalendarActivity;
import com.ralvotra.awesomecalendar.Utils.AwesomePreference;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Finds weather places and the current weather of the chosen one (pref "woeid") at the weather
 * service, and hands the month screen its weather view. The service's address is the system
 * property "awesomecalendar.weather.url" when set.
 */
public class WeatherManager {
	private static final String WEATHER_URL = "http://weather.yahooapis.com";
	/**
	 * Each constructor call overwrites this, so getInstance returns the most recently made
	 * manager.
	 */
	private static WeatherManager instance = null;

	private Context ctx;
	private AwesomePreference pref;
	// Views are made and changed on the main thread; the constructor may run on a worker thread.
	private Handler handler = new Handler(Looper.getMainLooper());

	private LinearLayout weatherView;
	private TextView locationText;
	private TextView tempText;
	private TextView conditionText;
	/**
	 * False means the full vertical layout. The flag lives only in this object, so a new manager
	 * starts full again.
	 */
	private boolean isShort = false;
	// Only the answer to the latest fetch is shown: an older one may arrive after it.
	private int fetches = 0;

	/**
	 * Null until the first WeatherManager is made.
	 */
	public static WeatherManager getInstance() {
		return instance;
	}

	public WeatherManager(Context ctx) {
		this.ctx = ctx;
		pref = AwesomePreference.getInstance(ctx);
		instance = this;
	}

	/**
	 * Returns the first place found as {woeid, name, region}, or null when none is found or the
	 * service can't be reached. Runs on the caller's thread.
	 */
	public String[] searchLocation(String query) {
		try {
			// The query is URL-encoded as UTF-8 so spaces and symbols survive the URL. A reply
			// without a "places" array throws JSONException, which is caught below and gives null.
			JSONArray places = new JSONObject(read("/search?q=" + URLEncoder.encode(query, "UTF-8"))).getJSONArray("places");
			if (places.length() == 0)
				return null;
			JSONObject place = places.getJSONObject(0);
			// Only the first match is used; a search matching three places returns just the woeid,
			// name and region of the first one. A missing key throws JSONException, which also
			// gives null.
			return new String[] { place.getString("woeid"), place.getString("name"), place.getString("region") };
		} catch (IOException e) {
			Log.e("Weather", "search failed", e);
		} catch (JSONException e) {
			Log.e("Weather", "search failed", e);
		}
		return null;
	}

	public void setLocation(String woeid) {
		// Only fetches for this woeid; it does not store it, so a later getWeatherView still reads
		// whatever "woeid" holds.
		showWeather(woeid);
	}

	/**
	 * Shows Fahrenheit after Celsius and back, and fetches the weather again in the new unit.
	 */
	public void changeUnit() {
		// The preference is flipped before the fetch so showWeather reads the new unit. The view
		// on screen keeps the old unit until the new answer arrives.
		pref.setBooleanPreference("isCelcius", !pref.getBooleanPreference("isCelcius"));
		getWeatherView();
	}

	/**
	 * Fetches the weather of the stored place on a worker thread; the view then goes to
	 * MonthlyCalendarActivity.uiHandler as WEATHER_TEXT_UI. Does nothing before a place is chosen.
	 */
	public void getWeatherView() {
		// Any stored value other than -1 starts a fetch.
		int woeid = pref.getIntPreference("woeid");
		if (woeid != -1)
			showWeather(String.valueOf(woeid));
	}

	/**
	 * Switches the weather view between the full view (place, temperature, conditions) and the
	 * short one (temperature and conditions on one line).
	 */
	public void changeLayout() {
		// The flag flips even when no view exists yet; the first setWeatherView then applies it.
		isShort = !isShort;
		if (weatherView != null)
			setLayout();
	}

	private void showWeather(final String woeid) {
		// The unit is read once on the caller's thread, so the request's "u" value and the shown
		// suffix always agree, even if changeUnit runs during the fetch.
		final boolean isCelcius = pref.getBooleanPreference("isCelcius");
		// Example: two quick calls get fetch numbers 1 and 2, making fetches 2. If answer 1
		// arrives last, its check 1 == 2 fails and it is dropped.
		final int fetch = ++fetches;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final JSONObject weather = new JSONObject(read("/weather?w=" + woeid + "&u=" + (isCelcius ? "c" : "f")));
					// A reply with temp 21 in Celsius gives "21°C". A non-integer "temp" throws
					// JSONException, so nothing is shown.
					final String temp = weather.getInt("temp") + "°" + (isCelcius ? "C" : "F");
					final String text = weather.getString("text");
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (fetch == fetches)
								setWeatherView(temp, text);
						}
					});
				} catch (IOException e) {
					Log.e("Weather", "weather failed", e);
				} catch (JSONException e) {
					Log.e("Weather", "weather failed", e);
				}
			}
		}).start();
	}

	private void setWeatherView(String temp, String text) {
		// The views are built only once. Later answers refill the same views, so the month screen
		// always receives the same weatherView object.
		if (weatherView == null) {
			weatherView = new LinearLayout(ctx);
			weatherView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			weatherView.setGravity(Gravity.CENTER);
			locationText = makeText(16);
			tempText = makeText(36);
			conditionText = makeText(16);
			weatherView.addView(locationText);
			weatherView.addView(tempText);
			weatherView.addView(conditionText);
		}
		// The label comes from the "weatherLocation" preference, not from the woeid that was
		// fetched, so it can differ from the place after setLocation.
		locationText.setText(pref.getStringPreference("weatherLocation"));
		tempText.setText(temp);
		conditionText.setText(text);
		setLayout();

		// When the month screen has no handler, the views are still updated but not handed over.
		if (MonthlyCalendarActivity.uiHandler != null)
			MonthlyCalendarActivity.uiHandler.obtainMessage(Common.WEATHER_TEXT_UI, weatherView).sendToTarget();
	}

	private TextView makeText(int size) {
		TextView text = new TextView(ctx);
		text.setTextColor(Color.DKGRAY);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		text.setGravity(Gravity.CENTER);
		// The padding is in pixels, while the text sizes are in sp.
		text.setPadding(10, 0, 10, 0);
		return text;
	}

	private void setLayout() {
		// Short mode lays the views out side by side, hides the place and shrinks the temperature
		// from 36 sp to 24 sp; full mode undoes all three.
		weatherView.setOrientation(isShort ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		locationText.setVisibility(isShort ? View.GONE : View.VISIBLE);
		tempText.setTextSize(TypedValue.COMPLEX_UNIT_SP, isShort ? 24 : 36);
	}

	private String read(String path) throws IOException {
		// The property is read on every request, so it can be changed at run time. For example,
		// path "/weather?w=123&u=c" is appended to the base address.
		URL url = new URL(System.getProperty("awesomecalendar.weather.url", WEATHER_URL) + path);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try {
			InputStream input = connection.getInputStream();
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			byte data[] = new byte[1024];
			int count;
			// Copies the body in chunks of up to 1024 bytes until read returns -1 at end of
			// stream.
			while ((count = input.read(data)) != -1)
				output.write(data, 0, count);
			input.close();
			return output.toString("UTF-8");
		} finally {
			// Runs even when reading throws, so the connection is released on every path.
			connection.disconnect();
		}
	}
}
