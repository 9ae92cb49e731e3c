/*
 * Drives the to-do summary screen over a three-level to-do: Trip due tomorrow, its subtask Pack
 * bags, and that subtask's completed child Find passport. Screens open the way a tap on a row in
 * the task library's list does, through the click listener on a BaseActivity host. Each test then
 * clicks option menu items by id and checks the task database, the intent the screen started, or
 * its result. Robolectric records started activities instead of running them, so the editor's
 * results are fed back with receiveResult.
 */
package com.ralvotra.awesomecalendar.ToDo;

import static com.ralvotra.awesomecalendar.ScreenTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvotra.awesomecalendar.AwesomeShare.AwesomeShare;
import com.ralvotra.awesomecalendar.BaseActivity.BaseActivity;
import com.ralvotra.awesomecalendar.R;
import com.ralvotra.awesomecalendar.ScreenTestSupport;
import com.ralvotra.awesomecalendar.Setting.MenuSetting;
import com.ralvotra.awesomecalendar.Utils.AwesomePreference;
import com.elrenor.taskhelper.TaskHelper;
import com.elrenor.taskhelper.database.TaskDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class TaskSummaryActivityTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		ScreenTestSupport.resetApp();
		app = RuntimeEnvironment.getApplication();
		ScreenTestSupport.addTaskList(app, "L1", "Inbox");
		long due = ScreenTestSupport.utcDay(1);
		// The second time value is 9 * 3,600,000 ms after the UTC start of tomorrow; the first
		// test expects the alarm line to end with 09:00 AM.
		ScreenTestSupport.addTask(app, "L1", "P", null, "Trip", "needsAction", due, due + 9 * 3600000L);
		ScreenTestSupport.addTask(app, "L1", "C", "P", "Pack bags", "needsAction", 0, 0);
		ScreenTestSupport.addTask(app, "L1", "G", "C", "Find passport", "completed", 0, 0);
	}

	/** Opens the to-do as a tap on its row in the task library's list does (BaseActivity's listener). */
	private TaskSummaryActivity show() {
		BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
		// The listener is public on the helper, and calling it with id P does what a tap on P's
		// row does.
		TaskHelper.getInst(host).mlistener.onTaskItemClicked("P");
		Intent intent = shadowOf(host).getNextStartedActivity();
		return Robolectric.buildActivity(TaskSummaryActivity.class, intent).setup().get();
	}

	/**
	 * A new TaskDatabase is made on each call, so the status is read from storage after the screen
	 * has written it.
	 */
	private String status(String id) {
		return new TaskDatabase(app).getTaskItemById(id).getStatus();
	}

	@Test
	public void showsTheTodoWithItsListDueAlarmAndSubtasks() {
		TaskSummaryActivity screen = show();
		assertEquals("Trip", text(screen, R.id.task_summary_title));
		assertTrue(text(screen, R.id.task_summary_list).endsWith("Inbox"));
		assertTrue(text(screen, R.id.task_summary_due).length() > 0);
		assertTrue(text(screen, R.id.task_summary_alarm).endsWith("09:00 AM"));
		LinearLayout subtasks = (LinearLayout) screen.findViewById(R.id.task_summary_subtasks);
		// Both levels below Trip are listed, the child first and then the grandchild.
		assertEquals(2, subtasks.getChildCount());
		assertEquals("Pack bags", ((TextView) subtasks.getChildAt(0)).getText().toString());
		assertEquals("Find passport", ((TextView) subtasks.getChildAt(1)).getText().toString());
	}

	@Test
	public void completeCarriesToTheSubtasksAndAgainReopensThem() {
		TaskSummaryActivity screen = show();
		// The same menu item toggles. The first press completes P and carries the change to C; the
		// second reopens P and also G, which was stored completed in setUp.
		shadowOf(screen).clickMenuItem(MenuSetting.ID_TASK_COMPLETE);
		assertEquals("completed", status("P"));
		assertEquals("completed", status("C"));

		shadowOf(screen).clickMenuItem(MenuSetting.ID_TASK_COMPLETE);
		assertEquals("needsAction", status("P"));
		assertEquals("needsAction", status("G"));
	}

	@Test
	public void deleteRemovesTheTodoAndCloses() {
		TaskSummaryActivity screen = show();
		shadowOf(screen).clickMenuItem(MenuSetting.ID_TASK_DELETE);
		// Deletion sets a flag on the row, so the task is still found by id afterwards.
		assertTrue(new TaskDatabase(app).getTaskItemById("P").getDeleted());
		assertTrue(screen.isFinishing());
		// Besides finishing, the screen must send an UPDATE_VIEW broadcast.
		assertTrue(ScreenTestSupport.sent("UPDATE_VIEW"));
	}

	@Test
	public void editOpensTheEditorAndShowsTheSavedTodoOnReturn() {
		TaskSummaryActivity screen = show();
		shadowOf(screen).clickMenuItem(MenuSetting.ID_TASK_EDIT);
		ShadowActivity.IntentForResult editor = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(TaskEditActivity.class.getName(), editor.intent.getComponent().getClassName());
		assertEquals("P", editor.intent.getStringExtra("id"));
		assertEquals("L1", editor.intent.getStringExtra("listid"));

		TaskDatabase db = new TaskDatabase(app);
		// The editor is never run, so its save is made directly in the database before the result
		// arrives. On RESULT_OK the summary must re-read P rather than keep its loaded copy.
		db.updateTaskItem(db.getTaskItemById("P").setTitle("Trip to Rome")); // what the editor saves
		shadowOf(screen).receiveResult(editor.intent, Activity.RESULT_OK, new Intent().putExtra("id", "P"));
		assertEquals("Trip to Rome", text(screen, R.id.task_summary_title));
	}

	@Test
	public void shareWithoutRegistrationSendsBySms() {
		TaskSummaryActivity screen = show();
		shadowOf(screen).clickMenuItem(MenuSetting.ID_TASK_SHARED);
		Intent share = shadowOf(screen).getNextStartedActivity();
		assertEquals(AwesomeShare.class.getName(), share.getComponent().getClassName());
		assertEquals(22, share.getIntExtra("command", -1));
		assertEquals("P", share.getStringExtra("taskid"));
	}

	@Test
	public void addFromAPopupOpensTheEditorForANewTodoAndEndsWithItsResult() {
		// The intent carries no listid, so the editor's list must come from the DEFAULT_TASKLIST
		// preference.
		AwesomePreference.getInstance(app).setStringPreference("DEFAULT_TASKLIST", "L1");
		// The id is passed as the int -1 and the due as 1234 ms. The editor must receive that due,
		// no id string and the default list.
		Intent add = new Intent(app, TaskSummaryActivity.class).putExtra("id", -1).putExtra("due", 1234L);
		TaskSummaryActivity screen = Robolectric.buildActivity(TaskSummaryActivity.class, add).setup().get();

		ShadowActivity.IntentForResult editor = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(TaskEditActivity.class.getName(), editor.intent.getComponent().getClassName());
		assertEquals(null, editor.intent.getStringExtra("id"));
		assertEquals(1234L, editor.intent.getLongExtra("due", -1));
		assertEquals("L1", editor.intent.getStringExtra("listid"));

		// The editor's result id becomes this screen's own result, after which the screen
		// finishes.
		shadowOf(screen).receiveResult(editor.intent, Activity.RESULT_OK, new Intent().putExtra("id", "TASK_1"));
		assertTrue(screen.isFinishing());
		assertEquals("TASK_1", shadowOf(screen).getResultIntent().getStringExtra("id"));
	}
}
