/*
 * Stores the task-list titles for each Google account in a local SQLite table named list. open
 * must be called before any other method and close after use. setAccount picks the account that
 * every insert, update and query works on. The schema lives in the inner DatabaseHelper, and an
 * upgrade drops the table, losing all stored rows.
 */
package com.ralvotra.awesomecalendar.ToDo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class TaskListDBOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "list.db";
    public SQLiteDatabase db;

    private final Context context;
    private DatabaseHelper dbHelper;
    /**
     * Until setAccount is called, every read and write uses this initial value.
     */
    private String googleAccount = "";

    public TaskListDBOpenHelper(Context context) {
        this.context = context;
        dbHelper = new DatabaseHelper(this.context, DATABASE_NAME,
                null, DATABASE_VERSION);
    }

    /**
     * If the writable database cannot be opened, the code falls back to a read-only one, and
     * inserts and updates then fail.
     */
    public TaskListDBOpenHelper open() throws SQLException {
        try {
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException ex) {

            db = dbHelper.getReadableDatabase();
        }
        return this;
    }

    public void close() {
        db.close();
    }

    /**
     * insert a task list into local database
     */
    public long insertEntry(String list_id, String list_name) {

        ContentValues newTaskValues = new ContentValues();

        // A null id is stored as "@default".
        String listIdOrDefault = list_id == null ? "@default" : list_id;

        newTaskValues.put("account", googleAccount);
        newTaskValues.put("listID", listIdOrDefault);
        newTaskValues.put("title", list_name);

        // Returns the new row id, or -1 if the insert fails; nothing prevents the same list from
        // being stored twice.
        return db.insert("list", null, newTaskValues);
    }

    /**
     * update a task list into local database
     */
    public boolean updateEntry(String list_id, String list_name) {

        ContentValues newTaskValues = new ContentValues();

        newTaskValues.put("account", googleAccount);
        newTaskValues.put("listID", list_id);
        newTaskValues.put("title", list_name);

        // Returns true only if at least one row for this list and account changed; a list that is
        // not stored yet is not inserted.
        return db.update("list", newTaskValues,
                "listID=? and account=?",
                new String[]{list_id, googleAccount}) > 0;
    }

    /**
     * set the operating account of database
     */
    public void setAccount(String account) {

        googleAccount = account;
    }

    /**
     * get a list name of a locally stored list
     */
    public String getTitle(String id) {

        // Returns the title of the first matching row, or null when the list is not stored for the
        // current account.
        String title;
        Cursor result =

                db.query(true, "list", OldTaskDataBase.CreateDB_LIST.columnName,
                        "listID=? and account=?",
                        new String[]{id, googleAccount}, null, null, null, null);

        result.moveToFirst();

        if (result.getCount() > 0) {

            title = result.getString(result.getColumnIndex("title"));

            result.close();
            return title;

        } else {

            result.close();
            return null;
        }
    }

    /**
     * get all locally stored list id as a list
     *
     * @return ArrayList<String>
     */
    public ArrayList<String> getAllId() {

        // Returns an empty list when the account has no stored lists.
        Cursor result =
                db.query(true, "list", OldTaskDataBase.CreateDB_LIST.columnName,
                        "account=?",
                        new String[]{googleAccount}, null, null, null, null);

        result.moveToFirst();

        ArrayList<String> list = new ArrayList<>();

        if (result.getCount() > 0) {

            do {
                list.add(result.getString(result.getColumnIndex("listID")));

            } while (result.moveToNext());
        }

        result.close();
        return list;
    }

    private class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context, String name,
                              SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        // Called when no database exists in disk and the helper class needs
        // to create a new one.
        @Override
        public void onCreate(SQLiteDatabase db) {

            // Create the table if necessary
            db.execSQL("create table list(_id integer primary key autoincrement, listID text, account text not null, title text not null );");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            // Every stored list is deleted before the table is recreated.
            db.execSQL("DROP TABLE IF EXISTS list");
            onCreate(db);
        }
    }
}
