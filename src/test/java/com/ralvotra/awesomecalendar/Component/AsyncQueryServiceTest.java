package com.ralvotra.awesomecalendar.Component;

import static com.ralvotra.awesomecalendar.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AsyncQueryServiceTest {

	/** Answers every query with one row holding the selection it was given. */
	public static class EchoProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "selection" });
			cursor.addRow(new Object[] { selection });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	@Test
	public void deliversTheCursorToOnQueryCompleteOnTheUiThread() throws Exception {
		Robolectric.setupContentProvider(EchoProvider.class, "echo");
		final Object[] result = new Object[4];
		AsyncQueryService service = new AsyncQueryService(RuntimeEnvironment.getApplication()) {
			@Override
			protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
				cursor.moveToFirst();
				result[0] = token;
				result[1] = cookie;
				result[2] = cursor.getString(0);
				result[3] = Looper.myLooper();
			}
		};
		Object cookie = new Object();
		int token = service.getNextToken();
		service.startQuery(token, cookie, Uri.parse("content://echo/items"), null, "visible=1", null, null);

		waitFor(() -> result[0] != null);
		assertNotNull("no reply", result[0]);
		assertEquals(token, result[0]);
		assertSame(cookie, result[1]);
		assertEquals("visible=1", result[2]);
		assertSame(Looper.getMainLooper(), result[3]);
	}
}
