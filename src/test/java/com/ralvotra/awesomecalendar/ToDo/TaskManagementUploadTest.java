/*
 * Covers the local to-do store. A version 1 task.db must be uploaded to the tasks server as one
 * list; search must return a matching subtask together with its top task; checking and unchecking
 * must spread status along the parent chain; and closing one database helper must leave another
 * usable. The tasks server is started per test and its URL passed in a system property that
 * tearDown clears. The device gets one Google account so the upload has an account to sync to.
 */
package com.ralvotra.awesomecalendar.ToDo;

import static com.ralvotra.awesomecalendar.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.ralvotra.awesomecalendar.BaseActivity.BaseActivity;
import com.ralvotra.awesomecalendar.Component.TaskItem;
import com.ralvotra.awesomecalendar.ScreenTestSupport;
import com.ralvotra.awesomecalendar.Utils.AwesomePreference;
import com.ralvotra.awesomecalendar.hoststandin.TasksServerStandIn;
import com.elrenor.taskhelper.TaskHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TaskManagementUploadTest {

	private static final String ACCOUNT = "ann@example.com";

	private Application app;
	private TasksServerStandIn server;

	@Before
	public void setUp() throws Exception {
		ScreenTestSupport.resetApp();
		app = RuntimeEnvironment.getApplication();
		shadowOf(AccountManager.get(app)).addAccount(new Account(ACCOUNT, "com.google"));
		server = new TasksServerStandIn();
		System.setProperty("awesomecalendar.tasks.url", server.start());
	}

	@After
	public void tearDown() {
		System.clearProperty("awesomecalendar.tasks.url");
		server.stop();
	}

	/** task.db as the app's first version left it: the local list, A with subtask A1, then B. */
	private void oldTaskDatabase() {
		// The file is written before any app code opens task.db. setVersion(1) stamps the
		// user_version that SQLiteOpenHelper compares with its own version when it opens the file.
		File file = app.getDatabasePath("task.db");
		// mkdirs is needed because the databases directory may not exist yet in a fresh app data
		// directory.
		file.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		db.execSQL("create table task(_id integer primary key autoincrement, list_id INTEGER, "
				+ "account TEXT not null, title TEXT not null, task_id TEXT, updated INTEGER, parent INTEGER, notes TEXT, "
				+ "status TEXT, due INTEGER, completed TEXT, hidden INTEGER, deleted INTEGER, previous INTEGER, color INTEGER, alram INTEGER, dirty INTEGER );");
		db.execSQL("create table list(_id integer primary key autoincrement, list_id TEXT, account TEXT not null, title TEXT not null );");
		// The doubled quote stores a single apostrophe in the list title.
		db.execSQL("insert into list(list_id, account, title) values ('Local', 'Local', 'Awesome''s List')");
		// The rows use -1 for no parent, no previous sibling, no due date and no completion time.
		// list_id 1 is the list row inserted just above.
		String insert = "insert into task(_id, list_id, account, title, parent, previous, status, due, completed, deleted) "
				+ "values (?, 1, 'Local', ?, ?, ?, ?, ?, ?, 0)";
		long due = ScreenTestSupport.utcDay(2);
		// A is a root with no previous sibling. B is a root placed after A (previous 1),
		// completed, with its completion at due and no due date. A1 is A's child.
		db.execSQL(insert, new Object[] { 1, "A", -1, -1, "needsAction", due, -1 });
		db.execSQL(insert, new Object[] { 2, "B", -1, 1, "completed", -1, due }); // no due date
		db.execSQL(insert, new Object[] { 3, "A1", 1, -1, "needsAction", due, -1 });
		db.setVersion(1);
		db.close();
	}

	@Test
	public void theOldLocalListIsUploadedOnceAsAwesomesList() throws Exception {
		oldTaskDatabase();
		// the first screen after the update: the task library picks the device's Google account on resume
		BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
		AwesomePreference pref = AwesomePreference.getInstance(app);
		TaskHelper helper = TaskHelper.getInst(host);
		// Waits until the upload flag is cleared and the sync has stopped. Both conditions are
		// needed so the server is read only after the last request.
		waitFor(() -> !pref.getBooleanPreference("upload_task_db") && !helper.isSyncing(), 10);

		String list = server.listId("Awesome's list");
		// The expected order is A, then its subtask A1, then B, as the rows' parent and previous
		// links give.
		assertEquals(Arrays.asList("A", "A1", "B"), server.titles(list));
		assertEquals(server.task("A").getString("id"), server.task("A1").getString("parent"));
		assertEquals("completed", server.task("B").getString("status"));
		// B's due of -1 must be uploaded as no due field at all.
		assertFalse(server.task("B").has("due"));
		assertFalse(pref.getBooleanPreference("upload_task_db"));
	}

	/** A to-do of the local list, saved through TaskManagement; returns its local id. */
	private long addLocalTask(TaskManagement tasks, String title, long parent, long previous, String status) {
		TaskItem item = new TaskItem();
		item.setAccountName(TaskManagement.ACCOUNT_LOCAL);
		// The store must already hold at least one list, the local one, or get(0) throws.
		item.setList(tasks.getAllListIdInteger().get(0));
		item.setIdString("local-" + title);
		item.setTitle(title);
		item.setParent(parent);
		item.setPrevious(previous);
		item.setStatus(status);
		return tasks.addTask(item);
	}

	@Test
	public void searchShowsTheTopTaskOfAMatchingSubtask() {
		TaskManagement tasks = TaskManagement.getInstance(app);
		// Trip is a root, Buy stamps is its child, and Pay rent is a root after Trip. Searching
		// stamps matches only the child, and the result lists its top task first, then the match;
		// Pay rent does not appear.
		long trip = addLocalTask(tasks, "Trip", -1, -1, "needsAction");
		addLocalTask(tasks, "Buy stamps", trip, -1, "needsAction");
		addLocalTask(tasks, "Pay rent", -1, trip, "needsAction");

		List<String> found = new ArrayList<String>();
		for (TaskItem item : tasks.searchTasks("stamps"))
			found.add(item.getTitle());
		assertEquals(Arrays.asList("Trip", "Buy stamps"), found);
	}

	@Test
	public void checkingATaskStoresItsSubtasksCheckedAndUncheckingOneStoresItsParentsUnchecked() {
		TaskManagement tasks = TaskManagement.getInstance(app);
		// Trip starts completed while its descendants do not, so only the checked call below can
		// change them.
		long trip = addLocalTask(tasks, "Trip", -1, -1, "completed");
		long pack = addLocalTask(tasks, "Pack", trip, -1, "needsAction");
		long socks = addLocalTask(tasks, "Socks", pack, -1, "needsAction");

		tasks.changeStatusOfRelatedTask(TaskManagement.INTEGER_TASK_CHECKED, tasks.getTask(trip));
		assertEquals("completed", tasks.getTask(pack).getStatus());
		assertEquals("completed", tasks.getTask(socks).getStatus());

		// Unchecking the grandchild walks up the chain: both Pack and Trip go back to needsAction.
		tasks.changeStatusOfRelatedTask(TaskManagement.INTEGER_TASK_UNCHECKED, tasks.getTask(socks));
		assertEquals("needsAction", tasks.getTask(pack).getStatus());
		assertEquals("needsAction", tasks.getTask(trip).getStatus());
	}

	@Test
	public void closingOneTaskDatabaseLeavesAnotherOpen() {
		TaskDatabaseOpenHelper first = new TaskDatabaseOpenHelper(app).open();
		TaskDatabaseOpenHelper second = new TaskDatabaseOpenHelper(app).open();
		first.close();

		// A fresh store has no lists for the local account, so an empty result shows the second
		// helper still answers after first.close().
		assertTrue(second.getAllTaskListIdInteger(TaskManagement.ACCOUNT_LOCAL).isEmpty());
	}
}
