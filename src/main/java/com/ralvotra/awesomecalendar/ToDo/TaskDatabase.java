/*
 * Holds the snake_case schema for the "list" and "task" SQLite tables: column names, projection
 * arrays and CREATE TABLE statements. Compared with OldTaskDataBase's camel-case version, the task
 * table drops position, previousList, needupdate and inserted. Most task columns become INTEGER or
 * TEXT here.
 */
package com.ralvotra.awesomecalendar.ToDo;

import android.provider.BaseColumns;

/*
 * This class just define Column Names that related with SQLite Database
 *
 */
public class TaskDatabase {
	
	public static final class CreateTaskListDB implements BaseColumns{
		public static final String _TABLENAME = "list";
		public static final String LIST_ID = "list_id";
		public static final String ACCOUNT = "account";
		public static final String TITLE = "title";
		
		public static String[] columnName = {_ID, LIST_ID, ACCOUNT, TITLE};
		
		public static final String _CREATE = 
			"create table " + _TABLENAME + "("
			+ _ID + " integer primary key autoincrement, "
			+ LIST_ID + " TEXT, "
			+ ACCOUNT + " TEXT not null, "
			+ TITLE + " TEXT not null"
			+ " );";
	}
	
	public static final class CreateTaskDB implements BaseColumns{
		public static final String _TABLENAME = "task";
		public static final String LIST_ID = "list_id";
		public static final String ACCOUNT = "account";
		public static final String TITLE = "title";
		public static final String NOTES = "notes";
		public static final String UPDATED = "updated";
		public static final String PARENT = "parent";
		public static final String TASK_ID = "task_id";
		public static final String STATUS = "status";
		public static final String DUE = "due";
		public static final String COMPLETED = "completed";
		public static final String HIDDEN = "hidden";
		public static final String DELETED = "deleted";
		public static final String PREVIOUS = "previous";
		public static final String COLOR = "color";
		public static final String ALRAM = "alram";
		public static final String DIRTY = "dirty";
				
		/**
		 * Cursor indices follow this order, which puts task_id before title and notes before
		 * updated, unlike the create statement.
		 */
		public static String[] columnName = {
			_ID, LIST_ID, ACCOUNT, TASK_ID, TITLE, NOTES, UPDATED, 
			PARENT, STATUS, DUE, COMPLETED, HIDDEN, DELETED, 
			PREVIOUS, COLOR, ALRAM, DIRTY
		};
		
		/**
		 * parent and previous are INTEGER here where the older schema used text; timestamps such
		 * as updated and due are INTEGER too.
		 */
		public static final String _CREATE = 
			"create table " + _TABLENAME + "("
			+ _ID + " integer primary key autoincrement, "
			+ LIST_ID + " INTEGER, "
			+ ACCOUNT + " TEXT not null, "
			+ TITLE + " TEXT not null, "
			+ TASK_ID + " TEXT, "
			+ UPDATED + " INTEGER, "
			+ PARENT + " INTEGER, "
			+ NOTES + " TEXT, "
			+ STATUS + " TEXT, "
			+ DUE + " INTEGER, "
			+ COMPLETED + " TEXT, "
			+ HIDDEN + " INTEGER, "
			+ DELETED + " INTEGER, "
			+ PREVIOUS + " INTEGER, "
			+ COLOR + " INTEGER, "
			+ ALRAM + " INTEGER, "
			+ DIRTY + " INTEGER "
			+ ");";
	}
	
	
	
}
