package com.elrenor.taskhelper;

import com.google.api.client.util.Data;
import com.google.api.services.tasks.Tasks;
import com.google.api.services.tasks.model.Task;
import com.elrenor.taskhelper.database.TaskDatabase;

import java.io.IOException;
import java.util.List;

/**
 * Pushes local changes to the server in this order: inserts, then moves, then patches. On success
 * it starts a reload.
 */
public class AsyncUpdateTasks extends CommonAsyncTask {

	public AsyncUpdateTasks(TaskHelper taskHelper, Tasks client) {
		super(taskHelper, client);
	}

	@Override
	protected void doInBackground() throws IOException {
		TaskDatabase mTaskDb = new TaskDatabase(mTaskHelper.mActivity.getApplicationContext());
		final List<Task> list = mTaskDb.getInsertedTasks();
		for (Task item : list) {
			// Re-reads each task from the database by id, so the copy sent has the stored fields.
			item = mTaskDb.getTaskItemById(item.getId());
			Task task = new Task();
			task.setTitle(item.getTitle());
			if (item.getNotes() != null) {
				task.setNotes(item.getNotes());
			}
			task.setDue(item.getDue());
			task.setStatus(item.getStatus());
			task.setCompleted(MyTask.STATE_COMPETED.equals(item.getStatus()) ? item.getCompleted() : null);
			// The unknown keys carry local fields such as "listID". Without it the insert goes to
			// "@default".
			task.setUnknownKeys(item.getUnknownKeys());
			Tasks.TasksOperations.Insert insert;
			if (task.getUnknownKeys().containsKey("listID")) {
				insert = client.tasks().insert(task.getUnknownKeys().get("listID").toString(), task);
			} else {
				insert = client.tasks().insert("@default", task);
			}
			if (item.getParent() != null) {
				insert.setParent(item.getParent());
			}
			Task result = insert.execute();
			// Records the server-assigned task against its local id.
			mTaskDb.setUpdateInsertedTask(result, item.getId());
		}
		// Moves run in two passes. The first places each task under its parent. The second adds
		// the previous-sibling position, which may name a task the first pass only just moved.
		final List<Task> moveList = mTaskDb.getMoveDirtiedTasks();
		for (Task item : moveList) {
			Tasks.TasksOperations.Move move = client.tasks().move(item.getUnknownKeys().get("listID").toString(), item.getId());
			System.out.println("START MOVE : " + item.getTitle());
			System.out.println("list id : " + move.getTasklist());
			System.out.println("id : " + move.getTask());
			System.out.println("parent : " + move.getParent());
			System.out.println("previous : " + item.getUnknownKeys().get("previous").toString());
			// An empty parent means top level, as set by MyTask.setParent(null).
			if (!item.getParent().isEmpty()) {
				move.setParent(item.getParent());
			}
			move.execute();
		}
		for (Task item : moveList) {
			Tasks.TasksOperations.Move move = client.tasks().move(item.getUnknownKeys().get("listID").toString(), item.getId());
			System.out.println("START MOVE : " + item.getTitle());
			System.out.println("list id : " + move.getTasklist());
			System.out.println("id : " + move.getTask());
			System.out.println("parent : " + move.getParent());
			System.out.println("previous : " + item.getUnknownKeys().get("previous").toString());
			if (!item.getParent().isEmpty()) {
				move.setParent(item.getParent());
			}
			if (!item.getUnknownKeys().get("previous").toString().isEmpty()) {
				move.setPrevious(item.getUnknownKeys().get("previous").toString());
			}
			Task result = move.execute();
			mTaskDb.setMovedTask(result);
		}
		final List<Task> patchList = mTaskDb.getChangeDirtiedTasks();
		for (Task item : patchList) {
			// Data.NULL_DATE_TIME is sent as an explicit null, so the patch clears the completion
			// time instead of leaving it unchanged.
			if (item.getStatus().equals(MyTask.STATE_NEEDSACTION)) {
				item.setCompleted(Data.NULL_DATE_TIME);
			}
			Tasks.TasksOperations.Patch patch = client.tasks().patch(item.getUnknownKeys().get("listID").toString(), item.getId(), item);
			Task result = patch.execute();
			mTaskDb.setUpdatedTask(result);
		}
		System.out.println("TASK UPDATE FINISHED");
		mTaskDb.close();
	}

	@Override
	protected void onFinished(boolean success) {
		// Only failure is reported here. On success the load that follows reports.
		if (mTaskHelper.mTaskLoadingListener != null && !success) {
			mTaskHelper.mTaskLoadingListener.onTaskLoadFinished(success);
		}
		if (success) {
			AsyncLoadTasks.run(mTaskHelper, client);
		}
	}

	static void run(TaskHelper th, Tasks client) {
		// numAsyncTask is set to 1 when an update starts and is reset by the load or by a failure.
		// Calls made in between start nothing.
		if (numAsyncTask <= 0) {
			new AsyncUpdateTasks(th, client).execute();
		}
	}
}
