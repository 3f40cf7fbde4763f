/*
 * Bridges a WebView page to native features: page script calls the public methods, which act
 * through the hosting SolvetecGeneralInterFace activity, and results go back through pieceJs,
 * which builds a "javascript:window.<name>('<text>')" URL and loads it on the UI thread. The
 * password flows share instance state: paySign, payNoCard, loginPass and updateKey call
 * initPasswordInput to set the length bounds, pattern and error texts, and the keyboard's OK
 * listener later validates and submits using fields stored by the entry method. funName is a
 * single field, so a newer call that sets it redirects any pending callback. Location, session
 * timeout, key update, card login and the payDebit result run on new threads.
 */
package com.cn.solvetec.mobileplatform;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.cn.solvetec.Util.ByteHexUtil;
import com.cn.solvetec.Util.CookieHolder;
import com.cn.solvetec.Util.DeviceInfoUtil;
import com.cn.solvetec.Util.EncodeUtil;
import com.cn.solvetec.Util.Logger;
import com.cn.solvetec.Util.config;
import com.cn.solvetec.anhui.util.ResourceUtil2;
import com.cn.solvetec.apdu.ApduException;
import com.cn.solvetec.bankcard.CardApi;
import com.cn.solvetec.keyboard.SolvetecKeyboard;
import com.cn.solvetec.keyboard.PswdEntity;
import com.cn.solvetec.keyboard.PswdKeyBoardWin;
import com.cn.solvetec.keyboard.PswdKeyboard;
import com.cn.solvetec.mobileplatform.codec.DesCipher;
import com.cn.solvetec.mobileplatform.codec.NoCardResult;
import com.cn.solvetec.mobileplatform.db.UsualContactsDao;
import com.cn.solvetec.mobileplatform.launcher.ActivityTable;
import com.cn.solvetec.mobileplatform.store.UsualDao;
import com.cn.solvetec.nfc.NfcManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Pattern;

public class MobileBankJsObject
{
	protected static final String TAG = "MobileBankJsObject";
	SolvetecGeneralInterFace mAct;
	WebView mjsWebView;
	static boolean lock = false;
	private NfcManager mjsNfc;

	/**
	 * Holds the dialog most recently built by showList; each call replaces it.
	 */
	public static AlertDialog listDialog; // showList
	public static String[] bankList;
	public static AlertDialog mjspiAD;

	// loginPass
	PswdEntity loginPassEntity; // loginPass

	// payNoCard
	PswdEntity payNoCardEntity;
	/**
	 * Arguments of the last paySign, payNoCard or sendPayeeInfo call, read later by the OK
	 * listeners; a second call before OK overwrites them.
	 */
	String mtoken;
	String mmoney;
	String mpayer;
	String mpayee;
	String mdata;
	/**
	 * Name of the page function that receives the next result; every asynchronous path reads it at
	 * callback time, not at call time.
	 */
	String funName;
	/**
	 * Written by PayDebitOkListener and read by PayDebitRunnable to pick the result code.
	 */
	String mpin;

	/**
	 * One popup keyboard shared by all password flows; each flow installs its own OK and cancel
	 * listeners before use.
	 */
	PswdKeyBoardWin keyboard;
	/**
	 * pinEncrypt turns a keyboard entry into the string used both for format checks and for
	 * submission.
	 */
	SolvetecKeyboard fkb;

	public static final String PLUGIN_PKG_PAYMENT = "com.unionpay.upomp.bypay.paymain.solvetec_898440345112365";
	/**
	 * Shared across instances and created lazily by login on its first call.
	 */
	static CardApi mIb = null;

	// payDebit
	PswdEntity payDebitEntity;
	private String maccount;
	private double mamount;

	// paySign
	PswdEntity paySignEntity;
	/**
	 * Created once per object; each OK click starts a new Thread around the same Runnable, which
	 * reads the latest shared fields.
	 */
	Runnable runPayDebit = new PayDebitRunnable(this);
	Runnable run3 = new JsObjectRunnable(this);
	/**
	 * Rebuilt by every initPasswordInput call, so the suffixes appended there start from the base
	 * texts each time.
	 */
	PasswordErrorMessages passError;
	private String setDefaultCardResult = "";

	/**
	 * Caches the activity's webView, nfcHelper and alertDialog at construction; later changes to
	 * those activity fields are not seen here.
	 */
	public MobileBankJsObject(SolvetecGeneralInterFace mAct)
	{
		this.mAct = mAct;
		mtype = "";
		keyboard = new PswdKeyBoardWin("LoginPage", this.mAct);
		fkb = new SolvetecKeyboard();

		mjsWebView = mAct.webView;
		mjsNfc = mAct.nfcHelper;

		mjspiAD = mAct.alertDialog;
	}

	/**
	 * Base error texts loaded from resources; initPasswordInput appends the keyboard type text and
	 * the length range to typeError and lengthError.
	 */
	public class PasswordErrorMessages
	{
		/* 密码错误类型 */
		String lengthError = ResourceUtil2.getString2(R.string.jsobject_pwderrorlength);
		String typeError = ResourceUtil2.getString2(R.string.jsobject_pwderrortype);
		String checkError = ResourceUtil2.getString2(R.string.jsobject_pwderrorcheck);
		String emptyError = ResourceUtil2.getString2(R.string.jsobject_pwderrorempty);
		String levelError = ResourceUtil2.getString2(R.string.jsobject_pwderrorlevel);
	}

	public void SessionTimeOut()
	{
		Logger.debug(TAG, "----------js SessionTimeOut----------SessionTimeOut-");

		mAct.showProgressDialog(ResourceUtil2.getString2(R.string.jsobject_getdataing));// 正在获取数据请稍后
		// The progress dialog shown here is dismissed by SessionTimeOutRunnable before it clears
		// cookies and quits.
		new Thread(new SessionTimeOutRunnable(this)).start();
	}

	public void UpdateObjTime(String time)
	{
		UsualDao dao = new UsualDao(mAct);
		// The time is stored DesCipher-encrypted as hex, not as plain text.
		dao.updateLastTime(DesCipher.encryptToHex(time));
		dao.reset();
	}

