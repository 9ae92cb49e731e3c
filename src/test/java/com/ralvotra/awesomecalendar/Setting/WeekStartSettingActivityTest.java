/*
 * Checks the week-start screen, opened from the settings menu of a plain BaseActivity. List rows
 * run from Sunday at position 0, so a stored Calendar day value minus 1 is the checked row:
 * Saturday, 7, checks position 6, and position 1 picks Monday, 2. Done stores the day and the
 * week-number box through Settings, sets Configs.isWeekNum and sends UPDATE_VIEW; Cancel stores
 * nothing.
 */
package com.ralvotra.awesomecalendar.Setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.ralvotra.awesomecalendar.BaseActivity.BaseActivity;
import com.ralvotra.awesomecalendar.R;
import com.ralvotra.awesomecalendar.ScreenTestSupport;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeekStartSettingActivityTest {

	@Before
	public void setUp() throws Exception {
		// resetApp starts each test with no week start stored, which the first test relies on.
		ScreenTestSupport.resetApp();
	}

	private WeekStartSettingActivity open() {
		BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
		shadowOf(host).clickMenuItem(MenuSetting.ID_SETTING_WEEKSTART);
		Intent intent = shadowOf(host).getNextStartedActivity();
		return Robolectric.buildActivity(WeekStartSettingActivity.class, intent).setup().get();
	}

	@Test
	public void doneSavesMondayAndWeekNumbers() {
		WeekStartSettingActivity screen = open();
		ListView days = (ListView) screen.findViewById(R.id.listView_week_start);
		// Nothing stored yet: Sunday, as the month screen falls back to.
		assertEquals(0, days.getCheckedItemPosition());

		// Position 1 is Monday; ticking the week-number box is saved only when Done is pressed.
		days.performItemClick(days.getAdapter().getView(1, null, days), 1, 1);
		((CheckBox) screen.findViewById(R.id.check_week_number)).setChecked(true);
		shadowOf(screen).clickMenuItem(MenuSetting.ID_DONE);

		Settings settings = Settings.getInstance(RuntimeEnvironment.getApplication());
		assertEquals(Calendar.MONDAY, settings.getWeekStart());
		assertTrue(Settings.isWeekNumber());
		assertTrue(Configs.isWeekNum);
		assertTrue(ScreenTestSupport.sent("UPDATE_VIEW"));
	}

	@Test
	public void cancelKeepsTheStoredWeekStart() {
		// Saturday is stored before the screen opens, so it should open with position 6 checked.
		Settings.getInstance(RuntimeEnvironment.getApplication()).setWeekStart(Calendar.SATURDAY);
		WeekStartSettingActivity screen = open();
		ListView days = (ListView) screen.findViewById(R.id.listView_week_start);
		assertEquals(6, days.getCheckedItemPosition());

		days.performItemClick(days.getAdapter().getView(1, null, days), 1, 1);
		shadowOf(screen).clickMenuItem(MenuSetting.ID_CANCEL);

		assertEquals(Calendar.SATURDAY, Settings.getInstance(RuntimeEnvironment.getApplication()).getWeekStart());
		// The week-number flag stays off, because Cancel saves nothing from the screen.
		assertFalse(Configs.isWeekNum);
	}
}
