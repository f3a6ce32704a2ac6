package com.garbevan.scanword;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

/**
 * The application. It starts WorkManager on demand, as its Configuration.Provider.
 */
public class App extends Application implements Configuration.Provider {

	private static App instance;

	public static App getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		// The channel that PushWorker and Firebase post to must exist before anything posts.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(getString(R.string.default_notification_channel_id),
					getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
			getSystemService(NotificationManager.class).createNotificationChannel(channel);
		}
	}

	@NonNull
	@Override
	public Configuration getWorkManagerConfiguration() {
		return new Configuration.Builder().build();
	}

	/**
	 * Drops a view's background when its screen is destroyed.
	 */
	public void unloadBackground(View view) {
		if (view != null) {
			view.setBackground(null);
		}
	}
}
