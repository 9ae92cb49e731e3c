/*
 * Stores task lists and tasks per account in a local SQLite database and rebuilds each list's
 * tasks as an ordered tree. Inside a list, a task's "parent" holds its parent's row _id (-1 at top
 * level) and "previous" holds the _id of the sibling before it (-1 for the first sibling);
 * getChildTask walks these links, and getTaskInList and searchFilter build on it. Writes copy a
 * TaskItem into ContentValues and find rows either by local _id or by the pair of task_id and
 * account. Upgrading the schema from version 1 to 2 keeps the data and sets the "upload_task_db"
 * preference, which uploadExitTask clears once TaskHelper answers with message code 1.
 */
package com.ralvotra.awesomecalendar.ToDo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Pair;

import com.google.api.client.util.DateTime;
import com.google.api.services.tasks.model.Task;
import com.ralvotra.awesomecalendar.Component.TaskItem;
import com.ralvotra.awesomecalendar.Setting.Configs;
import com.ralvotra.awesomecalendar.Utils.AwesomePreference;
import com.elrenor.taskhelper.TaskHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.TreeMap;

/**
 * Wraps the SQLite file task.db with two tables: "task" and "list". open() must run before any
 * other method, because every query goes through mDataBase.
 */
public class TaskDatabaseOpenHelper {

    /**
     * Built in the constructor; open() asks it for the database, which is when SQLiteOpenHelper
     * runs onCreate or onUpgrade on first access.
     */
    private DatabaseHelper mDatabaseHelper;
    /**
     * Each instance's own database, so close() on one instance leaves the others open.
     */
    public SQLiteDatabase mDataBase; 
    /**
     * Kept for the preference store that uploadExitTask's handler writes to.
     */
    private final Context mContext; 

    private static final String DATABASE_NAME = "task.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored and new versions; only
     * the pair 1 to 2 keeps existing rows.
     */
    private static final int DATABASE_VERSION = 2;
    private TaskHelper mTaskHelper;

    /**
     * Only builds the helper; no database file is opened or created until open() is called.
     */
    public TaskDatabaseOpenHelper(Context context)
    {
        this.mContext = context;
        mDatabaseHelper = new DatabaseHelper(mContext, DATABASE_NAME, null, DATABASE_VERSION);      
    }

    /**
     * Creates and upgrades the schema for the outer class; the outer methods work only through the
     * database it hands to open().
     */
    private class DatabaseHelper extends SQLiteOpenHelper
    {
        /**
         * Stored so onUpgrade can reach AwesomePreference, which needs a Context.
         */
        public Context mContext;
        