	/**
	 * 影藏返回主页的按钮
	 */
	public void HideBottomBar()
	{
		// View changes are posted to the UI thread; calls from page script may arrive on another
		// thread.
		mAct.runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				mAct.actionButton.setVisibility(View.GONE);

			}
		});
	}

	/**
	 * 返回首页
	 */
	public void WebViewGoFirstPage()
	{
		mAct.runOnUiThread(new Runnable()
		{
			public void run()
			{
				mAct.goHomePage();
			}
		});
	}

	public void quitWebview()
	{
		Logger.debug(TAG, "----------js quitWebview----------quitWebview-");
		mAct.finish();

	}

	/**
	 * 直接返回到日志页
	 */
	public void back2Note()
	{
		mAct.finish();
	}

	/**
	 * 跳转到系统联系人页面,获得手机联系人并返回
	 */
	public void getContactNumber(String functionName)
	{
		Logger.debug(TAG, "----------js getContactNumber----------functionName-" + functionName);
		mAct.pickContactNumber(functionName);
	}

	/**
	 * 跳转到下一个activity
	 * 
	 * @param index
	 *            要跳转的activity的index值
	 */
	public void jumpToActivity(String index)
	{
		// The index selects a class from ActivityTable.activities; values at or beyond its length
		// are ignored with no callback, and non-numeric text throws NumberFormatException.
		int flag = Integer.valueOf(index);
		if (flag < ActivityTable.activities.length)
		{
			Intent intent = new Intent(mAct, ActivityTable.activities[flag]);
			// SINGLE_TOP reuses the target if it is already on top of the stack instead of
			// stacking a second copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			mAct.startActivity(intent);
		}
	}

	public void goToMainView()
	{
		Logger.info(TAG, "goToMainView");
		mAct.runOnUiThread(new GoToMainViewRunnable(this));
	}

	/**
	 * Loading a "javascript:" URL runs the script inside the current page; it is posted to the UI
	 * thread because WebView methods must be called there.
	 */
	public void invokeJS(final WebView view, final String content)
	{
		mAct.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				view.loadUrl(content);
			}
		});
	}

	/**
	 * Returns "error" when the asset is missing or cannot be decoded; otherwise re-encodes the
	 * image as PNG, so the output is PNG data whatever the asset's format.
	 */
	public String getBitmapStrBase64(String name)
	{
		AssetManager am = mAct.getAssets(); // 打开assets目录
		String result = "error";
		Bitmap bitmap;
		try
		{
			InputStream is = am.open(name); // 打开assets目录中的图片
			bitmap = BitmapFactory.decodeStream(is); // 得到图片
			is.close(); // 关闭
			if (bitmap == null)
			{
				return result;
			}
		}
		catch (IOException e)
		{

			return result;
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		// Base64.DEFAULT breaks lines every 76 characters; the next line removes the breaks so the
		// text fits in one JS string argument.
		result = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
		result = result.replace("\n", "");
		return result;
	}

	/**
	 * Sizes the buffer from available() and reads once; an IO failure or empty content both yield
	 * the sentinel "error".
	 */
	private String loadLocalfile(String localName)
	{
		Logger.info(TAG, "loadLocalfile");
		String mContent = "error";
		InputStream assetLoader;
		try
		{
			assetLoader = mAct.getResources().getAssets().open(localName);
			int size = assetLoader.available();
			Logger.info(TAG, "size:" + size);
			byte[] buffer = new byte[size];
			assetLoader.read(buffer);
			assetLoader.close();
			mContent = new String(buffer, "UTF-8");

			Logger.debug(TAG, mContent);
			if (mContent == null || mContent.equals(""))
			{
				return "error";
			}
		}
		catch (IOException e)
		{

			return "error";
		}
		return mContent;
	}

	/**
	 * 本地加载jquery
	 * 
	 * @param functionName
	 */
	public void getJquery(String functionName)
	{
		// Each asset is read once and kept in config.assetCache under its file name; an "error"
		// result is cached too and is served on later calls.
		Logger.debug(TAG, "getJquery>>>jquery--->" + (String) config.assetCache.get(config.jqueryFile));

		if (!config.assetCache.containsKey(config.jqueryFile))
		{
			config.assetCache.put(config.jqueryFile, loadLocalfile(config.jqueryFile));
		}
		String jquery = (String) config.assetCache.get(config.jqueryFile);
		// Spaces become the literal "URLEncoder" so URL encoding does not turn them into "+", and
		// every "%" becomes "<SOLVETEC>"; the page must reverse both steps. Example: "a b%"
		// becomes "aURLEncoderb%", then "aURLEncoderb%25", then "aURLEncoderb<SOLVETEC>25".
		jquery = jquery.replaceAll(" ", "URLEncoder");
		try
		{
			jquery = URLEncoder.encode(jquery, "UTF-8");
			jquery = jquery.replaceAll("%", "<SOLVETEC>");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			jquery = "";
		}
		pieceJs(mjsWebView, functionName, jquery);
	}

	/**
	 * 从本地assets获取css样式
	 */
	public void getCSS(String cssName, String functionName)
	{
		// Uses the same cache and the same space and "%" substitution as getJquery, keyed by
		// cssName.
		Logger.debug(TAG, "getCSS>>>cssName:" + cssName + ">>>css--->" + (String) config.assetCache.get(cssName));
		if (!config.assetCache.containsKey(cssName))
		{
			config.assetCache.put(cssName, loadLocalfile(cssName));
		}
		String css = (String) config.assetCache.get(cssName);
		css = css.replaceAll(" ", "URLEncoder");
		try
		{
			css = URLEncoder.encode(css, "UTF-8");
			css = css.replaceAll("%", "<SOLVETEC>");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			css = "";
		}
		pieceJs(mjsWebView, functionName, css);
	}

	/**
	 * 加载APP内图片，转换成base64加载
	 * 
	 * @param picName
	 *            图片名称
	 * @param functionName
	 *            js响应事件
	 */
	public void getImageByBase64(String picName, String functionName)
	{
		Logger.debug(TAG, "load image name=" + picName);
		// A cached "error" for this image is retried instead of reused, so a failed load can
		// succeed on a later call.
		if (!config.assetCache.containsKey(picName))
		{

			config.assetCache.put(picName, getBitmapStrBase64(picName));
		}
		else
		{
			if (((String) config.assetCache.get(picName)).equals("error"))
			{
				config.assetCache.remove(config.jqueryFile);
				config.assetCache.put(picName, getBitmapStrBase64(picName));
			}
		}
		String imgContent = (String) config.assetCache.get(picName);
		imgContent = imgContent.replaceAll(" ", "URLEncoder");

		// Unlike jquery and css, "%" is left as is here; Base64 has no spaces, so only "+", "/"
		// and "=" change, e.g. "ab+/=" becomes "ab%2B%2F%3D".
		try
		{
			imgContent = URLEncoder.encode(imgContent, "UTF-8");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			imgContent = "";
		}
		pieceJs(mjsWebView, functionName, imgContent);
	}

	/**
	 * 获取应用版本号
	 */
	public void getAPPVersion(String callBackFunctionName)
	{
		// Reports the package's versionName; it stays "" if the package is not found.
		String version_name = "";
		try
		{
			version_name = mAct.getPackageManager().getPackageInfo(mAct.getPackageName(), 0).versionName;
			Logger.debug(TAG, "version_name = " + version_name);

		}
		catch (PackageManager.NameNotFoundException e)
		{

			Logger.debug(TAG, "------------NameNotFoundException------------");
			pieceJs(mjsWebView, callBackFunctionName, version_name);
			return;
		}
		finally
		{
			Logger.debug(TAG, "version_name = " + version_name);
			pieceJs(mjsWebView, callBackFunctionName, version_name);
		}

	}

	/**
	 * 弹出密码键盘
	 * 
	 * @param token
	 * @param money
	 *            付款金额
	 * @param payer
	 *            付款方
	 * @param payee
	 *            收款方
	 * @param data
	 * @param min
	 *            密码长度最小值
	 * @param man
	 *            密码长度最大值
	 * @param type
	 *            输入密码键盘类型，纯数字为1，英数字为2
	 */
	public void paySign(String token, String money, String payer, String payee, String data, String min, String man,
			String type, String functionName)
	{
		// Stores the payment arguments for PaySignOkListener, which reads them when OK is pressed.
		mtoken = token;
		mmoney = money;
		mpayer = payer;
		mpayee = payee;
		mdata = data;

		Logger.debug(TAG, "mmoney:" + mmoney + " mpayer:" + mpayer + " mpayee:" + mpayee + " mdata:"
				+ mdata + " min:" + min + " max:" + man + " type:" + type);

		funName = functionName;

		// Must run before the keyboard is shown so passError and pattern match this call's min,
		// man and type; non-numeric min or man throws NumberFormatException.
		initPasswordInput(min, man, type);
		InputMethodManager imm = (InputMethodManager) (mAct
				.getSystemService(Context.INPUT_METHOD_SERVICE));
		imm.hideSoftInputFromWindow(mAct.getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		keyboard
				.show(mAct.getWindow().getDecorView(), Integer.parseInt(min), Integer.parseInt(man), 0, false);
		keyboard.setONokLister(new PaySignOkListener(this, man, min));
		keyboard.setCancelLister(new PaySignCancelListener(this));
	}

	/**
	 * 获取银行信息，回调空串
	 * 
	 * @param functionName
	 *            回调函数
	 */
	public void getBankNo(String functionName)
	{
		// funName is set before the callback so the empty result goes to this call's function.
		funName = functionName;
		mAct.showProgressDialog(mAct.getResources().getString(R.string.js_getbankinfo_ing));
		mAct.dismissProgressDialog();
		pieceJs(mjsWebView, funName, "");
	}

	/**
	 * Pads an odd-length token with a leading "0" so it splits into whole two-character hex bytes,
	 * e.g. "ABC" becomes "0ABC"; null and even-length input come back unchanged.
	 */
	public static String getSecMachineBody(String token)
	{
		if (token != null && token.length() % 2 != 0)
		{
			return "0" + token;
		}
		else
		{
			return token;
		}
	}

	public static CardApi.CardResult login(String userName, String path)
	{

		getSecMachineBody(userName);
		Logger.debug("login true card", "token = ***");
		ByteHexUtil.toHex(EncodeUtil.buildPinBytes(path));
		CardApi.CardResult info = null;
		// If getCard throws ApduException, mIb stays null and the next call tries again.
		if (mIb == null)
		{
			try
			{
				mIb = CardApi.CardFactory.getCard();
			}
			catch (ApduException e)
			{
				return info;
			}
		}

		return info;
	}

	/**
	 * 加载APK application/vnd.android.package-archive
	 */
	public void loadAPK(String path)
	{
		// NEW_TASK lets the viewer start as its own task; the MIME type comes from getMIMEType.
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		File file = new File(path);
		String type = getMIMEType(file);
		intent.setDataAndType(Uri.fromFile(file), type);
		mAct.startActivity(intent);

	}

	/**
	 * 根据文件后缀名获得对应的MIME类型
	 * 
	 * @param file
	 */
	private String getMIMEType(File file)
	{

		String type = "*";
		String fName = file.getName();
		// 获取后缀名前的分隔符"."在fName中的位置。
		int dotIndex = fName.lastIndexOf(".");
		/* 获取文件的后缀名 */
		String end = fName.substring(dotIndex + 1, fName.length()).toLowerCase();
		// 根据后缀名确定MIME类型
		if (end.equals("m4a") || end.equals("mp3") || end.equals("mid") || end.equals("xmf") || end.equals("ogg")
				|| end.equals("wav"))
		{
			type = "audio";
		}
		else if (end.equals("3gp") || end.equals("mp4"))
		{
			type = "video";
		}
		else if (end.equals("jpg") || end.equals("gif") || end.equals("png") || end.equals("jpeg") || end.equals("bmp"))
		{
			type = "image";
		}
		else if (end.equals("apk"))
		{
			type = "application/vnd.android.package-archive";
		}
		else
		{
			type = "*";
		}
		if (end.equals("apk"))
		{
			return type;
		}
		else
		{
			type += "/*";
			return type;
		}
	}

	/**
	 * 加载APP
	 * 
	 * @param packageName
	 * @param functionName
	 */
	public void loadApp(String packageName, String functionName)
	{
		Logger.debug(TAG, "packageName---" + packageName);
		// getLaunchIntentForPackage returns null when the package is not installed or has no
		// launcher entry; the page gets "false" then, otherwise "true" after the start.
		Intent intent = mAct.getPackageManager().getLaunchIntentForPackage(
				packageName);
		if (intent == null)
		{
			pieceJs(mjsWebView, functionName, "false");
			return;
		}
		mAct.startActivity(intent);
		pieceJs(mjsWebView, functionName, "true");
	}

	/**
	 * mType keeps the raw type string ("1" or "2") for the pattern choice; mtype holds the display
	 * text appended to typeError.
	 */
	private String mType = "";
	private String mtype = ""; // 密码键盘类型
	private String mAccount;

	private final boolean hasButton = true;

	/* 密码长度限制（最大和最小） */
	private int passMin = -1;
	private int passMax = -1;

	/* 密码格式校验正则 */
	String pattern = "^\\d+$";

	/**
	 * Example: min "6", man "8", type "1" gives passMin 6, passMax 8, a digits-only pattern, and
	 * lengthError ending in "6-8" plus the length suffix. With min greater than man, lengthError
	 * keeps its base text. A type other than 1 or 2 only logs, leaving mtype and pattern as an
	 * earlier call set them.
	 */
	private void initPasswordInput(String min, String man, String type)
	{
		passError = new PasswordErrorMessages();

		passMin = Integer.parseInt(min);
		passMax = Integer.parseInt(man);
		mType = type;
		if (Integer.parseInt(type) == 1)
		{
			String mtype1 = ResourceUtil2.getString2(R.string.froadbusinessjsobject_mtypeone);
			mtype = mtype1;
		}
		else if (Integer.parseInt(type) == 2)
		{
			String mtype1 = ResourceUtil2.getString2(R.string.froadbusinessjsobject_mtypetwo);
			mtype = mtype1;
		}
		else
		{
			Logger.error(TAG, "type出错，非1或者2");
		}

		passError.typeError += mtype;
		// Equal bounds append a single number, e.g. "6", rather than a range.
		if (min.equals(man))
		{
			passError.lengthError += min;
		}
		else if (Integer.valueOf(man) > Integer.valueOf(min))
		{
			passError.lengthError += (min + "-" + man + mAct.getResources().getString(R.string.solvetec_pass_lenth_end));
		}

		if (mType.equals("1"))
		// 纯数字
		{
			pattern = "^\\d+$";
		}
		else if (mType.equals("2"))
		// 英数字
		{
			pattern = "^[A-Za-z0-9]+$";
		}
		else
		{
			Logger.error(TAG, "type出错，非1或者2");
		}

	}

	public void loginPass(String mtoken, String min, String man, String type, String functionName)
	{
		funName = functionName;
		this.mtoken = mtoken;
		initPasswordInput(min, man, type);
		InputMethodManager imm = (InputMethodManager) (mAct
				.getSystemService(Context.INPUT_METHOD_SERVICE));
		imm.hideSoftInputFromWindow(mAct.getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);

		// The popup is shown with fixed bounds 6 and 10, while the OK listener checks the entry
		// against the min and man passed here.
		keyboard.show(mAct.getWindow().getDecorView(), 6, 10, 0, false);
		keyboard.setONokLister(new LoginPassOkListener(this, man, min));
		keyboard.setCancelLister(new LoginPassCancelListener(this));
	}

	/* 支付plugin */
	public void payDebit(String code, String account, String amount, String functionName)
	{
		// Does not call initPasswordInput; PayDebitOkListener accepts any entry without checks.
		funName = functionName;
		mAccount = account;
		maccount = code;
		// A non-numeric amount throws NumberFormatException before the keyboard is shown.
		mamount = Double.parseDouble(amount);

		InputMethodManager imm = (InputMethodManager) (mAct
				.getSystemService(Context.INPUT_METHOD_SERVICE));
		imm.hideSoftInputFromWindow(mAct.getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		keyboard.show(mAct.getWindow().getDecorView(), 6, 10, 0, false);
		keyboard.setONokLister(new PayDebitOkListener(this));
		keyboard.setCancelLister(new PayDebitCancelListener(this));

	}

	/* 常用联系人保存 */
	public void saveUpUsualContacts(String contactsName, String contactsCode, String contactsType)
	{

		// Only types "1" and "2" are stored; any other type, or an empty name or code, returns
		// without writing.
		if (contactsType.equals("1") || contactsType.equals("2"))
		{
			if (contactsName != null && !contactsName.equals("") && contactsCode != null
					&& !contactsCode.equals(""))
			{
				UsualContactsDao dev = new UsualContactsDao(mAct);
				UsualContactsDao.Contact dub = new UsualContactsDao.Contact();
				dub.code = DesCipher.encryptToHex(contactsCode);
				dub.type = DesCipher.encryptToHex(contactsType);
				dub.name = DesCipher.encryptToHex(contactsName); // 加密用户输入的姓名
				// The lookup compares encrypted values, so a match needs encryptToHex to give the
				// same hex for the same code and type.
				boolean IsHaveSameName = dev.hasSameName(dub.code, dub.type); // 是否有同名
				Log.e("onClick", "IsHaveSameName = " + IsHaveSameName);
				dev.close();
				// A match on code and type updates that row, so saving the same code again
				// replaces the name instead of adding a duplicate.
				if (IsHaveSameName)
				{
					UsualContactsDao dev1 = new UsualContactsDao(mAct);

					dev1.update(dub, dub.code, dub.type);

					dev1.close();

					mAct.runOnUiThread(new Runnable()
					{
						public void run()
						{
						}
					});

				}
				else
				{
					UsualContactsDao dev1 = new UsualContactsDao(mAct);
					dev1.insert(dub);

					dev1.close();
					mAct.runOnUiThread(new Runnable()
					{
						public void run()
						{
						}
					});
				}

			}
			else
			{
				mAct.runOnUiThread(new Runnable()
				{
					public void run()
					{
					}
				});
			}
		}
	}

	/* 常用联系人查询 */
	public String getUpUsualList(String listType)
	{

		// Builds "name,code|" for each contact of the type, keeping the trailing bar; two contacts
		// give "A,111|B,222|". An unknown type or no rows returns "".
		int type = 0;
		String list = "";
		if (listType.equals("1"))
		{
			type = 1;
		}
		else if (listType.equals("2"))
		{
			type = 2;
		}
		else
		{
			return list;
		}
		UsualContactsDao dev = new UsualContactsDao(mAct);
		// The type is encrypted before the query because rows are stored with encrypted fields.
		List<UsualContactsDao.Contact> contactsList = dev.queryByType(DesCipher.encryptToHex(String.valueOf(type)));
		dev.close();
		if (contactsList == null || contactsList.size() <= 0)
		{
			list = "";
		}
		else
		{
			list = "";
			for (int i = 0; i < contactsList.size(); i++)
			{
				UsualContactsDao.Contact userContacts = contactsList.get(i);
				list += (DesCipher.decryptFromHex(userContacts.name) + "," + DesCipher.decryptFromHex(userContacts.code) + "|");
			}
		}
		return list;
	}

	private String newPass;
	private String oldPass; // 原始密码
	String mpassword;
	private String mPayeeName;

	/**
	 * 把收款方信息交给NFC处理，卡号为空时回调1，否则回调0
	 */
	public void sendPayeeInfo(String payee, String payeeName, String orderInfo, String url, String parames,
			String functionName)
	{
		funName = functionName;
		mPayeeName = payeeName;
		mpayee = payee;
		mmoney = orderInfo;
		Logger.debug("web js", "sendPayeeInfo ==========>payee:" + payee + "|mPayeeName:" + mPayeeName + "|mmoney:"
				+ mmoney + "|url:" + url + "|para:" + parames + "|functionName:" + functionName);
		// No card serial gives callback "1"; otherwise "0" is sent and the payment URL is pushed
		// over NFC.
		String csn = doCardAction.readCardCsn();
		if (csn == null || csn.equals(""))
		{
			pieceJs(mjsWebView, funName, "1");
		}
		else
		{
			pieceJs(mjsWebView, funName, "0");
			// Values are joined without URL encoding and parames is appended as is, so it needs
			// its own leading "&"; e.g. url "u", payee "p", name "n", money "5", csn "c", parames
			// "&x=1" gives "u?payee=p&payeeName=n&money=5&payeeBankCsn=c&x=1".
			mjsNfc.pushTypedData("0", url + "?payee=" + mpayee + "&payeeName=" + mPayeeName
					+ "&money=" + orderInfo + "&payeeBankCsn=" + csn + parames);
		}
	}

	public void setWebTitle(String title)
	{

		final String titleMessage = title;
		mAct.runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{

				mAct.openPage(titleMessage, true);

			}
		});
	}

	public void setWebTitleAndHideBtn(String title)
	{
		final String titleMessage = title;
		mAct.runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				mAct.openPage(titleMessage, true);
				mAct.actionButton.setVisibility(View.GONE);

			}
		});
	}

	/**
	 * 名称|code
	 */
	public void showList(String[] list, String title, String functionName)
	{
		try
		{
			// Each entry must be "name|code"; the regex "[|]" splits on the literal bar.
			funName = functionName;
			mListName = new String[list.length];
			mListId = new String[list.length];
			for (int i = 0; i < list.length; i++)
			{
				String str = list[i];
				String[] info = str.split("[|]");
				// One malformed entry shows a toast and returns with no dialog and no callback,
				// discarding the entries already parsed.
				if (info.length != 2)
				{
					Toast.makeText(mAct,
							mAct.getResources().getString(R.string.js_analysis_infoerror), Toast.LENGTH_SHORT)
							.show();
					return;
				}
				mListName[i] = info[0];
				mListId[i] = info[1];
			}
			listDialog = new AlertDialog.Builder(mAct)
					.setTitle(title)
					// 设置列表项
					.setItems(mListName, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							// mListId and funName are read when the row is clicked, so a later
							// showList call before the click changes both.
							pieceJs(mjsWebView, funName, mListId[which]);
						}
					}).create();
			listDialog.show();
		}
		catch (Resources.NotFoundException e)
		{

			Logger.debug(TAG, "showList NotFoundException:" + e);
		}
		catch (Exception e)
		{

			Logger.debug(TAG, "showList" + e);
		}
	}

	private String[] mListName;
	String[] mListId;

	public void getLocation(String isOpenDialog, String functionName)
	{
		funName = functionName;
		// Only the exact string "true" shows a progress dialog; LocationRunnable dismisses it
		// under the same test.
		if (isOpenDialog.equals("true"))
		{
			mAct.showProgressDialog(mAct.getResources().getString(R.string.js_wait_ing));
		}
		new Thread(new LocationRunnable(this, isOpenDialog)).start();
	}

	public void getLocalCityName(String isOpenDialog, String functionName)
	{
		funName = functionName;
		if (isOpenDialog.equals("true"))
		{
			mAct.showProgressDialog(mAct.getResources().getString(R.string.js_wait_ing));
		}
		new Thread(new LocalCityNameRunnable(this, isOpenDialog)).start();
	}

	/**
	 * Informational only; pressing OK sends nothing back to the page.
	 */
	public void showMessageOne(String title, String message)
	{
		try
		{
			new AlertDialog.Builder(mAct)
					.setTitle(title)
					.setMessage(message)
					.setPositiveButton(ResourceUtil2.getString2(R.string.button_ok), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
						}
					}).create().show();
		}
		catch (Exception ex)
		{
			Logger.debug(TAG, "showMessageOne:" + ex);
		}
	}

	public void showMessageTwo(String title, String message, final String functionName)
	{
		try
		{
			// Not cancelable, so back cannot close it; the page gets "1" for OK or "0" for cancel.
			new AlertDialog.Builder(mAct)
					.setTitle(title)
					.setMessage(message)
					.setCancelable(false)
					.setPositiveButton(ResourceUtil2.getString2(R.string.button_ok), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							pieceJs(mjsWebView, functionName, "1");
						}
					})
					.setNegativeButton(ResourceUtil2.getString2(R.string.button_cancel),
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int whichButton)
								{
									pieceJs(mjsWebView, functionName, "0");
								}
							}).create().show();
		}
		catch (Exception ex)
		{
			Logger.debug(TAG, "showMessageTwo:" + ex);
		}

	}

	public void showMessageThree(String title, String message, final String functionName)
	{
		try
		{
			// Cancelable: back or an outside tap sends "2", besides "1" for OK and "0" for cancel.
			new AlertDialog.Builder(mAct)
					.setTitle(title)
					.setMessage(message)
					.setCancelable(true)
					.setOnCancelListener(new DialogInterface.OnCancelListener()
					{

						@Override
						public void onCancel(DialogInterface dialog)
						{
							pieceJs(mjsWebView, functionName, "2");

						}
					})
					.setPositiveButton(ResourceUtil2.getString2(R.string.button_ok), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							pieceJs(mjsWebView, functionName, "1");
						}
					})
					.setNegativeButton(ResourceUtil2.getString2(R.string.button_cancel),
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int whichButton)
								{
									pieceJs(mjsWebView, functionName, "0");
								}
							}).create().show();
		}
		catch (Exception ex)
		{
			Logger.debug(TAG, "showMessageThree Exception:" + ex);
		}

	}

	/**
	 * content must not be null. The escaping keeps it inside the single-quoted JS string: "it's"
	 * plus a newline becomes "it\'s\n". functionName is not escaped and must be a plain name
	 * reachable from window.
	 */
	public void pieceJs(WebView webView, String functionName, final String content)
	{
		Logger.debug(TAG, "load js = content.length = " + content.length());
		// 转义反斜杠、单引号和换行，避免内容跳出js字符串
		String escaped = content.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
		final String url = "javascript:window." + functionName + "('" + escaped + "')";
		Logger.debug(TAG, "load js = function = " + functionName);
		invokeJS(webView, url);
	}

	public void showToastMessage(String message, String length)
	{
		final String message1 = message;
		// "1" gives a short toast and "2" a long one; any other value shows nothing.
		if (length.equals("1"))
		{
			Toast.makeText(mAct, message1, Toast.LENGTH_SHORT).show();
		}
		else if (length.equals("2"))
		{
			Toast.makeText(mAct, message1, Toast.LENGTH_LONG).show();
		}
	}

	public void inNFC()
	{
		Logger.debug("MobileBankJsObject", "------------------inNFC--------------");
		// Flags read by the activity's NFC handling.
		mAct.isInNfc = true;
		mAct.nfcPending = true;
	}

	public void contactUs(final String phone)
	{
		new AlertDialog.Builder(mAct)
				.setTitle(mAct.getResources().getString(R.string.js_call_title))
				.setMessage(mAct.getResources().getString(R.string.js_call_message) + "\n    " + phone + " ?\n")
				.setCancelable(false)
				.setPositiveButton(ResourceUtil2.getString2(R.string.button_ok), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// ACTION_DIAL opens the dialer with the number filled in; the user still
						// places the call.
						mAct.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel://"
								+ phone)));
					}
				})
				.setNegativeButton(ResourceUtil2.getString2(R.string.button_cancel), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
					}
				}).create().show();
	}

	/**
	 * 更新密码
	 */
	public void updateKey(String oldPass, String newPass, String min, String man, String type, String functionName)
	{
		this.funName = functionName;
		// Validation and the PIN change run off the calling thread in UpdateKeyRunnable; funName
		// is set first so the result goes to this call's function.
		new Thread(new UpdateKeyRunnable(this, oldPass, newPass, min, type, man)).start();
	}

	public String getHomePageURL()
	{
		return mAct.currentUrl;
	}

	public boolean isEnableSWPNFC()
	{
		// SWP NFC is reported as enabled whenever the app is not in offline mode.
		return !AppConfig.offlineMode;
	}

	public void setTempBackEvent(String backUrl)
	{
		Logger.debug(TAG, "setTempBackEvent>>>backUrl = " + backUrl);
		// Stores the page to return to and marks the page as shown for the activity's back
		// handling.
		mAct.lastPageKey = backUrl;
		mAct.pageShown = true;
	}

	public void progressDlgStart(String json)
	{
		Logger.debug(TAG, "progressDlgStart...");
		mAct.showProgressDialog(json);
	}

	public void progressDlgClose()
	{
		Logger.debug(TAG, "progressDlgClose...");
		mAct.dismissProgressDialog();
	}

	public void getMobilePixel(String orderInfo)
	{
		pieceJs(mjsWebView, orderInfo, mAct.getScreenSizeInfo());
	}

	public void toBankHome(String homeUrl)
	{
		Logger.debug(TAG, "setHomePageURL=" + homeUrl);
		mAct.openInBrowser(homeUrl);
	}

	public void GetUserCustomSetting(String functionName)
	{
		funName = functionName;
		mAct.showProgressDialog(mAct.getResources().getString(R.string.js_get_usercutom_setting));
		// Both the key and the default are stored encrypted; with nothing saved, decrypting the
		// default gives "one".
		String orderInfo = DesCipher.decryptFromHex(mAct.preferences.getString(DesCipher.encryptToHex("common"), DesCipher.encryptToHex("one")));
		Logger.info(TAG, "jsobject GetUserCustomSetting>>>setting = " + orderInfo);
		mAct.dismissProgressDialog();
		pieceJs(mjsWebView, funName, orderInfo);
	}

	public void setHomePageURL(String homeUrl)
	{
		Logger.debug(TAG, "setHomePageURL=" + homeUrl);
		mAct.setCurrentUrl(homeUrl);
	}

	public void showNativeTitle(String type, String leftDesc, String middleDesc, String rightDesc)
	{
		Logger.error(TAG, "showTitle>>>type:" + type);
		int typeInt = 0;
		try
		{
			// Non-numeric type text falls back to 0 rather than throwing.
			typeInt = Integer.parseInt(type);
		}
		catch (NumberFormatException e)
		{
			typeInt = 0;
		}
		mAct.showNativeTitle(typeInt, leftDesc, middleDesc, rightDesc);
	}

	public void payNoCard(String token, String money, String payer, String payee, String data, String min,
			String man, String type, String functionName, String name, String phone)
	{
		mtoken = token;
		mmoney = money;
		mpayer = payer;
		mpayee = payee;
		mdata = data;
		// name and phone go to msmsid and msms and are passed to buildSignedRequest when OK is
		// pressed.
		msmsid = name;
		msms = phone;
		funName = functionName;
		initPasswordInput(min, man, type);
		Logger.debug(TAG, "mmoney:" + mmoney + " mpayer" + mpayer + " mpayee:" + mpayee + " mdata"
				+ mdata + " msmsid=" + msmsid);
		InputMethodManager imm = (InputMethodManager) (mAct
				.getSystemService(Context.INPUT_METHOD_SERVICE));
		imm.hideSoftInputFromWindow(mAct.getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		keyboard.show(mAct.getWindow().getDecorView(), Integer.parseInt(min), Integer.parseInt(man), 0, false);
		keyboard.setONokLister(new PayNoCardOkListener(this, man, min));

		keyboard.setCancelLister(new PayNoCardCancelListener(this));
	}

	String msmsid;
	String msms;

	public void showPDF(String xsltName, String xmlName)
	{
		Logger.error(TAG, "showPDF");
		doCardAction.downloadPdf(mAct, xsltName, xmlName);

	}

	public void cardinfo(String functionName)
	{
		this.funName = functionName;
		mAct.showProgressDialog(mAct.getResources().getString(R.string.js_get_cardcsninfo_ing));

		// "0000" is reported until the app config is loaded; the callback text has the form
		// "csn:<csn>|version:01".
		String csn = "0000";
		if (AppConfig.isConfigLoaded())
		{
			csn = doCardAction.readCardCsn();
		}
		String orderInfo = "csn:" + csn + "|" + "version:01";

		mAct.dismissProgressDialog();
		pieceJs(mjsWebView, funName, orderInfo);
	}

	/**
	 * 密码键盘确定：依次校验密码为空、长度与格式，通过后收起键盘并提交
	 */
	abstract static class PassOkListener implements PswdKeyboard.OkClickListener
	{
		final MobileBankJsObject js;
		private final int max;
		private final int min;

		PassOkListener(MobileBankJsObject js, String man, String min)
		{
			this.js = js;
			this.max = Integer.parseInt(man);
			this.min = Integer.parseInt(min);
		}

		@Override
		public void onOkClick(PswdEntity entity)
		{
			String text = entity.getText();
			String error = null;
			if (text == null || text.equals(""))
			{
				error = js.passError.emptyError;
			}
			else if (text.length() > max || text.length() < min)
			{
				error = js.passError.lengthError;
			}
			else if (!Pattern.matches(js.pattern, js.fkb.pinEncrypt(entity)))
			{
				error = js.passError.typeError;
			}
			if (error != null)
			{
				Toast.makeText(js.mAct, error, Toast.LENGTH_SHORT).show();
				return;
			}
			// The keyboard closes and progress shows before submit, which must dismiss that
			// progress itself.
			js.keyboard.dismiss();
			js.mAct.showProgressDialog(js.mAct.getResources().getString(R.string.js_submitinfo_ing));
			submit(entity);
		}

		abstract void submit(PswdEntity entity);
	}

	/**
	 * paySign：卡片签名后回调 "mac|rand:|epin:|version:|counter:|"，卡片失败回调 "NULL"
	 */
	static class PaySignOkListener extends PassOkListener
	{
		PaySignOkListener(MobileBankJsObject js, String man, String min)
		{
			super(js, man, min);
		}

		@Override
		void submit(PswdEntity entity)
		{
			js.paySignEntity = entity;
			CardApi.CardResult result = js.mAct.buildCardSignCommand(js.mtoken, js.mmoney, js.mpayer, js.mpayee, js.mdata, js.fkb.pinEncrypt(entity));
			js.mAct.dismissProgressDialog();
			// A null card result sends "NULL"; otherwise pinBlock and cardNo are joined with no
			// separator after "epin:".
			js.pieceJs(js.mjsWebView, js.funName, result == null ? "NULL" : result.mac + "|rand:" + result.balance + "|epin:" + result.pinBlock
					+ result.cardNo + "|version:" + result.serialNo + "|counter:" + result.templateData + "|");
		}
	}

	/**
	 * payNoCard：无卡签名后回调 "mac|rand:|epin:|version:|counter:|"
	 */
	static class PayNoCardOkListener extends PassOkListener
	{
		PayNoCardOkListener(MobileBankJsObject js, String man, String min)
		{
			super(js, man, min);
		}

		@Override
		void submit(PswdEntity entity)
		{
			js.payNoCardEntity = entity;
			NoCardResult result = js.mAct.buildSignedRequest(js.mtoken, js.mmoney, js.mpayer, js.mpayee, js.mdata, js.fkb.pinEncrypt(entity), js.msmsid, js.msms);
			js.mAct.dismissProgressDialog();
			// Uses the same field layout as paySign, but the version field comes from
			// doCardAction.version instead of the card result.
			js.pieceJs(js.mjsWebView, js.funName, result.getMac() + "|rand:" + result.getSessionKeySuffix() + "|epin:" + result.getPin()
					+ result.getNewPin() + "|version:" + doCardAction.version + "|counter:" + result.getSessionKeyPrefix() + "|");
		}
	}

	/**
	 * loginPass：记下密码后在后台用卡登录（run3）
	 */
	static class LoginPassOkListener extends PassOkListener
	{
		LoginPassOkListener(MobileBankJsObject js, String man, String min)
		{
			super(js, man, min);
		}

		@Override
		void submit(PswdEntity entity)
		{
			// The entry is stored before the thread starts, because JsObjectRunnable reads it from
			// this field.
			js.loginPassEntity = entity;
			new Thread(js.run3).start();
		}
	}

	/**
	 * 卡登录：login的结果回调给页面，无结果回调 "NULL"
	 */
	static class JsObjectRunnable implements Runnable
	{
		private final MobileBankJsObject js;

		JsObjectRunnable(MobileBankJsObject js)
		{
			this.js = js;
		}

		@Override
		public void run()
		{
			// Dismisses the progress shown by PassOkListener and returns "NULL" when login gives
			// no result.
			CardApi.CardResult info = login(js.mtoken, js.fkb.pinEncrypt(js.loginPassEntity));
			js.mAct.dismissProgressDialog();
			js.pieceJs(js.mjsWebView, js.funName, info == null ? "NULL" : info.mac + "|rand:" + info.balance + "|epin:" + info.pinBlock
					+ info.cardNo + "|version:" + info.serialNo);
		}
	}

	/**
	 * payDebit：记下密码，后台等待结果（runPayDebit）
	 */
	static class PayDebitOkListener implements PswdKeyboard.OkClickListener
	{
		private final MobileBankJsObject js;

		PayDebitOkListener(MobileBankJsObject js)
		{
			this.js = js;
		}

		@Override
		public void onOkClick(PswdEntity entity)
		{
			js.payDebitEntity = entity;
			// The raw text is stored without validation; the keyboard closes and progress shows
			// before the background wait.
			js.mpin = entity.getText();
			js.keyboard.dismiss();
			js.mAct.showProgressDialog(js.mAct.getResources().getString(R.string.solvetec_payments_ing));
			new Thread(js.runPayDebit).start();
		}
	}

	/**
	 * payDebit结果：2秒后回调，未输密码为 "00"，否则 "FF"
	 */
	static class PayDebitRunnable implements Runnable
	{
		private final MobileBankJsObject js;

		PayDebitRunnable(MobileBankJsObject js)
		{
			this.js = js;
		}

		@Override
		public void run()
		{
			// An empty entry gives "00", any other gives "FF"; the result is sent after a 2-second
			// pause, and an interrupt only cuts the pause short.
			String ret = "".equals(js.mpin) ? "00" : "FF";
			try
			{
				Thread.sleep(2000);
			}
			catch (InterruptedException e)
			{
			}
			js.mAct.dismissProgressDialog();
			js.pieceJs(js.mjsWebView, js.funName, ret);
		}
	}

	/**
	 * 密码键盘取消：收起键盘
	 */
	static class KeyboardCancelListener implements PswdKeyboard.CancelListener
	{
		private final MobileBankJsObject js;

		KeyboardCancelListener(MobileBankJsObject js)
		{
			this.js = js;
		}

		@Override
		public void onCancel()
		{
			js.keyboard.dismiss();
		}
	}

	/**
	 * Adds no behaviour; each flow has its own cancel type with the same effect.
	 */
	static class PaySignCancelListener extends KeyboardCancelListener
	{
		PaySignCancelListener(MobileBankJsObject js)
		{
			super(js);
		}
	}

	static class PayNoCardCancelListener extends KeyboardCancelListener
	{
		PayNoCardCancelListener(MobileBankJsObject js)
		{
			super(js);
		}
	}

	static class LoginPassCancelListener extends KeyboardCancelListener
	{
		LoginPassCancelListener(MobileBankJsObject js)
		{
			super(js);
		}
	}

	static class PayDebitCancelListener extends KeyboardCancelListener
	{
		PayDebitCancelListener(MobileBankJsObject js)
		{
			super(js);
		}
	}

	/**
	 * 会话超时：清除cookie并退出登录
	 */
	static class SessionTimeOutRunnable implements Runnable
	{
		private final MobileBankJsObject js;

		SessionTimeOutRunnable(MobileBankJsObject js)
		{
			this.js = js;
		}

		@Override
		public void run()
		{
			// Dismisses the progress from SessionTimeOut, then on the UI thread clears any cookie
			// before quitting the application.
			js.mAct.dismissProgressDialog();
			js.mAct.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (CookieHolder.CookieHelper.getCookie() != null)
					{
						CookieHolder.CookieHelper.clearCookie();
					}
					js.mAct.quitApplication();
				}
			});
		}
	}

	/**
	 * 回到原生主页，与WebJsBridge.goToMainView同一件事
	 */
	static class GoToMainViewRunnable implements Runnable
	{
		private final MobileBankJsObject js;

		GoToMainViewRunnable(MobileBankJsObject js)
		{
			this.js = js;
		}

		@Override
		public void run()
		{
			// Delegates to the activity's jsBridge; posted to the UI thread by goToMainView.
			js.mAct.jsBridge.goToMainView();
		}
	}

	/**
	 * getLocation：回调最后已知位置 "纬度,经度"，无位置回调空串
	 */
	static class LocationRunnable implements Runnable
	{
		final MobileBankJsObject js;
		private final String isOpenDialog;

		LocationRunnable(MobileBankJsObject js, String isOpenDialog)
		{
			this.js = js;
			this.isOpenDialog = isOpenDialog;
		}

		/**
		 * Returns "latitude,longitude" from the last known location, or "" when there is none;
		 * subclasses override this to report other text.
		 */
		String result()
		{
			Location location = DeviceInfoUtil.getLastLocation(js.mAct);
			return location == null ? "" : location.getLatitude() + "," + location.getLongitude();
		}

		@Override
		public void run()
		{
			String ret = result();
			if (isOpenDialog.equals("true"))
			{
				js.mAct.dismissProgressDialog();
			}
			js.pieceJs(js.mjsWebView, js.funName, ret);
		}
	}

	/**
	 * getLocalCityName：回调所在城市名
	 */
	static class LocalCityNameRunnable extends LocationRunnable
	{
		LocalCityNameRunnable(MobileBankJsObject js, String isOpenDialog)
		{
			super(js, isOpenDialog);
		}

		@Override
		String result()
		{
			// Reports whatever DeviceInfoUtil.getDeviceInfo returns, with the same dialog and
			// callback handling as getLocation.
			return DeviceInfoUtil.getDeviceInfo(js.mAct);
		}
	}

	/**
	 * updateKey：校验新密码后修改交易密码，回调changePin的结果码或校验错误
	 */
	static class UpdateKeyRunnable implements Runnable
	{
		private final MobileBankJsObject js;
		private final String oldPass;
		private final String newPass;
		private final String min;
		private final String type;
		private final String man;

		UpdateKeyRunnable(MobileBankJsObject js, String oldPass, String newPass, String min, String type, String man)
		{
			this.js = js;
			this.oldPass = oldPass;
			this.newPass = newPass;
			this.min = min;
			this.type = type;
			this.man = man;
		}

		@Override
		public void run()
		{
			// Runs initPasswordInput on this worker thread, which rewrites the shared passError,
			// bounds and pattern. Both passwords must be non-empty, but the length, pattern and
			// sequence checks apply only to newPass.
			js.initPasswordInput(min, man, type);
			String ret;
			if (oldPass == null || oldPass.equals("") || newPass == null || newPass.equals(""))
			{
				ret = js.passError.emptyError;
			}
			else if (newPass.length() > js.passMax || newPass.length() < js.passMin)
			{
				ret = js.passError.lengthError;
			}
			else if (!Pattern.matches(js.pattern, newPass))
			{
				ret = js.passError.typeError;
			}
			else if (js.mAct.isSequentialOrRepeated(newPass))
			{
				ret = js.passError.levelError;
			}
			else
			{
				// Reached only when every check passes; the page gets changePin's result as text,
				// otherwise one of the error messages.
				ret = String.valueOf(js.mAct.changePin(oldPass, newPass, false));
			}
			js.pieceJs(js.mjsWebView, js.funName, ret);
		}
	}

}
