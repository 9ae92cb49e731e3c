/*
 * Stand-in for Urban Airship's UAirship (com.urbanairship, which no package registry serves): takeOff
 * keeps the application and the options; there is no push service to reach.
 */
package com.urbanairship;

import android.app.Application;
import android.content.Context;

public class UAirship {
	private static UAirship sharedAirship;

	private final Context applicationContext;
	private final AirshipConfigOptions options;

	private UAirship(Context applicationContext, AirshipConfigOptions options) {
		this.applicationContext = applicationContext;
		this.options = options;
	}

	public static void takeOff(Application application, AirshipConfigOptions options) {
		sharedAirship = new UAirship(application.getApplicationContext(), options);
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

	public AirshipConfigOptions getAirshipConfigOptions() {
		return options;
	}
}
