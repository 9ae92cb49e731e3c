package com.elrenor.taskhelper;

import android.app.Activity;
import android.text.format.Time;
import android.util.Log;
import android.widget.Toast;

import com.elrenor.taskhelper.database.TaskDatabase;

public class Utils {

	/**
	 * Logs t and shows its message as a toast. Callers are on worker threads, so the toast is
	 * posted to the activity's UI thread.
	 */
	public static void logAndShow(final Activity activity, String tag, Throwable t) {
		Log.e(tag, "Error", t);
		final String message = t.getMessage();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
			}
		});
	}

	public static long convertAlldayUtcToLocal(Time recycle, long utcTime, String tz) {
		return TaskDatabase.convertAlldayUtcToLocal(recycle, utcTime, tz);
	}
}
