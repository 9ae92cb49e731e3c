/*
 * Holds name and schema constants for two SQLite tables, "list" and "task". Each nested class
 * gives column names, a projection array and a CREATE TABLE statement. Both classes implement
 * BaseColumns, which supplies the _ID key column. Column names are camel-case, such as listID and
 * taskID.
 */
package com.ralvotra.awesomecalendar.ToDo;

import android.provider.BaseColumns;

/*
 * This class just define Column Names that related with SQLite Database
 *
 */
public class OldTaskDataBase {
	
	public static final class CreateDB_LIST implements BaseColumns{
		public static final String _TABLENAME = "list";
		public static final String LIST_ID = "listID";
		public static final String ACCOUNT = "account";
		public static final String TITLE = "title";
		
		public static String[] columnName = {_ID, LIST_ID, ACCOUNT, TITLE};
		
		/**
		 * Title and account are not null; a list row may lack its listID.
		 */
		public static final String _CREATE = "create table " + _TABLENAME + "("
			+ _ID + " integer primary key autoincrement, "
			+ LIST_ID + " text, "
			+ ACCOUNT + " text not null, "
			+ TITLE + " text not null"
			+ " );";
	}
	
	public static final class CreateDB implements BaseColumns{
		public static final String _TABLENAME = "task";
		public static final String LIST_ID = "listID";
		public static final String ACCOUNT = "account";
		public static final String TITLE = "title";
		public static final String NOTES = "notes";
		public static final String UPDATED = "updated";
		public static final String PARENT = "parent";
		public static final String TASK_ID = "taskID";
		public static final String POSITION = "position";
		public static final String STATUS = "status";
		public static final String DUE = "due";
		public static final String COMPLETED = "completed";
		public static final String HIDDEN = "hidden";
		public static final String DELETED = "deleted";
		public static final String PREVIOUS = "previous";
		/**
		 * Per the create statement below, previous and previousList are text columns.
		 */
		public static final String PREVIOUS_LIST = "previousList";
		public static final String COLOR = "color";
		public static final String ALRAM = "alram";
		public static final String NEEDUPDATE = "needupdate";
		public static final String DIRTY = "dirty";
		public static final String INSERTED = "inserted";
				
		/**
		 * The projection order differs from the create order (taskID before title, inserted before
		 * color), so cursor column indices follow this array, not the table layout.
		 */
		public static String[] columnName = {
			_ID, LIST_ID, ACCOUNT, TASK_ID, TITLE, NOTES, UPDATED, 
			PARENT, POSITION, STATUS, DUE, COMPLETED, HIDDEN, DELETED, 
			PREVIOUS, PREVIOUS_LIST, INSERTED, COLOR, ALRAM, NEEDUPDATE, DIRTY
		};
		
		/**
		 * Under SQLite type affinity, "long" (updated, due, position) gets NUMERIC affinity and
		 * "int" gets INTEGER affinity; only account and title are not null.
		 */
		public static final String _CREATE = "create table " + _TABLENAME + "("
			+ _ID + " integer primary key autoincrement, "
			+ LIST_ID + " text, "
			+ ACCOUNT + " text not null, "
			+ TITLE + " text not null, "
			+ TASK_ID + " text, "
			+ UPDATED + " long, "
			+ PARENT + " text, "
			+ NOTES + " text, "
			+ STATUS + " text, "
			+ DUE + " long, "
			+ COMPLETED + " text, "
			+ HIDDEN + " int, "
			+ DELETED + " int, "
			+ PREVIOUS + " text, "
			+ PREVIOUS_LIST + " text, "
			+ POSITION + " long, "
			+ COLOR + " int, "
			+ ALRAM + " int, "
			+ INSERTED + " int, "
			+ NEEDUPDATE + " int, "
			+ DIRTY + " int "
			+ ");";
	}
	
	
	
}
