package com.elrenor.taskhelper;

import android.os.AsyncTask;

import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.services.tasks.Tasks;

import java.io.IOException;

/**
 * An intermediate task used by all other Async tasks. It keeps track of
 * running tasks and handles Google Play services, authentication and I/O
 * exceptions.
 */
abstract class CommonAsyncTask extends AsyncTask<Void, Void, Boolean> {

	final TaskHelper mTaskHelper;
	final Tasks client;
	public static int numAsyncTask = 0;

	public CommonAsyncTask(TaskHelper taskHelper, Tasks client) {
		this.mTaskHelper = taskHelper;
		this.client = client;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Only updates mark work as running. The load that follows an update brings the count back
		// down in onPostExecute.
		if (this instanceof AsyncUpdateTasks) {
			numAsyncTask = 1;
		}
	}

	@Override
	final protected Boolean doInBackground(Void... ignored) {
		boolean success;
		// Every failure path resets the upload flags and numAsyncTask, so a later upload or update
		// can start again.
		try {
			doInBackground();
			success = true;
		} catch (GooglePlayServicesAvailabilityIOException availabilityException) {
			AsyncListUploadTask.isAlreadyStart = false;
			AsyncListUploadTask.numAsyncUpdateList--;
			mTaskHelper.showGooglePlayServicesAvailabilityErrorDialog(availabilityException.getConnectionStatusCode());
			Utils.logAndShow(mTaskHelper.mActivity, MainActivity.TAG, availabilityException);
			numAsyncTask = 0;
			success = false;
		} catch (UserRecoverableAuthIOException userRecoverableException) {
			AsyncListUploadTask.isAlreadyStart = false;
			AsyncListUploadTask.numAsyncUpdateList--;
			mTaskHelper.mActivity.startActivityForResult(userRecoverableException.getIntent(), MainActivity.REQUEST_AUTHORIZATION);
			Utils.logAndShow(mTaskHelper.mActivity, MainActivity.TAG, userRecoverableException);
			numAsyncTask = 0;
			success = false;
		} catch (IOException e) {
			AsyncListUploadTask.isAlreadyStart = false;
			AsyncListUploadTask.numAsyncUpdateList--;
			Utils.logAndShow(mTaskHelper.mActivity, MainActivity.TAG, e);
			numAsyncTask = 0;
			success = false;
		}
		return success;
	}

	@Override
	final protected void onPostExecute(Boolean success) {
		super.onPostExecute(success);
		onFinished(success);
		// The load ends the update-then-load chain, so it releases the running count.
		if (this instanceof AsyncLoadTasks) {
			numAsyncTask--;
		}
		if (numAsyncTask == 0) {
			System.out.println("no task running");
		}
		if (success) {
			System.out.println("success");
			mTaskHelper.refreshData();
		}
	}

	protected void onFinished(boolean success) {
	}

	/**
	 * Subclasses do their network work here. IOExceptions are handled by the wrapper above.
	 */
	protected abstract void doInBackground() throws IOException;
}
