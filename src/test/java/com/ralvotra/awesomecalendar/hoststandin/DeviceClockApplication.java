/*
 * Moves the host clock to the JVM's time, then runs the app's own start-up.
 */
package com.ralvotra.awesomecalendar.hoststandin;

import android.os.SystemClock;

import com.ralvotra.awesomecalendar.application.MyApplication;

/**
 * The app's application as the host starts it (every run, robolectric.properties): like a
 * device, whose clock is set before the app starts, the host's clock is first set to this
 * machine's time. Robolectric's clock otherwise starts in January 1970.
 */
public class DeviceClockApplication extends MyApplication {

	@Override
	public void onCreate() {
		// Set before super.onCreate, so start-up code already reads the current time.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		super.onCreate();
	}
}
