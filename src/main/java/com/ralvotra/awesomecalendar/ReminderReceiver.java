/*
 * Turns Calendar provider reminder broadcasts into one status-bar notification. onReceive checks
 * the action and the "noti" preference. updateAlertNotification then reads every due alert row
 * that is scheduled or fired, and moves scheduled rows to fired, or declined ones to dismissed. It
 * counts the distinct events and picks one event to show. postNotification posts or cancels the
 * single notification under id 0, and makeNewAlertNotification builds it with a tap that opens
 * MonthlyCalendarActivity at that event. The methods share no fields; all state passes through
 * arguments and the provider rows.
 */
package com.ralvotra.awesomecalendar;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.CalendarAlerts;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Log;

import com.ralvotra.awesomecalendar.Common.Common;
import com.ralvotra.awesomecalendar.Utils.AwesomePreference;

import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Listens for alarm events from the Calendar provider.
 */
public class ReminderReceiver extends BroadcastReceiver {
	private static final boolean DEBUG = true;

	/**
	 * Column order here must match the ALERT_INDEX_* constants below; adding or moving a column
	 * shifts every cursor read in updateAlertNotification.
	 */
	private static final String[] ALERT_PROJECTION = new String[] { CalendarAlerts._ID, // 0
			CalendarAlerts.EVENT_ID, // 1
			CalendarAlerts.STATE, // 2
			CalendarAlerts.TITLE, // 3
			CalendarAlerts.EVENT_LOCATION, // 4
			CalendarAlerts.SELF_ATTENDEE_STATUS, // 5
			CalendarAlerts.ALL_DAY, // 6
			CalendarAlerts.ALARM_TIME, // 7
			CalendarAlerts.MINUTES, // 8
			CalendarAlerts.BEGIN, // 9
			CalendarAlerts.END, // 10
	};
	
	private static final int ALERT_INDEX_ID = 0;
	private static final int ALERT_INDEX_EVENT_ID = 1;
	private static final int ALERT_INDEX_STATE = 2;
	private static final int ALERT_INDEX_TITLE = 3;
	private static final int ALERT_INDEX_EVENT_LOCATION = 4;
	private static final int ALERT_INDEX_SELF_ATTENDEE_STATUS = 5;
	private static final int ALERT_INDEX_ALL_DAY = 6;
	private static final int ALERT_INDEX_ALARM_TIME = 7;
	private static final int ALERT_INDEX_MINUTES = 8;
	private static final int ALERT_INDEX_BEGIN = 9;
	private static final int ALERT_INDEX_END = 10;

	/**
	 * Extra keys put on the tap intent; whatever reads them must use the same strings to find the
	 * event and its time span.
	 */
	public static final String BUNDLE_KEY_EVENT_ID = "key_event_id";
	public static final String BUNDLE_KEY_START_MILLIS = "key_start_millis";
	public static final String BUNDLE_KEY_END_MILLIS = "key_end_millis";
	
	/**
	 * Ends with "<=" so the caller appends the current time in millis directly, meaning only
	 * alerts whose alarm time has already passed match; the two "?" placeholders take
	 * ACTIVE_ALERTS_SELECTION_ARGS in order.
	 */
	private static final String ACTIVE_ALERTS_SELECTION = "("
			+ CalendarAlerts.STATE + "=? OR " + CalendarAlerts.STATE + "=?) AND "
			+ CalendarAlerts.ALARM_TIME + "<=";

	/**
	 * Latest-starting events come first, with ties broken by latest end; the ranking in
	 * updateAlertNotification relies on this order.
	 */
	private static final String ACTIVE_ALERTS_SORT = 
			CalendarAlerts.BEGIN + " DESC, " + CalendarAlerts.END + " DESC";
	
