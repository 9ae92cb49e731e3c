/*
 * Keeps one shared helper that ties a local task store, a paged task view and the Google Tasks API
 * to the hosting activity. init opens both databases, schedules task alarms, inflates the pager
 * layout with its title indicator, and builds a Tasks service whose credential takes its account
 * from the activity's preferences. onResume and onActivityResult handle the Play Services check,
 * account choice and authorization replies, and their success paths end in AsyncUpdateTasks.run
 * with the shared service. Marking a task completed or not also sets that status on every
 * descendant found by parent id. Changing the account wipes both stores and the saved update time
 * before it syncs again.
 */
package com.elrenor.taskhelper;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.accounts.GoogleAccountManager;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.Data;
import com.google.api.client.util.DateTime;
import com.google.api.services.tasks.Tasks;
import com.google.api.services.tasks.TasksScopes;
import com.google.api.services.tasks.model.Task;
import com.google.api.services.tasks.model.TaskList;
import com.viewpagerindicator.TitlePageIndicator;
import com.elrenor.taskhelper.database.TaskDatabase;
import com.elrenor.taskhelper.database.TaskListDatabase;
import com.elrenor.taskhelper.ui.TaskViewPager;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public class TaskHelper {

	public static int count = 0;
	/**
	 * The single shared instance handed out by getInst; being static, it outlives any one
	 * activity.
	 */
	private static TaskHelper instance = null;
	
	public Activity mActivity;
	public TaskItemClickListener mlistener;
	public TaskLoadingListener mTaskLoadingListener;

	/**
	 * Transport and JSON factory used only to build the Tasks service in init.
	 */
	final HttpTransport httpTransport = AndroidHttp.newCompatibleTransport();
	final JsonFactory jsonFactory = GsonFactory.getDefaultInstance();

	private TaskViewPager mPager;
	private TitlePageIndicator mIndicator;
	private LinearLayout layout;

	private TaskDatabase mTaskDb;
	private TaskListDatabase mTaskListDb;
	
	//for google tasks
	private static final String PREF_ACCOUNT_NAME = "accountNameTask";
	/**
	 * Request codes that onActivityResult switches on; REQUEST_GOOGLE_PLAY_SERVICES is also the
	 * code given to the Play Services error dialog.
	 */
	public static final int REQUEST_GOOGLE_PLAY_SERVICES = 0;
	public static final int REQUEST_AUTHORIZATION = 1;
	public static final int REQUEST_ACCOUNT_PICKER = 2;
	
	/**
	 * Wall-clock milliseconds of the last sync started by haveGooglePlayServices; zero lets the
	 * first check sync at once, and changeAccount sets it back to zero.
	 */
	private long lastSyncTime = 0;
	private GoogleAccountCredential credential; 
	private Tasks service;
	
	/**
	 * The first call creates the single instance; later calls return it, and it takes the activity
	 * passed in when the one it had is finishing or being made again.
	 */
	public static TaskHelper getInst(Activity activity){
		if(instance == null){
			instance = new TaskHelper(activity);
		}else if(instance.mActivity.isFinishing() || instance.mActivity.isChangingConfigurations()){
			instance.mActivity = activity;
		}
		return instance;
	}
	
	/**
	 * The listener is applied only when this call creates the instance; later calls keep the
	 * existing listener and only swap the activity.
	 */
	public static TaskHelper getInst(Activity activity, TaskItemClickListener listener){
		if(instance == null){
			instance = new TaskHelper(activity, listener);
		}else if(instance.mActivity.isFinishing() || instance.mActivity.isChangingConfigurations()){
			instance.mActivity = activity;
		}
		return instance;
	}

	public TaskHelper(Activity activity){
		this.mActivity = activity;
		init();
	}

	/**
	 * The listener is assigned before init because init passes mlistener to the pager.
	 */
	public TaskHelper(Activity activity, TaskItemClickListener listener){
		this.mActivity = activity;
		this.mlistener = listener;
		init();
	}
	
	public TaskDatabase getTaskDataBase(){
		return mTaskDb;
	}
	
	public TaskListDatabase getTaskListDataBase(){
		return mTaskListDb;
	}
	
	public void setTaskItemClickListener(TaskItemClickListener listener){
		this.mlistener = listener;
	}

	/**
	 * The databases are opened first, then the view is built, and the service comes last because
	 * it needs the credential set up just before it.
	 */
	private void init(){
		if(mTaskDb == null)
			mTaskDb = new TaskDatabase(mActivity.getApplicationContext());
		
		//set task alarm
		mTaskDb.registerTaskAlarm();
		
		if(mTaskListDb == null)
			mTaskListDb = new TaskListDatabase(mActivity.getApplicationContext());

		LayoutInflater li = (LayoutInflater)mActivity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		// Inflated with no parent, so the caller attaches the layout returned by getTaskLayout.
		layout = (LinearLayout) li.inflate(R.layout.layout, null);
		mPager = (TaskViewPager) layout.findViewById(R.id.pager);
		
		mPager.setTaskItemClickListener(mlistener);

		mIndicator = (TitlePageIndicator)layout.findViewById(R.id.indicator);
		mIndicator.setTextColor(Color.BLACK);
		mIndicator.setSelectedColor(Color.rgb(247, 147, 30));
		// Binds the indicator to the pager and starts it on page 0.
		mIndicator.setViewPager(mPager, 0);
		
		credential = GoogleAccountCredential.usingOAuth2(mActivity, Collections.singleton(TasksScopes.TASKS));
		SharedPreferences settings = mActivity.getPreferences(Context.MODE_PRIVATE);
		// A null default means no stored account, which makes haveGooglePlayServices call
		// chooseAccount.
		credential.setSelectedAccountName(settings.getString(PREF_ACCOUNT_NAME, null));
		// The root URL can be overridden by a system property; otherwise the library default is
		// used.
		service = new Tasks.Builder(httpTransport, jsonFactory, credential)
				.setRootUrl(System.getProperty("awesomecalendar.tasks.url", Tasks.DEFAULT_ROOT_URL))
				.setApplicationName("Google-TasksAndroidSample/1.0").build();
	}

	public LinearLayout getTaskLayout() {
		return layout;
	}

	/**
	 * switch to edit mode or not
	 */
	public void setEdit(boolean bEdit){
		mPager.setEdit(bEdit);
		// Leaving edit mode starts a sync so local edits get sent.
		if(!bEdit){
			AsyncUpdateTasks.run(this, service);
		}
	}

	public void onResume(){
		if (checkGooglePlayServicesAvailable()) {
			haveGooglePlayServices();
		}
	}

	public void onPause(){

	}

	public void onDestroy(){

	}

	/**
	 * for Google TASKS Activity
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_GOOGLE_PLAY_SERVICES:
			if (resultCode == Activity.RESULT_OK) {
				haveGooglePlayServices();
			} else {
				// On failure the availability check runs again and may show the error dialog once
				// more.
				checkGooglePlayServicesAvailable();
			}
			break;
		case REQUEST_AUTHORIZATION:
			if (resultCode == Activity.RESULT_OK) {
				AsyncUpdateTasks.run(this, service);
			} else {
				// If authorization is refused, chooseAccount picks the first device account and
				// retries.
				chooseAccount();
			}
			break;
		case REQUEST_ACCOUNT_PICKER:
			// A result is ignored unless it is OK and carries extras with an account name.
			if (resultCode == Activity.RESULT_OK && data != null
			&& data.getExtras() != null) {
				String accountName =
						data.getExtras().getString(AccountManager.KEY_ACCOUNT_NAME);
				if (accountName != null) {
					credential.setSelectedAccountName(accountName);
					SharedPreferences settings =
							mActivity.getPreferences(Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString(PREF_ACCOUNT_NAME, accountName);
					editor.commit();
					AsyncUpdateTasks.run(this, service);
				}
			}
			break;
		}
	}

	private boolean checkGooglePlayServicesAvailable() {
		final int connectionStatusCode =
				GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity);
		// Only user-recoverable codes return false; any other status code returns true.
		if (GooglePlayServicesUtil.isUserRecoverableError(connectionStatusCode)) {
			showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode);
			return false;
		}
		return true;
	}

	public void showGooglePlayServicesAvailabilityErrorDialog(
			final int connectionStatusCode) {
		// Posted to the UI thread so the dialog can be shown even when this is called from a
		// background thread.
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				Dialog dialog = GooglePlayServicesUtil.getErrorDialog(
						connectionStatusCode,
						mActivity,
						REQUEST_GOOGLE_PLAY_SERVICES);
				dialog.show();
			}
		});
	}

	private void haveGooglePlayServices() {
		long curTime = System.currentTimeMillis();
		if (credential.getSelectedAccountName() == null) {
			chooseAccount();
		} else {
			// Syncs at most once a minute: with lastSyncTime at zero any current time passes, but
			// a resume 30000 ms after a sync is skipped.
			if(curTime - lastSyncTime > 60000){
				if(mTaskDb == null){
					mTaskDb = new TaskDatabase(mActivity.getApplicationContext());
				}
				if(mTaskListDb == null){
					mTaskListDb = new TaskListDatabase(mActivity.getApplicationContext());
				}
				AsyncUpdateTasks.run(this, service);
				lastSyncTime = curTime;
			}
		}
	}

	public void refreshData(){
		mPager.refreshData();
	}
	
	private void chooseAccount() {
		AccountManager accountManager = AccountManager.get(mActivity.getApplicationContext());
		Account[] accounts = accountManager
				.getAccountsByType(GoogleAccountManager.ACCOUNT_TYPE);
		// With no Google accounts it returns quietly and the credential stays unset.
		if(accounts.length == 0){
			return;
		}

		// Takes the first Google account without prompting the user.
		String accountName = accounts[0].name;
		if (accountName != null) {
			credential.setSelectedAccountName(accountName);
			SharedPreferences settings =
					mActivity.getPreferences(Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(PREF_ACCOUNT_NAME, accountName);
			editor.commit();
			AsyncUpdateTasks.run(this, service);
		}
	}

	public String getLastUpdatedTime(){
		SharedPreferences prefs = mActivity.getPreferences(Context.MODE_PRIVATE);
		// Returns an empty string if no update time has been saved.
		return prefs.getString("LAST_UPDATED", "");
	}
	public void setLastUpdatedTime(String value){
		SharedPreferences prefs = mActivity.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putString("LAST_UPDATED", value);
		ed.commit();
	}
	public Task getTaskItemById(String taskItemId){
		return mTaskDb.getTaskItemById(taskItemId);
	}

	public boolean insertTaskItem(Task taskItem){
		// A task with no status is stored as not yet done.
		if(taskItem.getStatus() == null)
			taskItem.setStatus("needsAction");
		// The task must carry a "listID" unknown key holding its list id.
		return mTaskDb.insertTaskItem(taskItem, taskItem.getUnknownKeys().get("listID").toString(), false);
	}

	public boolean deleteTaskItem(Task taskItem){
		// Deletion only sets a flag and goes through updateTaskItem, so the status cascade to
		// children also runs.
		taskItem.setDeleted(true);
		return updateTaskItem(taskItem);		
	}

	public boolean updateTaskItem(Task taskItem){

		// The status must not be null. A completed task gives all its descendants one shared
		// timestamp; any other status clears theirs.
		if(taskItem.getStatus().equals("completed")){
			DateTime d = new DateTime(System.currentTimeMillis());
			setCheckedChild(taskItem, d);					
		}
		else{
			setUncheckedChild(taskItem);
		}


		// Children are written before the task itself.
		return mTaskDb.updateTaskItem(taskItem);
	}
	
	/**
	 * Builds a tree rooted at the task, filling in children by parent id at each level.
	 */
	public MyTask makeTaskLinkedList(Task task){
		MyTask mTask = new MyTask(task);
		mTask.setChildren(mTaskDb.getTaskItemListByParent(task.getId()));
		
		makeTaskLinkedList(mTask.getChildren());
		return mTask;
	}
	
	/**
	 * Depth-first: each child gets its own children attached, and then the method recurses into
	 * them.
	 */
	private void makeTaskLinkedList(LinkedList<MyTask> parent){
		for(MyTask item : parent){
			Task task = item.getTask();
			List<Task> result = mTaskDb.getTaskItemListByParent(task.getId());
			for(Task resultItem : result){
				MyTask r = new MyTask(resultItem);
				r.setParent(item);
				item.getChildren().add(r);
			}
			makeTaskLinkedList(item.getChildren());
		}
	}
	
	public void setCheckedChild(Task task, DateTime d){
		MyTask mTask = makeTaskLinkedList(task);
		
		setCheckedChild(mTask, d);
	}
	
	/**
	 * Only descendants are changed here; the root is written by the caller.
	 */
	private void setCheckedChild(MyTask root, DateTime d){
		for(MyTask item : root.getChildren()){
			item.getTask().setStatus("completed"); 
			item.getTask().setCompleted(d);
			mTaskDb.updateTaskItem(item.getTask());
			setCheckedChild(item, d);
		}
	}

	public void setUncheckedChild(Task task){
		MyTask mTask = makeTaskLinkedList(task);
		setUnCheckedChild(mTask);
	}

	private void setUnCheckedChild(MyTask root){
		for(MyTask item : root.getChildren()){
			item.getTask().setStatus("needsAction"); 
			// Data.NULL_DATE_TIME is the client library's explicit null, so the completion date is
			// cleared.
			item.getTask().setCompleted(Data.NULL_DATE_TIME);
			mTaskDb.updateTaskItem(item.getTask());
			setUnCheckedChild(item);
		}
	}

	public List<TaskList> getTaskLists(){
		return mTaskListDb.getTaskLists();
	}

	public String getTaskListTitleById(String listId){
		// Linear scan over all lists; returns an empty string when no id matches.
		for(TaskList list : mTaskListDb.getTaskLists()){
			if(list.getId().equals(listId))
				return list.getTitle();
		}
		return "";
	}
	
	public int getNewTaskItemPosition(){
		return mTaskDb.getNewTaskItemPosition();
	}
	
	public void setFilter(String filterString){
		mPager.setFilter(filterString);
	}
	
	public void registerTaskAlarm(){
		mTaskDb.registerTaskAlarm();
	}
	
	public void uploadExistList(LinkedHashMap<Long, List<Pair<Long, Task>>> list, Handler callBack){
		new AsyncListUploadTask(this, service, list, callBack).execute();
	}
	
	public String getCurrentPageListId(){
		// Relies on the pager's page index following the same order as getTaskLists.
		return getTaskLists().get(mPager.getCurrentItem()).getId();
	}
	
	public void changeAccount(String accountName){
		Log.e("touch", "CHANGE ACCOUNT !!! ");
		
		credential.setSelectedAccountName(accountName);
		SharedPreferences settings = mActivity.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PREF_ACCOUNT_NAME, accountName);
		editor.commit();
		
		// Both stores are cleared before the sync so the old account's data does not mix with the
		// new one's.
		mTaskDb.deleteAll();
		mTaskListDb.deleteAll();
		
		setLastUpdatedTime("");
		// Clearing the saved time and the throttle lets the next sync run in full and right away.
		lastSyncTime  = 0;
		
		AsyncUpdateTasks.run(this, service);
		mPager.reset();
	}
	
	public boolean isSyncing(){
		// True while any counted async task is still running.
		return CommonAsyncTask.numAsyncTask > 0;
	}
	
}
