/*
 * Shows the member's payment code as grouped digits, a barcode and a QR code, and handles
 * everything the user does on that screen. Clicks handled in onClick refresh the code through the
 * inherited parsePayCode, open an enlarged view, open a settings popup, or start a camera scan
 * through ScanPermissionsListener, whose result comes back to onActivityResult under request code
 * 100. The base class calls showPayCode, showPwdPopWindow and showAlertDialog. The on-screen
 * keyboard ends in requestPayWithPwd, which submits the encrypted PIN. Each of the three popups
 * opens only after dismissPopWindows has closed the others, and screen brightness is raised in
 * onResume and restored in onPause.
 */
package com.solvetec.froadsqbk.base.libs.modules.codeonpay.views;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvetec.froadsqbk.base.libs.R;
import com.solvetec.froadsqbk.base.libs.modules.permission.PermissionRequester;
import com.solvetec.froadsqbk.base.libs.persistance.PreferenceManager;
import com.solvetec.froadsqbk.base.libs.utils.ToastUtil;
import com.solvetec.froadsqbk.base.libs.utils.QrCodeUtil;
import com.cn.solvetec.Util.Logger;
import com.solvetec.froadsqbk.base.libs.widgets.CommonDialog;
import com.solvetec.froadsqbk.base.libs.utils.SqProgressBar;
import com.solvetec.froadsqbk.base.libs.utils.SystemUtil;
import com.solvetec.froadsqbk.base.libs.views.UIHandlerManger;
import com.cn.solvetec.mobileplatform.moudel.business.ValueAddedMainActivity;
import com.cn.solvetec.keyboard.SolvetecKeyboard;
import com.cn.solvetec.keyboard.PswdEntity;
import com.cn.solvetec.keyboard.PswdKeyBoardWin;
import com.cn.solvetec.keyboard.PswdKeyboard;
import com.google.zxing.WriterException;

import org.json.JSONException;
import org.json.JSONObject;

