/*
 * Stand-in for the device's contacts provider (ContactsContract, authority com.android.contacts),
 * a host program that Robolectric does not have. Tests and the start run register it with
 * Robolectric.setupContentProvider. It keeps only what the app reads: the phone rows of
 * Phone.CONTENT_URI with a display name and a number, in SQLite; insert on that URI adds a row
 * (for tests and the start run).
 */
package com.ralvotra.awesomecalendar.hoststandin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

public class ContactsProviderStandIn extends ContentProvider {

	private static final int PHONES = 1;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
	}

	private SQLiteOpenHelper mHelper;

	@Override
	public boolean onCreate() {
		mHelper = new SQLiteOpenHelper(getContext(), "contacts_standin.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// Only the id, display name and number columns exist here, so naming any other
				// Phone column fails, unlike the real contacts provider, which has many more.
				db.execSQL("CREATE TABLE Phones (" + Phone._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ Phone.DISPLAY_NAME + " TEXT, " + Phone.NUMBER + " TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		check(uri);
		return mHelper.getReadableDatabase().query("Phones", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		check(uri);
		long id = mHelper.getWritableDatabase().insert("Phones", null, values);
		return id < 0 ? null : ContentUris.withAppendedId(Phone.CONTENT_URI, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("The contacts stand-in only reads and adds phone rows");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("The contacts stand-in only reads and adds phone rows");
	}

	@Override
	public String getType(Uri uri) {
		// Null here, while the real contacts provider gives a MIME type for phone URIs.
		return null;
	}

	private static void check(Uri uri) {
		if (MATCHER.match(uri) != PHONES) {
			throw new IllegalArgumentException("Unknown URI for this stand-in: " + uri);
		}
	}
}
