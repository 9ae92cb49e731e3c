/*
 * Stand-in for Urban Airship's UAirship (com.urbanairship, which no package registry serves): takeOff
 * keeps the application; the options go unused, as there is no push service to reach.
 */
package com.urbanairship;

import android.app.Application;
import android.content.Context;

public class UAirship {
	private static UAirship sharedAirship;

	private final Context applicationContext;

	private UAirship(Context applicationContext) {
		this.applicationContext = applicationContext;
	}

	/**
	 * Options are ignored here, while Urban Airship takes the app keys and production switch from
	 * them.
	 */
	public static void takeOff(Application application, AirshipConfigOptions options) {
		sharedAirship = new UAirship(application.getApplicationContext());
	}

	/** Throws IllegalStateException before takeOff. */
	public static UAirship shared() {
		if (sharedAirship == null)
			throw new IllegalStateException("UAirship.takeOff was not called");
		return sharedAirship;
	}

	public Context getApplicationContext() {
		return applicationContext;
	}
}
