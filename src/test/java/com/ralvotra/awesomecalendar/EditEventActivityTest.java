/*
 * Drives the event editor the way a user would: it opens it with a begin, end and all-day flag,
 * fills fields through their dialogs and presses Done. It then reads the stored event back through
 * ScreenTestSupport.itemsOn and CalendarAdaptor.readEvent_Above_ICS. setUp resets the app and adds
 * two calendars. The editor's default calendar therefore matters, because Work is added first and
 * Home second.
 */
package com.ralvotra.awesomecalendar;

import static com.ralvotra.awesomecalendar.ScreenTestSupport.at;
import static com.ralvotra.awesomecalendar.ScreenTestSupport.itemsOn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.ralvotra.awesomecalendar.Component.CalendarAdaptor;
import com.ralvotra.awesomecalendar.Component.EventItem;
import com.ralvotra.awesomecalendar.Setting.MenuSetting;
import com.ralvotra.awesomecalendar.TimeZone.AwesomeTimeZone;
import com.ralvotra.awesomecalendar.Utils.AwesomePreference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditEventActivityTest {

	private Application app;
	/**
	 * Id of the second calendar added, used as the default calendar in the first test.
	 */
	private long home;

	@Before
	public void setUp() throws Exception {
		ScreenTestSupport.resetApp();
		app = RuntimeEnvironment.getApplication();
		ScreenTestSupport.addCalendar(app, "Work", "me@example.com");
		home = ScreenTestSupport.addCalendar(app, "Home", "me@example.com");
	}

	/** Opened as the month screen's "+" does: 10:00 to 11:00 on 4 March 2030. */
	private EditEventActivity openNew() {
		Intent intent = new Intent(app, EditEventActivity.class)
				.putExtra("beginTime", at(4, 10, 0).getTimeInMillis())
				.putExtra("endTime", at(4, 11, 0).getTimeInMillis())
				.putExtra("allDay", false);
		return Robolectric.buildActivity(EditEventActivity.class, intent).setup().get();
	}

	@Test
	public void newEventIsSavedWithPickedTimeRemindersAndWeeklyRepeat() throws Exception {
		AwesomePreference pref = AwesomePreference.getInstance(app);
		// Without this the editor may choose the first calendar, Work, and the displayName check
		// would fail.
		pref.setIntPreference("DEFAULT_CALENDAR", (int) home);
		pref.setStringPreference("DEFAULT_ALERT", "[3]"); // 15 minutes before
		EditEventActivity screen = openNew();

		((EditText) screen.findViewById(R.id.edit_event_title)).setText("Yoga");
		screen.findViewById(R.id.event_end_time).performClick();
		// The end-time button opens a TimePickerDialog, so the latest dialog is that picker; its
		// positive button applies the new time.
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(11, 30);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		screen.findViewById(R.id.event_reminder).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // 10 minutes before
		screen.findViewById(R.id.event_repeat).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // Weekly
		shadowOf(screen).clickMenuItem(MenuSetting.ID_DONE);
		// Saving and the broadcast may be posted, so the looper runs before the checks.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertTrue(ScreenTestSupport.sent("UPDATE_VIEW"));
		// Day 11 is one week after the 4th, so an item there exists only if the weekly rule was
		// stored.
		EventItem nextWeek = itemsOn(app, 11).get(0);
		assertEquals("Yoga", nextWeek.getTitle());
		assertEquals(at(11, 10, 0).getTimeInMillis(), nextWeek.getStartTimeInLong());
		assertEquals(at(11, 11, 30).getTimeInMillis(), nextWeek.getEndTimeInLong());
		JSONObject event = CalendarAdaptor.readEvent_Above_ICS(app, nextWeek.getEventId());
		assertEquals("Home", event.getString("displayName"));
		assertEquals("FREQ=WEEKLY", event.getString("rrule"));
		// The picked 10 minutes is added to the 15-minute default rather than replacing it, and
		// the stored minutes come back in ascending order.
		assertEquals("[10,15]", event.getJSONObject("alarm").getJSONArray("minute").toString());
	}

	@Test
	public void emptyTitleGivesNoTitleToastAndAPickedTimeZoneIsStored() throws Exception {
		EditEventActivity screen = openNew();
		((EditText) screen.findViewById(R.id.edit_event_title)).setText("  ");
		shadowOf(screen).clickMenuItem(MenuSetting.ID_DONE);

		assertEquals(app.getString(R.string.no_title), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		assertTrue(itemsOn(app, 4).isEmpty());

		// the time zone picked from the list is the one stored
		((EditText) screen.findViewById(R.id.edit_event_title)).setText("Nap");
		screen.findViewById(R.id.event_timezone).performClick();
		// The row to click is whatever index getSelectedTimeZone returns for the zone ID, so the
		// test does not depend on where the zone sits in the list.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(AwesomeTimeZone.getSelectedTimeZone("Asia/Seoul"));
		shadowOf(screen).clickMenuItem(MenuSetting.ID_DONE);
		// Done now succeeds with a real title, so exactly one event exists on the 4th and its
		// stored timezone is read back.
		assertEquals("Asia/Seoul", CalendarAdaptor.readEvent_Above_ICS(app, itemsOn(app, 4).get(0).getEventId()).getString("timezone"));
	}
}
