/*
 * Base activity for the banking screens: it builds the shared layout (title bar, bottom
 * navigation, a WebView area and a note page), configures the WebView and routes JavaScript prompt
 * calls to native bridge objects. onCreate calls loadData, initViews, bindEvents and
 * initPermissionListeners in that order, and each step relies on views or listeners set up by the
 * one before it. Page loading is coordinated through the shared flags pageVerified, pageLoading
 * and stopLoadingOnHome, which the WebViewClient callbacks read and reset. Phone-call and
 * contact-picking requests share one permissionType field that decides how the Dexter permission
 * callbacks respond. Screen-off broadcasts, NFC intents and SD-card media broadcasts are also
 * handled here.
 */
package com.cn.solvetec.mobileplatform;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.solvetec.UI.SolvetecNFCDispatcher;
import com.cn.solvetec.UI.LoginPage;
import com.cn.solvetec.UI.MainViewBankPage;
import com.cn.solvetec.UI.StateButtonView;
import com.cn.solvetec.Util.AppState;
import com.cn.solvetec.Util.CookieHolder;
import com.cn.solvetec.Util.Logger;
import com.cn.solvetec.Util.XmlParser;
import com.cn.solvetec.anhui.util.ResourceUtil2;
import com.cn.solvetec.anhui.util.ScheduledTaskManager;
import com.cn.solvetec.mobileplatform.application.SolvetecAnhuiApplication;
import com.cn.solvetec.mobileplatform.codec.DesCipher;
import com.cn.solvetec.mobileplatform.launcher.ActivityTable;
import com.cn.solvetec.mobileplatform.launcher.CmbcUtils;
import com.cn.solvetec.mobileplatform.b.HttpManager;
import com.cn.solvetec.mobileplatform.permission.PermissionRequestListener;
import com.cn.solvetec.mobileplatform.store.UsualDao;
import com.cn.solvetec.mobileplatform.xml.UrlParamParser;
import com.cn.solvetec.nfc.NfcManager;
import com.cn.solvetec.nfc.NfcPayload;
import com.cn.solvetec.page.PageContainer;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.solvetec.froadsqbk.base.libs.managers.permission.listener.single.DialogOnDeniedPermissionListener;
import com.karumi.dexter.listener.single.PermissionListener;
import com.karumi.dexter.utils.MyDialog;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.InputSource;

/**
 * 界面类基类，实现网银通用流程
 */
public abstract class SolvetecGeneralInterFace extends SolvetecPageMgr {
	/**
	 * 当前实例
	 */
	protected Activity currentActivity = null;

	/**
	 * Cleared in onPageStarted whenever the web container is already on screen as a new page
	 * starts loading.
	 */
	protected boolean pageShown = false;

	/**
	 * 广播接收者，接收外部sdCard广播
	 */
	protected BroadcastReceiver mediaReceiver;

	protected AlertDialog alertDialog;

	protected String lastPageKey = "";

	/**
	 * 按钮状态图加载器
	 */
	protected static StateButtonView drawableLoader;

	/**
	 * 显示信息
	 */
	public static DisplayMetrics displayMetrics;

	/**
	 * 视图高度（dp为单位）
	 */
	protected static int screenHeightDp;

	/**
	 * 视图宽度（dp为单位）
	 */
	public static int screenWidthDp;

	/**
	 * 视图宽度（px为单位）
	 */
	public static int screenWidthPx;

	/**
	 * 显示尺寸信息
	 */
	protected static String screenSizeInfo = "";

	protected static int resultCode = -1;

	protected static String extraData = "";

	protected boolean isBusy = false;

	/**
	 * Set to true when the page sends the SessionTimeOut prompt, just before the bridge handles
	 * the timeout.
	 */
	protected boolean sessionTimeout = false;

	public static boolean cookieSyncPending = false;

	public static boolean pendingReload = false;

	/**
	 * NFC管理辅助类
	 */
	protected NfcManager nfcHelper = null;

	/**
	 * 当前页面标签
	 */
	protected String currentPageTag = "";

	/**
	 * 读取联系人号码返回码
	 */
	protected final int contactRequestCode = 12;

	protected TextView infoText;

	protected TextView subInfoText;

	protected EditText passwordField;

	protected EditText cardNumberEdit;

	protected Button confirmButton;

	/**
	 * 当前页面地址
	 */
	protected String currentUrl = "";

	/**
	 * 银行卡号字段标记
	 */
	protected final String cardNumberLabel = ResourceUtil2.getString2(R.string.froadgener_cardnum);

	/**
	 * 密码字段标记
	 */
	protected final String passwordLabel = ResourceUtil2.getString2(R.string.froadgeneralinterface_passwore);

	/**
	 * 金额
	 */
	protected String amountText = "";

	/**
	 * 手续费
	 */
	protected String feeText = "";

	/**
	 * 密码最小长度，默认6位
	 */
	protected String minLength = "6";

	/**
	 * 密码最大长度，默认6位
	 */
	protected String maxLength = "6";

	protected boolean homeLoaded = false;

	/**
	 * 是否已经校验页面证书
	 */
	boolean pageVerified = false;

	/**
	 * ip地址正则表达式
	 */
	private final String ipUrlPattern = "http://\\b((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\b:[0-9]{0,4}/index.action[^\\s]*";

	/**
	 * 由子页面跳转至首页的标记key
	 */
	protected final String homeIntentKey = "home intent";

	/**
	 * 携带地址的key
	 */
	protected final String intentUrlKey = "intent url";

	/**
	 * 登录页类名
	 */
	public final String loginPageName = "LoginPage";

	/**
	 * Registered for screen-off broadcasts in onCreate and unregistered in onDestroy.
	 */
	protected LoginObserver loginObserver = null;

	/**
	 * 是否需要加入Cookie。默认false-不需要设置
	 */
	protected boolean needCookie = false;

	/**
	 * 自首页返回时是否停止加载页面
	 */
	protected boolean stopLoadingOnHome = false;

	/**
	 * 页面是否正在加载
	 */
	protected boolean pageLoading = false;

	/**
	 * 权限类型：0-通话，1-读取联系人
	 */
	private int permissionType = 0;

	/**
	 * 通话权限说明框
	 */
	private Dialog callPermissionDialog = null;

	/**
	 * 读取联系人权限说明框
	 */
	private Dialog contactPermissionDialog = null;

	/**
	 * 待拨打的电话号码
	 */
	private String callNumber = "";

	/**
	 * 读取联系人成功后回调的JS方法名
	 */
	protected static String contactCallbackName;

	/**
	 * 通话权限监听器
	 */
	private PermissionListener callPermissionListener;

	/**
	 * 读取联系人权限监听器
	 */
	private PermissionListener contactPermissionListener;

	/**
	 * 对话框构造器
	 */
	protected AlertDialog.Builder dialogBuilder;

	/**
	 * 消息对话框
	 */
	protected AlertDialog messageDialog;

	/**
	 * 当前是否处于NFC操作中
	 */
	public boolean isInNfc = false;

	public boolean nfcPending = false;

	public final int maxItems = 16;

	protected String pageTag = "";

	protected final String intentTransTypeNumberKey = "intent trans type number";

	protected final String intentTypeKey = "intent type";

	protected final String intentAmountKey = "intent amount";

	protected final String intentTransOutKey = "intent trans out";

	protected final String intentTransInKey = "intent trans in";

	protected final String intentResultKey = "intent result";

	/**
	 * 全数字正则表达式
	 */
	protected String digitsPattern = "^\\d+$";

	/**
	 * js交互对象
	 */
	public WebJsBridge jsBridge;

	/**
	 * Handles the image and payment prompt calls (getImageByBase64, payNoCard, paySign); every
	 * other prompt call goes to jsBridge.
	 */
	public MobileBankJsObject jsObject;

	/**
	 * 整个界面声明和初始化的Handler
	 */
	public Handler messageHandler;

	/**
	 * Holds the most recent dialog built by showPermissionDialog; each call replaces it.
	 */
	protected Dialog permissionDialog;

	/**
	 * Default shared preferences for the app; onCreate writes the encrypted close-app flag here as
	 * "false" on every page creation.
	 */
	protected SharedPreferences preferences2;

	/**
	 * 主页面WebView
	 */
	public WebView webView;

	/**
	 * 网页内容框
	 */
	public LinearLayout webContainer2;

	/**
	 * Loading overlay: shown in onPageStarted and hidden on finish, on load error, on SSL error,
	 * and when going home or to login.
	 */
	protected LinearLayout loadingLayout2;

	/**
	 * Note page panel; it is found in bindEvents, so it is null until that step of onCreate has
	 * run.
	 */
	protected LinearLayout notePageLayout;

	protected TextView userInfoText;

	protected Button enterMainButton;

	private static final String TAG = "SolvetecGeneralInterFace";

