package com.cn.solvetec.mobileplatform.moudel.business;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebView;

import com.baidu.location.LocationClientOption;
import com.cn.solvetec.Util.LogUtil;
import com.cn.solvetec.anhui.util.ConfigUtil;
import com.cn.solvetec.mobileplatform.SolvetecGeneralInterFace;
import com.cn.solvetec.mobileplatform.R;
import com.cn.solvetec.mobileplatform.application.SolvetecAnhuiApplication;
import com.cn.solvetec.mobileplatform.util.GpsLocation;
import com.cn.solvetec.mobileplatform.util.NetworkChecker;
import com.cn.solvetec.mobileplatform.util.ToastUtil;

abstract public class SolvetecBusinessBaseActivity extends Activity {
	final String TAG = SolvetecBusinessBaseActivity.class.getSimpleName();
	Context context = null;
	public WebView webView = null;
	protected static boolean isGoBaseMain = true;
	protected ProgressDialog progressDialog;
	public AlertDialog alertDialog;

	protected LocationManager locationManager;

	final int gpsRetryDelay = 3 * 1000;
	final int maxRetries = 10;

	
	
	private final LocationClientOption.LocationMode locationMode = LocationClientOption.LocationMode.Hight_Accuracy;
	
	private String coorType = "bd09ll";// 百度经纬度坐标
	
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
		LogUtil.debug(TAG, "********onKeyDown***********");
		boolean flag = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			LogUtil.info(TAG, "isGoBaseMain:" + isGoBaseMain);
			if (isGoBaseMain) {
				SolvetecGeneralInterFace.backToBaseMain();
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

		return SolvetecAnhuiApplication.getInstance().gpsLocation;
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
		SolvetecAnhuiApplication.getInstance().activityCreated(this);
		alertDialog = new AlertDialog.Builder(context).create();

		initLocation();
		if (ConfigUtil.getString(R.string.capturescreen).equals("0")) {
			if (Build.VERSION.SDK_INT >= 14) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
				// 禁止截屏
			}
		}

	}

	@Override
	protected void onDestroy() {
		SolvetecAnhuiApplication.getInstance().activityDestroyed(this);
		super.onDestroy();

	}

	public void startLocation() {
		SolvetecAnhuiApplication.getInstance().locationClient.start();// 开定位服务
	}
	private void stopLocation() {
		SolvetecAnhuiApplication.getInstance().locationClient.stop();// 关闭定位服务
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
		SolvetecAnhuiApplication.getInstance().locationClient.setLocOption(option);

	}

	@Override
	protected void onResume() {
		SolvetecAnhuiApplication.getInstance().activityResumed(this);
		super.onResume();
		startLocation();
	}

	@Override
	protected void onStop() {
		SolvetecAnhuiApplication.getInstance().activityStopped(this);
		super.onStop();
		stopLocation();
		if (NetworkChecker.check(this)) {
			ToastUtil.show(R.string.ahrcu_prompt_text_run);
		}
	}

	
	
}
