package com.elrenor.taskhelper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;
import android.util.Log;

import com.google.api.services.tasks.model.Task;
import com.elrenor.taskhelper.database.TaskDatabase;

public class TaskAlarmReceiver extends BroadcastReceiver {
	public String title;
	public String content;
	public String taskId;

	@Override
	public void onReceive(Context mContext, Intent intent) {

		taskId = intent.getStringExtra("taskID");
		Log.d("touch", taskId + " this alarm received");
		// Broadcasts without a task id are ignored.
		if (taskId != null && !taskId.isEmpty()) {
			TaskDatabase mTaskDb = new TaskDatabase(mContext);
			Task task = mTaskDb.getTaskItemById(taskId);
			if (task != null && !task.getDeleted()) {
				title = task.getTitle();
				content = DateUtils.formatDateTime(mContext, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME) + " ";
				if (task.getNotes() != null) {
					content += task.getNotes();
				}
				Log.d("touch", title + " this alarm received : " + content);
				Intent bcIntent = new Intent();
				// Re-broadcasts the title, the current time plus notes, and the id for whoever
				// shows the alert.
				bcIntent.setAction("com.elrenor.taskhelper.taskalarm");
				bcIntent.putExtra("title", title);
				bcIntent.putExtra("content", content);
				bcIntent.putExtra("id", taskId);
				mContext.sendBroadcast(bcIntent);

				AlarmManager _alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
				Intent sendIntent = new Intent(mContext, TaskAlarmReceiver.class);
				// cancel only matches a PendingIntent with the same request code and an equal
				// Intent. This relies on the alarm having been set with taskId.hashCode() and a
				// plain intent to this receiver.
				PendingIntent sender = PendingIntent.getBroadcast(mContext, taskId.hashCode(), sendIntent, 0);
				_alarmManager.cancel(sender);
				mTaskDb.close();
			} else {
				mTaskDb.close();
			}
		}

	}

}
