/*
 * Stand-in for BugSense's crash reporter (com.bugsense.trace.BugSenseHandler, which no package
 * registry serves). Nothing is sent anywhere: while a session is open an uncaught exception is logged
 * under the tag "BugSense" and then handed on to the handler that was there before.
 */
package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

public class BugSenseHandler {
	private static Thread.UncaughtExceptionHandler previousHandler;
	private static Thread.UncaughtExceptionHandler sessionHandler;

	/**
	 * context and apiKey are unused here, unlike the library, where the key identifies the app's
	 * reports.
	 */
	public static synchronized void initAndStartSession(Context context, String apiKey) {
		if (sessionHandler != null)
			return;
		previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		sessionHandler = new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				Log.e("BugSense", "Crash in thread " + thread.getName(), ex);
				if (previousHandler != null)
					previousHandler.uncaughtException(thread, ex);
			}
		};
		Thread.setDefaultUncaughtExceptionHandler(sessionHandler);
	}

	public static synchronized void closeSession(Context context) {
		if (sessionHandler == null)
			return;
		if (Thread.getDefaultUncaughtExceptionHandler() == sessionHandler)
			Thread.setDefaultUncaughtExceptionHandler(previousHandler);
		sessionHandler = null;
		previousHandler = null;
	}
}
