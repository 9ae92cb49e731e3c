/*
 * Builds the note table in an in-memory SQLite database from CreateDB._CREATE, inserts one row and
 * queries it back. This checks that the ORDER column can be written, filtered on and sorted by
 * through the constant, with nothing in the test depending on the column's actual name.
 */
package com.ralvotra.awesomecalendar.Note;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralvotra.awesomecalendar.Note.NoteDataBase.CreateDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoteDataBaseTest {

	@Test
	public void theOrderColumnIsWrittenAndReadByItsName() {
		// A null path gives an in-memory database, discarded with the test.
		SQLiteDatabase db = SQLiteDatabase.create(null);
		db.execSQL(CreateDB._CREATE);
		ContentValues row = new ContentValues();
		row.put(CreateDB.CONTENT, "milk");
		row.put(CreateDB.ORDER, 3);
		db.insertOrThrow(CreateDB._TABLENAME, null, row);

		// The ORDER constant is used in the projection, the where clause and the sort, so every
		// place it appears in a query is exercised.
		Cursor c = db.query(CreateDB._TABLENAME, new String[] { CreateDB.CONTENT, CreateDB.ORDER },
				CreateDB.ORDER + "=?", new String[] { "3" }, null, null, CreateDB.ORDER);
		c.moveToFirst();
		assertEquals("milk 3", c.getString(0) + " " + c.getInt(1));
		c.close();
	}
}
