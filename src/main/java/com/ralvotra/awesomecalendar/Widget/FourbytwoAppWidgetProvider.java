/*
 * Drives a 4x2 home-screen calendar widget that shows a five-day strip centred on the static
 * curCalendar, plus a list of that day's events. Broadcasts arrive in onReceive, which may shift
 * or reset curCalendar and then calls onUpdate. onUpdate starts UpdateService, which rebuilds the
 * RemoteViews of every instance of this provider from scratch. Each rebuild reads the events of
 * every strip day through initEventItems, wires taps back to this provider or to
 * MonthlyCalendarActivity, and points the list at EventUpdateService before asking it to reload.
 */
package com.ralvotra.awesomecalendar.Widget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.IBinder;
import android.text.format.Time;
import android.view.View;
import android.widget.RemoteViews;

import com.ralvotra.awesomecalendar.Common.Common;
import com.ralvotra.awesomecalendar.Component.CalendarAdaptor;
import com.ralvotra.awesomecalendar.Component.EventItem;
import com.ralvotra.awesomecalendar.MonthlyCalendarActivity;
import com.ralvotra.awesomecalendar.R;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;

public class FourbytwoAppWidgetProvider extends AppWidgetProvider {

	/**
	 * Action of the list-item click template built in updateWidget; onReceive matches it to open
	 * the tapped event.
	 */
	public static String CLICK_ACTION = "com.example.android.weatherlistwidget.CLICK";

	/**
	 * Day the strip is centred on, shared by the provider, UpdateService and
	 * StackRemoteViewsFactory. DAY_SELECT moves it by a relative offset and ACTION_TIME_CHANGED
	 * resets it to now. Because it is static, a new process starts it at the current time again.
	 */
	public static Calendar curCalendar = Calendar.getInstance();

	@Override
	public void onEnabled(Context context) {
		PackageManager pm = context.getPackageManager();
		// DONT_KILL_APP keeps the process alive while the component state changes.
		pm.setComponentEnabledSetting(new ComponentName(context.getPackageName(), getClass().getName()),
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

		CalendarAdaptor.getCalendars(context);

		// Any ids passed here are ignored by UpdateService, which looks up every id itself.
		Intent intent = new Intent(context, UpdateService.class);

		// Pass the widget ids to the intent
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);

		// Start the update service
		context.startService(intent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Called first so the standard widget broadcasts still reach onUpdate, onEnabled and the
		// others before the custom actions are checked.
		super.onReceive(context, intent);

		String action = intent.getAction();

		if (action.equals("WIDGET_TWO")) {

			ComponentName thisWidget = new ComponentName(context, FourbytwoAppWidgetProvider.class);
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
			onUpdate(context, appWidgetManager, appWidgetIds);

		} else if (action.equalsIgnoreCase(Intent.ACTION_TIME_CHANGED)) {

			// Re-centres the strip on the new current time before redrawing.
			curCalendar = Calendar.getInstance();
			ComponentName thisWidget = new ComponentName(context, FourbytwoAppWidgetProvider.class);
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
			onUpdate(context, appWidgetManager, appWidgetIds);

		} else if (action.equals("DAY_SELECT")) {


			// The offset is relative to the current centre, so taps add up: two taps on the -1
			// column move the centre back two days.
			int select = intent.getIntExtra("select", 0);
			curCalendar.add(Calendar.DATE, select);

			ComponentName thisWidget = new ComponentName(context, FourbytwoAppWidgetProvider.class);
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
			// Marks the list stale so its factory reloads events for the new centre day.
			appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.layout_listview);
			onUpdate(context, appWidgetManager, appWidgetIds);


		} else if (action.equals(CLICK_ACTION)) {

			// The incoming intent is the CLICK_ACTION template merged with the fill-in extras from
			// StackRemoteViewsFactory.getViewAt, so these keys match the ones set there.
			Intent sendIntent = new Intent(context, MonthlyCalendarActivity.class);
			sendIntent.putExtra("widget", Common.WIDGET_EVENTVIEW);
			sendIntent.putExtra("_id", intent.getLongExtra("_id", 0));
			sendIntent.putExtra("event_id", intent.getLongExtra("event_id", 0));
			sendIntent.putExtra("dtstart", intent.getLongExtra("dtstart", 0));
			sendIntent.putExtra("dtend", intent.getLongExtra("dtend", 0));
			sendIntent.putExtra("year", intent.getIntExtra("year", 0));
			sendIntent.putExtra("month", intent.getIntExtra("month", 0));
			sendIntent.putExtra("date", intent.getIntExtra("date", 0));

			// NEW_TASK is required because a broadcast receiver context has no activity task to
			// start into.
			sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(sendIntent);
		}

	}

