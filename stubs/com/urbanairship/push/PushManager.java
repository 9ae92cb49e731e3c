/*
 * Stand-in for Urban Airship's PushManager (com.urbanairship.push, which no package registry
 * serves). No push arrives here. enablePush registers this install: it makes the APID (the push id
 * the app sends to its share server) once and keeps it in SharedPreferences; getAPID is null until
 * then. With no push to build a notification for or to deliver, the notification builder and the
 * intent-receiver class the app sets are not kept.
 */
package com.urbanairship.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;

import com.urbanairship.UAirship;

import java.util.UUID;

public class PushManager {
	/** The action of the intent the intent receiver gets when a push arrives. */
	public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.PUSH_RECEIVED";

	private static final String PREFS_NAME = "com.urbanairship.push";
	private static final String KEY_APID = "apid";

	private static PushManager sharedManager;

	public static PushManager shared() {
		if (sharedManager == null)
			sharedManager = new PushManager();
		return sharedManager;
	}

	/** enablePush and getAPID need UAirship.takeOff first. */
	public static void enablePush() {
		SharedPreferences prefs = prefs();
		if (prefs.getString(KEY_APID, null) == null)
			prefs.edit().putString(KEY_APID, UUID.randomUUID().toString()).commit();
	}

	public String getAPID() {
		return prefs().getString(KEY_APID, null);
	}

	/**
	 * Empty here; Urban Airship keeps the builder to show each push.
	 */
	public void setNotificationBuilder(PushNotificationBuilder builder) {
	}

	/**
	 * Empty here; Urban Airship sends received pushes to this receiver class.
	 */
	public void setIntentReceiver(Class<? extends BroadcastReceiver> receiver) {
	}

	private static SharedPreferences prefs() {
		return UAirship.shared().getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
