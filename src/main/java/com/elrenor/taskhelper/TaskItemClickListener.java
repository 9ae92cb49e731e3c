/*
 * Callback that receives the id of the task item that was clicked.
 */
package com.elrenor.taskhelper;

public interface TaskItemClickListener {

	public void onTaskItemClicked(String taskId);
}
