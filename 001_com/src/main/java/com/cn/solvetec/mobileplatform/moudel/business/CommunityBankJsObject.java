/*
 * Connects JSON requests from a WebView page to native actions of ValueAddedMainActivity.
 * handWebInterface reads "nativeMethodName" from the request and uses reflection to call the
 * public method of that name that takes one String, passing it the whole JSON. Most handlers turn
 * "functionName" into a "javascript:window.<name>" prefix. They later call it with a single-quoted
 * JSON string through invokeJS, which passes it to the activity's callJs. Login and QR scan get
 * their result later from a started activity (request codes 200 and 100), so they keep their
 * callback in fields that getters expose. GPS polling and keyboard encryption run on worker
 * threads.
 */
package com.cn.solvetec.mobileplatform.moudel.business;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.cn.solvetec.Util.Logger;
import com.cn.solvetec.keyboard.SolvetecKeyboard;
import com.cn.solvetec.keyboard.PswdEntity;
import com.cn.solvetec.keyboard.PswdKeyBoardWin;
import com.cn.solvetec.keyboard.PswdKeyboard;
import com.cn.solvetec.mobileplatform.codec.RsaPublicKeyLoader;
import com.cn.solvetec.mobileplatform.util.GpsLocation;
import com.cn.solvetec.mobileplatform.moudel.select.SelectLoginActivity;
import com.solvetec.froadsqbk.base.libs.services.NotificationService;
import com.solvetec.froadsqbk.base.libs.utils.JsonUtil;
import com.solvetec.app.zxing.activity.MipcaActivityCapture;

