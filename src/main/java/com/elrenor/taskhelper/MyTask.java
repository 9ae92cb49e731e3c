package com.elrenor.taskhelper;

import com.google.api.services.tasks.model.Task;

import java.util.LinkedList;
import java.util.List;

/**
 * Tree node around a Task, holding its parent, its children and its depth.
 */
public class MyTask {
	public static final String STATE_NEEDSACTION = "needsAction";
	public static final String STATE_COMPETED = "completed";

	private LinkedList<MyTask> children;
	private MyTask parent;
	private Task task;
	private int depth;

	private String previousId;

	public MyTask(Task task) {
		this.task = task;
		children = new LinkedList<MyTask>();
		parent = null;
		previousId = null;
		// -1 means no depth has been assigned yet.
		depth = -1;
	}

	public void setChildren(List<Task> taskList) {
		for (Task task : taskList) {
			MyTask child = new MyTask(task);
			children.add(child);
		}
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	public void setTak(Task task) {
		this.task = task;
	}

	public void setParent(MyTask parent) {
		this.parent = parent;
		if (parent == null) {
			// An empty parent marks a top-level task. AsyncUpdateTasks then leaves the move's
			// parent unset.
			getTask().setParent("");
		} else {
			getTask().setParent(parent.getTask().getId());
		}
	}

	public void setPreviousId(String prevId) {
		previousId = prevId;
		// Stored in the Task's unknown keys so it travels with the Task. AsyncUpdateTasks reads
		// "previous" when moving.
		this.task.getUnknownKeys().put("previous", prevId);
	}

	public LinkedList<MyTask> getChildren() {
		return this.children;
	}

	public MyTask getParent() {
		return this.parent;
	}

	public Task getTask() {
		return this.task;
	}

	public int getDepth() {
		return this.depth;
	}

	public String getPreviousId() {
		return this.previousId;
	}
}
