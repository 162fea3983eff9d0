/*
 * Builds and posts a system notification from a NotificationParams. Nothing is posted unless the
 * params pass their isOK check, which logs the first field that fails.
 */
package com.obrabex.apps.matrix.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

public class NotificationHelper {

	@SuppressWarnings("deprecation")
	public static void showNotification(Context context, NotificationParams params) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		if (params.isOK()) {
			builder.setContentTitle(params.title);
			builder.setContentText(params.text);
			builder.setTicker(params.ticker);
			builder.setSmallIcon(params.icon);
			builder.setAutoCancel(params.autoCancel);
			if (params.vibrateEnable) {
			    // The pattern waits 50 ms and then vibrates for 400 ms.
			    builder.setVibrate(new long[]{50,400});
			}
			
			if (params.soundResId > 0) {
		        // The sound is addressed as a resource of this app by its numeric id, so it plays
		        // only when soundResId is greater than 0.
		        Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + params.soundResId);
		        if (soundUri != null) {
		            builder.setSound(soundUri);
		        }
			}
			// Only the default lights are requested, so the explicit sound and vibration set above
			// are kept.
			builder.setDefaults(Notification.DEFAULT_LIGHTS);
			if (params.intent != null) {
				// FLAG_CANCEL_CURRENT with request code 0 cancels any matching earlier pending
				// intent and replaces it with one that carries the current extras.
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, params.intent, PendingIntent.FLAG_CANCEL_CURRENT);
				builder.setContentIntent(pendingIntent);
			}
			
			Notification notification = builder.build();
			
			NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Posting again with the same id replaces the notification already shown under that
			// id.
			notificationManager.notify(params.id, notification);
		}
	}
	
}
