/*
 * Schedules timed notifications from broadcasts that carry a JSON parameter string, keyed by its
 * "url" value. The receiver registered in onCreate passes each payload to scheduleNotification,
 * which queues a ScheduledNotification on one Timer and records it in pendingTasks. When the timer
 * fires, showNotification removes the url from pendingTasks and posts a notification that opens
 * ValueAddedMainActivity with the url as "callbackUrl". The broadcast thread and the timer thread
 * both use pendingTasks, and each access locks the service instance.
 */
package com.cn.solvetec.mobileplatform.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.cn.solvetec.mobileplatform.R;
import com.cn.solvetec.mobileplatform.application.SolvetecAnhuiApplication;
import com.cn.solvetec.mobileplatform.util.JsonParamUtil;
import com.cn.solvetec.mobileplatform.moudel.business.ValueAddedMainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 显示notification的服务，需要有一组带时间的数据，组装一个json字符串，然后发送出来
 *
 */
public class NotificationService extends Service {

	/**
	 * Broadcast action the receiver listens for; the JSON payload travels in the extra named by
	 * paramJsonExtra.
	 */
	public static String seckillAction = "com.cn.solvetec.mobileplatform.service.miaosha";
	public static String paramJsonExtra = "com.cn.solvetec.mobileplatform.service.notificationParamJson";

	 private NotificationManager notificationManager;
	private NotificationReceiver receiver;
	Timer timer = new Timer();
	/**
	 * Maps each pending url to its ScheduledNotification, so at most one task is pending per url.
	 */
	private Map pendingTasks = new HashMap();

	/**
	 * Starts the service only when no running service with this class name is found.
	 */
	public static void startIfNotRunning(){
		Context context = SolvetecAnhuiApplication.c().getApplicationContext();
		if( !isServiceRunning(context))
		{
			launchService(context);
		}
	}

	/**
	 * Runs on the timer thread. A missing "name" falls back to the app name, and a missing "desc"
	 * falls back to an empty string.
	 */
	private void showNotification(int id, String paramJson){
		Map params = JsonParamUtil.parseJson(paramJson);
		String url = (String)params.get("url");

		String name = params.get("name") == null ? getString(R.string.app_name) : (String) params.get("name");
		String desc = params.get("desc") == null ? "" : (String)params.get("desc");

		// Uses the same monitor as scheduleNotification, so this removal does not race with a new
		// schedule for the url.
		synchronized (this) {
			pendingTasks.remove(url);
		}

		Intent targetIntent = new Intent(this, ValueAddedMainActivity.class);
		targetIntent.putExtra("callbackUrl", url);
		targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The notification id doubles as the request code, so each pending intent stays distinct;
		// FLAG_UPDATE_CURRENT refreshes the extras when an id is reused.
		PendingIntent contentIntent = PendingIntent.getActivity(this, id, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
		.a(R.mipmap.icon)
		.a(contentIntent)
		.a(name)
		.b(desc)
		.c(desc)
		.a(System.currentTimeMillis())
		.b(1);

		Notification notification = notificationBuilder.a();
		// The notification is dismissed once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		notificationManager.notify(id, notification);
	}

	private static void launchService(Context context) {
		context.startService(new Intent(context, NotificationService.class));
	}

	private synchronized void scheduleNotification(String paramJson){
		Map params = JsonParamUtil.parseJson(paramJson);
		String url = (String)params.get("url");
		ScheduledNotification notification = null;

		// A cancelled TimerTask cannot be scheduled again, so a fresh task is built. It keeps the
		// old id so the later notification replaces the earlier one: a url pending as id 3 is
		// rescheduled still as id 3.
		if(pendingTasks.containsKey(url))
		{
			ScheduledNotification old = (ScheduledNotification) pendingTasks.get(url);
			old.cancel();
			pendingTasks.remove(url);
			notification = new ScheduledNotification(old.getId(), paramJson);
		}
		else{
			notification = new ScheduledNotification(paramJson);
		}

  		// "time" is an absolute epoch time in milliseconds. A missing value becomes "0", which is
  		// always in the past, so nothing is scheduled.
  		String countTime = params.get("time") == null ? "0" : (String)params.get("time");
  		long time;
  		try {
  			time = Long.valueOf(countTime);
  		} catch (NumberFormatException e) {
  			return;
  		}
  		// A time 5000 ms ahead gives a delay of 5000. A past time gives a negative delay, and the
  		// task is neither scheduled nor stored.
  		long duration  = time - System.currentTimeMillis();
		if(duration >= 0){
			timer.schedule(notification, duration);
			pendingTasks.put(url, notification);
		}
	}

	/**
	 * Gathers the ids of pending tasks and picks the smallest free one; ids {0, 1, 3} yield 2. It
	 * runs from the ScheduledNotification constructor while scheduleNotification holds the lock.
	 */
	private int allocateId() {
        Iterator iter = pendingTasks.entrySet().iterator();
        List ids = new ArrayList();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String key = (String)entry.getKey();
            Object val = entry.getValue();
            ids.add(((ScheduledNotification)val).getId());
        }

        // Smallest id not in use; wraps around at Integer.MAX_VALUE
        for (int i = 0; i <= Integer.MAX_VALUE; i++) {
            if(i == Integer.MAX_VALUE)
                i = 0;
            if(!ids.contains(i))
                return i;
        }
        return 0;
	}

	/**
	 * Scans at most 1000 running services for one whose class name matches this class, ignoring
	 * case.
	 */
	private static boolean isServiceRunning(Context context) {
		boolean isRunning = false;
		ActivityManager manager = (ActivityManager) context
				.getSystemService(ACTIVITY_SERVICE);

		List<ActivityManager.RunningServiceInfo> list = manager
				.getRunningServices(1000);

		for (ActivityManager.RunningServiceInfo info : list) {
			if (info.service.getClassName().equalsIgnoreCase(
					NotificationService.class.getName())) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		receiver = new NotificationReceiver();
		// Only senders that hold the package's MIAOSHA permission can deliver this broadcast.
		registerReceiver(receiver, new IntentFilter(seckillAction), getPackageName() + ".permission.MIAOSHA", null);
		 notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling the timer discards every task still pending, so scheduled notifications do
		// not outlive the service. Errors from unregistering are ignored.
		timer.cancel();
		try {
			unregisterReceiver(receiver);
		}catch(Exception e) {};
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	private class NotificationReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(seckillAction)){
				String paramJson = intent.getStringExtra(paramJsonExtra);
				scheduleNotification(paramJson);
			}
		}
	}

	/**
	 * Timer task that carries one JSON payload and the notification id it will post under.
	 */
	class ScheduledNotification extends TimerTask
	{
		private int taskId = 0;
		private String paramJson;

		/**
		 * Used when a url is rescheduled, so it keeps its earlier id.
		 */
		public ScheduledNotification(int id, String paramJson){
			this.taskId = id;
			this.paramJson = paramJson;
		}

		public ScheduledNotification(String paramJson){
			this.taskId = allocateId();
			this.paramJson = paramJson;
		}

		public int getId(){
			return this.taskId;
		}

		@Override
		public void run () {
			showNotification(taskId, paramJson);
		}
	}
}
