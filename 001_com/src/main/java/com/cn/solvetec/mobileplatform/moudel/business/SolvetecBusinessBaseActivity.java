/*
 * Base for WebView business activities. Each instance is added to the application's task list, the
 * shared location client is set up, and Back is handled. The client's options and listener are set
 * in onCreate; it starts in onResume, stops in onPause, and the listener is removed in onDestroy.
 * Location fixes are written to the application's gpsLocation, which getGpsLocation returns. Back
 * clears the login state and uses default handling when isGoBaseMain is true; otherwise it calls
 * goBack. Subclasses override setTitleBarVisible, exitApp and goBack, whose defaults return false
 * or do nothing.
 */
package com.cn.solvetec.mobileplatform.moudel.business;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.baidu.location.LocationClientOption;
import com.cn.solvetec.Util.Logger;
import com.cn.solvetec.anhui.util.ResourceUtil2;
import com.cn.solvetec.mobileplatform.SolvetecGeneralInterFace;
import com.cn.solvetec.mobileplatform.R;
import com.cn.solvetec.mobileplatform.application.SolvetecAnhuiApplication;
import com.cn.solvetec.mobileplatform.util.GpsLocation;
import com.cn.solvetec.mobileplatform.xml.Toaster;
import com.cn.solvetec.mobileplatform.xml.TopActivityChecker;

abstract public class SolvetecBusinessBaseActivity extends Activity {
	final String TAG = SolvetecBusinessBaseActivity.class.getSimpleName();
	Context context = null;
	public WebView webView = null;
	/**
	 * Static, so its value is shared by every subclass instance rather than set per screen.
	 */
	protected static boolean isGoBaseMain = true;
	protected ProgressDialog progressDialog;
	public AlertDialog alertDialog;

	protected LocationManager locationManager;

	final int gpsRetryDelay = 3 * 1000;
	final int maxRetries = 10;

	
	
	private final LocationClientOption.LocationMode locationMode = LocationClientOption.LocationMode.Hight_Accuracy;
	
	/**
	 * Passed to setCoorType so that fixes come in Baidu latitude and longitude coordinates.
	 */
	private String coorType = "bd09ll";// 百度经纬度坐标
	
	/**
	 * Passed to setScanSpan as the interval between location requests, in milliseconds.
	 */
	private final int scanSpan = 5000;// 定位间隔

	LocationListener locationListener = new LocationCallback(this);

	/** 在UI线程显示提示 */
	public void showToast(final String str) {
		runOnUiThread(new ToastRunnable(this, str));
	}

	/** 在UI线程刷新界面 */
	public void refreshUi() {
		runOnUiThread(new UiRefreshRunnable(this));
	}

	/**
	 * The default keeps the title bar unchanged and reports false.
	 */
	public boolean setTitleBarVisible(boolean isShow) {
		return false;
	}

	/**
	 * 返回首页
	 */
	protected void exitApp() {
	}

	/**
	 * 回退返回函数
	 */
	protected void goBack() {
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Logger.debug(TAG, "********onKeyDown***********");
		boolean flag = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Logger.info(TAG, "isGoBaseMain:" + isGoBaseMain);
			// When true, Back logs the user out and does the default Back handling; otherwise the
			// subclass's goBack runs and the key counts as handled.
			if (isGoBaseMain) {
				SolvetecGeneralInterFace.clearLoginState();
				flag = super.onKeyDown(keyCode, event);
			} else {
				goBack();
				flag = true;
			}
		} else {
			flag = super.onKeyDown(keyCode, event);

		}
		return flag;
	}

	/**
	 * 获取系统Gps最新的位置信息
	 * 
	 * @return
	 */

	protected GpsLocation getGpsLocation() {

		// Stays null until the first fix arrives through LocationCallback.
		return SolvetecAnhuiApplication.getInstance2().gpsLocation;
	}

	/**
	 * 初始化定位，按配置禁止截屏
	 *
	 * @param bundle
	 */
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		context = this;
		SolvetecAnhuiApplication.getInstance2().addActivityToTask(this);
		alertDialog = new AlertDialog.Builder(context).create();

		initLocation();
		// A "0" in the capturescreen resource sets FLAG_SECURE, which blocks screenshots and
		// screen recording of this window.
		if (ResourceUtil2.getString2(R.string.capturescreen).equals("0")) {
			if (Build.VERSION.SDK_INT >= 14) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
				// 禁止截屏
			}
		}

	}

	@Override
	protected void onDestroy() {
		SolvetecAnhuiApplication.getInstance2().removeActivityFromTask(this);
		// Unregistering the listener stops a destroyed activity from still getting location
		// updates.
		SolvetecAnhuiApplication.getInstance2().locationClient.unRegisterLocationListener(locationListener);
		super.onDestroy();

	}

	public void startLocation() {
		SolvetecAnhuiApplication.getInstance2().locationClient.start();// 开定位服务
	}
	private void stopLocation() {
		SolvetecAnhuiApplication.getInstance2().locationClient.stop();// 关闭定位服务
	}

	private void initLocation() {
		// GPS调用方法
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setAddrType("all");
		option.setCoorType(coorType);
		option.setScanSpan(scanSpan);
		option.setLocationMode(locationMode);
		SolvetecAnhuiApplication.getInstance2().locationClient.setLocOption(option);
		SolvetecAnhuiApplication.getInstance2().locationClient.registerLocationListener(locationListener);

	}

	@Override
	protected void onResume() {
		// The application is told about the resume before super.onResume and before the location
		// client starts.
		SolvetecAnhuiApplication.getInstance2().onActivityResumed(this);
		super.onResume();
		startLocation();
	}

	@Override
	protected void onPause() {
		stopLocation();
		super.onPause();
	}

	@Override
	protected void onStop() {
		SolvetecAnhuiApplication.getInstance2().setLastActivity(this);
		super.onStop();
		// After this activity stops, if another app is in front, a toast built from the app name
		// warns that the app is still running.
		if (TopActivityChecker.isOtherAppOnTop(this)) {
			Toaster.showToast(String.format(ResourceUtil2.getString2(R.string.ahrcu_prompt_text_run), ResourceUtil2.getString2(R.string.app_name)));
		}
	}

	/** 定位结果记入应用，供 getGpsLocation 读取 */
	static class LocationCallback implements LocationListener {
		/**
		 * The activity is not stored; fixes go only to the application.
		 */
		LocationCallback(SolvetecBusinessBaseActivity activity) {
		}

		@Override
		public void onLocationChanged(Location location) {
			// Each fix replaces the previous one, so readers always see the latest location.
			SolvetecAnhuiApplication.getInstance2().gpsLocation = new GpsLocation(location);
		}
	}

	static class ToastRunnable implements Runnable {
		private final SolvetecBusinessBaseActivity activity;
		private final String text;

		ToastRunnable(SolvetecBusinessBaseActivity activity, String text) {
			this.activity = activity;
			this.text = text;
		}

		@Override
		public void run() {
			Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
		}
	}

	static class UiRefreshRunnable implements Runnable {
		private final SolvetecBusinessBaseActivity activity;

		UiRefreshRunnable(SolvetecBusinessBaseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// invalidate only asks for a redraw, and does nothing if no WebView is set.
			if (activity.webView != null) {
				activity.webView.invalidate();
			}
		}
	}
}