        public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) 
        {
            super(context, name, factory, version);
            this.mContext = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            // task.list_id is an INTEGER holding the local list._id, while list.list_id is TEXT
            // holding the list's string id. Boolean TaskItem fields (hidden, deleted, alram,
            // dirty) land here as integers, which is why queries compare them with 0 and 1.
            db.execSQL("create table task(_id integer primary key autoincrement, list_id INTEGER, " +
                    "account TEXT not null, title TEXT not null, task_id TEXT, updated INTEGER, parent INTEGER, notes TEXT, "
                    +"status TEXT, due INTEGER, completed TEXT, hidden INTEGER, deleted INTEGER, previous INTEGER, color INTEGER, alram INTEGER, dirty INTEGER );");
            
            db.execSQL("create table list(_id integer primary key autoincrement, list_id TEXT, " +
                       "account TEXT not null, title TEXT not null );");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            // Going from 1 to 2 leaves both tables and their rows in place and only raises the
            // upload flag; any other version pair takes the else branch and loses every row.
            if(oldVersion == 1 && newVersion == 2)
            {
                AwesomePreference.getInstance(mContext).setBooleanPreference("upload_task_db", true);
                System.out.println("onUpgrade");
            }
            else
            {
                // Both tables are dropped before onCreate rebuilds them, so no task or list
                // survives this path.
                db.execSQL("DROP TABLE IF EXISTS task");
                db.execSQL("DROP TABLE IF EXISTS list");
                onCreate(db);   
            }
        }
    }

    public TaskDatabaseOpenHelper open() throws SQLException
    {
        // If the writable open throws SQLiteException, the fallback opens read-only; either way
        // this returns the same object so construction and open() can be chained.
        try {
            mDataBase = mDatabaseHelper.getWritableDatabase();
        } catch (SQLiteException ex) {
            mDataBase = mDatabaseHelper.getReadableDatabase();
        }
        return this;
    }

    /**
     * Precondition: open() has run, otherwise mDataBase is still null and this throws
     * NullPointerException.
     */
    public void close(){
        mDataBase.close();
    }

    /**
     * Returns the new row's _id, or -1 when SQLiteDatabase.insert fails; nothing checks for an
     * existing row, so inserting the same listId and account twice gives two rows.
     */
    public long insertTaskList(String account, String listId, String title)
    {
        ContentValues newTaskValues = new ContentValues();
        
        newTaskValues.put("account", account);
        newTaskValues.put("list_id", listId);
        newTaskValues.put("title", title);
        
        return mDataBase.insert("list", null, newTaskValues);
    }
    
    /**
     * The WHERE clause uses the same listId and account that are written, so in practice only the
     * title changes; true when at least one matching row was updated.
     */
    public boolean updateTaskList(String account, String listId, String title){
        
        ContentValues newTaskValues = new ContentValues();
        
        newTaskValues.put("account", account);
        newTaskValues.put("list_id", listId);
        newTaskValues.put("title", title);
        
        int accountState = mDataBase.update("list", newTaskValues, "list_id=? and account=?",
                new String[] {listId, account});
        
        return (accountState > 0);
    }

    /**
     * Finds the row by its local _id, so unlike the overload above it can also change the row's
     * list_id string and account.
     */
    public boolean updateTaskList(long listId_Integer, String account, String listId, String title){
        ContentValues newTaskValues = new ContentValues();
        
        newTaskValues.put("account", account);
        newTaskValues.put("list_id", listId);
        newTaskValues.put("title", title);
        
        int accountState = mDataBase.update("list", newTaskValues, "_id=" + listId_Integer,
                null);
        
        return (accountState > 0);      
    }

    /**
     * Returns the title of the first row matching listId and account, or null when there is none.
     */
    public String getTaskListTitle(String account, String listId)
    {
        Cursor cursor = mDataBase.query(  true, "list", TaskDatabase.CreateTaskListDB.columnName,
                                        "list_id=? and account=?",
                                        new String[] {listId, account},
                                        null, null, null, null);

        // On an empty cursor moveToFirst returns false and getCount is 0, so control falls through
        // to the null return without reading a column.
        cursor.moveToFirst();

        if(cursor.getCount() > 0){
            String listTitle = cursor.getString(cursor.getColumnIndex("title"));
            cursor.close();

            return listTitle;
        }
        cursor.close();

        return null;
    }

    /**
     * Same lookup as above but by local _id; null when no row has that id.
     */
    public String getTaskListTitle(long listId){

        Cursor cursor = mDataBase.query(  true, "list", TaskDatabase.CreateTaskListDB.columnName,
                                        "_id=" + listId,
                                        null,
                                        null, null, null, null);

        cursor.moveToFirst();

        if(cursor.getCount() > 0){
            String listTitle = cursor.getString(cursor.getColumnIndex("title"));
            cursor.close();

            return listTitle;
        }

        cursor.close();

        return null;
    }
    
    /**
     * Maps a local list _id to its string list_id, the reverse of getTaskListIdInteger; null when
     * the _id is unknown.
     */
    public String getTaskListIdString(long listIdInteger){
        Cursor cursor = mDataBase.query(  true, "list", TaskDatabase.CreateTaskListDB.columnName,
                                        "_id=" + listIdInteger,
                                        null,
                                        null, null, null, null);
        
        cursor.moveToFirst();
        
        if(cursor.getCount() > 0){
            String listId = cursor.getString(cursor.getColumnIndex("list_id"));
            cursor.close();
            
            return listId;
        }
        cursor.close();
        
        return null;
    }
    
    /**
     * Returns the local _id of the list whose string id and account match, or -1 when none does,
     * the same sentinel insertTask and updateTask reject.
     */
    public long getTaskListIdInteger(String account, String listId)
    {
        Cursor cursor = mDataBase.query( true, "list", TaskDatabase.CreateTaskListDB.columnName,
                                        "list_id=? AND account=?",
                                        new String[] {listId, account},
                                        null, null, null, null);

        cursor.moveToFirst();

        if(cursor.getCount() > 0)
        {
            long TaskListIndex = cursor.getLong(cursor.getColumnIndex("_id"));
            cursor.close();

            return TaskListIndex;
        }

        cursor.close();

        return -1;
    }

    /**
     * Collects the _id of every list of the account, in cursor order; an account with no lists
     * gives an empty list. The long _id is read with getInt.
     */
    public ArrayList<Integer> getAllTaskListIdInteger(String account)
    {
        Cursor cursor = mDataBase.query( true, "list", TaskDatabase.CreateTaskListDB.columnName,
                "account=?",
                new String[] {account},
                null, null, null, null);

        cursor.moveToFirst();

        ArrayList<Integer> listIndex = new ArrayList<Integer>();

        if(cursor.getCount() > 0)
        {
            do
            {
                listIndex.add(cursor.getInt(cursor.getColumnIndex("_id")));
            }while(cursor.moveToNext());
        }

        cursor.close();

        return listIndex;
    }


    /**
     * TaskItem을 데이터 베이스에 추가한다.
     * 
     * @param TaskItem 데이터 베이스에 추가 할 TaskItem
     * @return 추가에 성공 했을 경우 id, 실패 했을 경우 -1
     */
    public long insertTask(TaskItem TaskItem)
    {
        // A list value of -1 means no list, so the task is refused with NullPointerException
        // rather than stored without a list.
        if(TaskItem.getList() == -1){
            throw new NullPointerException("list is null");
        }
        
        // An empty account name is refused; a null one fails earlier, with NullPointerException
        // from isEmpty itself.
        if(TaskItem.getAccountName().isEmpty()){
            throw new NullPointerException("account is null");
        }
            
        // Every column except _id is copied from the item; SQLite assigns _id through
        // autoincrement and insert returns it, or -1 on failure.
        ContentValues newTaskValues = new ContentValues();

        newTaskValues.put("account", TaskItem.getAccountName());
        newTaskValues.put("list_id", TaskItem.getList());
        newTaskValues.put("task_id", TaskItem.getIdString());
        newTaskValues.put("title", TaskItem.getTitle());
        newTaskValues.put("notes", TaskItem.getDescription());
        newTaskValues.put("updated", TaskItem.getUpdated());
        newTaskValues.put("parent", TaskItem.getParent());
        newTaskValues.put("status", TaskItem.getStatus());
        newTaskValues.put("due", TaskItem.getDue());
        newTaskValues.put("completed", TaskItem.getCompleted());
        newTaskValues.put("hidden", TaskItem.isHidden());
        newTaskValues.put("deleted", TaskItem.isDeleted());
        newTaskValues.put("previous", TaskItem.getPrevious());
        newTaskValues.put("color", TaskItem.getColor());
        newTaskValues.put("alram", TaskItem.isAlram());
        newTaskValues.put("dirty", TaskItem.isDirty());

        return mDataBase.insert("task", null, newTaskValues);
    }
    
    /**
     * 해당 id를 가지고있는 TaskItem을 삭제 한다.
     * 
     * @param id 삭제할 TaskItem의 id
     * @return 성공 : true, 실패 : false
     */
    public boolean removeTask(long id)
    {
        // Deletes only this row; rows whose parent or previous hold this id are not changed here,
        // and updateDeleteObject is the method that relinks the previous chain.
        final String WHERE = "_id=" + id;
        return (mDataBase.delete("task", WHERE, null) > 0);
    }

    public boolean removeTask(String account, String idString){
        final String WHERE = "task_id=? and account=?";

        // Deletes the rows matching task_id and account; true when at least one went.
        return (mDataBase.delete("task", WHERE, new String[] {idString, account}) > 0);
    }

    public boolean updateTask(long id, TaskItem taskItem)
    {
        // Same preconditions as insertTask, plus a non-empty idString even though the row is found
        // by _id.
        if(taskItem.getList() == -1){
            throw new NullPointerException("list is null");
        }
        
        if(taskItem.getAccountName().isEmpty()){
            throw new NullPointerException("account is null");
        }

        if(taskItem.getIdString().isEmpty()){
            throw new NullPointerException("idString is null");
        }

        // account and task_id are not in the values, so they keep whatever the row had when it was
        // inserted.
        ContentValues newTaskValues = new ContentValues();

        newTaskValues.put("list_id", taskItem.getList());
        newTaskValues.put("title", taskItem.getTitle());
        newTaskValues.put("notes", taskItem.getDescription());
        newTaskValues.put("updated", taskItem.getUpdated());
        newTaskValues.put("parent", taskItem.getParent());
        newTaskValues.put("status", taskItem.getStatus());
        newTaskValues.put("due", taskItem.getDue());
        newTaskValues.put("completed", taskItem.getCompleted());
        newTaskValues.put("hidden", taskItem.isHidden());
        newTaskValues.put("deleted", taskItem.isDeleted());
        newTaskValues.put("previous", taskItem.getPrevious());
        newTaskValues.put("color", taskItem.getColor());
        newTaskValues.put("alram", taskItem.isAlram());
        newTaskValues.put("dirty", taskItem.isDirty());

        // True only when a row with this _id exists and was updated.
        boolean res = (mDataBase.update("task", newTaskValues, "_id=" + id, null) > 0);
        
        Log.d("TAG", "Update Task Id " + taskItem.getIdInteger() + ", title " + taskItem.getTitle() + ", pevious " + taskItem.getPrevious() + ", " + res);
        
        return res;
    }

    /**
     * The row is found by the account argument together with the item's task_id; the item's own
     * account is only checked for emptiness and is never written.
     */
    public boolean updateTask(String account, TaskItem taskItem)
    {
        if(taskItem.getList() == -1){
            throw new NullPointerException("list is null");
        }

        if(taskItem.getAccountName().isEmpty()){
            throw new NullPointerException("account is null");
        }

        if(taskItem.getIdString().isEmpty()){
            throw new NullPointerException("idString is null");
        }

        ContentValues newTaskValues = new ContentValues();

        newTaskValues.put("list_id", taskItem.getList());
        newTaskValues.put("title", taskItem.getTitle());
        newTaskValues.put("notes", taskItem.getDescription());
        newTaskValues.put("updated", taskItem.getUpdated());
        newTaskValues.put("parent", taskItem.getParent());
        newTaskValues.put("status", taskItem.getStatus());
        newTaskValues.put("due", taskItem.getDue());
        newTaskValues.put("completed", taskItem.getCompleted());
        newTaskValues.put("hidden", taskItem.isHidden());
        newTaskValues.put("deleted", taskItem.isDeleted());
        newTaskValues.put("previous", taskItem.getPrevious());
        newTaskValues.put("color", taskItem.getColor());
        newTaskValues.put("alram", taskItem.isAlram());
        newTaskValues.put("dirty", taskItem.isDirty());

        return (mDataBase.update("task", newTaskValues, "task_id=? and account=?",
                                new String[] {taskItem.getIdString(), account}) > 0);
    }


    /**
     * dirty가 true인 목록을 조회한다.
     */
    public List<TaskItem> getDirtyTask(String account){
        
        // Returns tasks of the account whose dirty column is 1, in cursor order; an empty result
        // gives an empty list.
        List<TaskItem> taskItemList = new ArrayList<TaskItem>();
        Cursor cursor = mDataBase.query(true, "task", TaskDatabase.CreateTaskDB.columnName,
                                "account=? and dirty=1",
                                new String[] {account},
                                null, null, null, null);
        
        if(cursor.getCount() != 0)
        {
            cursor.moveToFirst();

            do
            {
                TaskItem taskItem = new TaskItem(cursor);

                if(!taskItem.getIdString().equals(taskItem.getParent()))
                    taskItemList.add(taskItem);
            }while(cursor.moveToNext());
        }
        cursor.close();
        return taskItemList;
        
    }
    
    /**
     * id로 TaskItem을 조회한다.
     * 
     * @param id 
     * @return 성공 : TaskItem, 실패 : null
     */
    public TaskItem getTask(long id)
    {
        // Returns the task with this local _id, or null when there is none.
        Cursor cursor = mDataBase.query(true, "task", TaskDatabase.CreateTaskDB.columnName,
                                        "_id=" + id,
                                        null, null, null, null, null);

        if(cursor.getCount() != 0)
        {
            if(cursor.moveToFirst())
            {
                TaskItem taskItem = new TaskItem(cursor);
                cursor.close();
                
                return taskItem;
            }
        }
        cursor.close();
        
        return null;
    }

    public TaskItem getTask(String account, String id){
        // Finds a task by its task_id string within one account; null when no row matches.
        Cursor cursor = mDataBase.query(true, "task", TaskDatabase.CreateTaskDB.columnName,
                "task_id=? and account=?",
                new String[] {id, account},
                null, null, null, null);

        if(cursor.getCount() != 0)
        {
            if(cursor.moveToFirst())
            {
                TaskItem taskItem = new TaskItem(cursor);
                cursor.close();

                return taskItem;
            }
        }
        cursor.close();

        return null;
    }

    public TaskItem getTaskOnTop(long listId){

        // The top task of a list is the one with no parent and no previous sibling. Only the first
        // match is returned, and the query has no account or deleted filter.
        Cursor cursor = mDataBase.query(true, "task", TaskDatabase.CreateTaskDB.columnName,
                "list_id = " + listId + " AND parent = -1 AND previous = -1",
                null, null, null, null, null);

        if(cursor.getCount() != 0)
        {
            if(cursor.moveToFirst())
            {
                TaskItem taskItem = new TaskItem(cursor);
                cursor.close();

                return taskItem;
            }
        }
        cursor.close();

        return null;
    }

    /**
     * 자식 Task의 Id 목록을 검색한다.
     * 
     * @param parentId 자식 Id 조건
     * @return 결과
     */
    public List<Long> getChildIdInteger(long parentId){

        // Returns the _id of every direct child of parentId, across all lists and accounts and
        // including rows marked deleted; grandchildren are not included.
        List<Long> childIdList = new ArrayList<Long>();
        Cursor cursor = mDataBase.query(true, "task", TaskDatabase.CreateTaskDB.columnName,
                                        "parent= " + parentId,
                                        null, null, null, null, null);

        if(cursor.getCount() != 0)
        {
            cursor.moveToFirst();

            do
            {
                long id = cursor.getLong(cursor.getColumnIndex("_id"));
                childIdList.add(id);
            }while(cursor.moveToNext());
        }
        cursor.close();
        
        return childIdList;
    }
    
    

    public List<TaskItem> getTaskInList(String account, long list)
    {
        List<TaskItem> taskList = new ArrayList<TaskItem>();
        // Starting from parent -1 walks the list from its top-level tasks and flattens the whole
        // tree into taskList in display order.
        getChildTask(account, taskList, -1, list);

        return taskList;
    }

    // Walks the tasks under parentId in order: each task links to its predecessor through "previous",
    // children are visited before the next sibling.
    public List<TaskItem> getChildTask(String account, List<TaskItem> taskList, long parentId, long list)
    {
        // Used as a LIFO: after a task is popped, its next sibling is pushed and then its first
        // child, so the child comes off first and a task's subtree is finished before its next
        // sibling. For example, with A first, B after A and C as A's only child, the output is A,
        // C, B.
        Stack<TaskItem> queueTask = new Stack<TaskItem>();
        TaskItem backUp = null;
        Cursor cursor = null;
        // Finds the first task under parentId (previous=-1), skipping rows marked deleted. If
        // several rows match, all are pushed, and the last one read is popped first.
        String query = "account=? AND parent=" + parentId + " AND list_id=" + list
                + " AND deleted=0 AND previous=-1";

        cursor = mDataBase.query(true, "task", TaskDatabase.CreateTaskDB.columnName,
                                 query, new String[] {account}, null, null, null, null);
        
        if(cursor.getCount() != 0)
        {
            cursor.moveToFirst();

            do
            {
                backUp = new TaskItem(cursor);
                queueTask.add(backUp);
                
            }while(cursor.moveToNext());
        }
        cursor.close();
    
        
        // backUp is non-null only when the start query found a row. Only that last-read row gets
        // level 1; rows read before it keep the level the TaskItem was built with.
        if(backUp != null){
            
            backUp.setLevel(1);
            
            while(!queueTask.isEmpty())
            {
                TaskItem task = queueTask.pop();
                
                taskList.add(task);
                
                // The next sibling has the same parent and points back to this task through
                // previous; the first child has this task as parent and previous -1. Only the
                // first row of each query is used.
                String taskQuery = "account=? and parent=" + task.getParent() + " and list_id=" + list
                        + " and deleted=0 AND previous=" + task.getIdInteger();
                
                String childQuery = "account=? and parent=" + task.getIdInteger() + " and list_id=" + list
                        + " and deleted=0 AND previous=-1";

                cursor = mDataBase.query(true, "task", TaskDatabase.CreateTaskDB.columnName,
                                         taskQuery,
                                         new String[] {account}, null, null, null, null);
                
                Log.i("TAG", "task " + taskQuery + ", " + account + ", " + cursor.getCount());

                if(cursor.getCount() != 0 && cursor.moveToFirst())
                {
                    TaskItem t = new TaskItem(cursor);
                    // A sibling stays at the current depth, while the child below goes one level
                    // deeper, so a level-1 task's first child gets level 2.
                    t.setLevel(task.getLevel());
                    queueTask.add(t);
                }
                cursor.close();
                
                cursor = mDataBase.query(true, "task", TaskDatabase.CreateTaskDB.columnName,
                                         childQuery, new String[] {account}, null, null, null, null);
                
                Log.e("TAG", "task " + childQuery + ", " + account + ", " + cursor.getCount());

                if(cursor.getCount() != 0 && cursor.moveToFirst())
                {
                    TaskItem t = new TaskItem(cursor);
                    t.setLevel(task.getLevel() + 1);
                    queueTask.add(t);
                }
                cursor.close();
                
            }
            
            Log.d("TAG", "size " + taskList.size());
        }
        
        return taskList;
    }
    
    /**
     * Splices a removed task out of the sibling chain: any row whose previous equals id now points
     * at previous instead. For a chain 1 then 2 then 3, calling this with (2, 1) sets row 3's
     * previous to 1. There is no list or account filter, but _id values are unique.
     */
    public void updateDeleteObject(long id, long previous){
        
        String updateQuery = "UPDATE task SET previous = " + previous + " WHERE previous = " + id;
        
        mDataBase.execSQL(updateQuery);
        
    }
    
    public List<TaskItem> searchFilter(String account, String filter, long list)
    {
        // Matches in title and in notes can both hit the same task_id; the set keeps each id once.
        Set<String> idSet = new HashSet<String>();
        // Keyed by the root's _id, so each root appears once and roots come out in ascending _id
        // order.
        TreeMap<Long, TaskItem> mMap = new TreeMap<Long, TaskItem>(); 
        String query = "account=? and list_id=" + list + " and title LIKE ? and deleted=0";
        Cursor cursor;
        
        cursor = mDataBase.query(true, "task", TaskDatabase.CreateTaskDB.columnName,
                query, new String[] {account, "%" + filter + "%"}, null, null, null, null);
        
        if(cursor.getCount() != 0)
        {
            cursor.moveToFirst();

            do
            {
                String id = cursor.getString(cursor.getColumnIndex("task_id"));
                idSet.add(id);
            }
            while(cursor.moveToNext());
        }
        
        cursor.close();
        
        query = "account=? and list_id=" + list + " and notes LIKE ? and deleted=0";

        cursor = mDataBase.query(true, "task", TaskDatabase.CreateTaskDB.columnName,
                query, new String[] {account, "%" + filter + "%"}, null, null, null, null);
        
        if(cursor.getCount() != 0)
        {
            cursor.moveToFirst();

            do
            {
                String id = cursor.getString(cursor.getColumnIndex("task_id"));
                idSet.add(id);
            }
            while(cursor.moveToNext());
        }
        
        cursor.close();
        
        Iterator<String> iter = idSet.iterator();
        TaskItem backUp;
        
        while(iter.hasNext())
        {
            String id = iter.next();
            
            // Looks up the matching task by task_id, then climbs from it to its root.
            backUp = getTask(account, id);
            
            // climb up to the top-level ancestor
            while(backUp != null && backUp.getParent() != -1)
            {
                // parent holds a local _id, so the climb uses the _id lookup rather than the
                // task_id one.
                backUp = getTask(backUp.getParent());
            }
            // A chain that reaches a missing row ends as null and the match is dropped.
            if(backUp != null)
                mMap.put(backUp.getIdInteger(), backUp);
        }

        List<TaskItem> target = new ArrayList<TaskItem>();
        Iterator<Long> i = mMap.keySet().iterator();
        
        while(i.hasNext())
        {
            TaskItem task = mMap.get(i.next());
            target.add(task);
            // getChildTask appends the root's whole subtree to the same list and returns it, so
            // each root is followed by its descendants in tree order.
            target = getChildTask(account, target, task.getIdInteger(), list);
        }
        
        return target;
    }

    /**
     * Returns the account's tasks not marked deleted whose due is in the half-open range from
     * startTS up to endTS, sorted by due. With 1000 and 2000 a task due at 1000 is included and
     * one due at 2000 is not.
     */
    public ArrayList<TaskItem> getTaskByDate(String account, long startTS, long endTS)
    {
        ArrayList<TaskItem> allTaskItems = new ArrayList<TaskItem>();
        Cursor cursor;

        // When Configs.invisibleCompleted is set, only tasks whose status is exactly "needsAction"
        // are returned.
        if(Configs.invisibleCompleted)
        {
            cursor = mDataBase.query(true, "task", TaskDatabase.CreateTaskDB.columnName,
                    "account=? and due >=" + startTS +
                            " and due <" + endTS +
                            " and deleted < 1 and " +
                            "status = ?",
                    new String[] {account, "needsAction"},
                    null, null, "due ASC", null);
        }
        else
        {
            cursor = mDataBase.query(true, "task", TaskDatabase.CreateTaskDB.columnName,
                    "account=? and due >=" + startTS +
                            " and due <" + endTS +
                            " and deleted < 1",
                    new String[] {account},
                    null, null, "due ASC", null);
        }

        // moveToFirst runs before the count check; on an empty cursor it returns false and the
        // loop is skipped.
        cursor.moveToFirst();

        if(cursor.getCount() != 0){
            do{
                TaskItem taskItem = new TaskItem(cursor);
                allTaskItems.add(taskItem);
            }while(cursor.moveToNext());
        }

        cursor.close();

        return allTaskItems;
    }
    
    /**
     * Returns an open cursor over every task with alram = 1 in any account; the caller must close
     * it.
     */
    public Cursor getTaskAlarmList(){
        return mDataBase.query(true, "task", TaskDatabase.CreateTaskDB.columnName, "alram= 1", null, null, null, null, null);
    }


    
    /**
     * Reads the first list of the "Local" account in tree order and converts each task to a Google
     * Tasks Task. It groups them by parent _id and hands the map to TaskHelper.uploadExistList.
     * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
     * one.
     */
    public void uploadExitTask(TaskHelper taskHelper){
        
        // LinkedHashMap keeps keys in insertion order; with the pre-order list from getTaskInList,
        // each parent's key appears before its children's keys.
        LinkedHashMap<Long, List<Pair<Long, Task>>> currentTaskMap = new LinkedHashMap<Long, List<Pair<Long, Task>>>(); 
        String mGoogleAccount = "Local";
        
        // get(0) throws IndexOutOfBoundsException when the Local account has no list, so at least
        // one list must exist.
        long mListId = getAllTaskListIdInteger(mGoogleAccount).get(0);
                             
        final List<TaskItem> taskItemList = getTaskInList(mGoogleAccount, mListId);
        
        // Runs the whole traversal a second time only to print its size.
        System.out.println("Task Size " + getTaskInList("Local", getAllTaskListIdInteger(mGoogleAccount).get(0)).size() + ", ");

        for(TaskItem taskItem : taskItemList){
            Task task = new Task();

            // Only completed tasks get a status and completion time; for other statuses the Task's
            // status is left unset.
            if(taskItem.getStatus().equals("completed")){
                task.setStatus(taskItem.getStatus());
                task.setCompleted(new DateTime(taskItem.getCompleted()));
            }

            if(taskItem.getDue() != -1) // -1: no due date
                task.setDue(new DateTime(taskItem.getDue()));

            task.setTitle(taskItem.getTitle());

            task.setNotes(taskItem.getDescription());

            task.setDeleted(taskItem.isDeleted());

            if(currentTaskMap.get(taskItem.getParent()) == null)
                currentTaskMap.put(taskItem.getParent(), new ArrayList<Pair<Long, Task>>());

            // Each entry pairs the task's local _id with its Task. The put after add stores the
            // same list object again, so it changes nothing.
            List<Pair<Long, Task>> childList = currentTaskMap.get(taskItem.getParent());
            childList.add(new Pair<Long, Task>(taskItem.getIdInteger(), task));
            currentTaskMap.put(taskItem.getParent(), childList);

        }

        taskHelper.uploadExistList(currentTaskMap, new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);

                // Message code 1 counts as a successful upload and clears the flag set in
                // onUpgrade; any other code leaves it set.
                if(msg.what == 1)
                {
                    AwesomePreference.getInstance(mContext).setBooleanPreference("upload_task_db", false);
                }
            }
        });
    
    }

    
}
