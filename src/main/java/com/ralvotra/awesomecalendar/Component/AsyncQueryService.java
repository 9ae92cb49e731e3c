package com.ralvotra.awesomecalendar.Component;

import android.content.AsyncQueryHandler;
import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs ContentResolver queries on a worker thread. startQuery returns at once, and
 * onQueryComplete(token, cookie, cursor) is called later on the thread that built this object
 * (the UI thread for every caller). Subclasses override onQueryComplete.
 */
public class AsyncQueryService extends AsyncQueryHandler {

	private static final AtomicInteger mUniqueToken = new AtomicInteger(0);

	public AsyncQueryService(Context context) {
		super(context.getContentResolver());
	}

	/**
	 * A token no other call has returned, to tell the replies apart.
	 */
	public final int getNextToken() {
		return mUniqueToken.getAndIncrement();
	}
}
