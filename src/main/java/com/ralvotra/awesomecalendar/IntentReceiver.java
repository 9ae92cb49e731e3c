package com.ralvotra.awesomecalendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.urbanairship.push.PushManager;

/**
 * Receives the push library's intents (MyApplication registers it with PushManager). A push means
 * something was shared with this user, so the month screen is told to fetch shares.
 */
public class IntentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (PushManager.ACTION_PUSH_RECEIVED.equals(intent.getAction())) {
			// MonthlyCalendarActivity listens for CHECK_SHARE while it runs.
			context.sendBroadcast(new Intent("CHECK_SHARE"));
		}
	}
}
