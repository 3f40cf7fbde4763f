/*
 * Checks whether a newer APK is available, verifies this app's signing certificate with the
 * server, and drives the update dialog and download start. Results go back to the caller as
 * Handler messages keyed by what: 0 no update, 1 update query failed, 2 network or parse failure,
 * 3 update available with size in arg1, 5 server rejection, 6 HTTPS certificate error, 7 info
 * list, 9 success of the verify-only or info path. requestUpdateInfo fills static fields (apkPath,
 * newVersion, updateMsg, mustUpdate) that showUpdateDialog and startDownload later read, so it
 * must run before them. verifyAppSignature, checkUpdate, queryInfos and the size lookups do
 * blocking network I/O, while the dialog methods touch views.
 */
package com.cn.solvetec.mobileplatform.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cn.solvetec.Util.AppState;
import com.cn.solvetec.Util.CookieHolder;
import com.cn.solvetec.Util.Logger;
import com.cn.solvetec.Util.XmlParser;
import com.cn.solvetec.anhui.util.ResourceUtil2;
import com.cn.solvetec.anhui.util.crypto.DesUtil;
import com.cn.solvetec.anhui.util.crypto.SecureStore;
import com.cn.solvetec.bankcard.CardApi;
import com.cn.solvetec.mobileplatform.AppConfig;
import com.cn.solvetec.mobileplatform.R;
import com.cn.solvetec.mobileplatform.application.SolvetecAnhuiApplication;
import com.cn.solvetec.mobileplatform.b.HttpManager;
import com.cn.solvetec.mobileplatform.doCardAction;
import com.cn.solvetec.mobileplatform.moudel.select.SolvetecSelectBaseActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.xml.sax.InputSource;

/**
 * State is split between static fields shared by every instance and per-instance fields such as
 * handler, callback and the dialogs; getInstance yields an object whose handler and callback are
 * null.
 */
public class UpdateUtil {
	/**
	 * Byte size of the APK as reported by the server's Content-Length; written by showUpdateDialog
	 * and startDownload.
	 */
	public static long apkSize;
	private static String appName = "示例应用";
	/**
	 * Element map of the last parsed update response, replaced on each successful parse in
	 * requestUpdateInfo.
	 */
	public static HashMap<String, String> responseMap = null;
	public static String appVersion = "";
	public static String newVersion = "";
	public static String cachePath = "";
	public static String downloadDir = "";
	public static String tempPath = "";
	public static String savePath = "";
	public static Context context = null;
	public static String apkPath = "";
	public static PackageInfo packageInfo = null;
	public static CardApi connector = null;
	public static String sdCardPath = "";
	public static String apkFileName = "";
	public static String fileMd5 = "";
	public static String updateMsg = "";
	/**
	 * "1" makes cancelling the update dialog exit the app; overwritten by MUST_UPDATE, and if that
	 * element is absent it becomes null, which "1".equals treats as not mandatory.
	 */
	private static String mustUpdate = "0";
	/**
	 * Created lazily on the first getInstance call and then reused.
	 */
	private static UpdateUtil instance = null;
	private AlertDialog updateDialog = null;
	private HashMap<String, String> verifyResponse = null;
	public String tempUrl = "";
	/**
	 * Holds the apkPath passed to startDownload.
	 */
	public String downloadUrl = "";
	ProgressDialog loadingDialog = null;
	public Handler handler;
	public Runnable callback;

	public UpdateUtil() {
	}

	public UpdateUtil(Context context, Runnable callback2, Handler handler2) {
		UpdateUtil.context = context;
		callback = callback2;
		handler = handler2;
	}

	/**
	 * Lazily creates the shared instance with the no-argument constructor, so handler and callback
	 * stay null unless set later.
	 */
	public static UpdateUtil getInstance() {
		if (instance == null) {
			instance = new UpdateUtil();
		}
		return instance;
	}

	/**
	 * Renders a digest as upper-case hex pairs joined by colons, e.g. bytes 0x0A, 0xFF give
	 * "0A:FF"; no separator follows the last pair and an empty array gives an empty string.
	 */
	private String bytesToHex(byte[] bytes) {
		StringBuffer buffer = new StringBuffer();
		int i = bytes.length;
		for (int j = 0; j < i; j++) {
			appendHexByte(bytes[j], buffer);
			if (j < i - 1) {
				buffer.append(":");
			}
		}
		return buffer.toString();
	}

