/*
 * Keeps app-wide bookkeeping for the process in static lists: activities grouped by task id, a
 * stack of visible activities, per-class instance counts, running services and select screens.
 * Activities and services report themselves through the add and remove methods, and
 * onActivityResumed records the activity on screen. onCreate stores the singleton, loads
 * environment and certificate settings from XML resources and registers a login handler; it must
 * run before getInstance2 or the loaders are used, since they read instance4. exitApp clears
 * cookies, finishes activities, stops services, closes databases, select screens and the scheduled
 * executor, then kills the process after a short delay.
 */
package com.cn.solvetec.mobileplatform.application;

import android.app.Activity;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.cn.solvetec.Util.AppState;
import com.cn.solvetec.Util.Logger;
import com.cn.solvetec.anhui.util.ScheduledTaskManager;
import com.cn.solvetec.anhui.util.crypto.KeyPairHolder;
import com.cn.solvetec.mobileplatform.AppConfig;
import com.cn.solvetec.mobileplatform.SolvetecGeneralInterFace;
import com.cn.solvetec.mobileplatform.R;
import com.cn.solvetec.mobileplatform.doCardAction;
import com.cn.solvetec.mobileplatform.store.BackupDbHolder;
import com.cn.solvetec.mobileplatform.store.CacheDbHolder;
import com.cn.solvetec.mobileplatform.store.LogDbHolder;
import com.cn.solvetec.mobileplatform.store.SecondaryDbHolder;
import com.cn.solvetec.mobileplatform.store.UsualDao;
import com.cn.solvetec.mobileplatform.store.VersionDao;
import com.cn.solvetec.mobileplatform.xml.AppConfigResponse;
import com.cn.solvetec.mobileplatform.xml.XmlUtil;
import com.cn.solvetec.mobileplatform.moudel.select.SolvetecSelectBaseActivity;
import com.cn.solvetec.mobileplatform.moudel.select.SelectLoginActivity;
import com.cn.solvetec.mobileplatform.update.SolvetecBaseService;
import com.cn.solvetec.mobileplatform.update.UpdateService;
import com.cn.solvetec.mobileplatform.util.GpsLocation;
import com.baidu.location.LocationClient;
import com.solvetec.froadsqbk.base.libs.SQApplication;
import com.solvetec.froadsqbk.base.libs.managers.ISocialBankLoginHandler;
import com.solvetec.froadsqbk.base.libs.managers.SocialBankOperationManager;
import com.lorvalia.hce.GOTrustmicroSDHandler;
import com.karumi.dexter.Dexter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 应用全局管理功能
 * 
 */
public class SolvetecAnhuiApplication extends GOTrustmicroSDHandler {
	
	/**
	 * Shared static helper; both close methods set it to null, so callers should go through
	 * getSdkHelper, which recreates it on demand.
	 */
	public static KeyPairHolder sdkHelper = new KeyPairHolder();
	
	/**
	 * One entry per activity class name; count rises in addActivityToTask and falls in
	 * removeActivityFromTask, and an entry is kept even after its count reaches zero.
	 */
	public class ClassCount {
		public String className;
		public int count = 0;
	}
	
	/**
	 * Milliseconds killProcessDelayed waits before killing its own process.
	 */
	private final int exitDelayMillis = 100 ; 
	// 记录任务下Activity实例的列表
	private static List<TaskRecord> taskRecords = new ArrayList<>();
	// 记录类名以及实例数量的列表
	private static List<ClassCount> classCounts = new ArrayList<SolvetecAnhuiApplication.ClassCount>();
	// 保存可见的Activity实例的列表
	private static ArrayList<Activity> activityStack = new ArrayList<Activity>();
	// 保存运行时的Service实例的列表
	private static ArrayList<SolvetecBaseService> runningServices = new ArrayList<SolvetecBaseService>();
	// 保存开启的选择Activity实例的列表
	private static ArrayList<SolvetecSelectBaseActivity> selectActivities = new ArrayList<SolvetecSelectBaseActivity>();

