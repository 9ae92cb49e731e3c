package com.ralvotra.awesomecalendar.Setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralvotra.awesomecalendar.Component.CalendarAdaptor;
import com.ralvotra.awesomecalendar.Component.NoteItem;
import com.ralvotra.awesomecalendar.Note.NoteManagement;
import com.ralvotra.awesomecalendar.SplashActivity;
import com.ralvotra.awesomecalendar.ToDo.TaskManagement;
import com.ralvotra.awesomecalendar.Utils.AwesomePreference;

import java.util.Calendar;
import java.util.List;

import org.json.JSONException;

/**
 * Receives "android.badge.action.UPDATE" (sent by the month screen on every resume) and hands the
 * launcher the number of today's events, notes and to-dos with "BADGE_COUNT_UPDATE", or 0 when the
 * badge setting is off.
 */
public class BadgeUpdateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		int count = 0;
		if (AwesomePreference.getInstance(context).getBooleanPreference("badge"))
			count = countTodayItems(context.getApplicationContext());

		Intent badge = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		badge.putExtra("badge_count", count);
		badge.putExtra("badge_count_package_name", context.getPackageName());
		badge.putExtra("badge_count_class_name", SplashActivity.class.getName());
		context.sendBroadcast(badge);
	}

	private int countTodayItems(Context ctx) {
		Calendar start = Calendar.getInstance();
		start.set(Calendar.HOUR_OF_DAY, 0);
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);
		Calendar end = (Calendar) start.clone();
		end.add(Calendar.DATE, 1);

		int count = 0;
		// getCalendars first, so events of hidden calendars are not counted.
		CalendarAdaptor.getCalendars(ctx);
		try {
			// readEventItems moves both Calendars, so it gets copies.
			count += CalendarAdaptor.readEventItems(ctx, (Calendar) start.clone(), (Calendar) end.clone()).size();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		NoteManagement noteManagement = NoteManagement.getInstance();
		if (noteManagement == null)
			noteManagement = new NoteManagement(ctx);
		List<NoteItem> notes = noteManagement.readNoteItem(start, end);
		if (notes != null)
			count += notes.size();

		count += TaskManagement.getInstance(ctx).readTask(start.getTimeInMillis(), end.getTimeInMillis()).size();
		return count;
	}
}
