/*
 * Runs each startQuery at once on the calling thread against the application's content resolver,
 * then calls the real handler's onQueryComplete with the token, cookie and cursor before
 * startQuery returns.
 */
package com.ralvotra.awesomecalendar.hoststandin;

import android.content.AsyncQueryHandler;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAsyncQueryHandler;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Host stand-in for a device's AsyncQueryHandler (every run, robolectric.properties): as on a
 * device, a query that the provider refuses completes with no cursor; Robolectric's own shadow
 * lets the exception through. The other operations stay Robolectric's.
 */
@Implements(AsyncQueryHandler.class)
public class DeviceAsyncQueryHandler extends ShadowAsyncQueryHandler {
	/**
	 * The handler being shadowed, set by Robolectric; the result goes to its onQueryComplete, so
	 * an override in the app's subclass runs.
	 */
	@RealObject
	private AsyncQueryHandler handler;

	@Implementation
	protected void startQuery(int token, Object cookie, Uri uri, String[] projection, String selection,
			String[] selectionArgs, String orderBy) {
		Cursor cursor;
		try {
			cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, projection, selection,
					selectionArgs, orderBy);
		} catch (Exception e) {
			cursor = null;
		}
		// onQueryComplete is protected, so it is reached by reflection; the cursor is null when
		// the provider threw or when query itself gave null.
		ReflectionHelpers.callInstanceMethod(handler, "onQueryComplete", ClassParameter.from(int.class, token),
				ClassParameter.from(Object.class, cookie), ClassParameter.from(Cursor.class, cursor));
	}
}
