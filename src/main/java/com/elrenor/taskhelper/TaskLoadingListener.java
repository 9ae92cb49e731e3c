/*
 * Callback told when task loading ends, with a boolean result.
 */
package com.elrenor.taskhelper;

public interface TaskLoadingListener {
	
	public void onTaskLoadFinished(boolean value);
}
