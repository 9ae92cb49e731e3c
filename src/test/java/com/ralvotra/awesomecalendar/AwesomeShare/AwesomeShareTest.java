/*
 * Robolectric tests that drive the sharing screens end to end: registration, the contact search,
 * sending events, notes and to-dos, taking them in through the inbox, deleting the account, the
 * SMS path, batched searches, an empty reply and a round trip of non-ASCII text. Before each test,
 * a new ShareServerStandIn is started and its URL is put in the "awesomecalendar.share.url"
 * property, so every request the screens make in that test reaches it. One process plays both
 * users in turn. useDevice switches the device id and the stored number, so the same database
 * holds both the sender's originals and the receiver's copies. The helpers register, share and
 * send work each screen through its menu items, then poll with waitFor until the background
 * request has finished.
 */
package com.ralvotra.awesomecalendar.AwesomeShare;

import static com.ralvotra.awesomecalendar.ScreenTestSupport.text;
import static com.ralvotra.awesomecalendar.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.provider.CalendarContract.Events;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.api.services.tasks.model.Task;
import com.ralvotra.awesomecalendar.MonthlyCalendarActivity;
import com.ralvotra.awesomecalendar.NotificationActivity;
import com.ralvotra.awesomecalendar.R;
import com.ralvotra.awesomecalendar.ScreenTestSupport;
import com.ralvotra.awesomecalendar.Note.NoteManagement;
import com.ralvotra.awesomecalendar.Note.NoteShareItem;
import com.ralvotra.awesomecalendar.Setting.MenuSetting;
import com.ralvotra.awesomecalendar.Setting.Settings;
import com.ralvotra.awesomecalendar.Utils.AwesomePreference;
import com.ralvotra.awesomecalendar.hoststandin.HostStandIns;
import com.ralvotra.awesomecalendar.hoststandin.ShareServerStandIn;
import com.elrenor.taskhelper.database.TaskDatabase;
import com.dd.plist.NSDictionary;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Two app users share through the share server stand-in: Ann (5550100) and Ben (5550200), country code 1. */
@RunWith(RobolectricTestRunner.class)
public class AwesomeShareTest {

	/**
	 * Numbers without a country code. Registration stores them with a leading "1", so ANN is kept
	 * as "1" + ANN.
	 */
	private static final String ANN = "5550100", BEN = "5550200";
	/**
	 * The server binds each registered number to the device id that registered it; the first test
	 * shows a second device being refused the same number.
	 */
	private static final String ANN_DEVICE = "350000000000001", BEN_DEVICE = "350000000000002";

	private Application app;
	private ShareServerStandIn server;
	/**
	 * Id of the "Home" calendar made in setUp; an accepted shared event must be written into it.
	 */
	private long calendarId;

	@Before
	public void setUp() throws Exception {
		ScreenTestSupport.resetApp();
		app = RuntimeEnvironment.getApplication();
		calendarId = HostStandIns.register(app, "Home", 0xff3366cc);
		server = new ShareServerStandIn();
		// The property must be set before any screen is built, because the last test shows
		// requests following whatever URL it holds at the time.
		System.setProperty("awesomecalendar.share.url", server.start());
	}

	@After
	public void tearDown() throws Exception {
		// The server is stopped and the property cleared after every test, so the next setUp
		// begins with a new server and nothing left over.
		server.stop();
		System.clearProperty("awesomecalendar.share.url");
	}

	/** The app runs on this device; number, if given, is the one it registered. */
	private void useDevice(String deviceId, String number) {
		// This device id is what requests send as "deviceid", as the update check in the last test
		// does by hand.
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(deviceId);
		// A null number leaves the stored one untouched; register passes null because the
		// registration screen stores the number itself when it succeeds.
		if (number != null)
			Settings.getInstance(app).setPhoneNumber("1" + number);
	}

	/** The message of the alert on screen, if one is (the progress dialog is not one). */
	private static CharSequence alert() {
		// A dismissed alert stays the latest dialog, hence the isShowing check. ProgressDialog is
		// itself an AlertDialog, and counting it would let register's wait end while the request
		// is still running.
		Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()
				? shadowOf((AlertDialog) d).getMessage() : null;
	}

