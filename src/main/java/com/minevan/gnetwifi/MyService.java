/*
 * A start command puts the service in the foreground with a notification that opens MainActivity,
 * and onDestroy takes that notification down. The running flag makes repeated start commands post
 * only once and lets onDestroy stop only after a successful start.
 */
package com.minevan.gnetwifi;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

public class MyService extends Service {
	@Override
	public void onDestroy() {
		stopForegroundNotification();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startForegroundNotification();
		// NOT_STICKY: if the system kills the service, it is not restarted until a new start
		// command arrives.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private boolean running = false;

	private void startForegroundNotification() {
		if (!running) {
			running = true;
			NotificationCompat.Builder builder;
			try {
				// The background-location wording reflects MainActivity.backgroundLocationAllowed
				// at the first successful start, since later start commands do not rebuild it.
				builder = new NotificationCompat.Builder(this)
						.setSmallIcon(R.drawable.ic_stat_notification)
						.setContentTitle(MainActivity.appName)
						.setContentText(MainActivity.appName + " is logging...\nBackground location is" + (MainActivity.backgroundLocationAllowed ? "" : " not") + " allowed.")
						.setChannelId(MainActivity.appName);
				Intent notificationIntent = new Intent(this, MainActivity.class);
				// Brings an existing MainActivity to the front instead of stacking a new copy.
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
				builder.setContentIntent(pendingIntent);

				startForeground(1007, builder.build());
			} catch (Exception e) {
				// not in the foreground: the next start command tries again
				running = false;
			}
		}
	}
	private void stopForegroundNotification() {
		if (running) {
			running = false;
			stopForeground(true);
		}
	}
}
