package com.elrenor.taskhelper.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TaskListDatabaseHelper extends SQLiteOpenHelper {
	public static final String _CREATE = "create table task_list(listID text not null, title text);";
	
	public TaskListDatabaseHelper(Context context){
		// Its own file, so TaskDatabaseHelper's "TASK" file and version stay untouched.
		super(context, "TASK_LIST", null, 1);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db){
		db.execSQL(_CREATE);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
		// The lists are fetched again from the server, so a version change just recreates the table.
		db.execSQL("DROP TABLE IF EXISTS task_list");
		onCreate(db);
	}
}
