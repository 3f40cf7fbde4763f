package com.cn.solvetec.mobileplatform.update;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.cn.solvetec.mobileplatform.R;
import com.cn.solvetec.mobileplatform.application.SolvetecAnhuiApplication;

/**
 * Base of the app's services: each one is kept in the Application's list while it runs, so that
 * leaving the mobile bank stops them all.
 */
public class SolvetecBaseService extends Service {

	private static final String CHANNEL_ID = "update";

	@Override
	public void onCreate() {
		super.onCreate();
		SolvetecAnhuiApplication.getInstance2().addService(this);
	}

	@Override
	public void onDestroy() {
		SolvetecAnhuiApplication.getInstance2().removeService(this);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * The channel of the update and download notifications (Android 8 on posts none without one).
	 */
	protected String notificationChannel() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
					new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
		}
		return CHANNEL_ID;
	}
}