	/**
	 * Returns the screen whichever way it ended: if it is finishing, registration succeeded; if it
	 * is still open, an alert holds the server's refusal.
	 */
	private AwesomeShareRegister register(String deviceId, String name, String number, Intent intent) throws Exception {
		useDevice(deviceId, null);
		final AwesomeShareRegister screen = Robolectric.buildActivity(AwesomeShareRegister.class, intent).setup().get();
		((EditText) screen.findViewById(R.id.edit_register_name)).setText(name);
		((EditText) screen.findViewById(R.id.edit_register_phone)).setText(number);
		((EditText) screen.findViewById(R.id.edit_register_confirm)).setText(number);
		// ID_DONE submits the form; the request runs in the background, hence the wait on the next
		// line.
		shadowOf(screen).clickMenuItem(MenuSetting.ID_DONE);
		waitFor(() -> screen.isFinishing() || alert() != null);
		return screen;
	}

	/** Opens the share screen and waits for its contact list. */
	private AwesomeShare share(Intent intent) throws Exception {
		// The list's adapter is only set once the contact search has answered, whether it
		// succeeded or failed, so a non-null adapter means the search is over.
		AwesomeShare screen = Robolectric.buildActivity(AwesomeShare.class, intent).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.list_awesomeshare);
		waitFor(() -> list.getAdapter() != null);
		return screen;
	}

	/** The contact rows: name and type. */
	private static List<String> rows(AwesomeShare screen) {
		ListView list = (ListView) screen.findViewById(R.id.list_awesomeshare);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes each row view afresh, so the text read is exactly what the
			// adapter binds for that position, e.g. "Ben Awesome Share" or "Carl SMS".
			View row = list.getAdapter().getView(i, null, list);
			rows.add(text(row, R.id.text_awesomeshare_name) + " " + text(row, R.id.text_awesomeshare_type));
		}
		return rows;
	}

	/** Checks the contact at position and taps send. */
	private static void send(final AwesomeShare screen, int position) throws Exception {
		ListView list = (ListView) screen.findViewById(R.id.list_awesomeshare);
		// The item click checks the contact; the item with id MenuSetting.ID_CANCEL is the one
		// that sends on this screen.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(screen).clickMenuItem(MenuSetting.ID_CANCEL);
		// Sending is asynchronous; the screen finishes once it is done or has nothing to send.
		waitFor(() -> screen.isFinishing());
	}

	private static Bundle lunch(long start) {
		Bundle event = new Bundle();
		event.putLong("dtstart", start);
		// A one-hour event: 3600000 ms, so a start of 1000 gives an end of 3601000. lunch() later
		// expects the location and note back as "Cafe, bring slides".
		event.putLong("dtend", start + 3600000L);
		event.putString("title", "Lunch");
		event.putString("location", "Cafe");
		event.putString("note", "bring slides");
		return event;
	}

	/** The inbox's Accept or Decline button in the row titled title; null when no row has it. */
	private static View button(NotificationActivity inbox, String title, String label) {
		ArrayList<View> buttons = new ArrayList<View>();
		inbox.getWindow().getDecorView().findViewsWithText(buttons, label, View.FIND_VIEWS_WITH_TEXT);
		for (View b : buttons) {
			// Three getParent steps climb from a button to the row that holds text_title; this
			// helper depends on that depth in the inbox row layout.
			if (text((View) b.getParent().getParent().getParent(), R.id.text_title).equals(title))
				return b;
		}
		return null;
	}

	@Test
	public void registersFromTheMenuOrAShareAndRefusesANumberOnAnotherDevice() throws Exception {
		// A registration started from the menu just finishes; it starts no other screen.
		AwesomeShareRegister ann = register(ANN_DEVICE, "Ann", ANN, new Intent(app, AwesomeShareRegister.class));
		assertTrue(ann.isFinishing());
		assertNull(shadowOf(ann).getNextStartedActivity());
		assertTrue(Settings.isAwesomeShareActive());
		assertEquals("1" + ANN, Settings.getInstance(app).getPhoneNumber());

		// started from a note's share, the registration goes on to the share screen
		Intent fromNote = new Intent(app, AwesomeShareRegister.class).putExtra("command", AwesomeShare.COMMAND_SEND_NOTE).putExtra("noteid", 4);
		AwesomeShareRegister ben = register(BEN_DEVICE, "Ben", BEN, fromNote);
		Intent next = shadowOf(ben).getNextStartedActivity();
		assertEquals(AwesomeShare.class.getName(), next.getComponent().getClassName());
		assertEquals(AwesomeShare.COMMAND_SEND_NOTE, next.getIntExtra("command", 0));
		assertEquals(4, next.getIntExtra("noteid", -1));

		// ANN is already bound to ANN_DEVICE, so claiming it from BEN_DEVICE draws an alert that
		// mentions "another device". The screen stays open, and the number stored earlier is kept.
		AwesomeShareRegister again = register(BEN_DEVICE, "Ann", ANN, new Intent(app, AwesomeShareRegister.class));
		assertFalse(again.isFinishing());
		assertTrue(alert().toString().contains("another device"));
		assertEquals("1" + BEN, Settings.getInstance(app).getPhoneNumber());
	}

	@Test
	public void sharedItemsReachTheOtherUsersInboxToBeAcceptedOrDeclined() throws Exception {
		Intent plain = new Intent(app, AwesomeShareRegister.class);
		register(BEN_DEVICE, "Ben", BEN, plain);
		// The last user registered is the one whose number stays stored, so the sends below go out
		// as ANN.
		register(ANN_DEVICE, "Ann", ANN, plain);
		// the device's Google account, whose calendar takes accepted events; the task library then
		// syncs, and no connection may leave the machine
		shadowOf(AccountManager.get(app)).addAccount(new Account(HostStandIns.ACCOUNT, "com.google"));
		ScreenTestSupport.keepConnectionsLocal();
		// Ben's contact is written with a dash yet matches the registered "1" + BEN. Carl is not
		// registered, so the search drops him.
		HostStandIns.addContact(app, "Ben", "555-0200");
		HostStandIns.addContact(app, "Carl", "555-0300");
		NoteManagement notes = new NoteManagement(app);
		Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		picture.eraseColor(0xff00aa00);
		// The three paragraphs cover text only, text with a picture, and a picture with no text;
		// each must survive the transfer in its own form.
		notes.insertNoteShareItem("Trip plan", new Date(ScreenTestSupport.utcDay(2)), Arrays.asList(
				new NoteShareItem(1000, "Packing list", null), new NoteShareItem(1001, "tent", picture),
				new NoteShareItem(1002, null, picture)));
		// searchList returns string rows whose first column is the note id.
		int noteId = Integer.parseInt(notes.searchList("Trip plan", NoteManagement.SEARCH_TITLE_TEXT).get(0)[0]);
		long due = ScreenTestSupport.utcDay(1);
		ScreenTestSupport.addTaskList(app, "L1", "Inbox");
		// P is a parent task with a due date, and C1 and C2 are its children. Q stands alone and
		// is declined later.
		ScreenTestSupport.addTask(app, "L1", "P", null, "Trip", "needsAction", due, 0);
		ScreenTestSupport.addTask(app, "L1", "C1", "P", "Pack bags", "needsAction", 0, 0);
		ScreenTestSupport.addTask(app, "L1", "C2", "P", "Buy food", "needsAction", 0, 0);
		ScreenTestSupport.addTask(app, "L1", "Q", null, "Call Tom", "needsAction", 0, 0);

		// Ann shares: the search keeps Ben, the one contact who uses sharing
		long start = (System.currentTimeMillis() / 1000 + 86400) * 1000;
		AwesomeShare share = share(new Intent(app, AwesomeShare.class).putExtra("command", AwesomeShare.COMMAND_SEND_EVENT_AWESOMESHARE)
				.putExtra("event_bundle", lunch(start)));
		assertEquals(Arrays.asList("Ben Awesome Share"), rows(share));
		// Each send picks row 0, which is Ben, the only row the search keeps.
		send(share, 0);
		send(share(new Intent(app, AwesomeShare.class).putExtra("command", AwesomeShare.COMMAND_SEND_NOTE).putExtra("noteid", noteId)), 0);
		// Sharing P also carries its children, as the copied subtasks checked further down show.
		send(share(new Intent(app, AwesomeShare.class).putExtra("command", AwesomeShare.COMMAND_SEND_TODO_AWESOMESHARE).putExtra("taskid", "P")), 0);
		send(share(new Intent(app, AwesomeShare.class).putExtra("command", AwesomeShare.COMMAND_SEND_TODO_AWESOMESHARE).putExtra("taskid", "Q")), 0);

		// Ben's month screen checks and shows the inbox
		useDevice(BEN_DEVICE, BEN);
		ActivityController<MonthlyCalendarActivity> month = Robolectric.buildActivity(MonthlyCalendarActivity.class).setup();
		final View inboxButton = month.get().findViewById(R.id.btn_notification);
		// The month screen shows the inbox button only once its update check has found items
		// waiting.
		waitFor(() -> inboxButton.getVisibility() == View.VISIBLE);
		inboxButton.performClick();
		ActivityController<NotificationActivity> inboxScreen = Robolectric.buildActivity(NotificationActivity.class,
				shadowOf(month.get()).getNextStartedActivity()).setup();
		final NotificationActivity inbox = inboxScreen.get();
		// Call Tom was sent last, so once its row has appeared, every shared item is listed.
		waitFor(() -> button(inbox, "Call Tom", "Accept") != null);
		View lunchRow = (View) button(inbox, "Lunch", "Accept").getParent().getParent().getParent();
		// The sender is shown as name followed by the full number in parentheses.
		assertTrue(text(lunchRow, R.id.text_from_receive).contains("Ann(1" + ANN + ")"));

		// each accepted item is stored before the next is taken
		button(inbox, "Call Tom", "Decline").performClick();
		button(inbox, "Lunch", "Accept").performClick();
		waitFor(() -> lunch() != null);
		// Format from lunch(): start-end, location, note and calendar id. The times must come back
		// to the exact millisecond, and the event must land in the calendar made in setUp.
		assertEquals(start + "-" + (start + 3600000L) + " Cafe, bring slides in " + calendarId, lunch());
		button(inbox, "Trip plan", "Accept").performClick();
		// Two notes with the title: Ann's original and Ben's accepted copy.
		waitFor(() -> notes.searchList("Trip plan", NoteManagement.SEARCH_TITLE_TEXT).size() == 2);
		button(inbox, "Trip", "Accept").performClick();
		// The inbox closes itself once no item is left to handle.
		waitFor(() -> inbox.isFinishing());
		assertTrue(inbox.isFinishing());
		inboxScreen.pause().stop().destroy();

		List<String[]> plans = notes.searchList("Trip plan", NoteManagement.SEARCH_TITLE_TEXT);
		// The received copy is the later insert, taken here as the larger of the two ids.
		int received = Math.max(Integer.parseInt(plans.get(0)[0]), Integer.parseInt(plans.get(1)[0]));
		List<NoteShareItem> paragraphs = notes.readContentsForAwesomeShare(received);
		assertEquals("Packing list", paragraphs.get(0).getContents());
		assertEquals("tent", paragraphs.get(1).getContents());
		assertTrue(paragraphs.get(1).getImageString() != null);
		// the closing picture has no text after it
		assertEquals(3, paragraphs.size());
		assertTrue(paragraphs.get(2).getImageString() != null);

		TaskDatabase tasks = new TaskDatabase(app);
		List<String> roots = new ArrayList<String>();
		Task trip = null;
		for (Task t : tasks.getRootTaskItem("L1")) {
			roots.add(t.getTitle());
			// The copy is the "Trip" root whose id is not P.
			if (t.getTitle().equals("Trip") && !t.getId().equals("P"))
				trip = t;
		}
		// Two "Trip" roots (original and copy) and one "Call Tom", because the copy of Call Tom
		// was declined.
		assertEquals(Arrays.asList("Call Tom", "Trip", "Trip"), sorted(roots));
		// The copy keeps the original's due time, and its children are re-created under the copy's
		// new id.
		assertEquals(due, trip.getDue().getValue());
		List<String> items = new ArrayList<String>();
		for (Task t : tasks.getTaskItemListByParent(trip.getId()))
			items.add(t.getTitle());
		assertEquals(Arrays.asList("Buy food", "Pack bags"), sorted(items));

		// the next check brings nothing back
		final AwesomePreference pref = AwesomePreference.getInstance(app);
		// The month screen writes CHECK_UPDATE_TIME on each check, so a change in it means the
		// check triggered by resume has completed.
		final long checked = pref.getLongPreference("CHECK_UPDATE_TIME");
		month.pause().resume();
		waitFor(() -> pref.getLongPreference("CHECK_UPDATE_TIME") != checked);
		// The sleep and the idle let UI work posted after the preference write run before the
		// button is asserted.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, inboxButton.getVisibility());
		Settings settings = Settings.getInstance(app);
		// The received lists are plist text; with no "<key>sender</key>" left in them, no item is
		// waiting.
		String waiting = settings.getReceivedEventList() + settings.getReceivedNoteList() + settings.getReceivedTodoList();
		assertFalse(waiting.contains("<key>sender</key>"));
	}

	/** The event "Lunch" in the calendar: start-end location, note in calendar id; null if absent. */
	private String lunch() {
		Cursor c = app.getContentResolver().query(Events.CONTENT_URI,
				new String[] { Events.DTSTART, Events.DTEND, Events.EVENT_LOCATION, Events.DESCRIPTION, Events.CALENDAR_ID },
				Events.TITLE + "=?", new String[] { "Lunch" }, null);
		// Builds "start-end location, description in calendarId" from the first row titled Lunch;
		// null when there is none.
		String row = c.moveToFirst() ? c.getLong(0) + "-" + c.getLong(1) + " " + c.getString(2) + ", " + c.getString(3)
				+ " in " + c.getLong(4) : null;
		c.close();
		return row;
	}

	private static List<String> sorted(List<String> list) {
		// Sorts the given list in place and returns that same list.
		Collections.sort(list);
		return list;
	}

	@Test
	public void deleteAccountTurnsSharingOffAndFreesTheNumber() throws Exception {
		register(ANN_DEVICE, "Ann", ANN, new Intent(app, AwesomeShareRegister.class));
		MonthlyCalendarActivity month = Robolectric.buildActivity(MonthlyCalendarActivity.class).setup().get();
		// The menu item shows sharing as checked once registration has succeeded.
		MenuItem sharing = shadowOf(month).getOptionsMenu().findItem(MenuSetting.ID_SETTING_AWESOMESHARE);
		assertTrue(sharing.isChecked());

		month.onOptionsItemSelected(sharing);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final String deleted = app.getString(R.string.awesomeshare_delete_account);
		waitFor(() -> deleted.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(Settings.isAwesomeShareActive());
		assertFalse(sharing.isChecked());
		assertEquals(deleted, ShadowToast.getTextOfLatestToast());

		// the server no longer holds the number: another device may take it
		assertTrue(register(BEN_DEVICE, "Ann", ANN, new Intent(app, AwesomeShareRegister.class)).isFinishing());
	}

	@Test
	public void smsShareAfterAFailedSearchGoesToTheContactsNumberAsStored() throws Exception {
		// The number is stored with dashes; the SMS address below has them stripped and no country
		// code added: "010-5550-0300" becomes "01055500300".
		HostStandIns.addContact(app, "Carl", "010-5550-0300");
		// not registered: the server refuses the search, and the list offers the contacts for SMS
		long start = System.currentTimeMillis();
		AwesomeShare share = share(new Intent(app, AwesomeShare.class).putExtra("command", AwesomeShare.COMMAND_SEND_EVENT_SMS)
				.putExtra("event_bundle", lunch(start)));
		// With the search refused, each contact is offered with the type SMS.
		assertEquals(Arrays.asList("Carl SMS"), rows(share));
		send(share, 0);

		Intent sms = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:01055500300", sms.getDataString());
		// The SMS body begins with the event title in brackets on its own line.
		assertTrue(sms.getStringExtra("sms_body").startsWith("[Lunch]\n"));
	}

	@Test
	public void aToDoShareWithoutItsTaskClosesAndSendsNothing() throws Exception {
		HostStandIns.addContact(app, "Ben", "555-0200");
		// as an SMS: the search fails (not registered) and the contacts are offered
		AwesomeShare sms = share(new Intent(app, AwesomeShare.class).putExtra("command", AwesomeShare.COMMAND_SEND_TODO_SMS));
		send(sms, 0);
		assertTrue(sms.isFinishing());
		// The screen closes without starting an SMS intent.
		assertNull(shadowOf(sms).getNextStartedActivity());

		Intent plain = new Intent(app, AwesomeShareRegister.class);
		register(BEN_DEVICE, "Ben", BEN, plain);
		register(ANN_DEVICE, "Ann", ANN, plain);
		AwesomeShare share = share(new Intent(app, AwesomeShare.class).putExtra("command", AwesomeShare.COMMAND_SEND_TODO_AWESOMESHARE));
		assertEquals(Arrays.asList("Ben Awesome Share"), rows(share));
		send(share, 0);
		// Through the sharing path too, the screen closes even with no task to send.
		assertTrue(share.isFinishing());
	}

	@Test
	public void aRefreshSearchesTheNextContactsAndTheListKeepsTheUsersOfEveryBatch() throws Exception {
		Intent plain = new Intent(app, AwesomeShareRegister.class);
		register(BEN_DEVICE, "Ben", BEN, plain);
		register("350000000000004", "Dan", "5550400", plain);
		register(ANN_DEVICE, "Ann", ANN, plain);
		// a search takes 250 contacts at a time: Ben is in the first, Dan in the second
		HostStandIns.addContact(app, "Ben", "555-0200");
		// The 250 filler contacts sit between Ben and Dan. Read in insertion order, Ben is index 0
		// and Dan index 251, so Dan falls in the second batch (indices 250 to 499).
		for (int i = 0; i < 250; i++)
			HostStandIns.addContact(app, "Zed " + i, String.valueOf(5560000 + i));
		HostStandIns.addContact(app, "Dan", "555-0400");
		Intent event = new Intent(app, AwesomeShare.class).putExtra("command", AwesomeShare.COMMAND_SEND_EVENT_AWESOMESHARE)
				.putExtra("event_bundle", lunch(System.currentTimeMillis()));
		AwesomeShare share = share(event);
		assertEquals(Arrays.asList("Ben Awesome Share"), rows(share));

		final ListView list = (ListView) share.findViewById(R.id.list_awesomeshare);
		// Here ID_DONE refreshes the search; a new adapter object, not just a non-null one, marks
		// the end of the second search.
		final Object first = list.getAdapter();
		shadowOf(share).clickMenuItem(MenuSetting.ID_DONE);
		waitFor(() -> list.getAdapter() != null && list.getAdapter() != first);
		assertEquals(Arrays.asList("Ben Awesome Share", "Dan Awesome Share"), rows(share));

		// the next share lists both from what the searches kept
		assertEquals(Arrays.asList("Ben Awesome Share", "Dan Awesome Share"), rows(share(event)));
	}

	@Test
	public void aSearchAnsweredWithNoBodyShowsTheListAndClosesTheProgress() throws Exception {
		// Port 0 lets the system pick a free port on the loopback address.
		HttpServer empty = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		empty.createContext("/", exchange -> {
			exchange.getRequestBody().readAllBytes();
			// A length of -1 sends status 200 with no body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		empty.start();
		// This replaces the URL set in setUp for this test only; tearDown clears the property
		// afterwards.
		System.setProperty("awesomecalendar.share.url", "http://127.0.0.1:" + empty.getAddress().getPort());
		try {
			HostStandIns.addContact(app, "Ben", "555-0200");
			AwesomeShare share = share(new Intent(app, AwesomeShare.class).putExtra("command", AwesomeShare.COMMAND_SEND_EVENT_AWESOMESHARE)
					.putExtra("event_bundle", lunch(System.currentTimeMillis())));
			assertEquals(Collections.emptyList(), rows(share));
			// The progress dialog must be dismissed even though the reply had nothing to parse.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			// Stopped in finally, so the port is released even when an assertion fails.
			empty.stop(0);
		}
	}

	@Test
	public void textBeyondAsciiComesBackWhole() throws Exception {
		Intent plain = new Intent(app, AwesomeShareRegister.class);
		register(BEN_DEVICE, "Ben", BEN, plain);
		register(ANN_DEVICE, "Ann", ANN, plain);
		HostStandIns.addContact(app, "Ben", "555-0200");
		// three bytes a character, over several 1024-byte reads
		String title = String.join("", Collections.nCopies(2000, "\u65e5"));
		Bundle event = lunch(System.currentTimeMillis());
		event.putString("title", title);
		send(share(new Intent(app, AwesomeShare.class).putExtra("command", AwesomeShare.COMMAND_SEND_EVENT_AWESOMESHARE).putExtra("event_bundle", event)), 0);

		final String[] answer = new String[1];
		HttpUtils utils = new HttpUtils();
		// The listener keeps the reply text. The assertion straight after sendData relies on the
		// listener having run by the time the call returns.
		utils.setAwesomeResultListener((command, result, code, text) -> answer[0] = text);
		NSDictionary check = new NSDictionary();
		check.put("phonenumber", "1" + BEN);
		check.put("deviceid", BEN_DEVICE);
		// The update check is sent as Ben, so the reply holds the event Ann sent him, with its
		// full title.
		utils.sendData(AwesomeShare.COMMAND_CHECK_UPDATE, check, AwesomeShareURL.AWESOME_URL_SEND_UPDATE);
		assertTrue(answer[0].contains(title));
	}
}
