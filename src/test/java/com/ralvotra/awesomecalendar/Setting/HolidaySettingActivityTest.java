/*
 * Runs the holiday-calendar screens end to end under Robolectric on a 1024x768 dp screen. A local
 * HTTP server on a free port serves the US calendar: setUp points the US entry of the static
 * HolidayCalendar.url at it, and tearDown puts the saved entry back. The handler reads the shared
 * fields status, cut and ics on each request, so a test can change what the next download gets.
 * Tests tap row buttons, editor controls and menu items, then check the app-private .ics file, the
 * row colour and button visibility, toasts, and the names the month screen draws. The helpers
 * day(), ymd(), event() and calendar() build the iCalendar text, and shown() reads names back from
 * recorded drawText calls.
 */
package com.ralvotra.awesomecalendar.Setting;

import static com.ralvotra.awesomecalendar.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ralvotra.awesomecalendar.MonthlyCalendarActivity;
import com.ralvotra.awesomecalendar.R;
import com.ralvotra.awesomecalendar.ScreenTestSupport;
import com.ralvotra.awesomecalendar.Calendar.HolidayCalendar;
import com.ralvotra.awesomecalendar.MonthlyCalendarComponent.MonthlyView;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The holiday calendars as a user meets them: menu 201 on the month screen, the download served by
 * a server on this machine, the editor, the delete, and the names on the month screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp")
public class HolidaySettingActivityTest {

	/** The row of "US Holidays". */
	private static final int US = 35;

	private Context ctx;
	private HttpServer server;
	private String savedUrl;
	/**
	 * HTTP status for the next request; any value other than 200 sends headers only, with no body.
	 */
	private int status = 200;
	/**
	 * When set, the handler sends half the body and then throws, so the client gets a broken
	 * stream and not an error status.
	 */
	private boolean cut;
	/**
	 * Body served for /us.ics; it is read on every request, so replacing it changes the next
	 * download.
	 */
	private String ics;
	/**
	 * Captured once in setUp so day(), ymd() and the expected maps all use the same date; month is
	 * zero-based as Calendar gives it.
	 */
	private int year, month, today;