	/**
	 * 查询更新信息：有新版本时返回下载地址，无更新时返回 "noupdate"，
	 * 失败时返回 null 或错误标识
	 */
	public static String requestUpdateInfo(String url, Context context) {
		// The url argument is not read; the request always goes to AppConfig.getUniformUrl(). Any
		// thrown exception, including a missing RESPCODE element, is logged and yields null, as
		// does a null response or a RESPCODE other than 0 or 1.
		String result = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			// The versionName, not the versionCode, is what the server compares against, and it is
			// also published to the application object.
			appVersion = packageInfo.versionName;
			SolvetecAnhuiApplication.setClientVersion(appVersion);
			Logger.error("UpdateUtil", "-------------------apk_version-------"
					+ appVersion);
			String request = "";
			// In card mode the request additionally reports the device manufacturer and model as
			// "MANUFACTURER,MODEL".
			if (doCardAction.getCardFlag()) {
				request = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
						+ "<ROOT>" + "<TYPE>RESOURCE</TYPE>"
						+ "<RES_TYPE>1</RES_TYPE>" + "<CSN>"
						+ AppConfig.cardCsn + "</CSN>" + "<VERSION>"
						+ appVersion + "</VERSION>" + "<RESOLUTION></RESOLUTION>"
						+ "<MOBILE_TYPE>" + Build.MANUFACTURER + ","
						+ Build.MODEL + "</MOBILE_TYPE>" + "</ROOT>";
			} else {
				request= "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + "<ROOT>"
						+ "<TYPE>RESOURCE</TYPE>" + "<RES_TYPE>1</RES_TYPE>"
						+ "<CSN>" + AppConfig.cardCsn + "</CSN>" + "<VERSION>"
						+ appVersion + "</VERSION>"
						+ "<RESOLUTION></RESOLUTION>" + "</ROOT>";
			}
			String response = HttpManager.sendRequest(AppConfig
					.getUniformUrl(), request);
			if (response == null) {
				result = null;
			} else if (AppState.httpsCerError.equals(response)) {
				return AppState.httpsCerError;
			} else {
					ByteArrayInputStream stream = new ByteArrayInputStream(
							response.getBytes());
					if (stream != null) {
						responseMap = XmlParser
								.parse(new InputSource(
										stream));
						// sdCardPath is only overwritten in card mode and only when the response
						// carries MOBILE_SD_PATH, so an earlier value survives otherwise.
						if (doCardAction.getCardFlag()) {
							String sdPath = (String) responseMap.get(
									"MOBILE_SD_PATH");
							if (sdPath != null) {
								 sdCardPath = sdPath;
							}
						}
						// RESPCODE 0 means an update exists; every update field is captured into
						// statics here because showUpdateDialog and startDownload read them later.
						if (responseMap.get("RESPCODE").equals("0")) {
							 newVersion = responseMap.get("VERSION");
							 apkPath= responseMap.get("FILEPATH");
							 fileMd5 = responseMap.get("FILE_MD5");
							 apkFileName = responseMap.get("FILENAME");
							 updateMsg = responseMap.get(
									"UPDATE_MSG");
							 mustUpdate = responseMap.get("MUST_UPDATE");
							// The FILEPATH value is the download URL; checkUpdate feeds it to the
							// size lookup.
							return apkPath;
						} else if (responseMap.get("RESPCODE").equals("1")) {
							updateMsg = (String) responseMap.get("UPDATE_MSG");
							return "noupdate";
						}
					}
			}
		} catch (Exception e) {
			Logger.error("UpdateUtil", "getAPKFromWeb:" + e);
		}
		return result;
	}

	/**
	 * Masks each nibble out of the sign-extended int, so a negative byte still indexes 0 to 15;
	 * e.g. -1 (0xFF) gives indices 15 and 15, appending "FF".
	 */
	private void appendHexByte(byte value, StringBuffer buffer) {
		int i = value;
		char[] hexChars = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
				'9', 'A', 'B', 'C', 'D', 'E', 'F' };
		buffer.append(hexChars[((i & 0xF0) >> 4)]);
		buffer.append(hexChars[(i & 0xF)]);
	}

	/**
	 * Message.obtain takes a pooled Message instead of allocating a new one for each status code.
	 */
	private void sendMessageWhat(Handler handler2, int i) {
		Message m = Message.obtain();
		m.what = i;
		handler2.sendMessage(m);
	}

	private void sendMessageWhat(Handler handler2, int i, String obj) {
		Message m = Message.obtain();
		m.what = i;
		m.obj = obj;
		handler2.sendMessage(m);
	}

	/*
	 * 给文件及其所在目录全部权限
	 */
	public static void grantFullPermission(File file) {
		// Runtime.exec returns once the chmod process is started without waiting for it, and only
		// an IOException from starting it is caught and printed.
		try {
			Runtime.getRuntime().exec("chmod 777 " + file.getParent());
			Runtime.getRuntime().exec("chmod 777 " + file.getAbsolutePath());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the Content-Length of a HEAD-less GET connection, or -1 when the header is missing
	 * or any exception occurs, which is swallowed here. Requesting identity encoding keeps the
	 * server from reporting a compressed length; both timeouts are 5 seconds.
	 */
	public int getRemoteFileSize(String urlPath) {
		HttpURLConnection conn = null;
		int fileSize = -1;
		try {
			conn = (HttpURLConnection) new URL(urlPath).openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setReadTimeout(5 * 1000);
			conn.setRequestProperty("Accept-Encoding", "identity");
			fileSize = conn.getContentLength();
			conn.disconnect();
		} catch (Exception e) {
		}
		return fileSize;
	}
	
/**
 * Must run on the UI thread after requestUpdateInfo, since the text, mustUpdate and the download
 * URL come from the statics it filled; fileSize is typically the arg1 of a what=3 message.
 */
public void showUpdateDialog(int icon, final Context context, int fileSize) {
		Logger.debug("UpdateUtil", "showUpdateDialog");
		apkSize = fileSize;
		String message = "";
		if (fileSize > 0) {
			String size = String.format("",
					(float) (fileSize / 1024.0 / 1024.0));
			message = ""
					+ appVersion
					+ ""
					+ newVersion
					+ "\n\n更新文件大小："
					+ size
					+ ""
					+ appName
					+ "需要更新到最新版本才能使用，如果您在更新下载过程中点击取消，将无法完成更新。"
					+ "\n\n"
					+ "提示：下面的操作会产生流量，您可开启wifi进行下载";
		} else {
			message = ""
					+ appVersion
					+ ""
					+ newVersion
					+ "\n"
					+ "是否开始下载更新？"
					+ "\n\n"
					+ appName
					+ "需要更新到最新版本才能使用，如果您在更新下载过程中点击取消，将无法完成更新。"
					+ "\n\n"
					+ "提示：下面的操作会产生流量，您可开启wifi进行下载";
		}
		Logger.error("UpdateUtil", "update apk data===" + message);
		ScrollView sv = new ScrollView(context);
		sv.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		LinearLayout linear = new LinearLayout(context);
		linear.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		linear.setOrientation(LinearLayout.VERTICAL);
		linear.setPadding(5, 5, 5, 5);

		TextView tv = new TextView(context);
		tv.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		tv.setText(message);
		tv.setTextColor(Color.WHITE);

		// Second text view holds the server's UPDATE_MSG and starts hidden; button b2 toggles it.
		final TextView tv2 = new TextView(context);
		tv2.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		tv2.setTextColor(Color.WHITE);
		tv2.setVisibility(View.GONE);
		tv2.setText(updateMsg);
		Button b2 = new Button(context);
		b2.setGravity(Gravity.CENTER);
		b2.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		b2.setText(ResourceUtil2.getString2(R.string.downloadservice_updateinfogone));
		b2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// isShown is true only when the view and all its ancestors are visible, so a
				// visible tv2 is hidden on the next press and vice versa.
				if (tv2.isShown()) {
					tv2.setVisibility(View.GONE);
				} else {
					tv2.setVisibility(View.VISIBLE);
				}
			}
		});
		linear.addView(tv);
		linear.addView(b2);
		linear.addView(tv2);
		sv.addView(linear);

		updateDialog = new AlertDialog.Builder(context)
				.setTitle(appName+ResourceUtil2.getString2(R.string.updateutil_update))
				.setIcon(icon)
				.setView(sv)
				.setPositiveButton(ResourceUtil2.getString2(R.string.button_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// All three exit paths reset isCanClick so the selection screen
								// accepts taps again once the dialog closes.
								SolvetecSelectBaseActivity.isCanClick=true;
								updateDialog.dismiss();
								// Passes the statics set by requestUpdateInfo; startDownload also
								// finishes the activity, so this context needs to be an Activity.
								startDownload(context, apkPath, apkSize);
							}
						})
				.setNegativeButton(ResourceUtil2.getString2(R.string.button_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Records the refusal for other code and, when the server marked
								// the update mandatory, exits the whole app.
								AppState.updateCancelled=true;
								SolvetecSelectBaseActivity.isCanClick=true;
								updateDialog.dismiss();
								if ("1".equals(mustUpdate)) {
									SolvetecAnhuiApplication.getInstance2().exitApp();
								}
							}
						})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						AppState.updateCancelled = true;
						updateDialog.dismiss();
						Logger.debug("UpdateUtil", "dialog onCancel");
						SolvetecSelectBaseActivity.isCanClick=true;
						updateDialog.dismiss();
						if ("1".equals(mustUpdate)) {
							SolvetecAnhuiApplication.getInstance2().exitApp();
						}
					}
				})
				.create();
		// 禁止点击对话框外或按返回键关闭对话框
		updateDialog.setCanceledOnTouchOutside(false);
		updateDialog.setCancelable(false);
		// Closes any spinner from showLoadingDialog first so it does not remain on top of the
		// update dialog.
		this.dismissLoadingDialog();
		updateDialog.show();
	}

	/**
	 * Also replaces the shared static context. Each call creates a new ProgressDialog in the
	 * field, so an earlier one left showing can no longer be closed through dismissLoadingDialog.
	 */
	public void showLoadingDialog(final Context context) {
		UpdateUtil.context = context;
		loadingDialog = new ProgressDialog(context);
		loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingDialog.setMessage(ResourceUtil2.getString2(R.string.updateutil_loading));
		loadingDialog.setIndeterminate(false);
		loadingDialog.setCancelable(false);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
	}
    
	/**
	 * Posts 2 for an empty or null response, 6 for a certificate error, 7 with records, 0 with
	 * none, 9 for RESPCODE 9 and 2 for any other code; a missing or non-numeric INFOS_RECNUM or
	 * MOREFLAG throws NumberFormatException to the caller.
	 */
	public void queryInfos(Context context,Handler handler,int rowNum){
		
		String request = "" + rowNum + "</ROWNUM></ROOT>";
		String response = HttpManager.sendRequest(
				AppConfig.getUniformUrl(), request);
		if (response == null || "".equals(response)) {
			sendMessageWhat(handler, 2);
		} else if (AppState.httpsCerError.equals(response)) {
			sendMessageWhat(handler, 6);
		} else {
			//分析报文
			ByteArrayInputStream stream = new ByteArrayInputStream(response.getBytes());
			if (stream != null) {
				HashMap<String, String> temMap = XmlParser.parse(new InputSource(stream));
				String flag=(String) temMap.get("RESPCODE");
				if(flag.equals("0")){
					int recNum=Integer.parseInt((String)temMap.get("INFOS_RECNUM"));
					if(recNum>0){
							int moreFlag=Integer.parseInt((String)temMap.get("MOREFLAG"));
							Message m = Message.obtain();
							m.what = 7;
							m.arg1=moreFlag;
							// The list comes from XmlParser's static listItems filled by the parse
							// above, so it reflects the most recent parse by any caller.
							m.obj=XmlParser.listItems;
							handler.sendMessage(m);
					}else{
						//没有公告信息
						sendMessageWhat(handler, 0);
					}
				}else if(flag.equals("9")){
					sendMessageWhat(handler, 9);
				}else{
					sendMessageWhat(handler, 2);
				}
			}
		}
			
	}
	/**
	 * Hashes the first signing certificate, hex-encodes and encrypts it, and sends it to the
	 * non-uniform URL. On RESPCODE 0 it stores KEYVER and the TRNKEY into SecureStore, then either
	 * chains into checkUpdate or posts 9 when verifyOnly is true. Every exception ends in message
	 * 2.
	 */
	public void verifyAppSignature(final Context context,
			final Handler handler, final boolean verifyOnly) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			// Only the first signer is hashed; additional signatures are ignored.
			Signature oSig=info.signatures[0];
			MessageDigest md = MessageDigest.getInstance("");
			md.update(oSig.toByteArray());
			String apk_md5 = bytesToHex(md.digest());
			String apk_md5_secret = DesUtil.encrypt("", apk_md5);
			// For environment status "2" or "3" the encrypted digest is replaced before sending.
			if(SolvetecAnhuiApplication.envConfig.getStatus().equals("2")||SolvetecAnhuiApplication.envConfig.getStatus().equals("3"))
				apk_md5_secret="";
			Logger.error("UpdateUtil", "apk_md5 = " + apk_md5);
			Logger.error("UpdateUtil", "apk_md5_secret = " + apk_md5_secret);
			String request = ""
					+ apk_md5_secret + "</MD5>" + "</ROOT>";
			
			String response = CookieHolder.CookieHelper.send2Server(
					AppConfig.getNoUniformUrl(), request);
			if (response == null) {
				sendMessageWhat(handler, 2);
				return;
			} else if (AppState.httpsCerError.equals(response)) {
				sendMessageWhat(handler, 6);
				return;
			} else {
				ByteArrayInputStream stream = new ByteArrayInputStream(
						response.getBytes());
				if (stream != null) {
					verifyResponse = XmlParser
							.parse(new InputSource(
									stream));
					if (((String)verifyResponse.get("RESPCODE")).equals("0")) {
						doCardAction.version = (String) verifyResponse
								.get("KEYVER");
						// The key holder is set before the data so SecureStore has its helper in
						// place when it receives TRNKEY.
						SecureStore.getInstance().setKeyHolder(
								SolvetecAnhuiApplication.getSdkHelper());
						SecureStore.getInstance().setData(
								(String) verifyResponse.get("TRNKEY"));
						Logger.debug("UpdateUtil", "=======session==null======");
						//判断是否更新
						if(!verifyOnly){
							checkUpdate(context, handler);
						}else{
							sendMessageWhat(handler, 9);
						}
					} else {
						// Server-side rejection carries RESPMSG in obj for the caller to display.
						sendMessageWhat(handler, 5, verifyResponse.get("RESPMSG"));
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			sendMessageWhat(handler, 2);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			sendMessageWhat(handler, 2);
		}catch (SocketTimeoutException e) {
			e.printStackTrace();
			sendMessageWhat(handler, 2);
		} catch (Exception e) {
			e.printStackTrace();
			sendMessageWhat(handler, 2);
		}
	}

	/**
	 * The service is started before finish() runs, so if the context is not an Activity the cast
	 * fails after the service has already started; the exception is only logged.
	 */
	public void startDownload(Context context, String apkPath, long apkSize) {
		try {
			Logger.debug("UpdateUtil", "downloadTheFile");
			UpdateUtil.apkSize = apkSize;
			downloadUrl = apkPath;
			Intent intent = new Intent(context, DownLoadService.class);
			context.startService(intent);
			((Activity)context).finish();
		} catch (Exception e) {
			Logger.error("UpdateUtil", "downloadTheFile:" + e);
		}
	}

	/**
	 * Blocking variant of verifyAppSignature that returns true only on RESPCODE 0 with keys
	 * stored. Only the null-response and certificate-error cases post a message (2 or 6); a
	 * rejection or any exception just returns false.
	 */
	public boolean verifySignature(final Context context, final Handler handler) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			Signature oSig=info.signatures[0];
			MessageDigest md = MessageDigest.getInstance("");
			md.update(oSig.toByteArray());
			String apk_md5 = bytesToHex(md.digest());
			String apk_md5_secret = DesUtil.encrypt("", apk_md5);
			if(SolvetecAnhuiApplication.envConfig.getStatus().equals("2")||SolvetecAnhuiApplication.envConfig.getStatus().equals("3"))
				apk_md5_secret="";
			Logger.error("UpdateUtil", "apk_md5 = " + apk_md5);
			Logger.error("UpdateUtil", "apk_md5_secret = " + apk_md5_secret);
			String request = ""
					+ apk_md5_secret + "</MD5>" + "</ROOT>";
			String response = CookieHolder.CookieHelper.send2Server(
					AppConfig.getNoUniformUrl(),request);
			if (response == null) {
				sendMessageWhat(handler, 2);
				return false;
			} else if (AppState.httpsCerError.equals(response)) {
				sendMessageWhat(handler, 6);
				return false;
			} else {
				ByteArrayInputStream stream = new ByteArrayInputStream(
						response.getBytes());
				if (stream != null) {
					verifyResponse = XmlParser
							.parse(new InputSource(
									stream));
					if (verifyResponse.get("RESPCODE").equals("0")) {
						doCardAction.version = (String) verifyResponse
								.get("KEYVER");
						SecureStore.getInstance().setKeyHolder(
								SolvetecAnhuiApplication.getSdkHelper());
						SecureStore.getInstance().setData(
								(String) verifyResponse.get("TRNKEY"));
						Logger.debug("UpdateUtil", "=======session==null======");
						return true;
					} else {
						return false;
					}
				}
			}
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns -6 when an https URL fails AppState.verifyServerCert, otherwise the Content-Length,
	 * or -1 when it is unknown or the connection throws; checkUpdate maps -6 to message 6.
	 */
	public int getHttpsFileSize(String urlPath) {
		HttpsURLConnection conn = null;
		int fileSize = -1;
		try {
			if (urlPath.startsWith("https")&&!AppState.verifyServerCert(urlPath)) {
				Logger.error("UpdateUtil",
						"getApkSizeByHttps>>>verifyCer error");
				fileSize = -6;
			} else {
				conn = (HttpsURLConnection) new URL(urlPath).openConnection();
				conn.setConnectTimeout(5 * 1000);
				conn.setReadTimeout(5 * 1000);
				conn.setRequestProperty("Accept-Encoding", "identity");
				fileSize = conn.getContentLength();
				conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileSize;
	}

	/**
	 * <h5>取消加载对话框</h5>
	 */
	public void dismissLoadingDialog() {
		// Safe to call when no spinner was ever created or it is already gone, since both cases
		// are checked.
		Logger.debug("UpdateUtil", "cancelLoadDialog");
		if (loadingDialog != null) {
			if (loadingDialog.isShowing())
				loadingDialog.dismiss();
		}
	}
	
	/**
	 * Posts 0 for no update, 6 for any certificate error, 3 with the byte size in arg1 when the
	 * size is at least 1, 2 when the size is 0 or unknown, and 1 when requestUpdateInfo returned
	 * null.
	 */
	public void checkUpdate(final Context context,final Handler handler){
		Logger.debug("UpdateUtil", "checkUpdate");
		String apk_url = requestUpdateInfo(
				AppConfig.getUniformUrl(),
				context);
		if (apk_url != null) {
			if (apk_url.equals("noupdate")) {
				sendMessageWhat(handler, 0);
			} else if (apk_url.equals(AppState.httpsCerError)) {
				sendMessageWhat(handler, 6);
			} else {
				int apk_size = apk_url.contains("https") ? getHttpsFileSize(apk_url)
						: getRemoteFileSize(apk_url);
				if (apk_size == -6) {
					sendMessageWhat(handler, 6);
				} else {
					// A zero or -1 length is treated as a failure rather than shown as an update,
					// because the dialog needs a positive size.
					if (apk_size >= 1) {
						Message m = Message.obtain();
						m.what = 3;
						m.arg1 = apk_size;
						handler.sendMessage(m);
					} else {
						sendMessageWhat(handler, 2);
					}
				}
			}
		} else {
			//获取更新信息失败
			sendMessageWhat(handler, 1);
		}
	}

}
