/*
 * Exercises saving from the to-do edit screen against the task database. The cases are removing a
 * due date, creating a to-do ticked completed, creating one without a due date, and opening a
 * parent without changing its subtasks. Each test builds the screen through edit, clicks views by
 * id as a user would, then reads the stored task back through a new TaskDatabase.
 */
package com.ralvotra.awesomecalendar.ToDo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.api.services.tasks.model.Task;
import com.ralvotra.awesomecalendar.R;
import com.ralvotra.awesomecalendar.ScreenTestSupport;
import com.elrenor.taskhelper.database.TaskDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TaskEditActivityTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		ScreenTestSupport.resetApp();
		app = RuntimeEnvironment.getApplication();
		ScreenTestSupport.addTaskList(app, "L1", "Inbox");
	}

	/**
	 * Sets the target class on the caller's intent, so tests pass only the extras. With an id
	 * extra the screen opens that stored to-do; without one it starts a new to-do in the listid
	 * list.
	 */
	private TaskEditActivity edit(Intent intent) {
		return Robolectric.buildActivity(TaskEditActivity.class, intent.setClass(app, TaskEditActivity.class)).setup().get();
	}

	@Test
	public void removingTheDueDateOfAnExistingTodoIsSaved() {
		long due = ScreenTestSupport.utcDay(1);
		// Due at the UTC start of tomorrow, with the second time value 9 * 3,600,000 ms later,
		// nine hours into that day.
		ScreenTestSupport.addTask(app, "L1", "T1", null, "Dentist", "needsAction", due, due + 9 * 3600000L);

		TaskEditActivity screen = edit(new Intent().putExtra("id", "T1").putExtra("listid", "L1"));
		screen.findViewById(R.id.due_delete).performClick();
		screen.findViewById(R.id.todo_save).performClick();

		assertNull(new TaskDatabase(app).getTaskItemById("T1").getDue());
	}

	@Test
	public void aNewTodoTickedCompletedIsSavedWithItsCompletionTime() {
		// Taken before the screen opens, so any completion time stamped while saving must be at or
		// after it.
		long before = System.currentTimeMillis();
		TaskEditActivity screen = edit(new Intent().putExtra("listid", "L1"));
		((EditText) screen.findViewById(R.id.edit_todo_title)).setText("Post letter");
		screen.findViewById(R.id.check).performClick();
		screen.findViewById(R.id.todo_save).performClick();

		Task saved = new TaskDatabase(app).getRootTaskItem("L1").get(0);
		assertEquals("completed", saved.getStatus());
		assertTrue(saved.getCompleted().getValue() >= before);
	}

	@Test
	public void aNewTodoWithoutADueDateIsSavedWithoutOne() {
		TaskEditActivity screen = edit(new Intent().putExtra("listid", "L1"));
		// A new to-do starts with the add-due control visible, meaning no due date is set yet.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.due_add).getVisibility());
		((EditText) screen.findViewById(R.id.edit_todo_title)).setText("Call Bob");
		screen.findViewById(R.id.todo_save).performClick();

		assertNull(new TaskDatabase(app).getRootTaskItem("L1").get(0).getDue());
	}

	@Test
	public void openingATodoLeavesItsSubtasksAsStored() {
		ScreenTestSupport.addTask(app, "L1", "P", null, "Trip", "needsAction", 0, 0);
		ScreenTestSupport.addTask(app, "L1", "C", "P", "Pack bags", "completed", 0, 0);

		// Only opens the parent and never saves. The completed subtask must still read completed,
		// so loading the parent may write nothing back to its children.
		edit(new Intent().putExtra("id", "P").putExtra("listid", "L1"));

		assertEquals("completed", new TaskDatabase(app).getTaskItemById("C").getStatus());
	}
}
