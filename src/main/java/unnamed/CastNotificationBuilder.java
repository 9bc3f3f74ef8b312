/*
 * Builds the ongoing notification shown while the Cast remote display service runs, with
 * tap-to-open, disconnect and randomness-toggle actions. The result is wrapped in the
 * NotificationSettings object that CastRemoteDisplayLocalService takes.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.NotificationCompat;

import com.obdaren.R;
import com.google.android.gms.cast.CastRemoteDisplayLocalService;

public final class CastNotificationBuilder {
	public static CastRemoteDisplayLocalService.NotificationSettings buildNotification(Context context, String routeName, boolean randomMode) {
		//Get the applications default activity from string resources
		Class<?> startActivityClass;
		try {
			// The launch activity's class name comes from a string resource and is resolved by
			// reflection; any failure becomes a RuntimeException.
			startActivityClass = Class.forName(context.getString(R.string.start_class));
		}catch (Exception ignored){
			throw new RuntimeException("can has no class");
		}

		Intent notificationIntent = new Intent(context, startActivityClass);
		// CLEAR_TOP with SINGLE_TOP brings an existing instance forward instead of stacking a new
		// one.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

		Intent stopIntent = new Intent("com.dalrevio.google.chromecast.CastService.action.stop");
		// setPackage limits the broadcast to receivers inside this app.
		stopIntent.setPackage(context.getPackageName());
		PendingIntent stopPendingIntent = PendingIntent.getBroadcast(context, 0, stopIntent, 0);

		Intent randomIntent = new Intent("com.dalrevio.google.chromecast.CastService.action.togglerandomness");
		randomIntent.setPackage(context.getPackageName());
		PendingIntent randomPendingIntent = PendingIntent.getBroadcast(context, 0, randomIntent, 0);


		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setOngoing(true);
		// Local-only keeps the notification from being bridged to other devices such as wearables.
		builder.setLocalOnly(true);
		builder.setPriority(NotificationCompat.PRIORITY_MAX);
		builder.setContentTitle(context.getString(R.string.app_name));
		builder.setContentText(context.getString(R.string.cast_connected_to, routeName));
		builder.addAction(R.drawable.ic_cast_close, context.getString(R.string.cast_disconnect), stopPendingIntent);
		// Both buttons send the same toggle broadcast; randomMode only picks the label and icon
		// shown.
		if (randomMode) {
			builder.addAction(R.drawable.ic_cast_random, context.getString(R.string.cast_go_random), randomPendingIntent);
		} else {
			builder.addAction(R.drawable.ic_cast_stop, context.getString(R.string.cast_stop_random), randomPendingIntent);
		}
		builder.setContentIntent(pendingIntent);
		builder.setSmallIcon(R.drawable.ic_action_radar);


		return new CastRemoteDisplayLocalService.NotificationSettings.Builder().setNotification(builder.build()).build();
	}
}
