/*
 * Hosts the main screen, a circular menu that opens the notice, value-added, login or web pages.
 * onCreate stops early if the native debug check reports true under environment status "0" or "1".
 * Otherwise it goes to startApp, either directly or, under status "5", after a dialog that edits
 * the download URL. startApp sets the layout, shows a toast if root indicators are found, wires
 * the menu, and runs a native signature check. It then forwards the launch intent and, when the
 * network is up and no DownLoadService instance exists, starts the update check. The static
 * mInstance exposes the live activity until onDestroy clears it.
 */
package com.cn.solvetec.mobileplatform.moudel.select;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.cn.solvetec.UI.Splash;
import com.cn.solvetec.Util.AppState;
import com.cn.solvetec.Util.ByteHexUtil;
import com.cn.solvetec.Util.Logger;
import com.cn.solvetec.anhui.util.ResourceUtil2;
import com.cn.solvetec.anhui.util.RootDetector;
import com.cn.solvetec.jni.solvetecJni;
import com.cn.solvetec.mobileplatform.R;
import com.cn.solvetec.mobileplatform.application.SolvetecAnhuiApplication;
import com.cn.solvetec.mobileplatform.moudel.business.ValueAddedMainActivity;
import com.cn.solvetec.mobileplatform.codec.RsaPublicKeyLoader;
import com.cn.solvetec.mobileplatform.launcher.Md5Hasher;
import com.cn.solvetec.mobileplatform.channel.Channel;
import com.cn.solvetec.mobileplatform.net.NetworkChecker;
import com.cn.solvetec.mobileplatform.update.DownLoadService;
import com.cn.solvetec.mobileplatform.update.UpdateService;
import com.cn.solvetec.mobileplatform.view.circlemenu.CircleLayout;
import com.cn.solvetec.mobileplatform.xml.SharedPrefs;
import com.cn.solvetec.mobileplatform.xml.Toaster;

import java.io.File;
import java.io.IOException;

/**
 * 应用程序主界面,创建圆形菜单载入
 */
public class BaseMainActiviy extends SolvetecSelectBaseActivity {

	private static final String TAG = BaseMainActiviy.class.getSimpleName();

	private int heightPixels;
	private int widthPixels;
	public Context mContext = null;
	/**
	 * Set in onCreate and again in startApp, and cleared in onDestroy. getInstance returns null
	 * before creation and after destruction.
	 */
	private static BaseMainActiviy mInstance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mInstance = this;
		Logger.info(TAG, "onCreate ...");

		// 调式模式，与非调试模式隔离开
		if ((SolvetecAnhuiApplication.envConfig.getStatus().equals("0") || SolvetecAnhuiApplication.envConfig.getStatus().equals(
				"1"))) {
			// When the check returns true, onCreate returns before setContentView, so the activity
			// shows no layout and no menu.
			if (new solvetecJni().checkIsDebug()) {
				return;
			}
		}