	/**
	 * Set to this in onCreate; getInstance2, stopAllServices and the XML loaders read it, so it is
	 * null until the application has been created.
	 */
	private static SolvetecAnhuiApplication instance4;

	/** 记录当前屏幕显示函数  **/
	private static Activity currentActivity; 
	/**
	 * 记录上次用户activity
	 */
	private static Activity lastActivity;
	
	public static String clientVersion = "";

	/** 定位客户端、最新的位置、当前的增值业务界面 */
	public LocationClient locationClient;
	public GpsLocation gpsLocation;
	public Activity valueAddedActivity;

	/**
	 * Linear search by task id; returns the list position, or -1 when the list is empty or no
	 * record has that id.
	 */
	private int findTaskIndex(int taskId) {
		if(null == taskRecords || taskRecords.size() <= 0) return -1;
		
		for (int i = 0; i < taskRecords.size(); i++) {
			if(taskRecords.get(i).getTaskId() == taskId) {
				return i;
			}
		}
		return -1;
	}
	
	public static String getClientVersion() {
		return clientVersion;
	}

	public static void setClientVersion(String clientVersion) {
		SolvetecAnhuiApplication.clientVersion = clientVersion;
	}

	/**
	 * 获取类
	 * @return
	 */
	public static SolvetecAnhuiApplication getInstance2() {
		return instance4;
	}

	/**
	 * Bumps the count of the matching name or appends a new entry at 1; adding two MainActivity
	 * instances leaves one entry with count 2.
	 */
	private void incrementClassCount(String className) {
		if(null == classCounts ) return;
		
		if(classCounts.size() > 0) {
			for (int i = 0; i < classCounts.size(); i++) {
				if(classCounts.get(i).className.equals(className) ) {
					classCounts.get(i).count ++;
					return;
				}
			}
		}
		
		ClassCount classCount = new ClassCount();
		classCount.className = className;
		classCount.count = 1;
		classCounts.add(classCount);
	}
	
	/**
	 * Decrements every entry whose name matches; a name never added is ignored.
	 */
	private void decrementClassCount(String className) {
		if(null == classCounts || classCounts.size() <= 0) return;
		
		for (int i = 0; i < classCounts.size(); i++) {
			if(classCounts.get(i).className.equals(className)) {
				classCounts.get(i).count --;
			}
		}
	}
	/**
	 * 获取当前关联的Activity对象
	 * @return
	 */
	public static Activity getCurrentActivity() {
		return SolvetecAnhuiApplication.currentActivity;
	}
	
	public SolvetecAnhuiApplication() {
	}
	
	

	/**
	 * 获取SDK辅助对象，为空时重新创建
	 * @return
	 */
	public static KeyPairHolder getSdkHelper() {
		// Rebuilds the helper after closeBusinessModule or closeMobileBankModule has cleared it.
		if(null == sdkHelper) {
			sdkHelper = new KeyPairHolder();
		}
		return sdkHelper;
	}
	
	/**
	 * Takes screens from the end and removes each from the list before finishing it, so the list
	 * shrinks and the loop ends.
	 */
	private void finishSelectActivities() {
		if(selectActivities != null && selectActivities.size() > 0){
			while(selectActivities.size() > 0){
				int index = selectActivities.size();
				SolvetecSelectBaseActivity selectActivity = selectActivities.get(index - 1);
				
				selectActivities.remove(selectActivity);
				selectActivity.finish();
			}
		}
		
		// The shared executor is shut down even when there were no select screens.
		ScheduledTaskManager.getInstance().getExecutor().shutdown();
	}
	
	/**
	 * 关闭所有的Service
	 */
	private void stopAllServices() {
		if (null == runningServices || runningServices.size() == 0){
			return;
		}

		// Newest first, sends stopService with an Intent built from each service's class; the list
		// is not changed here, entries leave only through removeService.
		for (int i = runningServices.size(); i > 0; i--) {
			SolvetecBaseService solvetecBaseService = runningServices.get(i - 1);
			stopService(new Intent(SolvetecAnhuiApplication.getInstance2(), solvetecBaseService.getClass())); //关闭服务
		}
	}
	
