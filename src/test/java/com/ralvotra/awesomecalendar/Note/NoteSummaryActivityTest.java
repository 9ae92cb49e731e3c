/*
 * Robolectric tests for the note summary screen and some NoteManagement reads. setUp seeds one
 * note titled Shopping, dated by ScreenTestSupport.utcDay(0) with one item, and keeps its id for
 * show(), which opens the screen on that note. Menu clicks trigger delete, edit, move and share,
 * and the tests answer the dialogs or results those clicks start. One test opens the screen with
 * only year, month and day extras, which starts the editor at once and passes its result back.
 */
package com.ralvotra.awesomecalendar.Note;

import static com.ralvotra.awesomecalendar.ScreenTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.ralvotra.awesomecalendar.AwesomeShare.AwesomeShare;
import com.ralvotra.awesomecalendar.AwesomeShare.AwesomeShareRegister;
import com.ralvotra.awesomecalendar.Component.NoteItem;
import com.ralvotra.awesomecalendar.R;
import com.ralvotra.awesomecalendar.ScreenTestSupport;
import com.ralvotra.awesomecalendar.Setting.MenuSetting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NoteSummaryActivityTest {

	private Application app;
	private NoteManagement notes;
	private int id;

	@Before
	public void setUp() throws Exception {
		ScreenTestSupport.resetApp();
		app = RuntimeEnvironment.getApplication();
		notes = new NoteManagement(app);
		// Item order 1000 and text "milk and bread"; the summary shows the text and the move test
		// checks it is unchanged.
		notes.insertNoteShareItem("Shopping", new Date(ScreenTestSupport.utcDay(0)),
				Arrays.asList(new NoteShareItem(1000, "milk and bread", null)));
		// Column 0 of the first title search result is the note id, kept as an int for intents and
		// id searches.
		id = Integer.parseInt(notes.searchList("Shopping", NoteManagement.SEARCH_TITLE_TEXT).get(0)[0]);
	}

	private NoteSummaryActivity show() {
		return Robolectric.buildActivity(NoteSummaryActivity.class,
				new Intent(app, NoteSummaryActivity.class).putExtra("id", id)).setup().get();
	}

	@Test
	public void addOnADayOpensTheEditorForThatDayAndEndsWithItsResult() {
		// No id extra, only a date; month is zero-based, so Calendar.MARCH is 2.
		Intent add = new Intent(app, NoteSummaryActivity.class)
				.putExtra("year", 2024).putExtra("month", Calendar.MARCH).putExtra("day", 5);
		NoteSummaryActivity screen = Robolectric.buildActivity(NoteSummaryActivity.class, add).setup().get();

		ShadowActivity.IntentForResult editor = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(NoteEditActivity.class.getName(), editor.intent.getComponent().getClassName());
		Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		day.setTimeInMillis(editor.intent.getLongExtra("time", 0));
		// The editor's time extra must read 2024-2-5 0 in UTC, which is midnight UTC of 5 March
		// 2024.
		assertEquals("2024-2-5 0", day.get(Calendar.YEAR) + "-" + day.get(Calendar.MONTH) + "-"
				+ day.get(Calendar.DATE) + " " + day.get(Calendar.HOUR_OF_DAY));

		// Any id in the editor's result is passed through: the summary finishes with RESULT_OK and
		// the same id.
		shadowOf(screen).receiveResult(editor.intent, Activity.RESULT_OK, new Intent().putExtra("id", 7));
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(7, shadowOf(screen).getResultIntent().getIntExtra("id", -1));
	}

	@Test
	public void showsTheNoteAndDeletesItAfterYes() {
		NoteSummaryActivity screen = show();
		assertEquals("Shopping", text(screen, R.id.note_summary_title));
		assertEquals("milk and bread", text(screen, R.id.note_summary_contents));
		assertTrue(text(screen, R.id.note_summary_date).length() > 0);

		shadowOf(screen).clickMenuItem(MenuSetting.ID_NOTE_DELETE);
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		// The positive button confirms, and idling runs any work the deletion posts.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// The deletion is checked through a search by id, not through the screen.
		assertTrue(notes.searchList(String.valueOf(id), NoteManagement.SEARCH_ID).isEmpty());
		assertTrue(screen.isFinishing());
		// The screen must also send UPDATE_VIEW.
		assertTrue(ScreenTestSupport.sent("UPDATE_VIEW"));
	}

	@Test
	public void editShowsTheSavedNoteOnReturn() {
		NoteSummaryActivity screen = show();
		shadowOf(screen).clickMenuItem(MenuSetting.ID_NOTE_EDIT);
		ShadowActivity.IntentForResult editor = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(NoteEditActivity.class.getName(), editor.intent.getComponent().getClassName());
		assertEquals(id, editor.intent.getIntExtra("id", -1));

		// Stands in for the editor's save, so the screen can only show Groceries if it reloads the
		// note from storage when the result comes back.
		notes.writeTitle(id, "Groceries", ScreenTestSupport.utcDay(0)); // what the editor saves
		shadowOf(screen).receiveResult(editor.intent, Activity.RESULT_OK, new Intent().putExtra("id", id));
		assertEquals("Groceries", text(screen, R.id.note_summary_title));
	}

	@Test
	public void moveStoresThePickedDay() {
		NoteSummaryActivity screen = show();
		shadowOf(screen).clickMenuItem(MenuSetting.ID_NOTE_MOVE);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The picked date is set on the dialog and confirmed with the positive button.
		picker.updateDate(2030, Calendar.JULY, 14);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Calendar moved = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		moved.clear();
		moved.set(2030, Calendar.JULY, 14);
		// Column 2 of the search result is the note's date as epoch milliseconds, which must equal
		// UTC midnight of 14 July 2030.
		assertEquals(String.valueOf(moved.getTimeInMillis()),
				notes.searchList(String.valueOf(id), NoteManagement.SEARCH_ID).get(0)[2]);
		assertEquals("milk and bread", notes.readContents(id).toString());
	}

	@Test
	public void aDaysNotesSkipANoteWithoutContentsYet() {
		notes.newNote("Just made", ScreenTestSupport.utcDay(0)); // its contents are not written yet
		// The range is from today to tomorrow as given by ScreenTestSupport.fromToday; the new
		// note without contents must not appear, leaving only Shopping.
		ArrayList<NoteItem> items = notes.readNoteItem(ScreenTestSupport.fromToday(0, 0), ScreenTestSupport.fromToday(1, 0));
		assertEquals(1, items.size());
		assertEquals("Shopping", items.get(0).getTitle());
	}

	@Test
	public void shareBeforeRegisteringOpensTheRegisterScreenWithTheNote() {
		NoteSummaryActivity screen = show();
		shadowOf(screen).clickMenuItem(MenuSetting.ID_NOTE_SHARE);
		// Before any registration, sharing opens AwesomeShareRegister with the send-note command
		// and the note id, so the share can go on after registering.
		Intent share = shadowOf(screen).getNextStartedActivity();
		assertEquals(AwesomeShareRegister.class.getName(), share.getComponent().getClassName());
		assertEquals(AwesomeShare.COMMAND_SEND_NOTE, share.getIntExtra("command", -1));
		assertEquals(id, share.getIntExtra("noteid", -1));
	}
}
