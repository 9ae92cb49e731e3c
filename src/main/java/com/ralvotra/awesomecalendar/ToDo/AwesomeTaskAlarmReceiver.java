/*
 * Turns a task alarm broadcast into a status-bar notification when the "noti" preference is on.
 * The title and content come from the intent's "title" and "content" extras. Tapping the
 * notification opens SplashActivity with extras that point it at the task given by the "id" extra.
 */
package com.ralvotra.awesomecalendar.ToDo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import com.ralvotra.awesomecalendar.Common.Common;
import com.ralvotra.awesomecalendar.R;
import com.ralvotra.awesomecalendar.SplashActivity;
import com.ralvotra.awesomecalendar.Utils.AwesomePreference;

public class AwesomeTaskAlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		
		boolean notiEnabled = AwesomePreference.getInstance(context).getBooleanPreference("noti");
		
		if (notiEnabled) {
			String taskId = intent.getStringExtra("id");
			String title = intent.getStringExtra("title");
			String contentText = intent.getStringExtra("content");
			
			Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			
			Intent sendIntent = new Intent(context, SplashActivity.class);
			sendIntent.putExtra("widget", Common.NOTI_TODOVIEW);
			sendIntent.putExtra("id", taskId);
			sendIntent.putExtra("task", Common.ITEM_TASK);
			sendIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			// PendingIntent matching ignores extras but compares data, so putting this intent's
			// own URI form in its data gives each task a distinct PendingIntent instead of one
			// shared one with request code 0 and stale extras.
			sendIntent.setData(Uri.parse(sendIntent.toUri(Intent.URI_INTENT_SCHEME)));

			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, sendIntent, 0);
			
			Notification.Builder builder = new Notification.Builder(context)
									    .setSmallIcon(R.drawable.ic_stat_notify)
									    .setContentTitle(title)
									    .setContentText(contentText)
									    .setContentIntent(pendingIntent)
									    .setWhen(System.currentTimeMillis())
									    .setSound(soundUri)
									    .setAutoCancel(true)
									    .setLargeIcon(BitmapFactory.decodeResource(
									    		context.getResources(), R.drawable.ic_stat_notify));
			Notification noti;
			// Notification.Builder.build() exists from API 16; older levels only offer
			// getNotification().
			if (Build.VERSION.SDK_INT >= 16) {
				noti = builder.build();
			} else {
				noti = builder.getNotification();
			}

			NotificationManager notificationManager =
				    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// The notification ID is the content text's hash, so alarms with identical content
			// replace each other's notification, and a null content shows nothing.
			if (contentText != null) {
				notificationManager.notify(contentText.hashCode(), noti);
			}
		}
	}

}