	/**
	 * Each static database is closed only if it exists and is still open, so a repeated call skips
	 * ones already closed.
	 */
	private void closeAllDatabases() {
		if(SecondaryDbHolder.database != null && SecondaryDbHolder.database.isOpen()){
			SecondaryDbHolder.database.close();
		}
		if(BackupDbHolder.database != null && BackupDbHolder.database.isOpen()){
			BackupDbHolder.database.close();
		}
		if(CacheDbHolder.database != null && CacheDbHolder.database.isOpen()){
			CacheDbHolder.database.close();
		}
		if(LogDbHolder.database != null && LogDbHolder.database.isOpen()){
			LogDbHolder.database.close();
		}
		if(UsualDao.database != null && UsualDao.database.isOpen()){
			UsualDao.database.close();
		}
		if(VersionDao.database != null && VersionDao.database.isOpen()){
			VersionDao.database.close();
		}
	}
	
	/**
	 * Finishes tracked activities last-added first, removing each from its TaskRecord before
	 * finish; the records stay in taskRecords with empty lists, and activityStack and class counts
	 * are left unchanged.
	 */
	private void finishAllTaskActivities() {
		if(null == taskRecords || taskRecords.size() <= 0) return;
		
		for (TaskRecord taskRecord : taskRecords) {
			List<Activity> activities = taskRecord.getActivities();
			while(activities.size() > 0) {
				Activity activity = activities.get(activities.size() -1);
				activities.remove(activity);
				activity.finish();
			}
		}
	}
	
	private void registerLoginHandler() {
		// Answers the social bank module's login queries: it always forces login, sends users to
		// SelectLoginActivity, clears local login state on logout and reports AppConfig.loggedIn.
		ISocialBankLoginHandler handler = new ISocialBankLoginHandler() {
			@Override
			public boolean forceLogin() {
				return true;
			}

			@Override
			public Class getJointLoginActivity() {
				return SelectLoginActivity.class;
			}
			
			@Override
			public void jointLogout() {
				// 清除登录状态
				SolvetecGeneralInterFace.clearLoginState();
			}
			
			@Override
			public boolean onLoginResult() {
				return AppConfig.loggedIn;
			}
			
			/*
			 * 已登录时返回联合登录数据，否则返回空串
			 */
			@Override
			public String getJointLoginData() {
				// Builds a one-line JSON object by concatenation: keys p, i, d, t and n take
				// AppConfig's user code, account, bank name, phone and session token, while b and
				// c hold fixed values.
				if(AppConfig.loggedIn){
					StringBuffer strBuf = new StringBuffer();
					strBuf.append("{\"p\":\"");
					strBuf.append(AppConfig.getUserCode()+"\",");
					strBuf.append("\"i\":\"");
					strBuf.append(AppConfig.getUserAccount()+"\",");
					strBuf.append("\"b\":\"");
					strBuf.append("0001"+"\",");
					strBuf.append("\"c\":\"");
					strBuf.append("CB_P_ANDROID"+"\",");
					strBuf.append("\"d\":\"");
					strBuf.append(AppConfig.getBankName()+"\",");
					strBuf.append("\"t\":\"");
					strBuf.append(AppConfig.getUserPhone()+"\",");
					strBuf.append("\"n\":\"");
					strBuf.append(AppConfig.getSessionToken()+"\"");
					strBuf.append("}");
					
					return strBuf.toString();
				}else{
					return "";
				}
			}
		};
		
		// Registered under key 2 with the operation manager.
		SocialBankOperationManager.getInstance().addHandler(2, handler);
	}
	
