/*
 * Tests the passcode lock as the month screen drives it. setCode ticks the passcode menu item and
 * enters the code twice; home() stops the month screen, back() brings it up again, and started()
 * builds whatever passcode screen the month screen launched, or returns null if it launched none.
 * The lock state lives in the statics BaseLockActivity.needsLock,
 * PasscodeSettingActivity.isShowing and Configs.isLock, which are reset before and after each test
 * so one test's lock cannot carry into the next.
 */
package com.ralvotra.awesomecalendar.Setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvotra.awesomecalendar.BaseActivity.BaseLockActivity;
import com.ralvotra.awesomecalendar.Common.Common;
import com.ralvotra.awesomecalendar.MonthlyCalendarActivity;
import com.ralvotra.awesomecalendar.R;
import com.ralvotra.awesomecalendar.ScreenTestSupport;
import com.ralvotra.awesomecalendar.SplashActivity;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasscodeSettingActivityTest {

	/**
	 * The month screen each test drives; the widget test replaces it with one built from a widget
	 * intent.
	 */
	private ActivityController<MonthlyCalendarActivity> month;

	@Before
	public void setUp() throws Exception {
		ScreenTestSupport.resetApp();
		BaseLockActivity.needsLock = false;
		PasscodeSettingActivity.isShowing = false;
		month = Robolectric.buildActivity(MonthlyCalendarActivity.class).setup();
	}

	@After
	public void tearDown() {
		BaseLockActivity.needsLock = false;
		PasscodeSettingActivity.isShowing = false;
		Configs.isLock = false;
	}

	/** Taps the keypad keys labelled with these characters. */
	private static void type(PasscodeSettingActivity screen, String keys) {
		for (char key : keys.toCharArray())
			key(screen.findViewById(android.R.id.content), String.valueOf(key)).performClick();
	}

	private static View key(View view, String label) {
		// A key is a RelativeLayout whose second child is a TextView with that label; the search
		// goes depth first and returns the first match, or null if none is found.
		if (view instanceof RelativeLayout && ((RelativeLayout) view).getChildAt(1) instanceof TextView
				&& ((TextView) ((RelativeLayout) view).getChildAt(1)).getText().toString().equals(label))
			return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = key(((ViewGroup) view).getChildAt(i), label);
			if (found != null)
				return found;
		}
		return null;
	}

	private static String title(PasscodeSettingActivity screen) {
		return ((TextView) screen.getActionBar().getCustomView().findViewById(R.id.title)).getText().toString();
	}

	/** The passcode screen the month screen has started, or null. */
	private ActivityController<PasscodeSettingActivity> started() {
		// getNextStartedActivity removes the intent it returns, so each started launch is seen
		// only once.
		Intent next = shadowOf(month.get()).getNextStartedActivity();
		if (next == null)
			return null;
		assertEquals(PasscodeSettingActivity.class.getName(), next.getComponent().getClassName());
		// The month screen is stopped because the passcode screen now covers it.
		month.pause().stop();
		return Robolectric.buildActivity(PasscodeSettingActivity.class, next).setup();
	}

	private void home() {
		month.pause().stop();
	}

	/** Back into the app: the stopped month screen comes up again. */
	private void back() {
		month.restart().resume();
	}

	/** Turns the lock on from the settings menu with the code typed twice. */
	private void setCode(String code) {
		// The same menu call turns the lock on here and turns it off when the item is already
		// ticked, as the first test shows.
		month.get().onOptionsItemSelected(shadowOf(month.get()).getOptionsMenu().findItem(MenuSetting.ID_SETTING_PASSCODE));
		ActivityController<PasscodeSettingActivity> set = started();
		type(set.get(), code);
		// After the first entry the screen asks for the code again, and the lock is set only when
		// the second entry matches.
		assertEquals("Re-enter Passcode", title(set.get()));
		type(set.get(), code);
		assertTrue(set.get().isFinishing());
		set.pause().stop().destroy();
		back();
	}

	@Test
	public void aCodeSetTwiceIsAskedOnEveryReturnAfterHome() {
		setCode("1234");
		assertTrue(Settings.isPassCodeLock());
		assertTrue(shadowOf(month.get()).getOptionsMenu().findItem(MenuSetting.ID_SETTING_PASSCODE).isChecked());

		home();
		back();
		// On return after Home, the month screen starts the lock with the title "Enter Passcode".
		ActivityController<PasscodeSettingActivity> lock = started();
		assertEquals("Enter Passcode", title(lock.get()));
		type(lock.get(), "1234");
		assertTrue(lock.get().isFinishing());
		lock.pause().stop().destroy();
		back();
		// After a correct code, a further return starts nothing.
		assertNull(started());

		// unticking the menu item turns the lock off: no code on the next return
		month.get().onOptionsItemSelected(shadowOf(month.get()).getOptionsMenu().findItem(MenuSetting.ID_SETTING_PASSCODE));
		assertFalse(Settings.isPassCodeLock());
		home();
		back();
		assertNull(started());
	}

	@Test
	public void aScreenOpenedFromTheWidgetAsksOnALaterReturn() {
		setCode("1234");
		home();
		// a day tapped on the 4x2 widget opens the month screen, which opens that day
		Intent fromWidget = new Intent(RuntimeEnvironment.getApplication(), MonthlyCalendarActivity.class).putExtra("widget", Common.WIDGET_DAYVIEW);
		month = Robolectric.buildActivity(MonthlyCalendarActivity.class, fromWidget).setup();
		// Takes the day screen's launch out of the queue, so started() sees only a passcode
		// screen, and there is none.
		shadowOf(month.get()).getNextStartedActivity();
		assertNull(started());

		home();
		back();
		assertNotNull(started());
	}

	@Test
	public void aWrongCodeIsRefusedAndHomeOnTheLockAsksAgain() {
		setCode("1234");
		home();
		back();
		ActivityController<PasscodeSettingActivity> lock = started();

		type(lock.get(), "4321");
		assertFalse(lock.get().isFinishing());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.passcode_wrong), ShadowToast.getTextOfLatestToast());
		// An empty first code dot shows that the digits typed were cleared after the wrong code.
		assertNull(((ImageView) lock.get().findViewById(R.id.pCode1)).getDrawable());

		// Home on the lock screen closes it; the next return asks again
		lock.pause().stop().destroy();
		back();
		lock = started();
		assertNotNull(lock);
		type(lock.get(), "1234");
		assertTrue(lock.get().isFinishing());
	}

	@Test
	public void aStartWithACodeSetShowsOnlyTheLock() {
		setCode("1234");
		ScreenTestSupport.signInstalledApp(RuntimeEnvironment.getApplication());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		for (int i = 0; i < 20; i++) // the splash screen's fade and forward take about 800 ms
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);

		// Launches come out in order: first the lock, then nothing more.
		assertEquals(PasscodeSettingActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(splash).getNextStartedActivity()); // not the month screen over it
	}

	@Test
	public void backOnTheLockClosesTheApp() {
		setCode("1234");
		home();
		back();
		ActivityController<PasscodeSettingActivity> lock = started();

		// Back on the lock finishes both the lock and the month screen and starts the splash
		// screen, which then finishes at once.
		lock.get().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(lock.get().isFinishing());
		assertTrue(month.get().isFinishing());
		Intent splash = shadowOf(lock.get()).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
		assertTrue(Robolectric.buildActivity(SplashActivity.class, splash).setup().get().isFinishing());
	}
}
