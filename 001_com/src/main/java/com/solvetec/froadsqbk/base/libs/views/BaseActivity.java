/*
 * Base screen for the app's activities. onCreate fetches the current SocialBank configuration,
 * which drives the status-bar mode, screenshot blocking and the double-back exit. On resume the
 * activity's UIHandler registers with UIHandlerManger as the current screen, and on destroy it
 * unregisters. Messages reaching that handler are passed to handleMsg, which finishes the screen
 * or turns a pay response into a redirectUrl call. Every touch resets the heartbeat monitor.
 */
package com.solvetec.froadsqbk.base.libs.views;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.solvetec.froadsqbk.base.libs.R;
import com.solvetec.froadsqbk.base.libs.SQApplication;
import com.solvetec.froadsqbk.base.libs.managers.HeartBeatMonitor;
import com.solvetec.froadsqbk.base.libs.models.SocialBank;
import com.solvetec.froadsqbk.base.libs.modules.pay.models.AllinPayResponse;
import com.solvetec.froadsqbk.base.libs.modules.pay.models.ModuleResponse;
import com.solvetec.froadsqbk.base.libs.modules.pay.models.PayChannel;
import com.solvetec.froadsqbk.base.libs.modules.pay.PayModuleManager;
import com.solvetec.froadsqbk.base.libs.utils.ResourceUtil;
import com.cn.solvetec.Util.Logger;
import com.solvetec.froadsqbk.base.libs.utils.SystemUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BaseActivity extends FragmentActivity{

	private static final String TAG = "BaseActivity";

	/**
	 * A msg.what value that handleMsg treats as an AllinPay module response.
	 */
	public final static int THIRD_PAY_ALLI_PAY_FLAG = 100001;// 100001 AlliPAY
	
	/**
	 * Shared by every subclass and created by the first onCreate that finds it null.
	 */
	protected static ExecutorService cachedThreadPool;
	protected SQApplication mSQApplication;
	public SocialBank mCurrentSocialBank;
	private boolean isExit;
	
    /**
     * Registered with UIHandlerManger in onResume; all its messages go to handleMsg, so subclasses
     * override handleMsg rather than the handler.
     */
    public UIHandler mUIhandler = new UIHandler(){

		@Override
		public List<OperationType> ownerEvents() {
			List<OperationType> events = new ArrayList<OperationType>();
			events.add(OperationType.FINISH_LEVEL_SCREEN);
			return events;
		}

		@Override
		public List<ModuleStage> ownerModuleStage() {
			return null;
		}

		@Override
		public void processMessage(Message msg) {
			handleMsg(msg);
		}
		
    };
    
    public UIHandler getUIhandler(){ return mUIhandler;}
    
    protected abstract void initView();
    
    /**
     * Subclasses set their layout through this so initView runs only after the views exist.
     */
    protected void setContentViewFromBasic(int layoutResID){
    	setContentView(layoutResID);
    	initView();
    }
    
    
    /**
     * Back-press counter and the two-second window in which a second press exits.
     */
    int backCount = 0;
    boolean isback = false;
	@Override
    public boolean onKeyDown(int keyCode,KeyEvent event){
    	
    	boolean ret = true;
    	switch(keyCode){
    	case KeyEvent.KEYCODE_BACK:
    		if(mCurrentSocialBank.isSocialBankStandalone()){
    			
    			// Repeated key events, and any screen that is not the last, skip finish and go
    			// straight to default back handling.
    			if(event.getRepeatCount() != 0 || !isLastActivity) break;
    			
    			backCount ++;
    			if(backCount == 1){
    				// The first press shows a toast, arms a 2-second Timer that resets the
    				// counter, and consumes the event. A second press inside that window sets
    				// isExit and finishes.
    				Toast.makeText(BaseActivity.this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
    				isback = true;
    				 new java.util.Timer().schedule(new java.util.TimerTask(){

						@Override
						public void run() {
							isback = false;
							backCount = 0;
						}
    					 
    				 },2000);
    				return ret;
    			} else if(backCount >= 2 && isback){
    				backCount = 0;
    				isExit = true;
    			} else {
    				break;
    			}
    		}
    		// Reached by the confirming second press in standalone mode, or by any back press in
    		// other modes.
    		finish();
    		break;
    		 default:
    		 break;
    	}
    	ret = super.onKeyDown(keyCode,event);

    	return ret;
    	
    }
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		//用户触碰屏幕时认为用户操作了，心跳监听器要重新开始计数
		HeartBeatMonitor.getInstance().performHeartBeat();
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate because setScreenMode needs mCurrentSocialBank.
		// requestWindowFeature must run before any setContentView, which subclasses call later.
		mSQApplication = SQApplication.getApp();
		mCurrentSocialBank = mSQApplication.getSocialBank();
		
		super.onCreate(savedInstanceState);

		setScreenMode();
	

		if (cachedThreadPool == null) {
			Logger.debug(TAG, "newCachedThreadPool...");
			cachedThreadPool = Executors.newCachedThreadPool();
		}
		
		isExit = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		UIHandlerManger.getInstance().register(mUIhandler, this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Set on pause and cleared by the next register call, so the flag is true while one screen
		// hands over to another.
		UIHandlerManger.getInstance().setSwitchingUI(true);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Shows the "app hidden" toast when the app moves to the background, except after a
		// double-back exit.
		if (SystemUtil.isAppBackground(this)) {
			if(!isExit)
			Toast.makeText(this, getString(ResourceUtil.getAppNameId(this))+getString(R.string.app_hide_toast), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UIHandlerManger.getInstance().unRegisterHandler(mUIhandler);
	}
	
	
	//表示该H5页面是否为最后一个Activity
	protected boolean isLastActivity = false;
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	/**
	 * 5.0以上状态栏设置透明
	 */
	protected void updateStatusBarTranslucentUpLOLLIPOP() {
		Window window = getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);  
		window.getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);  
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(Color.TRANSPARENT);
		window.setNavigationBarColor(Color.TRANSPARENT);
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	/**
	 * 4.4以上状态栏设置透明
	 */
	protected void updateStatusBarTranslucentUpKITKAT() {
		Window window = getWindow();
		window.getDecorView().setSystemUiVisibility(
				 View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	}

	private void setScreenMode() {
		// 屏幕切屏全屏模式FLAG_FULLSCREEN
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		int statusBarMode = mCurrentSocialBank.getStatusBarMode();
		Window window = getWindow();

		// Mode 2 makes the system bars transparent, mode 1 is fullscreen, and any other value
		// leaves the window as it is.
		if (2 == statusBarMode) {// 状态栏透明
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				updateStatusBarTranslucentUpLOLLIPOP();
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				updateStatusBarTranslucentUpKITKAT();
			}			
		}else if (1 == statusBarMode) {// 正常模式
			window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		// 是否防截屏模式
		if (!mCurrentSocialBank.isCaptureScreen() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// FLAG_SECURE stops screenshots and screen recording when the bank configuration
			// disallows capture.
			window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
	}
	
    /**
     * Null messages and unknown what codes are ignored.
     */
    protected void handleMsg(Message msg) {
		if (msg != null) {
			switch (msg.what) {
			case UIHandlerManger.HANDLER_FINISH_SCREEN:
				finish();
				break;
			case THIRD_PAY_ALLI_PAY_FLAG:
				PayModuleManager paymentMM = PayModuleManager.getInstance();
				ModuleResponse moduleRespone = paymentMM.getResponse(PayChannel.alli_pay, msg);
				if (moduleRespone != null) {
					String url = ((AllinPayResponse) moduleRespone).getUrl();
					redirectUrl(url);
				}
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Default does nothing; subclasses that show web content override it to load the url.
	 */
	public void redirectUrl(String url){}
    
    
}