	/**
	 * Rebuilds every widget instance on each start command. Nothing here calls stopSelf, so the
	 * service is not stopped by this code.
	 */
	public static class UpdateService extends Service {
		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			updateWidget(this);
			return super.onStartCommand(intent, flags, startId);
		}

		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}

		public void updateWidget(Context context) {
			ComponentName thisWidget = new ComponentName(context, FourbytwoAppWidgetProvider.class);
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

			updateWidget(context, appWidgetManager, appWidgetIds);
		}

		/**
		 * Builds a fresh RemoteViews per widget id, so anything not set here is lost: strip texts,
		 * circles, click intents and the list adapter are all set again on each pass.
		 */
		public void updateWidget(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

			final int N = appWidgetIds.length;
			RemoteViews views = null;
			int appWidgetId = 0;
			for (int cnt = 0; cnt < N; cnt++) {

				appWidgetId = appWidgetIds[cnt];
				views = new RemoteViews(context.getPackageName(), R.layout.widget_4by2);


				// tmp walks the five columns from two days before curCalendar. Column 3 is the
				// centre day, and its events appear only in the list.
				Calendar tmp = Calendar.getInstance();
				tmp.setTimeInMillis(curCalendar.getTimeInMillis());
				tmp.add(Calendar.DATE, -2);
				// Hides every circle slot in the side columns first, because the loop below shows
				// only as many slots as a day has events.
				for (int i = 1; i <= 5; i++) {
					if (i != 3) {
						for (int j = 1; j <= 5; j++) {

							String day_id = "circle" + i + "_" + j;
							int resDayID = context.getResources().getIdentifier(day_id, "id", context.getPackageName());

							views.setViewVisibility(resDayID, View.GONE);

						}
					}
				}
				for (int i = 1; i <= 5; i++) {

					String day_id = "day" + i;
					String month_id = "month" + i;
					String dayOfWeek_id = "dayofweek" + i;


					int resDayID = context.getResources().getIdentifier(day_id, "id", context.getPackageName());
					int resMonthID = context.getResources().getIdentifier(month_id, "id", context.getPackageName());
					int resDayOfWeekID = context.getResources().getIdentifier(dayOfWeek_id, "id", context.getPackageName());

					views.setTextViewText(resDayID, tmp.get(Calendar.DATE) + "");
					views.setTextViewText(resMonthID, Common.getShortMonthsString(tmp.get(Calendar.MONTH)) + "");
					views.setTextViewText(resDayOfWeekID, Common.getShortDayOfWeekString(tmp.get(Calendar.DAY_OF_WEEK)) + "");

					Calendar today = Calendar.getInstance();
					views.setTextColor(resDayID, Color.WHITE);


					ArrayList<ArrayList<EventItem>> items = null;

					try {
						// initEventItems also sets tmp's hour and minute to 0. This is harmless
						// here because only the date is advanced afterwards.
						items = initEventItems(context, tmp);
					} catch (JSONException e) {

						// Two empty lists keep the get(0) and get(1) calls below valid when
						// reading events fails.
						items = new ArrayList<ArrayList<EventItem>>();
						items.add(new ArrayList<EventItem>());
						items.add(new ArrayList<EventItem>());
						e.printStackTrace();
					}

					ArrayList<EventItem> alldayItems = items.get(0);
					ArrayList<EventItem> eventItems = items.get(1);

					// All-day events come first, then timed ones, which is the order the circle
					// slots are filled in.
					alldayItems.addAll(eventItems);

					ArrayList<EventItem> itemList = new ArrayList<EventItem>();
					itemList.removeAll(itemList);
					itemList.addAll(alldayItems);

					int count = itemList.size();

					// Capped because each column has only five circle slots, circle{i}_1 to
					// circle{i}_5.
					if (count > 5)
						count = 5;

					if (i != 3) {
						for (int j = 1; j <= count; j++) {

							EventItem cursor = itemList.get(j - 1);

							day_id = "circle" + i + "_" + j;
							resDayID = context.getResources().getIdentifier(day_id, "id", context.getPackageName());

							// Each event is drawn into a 30x30 bitmap, since RemoteViews can carry
							// a bitmap but not a custom view.
							CircleLineView circle = new CircleLineView(context);
							circle.setInitCircle(cursor);

							circle.measure(30, 30);
							circle.layout(0, 0, 30, 30);
							circle.setPadding(0, 0, 0, 0);

							Bitmap bitmap = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
							Canvas canvas = new Canvas(bitmap);
							circle.draw(canvas);

							views.setViewVisibility(resDayID, 1);
							views.setImageViewBitmap(resDayID, bitmap);
						}
					}
					// Advances to the next column's day. After five passes tmp is three days past
					// curCalendar and is then discarded.
					tmp.add(Calendar.DATE, 1);
				}

				Intent sendIntent = new Intent(context, MonthlyCalendarActivity.class);
				sendIntent.putExtra("widget", Common.WIDGET_DAYVIEW);
				sendIntent.putExtra("year", curCalendar.get(Calendar.YEAR));
				sendIntent.putExtra("month", curCalendar.get(Calendar.MONTH));
				sendIntent.putExtra("date", curCalendar.get(Calendar.DATE));
				sendIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				// Putting the intent's own URI in its data makes intents with different extras
				// unequal, so PendingIntent does not reuse a stale one with old extras.
				sendIntent.setData(Uri.parse(sendIntent.toUri(Intent.URI_INTENT_SCHEME)));
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, sendIntent, 0);


				views.setOnClickPendingIntent(R.id.layout3, pendingIntent);



				// temp is the day offset of each column. For i = 1..5 it takes the values -2, -1,
				// 0, 1, 2. The centre column (offset 0) gets no DAY_SELECT, and tapping column 1
				// sends -2, which makes that day the new centre.
				int temp = -2;
				for (int i = 1; i <= 5; i++) {
					if (i != 3 && temp != 0) {
						String day_id = "layout" + i;

						int resDayID = context.getResources().getIdentifier(day_id, "id", context.getPackageName());

						Intent sendIntent1 = new Intent(context, FourbytwoAppWidgetProvider.class);
						sendIntent1.setAction("DAY_SELECT");
						sendIntent1.putExtra("select", temp);

						sendIntent1.setData(Uri.parse(sendIntent1.toUri(Intent.URI_INTENT_SCHEME)));
						PendingIntent pendingIntent1 = PendingIntent.getBroadcast(context, 0, sendIntent1, PendingIntent.FLAG_UPDATE_CURRENT);
						views.setOnClickPendingIntent(resDayID, pendingIntent1);

						temp++;
					} else
						temp++;
				}


				// The plus button passes the centre date under the key "day", not "date", together
				// with WIDGET_ADDEVENT.
				Intent sendIntent1 = new Intent(context, MonthlyCalendarActivity.class);

				sendIntent1.putExtra("year", curCalendar.get(Calendar.YEAR));
				sendIntent1.putExtra("month", curCalendar.get(Calendar.MONTH));
				sendIntent1.putExtra("day", curCalendar.get(Calendar.DATE));
				sendIntent1.putExtra("widget", Common.WIDGET_ADDEVENT);
				sendIntent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				sendIntent1.setData(Uri.parse(sendIntent1.toUri(Intent.URI_INTENT_SCHEME)));
				pendingIntent = PendingIntent.getActivity(context, 0, sendIntent1, 0);
				views.setOnClickPendingIntent(R.id.listView_item_plus, pendingIntent);

				// The widget id and centre time go into the adapter intent, and its URI data keeps
				// each widget's adapter intent distinct.
				Intent sendIntent2 = new Intent(context, EventUpdateService.class);
				sendIntent2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[cnt]);
				sendIntent2.putExtra("curCal", curCalendar.getTimeInMillis());

				sendIntent2.setData(Uri.parse(sendIntent2.toUri(Intent.URI_INTENT_SCHEME)));

				views.setRemoteAdapter(R.id.layout_listview, sendIntent2);
				views.setEmptyView(R.id.layout_listview, R.id.empty_view);

				// Only the template is set here. Each list row adds its own extras with
				// setOnClickFillInIntent in StackRemoteViewsFactory.
				Intent onClickIntent = new Intent(context, FourbytwoAppWidgetProvider.class);
				onClickIntent.setAction(FourbytwoAppWidgetProvider.CLICK_ACTION);
				onClickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[cnt]);

				onClickIntent.setData(Uri.parse(onClickIntent.toUri(Intent.URI_INTENT_SCHEME)));
				PendingIntent onClickPendingIntent = PendingIntent.getBroadcast(context, 0, onClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				views.setPendingIntentTemplate(R.id.layout_listview, onClickPendingIntent);

				// Pushes the layout first and then notifies the list, so the factory's
				// onDataSetChanged runs against the new adapter.
				appWidgetManager.updateAppWidget(appWidgetId, views);
				appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.layout_listview);
			}
		}
	}


	/**
	 * Loads one day's events and returns two lists: index 0 holds the all-day events that pass the
	 * end-day check, and index 1 holds every timed event. It mutates cal, which callers must allow
	 * for.
	 */
	private static ArrayList<ArrayList<EventItem>> initEventItems(Context ctx, Calendar cal) throws JSONException {

		// Seconds and milliseconds are left unchanged, so the window starts at the current second
		// value within midnight, not at exact midnight.
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);

		ArrayList<EventItem> myEvent = new ArrayList<EventItem>();
		ArrayList<EventItem> allDay = new ArrayList<EventItem>();

		Calendar endCal = Calendar.getInstance();
		endCal.setTimeInMillis(cal.getTimeInMillis());
		// The window is [cal, cal + 1 day), passed to CalendarAdaptor.readEventItems.
		endCal.add(Calendar.DATE, 1);

		/** read the event */
		ArrayList<EventItem> items = CalendarAdaptor.readEventItems(ctx, cal, endCal);

		Time time = new Time();
		time.setToNow();

		for (EventItem itemInfo : items) {

			// An all-day event is kept only if it ends on or after the day after cal. For cal =
			// day D, endCal = D+1, so an event ending on D+1 is kept and one ending on D is
			// dropped.
			if (itemInfo.isAllday()) {

				/* compare julian day */
				Calendar etimeCal = Calendar.getInstance();
				etimeCal.setTimeInMillis(itemInfo.getEndTimeInLong());

				int jdayCol = Time.getJulianDay(etimeCal.getTimeInMillis(), time.gmtoff);
				int jdayTime = Time.getJulianDay(endCal.getTimeInMillis(), time.gmtoff);

				// Both Julian days use the current time's gmtoff, so the comparison is by local
				// calendar day and not by millisecond.
				if (jdayCol >= jdayTime) {

					allDay.add(itemInfo);
				}
			} else
				myEvent.add(itemInfo);
		}
		ArrayList<ArrayList<EventItem>> rets = new ArrayList<ArrayList<EventItem>>();
		rets.add(allDay);
		rets.add(myEvent);
		return rets;
	}

}