	/**
	 * Adds the activity to the record for its task id, creating that record on first use, then
	 * pushes it on activityStack and counts its class; adding the same activity twice keeps one
	 * copy in the record but two on the stack and a count of two.
	 */
	public void addActivityToTask(Activity activity) {		
		// 将活动进入到指定的记录中
		int taskId = activity.getTaskId();
		int taskIndex = findTaskIndex(taskId);
		
		if(taskIndex == -1) {
			TaskRecord taskRecord = new TaskRecord(taskId);
			taskRecord.addActivity(activity);
			
			taskRecords.add(taskRecord);
		}else {
			taskRecords.get(taskIndex).addActivity(activity);
		}
		//增加可见Activity实例到列表
		activityStack.add(activity);
		
		incrementClassCount(activity.getComponentName().getClassName());
	}
	
	/**
	 * 添加Service对象
	 * @param solvetecBaseService
	 */
	public void addService(SolvetecBaseService solvetecBaseService) {
		// Adds only when absent, so each service is listed at most once.
		if (-1 == runningServices.indexOf(solvetecBaseService)){
			runningServices.add(solvetecBaseService);
		}
	}
	
	/**
	 * Mirrors addActivityToTask; the last occurrence is removed from activityStack, and the class
	 * count is decremented even if the activity was never recorded.
	 */
	public void removeActivityFromTask(Activity activity) {		
		// 将活动从指定的记录中移除
		int taskId = activity.getTaskId();
		int taskIndex = findTaskIndex(taskId);
		
		if(taskIndex != -1) {
			taskRecords.get(taskIndex).removeActivity(activity);
		}
		//从列表移除可见Activity实例
		int stackIndex = activityStack.lastIndexOf(activity);
		if(stackIndex != -1) {
			activityStack.remove(stackIndex);
		}
		
		decrementClassCount(activity.getComponentName().getClassName());
	}

	/**
	 * 移除Service对象
	 * @param solvetecBaseService
	 */
	public void removeService(SolvetecBaseService solvetecBaseService) {
		if (-1 != runningServices.indexOf(solvetecBaseService)){
			runningServices.remove(solvetecBaseService);
		}
	}
	
	/**
	 * 退出应用
	 */
	public void exitApp() {
		// Both module teardowns run first, then select screens and the executor are closed, and
		// the process kill is scheduled last, after every finish and stop request has been made.
		Logger.debug("SolvetecAnhuiApplication", "exitApp");
		SolvetecGeneralInterFace.clearCookies(getApplicationContext());
		closeBusinessModule();
		closeMobileBankModule();
				
		finishSelectActivities();
		
		killProcessDelayed();
	}
	
	public void onActivityResumed(Activity activity) {
		// Records the activity now on screen for getCurrentActivity.
		SolvetecAnhuiApplication.currentActivity = activity;
		Intent intent = activity.getIntent();
		String action = intent.getAction();
		int flags = intent.getFlags();
		
		Bundle extras = intent.getExtras();
		if(null != extras) {
			int size = extras.size();
		}
	}
	
	/**
	 * 手机银行结束
	 */
	public void closeMobileBankModule() {
		try {
			sdkHelper = null;
			// 清除Cookie
			CookieSyncManager.createInstance(getApplicationContext());
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();
			// The update check is stopped only when an UpdateService instance exists.
			if(UpdateService.getInstance() != null){
				UpdateService.getInstance().stopUpdateCheck();//取消检测
			}
			closeAllDatabases();
			finishAllTaskActivities();
			stopAllServices();
			
			//将网络状态置为常态
			AppConfig.networkAvailable = true;
			Logger.info("SolvetecAnhuiApplication", "***********手机银行模块退出************");
		} catch (Exception e) {
			// Any exception skips the remaining teardown steps and is only logged.
			Logger.error("SolvetecAnhuiApplication", "closeMobileBankMoudle:"+e);
		}
	}
	
	public void setLastActivity(Activity activity){
		SolvetecAnhuiApplication.lastActivity = activity;
	}
	
