/*
 * Checks that in a UK locale, where Calendar starts weeks on Monday, the 4x4 widget still builds a
 * sixth row for June 2024. The test creates the widget and puts June into the provider's private
 * static "cal" by reflection. It then runs UpdateService directly and looks for text_day35. The
 * field and the default locale are shared static state, so both are put back in finally.
 */
package com.ralvotra.awesomecalendar.Widget;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.ralvotra.awesomecalendar.R;
import com.ralvotra.awesomecalendar.ScreenTestSupport;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FourbyfourWeekRowsTest {

	@Test
	public void inABritishLocaleTheMonthKeepsItsLastRow() throws Exception {
		ScreenTestSupport.resetApp();
		Context ctx = RuntimeEnvironment.getApplication();
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.UK);
		// The field is private and static, so it is opened by reflection and read and written with
		// a null target.
		Field shown = FourbyfourAppWidgetProvider.class.getDeclaredField("cal");
		shown.setAccessible(true);
		Object before = shown.get(null);
		try {
			int id = shadowOf(AppWidgetManager.getInstance(ctx)).createWidget(FourbyfourAppWidgetProvider.class, R.layout.widget_4by4);
			// June 2024, Saturday 1st to Sunday 30th: six rows from Sunday
			Calendar june = Calendar.getInstance();
			// Any day in June works here; only the month and year decide the grid.
			june.set(2024, Calendar.JUNE, 15);
			shown.set(null, june);
			// Running the service directly builds the views for the month now held in "cal",
			// without the time broadcast that would reset it.
			Robolectric.buildService(FourbyfourAppWidgetProvider.UpdateService.class).create().startCommand(0, 1);

			// the first cell of the sixth row
			assertNotNull(shadowOf(AppWidgetManager.getInstance(ctx)).getViewFor(id).findViewById(R.id.text_day35));
		} finally {
			// Restoring the previous month keeps later tests from starting on June 2024.
			shown.set(null, before);
			Locale.setDefault(locale);
		}
	}
}
