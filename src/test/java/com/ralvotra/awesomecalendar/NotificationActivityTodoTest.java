/*
 * Checks that accepting shared items on NotificationActivity saves them. Each test stores a
 * received plist dictionary through Settings, opens the screen and waits for an Accept button.
 * accept() finds that button by walking the decor view. After clicking it and waiting for the
 * screen to finish, the test reads the result back: a to-do becomes a root task in list L1 with
 * one child per item, and a note with no date field is kept, dated today.
 */
package com.ralvotra.awesomecalendar;

import static com.ralvotra.awesomecalendar.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dd.plist.NSArray;
import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;
import com.google.api.services.tasks.model.Task;
import com.ralvotra.awesomecalendar.Note.NoteManagement;
import com.ralvotra.awesomecalendar.Setting.Settings;
import com.elrenor.taskhelper.TaskHelper;
import com.elrenor.taskhelper.database.TaskDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTodoTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		ScreenTestSupport.resetApp();
		app = RuntimeEnvironment.getApplication();
		ScreenTestSupport.addTaskList(app, "L1", "Inbox");
	}

	private static Button accept(View view) {
		// Depth-first search for a Button with the text Accept; it returns the first one found, or
		// null.
		if (view instanceof Button && "Accept".equals(((Button) view).getText().toString()))
			return (Button) view;
		// The instanceof check in the loop condition stops the search at leaf views before any
		// cast to ViewGroup.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			Button found = accept(((ViewGroup) view).getChildAt(i));
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	public void acceptingASharedTodoKeepsEachOfItsItems() throws Exception {
		// A received to-do holds a title, sender fields, a post date and an NSArray of item
		// strings; the outer dictionary maps a key to each received entry.
		NSDictionary todo = new NSDictionary();
		todo.put("title", "Trip");
		todo.put("sender", "5550100");
		todo.put("sendername", "Ann");
		todo.put("post_date", new NSDate(new Date()));
		todo.put("items", new NSArray(new NSString("Passport"), new NSString("Visa")));
		NSDictionary received = new NSDictionary();
		received.put("k1", todo);
		// The received list is stored as an XML property list, which is the form the screen reads
		// it back in.
		Settings.getInstance(app).setReceivedTodoList(received.toXMLPropertyList());
		NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class).setup().get();
		TaskHelper.getInst(screen);

		// The Accept button may not exist when setup() returns, so waitFor polls until it shows
		// up, and later until the screen finishes.
		waitFor(() -> accept(screen.getWindow().getDecorView()) != null);
		accept(screen.getWindow().getDecorView()).performClick();
		waitFor(() -> screen.isFinishing());

		TaskDatabase db = new TaskDatabase(app);
		Task trip = db.getRootTaskItem("L1").get(0);
		assertEquals("Trip", trip.getTitle());
		List<String> items = new ArrayList<String>();
		for (Task task : db.getTaskItemListByParent(trip.getId()))
			items.add(task.getTitle());
		// The children must keep the order of the NSArray items: Passport, then Visa.
		assertEquals(Arrays.asList("Passport", "Visa"), items);
	}

	@Test
	public void acceptingASharedNoteWithoutADateKeepsIt() throws Exception {
		NSDictionary paragraph = new NSDictionary();
		// Each paragraph has a float order and its contents; the note carries a post_date but no
		// date entry of its own.
		paragraph.put("order", 1.0f);
		paragraph.put("contents", "Agenda");
		NSDictionary note = new NSDictionary();
		note.put("title", "Minutes");
		note.put("sender", "5550100");
		note.put("sendername", "Ann");
		note.put("post_date", new NSDate(new Date()));
		note.put("paragraphs", new NSArray(paragraph));
		NSDictionary received = new NSDictionary();
		received.put("k2", note);
		Settings.getInstance(app).setReceivedNoteList(received.toXMLPropertyList());
		// The notes store is created before the screen opens; this test depends on that order.
		NoteManagement notes = new NoteManagement(app); // as the month screen opens it
		NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class).setup().get();

		waitFor(() -> accept(screen.getWindow().getDecorView()) != null);
		accept(screen.getWindow().getDecorView()).performClick();
		waitFor(() -> screen.isFinishing());

		List<String[]> kept = notes.searchList("Minutes", NoteManagement.SEARCH_TITLE_TEXT);
		assertEquals(1, kept.size());
		// Column 2 holds the stored day in milliseconds, which must equal
		// ScreenTestSupport.utcDay(0).
		assertEquals(String.valueOf(ScreenTestSupport.utcDay(0)), kept.get(0)[2]); // today, as its row showed
	}
}
