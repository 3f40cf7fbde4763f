/*
 * Common base for the select activities. onCreate stores the context and may mark the window
 * secure, depending on the environment's update flag. It also builds the handler han, which turns
 * numeric result codes from UpdateUtil into dialogs, toasts and the shared click flag. Back asks
 * for confirmation before exiting the whole app, and stopping while another app is on top shows a
 * toast. showException and showCheckSignLog are error dialogs whose exits all end the application.
 */
package com.cn.solvetec.mobileplatform.moudel.select;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.cn.solvetec.Util.AppState;
import com.cn.solvetec.Util.Logger;
import com.cn.solvetec.anhui.util.ResourceUtil2;
import com.cn.solvetec.mobileplatform.R;
import com.cn.solvetec.mobileplatform.application.SolvetecAnhuiApplication;
import com.cn.solvetec.mobileplatform.net.NetworkChecker;
import com.cn.solvetec.mobileplatform.update.UpdateUtil;
import com.cn.solvetec.mobileplatform.xml.TopActivityChecker;
import com.cn.solvetec.mobileplatform.xml.Toaster;

import java.util.List;

public abstract class SolvetecSelectBaseActivity extends Activity{
	
	private static final String TAG = SolvetecSelectBaseActivity.class.getSimpleName();
	protected Context con = null;
	/**
	 * The field is static, so one value is shared by every instance; han sets it true on code 0
	 * and false on code 3.
	 */
	public static boolean isCanClick = false;
	public Handler han;
	//获取更新升级接口的实例对象
	public UpdateUtil update = UpdateUtil.getInstance();
	public List<String> permissionsList = null;
	public List<String> permissionsNeeded = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		con = this;
		Logger.error(TAG, "e Product Model: [" + Build.MODEL + "],[" + Build.VERSION.SDK + "],[" + Build.VERSION.SDK_INT + "]," + "[" + Build.VERSION.RELEASE + "]");
		// FLAG_SECURE, which keeps the window out of screenshots and non-secure displays, is
		// applied only when the update flag equals "0" and the API level is 14 or higher.
		if (SolvetecAnhuiApplication.envConfig.getUpdateFlag().equals("0")) {
			if (Build.VERSION.SDK_INT >= 14) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
			}
		}
		han = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Logger.debug(TAG, "msg.what:" + msg.what);
				// Every code except 3 first closes the loading dialog; code 3 leaves it and
				// instead shows the update dialog with arg1.
				if (msg.what != 3) {
					Logger.error(TAG, "data load finish!");
					update.dismissLoadingDialog();
				}
				if (msg.what == 0) {
					AppState.dataLoaded = true;
					isCanClick = true;
				} else if (msg.what == 1) {
					NetworkChecker.showNetworkErrorDialog(con, -1);
				} else if (msg.what == 2) {
					showException(R.string.basemainactivity_dataexception);
				} else if (msg.what == 3) {
					isCanClick = false;
					update.showUpdateDialog(R.mipmap.icon, con, msg.arg1);
				} else if (msg.what == 5) {
					// Code 5 expects obj to be a String; it is logged, and then the exit-only
					// signature dialog is shown.
					String signError = (String)msg.obj;
					Logger.info(TAG, "signError:" + signError);  // logcat输出错误信息
					showCheckSignLog();
				} else if (msg.what == 6) {
					showException(R.string.basemainactivity_verifyCerError);
				} else if (msg.what == 9) {
					Toast.makeText(con, ResourceUtil2.getString2(R.string.timeout_conntionagain), Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			// The dialog is built on con, which is set in onCreate. Its negative button has no
			// listener and only dismisses it, and returning true consumes the back key either way.
			new AlertDialog.Builder(con)
			.setTitle(ResourceUtil2.getString2(R.string.solvetec_is_quit_title) + ResourceUtil2.getString2(R.string.app_name))
			.setPositiveButton(ResourceUtil2.getString2(R.string.froadbusinessbaseactivity_out), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
					SolvetecAnhuiApplication.getInstance2().exitApp();
				}
			})
			.setNegativeButton(ResourceUtil2.getString2(R.string.froadbusinessbaseactivity_ceal), null)
			.create()
			.show();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onStop() {
		Logger.debug(TAG, "onStop");
		super.onStop();
		// The check runs after super.onStop, and the toast is built from a format string filled
		// with the app name only when TopActivityChecker reports another app on top.
		boolean isBac = TopActivityChecker.isOtherAppOnTop(this);
		Logger.debug(TAG, "isBac:" + isBac);
		if (isBac) {
			Toaster.showToast(String.format(ResourceUtil2.getString2(R.string.ahrcu_prompt_text_run), ResourceUtil2.getString2(R.string.app_name)));
		}
	}

	public void showCheckSignLog() {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(con);
		// The dialog is not cancelable, so the neutral button, which finishes and exits the app,
		// is the only way to close it.
		alertBuilder.setCancelable(false);
		alertBuilder.setMessage(R.string.checksign);
		alertBuilder.setTitle(ResourceUtil2.getString2(R.string.froadbusinessbaseactivity_showdialog_title));
		alertBuilder.setNeutralButton(ResourceUtil2.getString2(R.string.froadbusinessbaseactivity_showdialog_yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
				SolvetecAnhuiApplication.getInstance2().exitApp();
			}
		});
		AlertDialog alertDialog = alertBuilder.create();
		alertDialog.show();
	}

	public void showException(int msg) {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(con);
		alertBuilder.setTitle(R.string.js_tipinfo_title);
		alertBuilder.setMessage(msg);
		// Both the OK button and the cancel listener end the whole application, and outside
		// touches are ignored, so the user cannot continue past this error.
		alertBuilder.setPositiveButton(R.string.button_ok, new AlertDialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SolvetecAnhuiApplication.getInstance2().exitApp();
			}
		});
		alertBuilder.setCancelable(false);
		alertBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				SolvetecAnhuiApplication.getInstance2().exitApp();
			}
		});
		AlertDialog alertDialog = alertBuilder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}
	
	private void showTimeOut() {
	}

}
