/*
 * Checks the theme colour screen, which the month screen opens for result. Tapping a swatch marks
 * its colour, Done returns it in the "color" extra, and the month screen repaints its action bar
 * when it receives that result. actionBarColor reads the ColorDrawable behind the framework's
 * action_bar_container view. The colour is stored: after resetApp, newly built screens, including
 * DefaultAlertSettingActivity, still show it. A mixed colour is added to the swatches and is
 * offered again on the next visit.
 */
package com.ralvotra.awesomecalendar.Setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.ralvotra.awesomecalendar.MonthlyCalendarActivity;
import com.ralvotra.awesomecalendar.R;
import com.ralvotra.awesomecalendar.ScreenTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ColorSettingActivityTest {

	/**
	 * The theme colour before any choice is made, as every test's first assertion expects.
	 */
	private static final int ORANGE = Color.rgb(245, 169, 28);

	private MonthlyCalendarActivity month;

	@Before
	public void setUp() throws Exception {
		ScreenTestSupport.resetApp();
		month = Robolectric.buildActivity(MonthlyCalendarActivity.class).setup().get();
	}

	/** The colour painted behind a screen's action bar. */
	static int actionBarColor(Activity screen) {
		View bar = screen.getWindow().getDecorView().findViewById(
				Resources.getSystem().getIdentifier("action_bar_container", "id", "android"));
		// mBackground is read by reflection and must be a ColorDrawable; otherwise the cast fails.
		return ((ColorDrawable) ReflectionHelpers.getField(bar, "mBackground")).getColor();
	}

	/** Theme colour from the month screen's menu. */
	private ColorSettingActivity open() {
		month.onOptionsItemSelected(shadowOf(month).getOptionsMenu().findItem(MenuSetting.ID_SETTING_THEMECOLOR));
		ShadowActivity.IntentForResult started = shadowOf(month).getNextStartedActivityForResult();
		return Robolectric.buildActivity(ColorSettingActivity.class, started.intent).setup().get();
	}

	/** Taps the swatch of this colour. */
	private static void tap(ColorSettingActivity screen, int color) {
		// Each swatch carries its colour as its view id, so findViewById(color) finds the swatch
		// of exactly that ARGB value. The click goes to the second child of the swatch's parent.
		View swatch = screen.findViewById(R.id.color_layout).findViewById(color);
		assertNotNull(swatch);
		((ViewGroup) swatch.getParent()).getChildAt(1).performClick();
	}

	/** Done on the colour screen; its answer goes back to the month screen. */
	private void done(ColorSettingActivity screen) {
		shadowOf(screen).clickMenuItem(MenuSetting.ID_DONE);
		// The month screen receives the answer under the colour screen's own intent, which matches
		// the request it started.
		shadowOf(month).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
	}

	@Test
	public void aPaletteColourPaintsEveryActionBarAndIsKeptAfterARestart() throws Exception {
		assertEquals(ORANGE, actionBarColor(month));
		int red = Color.rgb(227, 28, 36); // the palette's third colour
		ColorSettingActivity screen = open();
		tap(screen, red);
		done(screen);
		assertEquals(red, actionBarColor(month));

		// a restart: fresh singletons, the stored preferences stay
		ScreenTestSupport.resetApp();
		assertEquals(red, actionBarColor(Robolectric.buildActivity(MonthlyCalendarActivity.class).setup().get()));
		// DefaultAlertSettingActivity is not reached through the month screen's result, so its
		// colour must come from storage.
		assertEquals(red, actionBarColor(Robolectric.buildActivity(DefaultAlertSettingActivity.class).setup().get()));
	}

	@Test
	public void doneWithoutAChoiceKeepsTheColour() {
		ColorSettingActivity screen = open();
		done(screen);
		assertEquals(ORANGE, shadowOf(screen).getResultIntent().getIntExtra("color", 0)); // the swatch shown marked
		assertEquals(ORANGE, actionBarColor(month));
		assertEquals(ORANGE, Settings.getInstance(month).getThemeColor());

		// a swatch tapped twice is unmarked again: nothing chosen
		int red = Color.rgb(227, 28, 36);
		screen = open();
		tap(screen, red);
		tap(screen, red);
		done(screen);
		assertEquals(ORANGE, actionBarColor(month));
	}

	@Test
	public void aColourMixedWithTheSlidersIsKeptAmongTheSwatches() {
		ColorSettingActivity screen = open();
		// btn_color in the action bar's custom view switches the screen to the red, green and blue
		// sliders.
		screen.getActionBar().getCustomView().findViewById(R.id.btn_color).performClick();
		((SeekBar) screen.findViewById(R.id.color_red)).setProgress(10);
		((SeekBar) screen.findViewById(R.id.color_green)).setProgress(120);
		((SeekBar) screen.findViewById(R.id.color_blue)).setProgress(200);
		shadowOf(screen).clickMenuItem(MenuSetting.ID_DONE); // keeps the mixed colour
		// The sliders' 10, 120 and 200 give this opaque colour, and the new swatch is found by
		// exactly this value.
		int mine = Color.rgb(10, 120, 200);
		tap(screen, mine);
		done(screen);
		assertEquals(mine, actionBarColor(month));

		// the next visit still offers it
		tap(open(), mine);
	}
}
