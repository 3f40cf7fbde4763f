/*
 * Runs a single background polling thread for update checks. onCreate gets the NotificationManager
 * and a NetworkMonitor, onStart launches the thread only while the static threadStarted flag is
 * clear, and stopUpdateCheck, which onDestroy also calls, clears running and threadStarted and
 * interrupts the thread. The loop keeps going only while running is true and the current thread is
 * still the one stored in the static updateThread. Each round checks the network, may request
 * update info and post notification 1002, then sleeps for AppConfig.sessionTimeout.
 */
package com.cn.solvetec.mobileplatform.update;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.cn.solvetec.UI.Splash;
import com.cn.solvetec.Util.Logger;
import com.cn.solvetec.Util.NetworkMonitor;
import com.cn.solvetec.anhui.util.ResourceUtil2;
import com.cn.solvetec.mobileplatform.AppConfig;
import com.cn.solvetec.mobileplatform.R;

/**
 * Background update poll. Every sessionTimeout ms, when skipUpdateCheck is false and network
 * status is 1, it requests update info and posts notification 1002 if a URL comes back.
 */
public class UpdateService extends SolvetecBaseService {

	private static Thread updateThread;
	private NotificationManager notificationManager;
	public static UpdateService instance;
	public Notification notification = null;
	public boolean updating = false;
	public boolean notified = false;
	public static boolean enabled = true;
	public static int pollCount = 10;
	public static ActivityManager activityManager = null;
	private final IBinder binder = new UpdateBinder();
	private  NetworkMonitor networkMonitor = null;
	
	/**
	 * Static, so onStart starts a poll thread only while this is not set. stopUpdateCheck resets
	 * it to false.
	 */
	static boolean threadStarted = false;
	boolean running = true;
	String updateUrl;
	  Runnable updateCheckTask = new Runnable()
	  {
	    public void run()
	    {
	      // The identity check makes an older thread exit once updateThread points to a newer one,
	      // so two loops do not poll together.
	      while (UpdateService.this.running && Thread.currentThread() == updateThread)
	      {
	    	  // A true skipUpdateCheck skips this round and is cleared, so the next round checks
	    	  // again.
	    	  if(!AppConfig.skipUpdateCheck) {
	    		    // The request is sent only when the monitor returns 1; any other value skips
	    		    // straight to the sleep.
	    		    int ret = networkMonitor.getNetworkType();
					Logger.error("UpdateService","netStatus = "+ret);
					if(1==ret){
						
		    			AppConfig.cardCsn =Splash.readCardCsn();
		    			updateUrl = UpdateUtil.requestUpdateInfo(AppConfig.getUniformUrl(),UpdateService.this);
		    	        // Any answer other than null or "noupdate" posts 1002 again on each round;
		    	        // because the id is the same, the new notification replaces the earlier
		    	        // one.
		    	        if (null!=updateUrl && !"noupdate".equals(updateUrl)) {
							   showUpdateNotification();
				    	    }else{
				    	    	AppConfig.skipUpdateCheck=false;
				    	    }

					}
	    		  
	    	  }else {
	    		  AppConfig.skipUpdateCheck=false;
	    	  }
	     
          // An interrupt from stopUpdateCheck ends the sleep early; the exception is ignored and
          // the loop condition, with running already false, ends the thread.
          try
          {
             Thread.sleep(AppConfig.sessionTimeout);
          }
          catch (InterruptedException localInterruptedException)
          {
          }
        }
      }
    };
	public static UpdateService getInstance() {
		return instance;
	}

	private void showUpdateNotification() {
		notification = new android.support.v4.app.NotificationCompat.Builder(this, notificationChannel())
		.setSmallIcon(R.mipmap.icon)
		.setContentTitle(ResourceUtil2.getString2(R.string.downloadservice_updatetitle))
		.setContentText(String.format(ResourceUtil2.getString2(R.string.downloadservice_haveupdate), ResourceUtil2.getString2(R.string.app_name)))
		.setTicker(ResourceUtil2.getString2(R.string.downloadservice_versionupdate))
		.setWhen(System.currentTimeMillis()).build();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(1002, notification);
	}

	/**
	 * running is cleared before the interrupt, so the woken loop sees false and exits instead of
	 * polling once more.
	 */
	public void stopUpdateCheck() {
		running = false;
		threadStarted = false;
		if (updateThread != null) {
			try {
				this.updateThread.notifyAll();
			} catch (Exception e) {
			}
			try {
				this.updateThread.interrupt();
			} catch (Exception e) {
			}
		}
	}
	public class UpdateBinder extends Binder {}
	@Override
	public IBinder onBind(Intent arg0) {
		return binder;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		this.notificationManager = ((NotificationManager) getSystemService(NOTIFICATION_SERVICE));
		// UpdateUtil.context must be an Activity when the service is created, or this cast throws
		// ClassCastException.
		this.networkMonitor=new NetworkMonitor((Activity) UpdateUtil.context);
		UpdateService.instance = this;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopUpdateCheck();
		UpdateService.instance = null;
	}
	@Override
	public void onStart(Intent paramIntent, int paramInt) {
		super.onStart(paramIntent, paramInt);
		// The flag is static, so it persists across service instances until stopUpdateCheck clears
		// it.
		if (!threadStarted) {
			threadStarted = true;
			running = true;
			updateThread = new Thread(updateCheckTask);
			updateThread.start();
		}
	}
}
