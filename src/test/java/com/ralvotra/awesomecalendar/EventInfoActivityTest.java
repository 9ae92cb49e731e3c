/*
 * Exercises the event details screen on the second occurrence of a weekly event. It checks the
 * shown fields, then editing through EditEventActivity and feeding the result back, then deletion
 * after confirmation. It also checks sharing by SMS and a read-only calendar. show() builds the
 * intent from the occurrence held in item, so every test works on the instance of the 11th and not
 * on the first one.
 */
package com.ralvotra.awesomecalendar;

import static com.ralvotra.awesomecalendar.ScreenTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.CalendarContract.Calendars;
import android.view.Menu;
import android.widget.EditText;

import com.ralvotra.awesomecalendar.AwesomeShare.AwesomeShare;
import com.ralvotra.awesomecalendar.Component.CalendarAdaptor;
import com.ralvotra.awesomecalendar.Component.EventItem;
import com.ralvotra.awesomecalendar.Setting.MenuSetting;

import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EventInfoActivityTest {

	private Application app;
	/**
	 * Kept so the read-only test can change this calendar's access level.
	 */
	private long calendarId;
	/**
	 * The occurrence on the 11th, taken after the event is inserted; its start and end are those
	 * of that week, not of the first.
	 */
	private EventItem item;

	/** A weekly 10:00-11:00 "Yoga" event from 4 March 2030 with a 10-minute reminder. */
	@Before
	public void setUp() throws Exception {
		ScreenTestSupport.resetApp();
		app = RuntimeEnvironment.getApplication();
		calendarId = ScreenTestSupport.addCalendar(app, "Work", "me@example.com");
		long start = ScreenTestSupport.at(4, 10, 0).getTimeInMillis();
		// Inserts Yoga at Gym from 10:00 to 11:00 in the default zone, in the Work calendar, with
		// a 10-minute reminder and a FREQ=WEEKLY rule.
		CalendarAdaptor.addEvent_Above_ICS(app, "Yoga", "Work", "Gym", start, start + 3600000L, 0, 0, 0,
				TimeZone.getDefault().getID(), new Integer[] { 10 }, "", "", -1, (int) calendarId, "FREQ=WEEKLY", 1,
				3600000L, -1);
		item = ScreenTestSupport.itemsOn(app, 11).get(0);
	}

	private EventInfoActivity show() {
		Intent intent = new Intent(app, EventInfoActivity.class)
				.putExtra("key_event_id", item.getEventId())
				.putExtra("key_start_millis", item.getStartTimeInLong())
				.putExtra("key_end_millis", item.getEndTimeInLong())
				.putExtra("key_event_color", item.getColor());
		return Robolectric.buildActivity(EventInfoActivity.class, intent).setup().get();
	}

	@Test
	public void editFromInfoSavesTheEventAndShowsIt() throws Exception {
		EventInfoActivity info = show();
		assertEquals("Yoga", text(info, R.id.event_info_title));
		assertEquals("Gym", text(info, R.id.event_info_location));
		// Passing the text as the message shows the real time string on failure; it must carry the
		// occurrence's own date, the 11th.
		assertTrue(text(info, R.id.event_info_time), text(info, R.id.event_info_time).contains("Mar 11")); // its date too

		shadowOf(info).clickMenuItem(MenuSetting.ID_EVENT_EDIT);
		ShadowActivity.IntentForResult edit = shadowOf(info).getNextStartedActivityForResult();
		// The editor is built from the very intent the info screen started for a result, so it
		// gets the same extras the info screen passes.
		EditEventActivity editor = Robolectric.buildActivity(EditEventActivity.class, edit.intent).setup().get();
		EditText title = (EditText) editor.findViewById(R.id.edit_event_title);
		assertEquals("Yoga", title.getText().toString());
		title.setText("Pilates");
		editor.findViewById(R.id.event_repeat).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Does not repeat
		shadowOf(editor).clickMenuItem(MenuSetting.ID_DONE);
		// Robolectric does not route results between activities, so the editor's result is
		// delivered to the info screen by hand; that is what refreshes the shown title.
		shadowOf(info).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

		assertEquals("Pilates", text(info, R.id.event_info_title));
		assertEquals("Pilates", ScreenTestSupport.itemsOn(app, 4).get(0).getTitle());
		// With the repeat removed only the 4th keeps an item, and the 11th is empty.
		assertTrue(ScreenTestSupport.itemsOn(app, 11).isEmpty());
		// The reminder is not touched by the edit and stays as stored at setup.
		assertEquals("[10]", CalendarAdaptor.readEvent_Above_ICS(app, item.getEventId())
				.getJSONObject("alarm").getJSONArray("minute").toString());
	}

	@Test
	public void deleteAsksThenRemovesTheEvent() {
		EventInfoActivity info = show();
		shadowOf(info).clickMenuItem(MenuSetting.ID_EVENT_DELETE);
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		// Deletion happens only after the positive button of the confirmation dialog.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// The read returns null once the event row is gone.
		assertNull(CalendarAdaptor.readEvent_Above_ICS(app, item.getEventId()));
		assertTrue(info.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
		assertTrue(ScreenTestSupport.sent("UPDATE_VIEW"));
	}

	@Test
	public void shareSendsTheOccurrenceBySmsWhileNotRegistered() {
		EventInfoActivity info = show();
		shadowOf(info).clickMenuItem(MenuSetting.ID_EVENT_SHARE);
		// Sharing starts AwesomeShare with the SMS command and a bundle describing the event.
		Intent share = shadowOf(info).getNextStartedActivity();

		assertEquals(AwesomeShare.class.getName(), share.getComponent().getClassName());
		assertEquals(AwesomeShare.COMMAND_SEND_EVENT_SMS, share.getIntExtra("command", -1));
		Bundle event = share.getBundleExtra("event_bundle");
		assertEquals("Yoga", event.getString("title"));
		assertEquals("Gym", event.getString("location"));
		// dtstart is the occurrence's start on the 11th, not the series start on the 4th.
		assertEquals(item.getStartTimeInLong(), event.getLong("dtstart"));
	}

	@Test
	public void readOnlyCalendarOffersNoEditing() {
		ContentValues v = new ContentValues();
		v.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_READ);
		// Makes the calendar read-only before the screen opens, so the menu is built for that
		// access level.
		app.getContentResolver().update(Calendars.CONTENT_URI, v, Calendars._ID + " = ?",
				new String[] { String.valueOf(calendarId) });
		Menu menu = shadowOf(show()).getOptionsMenu();

		// Only one item remains, titled with the read_only string, and no edit, delete or share
		// entries.
		assertEquals(1, menu.size());
		assertEquals(app.getString(R.string.read_only), menu.getItem(0).getTitle().toString());
	}
}