public class CodeOnPayActivity extends AbsCodeOnPayActivity implements
		View.OnClickListener {

	static final String TAG = CodeOnPayActivity.class.getSimpleName();

	private TextView barCodeText;
	private ImageView barCodeImage;
	private ImageView qrCodeImage;
	private Button scanCodePayButton;
	private ImageButton titleBackButton;
	private ImageButton titleMoreButton;
	ImageView guideImage;
	RelativeLayout refreshLayout;
	TextView refreshText;
	ImageButton refreshButton;
	/**
	 * Kept so that showPayCode can push a new code into the enlarged view while it is showing;
	 * dismissPopWindows resets it to null.
	 */
	private CodeOnPayEnlargePopWindow enlargePopWindow;
	private CodeOnPaySettingPopWindow settingPopWindow;
	CodeOnPayPwdPopWindow pwdPopWindow;
	private SqProgressBar progressBar;

	private CommonDialog alertDialog;
	/**
	 * 亮度调节前原始屏幕亮度值
	 */
	private int originalBrightness = 0;
	/**
	 * 键盘
	 */
	PswdKeyBoardWin keyBoardWindow = null;
	/**
	 * Turns the PswdEntity from keyBoardWindow's OK button into the ciphertext that
	 * requestPayWithPwd sends.
	 */
	SolvetecKeyboard solvetecKeyboard = new SolvetecKeyboard();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isLastActivity = true;

		// 设置View
		setContentViewFromBasic(R.layout.sq_code_on_pay_activity);

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return super.onCreateDialog(id);
	}

	/**
	 * 初始化控件
	 */
	@Override
	protected void initView() {
		// 初始化Button
		barCodeText = (TextView) findViewById(R.id.code_on_pay_bar_code_txt);
		refreshText = (TextView) findViewById(R.id.code_on_pay_refresh_txt);
		barCodeImage = (ImageView) findViewById(R.id.code_on_pay_barcode_img);
		qrCodeImage = (ImageView) findViewById(R.id.code_on_pay_qrcode_img);
		scanCodePayButton = (Button) findViewById(R.id.scan_code_pay_btn);
		titleBackButton = (ImageButton) findViewById(R.id.title_back_img_btn);
		titleMoreButton = (ImageButton) findViewById(R.id.title_more_img_btn);
		guideImage = (ImageView) findViewById(R.id.code_on_pay_guide);
		refreshButton = (ImageButton) findViewById(R.id.code_on_pay_refresh_btn);
		refreshLayout = (RelativeLayout) findViewById(R.id.code_on_pay_refresh_layout);
		// 添加监听
		titleBackButton.setOnClickListener(this);
		titleMoreButton.setOnClickListener(this);
		scanCodePayButton.setOnClickListener(this);
		refreshLayout.setOnClickListener(this);
		barCodeImage.setOnClickListener(this);
		qrCodeImage.setOnClickListener(this);
		// The guide shows until the user taps it once; the saved flag then keeps it hidden every
		// later time the view is built.
		if (PreferenceManager.getPayCodeGuideFlag()) {
			setGuideVisibility(View.GONE);
		} else {
			setGuideVisibility(View.VISIBLE);
		}

	}

	private void setGuideVisibility(int visibility) {
		guideImage.setVisibility(visibility);
		// The tag is always "click" when set here, so the tap handler below always hides the
		// guide.
		guideImage.setTag("click");
		guideImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is stored before the guide is hidden, so the guide stays hidden after a
				// restart even if the activity closes right away.
				PreferenceManager.setPayCodeGuideFlag(true);
				if (guideImage.getTag().equals("click")) {
					guideImage.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * With true, it greys and disables the refresh area and shows the "refreshed" text while
	 * parsePayCode runs. With false, it only re-applies the guide visibility from the stored flag,
	 * 1000 ms later on a Handler bound to the calling thread.
	 */
	private void updateRefreshState(boolean refreshing) {
		if (refreshing) {
			refreshButton
					.setImageResource(R.drawable.sq_code_on_pay_refresh_pressed);
			refreshLayout.setEnabled(false);
			refreshText.setTextColor(Color.GRAY);

			refreshText.setText(getResources().getString(
					R.string.sq_code_on_pay_refreshed_description));
		} else {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (PreferenceManager.getPayCodeGuideFlag()) {
						setGuideVisibility(View.GONE);
					} else {
						setGuideVisibility(View.VISIBLE);
					}
				}
			}, 1000);

		}
	}

	private void showEnlargedCode(int type) {
		dismissPopWindows();
		// Passes the current mQRPayCode; the type constant picks a QR or a bar drawing in the
		// popup.
		enlargePopWindow = new CodeOnPayEnlargePopWindow(this, type,
				mQRPayCode);
		// 显示
		enlargePopWindow.showPopWindow();
	}

	@Override
	protected final void showPwdPopWindow() {
		dismissPopWindows();
		pwdPopWindow = new CodeOnPayPwdPopWindow(this);
		pwdPopWindow.showPopWindowCenter();
	}

	@Override
	protected final void showAlertDialog(String msg) {
		alertDialog = new CommonDialog(this, null, msg, null, "确认", true);
		alertDialog.show();
	}

	@Override
	protected final void showPayCode() {
		// With no code yet, the images, text and refresh state all keep their previous values.
		if (TextUtils.isEmpty(mQRPayCode)) {
			return;
		}
		StringBuffer buffer = new StringBuffer(mQRPayCode);
		// Codes longer than 20 characters are split into groups of four, and each insert index
		// allows for the spaces added before it. For example, "123456789012345678901" becomes
		// "1234 5678 9012 3456 78901".
		if (mQRPayCode.length() > 20) {
			buffer.insert(4, " ");
			buffer.insert(9, " ");
			buffer.insert(14, " ");
			buffer.insert(19, " ");
		}
		barCodeText.setText(buffer.toString());
		// Sizes come from the screen width: at 1080 px the QR code is 675x675 (1080*5/8) and the
		// barcode is 1080x216 (1080/5).
		int width = Math.abs(SystemUtil.getScreenWidth(this));
		try {
			qrCodeImage.setImageBitmap(QrCodeUtil.encodeAsQRBitmap(mQRPayCode,
					width * 5 / 8, width * 5 / 8));
			barCodeImage.setImageBitmap(QrCodeUtil.encodeAsBarBitmap(
					mQRPayCode, width, width / 5));
		} catch (WriterException e) {
			e.printStackTrace();
		}
		// Only a showing enlarged view is updated, so it never displays an older code than the
		// main screen.
		if (enlargePopWindow != null && enlargePopWindow.isShowing()) {
			enlargePopWindow.setCodeOnPayPayNum(mQRPayCode);
		}
		updateRefreshState(false);
		// Runs after the views are updated, so the base class is told only once a non-empty code
		// is on screen.
		onPayCodeShown();
	}

	@Override
	protected final void dismissPopWindows() {
		if (pwdPopWindow != null && pwdPopWindow.isShowing()) {
			pwdPopWindow.dismiss();
		}
		if (settingPopWindow != null && settingPopWindow.isShowing()) {
			settingPopWindow.dismiss();
		}
		if (enlargePopWindow != null && enlargePopWindow.isShowing()) {
			enlargePopWindow.dismiss();
			// Only this reference is cleared, so showPayCode stops pushing codes into a closed
			// enlarged view.
			enlargePopWindow = null;
		}
	}

	@Override
	public void dismissDialog() {
		// Hides the bar and drops the reference, so the next showProgress creates and attaches a
		// new one.
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
			progressBar = null;
		}
	}

	/* 启用或禁用控件及其全部子控件 */
	public void enableDisableView(View view, boolean enabled) {
		// The walk is depth-first over the whole subtree; CodeOnPayPwdPopWindow applies it to the
		// root view to lock and unlock the screen.
		view.setEnabled(enabled);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int idx = 0; idx < group.getChildCount(); idx++) {
				enableDisableView(group.getChildAt(idx), enabled);
			}
		}
	}

	/**
	 * Returns true when the input breaks the rules, after showing a toast, and false only for 6 to
	 * 20 characters. For example, "12345" gives true and "123456" gives false.
	 */
	public boolean isPayPassWordInRules(String data) {
		// Both the empty string and null count as invalid and are checked before length() is
		// called.
		if ("".equals(data) || data == null) {
			ToastUtil.showMessage(CodeOnPayActivity.this, getResources()
					.getString(R.string.sq_code_on_pay_varify_pay_pwd));
			return true;
		}

		if (data.length() < 6 || data.length() > 20) {
			ToastUtil.showMessage(CodeOnPayActivity.this, getResources()
					.getString(R.string.sq_code_on_pay_varify_pay_pwd));
			return true;
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
		case 100:
			if (resultCode == RESULT_OK) {
				Logger.error(TAG, " requestCode  " + requestCode + " resultCode  "
						+ resultCode + " data  "
						+ data.getStringExtra("Barcode") + " data  "
						+ data.getStringExtra("result"));
				Message msg = new Message();
				Bundle b = new Bundle();// 存放数据
				// The whole result Intent is forwarded in the Bundle, and what is set to
				// RESULT_OK, so the receiving handler can read the scanner's extras.
				b.putParcelable("request_for_activity_switch", data);
				msg.what = RESULT_OK;
				msg.setData(b);
				// The result goes through only when a handler is registered under
				// ValueAddedMainActivity's class name; otherwise it is dropped and this screen
				// stays open.
				if (UIHandlerManger.getInstance().getSpecifiedHandler(
						ValueAddedMainActivity.class.getName()) != null) {
					UIHandlerManger.getInstance()
							.getSpecifiedHandler(
									ValueAddedMainActivity.class
											.getName()).sendMessage(msg);
					dismissPopWindows();
					finish();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Refresh first locks the refresh area, then asks the base class to parse a new code;
		// showPayCode later runs the unlocking branch.
		if (id == R.id.code_on_pay_refresh_layout) {
			updateRefreshState(true);
			parsePayCode(true);
		} else if (id == R.id.scan_code_pay_btn) {// 扫码支付
			startQRCodeService();
		} else if (id == R.id.title_back_img_btn) {// 返回按钮
			finish();
		} else if (id == R.id.title_more_img_btn) {// 更多按钮
			dismissPopWindows();
			// A new settings popup is built on each click, after the other popups are closed.
			settingPopWindow = new CodeOnPaySettingPopWindow(this);
			settingPopWindow.showPopWindow();
		} else if (id == R.id.code_on_pay_barcode_img) {// 放大条形码
			showEnlargedCode(CodeOnPayEnlargePopWindow.CODE_ON_PAY_BAR);
		} else if (id == R.id.code_on_pay_qrcode_img) {// 放大二维码
			showEnlargedCode(CodeOnPayEnlargePopWindow.CODE_ON_PAY_QR);
		}
	}

	public void startQRCodeService() {
		// Manual input is on only when the configured string equals "true" in any case; null or
		// any other value turns it off.
		String needManualInputString = configInfo.getNeedManualInput();
		final boolean needManualInput;
		if (needManualInputString != null
				&& needManualInputString.equalsIgnoreCase("true")) {
			needManualInput = true;
		} else {
			needManualInput = false;
		}
		ScanPermissionsListener listener = new ScanPermissionsListener(this,
				needManualInput);
		// The scanner opens only from the listener's callback, after the permission check
		// finishes.
		PermissionRequester.getInstance().requestMultiple(listener, this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Puts back the brightness saved in onResume, so the raised level applies only while this
		// screen is in front.
		SystemUtil.resetScreenBrightnes(this, originalBrightness);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A progress bar covers the screen until code info is marked saved for this member code.
		if (!PreferenceManager.getCodeInfoSavedFlag(configInfo.getMemberCode())) {
			showProgress(null);
		}
		try {
			// The system value is read before it is overridden; 200 is on the 0 to 255 scale of
			// SCREEN_BRIGHTNESS.
			originalBrightness = Settings.System.getInt(getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS);
			SystemUtil.setScreenBrightness(this, 200);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// The dialogs, popups and keyboard are released before super.onDestroy, so none of them
		// outlives the activity's window.
		if (alertDialog != null) {
			alertDialog.dismiss();
			alertDialog = null;
		}
		dismissDialog();
		dismissErrorDialog();
		dismissPopWindows();
		if (keyBoardWindow != null) {
			keyBoardWindow.dismiss();
			keyBoardWindow = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always finishes this activity here, whether or not a popup is showing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void requestOrderCancel() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("orderId", getmOrderId());
			// Request 10014 carries only the order id; the password popup calls it from its
			// cancel-order confirmation.
			sendRequest(10014, jsonObj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 提交加密后的支付密码
	 */
	private void requestPayWithPwd(String ciphertextPwd) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("orderId", getmOrderId());
			jsonObj.put("ciphertextPwd", ciphertextPwd);
			jsonObj.put("createSource", 200);
			sendRequest(10013, jsonObj.toString());
			showProgress(null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The position and width arrive as decimal strings, and Integer.parseInt throws
	 * NumberFormatException on anything non-numeric.
	 */
	public void showKeyBorad(String x, String y, String width, boolean isPBOCTrade) {
		// At most one keyboard is open; an older one is closed before the new one is created.
		if (keyBoardWindow != null) {
			keyBoardWindow.dismiss();
			keyBoardWindow = null;
		}
		keyBoardWindow = new PswdKeyBoardWin("", this);
		keyBoardWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Clearing the field on dismiss lets onDestroy and the next call skip a window
				// that is already closed.
				keyBoardWindow = null;
			}
		});
		keyBoardWindow.show(getWindow().getDecorView(), Integer.parseInt(x),
				Integer.parseInt(y), Integer.parseInt(width),
				isPBOCTrade);
		keyBoardWindow.setONokLister(new PswdKeyboard.OkClickListener() {
			@Override
			public void onOkClick(PswdEntity entity) {
				// 点击键盘Ok按键
				requestPayWithPwd(solvetecKeyboard.pinEncrypt(entity));
			}
		});

		keyBoardWindow.setCancelLister(new PswdKeyboard.CancelListener() {

			@Override
			public void onCancel() {
			}
		});
	}

	/**
	 * 显示进度条
	 */
	public void showProgress(String msg) {
		// The bar is created and attached to the content only once; later calls just make it
		// visible again until dismissDialog drops it.
		if (progressBar == null) {
			progressBar = new SqProgressBar(this);
			progressBar.setTextTipMsg("请稍候...");
			this.addContentView(progressBar, new ViewGroup.LayoutParams(-2, -2));
		}
		progressBar.setVisibility(View.VISIBLE);
	}
}