	/**
	 * 增值业务结束
	 */
	public void closeBusinessModule() {
		try {
			// Lighter than closeMobileBankModule: cookies and databases are left as they are.
			sdkHelper = null;
			finishAllTaskActivities();
			stopAllServices();
			Logger.info("SolvetecAnhuiApplication", "***********增值业务模块退出************");
		} catch (Exception e) {
			Logger.error("SolvetecAnhuiApplication", "closeBusinessMoudle:"+e);
		}
	}
	
	public void killProcessDelayed(){
		// new Handler() binds to the calling thread's Looper, so this must run on a thread that
		// has one, such as the main thread.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}, exitDelayMillis);
	}

	public void loadCerConfig(){
		Logger.debug("SolvetecAnhuiApplication", "initSSLParamList");
		try {
			// Parses the certificate XML once; a non-empty AppState.certList means it is already
			// loaded.
			if(AppState.certList != null && !AppState.certList.isEmpty()){
				Logger.debug("SolvetecAnhuiApplication","cerconfig is not null");
				return;
			}else{
				Date startdate = new Date();
				Logger.debug("SolvetecAnhuiApplication","parseCerConfig>>>starttime:"+startdate.getTime());
				XmlResourceParser parser = getResources().getXml(R.xml.cerconfig);
				// Uses instance4 as the context, so onCreate must have set it; on an exception the
				// trace is printed and certList keeps its previous value.
				AppState.certList = XmlUtil.parseEnvTypes(instance4, parser);
				Date enddate = new Date();
				Logger.debug("SolvetecAnhuiApplication","parseCerConfig>>>endtime:"+enddate.getTime());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Environment settings chosen by loadEnvConfig; null until it runs.
	 */
	public static com.cn.solvetec.mobileplatform.xml.AppConfig envConfig = null;
	
	public void loadEnvConfig(){
		try {
			// Returns early once envConfig is set, even if an earlier run found no matching item.
			if(envConfig != null){
				Logger.debug("SolvetecAnhuiApplication","envConfig is not null");
				return;
			}else{
				// A default object is stored before parsing, so a null response or no matching
				// item leaves this default in place rather than null.
				envConfig = new com.cn.solvetec.mobileplatform.xml.AppConfig();
				XmlResourceParser e = instance4.getResources().getXml(R.xml.phonebankconfig);
				AppConfigResponse response = XmlUtil.parseEnvConfig(e);
				if(response == null){
					return;
				}
				
				List<com.cn.solvetec.mobileplatform.xml.AppConfig> appConfigs = response.getItems();
				if ((appConfigs != null) && (!appConfigs.isEmpty())) {
					int size = appConfigs.size();
					for (int i = 0; i < size; i++) {
						// Takes the first item whose status is "0"; statuses "1", "0", "0" select
						// the second item.
						if ("0".equals(((com.cn.solvetec.mobileplatform.xml.AppConfig)appConfigs.get(i)).getStatus())) {
							envConfig = ((com.cn.solvetec.mobileplatform.xml.AppConfig)appConfigs.get(i));
							break;
						}
					}
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onCreate(){
		super.onCreate();
		Logger.debug("SolvetecAnhuiApplication", "BuildConfig.isLog:false");
		Logger.setLevel(0);
		// Set before loadEnvConfig and loadCerConfig, which both read instance4.
		instance4 = this;
		locationClient = new LocationClient(this);
		loadEnvConfig();
		SQApplication.createSQApplication(this, new SQApplication());
		SQApplication.getApp().startAppService();
		registerLoginHandler();
		// The static task and class-count lists are replaced with empty ones here.
		taskRecords = new ArrayList<TaskRecord>();
		classCounts = new ArrayList<SolvetecAnhuiApplication.ClassCount>();
		loadCerConfig();
		Dexter.initialize(this);
	}
	
	@Override
	public void onLowMemory(){
		super.onLowMemory();
	}
	
	@Override
	public void onTerminate(){
		super.onTerminate();
	}
	
}
