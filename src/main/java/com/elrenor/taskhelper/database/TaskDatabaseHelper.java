/*
 * SQLite helper that owns a single task table. The one-argument constructor opens a database named
 * "TASK" at schema version 1, onCreate runs the table definition in _CREATE, and any version
 * change drops and recreates that table.
 */
package com.elrenor.taskhelper.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TaskDatabaseHelper extends SQLiteOpenHelper {
	public static final String _CREATE = "create table task(listID text not null, account text, completed text, deleted integer DEFAULT 0, due text, etag text, hidden integer, taskID text primary key, kind text, notes text, parent text, position integer, status text, title text, updated text, dirtychanged integer DEFAULT 0, dirtymoved integer DEFAULT 0, inserted integer DEFAULT 0, previous text, previousList text, color integer, duelong integer DEFAULT 0, ALARM integer DEFAULT 0);";
	
	public TaskDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version){
		super(context, name, factory, version);
	}
	
	public TaskDatabaseHelper(Context context){
		super(context, "TASK", null, 1);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db){
		db.execSQL(_CREATE);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
		// Any version change discards every stored task row, and onCreate then rebuilds the table
		// empty.
		db.execSQL("DROP TABLE IF EXISTS task");
		onCreate(db);
	}
}
