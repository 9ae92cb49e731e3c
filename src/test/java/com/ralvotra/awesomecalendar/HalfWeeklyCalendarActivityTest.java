/*
 * Covers the half-week screen: without the pro flag it starts PurchaseActivity with BUY and
 * finishes. With the flag it shows an all-day event, a note and a to-do each in its own day
 * column, and a click on each opens the matching detail screen. Items are loaded off the main
 * thread, so the test polls with waitFor before reading the columns. find() searches the view tree
 * for a TextView by its exact text.
 */
package com.ralvotra.awesomecalendar;

import static com.ralvotra.awesomecalendar.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ralvotra.awesomecalendar.Note.NoteManagement;
import com.ralvotra.awesomecalendar.Note.NoteShareItem;
import com.ralvotra.awesomecalendar.Note.NoteSummaryActivity;
import com.ralvotra.awesomecalendar.Setting.MenuSetting;
import com.ralvotra.awesomecalendar.ToDo.TaskSummaryActivity;
import com.ralvotra.awesomecalendar.Utils.AwesomePreference;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HalfWeeklyCalendarActivityTest {

	private Context ctx;

	@Before
	public void setUp() throws Exception {
		ScreenTestSupport.resetApp();
		ctx = RuntimeEnvironment.getApplication();
	}

	@Test
	public void withoutProOpensTheUpgradeAndCloses() {
		// The app was just reset, so IS_PRO is not set here and the screen finishes right away.
		HalfWeeklyCalendarActivity activity = Robolectric.buildActivity(HalfWeeklyCalendarActivity.class).setup().get();

		assertTrue(activity.isFinishing());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(PurchaseActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("BUY", false));
	}

	@Test
	public void showsEachItemInItsDayColumnAndOpensIt() throws Exception {
		AwesomePreference.getInstance(ctx).setBooleanPreference("IS_PRO", true);
		long calendarId = ScreenTestSupport.addCalendar(ctx, "Home", "me@example.com");
		// an all-day event today, a note tomorrow and a to-do the day after: columns 0, 1 and 2
		ContentValues v = new ContentValues();
		v.put(CalendarContract.Events.CALENDAR_ID, calendarId);
		v.put(CalendarContract.Events.TITLE, "Holiday trip");
		v.put(CalendarContract.Events.ALL_DAY, 1);
		v.put(CalendarContract.Events.DTSTART, ScreenTestSupport.utcDay(0));
		v.put(CalendarContract.Events.DTEND, ScreenTestSupport.utcDay(1));
		v.put(CalendarContract.Events.EVENT_TIMEZONE, "UTC");
		ctx.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, v);
		NoteManagement notes = new NoteManagement(ctx);
		int noteId = notes.newNote("Shopping list", ScreenTestSupport.utcDay(1));
		notes.writeContents(noteId, Arrays.asList(new NoteShareItem(0, "eggs", null)));
		ScreenTestSupport.addTaskList(ctx, "list1", "Mine");
		// The to-do is due on utcDay(2), so it belongs in the third column.
		ScreenTestSupport.addTask(ctx, "list1", "task1", null, "Pay rent", "needsAction", ScreenTestSupport.utcDay(2), 0);

		Intent intent = new Intent(ctx, HalfWeeklyCalendarActivity.class);
		// The screen opens on the current time, so today is column 0.
		intent.putExtra("calendar_view_change", System.currentTimeMillis());
		HalfWeeklyCalendarActivity activity = Robolectric.buildActivity(HalfWeeklyCalendarActivity.class, intent).setup().get();
		ViewFlipper allDay = (ViewFlipper) activity.findViewById(R.id.all_day);
		// The columns are the children of the first child of layout_daylist_rect on the flipper's
		// current page: index 0 is today, 1 tomorrow, 2 the day after.
		ViewGroup columns = (ViewGroup) ((ViewGroup) allDay.getCurrentView().findViewById(R.id.layout_daylist_rect)).getChildAt(0);
		waitFor(() -> find((ViewGroup) columns.getChildAt(2), "Pay rent") != null); // the page's items come from a worker thread
		Menu menu = new PopupMenu(activity, columns).getMenu(); // the options menu is built once: one Today
		// onCreateOptionsMenu is called again on a fresh popup menu; counting ID_TODAY entries
		// shows it adds Today once per call rather than piling it up.
		activity.onCreateOptionsMenu(menu);
		int todays = 0;
		for (int i = 0; i < menu.size(); i++)
			todays += menu.getItem(i).getItemId() == MenuSetting.ID_TODAY ? 1 : 0;
		assertEquals(1, todays);

		String[] titles = { "Holiday trip", "Shopping list", "Pay rent" };
		String[] opened = { EventInfoActivity.class.getName(), NoteSummaryActivity.class.getName(), TaskSummaryActivity.class.getName() };
		for (int i = 0; i < 3; i++) {
			TextView item = find((ViewGroup) columns.getChildAt(i), titles[i]);
			assertNotNull(titles[i] + " in column " + i, item);
			((View) item.getParent()).performClick();
			// Starting the detail screen may be posted, so the looper runs before the started
			// intent is read.
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			assertEquals(opened[i], next.getComponent().getClassName());
		}
	}

	/**
	 * Depth-first search in child order: it returns the first TextView whose text equals the given
	 * string, and null if none is found.
	 */
	static TextView find(ViewGroup group, String text) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof TextView && ((TextView) child).getText().toString().equals(text))
				return (TextView) child;
			TextView found = child instanceof ViewGroup ? find((ViewGroup) child, text) : null;
			if (found != null)
				return found;
		}
		return null;
	}
}
