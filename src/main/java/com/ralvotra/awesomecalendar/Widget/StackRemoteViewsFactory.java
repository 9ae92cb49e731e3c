/*
 * Supplies the rows of the widget's event list. onDataSetChanged copies the provider's static
 * curCalendar, loads that day's events and replaces the static items list. getCount and getViewAt
 * then render each event with its time, location and colour circle, and attach the extras that the
 * provider's CLICK_ACTION handler forwards to MonthlyCalendarActivity.
 */
package com.ralvotra.awesomecalendar.Widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.ralvotra.awesomecalendar.Common.Common;
import com.ralvotra.awesomecalendar.Component.CalendarAdaptor;
import com.ralvotra.awesomecalendar.Component.EventItem;
import com.ralvotra.awesomecalendar.R;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;

class StackRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
	/**
	 * Static, so every factory instance shares and overwrites the same list. It is replaced under
	 * its own lock in onDataSetChanged.
	 */
	private static ArrayList<EventItem> items = new ArrayList<EventItem>();
	private Context mContext;
	private int mAppWidgetId;
	/**
	 * Snapshot of FourbytwoAppWidgetProvider.curCalendar taken on each data refresh. It supplies
	 * the year, month and date put into row clicks.
	 */
	private Calendar curCalendar = Calendar.getInstance();
	private Intent curIntent;

	public StackRemoteViewsFactory(Context context, Intent intent) {
		mContext = context;
		mAppWidgetId = intent.getIntExtra(
				AppWidgetManager.EXTRA_APPWIDGET_ID,
				AppWidgetManager.INVALID_APPWIDGET_ID);
		curIntent = intent;
	}

	@Override
	public void onCreate() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public RemoteViews getViewAt(int position) {


		// Guards against a position past the end, which returns null instead of throwing.
		if (items.size() <= position)
			return null;


		String title = items.get(position).getTitle();
		String time_info = Common.getEventTimeForAwesome(mContext, items.get(position).getStartTimeInLong(), items.get(position).getEndTimeInLong(), items.get(position).isAllday());
		String location = "";
		String location_info = items.get(position).getLocation();
		if (location_info == null || location_info.length() == 0)
			location = "";
		else {
			location = "at " + location_info;
		}
		// With no location this yields the time text plus a trailing space, for example "10:00 ".
		String full_info = time_info + " " + location;

		RemoteViews rv = new RemoteViews(mContext.getPackageName(),
				R.layout.add_event);
		rv.setTextViewText(R.id.widget_event_title, title);
		rv.setTextViewText(R.id.widget_event_info, full_info);


		// The circle is rendered to a 30x30 bitmap, because a RemoteViews row can hold an image
		// but not a custom view.
		CircleView circle = new CircleView(mContext);
		circle.setInitCircle(items.get(position));

		circle.measure(30, 30);
		circle.layout(0, 0, 30, 30);
		circle.setPadding(0, 0, 0, 0);

		Bitmap bitmap = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		circle.draw(canvas);

		rv.setImageViewBitmap(R.id.widget_event_circle, bitmap);

		// These extras are merged into the provider's CLICK_ACTION template. Their keys must match
		// those read in FourbytwoAppWidgetProvider.onReceive.
		Intent fillInIntent = new Intent();
		Bundle extras = new Bundle();

		extras.putLong("_id", items.get(position).getId());
		extras.putLong("event_id", items.get(position).getEventId());
		extras.putLong("dtstart", items.get(position).getStartTimeInLong());
		extras.putLong("dtend", items.get(position).getEndTimeInLong());
		extras.putInt("year", curCalendar.get(Calendar.YEAR));
		extras.putInt("month", curCalendar.get(Calendar.MONTH));
		extras.putInt("date", curCalendar.get(Calendar.DATE));


		fillInIntent.putExtras(extras);


		rv.setOnClickFillInIntent(R.id.widget_event, fillInIntent);


		return rv;
	}

	@Override
	public RemoteViews getLoadingView() {

		// Returning null lets the framework show its default loading view.
		return null;
	}

	@Override
	public int getViewTypeCount() {

		return 1;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public void onDataSetChanged() {
		// Copies the provider's static date at refresh time, so a DAY_SELECT tap is reflected once
		// the provider notifies this list.
		curCalendar.setTimeInMillis(FourbytwoAppWidgetProvider.curCalendar.getTimeInMillis());
		ArrayList<ArrayList<EventItem>> items = null;

		try {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(curCalendar.getTimeInMillis());
			// A copy is passed because initEventItems changes the hour and minute of its argument.
			items = initEventItems(mContext, cal);
			Log.e("TAG", "curCalendar " + curCalendar.get(Calendar.DATE));
		} catch (JSONException e) {

			items = new ArrayList<ArrayList<EventItem>>();
			items.add(new ArrayList<EventItem>());
			items.add(new ArrayList<EventItem>());
			e.printStackTrace();
		}


		ArrayList<EventItem> alldayItems = items.get(0);
		ArrayList<EventItem> eventItems = items.get(1);

		// The merged order is all-day events first, then timed events, which is also the display
		// order.
		alldayItems.addAll(eventItems);

		/*
		 * Refresh the cached data.
		 */

		synchronized (StackRemoteViewsFactory.items) {
			// Clearing and refilling under the lock replaces the list contents in one step for
			// other users of the same lock.
			StackRemoteViewsFactory.items.clear();
			StackRemoteViewsFactory.items.addAll(alldayItems);
		}
	}


	/**
	 * Uses the same filtering as FourbytwoAppWidgetProvider.initEventItems, so the list and the
	 * strip agree on which events belong to a day. Index 0 holds all-day events ending on or after
	 * the next day, and index 1 holds all timed events.
	 */
	private static ArrayList<ArrayList<EventItem>> initEventItems(Context ctx, Calendar cal) throws JSONException {

		// Only the hour and minute are zeroed, so the one-day window read below starts at that
		// adjusted time.
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);

		ArrayList<EventItem> myEvent = new ArrayList<EventItem>();
		ArrayList<EventItem> allDay = new ArrayList<EventItem>();

		Calendar endCal = Calendar.getInstance();
		endCal.setTimeInMillis(cal.getTimeInMillis());
		endCal.add(Calendar.DATE, 1);

		/** read the event */
		ArrayList<EventItem> items = CalendarAdaptor.readEventItems(ctx, cal, endCal);


		Time time = new Time();
		time.setToNow();

		for (EventItem itemInfo : items) {

			if (itemInfo.isAllday()) {

				/* compare julian day */
				Calendar etimeCal = Calendar.getInstance();
				etimeCal.setTimeInMillis(itemInfo.getEndTimeInLong());

				int jdayCol = Time.getJulianDay(etimeCal.getTimeInMillis(), time.gmtoff);
				int jdayTime = Time.getJulianDay(endCal.getTimeInMillis(), time.gmtoff);


				// Compares local Julian days using the current gmtoff. For cal = day D, an all-day
				// event ending on D+1 passes, and one ending on D does not.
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