	/**
	 * 初始化消息处理Handler
	 */
	private void createMessageHandler()
	{

		// The no-argument Handler binds to the looper of the thread that creates it. That thread
		// is the UI thread here, because only onCreate and onResume call this method, and only
		// when messageHandler is still null.
		messageHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				// The loading dialog is dismissed for every message, including values of what that
				// none of the branches below handle.
				updateManager.dismissLoadingDialog();
				if (msg.what == 2)
				{ // 数据解析异常
					Toast.makeText(SolvetecGeneralInterFace.this, ResourceUtil2.getString2(R.string.basemainactivity_dataexception), Toast.LENGTH_SHORT).show();
					// A data-parsing failure (what == 2) ends the whole app right after the toast
					// is shown.
					SolvetecAnhuiApplication.getInstance2().exitApp();
				}
				if (msg.what == 3)
				{
					// For what == 3, arg1 is passed unchanged to the update dialog together with
					// the app icon.
					updateManager.showUpdateDialog(R.mipmap.icon, SolvetecGeneralInterFace.this, msg.arg1);
				}
				// 签名验证二次失败提示框
				if (msg.what == 5)
				{
					// For what == 5, msg.obj is cast to String only for logging; a non-String obj
					// would throw ClassCastException here.
					Logger.info(TAG, "signError:" + (String) msg.obj);
					showSignErrorDialog();
				}
			}
		};

	}

	/**
	 * 清除cookies信息
	 *
	 * @param context
	 */
	public static synchronized void clearCookies(Context context) {
		// Before API 21, cookie removal goes through CookieSyncManager and is flushed with sync().
		// From API 21 on, removeAllCookies runs asynchronously and reports its result to a
		// callback.
		if(Build.VERSION.SDK_INT < 21){
			CookieSyncManager.createInstance(context);
			CookieManager.getInstance().removeAllCookie();
			CookieSyncManager.getInstance().sync();
		}else{
			CookieManager.getInstance().removeAllCookies(new ValueCallback() {
				@Override
				public void onReceiveValue(Object o) {
					// The callback receives a Boolean saying whether any cookies were removed;
					// here it is only logged.
					logResult((Boolean) o);
				}

				public void logResult(Boolean input) {
					Logger.debug(TAG, "removeAllCookies>>>onReceiveValue:" + input);
				}
			});
		}
	}

	/**
	 * 签名校验失败提示框
	 */
	private void showSignErrorDialog()
	{
		// The dialog cannot be cancelled, and its single button finishes this activity and exits
		// the app, so the user cannot continue after a signature failure.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setMessage(ResourceUtil2.getString2(R.string.checksign));
		builder.setTitle(ResourceUtil2.getString2(R.string.froadbusinessbaseactivity_showdialog_title));
		builder.setNeutralButton(ResourceUtil2.getString2(R.string.froadbusinessbaseactivity_showdialog_yes), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				finish();
				SolvetecAnhuiApplication.getInstance2().exitApp();
			}
		});
		builder.create().show();
	}

	private void initPermissionListeners()
	{
		// Each denial message is made of two formatted resource strings with the app name
		// inserted, separated by a blank line.
		String callPhoneMsg1 = String.format(ResourceUtil2.getString2(R.string.callphone_permission_denied_dialog_msg), ResourceUtil2.getString2(R.string.app_name));
		String callPhoneMsg2 = String.format(ResourceUtil2.getString2(R.string.permission_denied_dialog_setmethod), ResourceUtil2.getString2(R.string.app_name));
		String callPhoneMsg = callPhoneMsg1 + "\n\n" + callPhoneMsg2;
		PermissionRequestListener callPermissionRequestListener = new PermissionRequestListener(this);
		// Denial dialog for the call permission: the right button opens this app's system settings
		// page and the left button only closes the dialog.
		DialogOnDeniedPermissionListener dialogOnDeniedPermissionListener = DialogOnDeniedPermissionListener.Builder.withContext(this).withTitle(R.string.callphone_permission_denied_dialog_title).withMessage(callPhoneMsg).withButtonText(R.string.permission_rationale_settings_button_text).withCancleButtonText
			(R.string.button_cancel).setRightListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final Dialog deniedPerDialog = DialogOnDeniedPermissionListener.getPerDialog();
				if (deniedPerDialog != null)
				{
					deniedPerDialog.dismiss();
				}
				// ACTION_APPLICATION_DETAILS_SETTINGS with a package: URI opens this app's
				// settings page. FLAG_ACTIVITY_NEW_TASK starts it as a separate task.
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		}).setLeftListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final Dialog deniedPerDialog = DialogOnDeniedPermissionListener.getPerDialog();
				if (deniedPerDialog != null)
				{
					deniedPerDialog.dismiss();
				}
			}
		}).build();
		// Builds the same pair of request and denial listeners for READ_CONTACTS, using the
		// contact-specific title and message.
		String contactMsg1 = String.format(ResourceUtil2.getString2(R.string.contact_permission_denied_dialog_msg), ResourceUtil2.getString2(R.string.app_name));
		String contactMsg2 = String.format(ResourceUtil2.getString2(R.string.permission_denied_dialog_setmethod), ResourceUtil2.getString2(R.string.app_name));
		String contactMsg = contactMsg1 + "\n\n" + contactMsg2;
		PermissionRequestListener contactRequestListener = new PermissionRequestListener(this);
		DialogOnDeniedPermissionListener contactDeniedListener = DialogOnDeniedPermissionListener.Builder.withContext(this).withTitle(R.string.contact_permission_denied_dialog_title).withMessage(contactMsg).withButtonText(R.string.permission_rationale_settings_button_text).withCancleButtonText(R.string.button_cancel).setRightListener
			(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final Dialog deniedPerDialog = DialogOnDeniedPermissionListener.getPerDialog();
				if (deniedPerDialog != null)
				{
					deniedPerDialog.dismiss();
				}
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		}).setLeftListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final Dialog deniedPerDialog = DialogOnDeniedPermissionListener.getPerDialog();
				if (deniedPerDialog != null)
				{
					deniedPerDialog.dismiss();
				}
			}
		}).build();
		// Each composite forwards every Dexter callback to both the request listener and the
		// denial dialog listener.
		callPermissionListener = new com.karumi.dexter.listener.single.CompositePermissionListener(callPermissionRequestListener, dialogOnDeniedPermissionListener);
		contactPermissionListener = new com.karumi.dexter.listener.single.CompositePermissionListener(contactRequestListener, contactDeniedListener);
	}

	/**
	 * 当系统android版本大于22时（>=23），动态申请通话权限
	 */
	private void requestCallPermission()
	{
		Logger.debug(TAG, "requestCallPermission>>>sdk_INIT:" + Build.VERSION.SDK_INT);
		// permissionType is set before the check so that the later rationale, granted and denied
		// callbacks know this request was for a phone call.
		permissionType = 0;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
		{
			// Below API 23, runtime permissions do not exist, so the dial step runs at once.
			showPermissionGranted("");
		}
		else
		{
			Logger.debug(TAG, "isRequestOngoing:" + Dexter.isRequestOngoing());
			// If another Dexter request is still running, this request is skipped and nothing more
			// happens for this call.
			if (!Dexter.isRequestOngoing())
			{
				Dexter.checkPermission(callPermissionListener, Manifest.permission.CALL_PHONE);
			}
		}
	}

	/**
	 * 当系统android版本大于22时（>=23），动态申请读取联系人权限
	 */
	private void requestContactPermission()
	{
		Logger.debug(TAG, "requestContactPermission");
		// A value of 1 makes the shared permission callbacks open the contact picker instead of
		// the dialer.
		permissionType = 1;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
		{
			showPermissionGranted("");
		}
		else
		{
			Logger.debug(TAG, "isRequestOngoing:" + Dexter.isRequestOngoing());
			if (!Dexter.isRequestOngoing())
			{
				Dexter.checkPermission(contactPermissionListener, Manifest.permission.READ_CONTACTS);
			}
		}
	}

	/**
	 * 清除登录状态
	 */
	public static void clearLoginState()
	{
		// Only clears the global login flag. Cookies and the server session are handled by
		// quitApplication and logout.
		AppConfig.loggedIn = false;
	}

	/**
	 * Builds a custom two-button dialog from the layout and shows it at once. The message is added
	 * as a new TextView, and the caller supplies both click listeners, so dismissing the dialog is
	 * up to them.
	 */
	protected Dialog showPermissionDialog(String title, String msgString, View.OnClickListener positClickListener, View.OnClickListener negClickListener)
	{
		permissionDialog = new Dialog(this, R.style.bindDialog);
		permissionDialog.setContentView(R.layout.dexter_dialog_reqpermission);
		RelativeLayout bgLayout = (RelativeLayout) permissionDialog.findViewById(R.id.dialog_bg_layout);
		bgLayout.setBackgroundResource(R.drawable.solvetec_frame_bind_dia_bg);

		LinearLayout msgLayout = (LinearLayout) permissionDialog.findViewById(R.id.permission_msg_layout);
		TextView titleText = (TextView) permissionDialog.findViewById(R.id.permission_title_text);
		titleText.setGravity(Gravity.CENTER_HORIZONTAL);
		titleText.setTextSize(20);
		titleText.setTextColor(getResources().getColor(R.color.black));
		TextView msgText;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		msgText = new TextView(this);
		msgText.setText(msgString);
		msgText.setTextSize(18);
		msgText.setTextColor(getResources().getColor(R.color.form_text));
		msgText.setGravity(Gravity.CENTER_HORIZONTAL);
		msgText.setLayoutParams(params);
		msgLayout.addView(msgText);

		Button positiveButton = (Button) permissionDialog.findViewById(R.id.permission_agree);
		Button negativeButton = (Button) permissionDialog.findViewById(R.id.permission_refuse);

		positiveButton.setBackgroundResource(R.drawable.solvetec_frame_bind_dia_btn_right_bg);
		negativeButton.setBackgroundResource(R.drawable.solvetec_frame_bind_dia_btn_left_bg);
		positiveButton.setText(ResourceUtil2.getString2(R.string.bind_not_dialog_sure_btn));
		negativeButton.setText(ResourceUtil2.getString2(R.string.button_cancel));
		positiveButton.setTextColor(getResources().getColor(R.color.solvetec_frame_smsbtn_bg));
		negativeButton.setTextColor(getResources().getColor(R.color.solvetec_frame_smsbtn_bg));
		positiveButton.setTextSize(20);
		negativeButton.setTextSize(20);

		titleText.setText(title);
		positiveButton.setOnClickListener(positClickListener);
		negativeButton.setOnClickListener(negClickListener);

		// The dialog closes only through the caller's button listeners: neither a touch outside
		// nor the back key dismisses it.
		permissionDialog.setCanceledOnTouchOutside(false);
		permissionDialog.setCancelable(false);
		permissionDialog.show();
		return permissionDialog;
	}

	/**
	 * 锁屏（会话结束）时页面的处理
	 *
	 * @param type 1：锁屏
	 */
	public abstract void onScreenOff(int type);

	/**
	 * 全局设置标题显示
	 *
	 * @param titleStyle 标题风格 0-默认样式，显示logo和返回按钮，1-显示标题和返回按钮，2-显示标题、左侧按钮和返回按钮，3-只显示标题
	 * @param title      标题文字
	 * @param buttonName 标题按钮名称
	 * @param funName    标题按钮JS方法名
	 */
	public void showNativeTitle(int titleStyle, String title, String buttonName, final String funName) {
		Logger.debug(TAG, "showNativeTitle>>>type:" + titleStyle + ">>>ts:" + title + ">>>bn:" + buttonName + ">>>fs:" + funName);
		// headerLayout is assigned in loadData, so a call made before that only logs an error and
		// changes nothing.
		if (headerLayout == null) {
			Logger.error(TAG, "solvetec_title_title is null");
		} else if (titleStyle == 1) {
			headerIcon.setVisibility(View.GONE);
			titleBar.setVisibility(View.VISIBLE);
			leftText.setVisibility(View.GONE);
			actionButton.setVisibility(View.VISIBLE);
			titleText.setVisibility(View.VISIBLE);
			titleText.setText(title);
		} else if (titleStyle == 2) {
			headerIcon.setVisibility(View.GONE);
			titleBar.setVisibility(View.VISIBLE);
			leftText.setVisibility(View.VISIBLE);
			actionButton.setVisibility(View.VISIBLE);
			titleText.setVisibility(View.VISIBLE);
			titleText.setText(title);
			leftText.setText(buttonName);
			// The left text runs the page function named by funName with no arguments, for example
			// "javascript:onEdit()".
			leftText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					evaluateJs(webView, "javascript:" + funName + "()");
				}
			});
		} else if (titleStyle == 3) {
			headerIcon.setVisibility(View.GONE);
			titleBar.setVisibility(View.VISIBLE);
			leftText.setVisibility(View.GONE);
			titleText.setVisibility(View.VISIBLE);
			actionButton.setVisibility(View.GONE);
			titleText.setText(title);
		} else {
			// Style 0 and any unknown value show the logo and the action button and hide the whole
			// title bar.
			headerIcon.setVisibility(View.VISIBLE);
			actionButton.setVisibility(View.VISIBLE);
			titleBar.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置cookie。
	 *
	 * @param context
	 */
	@SuppressWarnings("deprecation")
	public synchronized void restoreCookies(Context context)
	{
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		// Cookies are attached to the WebView's current URL, so if no page has been loaded yet
		// (the URL is null), nothing is set.
		String url = webView.getUrl();
		Logger.error(TAG, "getCookie>>>url:" + url);
		if (url != null)
		{
			Logger.error(TAG, "---=-=-=-getCookie===");
			String tempCookie;
			try
			{
				// If reading the held cookie fails, a toast is shown and the method returns before
				// startCookie, setCookie and sync run.
				tempCookie = CookieHolder.CookieHelper.getCookie();
			}
			catch (Exception e)
			{
				Toast.makeText(this, ResourceUtil2.getString2(R.string.froadgeneralinterface_readerror), Toast.LENGTH_SHORT).show();
				return;
			}
			CookieHolder.CookieHelper.startCookie();
			Logger.error(TAG, "---=-=-=-setCookie===");
			// The cookie string from the holder is stored for the current page URL and then
			// flushed with sync().
			cookieManager.setCookie(url, tempCookie);
			CookieSyncManager.getInstance().sync();
			Logger.error(TAG, "---=-=-=-after setcookie===");
		}
	}

	protected void onContactPicked(Uri uri)
	{
		if (uri != null)
		{
			// 读取联系人姓名和号码
			Cursor cursor = getContentResolver().query(uri, null, null, null, null);
			// Only the first row is read. An empty cursor is closed without calling the page
			// callback.
			if (cursor != null && cursor.getCount() != 0)
			{
				cursor.moveToFirst();
				String cName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
				String cNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				cursor.close();
				// Spaces and hyphens are removed, then a leading +86 is dropped; for example "+86
				// 138-0000-0000" becomes "13800000000".
				cNumber = cNumber.replaceAll(" ", "").replaceAll("-", "");
				if (cNumber.startsWith("+86"))
				{
					cNumber = cNumber.substring(3, cNumber.length());
				}
				// The callback receives one string, "name,number", e.g. "A,13800000000", passed as
				// a quoted JavaScript string to the function stored by pickContactNumber.
				cName = cName + "," + cNumber;
				evaluateJs(webView, "javascript:" + contactCallbackName + "(" + quoteJsString(cName) + ")");
			}
			else if (cursor != null)
			{
				cursor.close();
			}
		}
	}

	/**
	 * 将文本转换为JS字符串字面量
	 */
	private static String quoteJsString(String value)
	{
		StringBuilder sb = new StringBuilder(value.length() + 2);
		sb.append('"');
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			// % is escaped because loadUrl percent-decodes javascript: URLs. U+2028 and U+2029 are
			// escaped because JavaScript source treats them as line terminators.
			if (c == '"' || c == '\'' || c == '\\' || c == '%' || c == '<' || c == '>' || c < 0x20 || c == 0x2028 || c == 0x2029)
			{
				sb.append(String.format("\\u%04x", (int) c));
			}
			else
			{
				sb.append(c);
			}
		}
		sb.append('"');
		return sb.toString();
	}

	/**
	 * 执行js代码
	 *
	 * @param webView2 WebView实例
	 * @param url      js全路径页面
	 */
	public void evaluateJs(final WebView webView2, final String url)
	{
		// WebView methods must be called on the UI thread, so the URL is loaded from a Runnable
		// posted with runOnUiThread, and the caller's thread can be any thread.
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				Logger.error("invokeJS", "load js = " + url);
				webView2.loadUrl(url);
			}
		});
	}

	/**
	 * 点击导航栏图标
	 *
	 * @param menuitem 菜单项
	 */
	@SuppressWarnings("deprecation")
	protected void openMenuEntry(UsualDao.UsualItem menuitem)
	{
		// Menu entries store their type and target as hex-encoded DES ciphertext. Type "1" loads a
		// web page, type "2" starts a native activity by table index, and type "3" does nothing.
		if (!AppConfig.loggedIn)
		{
			Toast.makeText(this, ResourceUtil2.getString2(R.string.froadgeneralinterface_needlogin), Toast.LENGTH_SHORT).show();
		}
		else
		{

			notePageLayout.setVisibility(View.GONE);
			inflateParent.setVisibility(View.VISIBLE);

			Logger.debug(TAG, "urlType:" + menuitem.type + ">>>" + DesCipher.decryptFromHex(menuitem.type));

			// The page URL is the environment's download base URL plus the decrypted entry URL,
			// loaded with the held cookie sent as an explicit Cookie header.
			if (DesCipher.decryptFromHex(menuitem.type).equals("1"))
			{
				inflateParent.requestFocus();

				Map<String, String> headers = new HashMap<String, String>();
				String cookie = CookieHolder.CookieHelper.getCookie();
				headers.put("Cookie", cookie);
				Logger.error(TAG, "mTextView Ihttp.Factory.getCookie()");

				Logger.error(TAG, "-----bottom url=-----" + SolvetecAnhuiApplication.envConfig.getDownloadUrl() + DesCipher.decryptFromHex(menuitem.url));
				// Any page still loading is stopped first, so its callbacks cannot overlap the new
				// load.
				getWebView().stopLoading();
				getWebView().loadUrl(SolvetecAnhuiApplication.envConfig.getDownloadUrl() + DesCipher.decryptFromHex(menuitem.url), headers);
				getLoadingLayout().setVisibility(View.VISIBLE);
				// currentUrl is updated only if the web container is not already on screen.
				if (!getWebContainer().isShown())
				{
					setCurrentUrl(SolvetecAnhuiApplication.envConfig.getDownloadUrl() + DesCipher.decryptFromHex(menuitem.url));
				}
				Logger.debug(TAG, "loadUrl end...");
			}
			else if (DesCipher.decryptFromHex(menuitem.type).equals("2"))
			{
				int index = 0;
				try
				{
					// A target that is not a number becomes -1 and opens the activity at table
					// index 0.
					index = Integer.parseInt(DesCipher.decryptFromHex(menuitem.url));
				}
				catch (java.lang.NumberFormatException e)
				{
					Logger.error(TAG, "--------NumberFormatException------");
					index = -1;
				}

				if (index == -1)
				{
					Intent intent = new Intent(this, ActivityTable.getActivity(0));
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(intent);
				}
				else if (index <= ActivityTable.activities.length - 1 && !ActivityTable.activityIndexes.contains(index))
				{
					// Any other index opens a table activity only if it is no greater than the
					// last table position and is not listed in activityIndexes; otherwise a
					// file-error toast is shown.
					Intent intent = new Intent(this, ActivityTable.getActivity(index));
					Bundle data = new Bundle();
					intent.putExtras(data);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(intent);
				}
				else
				{
					runOnUiThread(new Runnable()
					{
						@SuppressWarnings("deprecation")
						@Override
						public void run()
						{
							Toast.makeText(SolvetecGeneralInterFace.this, ResourceUtil2.getString2(R.string.froadgeneralinterface_fileexception), Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
			else if (DesCipher.decryptFromHex(menuitem.type).equals("3"))
			{

			}

		}
	}

	@Override
	public void showPermissionRationale(final PermissionToken token)
	{
		Logger.debug(TAG, "showPermissionRationale");
		// Shows the explanation dialog for whichever permission permissionType says is being
		// requested.
		if (permissionType == 0)
		{
			callPermissionDialog = MyDialog.createPermissionDialog(this, ResourceUtil2.getString2(R.string.permission_rationale_callphone_title), ResourceUtil2.getString2(R.string
				.permission_rationale_callphone_message), ResourceUtil2.getString2(android.R.string.ok), ResourceUtil2.getString2(android.R.string.cancel), new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					callPermissionDialog.dismiss();
					// Both buttons close the dialog and then tell Dexter how to go on. OK
					// continues the system permission request, and Cancel cancels it, which leads
					// to the denied callbacks.
					token.continuePermissionRequest();
				}
			}, new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					callPermissionDialog.dismiss();
					token.cancelPermissionRequest();
				}
			}, false);
			callPermissionDialog.show();
		}
		else
		{
			contactPermissionDialog = MyDialog.createPermissionDialog(this, ResourceUtil2.getString2(R.string.permission_rationale_contact_title), ResourceUtil2.getString2(R.string
				.permission_rationale_contact_message), ResourceUtil2.getString2(android.R.string.ok), ResourceUtil2.getString2(android.R.string.cancel), new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					contactPermissionDialog.dismiss();
					token.continuePermissionRequest();
				}
			}, new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					contactPermissionDialog.dismiss();
					token.cancelPermissionRequest();
				}
			}, false);
			contactPermissionDialog.show();
		}

	}

	/**
	 * 显示消息对话框
	 */
	public void showMessageDialog(final String title, final String message, final DialogInterface.OnClickListener listener)
	{
		// Each call builds a new dialog and stores it in messageDialog, so dismissMessageDialog
		// closes only the one shown most recently.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// The dialog cannot be cancelled: only the OK button, with the caller's
					// listener, closes it.
					messageDialog = new AlertDialog.Builder(SolvetecGeneralInterFace.this).setTitle(title).setMessage(message)
						.setPositiveButton(ResourceUtil2.getString2(R.string.button_ok), listener).setCancelable(false).create();
					messageDialog.show();
				}
				catch (Exception ex)
				{
					Logger.error(TAG, "Dialog\u65e0\u6cd5\u521b\u5efa:" + ex);
				}
			}
		});
	}

	/**
	 * 打开页面
	 */
	public abstract void openPage(String page, boolean flag);

	/**
	 * 处理页面JS通过prompt发起的本地方法调用
	 */
	public boolean handleJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result)
	{
		Logger.debug(TAG, "js\u4fe1\u606f====" + message);
		// The prompt message carries URL-style parameters. nativeMethodName chooses the bridge
		// method, and the other keys are passed through as arguments.
		Map<String, String> params = UrlParamParser.parse(message);
		// String.valueOf turns a missing name into the text "null", which matches no branch, so
		// such a prompt is reported as unhandled instead of throwing.
		String nativeMethodName = String.valueOf(params.get("nativeMethodName"));
		boolean handled;
		if (nativeMethodName.equals("showMessageOne"))
		{
			jsBridge.showMessageOne(params.get("title"), params.get("message"));
			handled = true;
		}
		else if (nativeMethodName.equals("goToMainView"))
		{
			jsBridge.goToMainView();
			handled = true;
		}
		else if (nativeMethodName.equals("setWebTitle"))
		{
			jsBridge.showTopBar(params.get("title"));
			handled = true;
		}
		else if (nativeMethodName.equals("UpdateObjTime"))
		{
			jsBridge.runAction(params.get("number"));
			handled = true;
		}
		else if (nativeMethodName.equals("setTempBackEvent"))
		{
			jsBridge.setTempBackUrl(params.get("backUrl"));
			handled = true;
		}
		else if (nativeMethodName.equals("getCSS"))
		{
			jsBridge.injectCss(params.get("cssName"), params.get("funName"));
			handled = true;
		}
		else if (nativeMethodName.equals("getImageByBase64"))
		{
			jsObject.getImageByBase64(params.get("picName"), params.get("funName"));
			handled = true;
		}
		else if (nativeMethodName.equals("getJquery"))
		{
			jsBridge.injectJquery(params.get("funName"));
			handled = true;
		}
		else if (nativeMethodName.equals("progressDlgStart"))
		{
			jsBridge.showProgress(params.get("message"));
			handled = true;
		}
		else if (nativeMethodName.equals("progressDlgClose"))
		{
			jsBridge.closeProgress();
			handled = true;
		}
		else if (nativeMethodName.equals("payNoCard"))
		{
			jsObject.payNoCard(params.get("token"), params.get("money"), params.get("payer"), params.get("payee"), params.get("data"), params.get("min"), params.get("max"), params.get("type"),
				params.get("funName"), params.get("smsid"), params.get("sms"));
			handled = true;
		}
		else if (nativeMethodName.equals("paySign"))
		{
			jsObject.paySign(params.get("token"), params.get("money"), params.get("payer"), params.get("payee"), params.get("data"), params.get("min"), params.get("max"), params.get("type"),
				params.get("funName"));
			handled = true;
		}
		else if (nativeMethodName.equals("SessionTimeOut"))
		{
			// The flag is set before the bridge runs, so that the flag is already set while the
			// bridge code runs.
			sessionTimeout = true;
			jsBridge.handleSessionTimeOut();
			handled = true;
		}
		else if (nativeMethodName.equals("cardinfo"))
		{
			jsBridge.getCardCsnInfo(params.get("funName"));
			handled = true;
		}
		else if (nativeMethodName.equals("updateKey"))
		{
			jsBridge.updateKey(params.get("trnKey"), params.get("macKey"), params.get("version"), params.get("sign"), params.get("rand"), params.get("funName"));
			handled = true;
		}
		else if (nativeMethodName.equals("sendPayeeInfo"))
		{
			jsBridge.submitPayeeInfo(params.get("payee"), params.get("payeeName"), params.get("money"), params.get("url"), params.get("para"), params.get("funName"));
			handled = true;
		}
		else if (nativeMethodName.equals("quitWebview"))
		{
			jsBridge.exit();
			handled = true;
		}
		else if (nativeMethodName.equals("contactUs"))
		{
			jsBridge.callPhone(params.get("tel"));
			handled = true;
		}
		else if (nativeMethodName.equals("payDebit"))
		{
			jsBridge.startPinInput(params.get("payAccount"), params.get("debAccount"), params.get("amount"), params.get("funName"));
			handled = true;
		}
		else if (nativeMethodName.equals("getLocalCityName"))
		{
			jsBridge.queryDeviceInfo(params.get("waitFlag"), params.get("funName"));
			handled = true;
		}
		else if (nativeMethodName.equals("loadApp"))
		{
			jsBridge.launchApp(params.get("packageName"), params.get("funName"));
			handled = true;
		}
		else if (nativeMethodName.equals("showToastMessage"))
		{
			jsBridge.showToast(params.get("message"), params.get("time"));
			handled = true;
		}
		else if (nativeMethodName.equals("getBankNo"))
		{
			jsBridge.getBankInfo(params.get("funName"));
			handled = true;
		}
		else if (nativeMethodName.equals("back2Note"))
		{
			jsBridge.closePage();
			handled = true;
		}
		else if (nativeMethodName.equals("inNFC"))
		{
			jsBridge.enableNfc();
			handled = true;
		}
		else if (nativeMethodName.equals("toBankHome"))
		{
			jsBridge.setHomePageUrl(params.get("URL"));
			handled = true;
		}
		else if (nativeMethodName.equals("getAPPVersion"))
		{
			jsBridge.returnVersionName(params.get("funName"));
			handled = true;
		}
		else if (nativeMethodName.equals("showMessageTwo"))
		{
			jsBridge.showConfirmDialog(params.get("title"), params.get("message"), params.get("funName"));
			handled = true;
		}
		else if (nativeMethodName.equals("showMessageThree"))
		{
			jsBridge.showCancelableConfirmDialog(params.get("title"), params.get("message"), params.get("funName"));
			handled = true;
		}
		else if (nativeMethodName.equals("getContactNumber"))
		{
			jsBridge.getContactNumber(params.get("funName"));
			handled = true;
		}
		else if (nativeMethodName.equals("getMobilePixel"))
		{
			jsBridge.returnData(params.get("funName"));
			handled = true;
		}
		else if (nativeMethodName.equals("showPDF"))
		{
			jsBridge.showPdf(params.get("urlStr"), params.get("fName"));
			handled = true;
		}
		else if (nativeMethodName.equals("showNativeTitle"))
		{
			jsBridge.showTitle(params.get("titleType"), params.get("title"), params.get("btnName"), params.get("fName"));
			handled = true;
		}
		else
		{
			// Unhandled names return false, and onJsPrompt then lets the default WebChromeClient
			// behaviour deal with the prompt.
			handled = false;
		}
		return handled;
	}

	/**
	 * 退出登录并返回登录页
	 */
	public void quitApplication()
	{
		Logger.error(TAG, "quitOperation set exitSystem = true");
		// Logout sequence: clear the login flag, send the logout request on a worker thread, clear
		// the cookie holder and parsed values, mark close-app and login-timeout in preferences,
		// wipe the WebView, close the module and return to the login page.
		clearLoginState();
		// logout performs a network request, which Android does not allow on the main thread, so
		// it runs on a new thread.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				logout();
			}
		}).start();
		// The main thread waits 100 ms before clearing the cookie holder. The worker thread is
		// never joined, so the request may still be running afterwards.
		SystemClock.sleep(100L);
		if (CookieHolder.CookieHelper.getCookie() != null)
		{
			Logger.error(TAG, "MianViewBankPage------------cookie====");
			CookieHolder.CookieHelper.clearCookie();
			Logger.error(TAG, "MianViewBankPage------------cookie====");
		}
		XmlParser.valueMap.clear();
		SharedPreferences.Editor editor = preferences.edit();
		// Keys and values are both stored hex-encoded, so the readers of these flags must encrypt
		// the key and decrypt the value the same way.
		editor.putString(DesCipher.encryptToHex(CmbcUtils.mainViewCloseApp), DesCipher.encryptToHex("true"));
		editor.putString(DesCipher.encryptToHex(CmbcUtils.loginTimeout), DesCipher.encryptToHex("true"));
		editor.commit();
		Logger.error(TAG, "set timeout = true");
		Logger.error(TAG, "-----------exit--onMenuItemSelected------------");
		if (webView != null)
		{
			// clearCache(false) clears only the in-memory cache and leaves disk cache files in
			// place; clearHistory empties back navigation.
			webView.clearCache(false);
			webView.clearHistory();
		}
		SolvetecAnhuiApplication.getInstance2().closeMobileBankModule();
		Intent intent = new Intent();
		// FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing login page in the
		// task, instead of stacking a new one on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(this, LoginPage.class);
		startActivity(intent);
	}

	@Override
	public void onSessionExpired(final int type)
	{
		// Screen-off broadcasts call this through LoginObserver. The flag changes and the
		// subclass's onScreenOff run on the UI thread, because subclasses change views there.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				AppConfig.sessionExpired = true;
				SolvetecGeneralInterFace.clearLoginState();
				onScreenOff(type);
			}
		});
	}

	/**
	 * 页面要联系人号码：选取联系人后回调页面。
	 *
	 * @param callbackName 页面的回调函数名
	 */
	public abstract void getContactNumber(String callbackName);

	@Override
	public void showPermissionDenied(String errMsg, final boolean exitFlag)
	{
		// Denials are only logged here; the dialogs shown to the user come from the denial
		// listeners built in initPermissionListeners.
		if (permissionType == 0)
		{
			Logger.debug(TAG, "showCallPermissionDenied");
		}
		else
		{
			Logger.debug(TAG, "showContactPermissionDenied");
		}

	}

	public abstract void callByNumber(String number);

	@Override
	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	protected void initViews()
	{
		Logger.error(TAG, "InitWeb....");

		// The bridges are created before the clients below, because handleJsPrompt calls them as
		// soon as the first page sends a prompt.
		jsBridge = new WebJsBridge(this);
		jsObject = new MobileBankJsObject(this);

		webView.setBackgroundColor(0);
		webView.setBackgroundResource(R.mipmap.solvetec_background_ahnx_high);


		// JavaScript is required because every native call from the page comes in through
		// prompt(). DOM storage and the database are enabled so that pages can keep local data.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		// LOAD_NO_CACHE and a disabled app cache make every page come from the network.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setAppCacheEnabled(false);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		if (Build.VERSION.SDK_INT >= 21)
		{
			// From API 21, third-party cookies must be turned on for each WebView; before that
			// they are accepted by default.
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView,true);
		}
		webView.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result)
			{

				// confirm() completes the JavaScript prompt call so that no prompt dialog is
				// shown. Returning true tells the WebView that the prompt was handled here.
				if (handleJsPrompt(view, url, message, defaultValue, result))
				{
					result.confirm();
					return true;
				}

				return super.onJsPrompt(view, url, message, defaultValue, result);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress)
			{
				super.onProgressChanged(view, newProgress);
			}
		});
		webView.setWebViewClient(new WebViewClient()
		{
			private String lastStartedUrl = "";

			@Override
			public void onPageFinished(WebView view, String url)
			{
				// Nothing, not even super, runs for a page whose start failed the certificate
				// check.
				if (pageVerified)
				{
					// pageLoading is set in onPageStarted and cleared here, so the visibility and
					// cookie work runs only once for each started load.
					if (pageLoading)
					{
						pageLoading = false;
						Logger.error(TAG, "----------onPageFinished----------------url-" + url + "|stopLoadingByHomePageKey = " + stopLoadingOnHome);
						webView.setVisibility(View.VISIBLE);

						// If goHomePage or goLoginPage hid the loading overlay while this page was
						// loading, the web area stays hidden and the flag is reset. Otherwise the
						// page is shown in place of the loading overlay and the note page.
						if (stopLoadingOnHome)
						{
							webContainer2.setVisibility(View.GONE);
							loadingLayout2.setVisibility(View.GONE);
							stopLoadingOnHome = false;
						}
						else
						{
							webContainer2.setVisibility(View.VISIBLE);
							webView.requestFocus();
							loadingLayout2.setVisibility(View.GONE);
							notePageLayout.setVisibility(View.GONE);
						}

						Logger.debug(TAG, "isNeedCookie:" + needCookie);
						// 每个页面加载完成后，判断是否需要设置cookie，是则添加，否则就不管。
						if (needCookie)
						{
							// Cookies are restored again after the page finishes, as in
							// onPageStarted, except for the local no-connection page.
							if (!url.equals("file:///android_asset/noconnect.html")) // 如果访问的是本地文件，则不设置cookie。
							{
								restoreCookies(SolvetecGeneralInterFace.this);
							}
						}

						super.onPageFinished(view, url);
					}
					else
					{
						super.onPageFinished(view, url);
					}
				}
			}

			// 页面开始加载
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				Logger.error(TAG, "----------onPageStarted----------------url:" + url);

				// Only https URLs are checked. A failed check loads the local no-connection page,
				// whose file: URL skips this check on its own start, so pageVerified becomes true
				// again for that page.
				if (url.startsWith("https"))
				{// https

					if (!AppState.verifyServerCert(url))
					{
						Logger.error(TAG, "verifyCer error");
						pageVerified = false;
						webView.loadUrl("file:///android_asset/noconnect.html");
						currentUrl = "file:///android_asset/noconnect.html";
						// Returning early skips the loading overlay, the NFC switch and super for
						// the rejected URL.
						return;
					}
				}

				pageVerified = true;
				pageLoading = true;
				Logger.debug(TAG, "verifyCer success");

				lastStartedUrl = url;

				loadingLayout2.setVisibility(View.VISIBLE);

				// Starting a new page while the web container is shown resets pageShown.
				if (webContainer2.isShown())
				{
					pageShown = false;
				}

				Logger.info(TAG, "isInNfc:" + isInNfc);

				// isInNfc acts only once: the next page start turns off NDEF push, turns on
				// foreground dispatch and clears the flag.
				if (isInNfc)
				{
					Logger.info(TAG, "onPageFinished1 fNfc.getForegroundNdefPushSatus:" + nfcHelper.isNdefPushEnabled());
					nfcHelper.disableNdefPush(); // 禁用掉页面的PUSH功能

					Logger.info(TAG, "onPageFinished2 fNfc.mAdapter.isEnabled():" + nfcHelper.adapter.isEnabled());

					Logger.info(TAG, "onPageFinished2 fNfc.getForegroundNdefPushSatus:" + nfcHelper.isNdefPushEnabled());

					Logger.info(TAG, "onPageFinished1 fNfc.getForegroundDispatchSatus:" + nfcHelper.isDispatchEnabled());
					nfcHelper.enableDispatch(); // 启用DISPATCH功能

					Logger.info(TAG, "onPageFinished2 fNfc.getForegroundDispatchSatus:" + nfcHelper.isDispatchEnabled());
					isInNfc = false;
				}


				// 每个页面进入设置cookie，除非是断网页面
				if (needCookie)
				{
					if (!url.equals("file:///android_asset/noconnect.html")) // 如果访问的是本地文件，则不设置cookie。
					{
						restoreCookies(SolvetecGeneralInterFace.this);
					}
				}

				super.onPageStarted(view, url, favicon);

			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				// 加载出错时显示断网页面
				loadingLayout2.setVisibility(View.GONE);
				Logger.error("onReceivedError", "http  error =============>:" + errorCode);
				// Any load error replaces the page with the local no-connection page and records
				// it as the current URL.
				webView.loadUrl("file:///android_asset/noconnect.html");
				currentUrl = "file:///android_asset/noconnect.html";
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
			{
				loadingLayout2.setVisibility(View.GONE);
				Logger.error("onReceivedSslError", "https  error =============>");
				Logger.error("onReceivedSslError", "error =============>" + error.toString());
				// The default WebViewClient response to an SSL error is to cancel the load, so a
				// page with certificate errors is not shown.
				super.onReceivedSslError(view, handler, error);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				Logger.error(TAG, "----------shouldOverrideUrlLoading----------------url-" + url);

				// Always returning true keeps links inside this WebView instead of an external
				// browser. Links from a page that failed the certificate check are dropped.
				if (pageVerified)
				{
					view.loadUrl(url);
				}

				return true; // 不使用外部浏览器。
			}
		});

	}

	/**
	 * 用浏览器打开页面给的网址
	 *
	 * @param url URL
	 */
	public abstract void openInBrowser(String url);

	@Override
	public void showPermissionGranted(String response)
	{
		Logger.debug(TAG, "showPermissionGranted");
		// permissionType decides the action: 0 opens the dialer with the stored number, anything
		// else opens a picker for contact phone entries.
		if (permissionType == 0)
		{
			Uri telNumber = Uri.parse("tel:" + callNumber);
			startActivity(new Intent(Intent.ACTION_DIAL, telNumber));
		}
		else
		{
			Intent local = new Intent();
			local.setAction("android.intent.action.GET_CONTENT");
			local.setType("vnd.android.cursor.item/phone_v2");
			// Request code 12 equals contactRequestCode; the chosen phone entry comes back through
			// the activity result and is read by onContactPicked.
			startActivityForResult(Intent.createChooser(local, ResourceUtil2.getString2(R.string.checkboxadapter_chooser)), 12);
		}
	}

	public void showProgressDialog(final String message)
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				try
				{
					// A new dialog is created on every call and replaces progressDialog2; it can
					// be closed with back but not by a touch outside.
					progressDialog2 = new ProgressDialog(SolvetecGeneralInterFace.this);
					progressDialog2.setMessage(message);
					progressDialog2.setIndeterminate(true);
					progressDialog2.setCancelable(true);
					progressDialog2.setCanceledOnTouchOutside(false);
					progressDialog2.show();

				}
				catch (Exception ex)
				{
					Logger.error(TAG, "Dialog无法显示:" + ex);
				}

			}
		});
	}

	/**
	 * 加载StateListDrawable
	 *
	 * @param key
	 * @return
	 */
	public StateListDrawable loadStateDrawable(String key)
	{
		StateListDrawable sd;
		// The drawable is built from files in the PNG directory named by key. The result, which
		// may be null, is returned unchanged.
		sd = drawableLoader.createFileDrawable(AppConfig.pngDirectory, key);
		Logger.error(TAG, "have sd card , StateListDrawable sd = " + sd);
		if (sd == null)
			return null;
		else
			return sd;

	}

	/**
	 * 判断密码是否是连续或重复数字
	 */
	protected boolean isSequentialOrRepeated(String pass)
	{
		// Returns true when every neighbouring pair of bytes rises by one, is equal, or falls by
		// one: "123456", "111111" and "654321" all return true, "112233" returns false. An empty
		// or one-character string returns false because no loop runs.
		byte[] chars = pass.getBytes();
		// 顺序数字检测
		boolean isAdd = false;
		// Each loop sets its flag only after a pair passes, and any failing pair resets it to
		// false and stops, so a flag is true only if every pair passed.
		for (int iLoop = 0; iLoop < chars.length - 1; iLoop++)
		{
			if (chars[iLoop + 1] - chars[iLoop] != 1)
			{
				isAdd = false;
				break;
			}
			isAdd = true;
		}
		// 重复数字检测
		boolean isSame = false;
		for (int iLoop = 0; iLoop < chars.length - 1; iLoop++)
		{
			if (chars[iLoop] != chars[iLoop + 1])
			{
				isSame = false;
				break;
			}
			isSame = true;
		}
		// 逆序数字检测
		boolean isReduce = false;
		for (int iLoop = 0; iLoop < chars.length - 1; iLoop++)
		{
			if (chars[iLoop] - chars[iLoop + 1] != 1)
			{
				isReduce = false;
				break;
			}
			isReduce = true;
		}
		// A non-short-circuit OR is used; all three flags have already been computed at this
		// point.
		return isAdd | isSame | isReduce;
	}

	@Override
	public void dismissProgressDialog()
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				try
				{
					// The dialog is dismissed only if it exists and is showing, so calling this
					// when no dialog is open does nothing.
					if (progressDialog2 != null && progressDialog2.isShowing())
					{
						progressDialog2.dismiss();
					}

				}
				catch (Exception ex)
				{
					Logger.error(TAG, "Dialog无法隐藏:" + ex);
				}
			}
		});
	}

	public void setCurrentUrl(String currentUrl)
	{
		this.currentUrl = currentUrl;
	}

	/**
	 * 初始化页面布局
	 */
	@Override
	protected void loadData()
	{
		// Views are looked up right after setContentView; every later step in onCreate (initViews,
		// bindEvents, setBackgroundByResolution) uses these fields.
		dialogBuilder = new AlertDialog.Builder(this);
		messageDialog = dialogBuilder.create();

		setContentView(R.layout.main);
		headerLayout = (RelativeLayout) findViewById(R.id.solvetec_title_title);
		headerIcon = (ImageView) findViewById(R.id.solvetec_title_logo);
		titleBar = (RelativeLayout) findViewById(R.id.solvetec_title_text_layout);
		leftText = (TextView) findViewById(R.id.solvetec_title_text_left);
		titleText = (TextView) findViewById(R.id.solvetec_title_text);
		actionButton = (Button) findViewById(R.id.solvetec_title_back);

		// Called only after the header views are found, so headerLayout is set and the default
		// style (logo and action button) takes effect.
		showNativeTitle(0, "", "", "");
		webContainer = (FrameLayout) findViewById(R.id.main_frame_layout);
		inflateParent = (LinearLayout) findViewById(R.id.main_body);
		// Returning false leaves the touch event to the body's children and normal handling.
		inflateParent.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent ev)
			{
				Logger.error("onTouchonTouch", "mainBodyLin onTouch ");
				if (ev.getAction() == MotionEvent.ACTION_DOWN)
				{
				}

				return false;
			}
		});

		bottomBar = (RelativeLayout) findViewById(R.id.main_relativelayout);
		loadingLayout = (LinearLayout) findViewById(R.id.main_bottom);
		navIcon1 = (ImageView) findViewById(R.id.main_bottom_img1);
		navIcon2 = (ImageView) findViewById(R.id.main_bottom_img2);
		navIcon3 = (ImageView) findViewById(R.id.main_bottom_img3);
		navIcon4 = (ImageView) findViewById(R.id.main_bottom_img4);
		navIcon5 = (ImageView) findViewById(R.id.main_bottom_img5);


		// The bottom navigation stays hidden until setupBottomBar shows it.
		loadingLayout.setVisibility(View.GONE);
		drawableLoader = new StateButtonView(this);

		webContainer2 = (LinearLayout) findViewById(R.id.main_web_lin);
		webContainer2.setVisibility(View.GONE);

		webView = (WebView) findViewById(R.id.main_web);
		loadingLayout2 = (LinearLayout) findViewById(R.id.main_loading_frame);

		// Needs loadingLayout and bottomBar, which are found just above.
		setBackgroundByResolution();
	}

	/**
	 * 通话功能
	 */
	protected void dialPhoneNumber(final String callNumStr)
	{
		Logger.error(TAG, "callNumber>>>callNumStr:" + callNumber);
		// The number is stored before the permission request, because showPermissionGranted reads
		// it later, possibly from a Dexter callback.
		callNumber = callNumStr;
		requestCallPermission();
	}

	/**
	 * 绑定便签页事件
	 */
	@Override
	protected void bindEvents()
	{

		notePageLayout = (LinearLayout) findViewById(R.id.main_note_page);
		// The note page consumes every touch, so touches do not reach the views under it.
		notePageLayout.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return true;
			}
		});

		userInfoText = (TextView) findViewById(R.id.note_userinfo_context);
		enterMainButton = (Button) findViewById(R.id.note_enter_mainpage);
		enterMainButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				// Hides the web area and the note page and shows the main body, giving it focus.
				webContainer2.setVisibility(View.GONE);
				notePageLayout.setVisibility(View.GONE);

				inflateParent.setVisibility(View.VISIBLE);
				inflateParent.requestFocus();
			}
		});

		notePageLayout.setVisibility(View.GONE);

	}

	/**
	 * 读取联系人手机号码
	 */
	protected void pickContactNumber(String contactFunName)
	{
		// The callback name is static, so a later request from any page replaces it before the
		// contact result arrives.
		SolvetecGeneralInterFace.contactCallbackName = contactFunName;
		Logger.debug(TAG, "getContactNumberBase>>>funName:" + SolvetecGeneralInterFace.contactCallbackName);
		requestContactPermission();
	}

	/**
	 * 主导航显示
	 */
	public void setupBottomBar()
	{
		// Builds the bottom navigation: icons 1 and 5 are fixed home and settings entries, and
		// icons 2 to 4 are the first three usual items from the database.
		loadingLayout.setVisibility(View.VISIBLE);

		// The "common" preference is stored encrypted and defaults to "one". The value "two" uses
		// the items returned by findShown, and any other value uses listActive.
		String commonModel = DesCipher.decryptFromHex(preferences.getString(DesCipher.encryptToHex("common"), DesCipher.encryptToHex("one")));
		UsualDao DBUtil = new UsualDao(this);
		UsualDao.UsualItem menuitems[];
		if (commonModel.equals("two"))
		{
			UsualDao.UsualItem ret[] = DBUtil.findShown();
			menuitems = new UsualDao.UsualItem[ret.length];
			for (int i = 0; i < ret.length; i++)
			{
				menuitems[i] = ret[i];
			}
		}
		else
		{
			List<UsualDao.UsualItem> list = DBUtil.listActive();
			menuitems = new UsualDao.UsualItem[list.size()];
			for (int i = 0; i < list.size(); i++)
			{
				menuitems[i] = list.get(i);
			}
		}
		// The DAO is reset once the items have been copied into the array.
		DBUtil.reset();

		StateListDrawable sd = loadStateDrawable("usual_index");
		if (sd != null)
			navIcon1.setImageDrawable(sd);
		// The home icon needs a login. On the main bank page it reloads home in place; on other
		// pages it starts the main page with GOHOME and CLEAR_TOP and finishes this page.
		navIcon1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				if (!AppConfig.loggedIn)
				{
					Toast.makeText(SolvetecGeneralInterFace.this, ResourceUtil2.getString2(R.string.froadgeneralinterface_needlogin), Toast.LENGTH_SHORT).show();
				}
				else
				{
					Logger.error(TAG, "------------- bottom>>>>goHomePage -----------");
					Logger.debug(TAG, "cName:" + currentActivity.getClass().getName() + ">>>mName:" + MainViewBankPage.class.getName());
					showNativeTitle(0, "", "", "");
					if (currentActivity.getClass().getName().equals(MainViewBankPage.class.getName()))
					{
						goHomePage();
					}
					else
					{
						Intent intent = new Intent();
						intent.setClass(currentActivity, MainViewBankPage.class);
						intent.putExtra("GOHOME", "GOHOME");
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						currentActivity.finish();
					}
				}

			}
		});

		final UsualDao.UsualItem fmenuitems[] = menuitems;
		// Fewer than three menu items finishes this activity at once, because icons 2 to 4 index
		// items 0 to 2 below.
		if (fmenuitems.length <= 2)
		{
			this.finish();
			return;
		}
		Logger.error(TAG, "this   update data ===" + fmenuitems[0].name);
		Logger.error(TAG, "this   update data ===" + fmenuitems[1].name);
		Logger.error(TAG, "this   update data ===" + fmenuitems[2].name);

		// Icon names are stored encrypted per item and are decrypted before the drawable is
		// loaded; if loading fails, the icon keeps its layout image.
		sd = loadStateDrawable(DesCipher.decryptFromHex(fmenuitems[0].picNomal));
		if (sd != null)
			navIcon2.setImageDrawable(sd);

		navIcon2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				if (fmenuitems != null && fmenuitems.length > 0)
					openMenuEntry(fmenuitems[0]);
			}
		});

		sd = loadStateDrawable(DesCipher.decryptFromHex(fmenuitems[1].picNomal));
		if (sd != null)
			navIcon3.setImageDrawable(sd);
		navIcon3.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				if (fmenuitems != null && fmenuitems.length > 1)
					openMenuEntry(fmenuitems[1]);

			}
		});

		sd = loadStateDrawable(DesCipher.decryptFromHex(fmenuitems[2].picNomal));
		if (sd != null)
			navIcon4.setImageDrawable(sd);
		navIcon4.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				if (fmenuitems != null && fmenuitems.length > 2)
					openMenuEntry(fmenuitems[2]);

			}
		});

		sd = loadStateDrawable("usual_setting");
		if (sd != null)
			navIcon5.setImageDrawable(sd);
		navIcon5.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{// 跳转到设置页面
				if (!AppConfig.loggedIn)
				{
					Toast.makeText(SolvetecGeneralInterFace.this, ResourceUtil2.getString2(R.string.froadgeneralinterface_needlogin), Toast.LENGTH_SHORT).show();
				}
				else
				{
					showNativeTitle(0, "", "", "");
					// Settings is opened only if this activity is not already the CommonUse page.
					if (!getComponentName().getClassName().equals(CommonUse.class.getCanonicalName()))
					{
						Intent myintent = new Intent(SolvetecGeneralInterFace.this, CommonUse.class);
						myintent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						myintent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						startActivity(myintent);
					}
				}
			}
		});

	}

	/**
	 * 上方button  首页
	 */
	@SuppressWarnings("deprecation")
	public void goHomePage()
	{
		Logger.debug(TAG, "goHomePage");

		// If a page is still loading, stopLoadingOnHome makes its onPageFinished hide the web area
		// instead of showing it.
		if (loadingLayout2.isShown())
		{
			loadingLayout2.setVisibility(View.GONE);
			stopLoadingOnHome = true;
		}

		webView.stopLoading();
		webView.clearView();

		webContainer2.setVisibility(View.GONE);

		if (AppConfig.loggedIn)
		{
			// Removes every child of the frame except the first, then asks the subclass to show
			// its home page.
			while (webContainer.getChildCount() > 1)
			{
				webContainer.removeViewAt(webContainer.getChildCount() - 1);
			}
			openPage("", false);
		}
		else if (!AppConfig.loggedIn)
		{
			// Without a login, going home logs out and returns to the login page.
			quitApplication();
		}
	}

	public void returnToMainPage()
	{
		// Asks the running main page instance, if any, to go home; this activity then finishes in
		// either case.
		if (MainViewBankPage.instance != null)
		{
			showNativeTitle(0, "", "", "");
			MainViewBankPage.instance.goHomePage();
		}
		finish();
	}

	public void goLoginPage()
	{
		Logger.debug(TAG, "goLoginPage");
		// Same reset as goHomePage, with two differences: it does not check the login flag, and it
		// rebuilds the bottom bar first and hides the note page at the end.
		setupBottomBar();


		if (loadingLayout2.isShown())
		{
			loadingLayout2.setVisibility(View.GONE);
			stopLoadingOnHome = true;
		}

		webView.stopLoading();
		webContainer2.setVisibility(View.GONE);
		while (webContainer.getChildCount() > 1)
		{
			webContainer.removeViewAt(webContainer.getChildCount() - 1);
		}
		openPage("", false);
		notePageLayout.setVisibility(View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// 无标题
		Logger.debug(TAG, "onCreate");
		// requestWindowFeature must be called before any content is set; loadData calls
		// setContentView later in this method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		Logger.error(TAG, "-----------------SolvetecGeneralInterFace---------onCreate--------observer-----");
		// The screen-off observer is registered before the early-exit check below, so a page that
		// finishes there still unregisters it in onDestroy.
		loginObserver = new LoginObserver(this);
		loginObserver.register(this);

		// Every page other than the login page requires a non-empty page list. Otherwise it
		// finishes at once, and the main bank page also shows an error toast.
		if (!getComponentName().getClassName().equals(LoginPage.class.getName()))
		{
			Logger.debug(TAG, "current activity is LoginPage");
			if (PageContainer.pages == null || PageContainer.pages.isEmpty())
			{
				Logger.error(TAG, "UiContainer.pagelist is null");
				if (getComponentName().getClassName().equals(CmbcUtils.mainViewBankComponentName))
				{ // 启动第一个Activity类为MainViewBankPage
					Toast.makeText(this, ResourceUtil2.getString2(R.string.froadgeneralinterface_exception), Toast.LENGTH_SHORT).show();
				}
				finish();
				return;
			}
		}

		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		screenWidthPx = displayMetrics.widthPixels;
		// Static screen sizes are recomputed by each page created and shared by all of them.
		// Widths are divided by scaledDensity; with 1080 px and 3.0 that gives 360.
		screenWidthDp = (int) (displayMetrics.widthPixels / (displayMetrics.scaledDensity));
		// The height in dp has 100 subtracted: 1920 px at 3.0 gives 640 - 40 - 60 = 540, and
		// screenSizeInfo becomes "1080*1920/3.0=540".
		screenHeightDp = (int) (displayMetrics.heightPixels / (displayMetrics.scaledDensity)) - 40 - 60;
		screenSizeInfo = displayMetrics.widthPixels + "*" + displayMetrics.heightPixels + "/" + displayMetrics.scaledDensity + "=" + screenHeightDp;
		nfcHelper = new NfcManager(this);
		nfcHelper.init();
		Logger.error(TAG, "-----------new--solvetecNFC--------------getId()-" + Thread.currentThread().getId());

		preferences2 = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = preferences2.edit();
		editor.putString(DesCipher.encryptToHex(CmbcUtils.mainViewCloseApp), DesCipher.encryptToHex("false"));
		editor.commit();

		// Order matters: initViews configures the WebView found in loadData, bindEvents sets up
		// the note page that the WebView callbacks use, and the permission listeners must exist
		// before any call or contact request.
		loadData();
		initViews();
		bindEvents();
		initPermissionListeners();
		// The Handler is created only once per instance; onResume also creates it if it is still
		// missing.
		if (messageHandler == null)
		{//如果没有的话进行注册
			createMessageHandler();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		Logger.error(TAG, "-----onDestroy-----");
		Logger.error(TAG, "   onScreen unRegister---------");
		// unregisterReceiver throws if the receiver is not registered; the exception is caught and
		// logged.
		try
		{
			if (loginObserver != null)
			{
				loginObserver.unregister();
			}
		}
		catch (Exception e)
		{
			Logger.error(TAG, "anewLoginObserver.unregisterReceiver Exception");
		}
		// Closes any open progress dialog when the activity is destroyed.
		if (progressDialog2 != null && progressDialog2.isShowing())
		{
			progressDialog2.dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		String action = intent.getAction();
		Logger.error(TAG, "----onNewIntent-------action----=" + action);
		// MAIN intents and intents with no action are ignored; every other action is treated as an
		// NFC intent.
		if (action != null && !action.equals(""))
		{
			if (action.equals("android.intent.action.MAIN"))
			{
				Logger.error(TAG, "action \u4e0d\u662fNFC\uff0c\u7a0b\u5e8f\u8fd4\u56de");
			}
			else
			{
				Logger.error(TAG, "action \u4e3aNFC\uff0c\u7a0b\u5e8f\u7ee7\u7eed");
				Logger.error(TAG, "intent.hasExtra(NfcData.Type_Extra)=" + intent.hasExtra("Type:"));
				String className = getComponentName().getClassName();
				Logger.error(TAG, "on new intent ---- ComName = " + className);
				NfcPayload recvMsg = nfcHelper.readPayload(intent);
				Logger.error(TAG, "on new intent ---- recvMsg.getType()=" + (recvMsg != null ? recvMsg.getType() : null));
				// A type "0" payload received on the main bank page or the NFC page is routed to
				// login. Any other payload goes to the tag handler with a callback that loads a
				// page.
				if (className != null && (className.equals(CmbcUtils.mainViewBankComponentName) || className.equals(CmbcUtils.nfcComponentName)) && recvMsg != null
					&& recvMsg.getType().equals("0"))
				{
					SolvetecNFCDispatcher.loginFlag = "true";
					Intent nfcIntent = new Intent();
					nfcIntent.putExtra("Type:", recvMsg.getType());
					nfcIntent.putExtra("Data:", recvMsg.getData());
					SolvetecNFCDispatcher.startNfcSession(nfcIntent);
					try
					{
						// The thread calling onNewIntent sleeps for one second between starting
						// the NFC session and dispatching the login route.
						Thread.sleep(1000L);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					SolvetecNFCDispatcher.dispatchLoginRoute(nfcIntent, this, MainViewBankPage.class, MainViewBankPage.class);
				}
				else
				{
					// NFC分发后回调加载页面
					class NfcUrlCallback implements ActionCallback
					{
						@Override
						public void onDone()
						{
						}

						@Override
						public void onFailed(String... results)
						{
							// The first result is used as the page URL. On the UI thread the web
							// area is prepared and the URL is loaded with the held cookie; if
							// reading the cookie fails, the load goes ahead without it.
							final String url = results[0];
							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									Logger.error(TAG, ">>>>>>>>>>>>>>>>>>>>onNewIntent\u4e2d\u56de\u8c03\u4e3b\u65b9\u6cd5");
									webContainer.setVisibility(View.VISIBLE);
									getWebContainer().setVisibility(View.GONE);
									getLoadingLayout().setVisibility(View.VISIBLE);
									notePageLayout.setVisibility(View.GONE);
									HashMap<String, String> headers = new HashMap<String, String>();
									try
									{
										headers.put("Cookie", CookieHolder.CookieHelper.getCookie());
									}
									catch (Exception e)
									{
										e.printStackTrace();
									}
									getWebView().loadUrl(url, headers);
									Logger.error(TAG, "nfc url=" + url);
									setCurrentUrl(url);
								}
							});
						}
					}
					// nfcHelper must already have been created in onCreate.
					SolvetecNFCDispatcher.handleNfcTag(nfcHelper, intent, this, new NfcUrlCallback());
				}
			}
		}
		else
		{
			Logger.error(TAG, "action \u4e3a\u7a7a\uff0c\u7a0b\u5e8f\u8fd4\u56de");
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		Logger.debug(TAG, "onPause");
		// Foreground NFC dispatch is active only between onResume and onPause.
		nfcHelper.disableDispatch();
		try
		{
			// The field is set to null after unregistering, so the next onPause cannot unregister
			// the same receiver twice; onResume registers a new one.
			if (mediaReceiver != null)
			{
				unregisterReceiver(mediaReceiver);
				mediaReceiver = null;
			}
		}
		catch (Exception e)
		{
			Logger.error(TAG, "unregisterReceiver(broadcastRec) Exception");
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Any pending timeout task is cancelled with interruption when a page comes back to the
		// foreground.
		if (messageHandler == null)
		{
			createMessageHandler();
		}
		if (ScheduledTaskManager.getInstance().getTimeoutFuture() != null)
		{
			ScheduledTaskManager.getInstance().getTimeoutFuture().cancel(true);
			Logger.debug(TAG, "***********\u53d6\u6d88\u8d85\u65f6\u767b\u5f55 \u5904\u7406***********");
		}
		Logger.error(TAG, "--------------onResume---------------pid = " + android.os.Process.myPid());
		Logger.error(TAG, "--------------onResume---------------taskId" + getTaskId());
		nfcHelper.enableDispatch();
		Logger.debug(TAG, "onResume fNfc.mIsForegroundDispatch:" + nfcHelper.isDispatchEnabled());
		// Watches for SD-card mount, removal, bad removal and eject on file: URIs for as long as
		// the page is in the foreground.
		IntentFilter filter = new IntentFilter("android.intent.action.MEDIA_MOUNTED");
		filter.addAction("android.intent.action.MEDIA_REMOVED");
		filter.addAction("android.intent.action.MEDIA_BAD_REMOVAL");
		filter.addAction("android.intent.action.MEDIA_EJECT");
		filter.addDataPath("file:///mnt/sdcard", 5242880);
		filter.addDataScheme("file");
		// Both branches show the same SD-card error dialog. Its button closes the dialog, stores
		// the close-app flag as "false" and closes the banking module.
		mediaReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent received)
			{
				if (received.getAction().equals("android.intent.action.MEDIA_MOUNTED"))
				{
					showMessageDialog(getResources().getString(R.string.welcome_sdcarderror), getResources().getString(R.string.solvetec_sdcard_error_message), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dismissMessageDialog();
							SharedPreferences.Editor editor = preferences.edit();
							editor.putString(DesCipher.encryptToHex(CmbcUtils.mainViewCloseApp), DesCipher.encryptToHex("false"));
							editor.commit();
							SolvetecAnhuiApplication.getInstance2().closeMobileBankModule();
						}
					});
				}
				else if (received.getAction().equals("android.intent.action.MEDIA_REMOVED") || received.getAction().equals("android.intent.action.MEDIA_UNMOUNTED")
					|| received.getAction().equals("android.intent.action.MEDIA_BAD_REMOVAL") || received.getAction().equals("android.intent.action.MEDIA_EJECT"))
				{
					showMessageDialog(getResources().getString(R.string.welcome_sdcarderror), getResources().getString(R.string.solvetec_sdcard_error_message), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dismissMessageDialog();
							SharedPreferences.Editor editor = preferences.edit();
							editor.putString(DesCipher.encryptToHex(CmbcUtils.mainViewCloseApp), DesCipher.encryptToHex("false"));
							editor.commit();
							SolvetecAnhuiApplication.getInstance2().closeMobileBankModule();
						}
					});
				}
			}
		};
		registerReceiver(mediaReceiver, filter);
		// A page tagged ValueAddedMainActivity keeps the bottom navigation hidden; every other
		// page rebuilds it each time it resumes.
		if (currentPageTag != null && currentPageTag.equals("ValueAddedMainActivity"))
		{
			loadingLayout.setVisibility(View.GONE);
		}
		else
		{
			setupBottomBar();
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 按分辨率设置背景
	 */
	@SuppressWarnings("deprecation")
	protected void setBackgroundByResolution()
	{
		// The current code sets the same backgrounds on both branches of this check.
		if (AppConfig.screenResolution.equals("1280*800"))
		{
			loadingLayout.setBackgroundDrawable(getResources().getDrawable(R.mipmap.solvetec_title_ahnx));
			bottomBar.setBackgroundDrawable(getResources().getDrawable(R.mipmap.solvetec_background_ahnx_high));
		}
		else
		{
			loadingLayout.setBackgroundDrawable(getResources().getDrawable(R.mipmap.solvetec_title_ahnx));
			bottomBar.setBackgroundDrawable(getResources().getDrawable(R.mipmap.solvetec_background_ahnx_high));
		}
	}

	/**
	 * 关闭消息对话框
	 */
	public void dismissMessageDialog()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					if (messageDialog != null && messageDialog.isShowing())
					{
						messageDialog.dismiss();
					}
				}
				catch (Exception ex)
				{
					Logger.error(TAG, "Dialog\u65e0\u6cd5\u5173\u95ed:" + ex);
				}
			}
		});
	}

	/**
	 * Returns the LinearLayout that holds the WebView, not the FrameLayout kept in webContainer.
	 */
	public LinearLayout getWebContainer()
	{
		return webContainer2;
	}

	public WebView getWebView()
	{
		return webView;
	}

	public LinearLayout getLoadingLayout()
	{
		return loadingLayout2;
	}

	public String getScreenSizeInfo()
	{
		return screenSizeInfo;
	}

	/**
	 * 向服务端发送注销请求
	 */
	public void logout()
	{
		Logger.error(TAG, "loginOut");
		// Posts a fixed LOGOUT XML request to the uniform URL; the parsed RESPCODE and RESPMSG are
		// only logged.
		String responseXml = HttpManager.sendRequest(AppConfig.getUniformUrl(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ROOT><TYPE>LOGOUT</TYPE></ROOT>");
		if (responseXml != null && !responseXml.equals(""))
		{
			ByteArrayInputStream stream = new ByteArrayInputStream(responseXml.getBytes());
			HashMap result = XmlParser.parse(new InputSource(stream));
			Logger.debug(TAG, "respCode:" + (String) result.get("RESPCODE") + ">>>respMsg:" + (String) result.get("RESPMSG"));
		}
		// Logged after every call, whether or not a response arrived.
		Logger.error(TAG, "response_xml is null");
	}

	/**
	 * 锁屏监听：屏幕关闭时结束会话，交由页面的onScreenOff处理
	 */
	protected class LoginObserver extends BroadcastReceiver
	{
		/**
		 * Context used to register and unregister; register replaces it with the context passed
		 * in.
		 */
		private Context context;

		public LoginObserver(Context context)
		{
			this.context = context;
		}

		public void register(Context context)
		{
			this.context = context;
			// Only screen-off broadcasts are received, and each one ends the session as type 1.
			context.registerReceiver(this, new IntentFilter(Intent.ACTION_SCREEN_OFF));
		}

		public void unregister()
		{
			context.unregisterReceiver(this);
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Runs on the main thread and forwards to onSessionExpired, which posts the state
			// change to the UI thread.
			onSessionExpired(1);
		}
	}

}
