/*
 * Stores stickers placed on a monthly calendar in a SQLite table, one row per sticker holding its
 * position as fractions of the layout size, its drawable name and a yearmonth key. open must run
 * before any other call; it opens or creates the database and puts the handle in the static mDB.
 * Insert, update, delete and query all go through that handle. getStickers turns one month's rows
 * into StickerView objects, and each keeps this helper so it can later update or delete its own
 * row.
 */
package com.ralvotra.awesomecalendar.MonthlyCalendarComponent;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class StickerDbHelper {
	private static final int DATABASE_VERSION = 1;

	/**
	 * Static, so every instance shares whichever handle was opened last. close on any instance
	 * closes it for all of them.
	 */
	public static SQLiteDatabase mDB = null;
	private DatabaseHelper mDBHelper = null;
	private Context mContext = null;

	private static final String DATABASE_NAME = "sticker.db";

	public StickerDbHelper(Context ctx) {
		mContext = ctx;
	}

	/**
	 * On first open SQLiteOpenHelper calls onCreate, which builds the sticker table. Returning
	 * this lets construction and open be chained.
	 */
	public StickerDbHelper open() throws SQLException {
		mDBHelper = new DatabaseHelper(mContext, DATABASE_NAME, null, DATABASE_VERSION);
		mDB = mDBHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mDB.close();
	}

	public long insertSticker(double _x, double _y, String res, int yearmonth) {
		ContentValues value = new ContentValues();

		value.put("posx", _x);
		value.put("posy", _y);
		value.put("resource", res);
		value.put("yearmonth", yearmonth);
		
		long ret = mDB.insert("sticker", null, value);
		Log.d("touch", "result : " + ret);
		// The new row id, or -1 on failure.
		return ret;
	}

	/**
	 * Matches on the primary key, so at most one row goes. An id with no row deletes nothing and
	 * raises no error.
	 */
	public void deleteSticker(int _id) {
		mDB.delete("sticker", "_id=?", new String[] { String.valueOf(_id) });
	}

	/**
	 * Only the position columns change; the resource and yearmonth keep their inserted values.
	 * Returns true when at least one row matched _id.
	 */
	public boolean updateSticker(double _x, double _y, int _id) {
		ContentValues values = new ContentValues();
		values.put("posx", _x);
		values.put("posy", _y);

		int ret = mDB.update("sticker", values, "_id=?", new String[] { String.valueOf(_id) });
		return ret > 0;
	}

	/**
	 * An empty month makes moveToFirst return false, so the result is an empty list. The views
	 * come from the second StickerView constructor, which does not attach them to any layout.
	 */
	public ArrayList<StickerView> getStickers(int yearmonth) {
		ArrayList<StickerView> list = new ArrayList<StickerView>();

		Cursor cursor = mDB.query("sticker", StickerDataBase.ALL_COLUMNS, "yearmonth=?",
				new String[] { String.valueOf(yearmonth)}, null, null, null);

		if (cursor.moveToFirst()) {
			do {
				int _id = cursor.getInt(cursor.getColumnIndex("_id"));
				double _x = cursor.getDouble(cursor.getColumnIndex("posx"));
				double _y = cursor.getDouble(cursor.getColumnIndex("posy"));
				String _res = cursor.getString(cursor.getColumnIndex("resource"));

				StickerView view = new StickerView(mContext, _id, _res, _x, _y, yearmonth, this);
				list.add(view);

			} while (cursor.moveToNext());
		}

		cursor.close();

		return list;
	}

	private class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Positions are stored as fractions of the layout size, for example 0.5 for the
			// centre, not as pixels.
			db.execSQL("create table sticker(_id integer primary key autoincrement, posx float not null, posy float not null, resource text not null, yearmonth integer not null );");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}
	}

}
