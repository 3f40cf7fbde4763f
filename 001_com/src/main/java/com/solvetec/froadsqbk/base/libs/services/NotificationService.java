/*
 * Schedules local notifications from broadcast requests. A receiver registered in onCreate takes
 * the NOTIFICATION_MIAO_SHA action and hands its JSON extra to miaoShaProcess. That method keys a
 * NotificationTask by the JSON "url" and schedules it on the shared Timer for the
 * epoch-millisecond "time". When the task fires, popNotification drops the map entry and posts a
 * notification that opens an activity carrying the url as "callbackUrl". The map is shared between
 * the main thread and the Timer thread, so both sides lock the service instance. The static
 * isRunning flag lets startService skip starting a second copy.
 */
package com.solvetec.froadsqbk.base.libs.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.solvetec.froadsqbk.base.libs.SQApplication;
import com.solvetec.froadsqbk.base.libs.utils.JsonUtil;
import com.solvetec.froadsqbk.base.libs.utils.ResourceUtil;
import com.cn.solvetec.Util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class NotificationService extends Service {
	private static final String LOG_TAG = NotificationService.class.getName();
	/**
	 * Set in onCreate and cleared in onDestroy; startService reads it through isRunning() to
	 * decide whether to start the service.
	 */
	private static boolean isRunning = false;
	public static String NOTIFICATION_PARAM_JSON = "com.cn.solvetec.mobileplatform.service.notificationParamJson";
	public static String NOTIFICATION_MIAO_SHA = "com.cn.solvetec.mobileplatform.service.miaosha";
	private static final String CHANNEL_ID = "notice";
	/**
	 * One background thread runs every scheduled task in order. It is cancelled in onDestroy, and
	 * a cancelled Timer throws IllegalStateException on any later schedule call.
	 */
	java.util.Timer timer = new java.util.Timer();
	/**
	 * Maps each url to the task still waiting to fire. An entry is removed when its task fires or
	 * when a new request for the same url replaces it.
	 */
	private Map<String,NotificationTask> m_notificationLst = new HashMap<String,NotificationTask>();
	private NotificationManager m_nm;
	private NotificationBroadcastReceiver m_msgReceiver;
	
	/**
	 * Returns the lowest non-negative id not held by a waiting task; for held ids {0, 1, 3} it
	 * returns 2. It reads the map, so it is only reached from miaoShaProcess while the service
	 * lock is held.
	 */
	private int generateNotificationId(){
		Set<Entry<String, NotificationTask>> es = m_notificationLst.entrySet();
		Iterator<Entry<String, NotificationTask>> it = es.iterator();
		List<Integer> notificationLst = new ArrayList<Integer>();
		while(it.hasNext()){
			Entry<String, NotificationTask> entry = it.next();
			String key = entry.getKey();
			NotificationTask val = entry.getValue();
			notificationLst.add(val.getNotificationId());
		}
		
		int notificationId = 0;
		for(int i = notificationId; i <= Integer.MAX_VALUE; i++){
			if(i == Integer.MAX_VALUE) i = notificationId;
			if(!notificationLst.contains(i)){
				notificationId = i;
				break;
			}
		}
		
		return notificationId;
	}
	
	/**
	 * Service is started or not.
	 * @return
	 */
	public  static synchronized boolean isRunning(){
		return isRunning;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// When the flag is already set, this instance stops itself and registers nothing.
		if (isRunning()) {
			Logger.debug(LOG_TAG, "The notification service is already running.");
			stopSelf();
		} else {
			isRunning = true;
			m_msgReceiver = new NotificationBroadcastReceiver();
			// On API 33 and up the receiver is not exported; below that, a sender must hold this
			// package's MIAOSHA permission.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(m_msgReceiver, new IntentFilter(NOTIFICATION_MIAO_SHA), Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(m_msgReceiver, new IntentFilter(NOTIFICATION_MIAO_SHA), getPackageName() + ".permission.MIAOSHA", null);
			}
			m_nm =(NotificationManager)this.getSystemService(Service.NOTIFICATION_SERVICE);
			// Devices on API 26 and up post nothing unless the channel exists, and popNotification
			// builds every notification on CHANNEL_ID.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				m_nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(ResourceUtil.getAppNameId(this)), NotificationManager.IMPORTANCE_HIGH));
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		isRunning = false;
		timer.cancel();
		// On the stopSelf path in onCreate no receiver was registered, so unregisterReceiver
		// throws; the exception is ignored.
		try {
			unregisterReceiver(m_msgReceiver);
		} catch (Exception e) {
		}
		Logger.debug(LOG_TAG, "The notification service has already stopped.");
	}
	
	/**
	 * Holds the same monitor as the block in popNotification. A repeat request for a url cancels
	 * the waiting task and reuses its id, so the new notification replaces the same slot.
	 */
	private synchronized void miaoShaProcess(String paramStr){
		Map<String,String> paramMap = JsonUtil.paseJson(paramStr);
		String url = paramMap.get("url");
		NotificationTask nt;
		if(m_notificationLst.containsKey(url)) {
			NotificationTask ntExist = m_notificationLst.get(url);
			ntExist.cancel();
			m_notificationLst.remove(url);
			nt = new NotificationTask(ntExist.getNotificationId(),paramStr);
		} else {
			nt = new NotificationTask(paramStr);
		}
		
		// A missing "time" becomes "0", which gives a negative delay, so nothing is scheduled. A
		// non-numeric time returns here after any earlier task for this url has already been
		// cancelled and removed.
		String timeStr = paramMap.get("time") == null ? "0":paramMap.get("time");
		long time;
		try {
			time = Long.valueOf(timeStr);
		} catch (NumberFormatException e) {
			return;
		}
		// For example, time = now + 5000 gives a delay of 5000 ms; any time in the past is dropped
		// without scheduling.
		long delay = time - System.currentTimeMillis();
		if(delay >= 0){
			timer.schedule(nt, delay);
			m_notificationLst.put(url,nt);
			Log.i("通知url",url);
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
	
	private static void startNotificationService(Context context) {
		Intent intent = new Intent(context, NotificationService.class);
		context.startService(intent);
	}

	public static void startService() {
		Context context = SQApplication.getApp().getApplicationContext();
		if (!isRunning()) {
			Logger.debug(LOG_TAG, "Start notification service.");
			startNotificationService(context);
		} else {
			Logger.debug(LOG_TAG, "The notification service is already running.");
		}
	}

	public static void startService(Context context) {
		Context appContext = context.getApplicationContext();
		if (!isRunning()) {
			Logger.debug(LOG_TAG, "Start notification service.");
			startNotificationService(appContext);
		} else {
			Logger.debug(LOG_TAG, "The notification service is already running.");
		}
	}
	
	/**
	 * Runs on the main thread for each matching broadcast; the JSON arrives in the
	 * NOTIFICATION_PARAM_JSON extra.
	 */
	public class NotificationBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			if(intent.getAction().equals(NOTIFICATION_MIAO_SHA)){
				String jsonString = intent.getStringExtra(NOTIFICATION_PARAM_JSON);
				miaoShaProcess(jsonString);
			}
		}
	}
	

	/**
	 * A one-shot task that carries its notification id and the raw request JSON to
	 * popNotification.
	 */
	class NotificationTask extends TimerTask {
		private String jsonString;
		private int notificationId = 0;
		
		public NotificationTask(String jsonString){
			this.notificationId = generateNotificationId();
			this.jsonString = jsonString;
		}
		
		public NotificationTask(int notificationId,String jsonString){
			this.notificationId = notificationId;
			this.jsonString = jsonString;
		}
		
		public int getNotificationId() {
			return notificationId;
		}
		
		public void setNotificationId(int notificationId) {
			this.notificationId = notificationId;
		}
		
		@Override
		public void run() {
			popNotification(notificationId,jsonString);
		}
	}
	
	/**
	 * Called on the Timer thread. A missing name falls back to the app name and a missing desc
	 * becomes an empty string.
	 */
	public void popNotification(int notificationId,String jsonString){
		Map<String,String> paramMap = JsonUtil.paseJson(jsonString);
		String url = paramMap.get("url");
		String name = paramMap.get("name");
		String desc = paramMap.get("desc");
		
		if(name == null){
			Context context = SQApplication.getAppContext();
			name = context.getString(ResourceUtil.getAppNameId(context));
		}
		
		if(desc == null) desc = "";
		synchronized (this) {
			// Frees the url's entry so that a later request for this url is treated as new.
			m_notificationLst.remove(url);
		}
		Log.i("popNotification url",url);
		Intent intent = new Intent().setClassName(this, "com.cn.solvetec.mobileplatform.moudel.business.ValueAddedMainActivity");
		intent.putExtra("callbackUrl", url);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Using the notification id as the request code keeps each notification's PendingIntent
		// separate. Extras are not part of PendingIntent matching, so with a shared code
		// FLAG_UPDATE_CURRENT would overwrite another notification's callbackUrl.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		
		Context context = SQApplication.getAppContext();
		int appIconId = ResourceUtil.getAppIconId(context);

		NotificationCompat.Builder nb = new NotificationCompat.Builder(context, CHANNEL_ID)
			.setSmallIcon(appIconId)
			.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), appIconId))
			.setContentTitle(name)
			.setContentText(desc)
			.setContentIntent(pendingIntent)
			.setPriority(Notification.PRIORITY_HIGH)
			.setAutoCancel(true);
		Notification notification = nb.build();
		// Posting with an id that is already shown replaces that notification.
		m_nm.notify(notificationId, notification);
	}
}
