/*
 * Holds process-wide application state as static fields: the signed-in user's code, phone, account
 * and token, the bank name, feature flags, timeouts and the on-disk locations of the web UI
 * archive and client configuration files. Loading the class runs a static block that sets the card
 * adapter mode and records the application's cache directory, so the application instance must
 * already exist by then. The storage getters return empty strings until setSdRootDirectory fills
 * them in from an SD root. Helper methods mask account numbers, parse the "|"-separated list of
 * login items to hide, strip those items from an icon list and test whether a string is made only
 * of '0' characters.
 */
package com.cn.solvetec.mobileplatform;

import com.cn.solvetec.UI.ctrls.FIconAttr;
import com.cn.solvetec.Util.Logger;
import com.cn.solvetec.anhui.util.ResourceUtil2;
import com.cn.solvetec.apdu.CardAdapterManager;
import com.cn.solvetec.mobileplatform.application.SolvetecAnhuiApplication;
import com.cn.solvetec.nfc.NfcFeedback;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class AppConfig {

	public static String userCode;
	public static String userPhone;
	public static String userAccount;
	public static String bankName;
	public static String sessionToken;
	
	/**
	 * 配置数据是否已加载
	 */
	private static boolean configLoaded = true;
	public static boolean enabled = false;
	
	/**隐藏icon相关*/
	public static ArrayList<String> loginHideItems = new ArrayList<String>();
	
	/**
	 * Read from string resources once, when the class loads, and never read again afterwards.
	 */
	public static final String bankInfoTitle = ResourceUtil2.getString2(R.string.checkboxadapter_bankinfo);
	
	/**
	 * These private paths and the public ones below stay empty until setSdRootDirectory assigns
	 * them, and the getters further down only read them.
	 */
	private static String sdWebuiZip = "";
	private static String sdConfigDir = "";
	public static String pngDirectory = "";
	public static String webResDirectory = "";
	public static String bankXmlPath = "";
	public static String usualXmlPath = "";

	private static String placeholder = "";
	
	public static String deviceId = "";
	/**
	 * The root* paths below are built from this field once, at class load, and do not change if
	 * rootDirectory is reassigned later.
	 */
	public static String rootDirectory = "";
	/**
	 * 压缩包的本地路径
	 */
	public static String rootWebuiZipPath = rootDirectory + "solvetec_webui.zip";
	public static String rootClientConfigDir = rootDirectory + "clientconfigure/";
	public static String rootPngDir = rootClientConfigDir + "png/";
	public static String rootWebResDir = rootClientConfigDir + "webRes/";
	public static String rootBankXmlPath = rootClientConfigDir + "xml/bank.xml";
	public static String rootUsualXmlPath = rootClientConfigDir + "xml/usual.xml";
	public static String sdRootDirectory = "";
	/**
	 * Starts as "/solvetec/". setSdRootDirectory recomputes solvetecDirectory, but the sd*Path fields
	 * below keep their init-time values.
	 */
	public static String solvetecDirectory = sdRootDirectory + "/solvetec/";
	/**
	 * 同上，sd卡中的路径
	 */
	public static String sdWebuiZipPath = solvetecDirectory + "solvetec_webui.zip";
	public static String sdClientConfigDir = solvetecDirectory + "clientconfigure/";
	public static String sdPngDir = sdClientConfigDir + "png/";
	public static String sdWebResDir = sdClientConfigDir + "webRes/";
	public static String sdBankXmlPath = sdClientConfigDir + "xml/bank.xml";
	public static String sdUsualXmlPath = sdClientConfigDir + "xml/usual.xml";
	/**
	 * A single NfcFeedback instance that every user of this class shares.
	 */
	public static NfcFeedback nfcHelper = new NfcFeedback();
	public static boolean offlineMode = false;
	public static String cardCsn = "-1";
	public static int sessionTimeout = 18000 * 1000;
	private static String cacheDirectory = "";
	/**
	 * Starts at 120000 (2 * 60 * 1000) and is changed only through setRequestTimeout.
	 */
	private static int requestTimeout = 2 * 60 * 1000;
	public static String lastPhone = "";
	public static String screenResolution = "";

	public static boolean autoLoginEnabled = false;
	public static boolean skipUpdateCheck = true;
	public static boolean soundEnabled = true;
	public static int flipperPageCount = 0;
	public static boolean loggedIn = false;
	public static String extraInfo = "";
	public static boolean networkAvailable = true;
	public static boolean secureMode = false;
	public static boolean sessionExpired = false;
	static {
		// Runs once when the class first loads, after the field initializers above; the cache path
		// comes from the application singleton, so this line throws if that instance is not yet
		// available.
		CardAdapterManager.setMode(2);
		cacheDirectory = SolvetecAnhuiApplication.getInstance2().getCacheDir().getAbsolutePath();
	}

	public static String getNoUniformUrl() {
				// Built on each call from envConfig's current download URL, so a changed
				// configuration shows in the next call; the endpoint name is appended directly,
				// with no separator added.
				return SolvetecAnhuiApplication.envConfig.getDownloadUrl() + "NoUniform.do";
			}

	public static String getUniformUrl() {
				// Same as getNoUniformUrl, but for the Uniform.do endpoint.
				return SolvetecAnhuiApplication.envConfig.getDownloadUrl() + "Uniform.do";
			}

	public static boolean isConfigLoaded() {
		return configLoaded;
	}

	public static void setConfigLoaded(boolean configLoaded) {
		AppConfig.configLoaded = configLoaded;
	}

	/**
	 * Must run before the path getters, which otherwise return "". For example, "/mnt/sdcard"
	 * gives "/mnt/sdcard/solvetec/clientconfigure/xml/bank.xml".
	 */
	public static void setSdRootDirectory(String dir) {
		Logger.debug("configUrl","setSD_RootDirectory:"+dir);
		sdRootDirectory = dir;
		// Adds the platform separator only when it is missing, so "/mnt/sdcard" and "/mnt/sdcard/"
		// give the same paths.
		if(!sdRootDirectory.endsWith(File.separator)){
			sdRootDirectory += File.separator;
		}
		solvetecDirectory = sdRootDirectory + "solvetec/";
		File file = new File(solvetecDirectory);
		// Creates the solvetec directory and any missing parent directories when they do not
		// exist.
		if(!file.exists()){
			file.mkdirs();
		}
		// Only the solvetec directory itself is created; the clientconfigure, png, webRes and xml
		// subfolders named below are not created here.
		sdWebuiZip = solvetecDirectory + "solvetec_webui.zip";
		sdConfigDir = solvetecDirectory + "clientconfigure"+File.separator;
		pngDirectory = sdConfigDir + "png"+File.separator;
		webResDirectory = sdConfigDir + "webRes"+File.separator;
		bankXmlPath = sdConfigDir + "xml" + File.separator + "bank.xml";
		usualXmlPath = sdConfigDir + "xml" + File.separator + "usual.xml";
	}

	// 获取压缩包的本地路劲
	public static String getWebuiZipPath() {
		return sdWebuiZip;
	}

	// 获取配置目录
	public static String getClientConfigDirectory() {
		return sdConfigDir;
	}

	// 获取银行XML文件路径
	public static String getBankXmlPath() {
		return bankXmlPath;
	}

	// 获取惯用卡XML文件路径
	public static String getUsualXmlPath() {
		return usualXmlPath;
	}

	/**
	 * 脱敏处理：保留前3位和后4位，不足7位返回空串
	 */
	public static String maskAccount(String account) {
		String result = "";
		// A null account also yields the empty string.
		if (account == null) {
			result = "";
		} else {
			int len = account.length();
			if (account.length() < 7) {
				return "";
			}
			// For "6222021234567890" (16 characters) this gives "622" + "****" + "7890" =
			// "622****7890"; a 7-character input hides nothing, so "1234567" becomes
			// "123****4567".
			String left = account.substring(0, 3);
			String right = account.substring(len - 4, len);
			String middle = "****";
			result = left + middle + right;
		}

		return result;
	}

	// 解析以"|"分隔的隐藏项
	public static void setLoginHideItems(String string) {
		Logger.debug("configUrl", "login_hideitem:" + string);
		// Clearing first means each call replaces the previous items, and null or empty input
		// leaves the list empty.
		loginHideItems.clear();
		if (string != null && !"".equals(string)) {
			// split takes a regex, so the bar is escaped to match literally; "a|b" gives [a, b],
			// and String.split drops trailing empty pieces, as in "a|b|".
			String[] errorCodeArray = string.split("\\|");
			int length = errorCodeArray.length;
			for (int i = 0; i < length; i++) {
				loginHideItems.add(errorCodeArray[i]);
			}
		}
	}

	// 动态隐藏对应的icon
	public static ArrayList<FIconAttr> removeHiddenIcons(ArrayList<String> loginHideItems, ArrayList<FIconAttr> icons) {
		Logger.debug("configUrl", "hideItem");
		// The parameter shadows the static loginHideItems; when there is nothing to hide, the icon
		// list comes back untouched.
		if (loginHideItems == null || loginHideItems.isEmpty()) {
			return icons;
		}
		int size = loginHideItems.size();
		for (int i = 0; i < icons.size(); i++) {
			for (int j = 0; j < size; j++) {
				// Ids are compared ignoring case, so the hide item "Pay" removes an icon whose id
				// is "pay"; each icon's id must be non-null.
				if (icons.get(i).id.equalsIgnoreCase(loginHideItems.get(j))) {
					// Removes from the caller's list in place; stepping i back makes the next pass
					// check the element that shifted into slot i, so neighbouring hidden icons are
					// all removed.
					icons.remove(i);
					i--;
					break;
				}
			}
		}
		// Returns the same list object that was passed in.
		return icons;
	}

	public static void setBankName(String bankName2) {
		bankName = bankName2;

	}

	public static void setExtraInfo(String info) {
		extraInfo = info;
	}

	public static String getExtraInfo() {
		return extraInfo;
	}

	// 获取缓存目录路径
	public static String getCacheDirectory() {
		return cacheDirectory;
	}

	// 设置应用的网络访问超时时间
	public static void setRequestTimeout(int timeout) {
		requestTimeout = timeout;
	}

	// 获取应用的网络访问超时时间
	public static int getRequestTimeout() {
		return requestTimeout;
	}

	// 判断元素是否全为0
	public static boolean isAllZero(String string) {
		Logger.debug("configUrl", "isAll0");
		boolean isAll = false;
		// Null or empty input returns false; otherwise the first character that is not '0' returns
		// false ("0a0" stops at index 1), and "000" returns true.
		if (string != null && !"".equals(string)) {
			// [^0] matches any single character other than '0' and is tested against one-character
			// substrings.
			String patternStr = "[^0]";
			Pattern pattern = Pattern.compile(patternStr);
			int length = string.length();
			for (int i = 0; i < length; i++) {
				String substring = string.substring(i, i + 1);
				boolean matches = pattern.matcher(substring).matches();
				Logger.debug("configUrl", "ast:" + substring + ">>>isAll:" + matches);
				if (matches) {
					return isAll;
				}
			}
			isAll = true;
		}
		return isAll;
	}

	public static String getBankName() {
		return bankName;
	}

	public static String getUserCode() {
		return userCode;
	}

	public static void setUserCode(String code) {
		userCode = code;
	}

	public static String getUserPhone() {
		return userPhone;
	}

	public static void setUserPhone(String userPhone2) {
		userPhone = userPhone2;
	}

	public static String getUserAccount() {
		return userAccount;
	}

	public static void setUserAccount(String userAccount2) {
		userAccount = userAccount2;
	}

	public static String getSessionToken() {
		return sessionToken;
	}

	public static void setSessionToken(String sessionToken2) {
		sessionToken = sessionToken2;
	}

}
