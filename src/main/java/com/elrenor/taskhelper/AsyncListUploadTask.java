package com.elrenor.taskhelper;

import android.os.Handler;
import android.util.Pair;

import com.google.api.services.tasks.Tasks;
import com.google.api.services.tasks.model.Task;
import com.google.api.services.tasks.model.TaskList;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Uploads a local tree of tasks as a new task list. The map's keys are parent ids (-1 for top
 * level) and its values are the children of that parent.
 */
public class AsyncListUploadTask extends CommonAsyncTask {
	private Handler callback;
	private LinkedHashMap<Long, List<Pair<Long, Task>>> mTaskList;
	public static int numAsyncUpdateList = 0;
	public static boolean isAlreadyStart = false;

	public AsyncListUploadTask(TaskHelper helper, Tasks client, LinkedHashMap<Long, List<Pair<Long, Task>>> list, Handler handler) {
		super(helper, client);
		mTaskList = list;
		callback = handler;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		numAsyncUpdateList++;
	}

	@Override
	protected void doInBackground() throws IOException {
		// Only one upload runs. A second queued instance, or any instance after one has begun,
		// returns without uploading.
		if (isAlreadyStart) {
			numAsyncUpdateList--;
			return;
		}
		isAlreadyStart = true;
		TaskList tasklist = new TaskList();
		tasklist.setTitle("Awesome's list");

		TaskList result = client.tasklists().insert(tasklist).execute();
		System.out.println("Awesome's list upload " + result.getId());

		// maps local task ids to the ids assigned by the server, so children can reference their parent
		HashMap<Long, String> keyMap = new HashMap<Long, String>();
		System.out.println("list size " + mTaskList.size());
		// A child needs its parent's server id in keyMap, so parents must appear in the map's
		// insertion order before their children.
		for (long parentId : mTaskList.keySet()) {
			List<Pair<Long, Task>> taskChild = mTaskList.get(parentId);
			// Walks each child list from last to first. Each insert without a previous sibling
			// lands first among its siblings, so the final order matches the list.
			for (int i = 1; i <= taskChild.size(); i++) {
				Pair<Long, Task> taskPair = taskChild.get(taskChild.size() - i);
				long myId = taskPair.first;
				Task task = taskPair.second;
				System.out.println("Awesome's task upload " + task.getTitle());
				try {
					Tasks.TasksOperations.Insert insertOperation = client.tasks().insert(result.getId(), task);
					if (parentId != -1) {
						System.out.println("parentId " + parentId + ", " + keyMap.get(parentId));
						insertOperation.setParent(keyMap.get(parentId));
					}
					task = insertOperation.execute();
				} catch (IOException e) {
					System.out.println("Error upload list item " + e.getMessage());
					e.printStackTrace();
					throw e;
				}
				// Only a task the server took gets here, so keyMap holds server ids alone.
				keyMap.put(myId, task.getId());
			}
		}
		numAsyncUpdateList--;
	}

	@Override
	protected void onFinished(boolean success) {
		super.onFinished(success);
		if (success) {
			callback.sendEmptyMessage(1);
		}
	}

}