	@Before
	public void setUp() throws Exception {
		ScreenTestSupport.resetApp();
		ctx = RuntimeEnvironment.getApplication();
		Calendar now = Calendar.getInstance();
		year = now.get(Calendar.YEAR);
		month = now.get(Calendar.MONTH);
		today = now.get(Calendar.DATE);

		// Port 0 lets the system choose a free port; the chosen port is read back from
		// getAddress() when the URL is built below.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/us.ics", (HttpExchange exchange) -> {
			byte[] body = ics.getBytes("UTF-8");
			if (cut) { // the connection drops halfway through the file
				// Length 0 selects chunked transfer, so the headers do not reveal that the body
				// will stop short.
				exchange.sendResponseHeaders(200, 0);
				exchange.getResponseBody().write(body, 0, body.length / 2);
				exchange.getResponseBody().flush();
				throw new java.io.IOException("connection lost");
			}
			// A length of -1 means no response body, which is used for every non-200 status, such
			// as the 404 in the failed-download test.
			exchange.sendResponseHeaders(status, status == 200 ? body.length : -1);
			if (status == 200) {
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
			exchange.close();
		});
		server.start();
		// url is a static array shared by all tests, so its original US entry is kept here and
		// restored in tearDown.
		savedUrl = HolidayCalendar.url[US];
		HolidayCalendar.url[US] = "http://127.0.0.1:" + server.getAddress().getPort() + "/us.ics";
		// Clears holidays loaded by an earlier test, so they cannot appear on this test's month
		// screen.
		HolidayCalendar.holidayItems.clear();
		// Two all-day events on days chosen by day(); for example, if the 3rd is a Sunday,
		// Founders Day falls on the 4th.
		ics = calendar(event("Founders Day", day(3)) + event("Harvest Fest", day(12)));
	}

	@After
	public void tearDown() {
		server.stop(0);
		HolidayCalendar.url[US] = savedUrl;
		HolidayCalendar.holidayItems.clear();
	}

	@Test
	public void aDownloadedCalendarShowsItsHolidaysOnTheMonthScreen() throws Exception {
		// The month screen is only paused and stopped, not destroyed, so it can be resumed after
		// the settings screen finishes, as when the user returns.
		ActivityController<MonthlyCalendarActivity> monthScreen = Robolectric.buildActivity(MonthlyCalendarActivity.class).setup();
		shadowOf(monthScreen.get()).clickMenuItem(MenuSetting.ID_SETTING_HOLIDAYS);
		Intent intent = shadowOf(monthScreen.get()).getNextStartedActivity();
		assertEquals(HolidaySettingActivity.class.getName(), intent.getComponent().getClassName());
		monthScreen.pause().stop();

		HolidaySettingActivity settings = Robolectric.buildActivity(HolidaySettingActivity.class, intent).setup().get();
		final ViewGroup row = row(settings);
		assertEquals("US Holidays", ((TextView) row.findViewById(R.id.holiday_text)).getText().toString());
		// A hidden btn_2 marks a calendar that is not downloaded; it becomes visible once the file
		// is saved, which waitFor polls for because the download completes asynchronously.
		assertEquals(View.INVISIBLE, row.findViewById(R.id.holiday_btn_2).getVisibility());
		row.findViewById(R.id.holiday_btn_1).performClick();
		waitFor(() -> row.findViewById(R.id.holiday_btn_2).getVisibility() == View.VISIBLE);
		// A downloaded row's name turns the holiday colour; the delete test checks that it goes
		// back to holiday_download.
		assertEquals(ctx.getResources().getColor(R.color.holiday), ((TextView) row.findViewById(R.id.holiday_text)).getCurrentTextColor());
		assertTrue(file().exists());

		shadowOf(settings).clickMenuItem(MenuSetting.ID_DONE);
		assertTrue(settings.isFinishing());
		monthScreen.restart().start().resume();

		// A TreeMap keyed by day of month, so it compares equal to the map that shown() returns.
		Map<Integer, String> expected = new TreeMap<Integer, String>();
		expected.put(day(3), "Founders Day");
		expected.put(day(12), "Harvest Fest");
		assertEquals(expected, shown(monthScreen.get()));
	}

	@Test
	public void theEditorRenamesMovesAndAddsHolidaysAndTheMonthFollows() throws Exception {
		// Writing the file directly puts the row in the downloaded state without using the server.
		write(ics);
		ActivityController<MonthlyCalendarActivity> monthScreen = Robolectric.buildActivity(MonthlyCalendarActivity.class).setup();
		ActivityController<HolidaySettingActivity> settings = Robolectric.buildActivity(HolidaySettingActivity.class).setup();
		// On a downloaded row btn_2 opens the editor, and the intent names the calendar in its
		// "name" extra.
		row(settings.get()).findViewById(R.id.holiday_btn_2).performClick();
		Intent intent = shadowOf(settings.get()).getNextStartedActivity();
		assertEquals("US Holidays", intent.getStringExtra("name"));
		settings.pause().stop();

		final HolidayEditActivity editor = Robolectric.buildActivity(HolidayEditActivity.class, intent).setup().get();
		final ViewGroup rows = (ViewGroup) editor.findViewById(R.id.layout_setting_holiday);
		// The editor fills its rows asynchronously, one row per event in file order, so the test
		// waits for both rows before touching them.
		waitFor(() -> rows.getChildCount() == 2);
		EditText first = (EditText) rows.getChildAt(0).findViewById(R.id.holiday_edit_text);
		assertEquals("Founders Day", first.getText().toString());
		first.setText("Founding Day");
		// The second row's date control opens a DatePickerDialog; the test picks day(20),
		// confirms, and idles the main looper so the date-set callback runs.
		rows.getChildAt(1).findViewById(R.id.holiday_edit_date).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day(20));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The action-bar btn_color adds a holiday row; the expected map later puts it on today,
		// the date a new row starts with.
		editor.getActionBar().getCustomView().findViewById(R.id.btn_color).performClick();
		assertEquals(3, rows.getChildCount());
		((EditText) rows.getChildAt(2).findViewById(R.id.holiday_edit_text)).setText("Picnic");
		shadowOf(editor).clickMenuItem(MenuSetting.ID_DONE);
		shadowOf(editor).clickMenuItem(MenuSetting.ID_DONE); // a second tap before it closes
		waitFor(() -> editor.isFinishing());

		// the moved holiday keeps its one-day length
		String written = new String(Files.readAllBytes(file().toPath()), "UTF-8");
		// For example, if day(20) is 20, the file must hold a DTSTART of that date followed by a
		// DTEND on the 21st, the exclusive end one day later.
		assertTrue(written, written.contains("DTSTART;VALUE=DATE:" + ymd(day(20)) + "\r\nDTEND;VALUE=DATE:" + ymd(day(20) + 1)));

		// The month screen is expected to show the edits only after the settings screen is resumed
		// and Done is pressed there.
		settings.restart().start().resume();
		shadowOf(settings.get()).clickMenuItem(MenuSetting.ID_DONE);
		Map<Integer, String> expected = new TreeMap<Integer, String>();
		expected.put(day(3), "Founding Day");
		expected.put(day(20), "Harvest Fest");
		expected.put(today, "Picnic");
		assertEquals(expected, shown(monthScreen.get()));
	}

	@Test
	public void saveTappedWhileTheEditorStillReadsLosesNoHoliday() throws Exception {
		// the file comes through a pipe that is filled only after the tap, so the editor is still reading
		assertEquals(0, new ProcessBuilder("mkfifo", file().getPath()).start().waitFor());
		// An exit code of 0 means a named pipe now sits at the calendar path; opening it to read
		// blocks until write() opens the other end, so the editor is still reading when Done is
		// tapped.
		Intent intent = new Intent(ctx, HolidayEditActivity.class).putExtra("name", "US Holidays");
		final HolidayEditActivity editor = Robolectric.buildActivity(HolidayEditActivity.class, intent).setup().get();
		final ViewGroup rows = (ViewGroup) editor.findViewById(R.id.layout_setting_holiday);
		// Done is tapped while the load is still blocked; the short wait after it gives a save
		// taken too early the time to close the editor.
		shadowOf(editor).clickMenuItem(MenuSetting.ID_DONE);
		waitFor(() -> editor.isFinishing(), 1); // a save taken now would write before the holidays are read
		// Opening the pipe for writing releases the editor's blocked read, and the two events then
		// arrive.
		write(ics);

		waitFor(() -> rows.getChildCount() == 2);
		assertEquals(2, rows.getChildCount());
		// With both rows loaded the same Done saves and closes, and both events must be in the
		// written file.
		shadowOf(editor).clickMenuItem(MenuSetting.ID_DONE);
		waitFor(() -> editor.isFinishing());
		String written = new String(Files.readAllBytes(file().toPath()), "UTF-8");
		assertTrue(written, written.contains("SUMMARY:Founders Day") && written.contains("SUMMARY:Harvest Fest"));
	}

	@Test
	public void savingInTheEditorKeepsAHolidaysTimeOfDay() throws Exception {
		// Timed start and end values without VALUE=DATE, from 09:30 to 10:30 on day(3); the saved
		// file must contain this exact pair again.
		String times = "DTSTART:" + ymd(day(3)) + "T093000\r\nDTEND:" + ymd(day(3)) + "T103000";
		write(calendar("BEGIN:VEVENT\r\nDTSTAMP:20240101T000000Z\r\nUID:Parade@example.com\r\n" + times
				+ "\r\nSUMMARY:Parade\r\nEND:VEVENT\r\n"));
		Intent intent = new Intent(ctx, HolidayEditActivity.class).putExtra("name", "US Holidays");
		final HolidayEditActivity editor = Robolectric.buildActivity(HolidayEditActivity.class, intent).setup().get();
		final ViewGroup rows = (ViewGroup) editor.findViewById(R.id.layout_setting_holiday);
		waitFor(() -> rows.getChildCount() == 1);
		shadowOf(editor).clickMenuItem(MenuSetting.ID_DONE);
		waitFor(() -> editor.isFinishing());

		String written = new String(Files.readAllBytes(file().toPath()), "UTF-8");
		assertTrue(written, written.contains(times));
	}

	@Test
	public void deletingAsksFirstThenRemovesTheCalendar() throws Exception {
		// The file is written first, so this row starts as downloaded, with btn_2 shown.
		write(ics);
		HolidaySettingActivity settings = Robolectric.buildActivity(HolidaySettingActivity.class).setup().get();
		ViewGroup row = row(settings);
		assertEquals(View.VISIBLE, row.findViewById(R.id.holiday_btn_2).getVisibility());

		// On a downloaded row btn_1 asks before deleting; pressing the alert's positive button and
		// idling the looper carries out the delete.
		row.findViewById(R.id.holiday_btn_1).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(file().exists());
		assertEquals(View.INVISIBLE, row.findViewById(R.id.holiday_btn_2).getVisibility());
		assertEquals(ctx.getResources().getColor(R.color.holiday_download), ((TextView) row.findViewById(R.id.holiday_text)).getCurrentTextColor());
		// A new month screen draws no holiday names once the file is gone.
		assertTrue(shown(Robolectric.buildActivity(MonthlyCalendarActivity.class).setup().get()).isEmpty());
	}

	@Test
	public void aFailedDownloadLeavesTheRowNotDownloaded() throws Exception {
		// A 404 makes the handler send headers only, so the download fails.
		status = 404;
		HolidaySettingActivity settings = Robolectric.buildActivity(HolidaySettingActivity.class).setup().get();
		row(settings).findViewById(R.id.holiday_btn_1).performClick();
		// The failure toast comes asynchronously, so the test polls for it before reading its
		// text.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

		assertEquals("Failed to download... Please try later...", ShadowToast.getTextOfLatestToast());
		assertFalse(file().exists());
		// A newly built settings screen reads the state from scratch, so it shows whether the
		// failed download left the row looking downloaded.
		HolidaySettingActivity again = Robolectric.buildActivity(HolidaySettingActivity.class).setup().get();
		assertEquals(View.INVISIBLE, row(again).findViewById(R.id.holiday_btn_2).getVisibility());

		// a download broken off halfway leaves no file either
		status = 200;
		// With cut set, the server breaks the stream after half the bytes; the second toast,
		// counted by shownToastCount, marks this second failure.
		cut = true;
		row(again).findViewById(R.id.holiday_btn_1).performClick();
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("Failed to download... Please try later...", ShadowToast.getTextOfLatestToast());
		assertFalse(file().exists());
		assertEquals(View.INVISIBLE, row(Robolectric.buildActivity(HolidaySettingActivity.class).setup().get())
				.findViewById(R.id.holiday_btn_2).getVisibility());
	}

	@Test
	public void anUnreadableFileIsDroppedWhenOpenedInTheEditor() throws Exception {
		// Text that is not iCalendar at all; opening it in the editor must toast, delete the file
		// and close the editor.
		write("not a calendar");
		ActivityController<HolidaySettingActivity> settings = Robolectric.buildActivity(HolidaySettingActivity.class).setup();
		row(settings.get()).findViewById(R.id.holiday_btn_2).performClick();
		Intent intent = shadowOf(settings.get()).getNextStartedActivity();
		settings.pause().stop();

		final HolidayEditActivity editor = Robolectric.buildActivity(HolidayEditActivity.class, intent).setup().get();
		waitFor(() -> editor.isFinishing());

		assertEquals("Failed to load holidays.. Please download agian.. ", ShadowToast.getTextOfLatestToast());
		assertFalse(file().exists());
		// The resumed settings screen must show the row as not downloaded, since the file was
		// removed.
		settings.restart().start().resume();
		assertEquals(View.INVISIBLE, row(settings.get()).findViewById(R.id.holiday_btn_2).getVisibility());
	}

	private ViewGroup row(HolidaySettingActivity settings) {
		// The row index is the same index into HolidayCalendar.url that setUp redirects.
		return (ViewGroup) ((ViewGroup) settings.findViewById(R.id.layout_setting_holiday)).getChildAt(US);
	}

	private File file() {
		// The path of the US calendar in the app's files directory; every file check and write()
		// uses it.
		return new File(ctx.getFilesDir(), "USHolidays_holidays.ics");
	}

	private void write(String text) throws Exception {
		// Opening the path replaces any existing file; on the pipe made by mkfifo, it waits until
		// the editor is reading.
		FileOutputStream out = new FileOutputStream(file());
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	/** The first day from the given one on that is neither today nor a Sunday. */
	private int day(int from) {
		// Example: if today is the 3rd, day(3) goes on to the 4th, and if the 4th is a Sunday it
		// goes on to the 5th; the calendar is set again on each step so DAY_OF_WEEK follows the
		// new date.
		Calendar cal = Calendar.getInstance();
		cal.set(year, month, from);
		while (from == today || cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
			cal.set(year, month, ++from);
		}
		return from;
	}

	private String ymd(int date) {
		// month is zero-based, so 1 is added; for example, month 0 and date 5 give the four-digit
		// year followed by 0105.
		return String.format("%04d%02d%02d", year, month + 1, date);
	}

	private String event(String name, int date) {
		// The UID is the name without spaces, and DTEND is the next day because the end of an
		// all-day iCalendar event is exclusive.
		return "BEGIN:VEVENT\r\nDTSTAMP:20240101T000000Z\r\nUID:" + name.replace(" ", "") + "@example.com\r\n"
				+ "DTSTART;VALUE=DATE:" + ymd(date) + "\r\nDTEND;VALUE=DATE:" + ymd(date + 1) + "\r\n"
				+ "SUMMARY:" + name + "\r\nEND:VEVENT\r\n";
	}

	private static String calendar(String events) {
		// Wraps the events in a minimal VCALENDAR with CRLF line ends, as iCalendar requires.
		return "BEGIN:VCALENDAR\r\nPRODID:-//Test//Holidays//EN\r\nVERSION:2.0\r\nCALSCALE:GREGORIAN\r\n" + events + "END:VCALENDAR\r\n";
	}

	/**
	 * Draws the month screen's current month and returns each holiday name it shows, by the day
	 * number drawn in the holiday colour in the same cell.
	 */
	private Map<Integer, String> shown(MonthlyCalendarActivity monthScreen) {
		// Runs main-looper work queued for up to a second, so the view has its holidays and its
		// size before it is drawn.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		MonthlyView view = (MonthlyView) ((ViewFlipper) monthScreen.findViewById(R.id.view_flipper_month)).getCurrentView();
		final List<Object[]> texts = new ArrayList<Object[]>();
		// The Canvas subclass records each drawText call with its text, position and paint colour,
		// so the test reads names without checking pixels.
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(new Object[] { text, x, y, paint.getColor() });
			}
		});
		int nameColor = ctx.getResources().getColor(R.color.text_dark_gray);
		int dayColor = ctx.getResources().getColor(R.color.holiday);
		// Integer division of the view width by 7 days; for example, a width of 1000 px gives
		// cells 142 px wide.
		float cellWidth = view.getWidth() / 7;
		Map<Integer, String> shown = new TreeMap<Integer, String>();
		for (Object[] name : texts) {
			if ((Integer) name[3] != nameColor)
				continue;
			for (Object[] day : texts) {
				float dx = (Float) name[1] - (Float) day[1];
				// A day number and a name pair up when the day's baseline is 2 px below the
				// name's, within 1 px, and the name lies to its right within one cell; for
				// example, a day at x 10, y 52 pairs with a name at x 40, y 50. Day numbers drawn
				// in another colour never pair.
				if ((Integer) day[3] == dayColor && Math.abs((Float) day[2] - (Float) name[2] - 2) < 1 && dx > 0 && dx < cellWidth)
					shown.put(Integer.valueOf((String) day[0]), (String) name[0]);
			}
		}
		return shown;
	}
}
