/*
 * Keeps a local SQLite copy of Google Tasks API Task objects, along with the marks needed to sync
 * them both ways. Rows written from the server are stored clean. Local inserts get INSERTED = 1,
 * and local moves and edits get a rising sequence number in dirtymoved and dirtychanged.
 * getInsertedTasks, getChangeDirtiedTasks and getMoveDirtiedTasks hand those rows back, and
 * setUpdateInsertedTask, setUpdatedTask and setMovedTask store the server's answer and clear the
 * marks. Every method works through one writable database opened in the constructor, so close must
 * come last; registerTaskAlarm turns stored ALARM times into wake-up broadcasts.
 */
package com.elrenor.taskhelper.database;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.format.Time;
import android.util.Log;

import com.google.api.client.util.Data;
import com.google.api.services.tasks.model.Task;
import com.elrenor.taskhelper.TaskAlarmReceiver;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskDatabase {
	/**
	 * Table used by every query here; the string constants below are its column names, joined
	 * directly into the SQL text built in this class.
	 */
	public static final String _TABLENAME = "task";
	
	public static final String ACCOUNT = "account";
	public static final String COLOR = "color";
	public static final String COMPLETED = "completed";
	public static final String DELETED = "deleted";
	public static final String DUE = "due";
	public static final String DUE_LONG = "duelong";
	public static final String ETAG = "etag";
	public static final String HIDDEN = "hidden";
	public static final String TASK_ID = "taskID";
	public static final String KIND = "kind";
	public static final String NOTES = "notes";
	public static final String PARENT = "parent";
	public static final String POSITION = "position";
	public static final String PREVIOUS = "previous";
	public static final String STATUS = "status";
	public static final String TITLE = "title";
	public static final String UPDATED = "updated";
	public static final String LIST_ID = "listID";
	public static final String NEEDUPDATE = "needupdate";
	public static final String DIRTY_MOVED = "dirtymoved";
	public static final String DIRTY_CHANGED = "dirtychanged";
	public static final String INSERTED = "inserted";
	public static final String PREVIOUS_LIST = "previousList";
	/**
	 * Both a column and the Task unknown-key name through which callers pass an alarm time in and
	 * getTaskItemById passes it back out.
	 */
	public static final String ALARM = "ALARM";
	
	/**
	 * The queries treat any dirty-column value of 1 or more as dirty; local writes store a rising
	 * sequence number there rather than a fixed flag, and CLEAN (0) means nothing to send.
	 */
	public static final int DIRTY = 1;
	public static final int CLEAN = 0;
	
	private Context mContext;
	private SQLiteDatabase mTaskDb;
	private TaskDatabaseHelper mDbHelper;
	
	/**
	 * Opens the writable database at once; the handle stays open until close and is shared by
	 * every other method.
	 */
	public TaskDatabase(Context c){
		mContext = c;
		mDbHelper = new TaskDatabaseHelper(mContext);
		mTaskDb = mDbHelper.getWritableDatabase();
	}
	
	public void close(){
		mTaskDb.close();
		mDbHelper.close();
	}
	
	/**
	 * Counts rows with this task id and returns true only when exactly one exists, so zero rows
	 * and duplicate rows both give false.
	 */
	public boolean isInsertedItem(Task item){
		long ret = DatabaseUtils.queryNumEntries(
				mTaskDb,
				_TABLENAME,
				TASK_ID + "=?",
				new String[]{item.getId()}
				);
		if(ret == 1){ // if exist, return true
			return true;
		}else{
			return false;
		}
		
	}
	
	
	/**
	 * Saves a task for a list and returns whether a row was written; a null id writes nothing and
	 * returns false. An existing id goes to setUpdatedTask when the copy comes from the server,
	 * which clears its marks, or to updateTaskItem for a local edit, which marks it changed. A new
	 * row from the server is stored clean, while a new local row gets INSERTED = 1 and the next
	 * move and change sequence numbers so the sync queries pick it up.
	 */
	public boolean insertTaskItem(Task item, String listID, boolean fromServer){
		long ret = 0;
		if(item.getId() != null){
			// if there are items
			if(isInsertedItem(item)){
				if(fromServer){
					// updated item from server only (for get updates)
					return setUpdatedTask(item);
				}else{
					// local only update (for manual update)
					return updateTaskItem(item);
				}
				
			}else{
				// insert new item
				ContentValues initValues = new ContentValues();
				
				initValues.put(LIST_ID, listID);
				
				if(item.getCompleted() != null && !Data.isNull(item.getCompleted())){
					putStringValue(initValues, COMPLETED, item.getCompleted().toStringRfc3339());
				}else{
					// An absent completion time, or the library's null date, is stored as NULL,
					// which the getters read as no completion time.
					initValues.putNull(COMPLETED);
				}
				if(item.getDeleted() != null){
					initValues.put(DELETED, item.getDeleted() ? 1 : 0);
				}
				if(item.getDue() != null){
					putStringValue(initValues, DUE, item.getDue().toStringRfc3339());
					// DUE_LONG keeps the due time in milliseconds so range queries and ordering
					// compare numbers instead of RFC 3339 text.
					initValues.put(DUE_LONG, item.getDue().getValue());
				}
				putStringValue(initValues, ETAG, item.getEtag());
				if(item.getHidden() != null){
					initValues.put(HIDDEN, item.getHidden() ? 1 : 0);
				}
				initValues.put(TASK_ID, item.getId());
				putStringValue(initValues, KIND, item.getKind());
				putStringValue(initValues, NOTES, item.getNotes());
				putStringValue(initValues, PARENT, item.getParent());
				if(item.getPosition() != null){
					// The API's string position is stored as a number; a non-numeric string throws
					// NumberFormatException, and a missing position becomes 0.
					initValues.put(POSITION, Long.valueOf(item.getPosition()));
				}else{
					initValues.put(POSITION, 0);
				}
				putStringValue(initValues, STATUS, item.getStatus());
				putStringValue(initValues, TITLE, item.getTitle());
				if(item.getUpdated() != null){
					putStringValue(initValues, UPDATED, item.getUpdated().toStringRfc3339());
				}
				
				// A local insert takes one past the current table maximum, e.g. with
				// MAX(dirtymoved) = 3 the new row gets 4, so sync later replays changes in the
				// order they were made.
				initValues.put(DIRTY_MOVED, fromServer ? CLEAN : getLastMovedId() + 1);
				initValues.put(DIRTY_CHANGED, fromServer ? CLEAN : getLastUpdatedId() + 1);
				initValues.put(INSERTED, fromServer ? 0 : 1);
				// An alarm is kept only for a task with a due time, and the unknown-key value must
				// be a Long or the cast throws.
				if(item.getUnknownKeys().containsKey(ALARM)){
					if(item.getDue() != null){
						initValues.put(ALARM, (Long)item.getUnknownKeys().get(ALARM));
					}
				}
				
				// insert returns -1 on failure, otherwise the new row id.
				ret = mTaskDb.insert(_TABLENAME, null, initValues);
				
				if(ret != -1){ // success
					return true;
				}else{ // fail
					return false;
				}
			}
		}
		return false;
	}
	
	/**
	 * Null strings become '' rather than NULL; the root-task queries match parent = '' and would
	 * miss rows whose parent were NULL.
	 */
	private void putStringValue(ContentValues values, String key, String item){
		if(item != null){
			values.put(key, item);
		}else{
			values.put(key, "");
		}
	}

	/**
	 * Returns non-deleted tasks whose duelong lies between since and until, both ends inclusive,
	 * earliest first; with showCompleted false, only rows with status 'needsAction' are kept. The
	 * bounds are concatenated into the SQL as numbers. Rows updated without a due time hold
	 * duelong 0, so a range with since above 0 leaves them out.
	 */
	public List<Task> getTaskItemListInDuration(long since, long until, boolean showCompleted){
		List<Task> ret = new ArrayList<Task>();
		String selectQuery;
		
		if(showCompleted){
			selectQuery = "SELECT * FROM " + _TABLENAME + " WHERE " + 
					"duelong >= " + since +
					" AND " + "duelong <= " + until +
					" AND deleted = 0 " +
					" ORDER BY " + DUE_LONG + " ASC ;";
		}else{
			selectQuery = "SELECT * FROM " + _TABLENAME + " WHERE " + 
					"duelong >= " + since +
					" AND " + "duelong <= " + until +
					" AND deleted = 0 " + 
					" AND status = 'needsAction'" + 
					" ORDER BY " + DUE_LONG + " ASC ;";
		}
		
		Cursor c = mTaskDb.rawQuery(selectQuery, null);
		if (c.moveToFirst()) {
		      do {
		    	  com.google.api.services.tasks.model.Task item = new com.google.api.services.tasks.model.Task();
		    	  
		    	  item.setId(c.getString(c.getColumnIndex(TASK_ID)));
		    	  item.setTitle(c.getString(c.getColumnIndex(TITLE)));
		    	  item.setNotes(c.getString(c.getColumnIndex(NOTES)));
		    	  item.setParent(c.getString(c.getColumnIndex(PARENT)));
		    	  
		    	  // COMPLETED and DUE are NULL when unset, so the null check skips them; any
		    	  // stored value must parse as RFC 3339.
		    	  if(c.getString(c.getColumnIndex(COMPLETED)) != null){
		    		  item.setCompleted(new com.google.api.client.util.DateTime(c.getString(c.getColumnIndex(COMPLETED))));
		    	  }
		    	  if(c.getString(c.getColumnIndex(DUE)) != null){
		    		  item.setDue(new com.google.api.client.util.DateTime(c.getString(c.getColumnIndex(DUE))));
		    	  }
		    	  item.setStatus(c.getString(c.getColumnIndex(STATUS)));
		    	  item.setPosition(String.valueOf(c.getLong(c.getColumnIndex(POSITION))));
		    	  item.setDeleted(c.getInt(c.getColumnIndex(DELETED)) == 1 ? true : false);
		    	  // The unknown-keys map is replaced with an empty one, so these tasks carry no
		    	  // list id or alarm back to the caller.
		    	  Map<String, Object> option = new HashMap<String, Object>();   
		    	  item.setUnknownKeys(option);
		    	  
		    	  ret.add(item);
		    	  
		      } while (c.moveToNext());
		}
		c.close();
		return ret;
	}
	
	/**
	 * Returns the non-deleted top-level tasks of one list in position order, where top-level means
	 * parent is ''. Parent is not set on these Task objects, and the stored PREVIOUS column is
	 * passed through the unknown keys.
	 */
	public List<Task> getRootTaskItem(String listID){
		List<Task> ret = new ArrayList<Task>();
		String selectQuery = "SELECT * FROM " + _TABLENAME + " WHERE " +
				"deleted = 0 AND listID=? AND parent = '' ORDER BY position ASC; ";
		//获得查询结果
		Cursor c = mTaskDb.rawQuery(selectQuery, new String[]{listID});
		
		if (c.moveToFirst()) {
		      do {
		    	  com.google.api.services.tasks.model.Task item = new com.google.api.services.tasks.model.Task();
		    	  item.setId(c.getString(c.getColumnIndex(TASK_ID)));
		    	  item.setTitle(c.getString(c.getColumnIndex(TITLE)));
		    	  item.setNotes(c.getString(c.getColumnIndex(NOTES)));
		    	 
		    	  if(c.getString(c.getColumnIndex(COMPLETED)) != null){
		    		  item.setCompleted(new com.google.api.client.util.DateTime(c.getString(c.getColumnIndex(COMPLETED))));
		    	  }
		    	  if(c.getString(c.getColumnIndex(DUE)) != null){
		    		  item.setDue(new com.google.api.client.util.DateTime(c.getString(c.getColumnIndex(DUE))));
		    	  }
		    	  item.setStatus(c.getString(c.getColumnIndex(STATUS)));
		    	  item.setPosition(String.valueOf(c.getLong(c.getColumnIndex(POSITION))));
		    	  item.setDeleted(c.getInt(c.getColumnIndex(DELETED)) == 1 ? true : false);
		    	  Map<String, Object> option = new HashMap<String, Object>();
		    	  option.put(PREVIOUS, c.getString(c.getColumnIndex(PREVIOUS)));
		    	  item.setUnknownKeys(option);
		    	  
		    	  ret.add(item);
		    	  
		      } while (c.moveToNext());
		}
		c.close();
		return ret;
	}
	
	/**
	 * Loads one task by id, deleted rows included, or returns null when none matches. The unknown
	 * keys always carry its list id, and carry the alarm time only when it is above 0 and the task
	 * has a due time.
	 */
	public Task getTaskItemById(String id){
		Task ret = null;
		Cursor c;
		String selectQuery = "SELECT * FROM " + _TABLENAME + " WHERE " +
					TASK_ID +" =? ;";
		
		//获得查询结果
		c = mTaskDb.rawQuery(selectQuery, new String[]{id});
		if (c.moveToFirst()) {
			ret = new Task();
			
			ret.setId(c.getString(c.getColumnIndex(TASK_ID)));
			ret.setTitle(c.getString(c.getColumnIndex(TITLE)));
			ret.setNotes(c.getString(c.getColumnIndex(NOTES)));
			ret.setParent(c.getString(c.getColumnIndex(PARENT)));
			if(c.getString(c.getColumnIndex(COMPLETED)) != null){
				ret.setCompleted(new com.google.api.client.util.DateTime(c.getString(c.getColumnIndex(COMPLETED))));
			}
			if(c.getString(c.getColumnIndex(DUE)) != null){
				ret.setDue(new com.google.api.client.util.DateTime(c.getString(c.getColumnIndex(DUE))));
			}
			ret.setStatus(c.getString(c.getColumnIndex(STATUS)));
			ret.setPosition(String.valueOf(c.getLong(c.getColumnIndex(POSITION))));
			ret.setDeleted(c.getInt(c.getColumnIndex(DELETED)) == 1 ? true : false);

			Map<String, Object> option = new HashMap<String, Object>();
			option.put(LIST_ID, c.getString(c.getColumnIndex(LIST_ID)));
			
			if(c.getLong(c.getColumnIndex(ALARM)) > 0 && ret.getDue() != null){
	    		  option.put(ALARM, c.getLong(c.getColumnIndex(ALARM)));
	    		  Log.d("touch",c.getLong(c.getColumnIndex(ALARM))+" : "+ret.getDue().getValue());
	    	}
			ret.setUnknownKeys(option);
			c.close();
		}else{
			if(c != null){
				c.close();
			}
		}
		
		return ret;
	}
	
	/**
	 * Returns the non-deleted children of one parent id in position order; listID is not filtered,
	 * so children are matched by parent id alone.
	 */
	public List<Task> getTaskItemListByParent(String parent_id){
		List<Task> ret = new ArrayList<Task>();
		Cursor c;
		//查询语句
		String selectQuery = "SELECT * FROM " + _TABLENAME + " WHERE " +
				"deleted = 0 AND parent=? " +
				"ORDER BY position ASC;";
		
		//获得查询结果
		c = mTaskDb.rawQuery(selectQuery, new String[]{parent_id});
		
		if (c.moveToFirst()) {
		      do {
		    	  com.google.api.services.tasks.model.Task item = new com.google.api.services.tasks.model.Task();
		    	  item.setId(c.getString(c.getColumnIndex(TASK_ID)));
		    	  item.setTitle(c.getString(c.getColumnIndex(TITLE)));
		    	  item.setNotes(c.getString(c.getColumnIndex(NOTES)));
		    	  item.setParent(c.getString(c.getColumnIndex(PARENT)));

		    	  if(c.getString(c.getColumnIndex(COMPLETED)) != null){
		    		  item.setCompleted(new com.google.api.client.util.DateTime(c.getString(c.getColumnIndex(COMPLETED))));
		    	  }
		    	  if(c.getString(c.getColumnIndex(DUE)) != null){
		    		  item.setDue(new com.google.api.client.util.DateTime(c.getString(c.getColumnIndex(DUE))));
		    	  }
		    	  item.setStatus(c.getString(c.getColumnIndex(STATUS)));
		    	  item.setPosition(String.valueOf(c.getLong(c.getColumnIndex(POSITION))));
		    	  item.setDeleted(c.getInt(c.getColumnIndex(DELETED)) == 1 ? true : false);
		    	  
		    	  Map<String, Object> option = new HashMap<String, Object>();   
		    	  item.setUnknownKeys(option);
		    	  
		    	  ret.add(item);
		    	  
		      } while (c.moveToNext());
		}
		c.close();
		return ret;
	}
	
	/**
	 * Returns non-deleted tasks with a pending move, oldest move first by sequence number. Each
	 * carries its list id and PREVIOUS, which is the id of the sibling just before it as computed
	 * now by getPreviousId, or '' when it is first. getPreviousId runs its own queries while this
	 * cursor is still open, and the deleted flag is not set on these tasks.
	 */
	public List<Task> getMoveDirtiedTasks(){
		List<Task> ret = new ArrayList<Task>();
		Cursor c;
		//查询语句
		String selectQuery = "SELECT * FROM " + _TABLENAME + " WHERE " +
				"deleted = 0 AND dirtymoved >= 1 ORDER BY dirtymoved ASC;";
		//查询结果
		c = mTaskDb.rawQuery(selectQuery, null);
		if (c.moveToFirst()) {
		      do {
		    	  com.google.api.services.tasks.model.Task item = new com.google.api.services.tasks.model.Task();
		    	  
		    	  item.setId(c.getString(c.getColumnIndex(TASK_ID)));
		    	  item.setTitle(c.getString(c.getColumnIndex(TITLE)));
		    	  item.setNotes(c.getString(c.getColumnIndex(NOTES)));
		    	  item.setParent(c.getString(c.getColumnIndex(PARENT)));
		    	  if(c.getString(c.getColumnIndex(COMPLETED)) != null){
		    		  item.setCompleted(new com.google.api.client.util.DateTime(c.getString(c.getColumnIndex(COMPLETED))));
		    	  }
		    	  if(c.getString(c.getColumnIndex(DUE)) != null){
		    		  item.setDue(new com.google.api.client.util.DateTime(c.getString(c.getColumnIndex(DUE))));
		    	  }
		    	  item.setStatus(c.getString(c.getColumnIndex(STATUS)));
		    	  item.setPosition(String.valueOf(c.getLong(c.getColumnIndex(POSITION))));
		    	  final String listID = c.getString(c.getColumnIndex(LIST_ID));
		    	  
		    	  Map<String, Object> option = new HashMap<String, Object>();
		    	  option.put(PREVIOUS, getPreviousId(item, listID));
		    	  option.put(LIST_ID, listID);
		    	  item.setUnknownKeys(option);
		    	  
		    	  ret.add(item);
		    	  
		      } while (c.moveToNext());
		}
		c.close();
		return ret;
	}
	
	/**
	 * Returns locally changed tasks in the order they changed, deleted ones included, so deletions
	 * are handed back as well. Rows still marked INSERTED are left out; they come through
	 * getInsertedTasks until setUpdateInsertedTask clears the mark. Position is not set on these
	 * tasks.
	 */
	public List<Task> getChangeDirtiedTasks(){
		List<Task> ret = new ArrayList<Task>();
		Cursor c;
		String selectQuery = "SELECT * FROM " + _TABLENAME + " WHERE " +
				"dirtychanged >= 1 AND inserted = 0 ORDER BY dirtychanged ASC;";
		
		c = mTaskDb.rawQuery(selectQuery, null);
		if (c.moveToFirst()) {
		      do {
		    	  com.google.api.services.tasks.model.Task item = new com.google.api.services.tasks.model.Task();
		    	  
		    	  item.setId(c.getString(c.getColumnIndex(TASK_ID)));
		    	  item.setTitle(c.getString(c.getColumnIndex(TITLE)));
		    	  item.setNotes(c.getString(c.getColumnIndex(NOTES)));
		    	  item.setParent(c.getString(c.getColumnIndex(PARENT)));
		    	  if(c.getString(c.getColumnIndex(COMPLETED)) != null){
		    		  item.setCompleted(new com.google.api.client.util.DateTime(c.getString(c.getColumnIndex(COMPLETED))));
		    	  }
		    	  if(c.getString(c.getColumnIndex(DUE)) != null){
		    		  item.setDue(new com.google.api.client.util.DateTime(c.getString(c.getColumnIndex(DUE))));
		    	  }
		    	  item.setStatus(c.getString(c.getColumnIndex(STATUS)));
		    	  final String listID = c.getString(c.getColumnIndex(LIST_ID));
		    	  item.setDeleted( c.getInt(c.getColumnIndex(DELETED)) == 1 ? true : false);
		    	  
		    	  Map<String, Object> option = new HashMap<String, Object>();
		    	  option.put(LIST_ID, listID);
		    	  item.setUnknownKeys(option);
		    	  ret.add(item);
		    	  
		      } while (c.moveToNext());
		}
		c.close();
		return ret;
	}
	
	/**
	 * Returns non-deleted tasks created locally and not yet confirmed, in no defined order; their
	 * ids are the local ids that setUpdateInsertedTask later replaces.
	 */
	public List<Task> getInsertedTasks(){
		List<Task> ret = new ArrayList<Task>();
		Cursor c;
		String selectQuery = "SELECT * FROM " + _TABLENAME + " WHERE " +
				 "inserted = 1 AND deleted = 0 ;";
		
		c = mTaskDb.rawQuery(selectQuery, null);
		if (c.moveToFirst()) {
		      do {
		    	  com.google.api.services.tasks.model.Task item = new com.google.api.services.tasks.model.Task();
		    	  
		    	  item.setId(c.getString(c.getColumnIndex(TASK_ID)));
		    	  item.setTitle(c.getString(c.getColumnIndex(TITLE)));
		    	  item.setNotes(c.getString(c.getColumnIndex(NOTES)));
		    	  item.setParent(c.getString(c.getColumnIndex(PARENT)));
		    	  if(c.getString(c.getColumnIndex(COMPLETED)) != null){
		    		  item.setCompleted(new com.google.api.client.util.DateTime(c.getString(c.getColumnIndex(COMPLETED))));
		    	  }
		    	  if(c.getString(c.getColumnIndex(DUE)) != null){
		    		  item.setDue(new com.google.api.client.util.DateTime(c.getString(c.getColumnIndex(DUE))));
		    	  }
		    	  item.setStatus(c.getString(c.getColumnIndex(STATUS)));
		    	  final String listID = c.getString(c.getColumnIndex(LIST_ID));
		    	  item.setDeleted( c.getInt(c.getColumnIndex(DELETED)) == 1 ? true : false);
		    	  
		    	  Map<String, Object> option = new HashMap<String, Object>();
		    	  
		    	  if(listID != null){
		    		  option.put(LIST_ID, listID);
		    	  }
		    	  
		    	  item.setUnknownKeys(option);
		    	  ret.add(item);
		    	  
		      } while (c.moveToNext());
		}
		c.close();
		return ret;
	}
	
	/**
	 * Returns the smallest position among non-deleted top-level tasks across every list. When no
	 * row matches, MIN gives NULL, which the cursor reads as 0, so the result is 0.
	 */
	public int getNewTaskItemPosition(){
		int ret = 0;
		//获得查询结果,获得最小值
		String selectQuery = "SELECT MIN(position) FROM " + _TABLENAME + 
			" WHERE deleted = 0 AND parent = ''" +
			";";
		Cursor c = mTaskDb.rawQuery(selectQuery, null);
		if (c.moveToFirst()) {
	    		ret = c.getInt(0);
	    }
		c.close();
		
		return ret;
	}
		
	/**
	 * Keeps the wall-clock reading of a UTC instant but places it in zone tz: the time is set as
	 * UTC, the zone is swapped, and normalize(true) returns the millis for that same reading in
	 * tz. For example, midnight UTC with a zone nine hours ahead gives midnight there, which is
	 * nine hours earlier in absolute millis. A null recycle makes a fresh Time; one passed in is
	 * overwritten.
	 */
	public static long convertAlldayUtcToLocal(Time recycle, long utcTime, String tz) {
        if (recycle == null) {
        	recycle = new Time();
        }
        recycle.timezone = "UTC";
        recycle.set(utcTime);
        recycle.timezone = tz;
        return recycle.normalize(true);
    }
	
	/**
	 * Schedules a wake-up broadcast to TaskAlarmReceiver, carrying the task id, for each
	 * non-deleted task whose stored ALARM is at or after now. The stored value is read as an
	 * all-day UTC time and shifted to the device zone, then checked against now a second time, so
	 * an alarm that falls in the past after the shift is skipped.
	 */
	public void registerTaskAlarm(){
		long currentTime = System.currentTimeMillis();
		String selectQuery = "SELECT * FROM " + _TABLENAME + " WHERE "+
				"deleted = 0 AND ALARM >= " + currentTime + " ; ";
		Cursor c = mTaskDb.rawQuery(selectQuery, null);
		
		if(c.moveToFirst()){
			do{
				AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
				String taskID = c.getString(c.getColumnIndex(TASK_ID));
				long alarmTime = c.getLong(c.getColumnIndex(ALARM));
				alarmTime = convertAlldayUtcToLocal(null, alarmTime, Time.getCurrentTimezone());
				Date d = new Date(alarmTime);
				if(alarmTime > currentTime){
					System.out.println("register alarm : "+ c.getString(c.getColumnIndex(TITLE)) + " " + d.toString());
					System.out.println(d.toString());
					System.out.println(taskID.hashCode() + " : alarm's hashcode");
					if(taskID != null && !taskID.isEmpty() ){
						Intent i = new Intent(mContext, TaskAlarmReceiver.class);
						i.putExtra(TASK_ID, taskID);
						// The intent's own URI becomes its data, so intents for different task ids
						// do not compare equal and each gets its own PendingIntent.
						i.setData(Uri.parse(i.toUri(Intent.URI_INTENT_SCHEME)));
						// The request code is the task id's hash; scheduling the same task again
						// reuses the matching PendingIntent, and AlarmManager.set then replaces
						// the earlier alarm rather than adding a second one.
						final PendingIntent startAlarmSender = PendingIntent.getBroadcast(mContext, taskID.hashCode(), i,	0);
						am.set(AlarmManager.RTC_WAKEUP, alarmTime, startAlarmSender);
					}
				}
				
			}while(c.moveToNext());
		}
		
		c.close();
		
	}
	
	/**
	 * Highest move sequence number in the table, counting deleted and clean rows; an empty table
	 * reads as 0, so the first number handed out is 1.
	 */
	public int getLastMovedId(){
		int ret = 0;
		String selectQuery = "SELECT MAX(dirtymoved) FROM " + _TABLENAME + ";";
		Cursor c = mTaskDb.rawQuery(selectQuery, null);
		
		if(c.moveToFirst()){
			ret = c.getInt(0);
			c.close();
		}else{
			c.close();
		}
		return ret;
	}
	
	/**
	 * Same as getLastMovedId but for the change sequence; insertTaskItem and updateTaskItem add 1
	 * to it.
	 */
	public int getLastUpdatedId(){
		int ret = 0;
		String selectQuery = "SELECT MAX(dirtychanged) FROM " + _TABLENAME + ";";
		Cursor c = mTaskDb.rawQuery(selectQuery, null);
		
		if(c.moveToFirst()){
			ret = c.getInt(0);
			c.close();
		}else{
			c.close();
		}
		return ret;
	}
	
	/**
	 * Finds the id of the sibling just before item in position order. Siblings are the root tasks
	 * of listID when item's parent is '', and otherwise the parent's children. Returns '' when
	 * item is first or not found. The parent must not be null, since isEmpty is called on it.
	 */
	public String getPreviousId(Task item, String listID){
		String parent = item.getParent(); 
		String ret = "";
		
		List<Task> tList = new ArrayList<Task>();
		
		if(parent.isEmpty()){
			//root tasks
			tList = getRootTaskItem(listID);
		}else{
			//has parent
			tList = getTaskItemListByParent(parent);
		}
		
		for(int i=0; i< tList.size(); i++){
			if(tList.get(i).getId().equals(item.getId()) && i != 0){
				ret = tList.get(i-1).getId();
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Stores the position the server assigned after a move and clears the move mark; returns true
	 * only if exactly one row matched.
	 */
	public boolean setMovedTask(Task item){
		ContentValues initValues = new ContentValues();
		initValues.put(POSITION, item.getPosition());
		initValues.put(DIRTY_MOVED, CLEAN);
		int ret = mTaskDb.update(_TABLENAME,
				initValues,
				TASK_ID + "=?",
				new String[]{item.getId()}
				);
		if(ret == 1){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Overwrites a row with the server's copy and clears both dirty marks, returning true only
	 * when one row matched. INSERTED, ALARM and LIST_ID keep their stored values, and a null
	 * completed time leaves the stored one in place. getUpdated must be non-null or
	 * toStringRfc3339 throws.
	 */
	public boolean setUpdatedTask(Task item){
		// remove dirty flags
		ContentValues initValues = new ContentValues();
		if(item.getCompleted() != null){
			putStringValue(initValues, COMPLETED, item.getCompleted().toStringRfc3339());
		}
		if(item.getDeleted() != null){
			initValues.put(DELETED, item.getDeleted() ? 1 : 0);
		}
		if(item.getDue() != null){
			putStringValue(initValues, DUE, item.getDue().toStringRfc3339());
			initValues.put(DUE_LONG, item.getDue().getValue());
		}else{
			// With no due time the due text is cleared and DUE_LONG set to 0, so range queries
			// treat the task as undated.
			initValues.putNull(DUE);
			initValues.put(DUE_LONG, 0);
		}
		putStringValue(initValues, ETAG, item.getEtag());
		if(item.getHidden() != null){
			initValues.put(HIDDEN, item.getHidden() ? 1 : 0);
		}
		initValues.put(TASK_ID, item.getId());
		putStringValue(initValues, KIND, item.getKind());
		putStringValue(initValues, NOTES, item.getNotes());
		putStringValue(initValues, PARENT, item.getParent());
		if(item.getPosition() != null){
			initValues.put(POSITION, Long.valueOf(item.getPosition()));
		}else{
			initValues.put(POSITION, 0);
		}
		putStringValue(initValues, STATUS, item.getStatus());
		putStringValue(initValues, TITLE, item.getTitle());
		putStringValue(initValues, UPDATED, item.getUpdated().toStringRfc3339());
		if(item.getDeleted() != null){
			initValues.put(DELETED, item.getDeleted() ? 1 : 0);
		}else{
			initValues.put(DELETED, 0);
		}
		initValues.put(DIRTY_MOVED, CLEAN);
		initValues.put(DIRTY_CHANGED, CLEAN);
		int ret = mTaskDb.update(_TABLENAME,
				initValues,
				TASK_ID + " = ?",
				new String[]{item.getId()}
				);
		if(ret == 1){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Replaces the local id qmark_id of a locally inserted task with the server's id and stores
	 * the server's copy. Children are repointed first, so rows whose parent is qmark_id keep
	 * pointing at their parent after its id changes. The row is then found by its old id, given
	 * the new TASK_ID and cleared of INSERTED and both dirty marks, so later edits go through
	 * getChangeDirtiedTasks.
	 */
	public boolean setUpdateInsertedTask(Task item, String qmark_id){
		// change parent's id
		String orederQuery = "UPDATE " + _TABLENAME + 
				" SET " + PARENT +
				" = ?" +
				"  WHERE " + PARENT + " = ?" +
				";";
		mTaskDb.execSQL(orederQuery, new Object[]{item.getId(), qmark_id});
		
		// remove dirty flags and update id
		ContentValues initValues = new ContentValues();
		if(item.getCompleted() != null){
			putStringValue(initValues, COMPLETED, item.getCompleted().toStringRfc3339());
		}
		if(item.getDeleted() != null){
			initValues.put(DELETED, item.getDeleted() ? 1 : 0);
		}else{
			initValues.put(DELETED, 0);
		}
		if(item.getDue() != null){
			putStringValue(initValues, DUE, item.getDue().toStringRfc3339());
			initValues.put(DUE_LONG, item.getDue().getValue());
		}else{
			initValues.putNull(DUE);
			initValues.put(DUE_LONG, 0);
		}
		putStringValue(initValues, ETAG, item.getEtag());
		if(item.getHidden() != null){
			initValues.put(HIDDEN, item.getHidden() ? 1 : 0);
		}
		initValues.put(TASK_ID, item.getId());
		putStringValue(initValues, KIND, item.getKind());
		putStringValue(initValues, NOTES, item.getNotes());
		putStringValue(initValues, PARENT, item.getParent());
		if(item.getPosition() != null){
			initValues.put(POSITION, Long.valueOf(item.getPosition()));
		}else{
			initValues.put(POSITION, 0);
		}
		putStringValue(initValues, STATUS, item.getStatus());
		putStringValue(initValues, TITLE, item.getTitle());
		putStringValue(initValues, UPDATED, item.getUpdated().toStringRfc3339());
		initValues.put(DIRTY_MOVED, CLEAN);
		initValues.put(DIRTY_CHANGED, CLEAN);
		initValues.put(INSERTED, 0);
		
		int ret = mTaskDb.update(_TABLENAME,
				initValues,
				TASK_ID + " = ?",
				new String[]{qmark_id}
				);
		if(ret == 1){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Places a task at a new position under a parent and marks it moved with the next sequence
	 * number; the item's position must parse as a number or Long.valueOf throws.
	 */
	public boolean moveTask(Task item){
		// A root task may come with no parent; it is stored as '' like every root task.
		String parent = item.getParent() == null ? "" : item.getParent();
		long currentPos = Long.valueOf(item.getPosition());
		
		// Every row under the same parent at or below the target position moves down by one to
		// free that slot, in any list and including deleted rows. For example, siblings at 5, 6
		// and 7 with a target of 6 become 4, 5 and 7, and the moved task then takes 6.
		String orederQuery = "UPDATE " + _TABLENAME + 
							" SET " + POSITION +
							" = " + POSITION +
							" - 1" +
							" WHERE " + POSITION +
							" <= " + currentPos +
							" AND " + PARENT +
							" = ?" +
							" ;";
		mTaskDb.execSQL(orederQuery, new Object[]{parent});
		
		ContentValues initValues = new ContentValues();
		initValues.put(PARENT, parent);
		initValues.put(POSITION, item.getPosition());
		initValues.put(DIRTY_MOVED, getLastMovedId()+1);
		int ret = mTaskDb.update(_TABLENAME, 
				initValues, 
				TASK_ID + "=?", 
				new String[]{item.getId()}
		);
		if(ret == 1){
			return true;
		}else{
			return false;
		}
		
	}
	
	/**
	 * Stores a local edit and marks it changed with the next sequence number, returning true only
	 * when one row matched. The library's null date clears COMPLETED, a null deleted flag stores
	 * 0, and a missing due clears DUE and sets DUE_LONG to 0. Move marks and INSERTED are
	 * untouched, so an edited local insert still waits in getInsertedTasks.
	 */
	public boolean updateTaskItem(Task item){
		ContentValues initValues = new ContentValues();
		
		if(Data.isNull(item.getCompleted())){
			initValues.putNull(COMPLETED);
		}else if(item.getCompleted() != null){
			putStringValue(initValues, COMPLETED, item.getCompleted().toStringRfc3339());
		}
		if(item.getDeleted() != null){
			Log.d("touch", "delete task!!!" + item.getTitle());
			initValues.put(DELETED, item.getDeleted() ? 1 : 0);
		}else{
			initValues.put(DELETED, 0);
		}
		if(item.getDue() != null){
			putStringValue(initValues, DUE, item.getDue().toStringRfc3339());
			initValues.put(DUE_LONG, item.getDue().getValue());
		}else{
			initValues.putNull(DUE);
			initValues.put(DUE_LONG, 0);
		}
		putStringValue(initValues, NOTES, item.getNotes());
		putStringValue(initValues, STATUS, item.getStatus());
		putStringValue(initValues, TITLE, item.getTitle());
		initValues.put(DIRTY_CHANGED, getLastUpdatedId() + 1);
		
		// A task without a due time keeps no alarm, whether or not the edit names one.
		if(item.getUnknownKeys().containsKey(ALARM) || item.getDue() == null){
			if(item.getDue() != null){
				Date d = new Date(item.getDue().getValue());
				System.out.println(d.toString());
				// The alarm value is read through toString, so a Long or a numeric string is
				// accepted.
				initValues.put(ALARM, Long.valueOf((item.getUnknownKeys().get(ALARM)).toString()));
				System.out.println("alarm time : "+item.getUnknownKeys().get(ALARM) + " : " + item.getDue().getValue());
			}else{
				initValues.put(ALARM, 0);
			}
		}
		
	
		// A LIST_ID unknown key moves the task to that list.
		if(item.getUnknownKeys().containsKey(LIST_ID)){
			initValues.put(LIST_ID, item.getUnknownKeys().get(LIST_ID).toString());
		}
		
		int ret = mTaskDb.update(_TABLENAME, 
				initValues, 
				TASK_ID + " = ?", 
				new String[]{item.getId()}
		);
		
		if(ret == 1){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Removes every task row, dirty ones included, and prints how many were deleted.
	 */
	public void deleteAll(){
		int res = mTaskDb.delete(_TABLENAME, null, null);
		System.out.println("DELETE ALL TASK : " +  res);
	}
	
}
