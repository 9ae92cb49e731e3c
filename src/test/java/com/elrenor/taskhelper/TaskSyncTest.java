/*
 * Robolectric tests that run the task library's MainActivity and TaskHelper against a local tasks
 * server. They check that a sync carries lists, to-dos, order, nesting, completion and deletion in
 * both directions. setUp gives the app a Google account, points "awesomecalendar.tasks.url" at a
 * freshly started server holding one "Inbox" list, and clears AsyncListUploadTask's static state;
 * tearDown undoes all of it so no test sees another's leftovers. The helpers start, sync, add, row
 * and drag wrap screen actions, and most tests end with waitForSync before checking both the
 * server and the rows on screen.
 */
package com.elrenor.taskhelper;

import static com.ralvotra.awesomecalendar.ScreenTestSupport.waitForSync;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;

import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.tasks.Tasks;
import com.google.api.services.tasks.model.Task;
import com.google.api.services.tasks.model.TaskList;
import com.ralvotra.awesomecalendar.ScreenTestSupport;
import com.ralvotra.awesomecalendar.ToDo.TaskManagement;
import com.ralvotra.awesomecalendar.hoststandin.TasksServerStandIn;
import com.elrenor.taskhelper.database.TaskDatabase;
import com.elrenor.taskhelper.database.TaskListDatabase;
import com.elrenor.taskhelper.ui.TaskListView;
import com.elrenor.taskhelper.ui.TaskViewPager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TaskSyncTest {

	private Application app;
	private TasksServerStandIn server;
	/**
	 * The server's id for "Inbox", the list every test puts its to-dos in.
	 */
	private String inbox;

	@Before
	public void setUp() throws Exception {
		// Runs before anything else here, so the account and server set up below belong to the
		// reset app.
		ScreenTestSupport.resetApp();
		app = RuntimeEnvironment.getApplication();
		// Gives the shadow AccountManager one account of type "com.google" for the screen's first
		// resume to take.
		shadowOf(AccountManager.get(app)).addAccount(new Account("ann@example.com", "com.google"));
		server = new TasksServerStandIn();
		// The address must be set before any screen starts, so that its first sync reaches this
		// server.
		System.setProperty("awesomecalendar.tasks.url", server.start());
		inbox = server.addList("Inbox");
		// These fields are static and shared by every AsyncListUploadTask, so a value left by an
		// earlier test would carry over.
		AsyncListUploadTask.numAsyncUpdateList = 0;
		AsyncListUploadTask.isAlreadyStart = false;
	}

	@After
	public void tearDown() {
		System.clearProperty("awesomecalendar.tasks.url");
		server.stop();
		AsyncListUploadTask.numAsyncUpdateList = 0;
		AsyncListUploadTask.isAlreadyStart = false;
	}

	/** Starts the library's screen; its first resume takes the device's Google account and syncs. */
	private MainActivity start() throws Exception {
		// setup() takes the activity through create, start and resume, which starts the first
		// sync; waitForSync then waits for it to end.
		MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitForSync(screen.helper);
		return screen;
	}

	/** The titles the current page of the to-do pager shows. */
	private static List<String> rows(MainActivity screen) {
		// The adapter's items are Task objects in display order, subtasks included, so a parent
		// with one child reads as, for example, "Buy milk", "Skimmed".
		ListAdapter adapter = page(screen).getAdapter();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			titles.add(((Task) adapter.getItem(i)).getTitle());
		return titles;
	}

	private static TaskListView page(MainActivity screen) {
		// The pager's first child view is taken as the page.
		return (TaskListView) ((TaskViewPager) screen.findViewById(R.id.pager)).getChildAt(0);
	}

	/** The row on screen at position. */
	private static View row(MainActivity screen, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		TaskListView list = page(screen);
		// The list holds views only for visible rows, so the child index is the position minus the
		// first visible position; position 3 with first visible 1 gives child 2.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Enters and leaves edit mode, as the screen's Edit button does twice; leaving it syncs. */
	private static void sync(MainActivity screen) throws Exception {
		screen.onEdit(null);
		screen.onEdit(null);
		waitForSync(screen.helper);
	}

	private static String add(TaskHelper helper, String id, String title) {
		// The position is one below the helper's new-item position. The tests expect a to-do added
		// this way to show as the first row.
		Task task = new Task().setId(id).setTitle(title).setParent(null)
				.setPosition(String.valueOf(helper.getNewTaskItemPosition() - 1));
		// "listID" in the unknown keys names the to-do's list, here the first list, Inbox.
		task.getUnknownKeys().put("listID", helper.getTaskLists().get(0).getId());
		helper.insertTaskItem(task);
		// Refreshing makes the rows show the new to-do before the test reads them.
		helper.refreshData();
		return id;
	}

	private void drag(MainActivity screen, int from, int to) {
		TaskListView list = page(screen);
		View handle = row(screen, from).findViewById(R.id.drag_handle);
		// Aims half a handle width in from the list's right edge; a 480 px list with a 40 px
		// handle gives x = 460.
		int x = list.getWidth() - handle.getWidth() / 2;
		long now = SystemClock.uptimeMillis();
		// Only a down event and an up event are sent, 100 ms apart and each 5 px below its row's
		// top; there are no move events in between.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, row(screen, from).getTop() + 5, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, row(screen, to).getTop() + 5, 0));
	}

	@Test
	public void firstSyncBringsTheServerListAndItsTasksIntoTheViews() throws Exception {
		long today = ScreenTestSupport.utcDay(0);
		// A date-time at today's UTC value with a zero offset.
		String milk = server.addTask(inbox, null, "Buy milk", new DateTime(false, today, 0).toStringRfc3339());
		server.addTask(inbox, milk, "Skimmed", null);

		MainActivity screen = start();

		TaskViewPager pager = (TaskViewPager) screen.findViewById(R.id.pager);
		assertEquals("Inbox", pager.getAdapter().getPageTitle(0));
		assertEquals(Arrays.asList("Buy milk", "Skimmed"), rows(screen));
		// 86400000 ms is one day, so the window runs from yesterday to two days ahead and holds
		// "Buy milk", which is due today.
		assertEquals("Buy milk", TaskManagement.getInstance(app).readTask(today - 86400000L, today + 2 * 86400000L).get(0).getTitle());
	}

	@Test
	public void changesMadeInTheAppReachTheServerAfterTheNextSync() throws Exception {
		String trip = server.addTask(inbox, null, "Trip", null);
		server.addTask(inbox, null, "Passport", null);
		server.addTask(inbox, null, "Milk", null);
		MainActivity screen = start();
		TaskHelper helper = screen.helper;

		add(helper, "TASK_1", "Pack bags");
		// The added to-do comes first, followed by the server's to-dos in their server order.
		assertEquals(Arrays.asList("Pack bags", "Trip", "Passport", "Milk"), rows(screen));
		// Row 3 is "Milk", so clicking its checkbox completes it.
		row(screen, 3).findViewById(R.id.checked).performClick();
		helper.updateTaskItem(helper.getTaskItemById(trip).setNotes("Rome"));
		// Enters edit mode, indents row 2 ("Passport") under "Trip", then leaves edit mode, which
		// starts the sync.
		screen.onEdit(null);
		row(screen, 2).findViewById(R.id.btn_todo_right).performClick();
		screen.onEdit(null);
		waitForSync(helper);

		assertEquals(Arrays.asList("Pack bags", "Trip", "Passport", "Milk"), server.titles(inbox));
		assertEquals("completed", server.task("Milk").getString("status"));
		assertEquals("Rome", server.task("Trip").getString("notes"));
		assertEquals(trip, server.task("Passport").getString("parent"));
	}

	@Test
	public void aDeletedTodoLeavesTheServer() throws Exception {
		String trip = server.addTask(inbox, null, "Trip", null);
		MainActivity screen = start();

		screen.helper.deleteTaskItem(screen.helper.getTaskItemById(trip));
		sync(screen);

		assertTrue(server.task("Trip").getBoolean("deleted"));
		// A deleted to-do is left out of the server's titles even though it still exists with
		// "deleted" set.
		assertEquals(Arrays.asList(), server.titles(inbox));
		assertEquals(Arrays.asList(), rows(screen));
	}

	@Test
	public void theLoadReadsEveryPageOfAList() throws Exception {
		// The list is given 25 to-dos. The last row must be "To-do 25", so a load that stopped
		// early would fail.
		for (int i = 1; i <= 25; i++)
			server.addTask(inbox, null, "To-do " + i, null);

		MainActivity screen = start();

		assertEquals(25, rows(screen).size());
		assertEquals("To-do 25", rows(screen).get(24));
	}

	@Test
	public void editModeDragsByTheHandleIndentsAndOutdentsAndLeavingItSyncs() throws Exception {
		server.addTask(inbox, null, "A", null);
		server.addTask(inbox, null, "B", null);
		server.addTask(inbox, null, "C", null);
		MainActivity screen = start();

		screen.onEdit(null);
		// The direction buttons show only in edit mode; after leaving it they are GONE.
		assertEquals(View.VISIBLE, row(screen, 0).findViewById(R.id.btn_direction).getVisibility());
		// Dragging row 2 ("C") onto row 0 gives C, A, B.
		drag(screen, 2, 0);
		assertEquals(Arrays.asList("C", "A", "B"), rows(screen));
		// Indenting row 1 ("A") makes it a child of the row above it, "C".
		row(screen, 1).findViewById(R.id.btn_todo_right).performClick();
		assertEquals(server.task("C").getString("id"), screen.helper.getTaskItemById(server.task("A").getString("id")).getParent());
		// Outdenting returns "A" to the top level, so after the sync the server's "A" has no
		// parent.
		row(screen, 1).findViewById(R.id.btn_todo_left).performClick();
		screen.onEdit(null);
		waitForSync(screen.helper);

		assertEquals(View.GONE, row(screen, 0).findViewById(R.id.btn_direction).getVisibility());
		assertEquals(Arrays.asList("C", "A", "B"), server.titles(inbox));
		assertFalse(server.task("A").has("parent"));
		assertEquals(server.titles(inbox), rows(screen));
	}

	@Test
	public void indentingUnderATaskWithSubtasksPlacesItTenAfterTheLast() throws Exception {
		String trip = server.addTask(inbox, null, "Trip", null);
		server.addTask(inbox, trip, "Passport", null);
		server.addTask(inbox, trip, "Visa", null);
		String tickets = server.addTask(inbox, null, "Tickets", null);
		MainActivity screen = start();

		screen.onEdit(null);
		row(screen, 3).findViewById(R.id.btn_todo_right).performClick();

		// As the test name says, "11" is ten after the position of Trip's last subtask, and the
		// rows stay in the same order.
		assertEquals("11", screen.helper.getTaskItemById(tickets).getPosition());
		assertEquals(Arrays.asList("Trip", "Passport", "Visa", "Tickets"), rows(screen));
	}

	@Test
	public void whileAFilterIsSetTheRowsButtonsActOnTheTodoShown() throws Exception {
		server.addTask(inbox, null, "Apple", null);
		String banana = server.addTask(inbox, null, "Banana", null);
		String cherry = server.addTask(inbox, null, "Cherry", null);
		MainActivity screen = start();

		screen.helper.setFilter("e");
		// "Banana" has no "e", so the filter leaves Apple and Cherry.
		assertEquals(Arrays.asList("Apple", "Cherry"), rows(screen));
		// The shown row 1 is "Cherry", not "Banana", which is the unfiltered row 1.
		row(screen, 1).findViewById(R.id.checked).performClick();
		screen.onEdit(null);
		row(screen, 1).findViewById(R.id.btn_todo_right).performClick();

		assertEquals("completed", screen.helper.getTaskItemById(cherry).getStatus());
		assertEquals("needsAction", screen.helper.getTaskItemById(banana).getStatus());
		// The indent puts Cherry under Banana, the to-do before it in the full list, not under
		// Apple, the row shown above it.
		assertEquals(banana, screen.helper.getTaskItemById(cherry).getParent());
	}

	@Test
	public void aTodoAddedAndDeletedBeforeASyncNeverReachesTheServer() throws Exception {
		MainActivity screen = start();
		TaskHelper helper = screen.helper;

		// Adds and deletes "Typo" before any sync, so the server never gets it.
		helper.deleteTaskItem(helper.getTaskItemById(add(helper, "TASK_1", "Typo")));
		sync(screen);

		assertEquals(null, server.task("Typo"));
		assertEquals(Arrays.asList(), rows(screen));
	}

	@Test
	public void aNewTodoCompletedBeforeItsFirstSyncStaysCompleted() throws Exception {
		MainActivity screen = start();
		add(screen.helper, "TASK_1", "Call Bob");

		row(screen, 0).findViewById(R.id.checked).performClick();
		sync(screen);

		assertEquals("completed", server.task("Call Bob").getString("status"));
		// The local to-do is found by the id the server gave it, so the sync replaced "TASK_1"
		// with the server's id and kept the status.
		assertEquals("completed", screen.helper.getTaskItemById(server.task("Call Bob").getString("id")).getStatus());
	}

	/** The old store's to-dos as uploadExistList takes them: "Milk" at the top, "Skimmed" under it. */
	private static LinkedHashMap<Long, List<Pair<Long, Task>>> oldStore() {
		LinkedHashMap<Long, List<Pair<Long, Task>>> map = new LinkedHashMap<Long, List<Pair<Long, Task>>>();
		// Key -1 holds the top level; each pair is a local id and its to-do.
		map.put(-1L, new ArrayList<Pair<Long, Task>>(Arrays.asList(new Pair<Long, Task>(1L, new Task().setTitle("Milk")))));
		// Key 1 is Milk's local id, which is what puts "Skimmed" under Milk.
		map.put(1L, new ArrayList<Pair<Long, Task>>(Arrays.asList(new Pair<Long, Task>(2L, new Task().setTitle("Skimmed")))));
		return map;
	}

	private static Handler collect(final List<Integer> results) {
		return new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Records only each message's what, on the main looper, so the test can count and
				// inspect the replies.
				results.add(msg.what);
			}
		};
	}

	@Test
	public void twoOldStoreUploadsStartedTogetherPutItsTodosUpOnce() throws Exception {
		MainActivity screen = start();
		List<Integer> results = new ArrayList<Integer>();

		CountDownLatch busy = new CountDownLatch(1); // both are queued before either runs
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				busy.await();
			} catch (InterruptedException e) {
			}
		});
		screen.helper.uploadExistList(oldStore(), collect(results));
		screen.helper.uploadExistList(oldStore(), collect(results));
		busy.countDown();
		// Waits until both uploads have replied, with 10 passed as the limit.
		ScreenTestSupport.waitFor(() -> results.size() == 2, 10);

		assertNotNull(server.listId("Awesome's list"));
		// "Milk" and "Skimmed" appear once each, so the second upload did not repeat them, and the
		// counter is back to 0.
		assertEquals(Arrays.asList("Milk", "Skimmed"), server.titles(server.listId("Awesome's list")));
		assertEquals(0, AsyncListUploadTask.numAsyncUpdateList);
	}

	@Test
	public void anOldStoreUploadCutOffAtItsFirstTodoIsNotReportedDone() throws Exception {
		MainActivity screen = start();
		final AtomicInteger inserts = new AtomicInteger();
		// A client against the same server with a fixed bearer header. Its interceptor throws on
		// the first request whose path ends in "/tasks", which is the first to-do insert.
		Tasks client = new Tasks.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), request -> {
			request.getHeaders().setAuthorization("Bearer token");
			request.setInterceptor(r -> {
				// incrementAndGet counts every matching request, so only the first one fails.
				if (r.getUrl().getRawPath().endsWith("/tasks") && inserts.incrementAndGet() == 1)
					throw new IOException("Connection reset");
			});
		}).setRootUrl(System.getProperty("awesomecalendar.tasks.url")).build();
		List<Integer> results = new ArrayList<Integer>();

		// get() waits for the background work; idling the main looper then delivers the messages
		// it posted.
		new AsyncListUploadTask(screen.helper, client, oldStore(), collect(results)).execute().get();
		shadowOf(Looper.getMainLooper()).idle();

		// As the test name says, the upload must not report itself done, and "Skimmed" is never
		// sent once its parent failed.
		assertFalse(results.contains(1));
		assertNull(server.task("Skimmed"));
	}

	@Test
	public void aFailedSyncTellsItsListenerOnceOnTheMainThread() throws Exception {
		MainActivity screen = start();
		final List<Boolean> onMain = new ArrayList<Boolean>();
		// Records, for each call, whether the listener ran on the main looper.
		screen.helper.mTaskLoadingListener = success -> onMain.add(Looper.myLooper() == Looper.getMainLooper());

		// With the server stopped, the sync started by leaving edit mode has to fail.
		server.stop();
		screen.onEdit(null);
		screen.onEdit(null);
		ScreenTestSupport.waitFor(() -> onMain.contains(true), 10);

		// Exactly one call, and it ran on the main thread.
		assertEquals(Arrays.asList(true), onMain);
	}

	@Test
	public void aRootTodoMovedAsTheDatabaseGivesItStaysAtTheTopLevel() throws Exception {
		server.addTask(inbox, null, "A", null);
		server.addTask(inbox, null, "B", null);
		server.addTask(inbox, null, "C", null);
		MainActivity screen = start();
		TaskDatabase db = screen.helper.getTaskDataBase();

		List<Task> roots = db.getRootTaskItem(inbox);
		// Moves "C" (root 2) to one below the position of "A" (root 0); for example, A at 5 puts C
		// at 4, so C sorts first.
		db.moveTask(roots.get(2).setPosition(String.valueOf(Long.valueOf(roots.get(0).getPosition()) - 1)));
		List<String> titles = new ArrayList<String>();
		for (Task task : db.getRootTaskItem(inbox))
			titles.add(task.getTitle());
		assertEquals(Arrays.asList("C", "A", "B"), titles);
		sync(screen);

		assertEquals(Arrays.asList("C", "A", "B"), server.titles(inbox));
	}

	@Test
	public void aTodoNeverCompletedOrReopenedHasNoCompletionTime() throws Exception {
		MainActivity screen = start();
		add(screen.helper, "TASK_1", "Call Bob");
		assertNull(screen.helper.getTaskItemById("TASK_1").getCompleted());

		// Checking and then unchecking must bring back "needsAction" and clear the completion
		// time.
		row(screen, 0).findViewById(R.id.checked).performClick();
		row(screen, 0).findViewById(R.id.checked).performClick();

		assertEquals("needsAction", screen.helper.getTaskItemById("TASK_1").getStatus());
		assertNull(screen.helper.getTaskItemById("TASK_1").getCompleted());
	}

	@Test
	public void anAlarmGivenAsANumberStringIsSavedAndGoesWithTheDueTime() throws Exception {
		String trip = server.addTask(inbox, null, "Trip", new DateTime(false, ScreenTestSupport.utcDay(3), 0).toStringRfc3339());
		MainActivity screen = start();
		long alarm = ScreenTestSupport.utcDay(2);
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

		Task task = screen.helper.getTaskItemById(trip);
		task.getUnknownKeys().put("ALARM", String.valueOf(alarm));
		assertTrue(screen.helper.updateTaskItem(task));
		assertEquals(alarm, screen.helper.getTaskItemById(trip).getUnknownKeys().get("ALARM"));

		Task shown = screen.helper.getTaskDataBase().getRootTaskItem(inbox).get(0);
		// Clearing the due time of the database's copy means registerTaskAlarm schedules nothing,
		// because the alarm goes with the due time.
		screen.helper.updateTaskItem(shown.setDue(null));
		screen.helper.registerTaskAlarm();
		assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
	}

	@Test
	public void aListGoneFromTheServerTakesItsPageWithIt() throws Exception {
		TaskListDatabase lists = new TaskListDatabase(app);
		// "gone" is stored only on the device, never on the server, so the first sync has to drop
		// it and its page.
		lists.insertListItem(new TaskList().setId("gone").setTitle("Gone"));
		lists.close();
		server.addTask(inbox, null, "Trip", null);

		MainActivity screen = start();

		assertEquals("Inbox", ((TaskViewPager) screen.findViewById(R.id.pager)).getAdapter().getPageTitle(0));
		assertEquals(Arrays.asList("Trip"), rows(screen));
	}

	@Test
	public void aScreenMadeAgainGetsTheHelperForItself() {
		ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
		TaskHelper helper = TaskHelper.getInst(first.get());
		first.get().finish();
		first.pause().stop().destroy();
		Activity again = Robolectric.buildActivity(Activity.class).setup().get();

		// The same helper is returned for a new activity after the first one is destroyed, and its
		// mActivity now points at the new one.
		assertSame(helper, TaskHelper.getInst(again));
		assertSame(again, helper.mActivity);
	}
}
