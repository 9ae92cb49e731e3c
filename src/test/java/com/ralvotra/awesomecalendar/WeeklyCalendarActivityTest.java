/*
 * Puts one event, one note and one to-do on different days of the current week, then opens the
 * week screen with Monday as its first day. It checks that the Monday header comes first, that
 * each day's list holds just its item, and that tapping an item starts the screen for its kind.
 * IS_PRO is set as the week screen needs. The lists fill asynchronously, so the test waits until
 * Friday's list has an item before checking.
 */
package com.ralvotra.awesomecalendar;

import static com.ralvotra.awesomecalendar.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ralvotra.awesomecalendar.Common.Common;
import com.ralvotra.awesomecalendar.Component.BaseItem;
import com.ralvotra.awesomecalendar.Note.NoteManagement;
import com.ralvotra.awesomecalendar.Note.NoteShareItem;
import com.ralvotra.awesomecalendar.Note.NoteSummaryActivity;
import com.ralvotra.awesomecalendar.ToDo.TaskSummaryActivity;
import com.ralvotra.awesomecalendar.Utils.AwesomePreference;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeeklyCalendarActivityTest {

	private Context ctx;

	@Before
	public void setUp() throws Exception {
		ScreenTestSupport.resetApp();
		ctx = RuntimeEnvironment.getApplication();
	}

	@Test
	public void showsTheWeekFromItsStartDayWithEachItemOnItsDayAndOpensIt() throws Exception {
		AwesomePreference pref = AwesomePreference.getInstance(ctx);
		pref.setBooleanPreference("IS_PRO", true);
		pref.setIntPreference("week_start", Calendar.MONDAY);
		// days of this week counted from today: Tuesday, Wednesday and Friday
		int monday = -((Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY + 7) % 7);
		long calendarId = ScreenTestSupport.addCalendar(ctx, "Home", "me@example.com");
		Calendar start = Calendar.getInstance();
		// Tuesday of this week at 10:00, ending one hour later.
		start.add(Calendar.DATE, monday + 1);
		start.set(Calendar.HOUR_OF_DAY, 10);
		start.set(Calendar.MINUTE, 0);
		ScreenTestSupport.addEvent(ctx, calendarId, "Dentist", start.getTimeInMillis(), start.getTimeInMillis() + 3600000L);
		NoteManagement notes = new NoteManagement(ctx);
		// The note is dated at the UTC start of Wednesday, two days after Monday.
		int noteId = notes.newNote("Shopping list", ScreenTestSupport.utcDay(monday + 2));
		notes.writeContents(noteId, Arrays.asList(new NoteShareItem(0, "eggs", null)));
		ScreenTestSupport.addTaskList(ctx, "list1", "Mine");
		// The to-do is due Friday (monday + 4); the trailing 0 leaves the second time value unset.
		ScreenTestSupport.addTask(ctx, "list1", "task1", null, "Pay rent", "needsAction", ScreenTestSupport.utcDay(monday + 4), 0);

		Intent intent = new Intent(ctx, WeeklyCalendarActivity.class);
		// Opening at the current time puts this week on the current page.
		intent.putExtra("calendar_view_change", System.currentTimeMillis());
		WeeklyCalendarActivity activity = Robolectric.buildActivity(WeeklyCalendarActivity.class, intent).setup().get();
		ViewGroup week = (ViewGroup) ((ViewFlipper) activity.findViewById(R.id.calendar_week)).getCurrentView();
		// The page's children are the seven days counted from the start day, so index 4 is Friday
		// when the week starts on Monday.
		ListView friday = (ListView) week.getChildAt(4).findViewById(R.id.list_day);
		// Only Friday's list is waited on; the checks below take the other days as filled by then.
		waitFor(() -> friday.getCount() > 0);

		assertEquals(Common.getShortDayOfWeekString(Calendar.MONDAY),
				((TextView) week.getChildAt(0).findViewById(R.id.day_of_week)).getText().toString());
		int[] days = { 1, 2, 4 };
		String[] titles = { "Dentist", "Shopping list", "Pay rent" };
		String[] opened = { EventInfoActivity.class.getName(), NoteSummaryActivity.class.getName(), TaskSummaryActivity.class.getName() };
		for (int i = 0; i < 3; i++) {
			ListView list = (ListView) week.getChildAt(days[i]).findViewById(R.id.list_day);
			assertEquals(1, list.getCount());
			assertEquals(titles[i], ((BaseItem) list.getItemAtPosition(0)).getTitle());
			// performItemClick needs a row view, so the adapter builds the view for row 0 just for
			// this call.
			list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
			shadowOf(Looper.getMainLooper()).idle();
			// Each tap must start a different screen: the event, note or to-do summary, in the
			// same order as the titles.
			assertEquals(opened[i], shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
