/*
 * Gives the app one shared entry point to task lists and tasks, scoped to the current account and
 * a current list id. The constructor opens the task database helper and reads the account name and
 * default list id from preferences. If no default list is stored, it creates one. Most methods
 * pass the stored account and current list through to the helper. Status changes cascade to child
 * and parent tasks, and each touched task is re-saved through addTask, which marks it dirty.
 */
package com.ralvotra.awesomecalendar.ToDo;

import android.content.Context;
import android.text.format.Time;

import com.google.api.services.tasks.model.Task;
import com.ralvotra.awesomecalendar.Component.TaskItem;
import com.ralvotra.awesomecalendar.Setting.Configs;
import com.ralvotra.awesomecalendar.Utils.AwesomePreference;
import com.ralvotra.awesomecalendar.Utils.Utils;
import com.elrenor.taskhelper.TaskHelper;
import com.elrenor.taskhelper.database.TaskDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TaskManagement {

	// TASK

	public final static int INTEGER_TASK_UNCHECKED = 10;
	public final static int INTEGER_TASK_CHECKED = 11;
	/**
	 * Status strings written to tasks; the status methods map the integer codes above onto them.
	 */
	public final static String STRING_TASK_UNCHECKED = "needsAction";
	public final static String STRING_TASK_CHECKED = "completed";

	public final static String ACCOUNT_LOCAL = "Local";

	public static final long TASK_TOP_ID = -1;
	/**
	 * A stored default list id equal to -1 is treated as no list, and the constructor replaces it.
	 */
	public static final long TASK_ROOT_ID = -1;

	private static TaskManagement instance = null;

	private Context mContext;

	private AwesomePreference mAwesomePreference;
	private TaskDatabaseOpenHelper mDatabaseOpenHelper;

	private long mListId = TASK_ROOT_ID;
	private String mGoogleAccount = ACCOUNT_LOCAL;

	/**
	 * Also stores itself as the static instance, so getInstance returns the most recently
	 * constructed object.
	 */
	public TaskManagement(Context mContext) {
		this.mContext = mContext;

		mAwesomePreference = AwesomePreference.getInstance(mContext);
		mDatabaseOpenHelper = new TaskDatabaseOpenHelper(mContext);
		mDatabaseOpenHelper.open();

		mGoogleAccount = mAwesomePreference.getStringPreference("accountName");
		mListId = mAwesomePreference.getLongPreference("task_default");

		// A missing or empty account name falls back to the local account.
		if (mGoogleAccount == null || mGoogleAccount.isEmpty()) {
			mGoogleAccount = ACCOUNT_LOCAL;
		}

		// This runs after mGoogleAccount is settled. The new list is stored under that account
		// with "Local" as its id string, and its row id is saved as the default.
		if (mListId == -1) {
			mListId = addTaskList(ACCOUNT_LOCAL, "Awesome's List");
			mAwesomePreference.setLongPreference("task_default", mListId);
		}

		instance = this;
	}

	/**
	 * Creates the instance on the first call only; the context passed on later calls is ignored.
	 */
	public static TaskManagement getInstance(Context context) {
		if (instance == null) {
			instance = new TaskManagement(context);
		}
		return instance;
	}

	public String getListTitle(String idString) {
		return mDatabaseOpenHelper.getTaskListTitle(mGoogleAccount, idString);
	}

	public String getListTitle(long id) {
		return mDatabaseOpenHelper.getTaskListTitle(id);
	}

	public String getListIdString(long id) {
		return mDatabaseOpenHelper.getTaskListIdString(id);
	}

	/**
	 * Inserts or updates by id string within the current account. An unknown id string gives a new
	 * row and its id. A known one has its title replaced, and the existing row id is returned.
	 */
	public long addTaskList(String idString, String title) {
		if (mDatabaseOpenHelper.getTaskListTitle(mGoogleAccount, idString) == null) {
			return mDatabaseOpenHelper.insertTaskList(mGoogleAccount, idString, title);
		} else {
			mDatabaseOpenHelper.updateTaskList(mGoogleAccount, idString, title);
			return mDatabaseOpenHelper.getTaskListIdInteger(mGoogleAccount, idString);
		}
	}

	public ArrayList<Integer> getAllListIdInteger() {
		return mDatabaseOpenHelper.getAllTaskListIdInteger(mGoogleAccount);
	}

	public TaskItem getTask(long id) {
		return mDatabaseOpenHelper.getTask(id);
	}

	public TaskItem getTask(String idString) {
		return mDatabaseOpenHelper.getTask(mGoogleAccount, idString);
	}

	public List<TaskItem> getTasks() {
		return mDatabaseOpenHelper.getTaskInList(mGoogleAccount, mListId);
	}

	public List<TaskItem> getTasks(long listId) {
		// Side effect: the given list becomes the current list for later getTasks(), searchTasks,
		// getTaskOnTop and getTasksWithChildren calls.
		mListId = listId;
		return mDatabaseOpenHelper.getTaskInList(mGoogleAccount, mListId);
	}

	public List<TaskItem> getTasksWithChildren(long parentId) {
		// The list is seeded with the parent itself, so the returned tasks begin with the parent,
		// followed by the children the helper adds from the current list.
		ArrayList<TaskItem> taskList = new ArrayList<TaskItem>();
		taskList.add(getTask(parentId));
		return mDatabaseOpenHelper.getChildTask(mGoogleAccount, taskList, parentId, mListId);
	}

	public List<TaskItem> searchTasks(String filter) {
		return mDatabaseOpenHelper.searchFilter(mGoogleAccount, filter, mListId);
	}

	public List<TaskItem> getDirtyTask() {
		return mDatabaseOpenHelper.getDirtyTask(mGoogleAccount);
	}

	public List<TaskItem> readTask(long start, long end) {

		// Start becomes local midnight of its day, and end becomes 00:00:01 on the day before
		// end's day. For example, 15:30 on the 10th gives 00:00:00 on the 10th, and 09:00 on the
		// 12th gives 00:00:01 on the 11th.
		Time timeSelect = new Time(Time.getCurrentTimezone());
		timeSelect.setToNow();
		timeSelect.set(start);
		timeSelect.hour = 0;
		timeSelect.minute = 0;
		timeSelect.second = 0;

		start = timeSelect.toMillis(false);
		timeSelect.set(end);
		timeSelect.monthDay -= 1;
		timeSelect.hour = 0;
		timeSelect.minute = 0;
		timeSelect.second = 1;

		end = timeSelect.toMillis(false);

		// Both bounds are converted to UTC all-day values before the range query. Completed tasks
		// are included unless Configs.invisibleCompleted is set.
		start = Utils.convertAlldayLocalToUTC(new Time(), start, Time.getCurrentTimezone());
		end = Utils.convertAlldayLocalToUTC(new Time(), end, Time.getCurrentTimezone());

		TaskDatabase mTaskDb = new TaskDatabase(mContext);
		List<Task> list = mTaskDb.getTaskItemListInDuration(start, end, !Configs.invisibleCompleted);
		List<TaskItem> result = new ArrayList<TaskItem>();
		for (Task item : list) {
			result.add(new TaskItem(item, "", 1));
		}
		return result;
	}

	public List<Long> getChildIdInteger(long parentId) {
		return mDatabaseOpenHelper.getChildIdInteger(parentId);
	}

	public TaskItem getTaskOnTop() {
		return mDatabaseOpenHelper.getTaskOnTop(mListId);
	}

	public long addTask(TaskItem object) {

		long id;

		// Every save marks the task dirty. A task whose id already has a row is updated in place;
		// any other task is inserted, and the new row id is returned.
		object.setDirty(true);
		TaskItem item = mDatabaseOpenHelper.getTask(object.getIdInteger());
		if (item != null) {
			mDatabaseOpenHelper.updateTask(object.getIdInteger(), object);
			id = object.getIdInteger();
		} else {
			id = mDatabaseOpenHelper.insertTask(object);
		}
		registerAllAlaram();
		return id;
	}

	public void removeTask(TaskItem object) {

		// Soft delete: the task and its descendants in its list are flagged deleted and dirty, and
		// stamped with the current UTC time. The helper is then given the task's previous sibling.
		Time timeSelect = new Time("UTC");
		timeSelect.setToNow();

		List<TaskItem> deleteList = new ArrayList<TaskItem>();
		deleteList.add(object);
		List<TaskItem> ritem = mDatabaseOpenHelper.getChildTask(mGoogleAccount, deleteList, object.getIdInteger(),
				object.getList());
		for (TaskItem temp : ritem) {
			temp.setDeleted(true);
			temp.setUpdated(timeSelect.toMillis(true));
			temp.setDirty(true);
			mDatabaseOpenHelper.updateTask(temp.getIdInteger(), temp);
		}
		mDatabaseOpenHelper.updateDeleteObject(object.getIdInteger(), object.getPrevious());
	}

	public void removeTask(String idString) {
		removeTask(getTask(idString));
	}

	public void removeTask(long id) {
		removeTask(getTask(id));
	}

	public void changeStatusOfRelatedTask(int typeUpdate, TaskItem object) {
		// Children are updated first, then ancestors. The passed object's own status is only set
		// in memory here, not saved.
		chageStatusToLower(typeUpdate, object);
		changeStatusToUpper(typeUpdate, object);
		switch (typeUpdate) {
		case INTEGER_TASK_UNCHECKED:
			object.setStatus(STRING_TASK_UNCHECKED);
			break;
		case INTEGER_TASK_CHECKED:
			object.setStatus(STRING_TASK_CHECKED);
			break;
		}
	}

	private void changeStatusToUpper(int typeUpdate, TaskItem object) {
		TaskItem parent = getTask(object.getParent());
		// Only unchecking spreads upward. Each ancestor is set to needsAction, saved, and then its
		// own parent is visited. This stops at a task whose parent is TASK_TOP_ID or cannot be
		// loaded.
		if (typeUpdate != INTEGER_TASK_UNCHECKED || object.getParent() == TaskManagement.TASK_TOP_ID || parent == null) {
			return;
		}

		switch (typeUpdate) {
		case INTEGER_TASK_UNCHECKED:
			parent.setStatus(STRING_TASK_UNCHECKED);
			break;
		case INTEGER_TASK_CHECKED:
			parent.setStatus(STRING_TASK_CHECKED);
			break;
		}
		addTask(parent);
		changeStatusToUpper(typeUpdate, parent);
	}

	/**
	 * Depth-first: each child is set to the new status and saved, then its own children are
	 * visited before the next sibling.
	 */
	private void chageStatusToLower(int typeUpdate, TaskItem taskItem) {
		List<Long> children = mDatabaseOpenHelper.getChildIdInteger(taskItem.getIdInteger());
		if (children == null || children.size() == 0) {
			return;
		}

		long childId;
		for (Iterator<Long> iterator = children.iterator(); iterator.hasNext();) {
			childId = iterator.next();
			TaskItem child = getTask(childId);
			switch (typeUpdate) {
			case INTEGER_TASK_UNCHECKED:
				child.setStatus(STRING_TASK_UNCHECKED);
				break;
			case INTEGER_TASK_CHECKED:
				child.setStatus(STRING_TASK_CHECKED);
				break;
			}
			addTask(child);
			chageStatusToLower(typeUpdate, child);
		}
	}

	public void registerAllAlaram() {
	}

	public void uploadExitTask(TaskHelper taskHelepr) {
		// Uploads only when the "upload_task_db" preference is true.
		if (AwesomePreference.getInstance(mContext).getBooleanPreference("upload_task_db")) {
			mDatabaseOpenHelper.uploadExitTask(taskHelepr);
		}
	}
}
