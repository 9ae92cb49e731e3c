/*
 * Stand-in for Urban Airship's AirshipConfigOptions (com.urbanairship, which no package registry
 * serves): the app keys and the production switch handed to UAirship.takeOff. The app sets every
 * field itself after loadDefaultOptions.
 */
package com.urbanairship;

import android.content.Context;

public class AirshipConfigOptions {
	public String developmentAppKey;
	public String productionAppKey;
	public boolean inProduction;

	public static AirshipConfigOptions loadDefaultOptions(Context context) {
		// Ignores context; Urban Airship reads airshipconfig.properties.
		return new AirshipConfigOptions();
	}
}
