package com.solvetec.froadsqbk.base.libs.modules.codeonpay.views;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.cn.solvetec.mobileplatform.application.SolvetecAnhuiApplication;
import com.cn.solvetec.mobileplatform.b.HttpManager;
import com.solvetec.froadsqbk.base.libs.R;
import com.solvetec.froadsqbk.base.libs.persistance.PreferenceManager;
import com.solvetec.froadsqbk.base.libs.utils.JsonUtil;
import com.solvetec.froadsqbk.base.libs.views.BaseActivity;
import com.solvetec.froadsqbk.base.libs.widgets.CommonDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * The pay-code screen's data: the page's settings (the map of FFT_GeneratePayCode_Service), the pay
 * code that the bank's server issues to the logged-in customer and the order that a till makes on it.
 * Requests go as JSON to the bank server's CodeOnPay.do?type=id with the app's session (HttpManager):
 * 10012 the pay code and its order (a new code on refresh), 10013 pay the order with the password,
 * 10014 cancel the order. Each answer is JSON: code ("0" done), msg, and what the request asks for.
 * While the screen shows, the code is asked for again every few seconds, so a till's order comes up.
 */
public abstract class AbsCodeOnPayActivity extends BaseActivity {

	/** The page's map (a HashMap), put by CodeOnPayManager. */
	public static final String EXTRA_CONFIG = "com.solvetec.froadsqbk.base.libs.modules.codeonpay.CONFIG";
	static final int REQUEST_PAY_CODE = 10012;
	static final int REQUEST_PAY_WITH_PWD = 10013;
	static final int POLL_DELAY = 3000;

	protected String mQRPayCode;
	protected ConfigInfo configInfo;
	private String mOrderId;
	private boolean mIsPBOCTrade;
	private boolean displayOrderDetail;
	private boolean polling;
	private CommonDialog errorDialog;
	private final Handler pollHandler = new Handler();
	private final Runnable poll = new Runnable() {
		@Override
		public void run() {
			parsePayCode(false);
		}
	};

	protected abstract void showPwdPopWindow();

	protected abstract void showAlertDialog(String msg);

	protected abstract void showPayCode();

	protected abstract void dismissPopWindows();

	public abstract void dismissDialog();

	public abstract void showKeyBorad(String x, String y, String width, boolean isPBOCTrade);

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		configInfo = new ConfigInfo((Map<String, String>) getIntent().getSerializableExtra(EXTRA_CONFIG));
	}

	@Override
	protected void onResume() {
		super.onResume();
		polling = true;
		parsePayCode(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		polling = false;
		pollHandler.removeCallbacks(poll);
	}

	/** Asks the server for the customer's pay code and its order; refresh: a new code. */
	public void parsePayCode(boolean refresh) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("memberCode", configInfo.getMemberCode());
			jsonObj.put("refresh", refresh);
			sendRequest(REQUEST_PAY_CODE, jsonObj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void sendRequest(final int type, final String json) {
		final String url = SolvetecAnhuiApplication.envConfig.getDownloadUrl() + "CodeOnPay.do?type=" + type;
		cachedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				String reply = HttpManager.sendRequest(url, json);
				final Map<String, String> answer = JsonUtil.paseJson(reply == null ? "" : reply);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onResponse(type, answer);
					}
				});
			}
		});
	}

	private void onResponse(int type, Map<String, String> answer) {
		if (isFinishing()) {
			return;
		}
		dismissDialog();
		if (!"0".equals(answer.get("code"))) {
			String msg = answer.get("msg");
			dismissErrorDialog();
			errorDialog = new CommonDialog(this, null, TextUtils.isEmpty(msg) ? getString(R.string.welcome_net_message) : msg,
					null, getString(R.string.sq_base_btn_ok), true);
			errorDialog.show();
			if (type == REQUEST_PAY_CODE) {
				pollHandler.removeCallbacks(poll);
				if (polling) {
					pollHandler.postDelayed(poll, POLL_DELAY);
				}
			}
			return;
		}
		if (type == REQUEST_PAY_CODE) {
			if (!answer.get("payCode").equals(mQRPayCode)) {
				mQRPayCode = answer.get("payCode");
				showPayCode();
			}
			String orderId = answer.get("orderId");
			if (!TextUtils.isEmpty(orderId) && displayOrderDetail) {
				// the password field was touched: the keypad for the order's 6-digit password
				// (com.cn's PswdKeyBoardWin.show takes min and max length and the number pad, 0)
				displayOrderDetail = false;
				showKeyBorad("6", "6", "0", mIsPBOCTrade);
			} else if (!TextUtils.isEmpty(orderId) && !orderId.equals(mOrderId)) {
				mOrderId = orderId;
				showPwdPopWindow();
			}
			pollHandler.removeCallbacks(poll);
			if (polling) {
				pollHandler.postDelayed(poll, POLL_DELAY);
			}
		} else if (type == REQUEST_PAY_WITH_PWD) {
			backOrderForResult("1", mOrderId);
		} else {
			dismissPopWindows();
			showAlertDialog(answer.get("msg"));
		}
	}

	/** A code shown for this member: the next visit needs no spinner. */
	protected void onPayCodeShown() {
		PreferenceManager.setCodeInfoSavedFlag(configInfo.getMemberCode(), true);
		dismissDialog();
	}

	/**
	 * Hands the page the order's end (status "1" paid, "3" forgot password) the way a scan result
	 * goes back to it, and closes the screen.
	 */
	public void backOrderForResult(String status, String orderId) {
		onActivityResult(100, RESULT_OK, new Intent().putExtra("status", status).putExtra("orderId", orderId));
	}

	public String getmOrderId() {
		return mOrderId;
	}

	public void setmIsPBOCTrade(boolean isPBOCTrade) {
		mIsPBOCTrade = isPBOCTrade;
	}

	/** The next answer opens the keypad for its order. */
	public void setDisplayOrderDetailFlag() {
		displayOrderDetail = true;
	}

	protected void dismissErrorDialog() {
		if (errorDialog != null) {
			errorDialog.dismiss();
		}
	}

	/** The page's settings for the screen. */
	public static class ConfigInfo {
		private final Map<String, String> map;

		ConfigInfo(Map<String, String> map) {
			this.map = map;
		}

		/** "true": the scanner lets the code be typed in. */
		public String getNeedManualInput() {
			return map.get("need_manual_input");
		}

		public String getMemberCode() {
			return map.get("memberCode");
		}
	}
}