		// Status "5" defers startApp until a button in the URL dialog is pressed. Every other
		// status starts at once.
		if (SolvetecAnhuiApplication.envConfig.getStatus().equals("5")) {
			inputUrl();
		} else {
			startApp();
		}
	}

	// 启动动态更新服务
	private void checkUpdate() {
		Logger.debug(TAG, "checkUpdate");
		update.showLoadingDialog(this); // 更新初始化
		startService(new Intent(this, UpdateService.class));
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The key is loaded before AppState.updating is cleared and before either update
				// call runs.
				RsaPublicKeyLoader.getInstance().loadPublicKey(mContext);
				AppState.updating = false;

				// Update mode (checksignbool) "0" calls verifyAppSignature with false; any other value calls
				// checkUpdate.
				if (SolvetecAnhuiApplication.envConfig.getChannel().equals("0")) { // 启动提示弹框更新
					update.verifyAppSignature(mContext, han, false);
				} else {
					update.checkUpdate(mContext, han);
				}

			}
		}).start();
	}

	/**
	 * Empty body. doSomeThing calls it when no DownLoadService instance exists.
	 */
	public void refreshView() {

	}

	/**
	 * May return null, so callers must check before use.
	 */
	public static BaseMainActiviy getInstance() {
		return mInstance;
	}

	/**
	 * 初始化界面
	 */
	private void init() {
		initCarousel(); // 初始化轮转图片
	}

	/**
	 * 初始化界面view
	 */
	private void initCarousel() {
		// 获得轮盘图片
		CircleLayout layout = (CircleLayout) findViewById(R.id.basemain_circle_layout);

		// The circle layout takes the full screen width and 70% of the height. For example, a
		// 1080×1920 display gives a 1080×1344 layout, with the fraction truncated by the int cast.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		heightPixels = dm.heightPixels;
		widthPixels = dm.widthPixels;
		ViewGroup.LayoutParams lp = layout.getLayoutParams();
		lp.height = (int) (heightPixels * 0.7);
		lp.width = widthPixels;
		layout.setLayoutParams(lp);

		// 置每个移动端具体地址url
		layout.setOnItemClickListener(new CircleLayout.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position, long id, String name, boolean enable) {
				// Items with enable false are ignored, and enabled ones also need isCanClick to be
				// true.
				if(enable){
					Logger.debug(TAG, "name:"+name);
					if (isCanClick) {
						Intent intent = new Intent();
						// The item name must be a decimal string, because a non-numeric name
						// throws NumberFormatException. 1 opens notices, 2 opens the value-added
						// page, 3 opens login tagged with this class name, 4 opens the value-added
						// page at the configured web URL, and any other number does nothing.
						int nameIndex = Integer.parseInt(name);
						switch (nameIndex) {
						case 1: {
							intent.setClass(mContext, PublicNoticeActivity.class);
							startActivity(intent);
						}
							break;
						case 2: {
							intent.setClass(mContext, ValueAddedMainActivity.class);
							startActivity(intent);
						}
							break;
						case 3:{
							intent.setClass(mContext, SelectLoginActivity.class);
							intent.putExtra("fromActivity", TAG);
							startActivity(intent);
						}
							break;
						case 4:{
							intent.setClass(mContext, ValueAddedMainActivity.class);
							intent.putExtra("com.solvetec.froadsqbk.base.libs.views.ValueAddedStandardMainActivity.INTENT_WEBVIEW_LOAD_DEFAULT_URL", SolvetecAnhuiApplication.envConfig.getWebUrl());
							startActivity(intent);
						}
							break;	
						default:
							break;
						}
					}
				}
			}
		});

		// 创建长单击每一个点相应
		layout.setItemLongClickListener(new CircleLayout.OnItemLongClickListener() {
			@Override
			public void onItemLongClick() {
				// 显示menu菜单
				openOptionsMenu();
			}
		});
	}

	/**
	 * 修改lib目录权限
	 */
	public void changeLibDirPer() {
		Logger.debug(TAG, "changeLibDirPer");
		try {
			Runtime runtime = Runtime.getRuntime();
			String path = this.getFilesDir().getParent() + "/lib";
			File libPath = new File(path);
			if (!libPath.exists()) {
				libPath.mkdirs();
			}

			String command = "chmod 770 " + path;

			Logger.info(TAG, "command = " + command);
			Process p = runtime.exec(command);
			int status = p.waitFor();
			if (status == 0) {
				Logger.debug(TAG, "chmod success");
			} else {
				Logger.debug(TAG, "chmod fail");
			}
		} catch (Exception e) {
			Logger.info(TAG, "chmod fail!!!!");
			e.printStackTrace();
		}

	}

	/**
	 * Kept as a field so both button listeners can dismiss the same dialog they belong to.
	 */
	AlertDialog urlDialog = null;

	private void inputUrl() {
		Logger.info(TAG, "inputUrl 1");
		LayoutInflater factory = LayoutInflater.from(mContext);
		Logger.info(TAG, "inputUrl 2");
		final View textEntryView = factory.inflate(R.layout.alert_dialog_text_entry, null);
		Logger.info(TAG, "inputUrl 3");

		final EditText urlEdit = (EditText) textEntryView.findViewById(R.id.url_edit);
		Logger.info(TAG, "inputUrl 4");

		// A stored empty string means no URL was saved before, so the field falls back to the
		// configured download URL.
		String tempUrl = (String) SharedPrefs.getPref("tempUrl", new String[] { "baseUrl" });
		Logger.info(TAG, "inputUrl 5");
		if (tempUrl.equals("")) {
			Logger.info(TAG, "inputUrl 6");
			urlEdit.setText(SolvetecAnhuiApplication.envConfig.getDownloadUrl());
			Logger.info(TAG, "inputUrl 7");
		} else {
			Logger.info(TAG, "inputUrl 8");
			urlEdit.setText(tempUrl);
			Logger.info(TAG, "inputUrl 9");
		}

		Logger.info(TAG, "inputUrl 10");
		urlDialog = new AlertDialog.Builder(mContext).setTitle(ResourceUtil2.getString2(R.string.basemainactivity_writhurl))
				.setView(textEntryView)

				.setPositiveButton(ResourceUtil2.getString2(R.string.docardaction_enter), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String _getIPName = urlEdit.getText().toString();
						Logger.error(TAG, "SolvetecAnhuiApplication.PREUrl=" + SolvetecAnhuiApplication.envConfig.getDownloadUrl());
						// Empty input leaves the download URL unchanged but is still saved. On the
						// next launch the field then falls back to the configured default.
						if (_getIPName != null && _getIPName.length() > 0) {
							SolvetecAnhuiApplication.envConfig.setDownloadUrl(_getIPName);
						}
						Logger.error(TAG, "SolvetecAnhuiApplication.PREUrl=" + SolvetecAnhuiApplication.envConfig.getDownloadUrl());
						SharedPrefs.putPref("tempUrl", new String[] { "baseUrl", _getIPName });

						urlDialog.dismiss();
						// Confirm and cancel both continue with startApp and then doSomeThing.
						// Cancel simply keeps the current URL.
						startApp();
						doSomeThing();
					}
				}).setNegativeButton(ResourceUtil2.getString2(R.string.button_cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						urlDialog.dismiss();

						startApp();
						doSomeThing();
					}
				}).create();
		// With back and outside touches disabled, only the two buttons close the dialog, so
		// startup always continues through one of them.
		urlDialog.setCancelable(false);// 使其点击返回键不消失
		urlDialog.setCanceledOnTouchOutside(false);

		urlDialog.show();
		Logger.info(TAG, "inputUrl 11");
	}

	/**
	 * Closes the screen with a toast while a DownLoadService instance exists, otherwise refreshes
	 * the view. It runs from onResume, except under status "5", and after the URL dialog.
	 */
	private void doSomeThing() {
		if (DownLoadService.instance != null) {
			Toast.makeText(this, ResourceUtil2.getString2(R.string.basemainactivity_showmake), Toast.LENGTH_SHORT).show();
			finish();
		} else {
			refreshView(); // 刷新View
		}
	}

	private void startApp() {
		Logger.debug(TAG, "startApp");
		mInstance = this;
		// The layout must be set before init, because initCarousel looks up the circle layout in
		// it.
		setContentView(R.layout.basemain_activity); // 布置程序显示界面

		// 检测系统是否已被root，检测不通过则提示
		RootDetector rootDetector = RootDetector.getInstance();
		// A root finding only produces a toast, and startup carries on.
		if ((rootDetector.hasSuBinary()) || (rootDetector.hasSuApk()) || (rootDetector.isTestBuild())) {
			Toaster.showToast(R.string.checkrootinfo);
		}

		init(); // 初始化界面控件
		
		checkSignMd5();

		// Passing the launch intent through onNewIntent means a "Type:" extra on the first launch
		// is handled the same way as on later deliveries.
		onNewIntent(getIntent());

		// 校验网络
		if (NetworkChecker.checkNetwork(mContext)) {
			Logger.debug(TAG, "net is ok");
			// The update check is skipped when the network check fails or a DownLoadService
			// instance already exists.
			if (DownLoadService.instance == null) { // 因为服务已经启动了，不用重新启动了
				Logger.debug(TAG, "DownLoadService.mInstance is null");
				checkUpdate();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds a single menu item with id 0, which onOptionsItemSelected maps to logDialog.
		menu.add(0, 0, 0, R.string.error_upload);
		return true;
	}

	public void out() {
		finish();
		SolvetecAnhuiApplication.getInstance2().exitApp();
	}

	/**
	 * Sets the native log level to 0, then runs the formal signature check for status "0" or "1"
	 * and the development check for every other status.
	 */
	private void checkSignMd5() {
		Logger.debug(TAG, "checkTest...");
		solvetecJni jni = new solvetecJni();
		solvetecJni.setJniLog(0);
		
		if(SolvetecAnhuiApplication.envConfig.getStatus().equals("0") || SolvetecAnhuiApplication.envConfig.getStatus().equals("1")) {
			jni.checkSignFormal();
		} else {
			jni.checkSignDev();
		}
	}

	// 提交日志时提示输入文字
	private void logDialog() {
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.dialog_uploadlog, null);

		final EditText edit = (EditText) textEntryView.findViewById(R.id.phonenumber);
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(ResourceUtil2.getString2(R.string.basemainactivity_logdialog_title)).setView(textEntryView)
				.setPositiveButton(ResourceUtil2.getString2(R.string.basemainactivity_button_text), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Channel.setChannelId(edit.getText().toString());
					}
				}).create();
		dialog.show();

	}

	/**
	 * Returns the hex form of the first signing certificate. The result is an empty string when
	 * there are no signatures or the package lookup fails.
	 */
	public String get() {
		PackageInfo packageInfo = null;
		String str = "";
		try {
			// 获取包信息 第二个参数为获取附加信息的标志 GET_SIGNATURES 可以拿到签名信息
			packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] srr = packageInfo.signatures;
			if (srr != null && srr.length > 0) {
				str = ByteHexUtil.bytesToHex(srr[0].toByteArray());
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * Hashes the installed package file found at getPackageResourcePath. It returns an empty
	 * string if reading fails.
	 */
	public String go() {
		String filePath = this.getPackageResourcePath();
		String value = "";
		try {
			value = Md5Hasher.fileMd5(filePath);
		} catch (IOException ex) {
			Logger.error(TAG, "读取数据错误:" + ex);
		}
		return value;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			logDialog();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		mInstance = null;
		Logger.error(TAG, "*****onDestroy*****" + TAG);

		super.onDestroy();
	}

	@Override
	protected void onResume() {
		Logger.debug(TAG, "onResume");
		super.onResume();
		// Under status "5" the URL dialog calls doSomeThing itself after a button press, so
		// onResume leaves it out.
		if (!SolvetecAnhuiApplication.envConfig.getStatus().equals("5")) {
			doSomeThing();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Logger.error(TAG, "********onNewIntent***************");
		// Acts only on intents carrying "Type:". It clears the type of the activity's current
		// intent and starts Splash with the "Type:" and "Data:" extras copied over.
		if (intent.hasExtra("Type:")) {
			getIntent().setType(null);
			Intent _Intent = new Intent(this, Splash.class);
			_Intent.putExtra("Type:", intent.getStringExtra("Type:"));
			_Intent.putExtra("Data:", intent.getStringExtra("Data:"));
			startActivity(_Intent);
		}
	}

}
