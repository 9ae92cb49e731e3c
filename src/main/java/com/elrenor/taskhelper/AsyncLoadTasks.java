package com.elrenor.taskhelper;

import android.content.Intent;

import com.google.api.services.tasks.Tasks;
import com.google.api.services.tasks.model.Task;
import com.google.api.services.tasks.model.TaskList;
import com.google.api.services.tasks.model.TaskLists;
import com.elrenor.taskhelper.database.TaskDatabase;
import com.elrenor.taskhelper.database.TaskListDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Pulls every task list and its tasks from the server into the local databases. Local lists the
 * server no longer has are then removed.
 */
class AsyncLoadTasks extends CommonAsyncTask {

	AsyncLoadTasks(TaskHelper taskHelper, Tasks client) {
		super(taskHelper, client);
	}

	@Override
	protected void doInBackground() throws IOException {
		List<String> result = new ArrayList<String>();
		TaskLists taskLists = client.tasklists().list().execute();

		TaskListDatabase list_db = new TaskListDatabase(mTaskHelper.mActivity.getApplicationContext());
		TaskDatabase db = new TaskDatabase(mTaskHelper.mActivity.getApplicationContext());
		List<TaskList> innerTaskList = list_db.getTaskLists();

		boolean isChanged = false;

		int i;
		for (TaskList taskList : taskLists.getItems()) {
			System.out.println("Task List From server " + taskList.getTitle());
			String curTaskListId = taskList.getId();
			list_db.insertListItem(taskList);

			List<Task> tasks = null;
			String pageToken = null;
			// An empty last-updated time means a full fetch. Otherwise only tasks updated since
			// that time are returned. Each page but the last names the next one.
			do {
				Tasks.TasksOperations.List request = client.tasks().list(taskList.getId()).setPageToken(pageToken);
				if (!mTaskHelper.getLastUpdatedTime().isEmpty()) {
					request.setUpdatedMin(mTaskHelper.getLastUpdatedTime());
				}
				com.google.api.services.tasks.model.Tasks page = request.execute();
				if (page.getItems() != null) {
					tasks = tasks == null ? new ArrayList<Task>() : tasks;
					tasks.addAll(page.getItems());
				}
				pageToken = page.getNextPageToken();
			} while (pageToken != null);

			// getItems() is null when the list has no tasks, or none changed since the last
			// update.
			if (tasks != null) {
				for (Task task : tasks) {
					db.insertTaskItem(task, curTaskListId, true);
					result.add(task.getTitle());
					isChanged = true;
				}
			} else {
				result.add("No tasks.");
			}
			// Drops this server list from the local copy. Whatever remains after the loop exists
			// only locally.
			TaskList findTaskList = null;
			for (i = 0; i < innerTaskList.size(); i++) {
				findTaskList = innerTaskList.get(i);
				if (findTaskList.getId().equals(taskList.getId())) {
					break;
				}
				findTaskList = null;
			}
			if (findTaskList != null) {
				innerTaskList.remove(findTaskList);
			}
		}

		// The view is told to update only when at least one task came back.
		if (isChanged) {
			mTaskHelper.mActivity.sendBroadcast(new Intent("UPDATE_VIEW"));
		}

		// Removes local lists that the server did not return.
		for (i = 0; i < innerTaskList.size(); i++) {
			list_db.removeList(innerTaskList.get(i).getId());
		}

		list_db.close();
		db.close();

		System.out.println("TASK LOAD FINISHED");

	}

	@Override
	protected void onFinished(boolean success) {
		if (mTaskHelper.mTaskLoadingListener != null) {
			mTaskHelper.mTaskLoadingListener.onTaskLoadFinished(success);
		}
		if (success) {
			mTaskHelper.refreshData();
		}
	}

	static void run(TaskHelper th, Tasks client) {
		new AsyncLoadTasks(th, client).execute();
	}
}
