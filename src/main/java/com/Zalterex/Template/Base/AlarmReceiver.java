/*
 * Turns a fired alarm's broadcast into a notification. The message text and the id come from the
 * intent extras. The id serves both as the PendingIntent request code and as the notification id.
 * Touching the notification opens UnityPlayerNativeActivity and removes it.
 */
package com.Zalterex.Template.Base;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver
{
	// the alarm set by SendNotification fired: post its notification
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String message = intent.getStringExtra("alarm_message");
		// If the extra is missing, the id defaults to 0, so such alarms all share one notification
		// slot.
		int idNotification = intent.getIntExtra("idNotification", 0);
		
		// touching the notification opens the game
		Intent gameIntent = new Intent(context, UnityPlayerNativeActivity.class);
		// The request code is the notification id, so each id gets its own PendingIntent even
		// though every gameIntent is equal.
		PendingIntent contentIntent = PendingIntent.getActivity(context, idNotification, gameIntent, 0);
		
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(android.R.drawable.sym_def_app_icon)
				.setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
				.setContentText(message)
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.build();
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting again with an id already shown replaces that notification instead of adding
		// another.
		mNotificationManager.notify(idNotification, notification);
	}
}