	/**
	 * Bound in order to the two STATE placeholders, so rows still scheduled or already fired are
	 * returned and dismissed rows are left out.
	 */
	private static final String[] ACTIVE_ALERTS_SELECTION_ARGS = new String[] {
			Integer.toString(CalendarAlerts.STATE_FIRED),
			Integer.toString(CalendarAlerts.STATE_SCHEDULED) };
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Reacts only to provider reminder broadcasts, and only while the "noti" preference is on;
		// otherwise the shown notification is left as it is.
		if (action.equals(CalendarContract.ACTION_EVENT_REMINDER) && AwesomePreference.getInstance(context).getBooleanPreference("noti")) {
			updateAlertNotification(context);
		}
	}
	
	/**
	 * Returns false when no due alert exists, after clearing notification 0. Otherwise it updates
	 * the alert rows, hands the chosen event to postNotification and returns true.
	 */
	static boolean updateAlertNotification(Context context) {

        final ContentResolver resolver = context.getContentResolver();
	      final long currentTime = System.currentTimeMillis();
	      Cursor alertCursor = null;
	      
	      boolean doAlert = true;
	      boolean doPopup = false;
	      boolean foundAlert = false;
	      
	      if (!doAlert) {
	          // Use the NotificationManager to clear the notification.
	          NotificationManager nm = (NotificationManager) context
	                  .getSystemService(Context.NOTIFICATION_SERVICE);
	          nm.cancelAll();
	          foundAlert = true;
	      }
	      
	      else {
              alertCursor = resolver.query(
                      CalendarAlerts.CONTENT_URI,
                      ALERT_PROJECTION,
                      ACTIVE_ALERTS_SELECTION + currentTime,
                      ACTIVE_ALERTS_SELECTION_ARGS,
                      ACTIVE_ALERTS_SORT);
	          // A null cursor is treated like no rows: the notification is cancelled so a stale
	          // reminder does not stay on screen.
	          if (alertCursor == null || alertCursor.getCount() == 0) {
	              if (alertCursor != null) {
	                  alertCursor.close();
	              }
	              // Use the NotificationManager to clear the notification.
	              NotificationManager nm = (NotificationManager) context
	                      .getSystemService(Context.NOTIFICATION_SERVICE);
	              nm.cancel(0);
	              
	              foundAlert = false;
	          } else {
	              // The following variables are for creating a new notification,
	              // if needed.
	              long notificationEventId = 0;
	              long notificationEventStart = 0;
	              long notificationEventEnd = 0;
	              boolean notificationEventAllDay = true;
	              // Stays null until the first fired row is picked, and serves as the "nothing
	              // chosen yet" marker in the ranking below.
	              String notificationEventName = null;
	              String notificationEventLocation = null;
	              int numFired = 0;
	              int numReminders = 0;
	              
	              int notificationEventStatus = 0;
	              
	              // Maps event id to start time, but only the key matters here, so an event with
	              // several due alert rows counts once in numReminders.
	              HashMap<Long, Long> eventIds = new HashMap<Long, Long>();
	              try {
	                  while (alertCursor.moveToNext()) {
	                      // Get information from the cursor
	                      long alertId = alertCursor.getLong(ALERT_INDEX_ID);
	                      long eventId = alertCursor.getLong(ALERT_INDEX_EVENT_ID);
	                      String eventName = alertCursor.getString(ALERT_INDEX_TITLE);
	                      String location = alertCursor.getString(ALERT_INDEX_EVENT_LOCATION);
	                      int status = alertCursor.getInt(ALERT_INDEX_SELF_ATTENDEE_STATUS);
	                      boolean declined = status == Attendees.ATTENDEE_STATUS_DECLINED;
	                      long startMillis = alertCursor.getLong(ALERT_INDEX_BEGIN);
	                      long endMillis = alertCursor.getLong(ALERT_INDEX_END);
	                      Uri alertUri = ContentUris.withAppendedId(
	                              CalendarAlerts.CONTENT_URI, alertId);
	                      
	                      int alarmState = alertCursor.getInt(ALERT_INDEX_STATE);
	                      boolean allDay = alertCursor.getInt(ALERT_INDEX_ALL_DAY) != 0;
	                      
	                      ContentValues dismissValues = new ContentValues();
	                      int newState = -1;
	                      // A declined row is marked dismissed and is neither counted nor shown.
	                      // If every row is declined, numReminders stays 0 and postNotification
	                      // cancels the notification.
	                      if (declined) {
	                          newState = CalendarAlerts.STATE_DISMISSED;
	                      }
	                      else {
	                          // Count each event only once
	                          if (eventIds.put(Long.valueOf(eventId), Long.valueOf(startMillis)) == null) {
	                              numReminders++;
	                          }
	
	                          // A due alert that is still scheduled fires now: its state becomes
	                          // fired, RECEIVED_TIME is stamped, and numFired marks the update as
	                          // loud.
	                          if (alarmState == CalendarAlerts.STATE_SCHEDULED) {
	                              newState = CalendarAlerts.STATE_FIRED;
	                              ++numFired;
	                              dismissValues.put(CalendarAlerts.RECEIVED_TIME, currentTime);
	                          }
	                      }
	                      
	                      // If we have a new state, update the row
	                      if (newState != -1) {
	                          alarmState = newState;
	                          dismissValues.put(CalendarAlerts.STATE, newState);
	                      }
	                      
	                      // Every fired row, whether newly fired or fired earlier, gets
	                      // NOTIFY_TIME set to now on each pass.
	                      if (alarmState == CalendarAlerts.STATE_FIRED) {
	                          dismissValues.put(CalendarAlerts.NOTIFY_TIME, currentTime);
	                      }
	
	                      // Skips the provider write when nothing changed for the row.
	                      if (dismissValues.size() > 0) {
	                          resolver.update(alertUri, dismissValues, null, null);
	                      }
	
	                      if (alarmState == CalendarAlerts.STATE_FIRED) {
	
	                          // Rank the attendee status: accepted first, then tentative
	                          int eventStatus;
	                          // The values 2, 1 and 0 feed the comparison below. Declined rows
	                          // never reach here, and any other status ranks 0.
	                          switch(status) {
	                              case Attendees.ATTENDEE_STATUS_ACCEPTED:
	                                  eventStatus = 2;
	                                  break;
	                              case Attendees.ATTENDEE_STATUS_TENTATIVE:
	                                  eventStatus = 1;
	                                  break;
	                              default:
	                                  eventStatus = 0;
	                                  break;
	                          }
	
	                          // Rows arrive by start time descending, so a later row never starts
	                          // after the chosen one, and ciEarlier is false only on an equal
	                          // start. For example, if the chosen row is tentative at start S, an
	                          // accepted row also at S replaces it, but an accepted row starting
	                          // before S does not.
	                          boolean ciClean = notificationEventName == null;
	                          boolean ciEarlier = !ciClean &&
	                              notificationEventStart > startMillis;
	                          boolean ceNotHigher = !ciClean &&
	                              notificationEventStatus >= eventStatus;
	
	                          // Replace the chosen event only if this one is not earlier
	                          // and has a higher ranked status
	                          if (ciClean || (!ciEarlier && !ceNotHigher)) {
	                              notificationEventId = eventId;
	                              notificationEventName = eventName;
	                              notificationEventLocation = location;
	                              notificationEventStart = startMillis;
	                              notificationEventEnd = endMillis;
	                              notificationEventAllDay = allDay;
	                              notificationEventStatus = eventStatus;
	                          }
	                          
	                      }
	                  }
	              } finally {
	                  // Closing in finally releases the cursor even if a read or provider update
	                  // throws mid-loop.
	                  if (alertCursor != null) {
	                      alertCursor.close();
	                      alertCursor = null;
	                  }
	              }
	              
	              // The update is quiet when this pass fired nothing new, so a repeated broadcast
	              // refreshes the text without ticker or vibration.
	              boolean quietUpdate = numFired == 0;
	              boolean highPriority = numFired > 0 && doPopup;
	              
	              postNotification(
	                      context,
	                      null,
	                      notificationEventName,
	                      notificationEventLocation,
	                      numReminders,
	                      quietUpdate,
	                      highPriority,
	                      notificationEventStart,
	                      notificationEventEnd, 
	                      notificationEventAllDay, 
	                      notificationEventId);
	              
	              foundAlert = true;
	          }
	      }
	      
	      return foundAlert;
		}
	
	/**
	 * Posts under the fixed id 0, so each call replaces the previous reminder notification rather
	 * than adding another.
	 */
	private static void postNotification(Context context,
			SharedPreferences prefs, String eventName, String location,
			int numReminders, boolean quietUpdate, boolean highPriority,
			long startMillis, long endMillis, boolean allDay, long notificationEventId) {

		Log.d("touch", "###### creating new alarm notification, numReminders: "
				+ numReminders + (quietUpdate ? " QUIET" : " loud")
				+ (highPriority ? " high-priority" : ""));

		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Zero reminders, for example when every due alert was declined, removes the notification
		// instead of posting an empty one.
		if (numReminders == 0) {
			nm.cancel(0);
		} else {

			Notification notification = makeNewAlertNotification(context,
					eventName, location, numReminders, highPriority,
					startMillis, endMillis, allDay, notificationEventId);
			// Lights are added on every post, quiet or not; the ticker and vibration are added
			// only on a loud update.
			notification.defaults |= Notification.DEFAULT_LIGHTS;

			if (!quietUpdate) {

				// Generate a ticker message
				notification.tickerText = eventName;
				// The ticker reads "title - location" when a non-empty location exists, otherwise
				// just the title.
				if (!TextUtils.isEmpty(location)) {
					notification.tickerText += " - " + location;
				}

				boolean vibrate = true;
				boolean vibrateWhenSilent = false;

				if (vibrate) {
					AudioManager audioManager = (AudioManager) context
							.getSystemService(Context.AUDIO_SERVICE);
					boolean nowSilent = audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE;
					if (vibrate || (vibrateWhenSilent && nowSilent)) {
						notification.defaults |= Notification.DEFAULT_VIBRATE;
					}
				}
			}
			// Only reached when numReminders is above 0.
			nm.notify(0, notification);

		}
	}
	
	/**
	 * Builds the notification for the chosen event: its title, tap intent, optional full-screen
	 * intent and count. The content line holds the event time, an optional zone name, a tomorrow
	 * marker and the location.
	 */
	public static Notification makeNewAlertNotification(Context context,
			String eventName, String location, int numReminders,
			boolean highPriority, long startMillis, long endMillis,
			boolean allDay, long notificationEventId) {

		Resources res = context.getResources();

		Intent clickIntent = new Intent();
		clickIntent.setClass(context, MonthlyCalendarActivity.class);
		clickIntent.putExtra(BUNDLE_KEY_EVENT_ID, notificationEventId);
		clickIntent.putExtra(BUNDLE_KEY_START_MILLIS, startMillis);
		clickIntent.putExtra(BUNDLE_KEY_END_MILLIS, endMillis);
		// CLEAR_TOP brings back an existing MonthlyCalendarActivity in the task and closes
		// activities above it, rather than stacking a second one.
		clickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		

		// A null or empty title shows the no_title string, so the notification never has a blank
		// heading.
		if (eventName == null || eventName.length() == 0) {
			eventName = res.getString(R.string.no_title);
		}

		Notification.Builder builder = new Notification.Builder(context);
		builder.setContentTitle(eventName);
		builder.setSmallIcon(R.drawable.ic_stat_notify);
		builder.setAutoCancel(true);

		// Keyed by the event id and updated, so the tap opens the event this notification shows.
		PendingIntent pendingClickIntent = PendingIntent.getActivity(context,
				(int) notificationEventId, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pendingClickIntent);

		// The full-screen intent reuses the same pending intent, so it opens the same event as a
		// tap.
		if (highPriority) {
			builder.setFullScreenIntent(pendingClickIntent, true);
		}

		// A single reminder shows no count; two or more show the number of distinct events.
		if (numReminders > 1) {
			builder.setNumber(numReminders);
		}

		// Create the content text
		int dateTimeFlags = DateUtils.FORMAT_ABBREV_ALL;

		String tz = TimeZone.getDefault().getID();
		Time time = new Time(tz);
		time.setToNow();
		// Julian day numbers in the default zone let the code compare calendar days; an event
		// whose day is today plus one gets the tomorrow label below.
		int todayJulianDay = Time.getJulianDay(
				time.toMillis(false), time.gmtoff);
		time.set(startMillis);
		int eventJulianDay = Time.getJulianDay(
				time.toMillis(false), time.gmtoff);

		if (!allDay) {
			// Apply the other options only if its not an all-day event
			dateTimeFlags |= DateUtils.FORMAT_SHOW_TIME;

			if (DateFormat.is24HourFormat(context)) {
				dateTimeFlags |= DateUtils.FORMAT_24HOUR;
			}
		} else {
			// Apply the UTC timezone flag if its an all-day event
			dateTimeFlags |= DateUtils.FORMAT_UTC;
		}

		if (eventJulianDay > todayJulianDay + 1) {
			// If event is beyond tomorrow, show the date
			dateTimeFlags |= DateUtils.FORMAT_SHOW_DATE;
		}

		String startTimeString;

		startTimeString = Common.getEventTimeForAwesome(context, startMillis,
				endMillis, allDay);

		StringBuilder sb = new StringBuilder(startTimeString);

		// For timed events, appends the short display name of the default zone, using the DST flag
		// at the event start, so a start in daylight time gets the daylight name. All-day events
		// never get a zone name.
		if (!allDay && !tz.equals(Time.getCurrentTimezone())) {
			time.set(startMillis);
			boolean inDst = time.isDst != 0;
			sb.append(" ").append(
					TimeZone.getTimeZone(tz).getDisplayName(inDst, TimeZone.SHORT,
							Locale.getDefault()));
		}

		// An event on exactly the next day gets ", " and the tomorrow string; today and any later
		// day get no marker.
		if (eventJulianDay == todayJulianDay + 1) {
			sb.append(", ");
			sb.append(context
					.getString(R.string.tomorrow));
		}

		// The location is trimmed first, so one made only of spaces adds nothing to the text.
		if (location != null) {
			location = location.trim();
			if (!TextUtils.isEmpty(location)) {
				sb.append(", ").append(location);
			}
		}

		builder.setContentText(sb.toString());

		return builder.getNotification();
	}
}
