/*
 * Moves a to-do with two subtasks from list L1 to list L2 through the edit screen. It then checks
 * the task database: the root now in L2 must carry the same title, with both subtasks under it in
 * their stored order. The list is picked by opening the spinner's dialog and clicking an item, and
 * the save button writes the change.
 */
package com.ralvotra.awesomecalendar.ToDo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.api.services.tasks.model.Task;
import com.ralvotra.awesomecalendar.R;
import com.ralvotra.awesomecalendar.ScreenTestSupport;
import com.elrenor.taskhelper.database.TaskDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TaskEditActivityListChangeTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		ScreenTestSupport.resetApp();
		app = RuntimeEnvironment.getApplication();
		// A second list gives the spinner dialog another entry; index 1 below picks Work, the
		// second list added.
		ScreenTestSupport.addTaskList(app, "L1", "Inbox");
		ScreenTestSupport.addTaskList(app, "L2", "Work");
	}

	@Test
	public void movingATodoToAnotherListTakesEverySubtaskAlong() {
		ScreenTestSupport.addTask(app, "L1", "P", null, "Trip", "needsAction", 0, 0);
		// C1 and C2 name P as their parent, which makes them its subtasks.
		ScreenTestSupport.addTask(app, "L1", "C1", "P", "Passport", "needsAction", 0, 0);
		ScreenTestSupport.addTask(app, "L1", "C2", "P", "Visa", "needsAction", 0, 0);
		Intent intent = new Intent(app, TaskEditActivity.class).putExtra("id", "P").putExtra("listid", "L1");
		TaskEditActivity screen = Robolectric.buildActivity(TaskEditActivity.class, intent).setup().get();

		screen.findViewById(R.id.list_spinner).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Work
		screen.findViewById(R.id.todo_save).performClick();

		TaskDatabase db = new TaskDatabase(app);
		// The check uses the moved root's own getId() rather than P, so it holds whether the move
		// kept the id or gave a new one.
		Task moved = db.getRootTaskItem("L2").get(0);
		assertEquals("Trip", moved.getTitle());
		List<String> subtasks = new ArrayList<String>();
		for (Task task : db.getTaskItemListByParent(moved.getId()))
			subtasks.add(task.getTitle());
		assertEquals(Arrays.asList("Passport", "Visa"), subtasks);
	}
}