import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class CommunityBankJsObject {
	private final String TAG = "CommunityBankJsObject";
	ValueAddedMainActivity mContext;
	/**
	 * Also overwritten by setStorage and getStorage, so it holds whichever of scan, setStorage or
	 * getStorage ran last.
	 */
	private String jsQRCodeCallbackFunction = null;
	private String jsCombLoginCallbackFunction = null;
	/**
	 * Non-null while the password popup is open; showKeyBorad ignores new requests until
	 * KeyboardDismissListener sets it back to null.
	 */
	PswdKeyBoardWin keyboard = null;
	SolvetecKeyboard fkb = new SolvetecKeyboard();
	/**
	 * With 3 polls and a 3000 ms sleep after each miss, getGpsInApp waits at most about 9 seconds
	 * before giving up.
	 */
	final int GPS_RETRY_TIMES = 3;
	final int GPS_RETRY_DELAY = 3000;
	/**
	 * Holds the text of the last InterruptedException caught in getGpsInApp.
	 */
	String exception;

	/**
	 * 从json字符串中取出functionName，拼成js回调 {"functionName":"..." ...}
	 */
	private String getCallbackFunctionName(String params) {
		// Example: {"functionName":"app.onScan"} gives "javascript:window.app.onScan". A missing
		// or empty name, or one that fails isFunctionNamePath, gives null.
		Map<String, String> data = JsonUtil.paseJson(params);
		String functionName = data.get("functionName");
		if (null != functionName && functionName.length() != 0
				&& isFunctionNamePath(functionName)) {
			String callbackFunction = "javascript:window." + functionName;
			return callbackFunction;
		} else {
			return null;
		}
	}

	/**
	 * functionName只允许是由点号分隔的js标识符，如 callback 或 obj.callback
	 */
	private static boolean isFunctionNamePath(String name) {
		// Each segment starts with a letter, _ or $ and goes on with letters, digits, _ or $. "cb"
		// and "a.b" match, while "1a", "a..b" and "cb()" do not, so only a bare name is ever
		// joined into the javascript: URL.
		return name.matches("[\\p{L}_$][\\p{L}\\p{N}_$]*(\\.[\\p{L}_$][\\p{L}\\p{N}_$]*)*");
	}

	private void setCombLoginCallbackFunction(String function) {
		jsCombLoginCallbackFunction = function;
	}

	private void setQRCodeCallbackFunction(String function) {
		jsQRCodeCallbackFunction = function;
	}

	public CommunityBankJsObject(ValueAddedMainActivity context) {
		mContext = context;
	}

	public void FFT_LoginInfo_Service(String params) {
		// The callback is stored before the login screen starts, so it is ready when request code
		// 200 comes back.
		setCombLoginCallbackFunction(getCallbackFunctionName(params));
		Intent intent = new Intent(mContext, SelectLoginActivity.class);
		intent.putExtra("fromActivity",
				"ValueAddedMainActivity");
		// 返回200是登录界面
		mContext.startActivityForResult(intent, 200);
	}

	/**
	 * 调用扫描二维码
	 * 
	 * @param params
	 *            {"need_manual_input":[true][false]}
	 */
	public void FFT_QRCode_Service(String params) {
		setQRCodeCallbackFunction(getCallbackFunctionName(params));
		Map<String, String> data = JsonUtil.paseJson(params);
		String needManualInputString = data.get("need_manual_input");
		// Only "true", in any letter case, turns manual input on; a missing key or any other text
		// gives false.
		boolean needManualInputBoolean = (null != needManualInputString) && needManualInputString.equalsIgnoreCase("true");
		Intent intent = new Intent();
		intent.setClass(mContext, MipcaActivityCapture.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The extra key is spelled "need_maunual_input", and the capture activity must read
		// exactly this spelling.
		intent.putExtra("need_maunual_input", needManualInputBoolean);
		// 扫码请求码100
		mContext.startActivityForResult(intent, 100);

	}

	/**
	 * 启动获取GPS位置
	 * 
	 * @param params
	 */
	public void FFT_GPS_Service(String params) {
		String gpsTmpCallBackFunction = getCallbackFunctionName(params);
		// Polling sleeps between tries, so it runs on a new thread instead of the caller's.
		new Thread(new GpsRunnable(this, gpsTmpCallBackFunction)).start();
	}

	/**
	 * 调用密码键盘
	 * 
	 * @param params
	 */
	public void FFT_CipherKeyboard_Service(String params) {
		Map<String, String> data = JsonUtil.paseJson(params);

		
		if (null != data) {
			String parameter = data.get("fft_Parameter");
			String pwdMinLength = data.get("fft_pwdMinLength");
			// When keys are absent, the defaults are min 6, max 20, type "0" and plaintext
			// "false". showKeyBorad parses the lengths and type with Integer.parseInt, so
			// non-numeric values throw NumberFormatException.
			if (null == pwdMinLength) {
				pwdMinLength = "6";
			}

			String pwdMaxLength = data.get("fft_pwdMaxLength");
			if (null == pwdMaxLength) {
				pwdMaxLength = "20";
			}

			// 确认按钮点击后回调结果
			String callbackFunction = getCallbackFunctionName(params);
			String type = data.get("fft_type");
			if (null == type) {
				type = "0";
			}
			String plaintext = data.get("fft_plaintext");
			if (null == plaintext) {
				plaintext = "false";
			}
			// Boolean.valueOf is true only for "true", ignoring case; anything else, such as "1",
			// gives false.
			boolean plaintextb = Boolean.valueOf(plaintext);
			showKeyBorad(parameter, pwdMinLength, pwdMaxLength,
					callbackFunction, type, plaintextb);
		}
	}

	/**
	 * 拨打电话
	 * 
	 * @param params
	 *            电话号码{ "fft_Tell": "..." }
	 */
	public void FFT_CallTel_Service(String params) {
		Map<String, String> data = JsonUtil.paseJson(params);
		String telNo = "";
		if (null != data) {
			telNo = data.get("fft_Tell");
		}
		// ACTION_DIAL opens the dialer with the number filled in but does not place the call; when
		// the JSON can't be parsed, the number is empty.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telNo));
		mContext.startActivity(intent);
	}

	public void FFT_Take_Photo_Service(String params) {
		mContext.takePhoto();
	}

	public void FFT_Get_Photo_Service(String params) {
		String getPicturecallback = getCallbackFunctionName(params);
		mContext.pickImage(getPicturecallback);
	}

	/**
	 * 得到网络信息
	 * 
	 */
	public void FFT_GetNetworkInfo_Service(String params) {
		// 获取网络状态

		String networkInfo = mContext.getNetworkType();

		mContext.notifyNetworkInfo(networkInfo);

	}

	/**
	 * 是否隐藏头部
	 * 
	 */
	public void FFT_IsCanHideHead_Service(String params) {
		String data;
		String callbackFunction = getCallbackFunctionName(params);
		boolean isShow = mContext.setTitleBarVisible(false);
		// The return value of setTitleBarVisible(false) is mapped to the reply: true gives
		// {"flag":"no"} and false gives {"flag":"yes"}.
		String flag = isShow ? "no" : "yes";

		data = "{\"flag\":\"" + flag + "\"}";
		invokeJS(mContext.webView, callbackFunction + "('" + data + "')");
	}

	/**
	 * 发送通知广播，并回调js
	 * 
	 */
	public void FFT_Notice_Service(String params) {
		String jsInterface = getCallbackFunctionName(params);

		Intent noticeIntent = new Intent();
		noticeIntent.setAction(NotificationService.NOTIFICATION_MIAO_SHA);
		// The whole request JSON goes into the broadcast, and the page gets {"success":"true"}
		// only if it named a callback.
		noticeIntent.putExtra(NotificationService.NOTIFICATION_PARAM_JSON, params);
		mContext.sendBroadcast(noticeIntent);
		if (jsInterface != null) {
			invokeJS(mContext.webView, jsInterface + "('{\"success\":\"true\"}')");
		}

	}

	/**
	 * 分享
	 * 
	 * @param params
	 *            {"type", "title", "description", "thumb", "media_type", "meida_url"}
	 */
	public void FFT_Share_Service(String params) {
		Map<String, String> data = JsonUtil.paseJson(params);

		String type = new String();
		String title = new String();
		String description = new String();
		String thumb = new String();
		String media_type = new String();
		String meida_url = new String();

		if (null != data) {
			type = data.get("type");
			title = data.get("title");
			description = data.get("description");
			thumb = data.get("thumb");
			media_type = data.get("media_type");
			meida_url = data.get("meida_url");

		}

		// Both "type" and "media_type" must be numeric strings, because Integer.parseInt throws on
		// anything else.
		int shareflag = Integer.parseInt(type);
		// 0代表微信回调
		int media_typeint = Integer.parseInt(media_type);
		// 0图片回调
		if (shareflag == 0) {
			switch (media_typeint) {
			case 0:
				mContext.startWxEntry(thumb, "pic");
				break;

			default:
				break;
			}
		}

		// 1 朋友圈
		if (shareflag == 1) {
			switch (media_typeint) {
			case 0:
				break;

			default:
				break;
			}
		}

		// qq好友
		if (shareflag == 2) {
			switch (media_typeint) {
			case 0:
				// Media 0 passes kind 5 and a fixed image address, while media 1 passes kind 2 and
				// the page's thumb.
				mContext.shareToQq(
						5,
						title,
						description,
						"http://img3.douban.com/lpic/s3635685.jpg",
						meida_url);
				break;
			case 1:
				mContext.shareToQq(2,
						title, description, thumb, meida_url);
				break;
			default:
				break;
			}
		}
		// qq空间
		if (shareflag == 3) {
			switch (media_typeint) {
			case 0:
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 浏览器回到首页
	 * 
	 * @param params
	 */
	public void FFT_BackPhoneHomePage_Service(String params) {
		mContext.exitApp();
	}

	/**
	 * 显示顶部bar
	 * 
	 * @param params
	 */
	public void FFT_DisplayTopBar_Service(String params) {
		String progressDialogFunction = getCallbackFunctionName(params);
		mContext.setTitleBarVisible(true);

	}

	/**
	 * Code "0" reloads the page; any other code shows msg as a short toast.
	 */
	public void errorNotice(String code, String msg) {
		if (code.equals("0")) {
			mContext.webView.reload();
		} else {
			Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 按nativeMethodName通过反射调用本类同名方法
	 */
	public boolean handWebInterface(WebView webview, String message, String url, String defaultValue,
			JsPromptResult result) {
		Logger.info(TAG, "js社区银行信息====" + url);
		// The url argument carries the JSON request and is parsed here, not message.
		Map<String, String> data = JsonUtil.paseJson(url);
		if (null == data) {
			Logger.info(TAG, "参数不对");
			return false;
		}
		String ntvieMethodName = data.get("nativeMethodName");// {"nativeMethodName"="xx"}

		if (null == ntvieMethodName) {
			return false;
		}

		Class<?> iclass = this.getClass();

		try {
			Method m;
			// getMethod finds only public methods, inherited ones included, that take exactly one
			// String. For example, "FFT_QRCode_Service" is called with the full JSON as its
			// argument.
			m = iclass.getMethod(ntvieMethodName, String.class);

			// Returns true once the call finishes. A missing method, or an exception thrown inside
			// the handler, prints a stack trace and returns false.
			m.invoke(this, url);
			return true;

		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

		catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 解析参数中的name和value，存入本页的存储
	 * 
	 * @param params
	 */
	public void setStorage(String params) {
		setQRCodeCallbackFunction(getCallbackFunctionName(params));
		Map<String, String> data = JsonUtil.paseJson(params);
		String key = data.get("name");
		String valueString = data.get("value");
		// commit writes to storage synchronously before returning.
		mContext.preferences.edit().putString(key, valueString).commit();
	}

	/**
	 * 解析参数中的name，把存的值回调页面：{"name":"..","value":".."}
	 */
	public void getStorage(String params) {
		setQRCodeCallbackFunction(getCallbackFunctionName(params));
		Map<String, String> data = JsonUtil.paseJson(params);
		String key = data.get("name");
		// JSONObject.quote escapes both strings; a key that was never stored comes back with value
		// "".
		String json = "{\"name\":" + JSONObject.quote(key) + ",\"value\":" + JSONObject.quote(mContext.preferences.getString(key, "")) + "}";
		// Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
		// are not doubled again. For example, it's becomes it\'s inside the single-quoted JS
		// string.
		invokeJS(mContext.webView, jsQRCodeCallbackFunction + "('" + json.replace("\\", "\\\\").replace("'", "\\'") + "')");
	}

	public String getJsQRCodeCallbacjFunctionName() {
		return jsQRCodeCallbackFunction;
	}

	public String getJsCombLoginCallbacjFunctionName() {
		return jsCombLoginCallbackFunction;
	}

	/**
	 * 在UI线程执行js
	 * 
	 */
	public void invokeJS(final WebView webview, final String fuction) {
		// The GPS runnable and keyboard confirmation both call this from worker threads, so callJs
		// must be usable off the UI thread.
		mContext.callJs(webview, fuction);
	}

	private void showKeyBorad(final String parameter, final String pwdMinLength, final String pwdMaxLength,
			final String callbackFunction, final String type,
			final boolean plaintext) {

		if (null == keyboard) {
			// The system soft keyboard is hidden first so it does not cover the password popup.
			InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mContext.getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			keyboard = new PswdKeyBoardWin("", mContext);
			keyboard.setOnDismissListener(new KeyboardDismissListener(this));
			// The OK and Cancel listeners are attached after show, while the dismiss listener is
			// attached before it.
			keyboard.show(mContext.getWindow().getDecorView(), Integer
					.parseInt(pwdMinLength), Integer.parseInt(pwdMaxLength),
					Integer.parseInt(type), plaintext);
			keyboard.setONokLister(new KeyboardOkListener(this, parameter, callbackFunction));
			keyboard.setCancelLister(new KeyboardCancelListener(this));
		}
	}

	public String getEncryptWord(String srcWord) {
		// getBytes uses the platform's default charset before RSA encryption.
		return RsaPublicKeyLoader.getInstance().encrypt(srcWord.getBytes());
	}

	GpsLocation getGpsInApp() {
		GpsLocation gpsLocation = null;
		int time = 0;
		// Returns the first non-null location. An interrupted sleep skips time++, so that try is
		// not counted and the loop polls again.
		while (time < GPS_RETRY_TIMES) {
			gpsLocation = mContext.getGpsLocation();
			if (null != gpsLocation) {
				// 获取到GPS定位直接退出
				break;
			}
			try {
				Thread.sleep(GPS_RETRY_DELAY);
				time++;
			} catch (InterruptedException e) {
				e.printStackTrace();
				exception = e.toString();
			}
			Logger.debug("getGpsInApp", "time:" + time);
		}
		return gpsLocation;
	}

	/** 取得位置后回调js：{"latitude":"..","longitude":".."} */
	static class GpsRunnable implements Runnable {
		private final CommunityBankJsObject jsObject;
		private final String callbackFunction;

		GpsRunnable(CommunityBankJsObject jsObject, String callbackFunction) {
			this.jsObject = jsObject;
			this.callbackFunction = callbackFunction;
		}

		@Override
		public void run() {
			GpsLocation gps = jsObject.getGpsInApp();
			if (gps != null) {
				// Replies {"latitude":"..","longitude":".."} on success, or '{}' after every poll
				// comes back empty.
				jsObject.invokeJS(jsObject.mContext.webView, callbackFunction + "('{\"latitude\":\"" + gps.getLatitude()
						+ "\",\"longitude\":\"" + gps.getLongitude() + "\"}')");
			} else {
				jsObject.invokeJS(jsObject.mContext.webView, callbackFunction + "('{}')");
			}
		}
	}

	static class KeyboardDismissListener implements PopupWindow.OnDismissListener {
		private final CommunityBankJsObject jsObject;

		KeyboardDismissListener(CommunityBankJsObject jsObject) {
			this.jsObject = jsObject;
		}

		@Override
		public void onDismiss() {
			// Clearing the field lets the next FFT_CipherKeyboard_Service open a new popup.
			jsObject.keyboard = null;
		}
	}

	/** 确认后把加密的密码、长度和fft_Parameter回调js */
	static class KeyboardOkListener implements PswdKeyboard.OkClickListener {
		private final CommunityBankJsObject jsObject;
		private final String parameter;
		private final String callbackFunction;

		KeyboardOkListener(CommunityBankJsObject jsObject, String parameter, String callbackFunction) {
			this.jsObject = jsObject;
			this.parameter = parameter;
			this.callbackFunction = callbackFunction;
		}

		@Override
		public void onOkClick(final PswdEntity entity) {
			// Encryption runs on a new thread, and dismiss below runs at once without waiting for
			// it.
			new Thread() {
				public void run() {
					String pwd = jsObject.fkb.pinEncrypt(entity);
					// The PIN block from pinEncrypt is RSA-encrypted again; length is the entity's
					// current index, and fft_Parameter is sent back unchanged.
					String resultData = "{\"pwd\":\"" + jsObject.getEncryptWord(pwd) + "\",\"length\":\""
							+ entity.getCurrentIndex() + "\",\"fft_Parameter\":\"" + parameter + "\"}";
					jsObject.invokeJS(jsObject.mContext.webView, callbackFunction + "('" + resultData + "')");
				}
			}.start();
			jsObject.keyboard.dismiss();
		}
	}

	static class KeyboardCancelListener implements PswdKeyboard.CancelListener {
		private final CommunityBankJsObject jsObject;

		KeyboardCancelListener(CommunityBankJsObject jsObject) {
			this.jsObject = jsObject;
		}

		@Override
		public void onCancel() {
			// Cancel only dismisses the popup, so the page gets no callback; the dismiss listener
			// then clears the field.
			jsObject.keyboard.dismiss();
		}
	}
}
