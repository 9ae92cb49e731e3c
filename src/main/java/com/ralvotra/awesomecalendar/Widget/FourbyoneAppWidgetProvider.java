/*
 * Shows one day's calendar events on a home-screen widget, five at a time as drawn circles, with
 * arrows that page through the events and then on to the next or previous day. All state is static
 * and shared: the shown day, the event list, the page index and the focused event. Broadcasts
 * reach onReceive, which changes that state and calls onUpdate. onUpdate loads events if the list
 * is empty and starts UpdateService, which rebuilds every widget instance from the shared state.
 * Tapping an unfocused circle moves the focus to it; tapping the focused one opens
 * MonthlyCalendarActivity.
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
import android.net.Uri;
import android.os.IBinder;
import android.text.format.Time;
import android.util.Log;
import android.widget.RemoteViews;

import com.ralvotra.awesomecalendar.Common.Common;
import com.ralvotra.awesomecalendar.Component.CalendarAdaptor;
import com.ralvotra.awesomecalendar.Component.EventItem;
import com.ralvotra.awesomecalendar.MonthlyCalendarActivity;
import com.ralvotra.awesomecalendar.R;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;

public class FourbyoneAppWidgetProvider extends AppWidgetProvider {
    /**
     * Zero-based page into items, five entries per page: page p covers indices p*5 to p*5+4.
     */
    private static int currentPage = 0;
    /**
     * The day being shown; PREV and NEXT move it and a refresh resets it to now, while
     * initEventItems and updateWidgetUI zero its hour and minute.
     */
    private static Calendar cal = Calendar.getInstance();
    /**
     * Events for the day in cal, all-day ones first; it is static so UpdateService renders the
     * same list that onReceive pages through.
     */
    private static ArrayList<EventItem> items = new ArrayList<EventItem>();
    /**
     * The event whose title, time and location fill the text area; null means the first item of
     * the current page is focused at the next render.
     */
    private static EventItem focusedItems;

    /**
     * Explicitly enables this provider component, without killing the app, then calls
     * CalendarAdaptor.getCalendars before any update.
     */
    @Override
    public void onEnabled(Context context) {
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(
                new ComponentName(context.getPackageName(), getClass().getName()),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
        CalendarAdaptor.getCalendars(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass runs first, so a standard update broadcast already reaches onUpdate
        // through it before the branch below resets the state.
        super.onReceive(context, intent);

        Log.e("TAG", "On receive Four by one " + intent.getAction());
        String action = intent.getAction();

        // Sent by tapping an unfocused circle; count is its slot 0 to 4 on the current page, e.g.
        // page 1, slot 2 gives index 7, and an index past the list end leaves the focus unchanged.
        if (action.equals("WIDGET_ONE")) {
            int count = intent.getIntExtra("count", 0);
            if ((items.size() > (currentPage * 5) + count)) {
                focusedItems = items.get((currentPage * 5) + count);
            }
            // Redraws every instance of this widget, not only the one that was tapped.
            ComponentName thisWidget = new ComponentName(context, FourbyoneAppWidgetProvider.class);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            onUpdate(context, appWidgetManager, appWidgetIds);
        } else if (action.equalsIgnoreCase("android.intent.action.TIME_SET") ||
                action.equalsIgnoreCase(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
            // A clock change or update broadcast goes back to today, page 0, and reloads the
            // events.
            focusedItems = null;
            currentPage = 0;
            cal = Calendar.getInstance();
            getEventItems(context);
            Log.d("TAG", "Refresh 4by1");
            ComponentName thisWidget = new ComponentName(context, FourbyoneAppWidgetProvider.class);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            onUpdate(context, appWidgetManager, appWidgetIds);
        } else if (action.equals("PREV")) {
            focusedItems = null;
            // On the first page, step back a day and land on that day's last page: 12 items give
            // (12 - 1) / 5 = 2, showing items 10 and 11.
            if (currentPage == 0) {
                cal.add(Calendar.DAY_OF_MONTH, -1);
                getEventItems(context);
                currentPage = ((items.size() - 1) / 5);
                if (currentPage < 0) {
                    currentPage = 0;
                }
            } else {
                currentPage--;
            }
            ComponentName thisWidget = new ComponentName(context, FourbyoneAppWidgetProvider.class);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            onUpdate(context, appWidgetManager, appWidgetIds);
        } else if (action.equals("NEXT")) {
            focusedItems = null;
            // Moves to the next day only when no items lie beyond this page: 10 items on page 1
            // give 10 <= 10, so the day changes, while 7 items on page 0 give 7 > 5, so the page
            // goes to 1.
            if (items.size() <= (currentPage + 1) * 5) {
                cal.add(Calendar.DAY_OF_MONTH, 1);
                getEventItems(context);
                currentPage = 0;
            } else {
                currentPage++;
            }
            ComponentName thisWidget = new ComponentName(context, FourbyoneAppWidgetProvider.class);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            onUpdate(context, appWidgetManager, appWidgetIds);
        }
    }

    /**
     * An empty list is reloaded here, so a day with no events queries the calendar on each update;
     * drawing is left to UpdateService.
     */
    @Override
    public void onUpdate(Context context,
                         AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        if (items.size() == 0) {
            getEventItems(context);
        }
        Intent intent = new Intent(context, UpdateService.class);
        intent.putExtra("appWidgetIds", appWidgetIds);
        context.startService(intent);
    }

    /**
     * Replaces the contents of the shared static list in place, so UpdateService sees the new
     * day's events; if the query throws, two empty lists stand in and the list ends up empty.
     */
    public void getEventItems(Context context) {
        ArrayList<ArrayList<EventItem>> result = null;
        try {
            result = initEventItems(context, cal);
        } catch (JSONException e) {
            result = new ArrayList<ArrayList<EventItem>>();
            result.add(new ArrayList<EventItem>());
            result.add(new ArrayList<EventItem>());
            e.printStackTrace();
        }
        ArrayList<EventItem> alldayItems = result.get(0);
        ArrayList<EventItem> eventItems = result.get(1);
        // All-day events go first so they take the leading slots of page 0.
        alldayItems.addAll(eventItems);
        // Removing the list from itself empties it before the refill.
        items.removeAll(items);
        items.addAll(alldayItems);
    }

    /**
     * Queries the window from the day's midnight to the next one and splits the results into
     * all-day and timed lists, returned in that order. Setting the hour and minute mutates the
     * Calendar it is given, which is the shared cal. The local items list hides the static field.
     */
    private ArrayList<ArrayList<EventItem>> initEventItems(final Context ctx, final Calendar cal) throws JSONException {
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        ArrayList<EventItem> myEvent = new ArrayList<EventItem>();
        ArrayList<EventItem> allDay = new ArrayList<EventItem>();
        Calendar end = Calendar.getInstance();
        // The end is a copy of the start moved one day forward, so the start stays unchanged.
        end.setTimeInMillis(cal.getTimeInMillis());
        end.add(Calendar.DAY_OF_MONTH, 1);
        ArrayList<EventItem> items = CalendarAdaptor.readEventItems(ctx,
                cal,
                end);
        // The current time's GMT offset is used only to turn instants into Julian days for the
        // all-day test.
        Time time = new Time();
        time.setToNow();

        for (EventItem item : items) {
            // An all-day event ending on day N, when the window ends on day N + 1, gives N < N + 1
            // and is left out.
            if (item.isAllday()) {
                Calendar endCalendar = Calendar.getInstance();
                endCalendar.setTimeInMillis(item.getEndTimeInLong());
                // Keep all-day events only if they last until the end of the shown day
                if (Time.getJulianDay(endCalendar.getTimeInMillis(), time.gmtoff) >= Time.getJulianDay(end.getTimeInMillis(), time.gmtoff))
                    allDay.add(item);
            } else {
                myEvent.add(item);
            }
        }

        ArrayList<ArrayList<EventItem>> result = new ArrayList<ArrayList<EventItem>>();
        result.add(allDay);
        result.add(myEvent);
        return result;
    }

    /**
     * Builds the RemoteViews from the shared static state; the whole render runs inside
     * onStartCommand.
     */
    public static class UpdateService extends Service {

        public int onStartCommand(Intent intent, int flags, int startId) {
            updateWidgetUI(this);
            return super.onStartCommand(intent, flags, startId);
        }

        @Override
        public IBinder onBind(Intent intent) {
            // Returning null means the service can only be started, not bound.
            return null;
        }

        /**
         * Finds the ids of every instance itself, so all of them are redrawn together.
         */
        public void updateWidgetUI(Context context) {
            ComponentName thisWidget = new ComponentName(context, FourbyoneAppWidgetProvider.class);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            updateWidgetUI(context, appWidgetManager, appWidgetIds);
        }

        public void updateWidgetUI(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            for (int appWidgetId : appWidgetIds) {
                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_4by1);
                Intent prev = new Intent(context, FourbyoneAppWidgetProvider.class);
                prev.setAction("PREV");
                // Putting the intent's own URI in its data makes intents that differ only in
                // action or extras distinct to PendingIntent, so request code 0 can be shared
                // without one overwriting another.
                prev.setData(Uri.parse(prev.toUri(Intent.URI_INTENT_SCHEME)));
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, prev, PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.arrow_left, pendingIntent);
                Intent next = new Intent(context, FourbyoneAppWidgetProvider.class);
                next.setAction("NEXT");
                next.setData(Uri.parse(next.toUri(Intent.URI_INTENT_SCHEME)));
                pendingIntent = PendingIntent.getBroadcast(context, 0, next, PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.arrow_right, pendingIntent);

                ArrayList<EventItem> currentItems = new ArrayList<EventItem>();
                // Takes the items from the first one of the current page to the end, e.g. page 1
                // of 8 items leaves 3.
                currentItems.addAll(items.subList(currentPage * 5, items.size()));
                int count = currentItems.size();
                if (count > 5) {
                    count = 5;
                }
                // The inner layout is looked up by name from the item count: 0 items give
                // widget_4by1_item1 and 5 give widget_4by1_item6.
                String itemIdString = "widget_4by1_item" + (count + 1);
                int id = context.getResources().getIdentifier(itemIdString, "layout", context.getPackageName());
                RemoteViews eventView = new RemoteViews(context.getPackageName(), id);
                Intent event = new Intent(context, MonthlyCalendarActivity.class);
                event.putExtra("year", cal.get(Calendar.YEAR));
                event.putExtra("month", cal.get(Calendar.MONTH));
                event.putExtra("day", cal.get(Calendar.DATE));
                // The plus button opens the activity on the shown date, tagged as an add-event
                // request.
                event.putExtra("widget", Common.WIDGET_ADDEVENT);
                event.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                event.setData(Uri.parse(event.toUri(Intent.URI_INTENT_SCHEME)));
                pendingIntent = PendingIntent.getActivity(context, 0, event, 0);
                eventView.setOnClickPendingIntent(R.id.event_item_plus, pendingIntent);
                for (int i = 0; i < count; i++) {
                    // Without a focus the first item of the page is focused; with zero items the
                    // loop does not run and focus stays null, giving "No Event".
                    if (focusedItems == null) {
                        focusedItems = currentItems.get(0);
                    }
                    itemIdString = "event_item" + (i + 1);
                    id = context.getResources().getIdentifier(itemIdString, "id", context.getPackageName());
                    boolean isFocused = false;
                    // Focus is matched by event id, so it follows the event rather than the slot.
                    if (focusedItems.getId() == currentItems.get(i).getId()) {
                        isFocused = true;
                    }
                    // Render the event circle into a bitmap for the RemoteViews
                    CircleEventView view = new CircleEventView(context);
                    view.setInit(currentItems.get(i), isFocused);
                    // The custom circle view is laid out and drawn off screen into a 100 by 100
                    // bitmap, because RemoteViews can only show images, not custom view classes.
                    view.measure(100, 100);
                    view.layout(0, 0, 100, 100);
                    view.setPadding(0, 0, 0, 0);
                    Bitmap b = null;
                    b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
                    view.draw(new Canvas(b));
                    eventView.setImageViewBitmap(id, b);
                    if (!isFocused) {
                        // Each slot's intent differs only in its count extra, and the data URI set
                        // below keeps the five PendingIntents apart.
                        Intent day = new Intent(context, FourbyoneAppWidgetProvider.class);
                        day.setAction("WIDGET_ONE");
                        day.putExtra("count", i);
                        day.setData(Uri.parse(day.toUri(Intent.URI_INTENT_SCHEME)));
                        pendingIntent = PendingIntent.getBroadcast(context, 0, day, PendingIntent.FLAG_UPDATE_CURRENT);
                        eventView.setOnClickPendingIntent(id, pendingIntent);
                    } else {
                        // Tapping the focused circle opens that event's details in the activity,
                        // passing its ids, start and end times and the shown date.
                        Intent day = new Intent(context, MonthlyCalendarActivity.class);
                        day.putExtra("widget", Common.WIDGET_EVENTVIEW);
                        day.putExtra("_id", focusedItems.getId());
                        day.putExtra("event_id", focusedItems.getEventId());
                        day.putExtra("dtstart", focusedItems.getStartTimeInLong());
                        day.putExtra("dtend", focusedItems.getEndTimeInLong());
                        day.putExtra("year", cal.get(Calendar.YEAR));
                        day.putExtra("month", cal.get(Calendar.MONTH));
                        day.putExtra("date", cal.get(Calendar.DATE));
                        day.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        day.setData(Uri.parse(day.toUri(Intent.URI_INTENT_SCHEME)));
                        pendingIntent = PendingIntent.getActivity(context, 0, day, 0);
                        eventView.setOnClickPendingIntent(id, pendingIntent);
                    }
                }
                if (focusedItems != null) {
                    String time = Common.getEventTimeForAwesome(getApplicationContext(),
                            focusedItems.getStartTimeInLong(), focusedItems.getEndTimeInLong(),
                            focusedItems.isAllday());
                    views.setTextViewText(R.id.event_title, focusedItems.getTitle());
                    // The time goes on the first line and the location on the second, with an
                    // empty string when there is no location.
                    views.setTextViewText(R.id.event_location, time + " \n" + (focusedItems.getLocation() == null ? "" : focusedItems.getLocation()));
                } else {
                    views.setTextViewText(R.id.event_title, "No Event");
                    views.setTextViewText(R.id.event_location, "");
                }

                // Tapping the day number opens the activity's day view on the shown date.
                Intent day = new Intent(context, MonthlyCalendarActivity.class);
                day.putExtra("year", cal.get(Calendar.YEAR));
                day.putExtra("month", cal.get(Calendar.MONTH));
                day.putExtra("date", cal.get(Calendar.DATE));
                day.putExtra("widget", Common.WIDGET_DAYVIEW);
                day.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                day.setData(Uri.parse(day.toUri(Intent.URI_INTENT_SCHEME)));
                pendingIntent = PendingIntent.getActivity(context, 0, day, 0);
                views.setOnClickPendingIntent(R.id.day, pendingIntent);
                views.setTextViewText(R.id.day, cal.get(Calendar.DAY_OF_MONTH) + "");
                views.setTextViewText(R.id.month, Common.getShortMonthsString(cal.get(Calendar.MONTH)));
                views.setTextViewText(R.id.dayofweek, Common.getShortDayOfWeekString(cal.get(Calendar.DAY_OF_WEEK)));
                // Clearing the container first keeps repeated updates from stacking inner layouts
                // on top of each other.
                views.removeAllViews(R.id.event_timezone);
                views.addView(R.id.event_timezone, eventView);
                // Tell the widget manager
                appWidgetManager.updateAppWidget(appWidgetId, views);
            }
        }
    }
}
