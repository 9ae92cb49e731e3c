/*
 * Opens two helpers on the same database, writes list L1 through the second, closes the first, and
 * checks that the second can still read L1's title. Closing one helper must therefore not close
 * the connection the other uses.
 */
package com.ralvotra.awesomecalendar.ToDo;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TaskListDBOpenHelperTest {

	@Test
	public void closingOneHelperLeavesAnotherOpen() {
		Application app = RuntimeEnvironment.getApplication();
		TaskListDBOpenHelper first = new TaskListDBOpenHelper(app).open();
		TaskListDBOpenHelper second = new TaskListDBOpenHelper(app).open();
		second.insertEntry("L1", "Inbox");
		first.close();

		assertEquals("Inbox", second.getTitle("L1"));
	}
}
