/*
 * Runs a one-shot countdown that schedules a ReLoginTask after AppConfig.getRequestTimeout()
 * milliseconds on the shared ScheduledTaskManager executor. Each start of the service cancels any
 * countdown already stored in that singleton and stores the new future in its place, so restarting
 * the service restarts the timer. Destroying the service cancels whatever future is still stored.
 */
package com.cn.solvetec.mobileplatform.moudel.business;

import android.content.Intent;

import com.cn.solvetec.Util.Logger;
import com.cn.solvetec.anhui.util.ReLoginTask;
import com.cn.solvetec.anhui.util.ScheduledTaskManager;
import com.cn.solvetec.mobileplatform.AppConfig;
import com.cn.solvetec.mobileplatform.update.SolvetecBaseService;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class TimeoutService extends SolvetecBaseService {

	private static String TAG = TimeoutService.class.getSimpleName();

	@Override
	public void onCreate() {
		super.onCreate();
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// The future lives in the ScheduledTaskManager singleton, not in this service, so it has
		// to be read back from there to stop a pending relogin.
		if(ScheduledTaskManager.getInstance().getTimeoutFuture() != null)
			ScheduledTaskManager.getInstance().getTimeoutFuture().cancel(true);
		
		Logger.debug(TAG, "****************计时服务销毁******************");
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		Logger.debug(TAG, "****************计时服务启动******************");
		
		// A pending countdown is cancelled with interruption before the new one is scheduled. A
		// restart therefore replaces the old timer instead of adding a second ReLoginTask, and
		// both branches then schedule the same way.
		if(ScheduledTaskManager.getInstance().getTimeoutFuture() != null) {
			ScheduledTaskManager.getInstance().getTimeoutFuture().cancel(true);
			ScheduledFuture<?> timeoutFuture = ScheduledTaskManager.getInstance().getExecutor().schedule(
					new ReLoginTask(), AppConfig.getRequestTimeout(), TimeUnit.MILLISECONDS);
			ScheduledTaskManager.getInstance().setTimeoutFuture(timeoutFuture);
		} else {
			ScheduledFuture<?> timeoutFuture = ScheduledTaskManager.getInstance().getExecutor().schedule(
					new ReLoginTask(), AppConfig.getRequestTimeout(), TimeUnit.MILLISECONDS);
			ScheduledTaskManager.getInstance().setTimeoutFuture(timeoutFuture);
		}
	}
}
