/*
 * Stores task lists as id-and-title rows in the task_list table and rebuilds TaskList objects from
 * them. The constructor opens a writable database through TaskListDatabaseHelper and keeps it for
 * the object's lifetime. Every method uses that one connection, so close must come last.
 */
package com.elrenor.taskhelper.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.google.api.services.tasks.model.TaskList;

import java.util.ArrayList;
import java.util.List;

public class TaskListDatabase {
	public static final String LIST_ID = "listID";
	public static final String TITLE = "title";
	
	public static final String _TABLENAME = "task_list";
	
	private SQLiteDatabase mListDb;
	private TaskListDatabaseHelper mDbHelper;
	private Context mContext;
	
	public TaskListDatabase(Context context){
		mContext = context;
		mDbHelper = new TaskListDatabaseHelper(mContext);
		mListDb = mDbHelper.getWritableDatabase();
	}
	
	public void close(){
		mListDb.close();
		mDbHelper.close();
	}
	
	public boolean insertListItem(TaskList list){
		// A list without an id is never stored and reports false.
		if(list.getId() == null) return false;
		// An id already present counts as success, so inserting the same list twice stores one row
		// and returns true both times.
		if(isInsertedItem(list)){
			System.out.println("aready insert List : "+list.getTitle());
			return true;
		}
		System.out.println("insertList : "+list.getTitle());
		ContentValues newTaskValues = new ContentValues();
		newTaskValues.put(LIST_ID, list.getId());
		newTaskValues.put(TITLE, list.getTitle());
		// insert returns the new row ID, or -1 on failure
		return mListDb.insert(_TABLENAME, null, newTaskValues) != -1;
	}
	
	public boolean removeList(String listId){
		return mListDb.delete(_TABLENAME, LIST_ID+"=?", new String[]{listId}) > 0;
	}
	
	public boolean isInsertedItem(TaskList list){
		// True only when exactly one row carries this list's id; zero rows gives false.
		return DatabaseUtils.queryNumEntries(mListDb, _TABLENAME, LIST_ID+"=?", new String[]{list.getId()}) == 1;
	}
	
	public int getTaskListCount(){
		return (int)DatabaseUtils.queryNumEntries(mListDb, _TABLENAME);
	}
	
	public List<TaskList> getTaskLists(){
		List<TaskList> result = new ArrayList<TaskList>();
		
		String selectQuery = "SELECT * FROM " + TaskListDatabase._TABLENAME + ";";
		Cursor c = mListDb.rawQuery(selectQuery, null);
		// moveToFirst is false on an empty table, which leaves the result empty; only id and title
		// are filled in on each TaskList.
		if (c.moveToFirst()) {
			do {
				TaskList item = new TaskList();
				
				item.setId(c.getString(c.getColumnIndex(TaskListDatabase.LIST_ID)));
				item.setTitle(c.getString(c.getColumnIndex(TaskListDatabase.TITLE)));
				
				result.add(item);
			} while (c.moveToNext());
		}
		
		c.close();
		
		return result;
	}
	
	/**
	 * A null where clause deletes every row in the table.
	 */
	public void deleteAll(){
		mListDb.delete(_TABLENAME, null, null);
	}
	
}
