/*
 * Stand-in for Urban Airship's Logger (com.urbanairship, which no package registry serves): only the
 * log level the app sets, an android.util.Log priority.
 */
package com.urbanairship;

import android.util.Log;

public class Logger {
	public static int logLevel = Log.INFO;
}
