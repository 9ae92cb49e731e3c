/*
 * Checks the screen that picks the default calendar and the to-do account and list. setUp seeds
 * two calendars and two Google accounts and starts a local tasks server whose URL reaches the task
 * library through a system property. It then waits for the sync that the month screen's first
 * resume starts. The test picks the second calendar and the second account, waits for the sync
 * that the account switch starts, and chooses a list from the picker. New events and to-dos must
 * then default to those choices. tearDown clears the property and stops the server, so later tests
 * in the JVM do not reach it.
 */
package com.ralvotra.awesomecalendar.Setting;

import static com.ralvotra.awesomecalendar.ScreenTestSupport.waitFor;
import static com.ralvotra.awesomecalendar.ScreenTestSupport.waitForSync;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvotra.awesomecalendar.EditEventActivity;
import com.ralvotra.awesomecalendar.MonthlyCalendarActivity;
import com.ralvotra.awesomecalendar.R;
import com.ralvotra.awesomecalendar.ScreenTestSupport;
import com.ralvotra.awesomecalendar.ToDo.TaskEditActivity;
import com.ralvotra.awesomecalendar.hoststandin.TasksServerStandIn;
import com.elrenor.taskhelper.TaskHelper;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DefaultCalendarSettingActivityTest {

	private Application app;
	private TasksServerStandIn server;
	private MonthlyCalendarActivity month;

	@Before
	public void setUp() throws Exception {
		ScreenTestSupport.resetApp();
		app = RuntimeEnvironment.getApplication();
		ScreenTestSupport.addCalendar(app, "Work", "me@example.com");
		ScreenTestSupport.addCalendar(app, "Home", "me@example.com");
		// Both accounts are of type "com.google"; they make up the rows under Tasks, in this
		// order.
		shadowOf(AccountManager.get(app)).addAccount(new Account("ann@example.com", "com.google"));
		shadowOf(AccountManager.get(app)).addAccount(new Account("bob@example.com", "com.google"));
		server = new TasksServerStandIn();
		// The property must be set before the month screen is built, because that screen's first
		// resume syncs against this URL.
		System.setProperty("awesomecalendar.tasks.url", server.start());
		// The lists are added in this order, and the picker later shows them in the same order.
		server.addList("Inbox");
		server.addList("Errands");
		// the month screen's first resume takes the first Google account and syncs its to-dos
		month = Robolectric.buildActivity(MonthlyCalendarActivity.class).setup().get();
		waitForSync(TaskHelper.getInst(month));
	}

	@After
	public void tearDown() {
		System.clearProperty("awesomecalendar.tasks.url");
		server.stop();
	}

	private static void click(ListView list, int position) {
		// Every click passes 0 as the id; only the position tells the rows apart.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
	}

	private static int rowColor(ListView list, int position) {
		// getCurrent() picks the drawable for the row's current state, so checked and unchecked
		// rows show different colours.
		return ((ColorDrawable) list.getChildAt(position).getBackground().getCurrent()).getColor();
	}

	@Test
	public void theChosenCalendarAndToDoAccountAndListTakeNewEventsAndToDos() throws Exception {
		shadowOf(month).clickMenuItem(MenuSetting.ID_SETTING_DEFAULT_CALENADR);
		Intent intent = shadowOf(month).getNextStartedActivity();
		DefaultCalendarSettingActivity screen = Robolectric.buildActivity(DefaultCalendarSettingActivity.class, intent).setup().get();
		// rows: "Calendars", Work, Home, "Tasks", ann, bob; the first calendar and account are taken
		ListView list = (ListView) screen.findViewById(R.id.listView_default);
		assertEquals(6, list.getAdapter().getCount());
		assertTrue(list.isItemChecked(1));
		assertTrue(list.isItemChecked(4));
		// a checked row is marked: its background differs from an unchecked row's
		assertNotEquals(rowColor(list, 1), rowColor(list, 2));
		assertNotEquals(rowColor(list, 4), rowColor(list, 5));

		waitForSync(TaskHelper.getInst(month)); // the account can't change while the screen's own sync runs
		click(list, 2);
		click(list, 5);
		// the list picker follows the "Loading.." dialog when the sync with the new account has ended
		waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), 10);
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Arrays.asList("Inbox", "Errands"), Arrays.asList(shadowOf(picker).getItems()));
		// Item 1 is "Errands", the second list added in setUp.
		shadowOf(picker).clickOnItem(1);
		shadowOf(screen).clickMenuItem(MenuSetting.ID_DONE);
		assertTrue(screen.isFinishing());
		// The checks have moved to Home and to the second account, leaving the first calendar and
		// the first account unchecked.
		assertTrue(list.isItemChecked(2) && list.isItemChecked(5) && !list.isItemChecked(1) && !list.isItemChecked(4));

		// the task library's account, which it reads again at each start
		assertEquals("bob@example.com", month.getPreferences(Context.MODE_PRIVATE).getString("accountNameTask", null));
		EditEventActivity event = Robolectric.buildActivity(EditEventActivity.class).setup().get();
		// Home, chosen at row 2, is now the calendar given to a new event.
		assertEquals("Home", ((TextView) event.findViewById(R.id.event_calendar)).getText().toString());
		TaskEditActivity toDo = Robolectric.buildActivity(TaskEditActivity.class).setup().get();
		// Errands, picked from the list picker, is the list given to a new to-do.
		assertEquals("Errands", ((TextView) toDo.findViewById(R.id.list_spinner)).getText().toString());
	}
}
