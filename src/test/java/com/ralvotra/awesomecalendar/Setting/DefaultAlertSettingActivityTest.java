/*
 * Checks the default reminder screen opened from the month screen's menu. Rows checked in its list
 * are saved on Done, a new event in EditEventActivity lists them as its reminders, and a reopened
 * screen shows them checked again. setUp adds one calendar before the month screen is built.
 */
package com.ralvotra.awesomecalendar.Setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvotra.awesomecalendar.EditEventActivity;
import com.ralvotra.awesomecalendar.MonthlyCalendarActivity;
import com.ralvotra.awesomecalendar.R;
import com.ralvotra.awesomecalendar.ScreenTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DefaultAlertSettingActivityTest {

	private Application app;
	private MonthlyCalendarActivity month;

	@Before
	public void setUp() throws Exception {
		ScreenTestSupport.resetApp();
		app = RuntimeEnvironment.getApplication();
		ScreenTestSupport.addCalendar(app, "Work", "me@example.com");
		month = Robolectric.buildActivity(MonthlyCalendarActivity.class).setup().get();
	}

	/** Default reminders from the month screen's settings menu. */
	private DefaultAlertSettingActivity open() {
		shadowOf(month).clickMenuItem(MenuSetting.ID_SETTING_DEFAULT_ALERT);
		Intent intent = shadowOf(month).getNextStartedActivity();
		return Robolectric.buildActivity(DefaultAlertSettingActivity.class, intent).setup().get();
	}

	@Test
	public void theCheckedRemindersAreGivenToNewEvents() {
		DefaultAlertSettingActivity screen = open();
		ListView list = (ListView) screen.findViewById(R.id.listView_default);
		// Rows 1 and 3 become "5 minutes before" and "15 minutes before" in the editor, so the
		// expected text depends on the list's row order.
		for (int row : new int[] { 1, 3 })
			list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		shadowOf(screen).clickMenuItem(MenuSetting.ID_DONE);
		assertTrue(screen.isFinishing());

		EditEventActivity editor = Robolectric.buildActivity(EditEventActivity.class).setup().get();
		assertEquals("5 minutes before, 15 minutes before",
				((TextView) editor.findViewById(R.id.event_reminder)).getText().toString());

		list = (ListView) open().findViewById(R.id.listView_default);
		// Row 3 is rebuilt from the adapter of a newly opened screen, so its checkbox shows the
		// saved choice rather than the earlier click.
		assertTrue(((CheckBox) list.getAdapter().getView(3, null, list).findViewById(R.id.checkBox1)).isChecked());
	}
}
