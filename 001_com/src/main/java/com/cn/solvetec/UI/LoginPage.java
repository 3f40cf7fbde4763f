/*
 * Runs the login screen for a card-based mobile banking client. It collects a card number and a
 * six-character PIN through a custom on-screen keyboard, then runs the login request on a worker
 * thread. The confirm button checks the input and asks for READ_PHONE_STATE, a step skipped below
 * API 23; showPermissionGranted then starts loginTask. loginTask turns the numeric login code into
 * toasts, dialogs, a session-timeout retry, the password-change screen or success, and in some
 * code-0 cases it first runs a bind-status query whose answer comes back through
 * bindStatusHandler. The input listeners and these background steps share the fields loginCsn,
 * loginEntity, cardNumber and hiddenDigits. currentPageTag, read from the launching intent,
 * decides whether success returns a result or opens the main page.
 */
package com.cn.solvetec.UI;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.solvetec.Util.CookieHolder;
import com.cn.solvetec.Util.Logger;
import com.cn.solvetec.Util.XmlParser;
import com.cn.solvetec.anhui.util.ResourceUtil2;
import com.cn.solvetec.keyboard.SolvetecKeyboard;
import com.cn.solvetec.keyboard.PswdEntity;
import com.cn.solvetec.keyboard.PswdKeyBoardWin;
import com.cn.solvetec.keyboard.PswdKeyboard;
import com.cn.solvetec.mobileplatform.AppConfig;
import com.cn.solvetec.mobileplatform.SolvetecGeneralInterFace;
import com.cn.solvetec.mobileplatform.R;
import com.cn.solvetec.mobileplatform.application.SolvetecAnhuiApplication;
import com.cn.solvetec.mobileplatform.codec.DesCipher;
import com.cn.solvetec.mobileplatform.doCardAction;
import com.cn.solvetec.mobileplatform.permission.PermissionRequestListener;
import com.cn.solvetec.page.RapidClickGuard;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.single.CompositePermissionListener;
import com.karumi.dexter.listener.single.PermissionListener;
import com.karumi.dexter.utils.MyDialog;
import com.solvetec.froadsqbk.base.libs.managers.permission.listener.single.DialogOnDeniedPermissionListener;

import java.util.Date;
import java.util.regex.Pattern;

public class LoginPage extends SolvetecGeneralInterFace implements View.OnClickListener {
	/**
	 * Static handle to the live page; set in onCreate and set back to null in onDestroy.
	 */
	public static LoginPage instance = null;

	private final String tag = "LoginPage";
	private PswdEntity loginEntity;

	/**
	 * The eight middle digits cut out of a saved 15- or 18-digit number when it is shown masked;
	 * the confirm handler puts them back in place of the asterisks.
	 */
	private String hiddenDigits = "";
	/**
	 * Card identifier handed to login: the card CSN when config is loaded, otherwise the unmasked
	 * cardNumber copied in on confirm.
	 */
	private String loginCsn = "";
	/**
	 * Set only after a PIN passes validation, and checked by the confirm button only for being
	 * non-empty; the login call itself uses loginEntity. Cleared after each attempt, on screen-off
	 * and whenever the password field is reopened.
	 */
	private String loginPassword = "";
	/**
	 * Full unmasked card number; loaded from preferences, replaced on confirm, saved on success
	 * and passed as readPWD to the binding screen.
	 */
	private String cardNumber = "";

	Button backButton = null;

	private LinearLayout contentLayout;
	public LinearLayout mainLoginPage;
	private SolvetecKeyboard solvetecKeyboard = new SolvetecKeyboard();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		currentActivity = this;
		super.onCreate(savedInstanceState);
		instance = this;
		Logger.error("LoginPage",
				"onCreate>>>cookie---session====" + (CookieHolder.CookieHelper.getCookie() != null));

		Logger.error("LoginPage", "isNeedCard:" + AppConfig.isConfigLoaded());
		inflateViews();
		initPermissionListeners();
	}

	@Override
	protected void initViews() {

	}

	protected void inflateViews() {
		// Must run before the listeners: it copies the intent's fromActivity extra into
		// currentPageTag, which the success, code-10 and quit paths read.
		showSignErrorDialog();
		contentLayout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.login_page, inflateParent);

		showNativeTitle(3, ResourceUtil2.getString2(R.string.login_page_login), "",
				"");
		mainLoginPage = (LinearLayout) contentLayout
				.findViewById(R.id.main_login_page);

		infoText = (TextView) contentLayout
				.findViewById(R.id.main_login_help);
		cardNumberEdit = (EditText) contentLayout
				.findViewById(R.id.card_number);
		subInfoText = (TextView) contentLayout
				.findViewById(R.id.password);
		passwordField = (EditText) contentLayout
				.findViewById(R.id.password_number);
		confirmButton = (Button) contentLayout
				.findViewById(R.id.main_login_submit);
		backButton = (Button) contentLayout
				.findViewById(R.id.main_login_back);
		backButton.setOnClickListener(this);

		subInfoText.setText(passwordLabel);
		// Not focusable, so the system keyboard never opens here; the PIN comes only from the
		// custom keyboard opened by the click listener below.
		passwordField.setFocusable(false);
		// With config loaded the card identifier comes from readCardCsn and cannot be edited;
		// otherwise the user enters a card number, pre-filled from the last successful login.
		if (AppConfig.isConfigLoaded()) {
			infoText.setText(cardNumberLabel);
			AppConfig.cardCsn = readCardCsn();
			loginCsn = AppConfig.cardCsn;
			cardNumberEdit.setText(AppConfig.cardCsn);
			cardNumberEdit.setFocusable(false);
		} else {
			infoText.setText(R.string.nocard_cardnumber);
			infoText.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 2));
			// Read under the same encrypted key that loginSuccess writes to, and decrypted before
			// its length is checked.
			String msg = preferences.getString(
					DesCipher.encryptToHex("logincardnumber"),
					DesCipher.encryptToHex(""));
			msg = DesCipher.decryptFromHex(msg);
			// Only 15- or 18-character values are shown. For example "123456789012345678" gives
			// hiddenDigits "78901234" and displays "123456********5678", and "123456789012345"
			// displays "123456********5".
			if (msg.length() == 15 || msg.length() == 18) {
				cardNumber = msg;
				// 卡号中间八位以星号显示
				hiddenDigits = msg.substring(6, 14);
				msg = msg.replace(hiddenDigits, "********");
				cardNumberEdit.setText(msg);
			}

		}

		// Returning true consumes every touch event that reaches the page container.
		mainLoginPage.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		cardNumberEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS; the system keyboard is closed so
				// that only the custom keyboard window is in use.
				InputMethodManager localInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				localInputMethodManager.hideSoftInputFromWindow(
						cardNumberEdit.getWindowToken(), 2);
				if (!RapidClickGuard.isRapidClick()) {
					cardNumberEdit.setText("");
					final PswdKeyBoardWin keyboardWin = new PswdKeyBoardWin(
							tag, getApplicationContext());
					// The 15 and 18 limits match the two card-number lengths the confirm button
					// accepts.
					keyboardWin.show(getWindow().getDecorView(), 15, 18, 1,
							true);
					keyboardWin.setONokLister(new PswdKeyboard.OkClickListener() {
						@Override
						public void onOkClick(PswdEntity pswdEntity) {
							// The field gets pinEncrypt's output, not the raw entity text; the
							// caret is then placed at the entity text's length.
							String s = solvetecKeyboard.pinEncrypt(pswdEntity);
							cardNumberEdit.setText(s);
							if (s != null && !"".equals(s)) {
								Selection.setSelection(
										cardNumberEdit.getText(), pswdEntity
												.getText().length());
							}
							keyboardWin.dismiss();
						}
					});

				}
			}

		});
		passwordField.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (inputMethodManager.isActive()) {
					inputMethodManager.hideSoftInputFromWindow(
							passwordField.getWindowToken(), 0);
				}
				if (!RapidClickGuard.isRapidClick()) {
					passwordField.setText("");
					loginPassword = "";
					final PswdKeyBoardWin keyboardWin = new PswdKeyBoardWin(
							tag, getApplicationContext());
					// The same keyboard window, limited to exactly six characters for the PIN.
					keyboardWin.show(getWindow().getDecorView(), 6, 6, 0, false);
					keyboardWin.setONokLister(new PswdKeyboard.OkClickListener() {
						@Override
						public void onOkClick(PswdEntity pswdEntity) {
							String password = pswdEntity.getText();
							Logger.debug(tag,
									"loginPsw:" + (solvetecKeyboard.pinEncrypt(pswdEntity) != null));
							// Checks run in order: empty, then length within minLength..maxLength
							// (both strings parsed with Integer.valueOf), then pinEncrypt's output
							// must fully match digitsPattern. On any failure the window stays open
							// so the user can try again.
							if (password.equals("")) {
								Toast.makeText(
										LoginPage.this,
										ResourceUtil2
												.getString2(R.string.changepassword_pwdempty),
										Toast.LENGTH_SHORT).show();
							} else if (password.length() > Integer
									.valueOf(maxLength)
									|| password.length() < Integer
											.valueOf(minLength)) {
								Toast.makeText(
										LoginPage.this,
										ResourceUtil2
												.getString2(R.string.changepassword_pwdlength)
												+ minLength + "位",
										Toast.LENGTH_SHORT).show();
							} else {
								if (!Pattern.matches(digitsPattern,
										solvetecKeyboard.pinEncrypt(pswdEntity))) {
									Toast.makeText(
											LoginPage.this,
											ResourceUtil2
													.getString2(R.string.changepassword_pwdtype),
											Toast.LENGTH_SHORT).show();
								} else {
									// Only a PIN that passes all three checks is kept; loginEntity
									// is what loginTask later hands to pinEncrypt.
									loginEntity = pswdEntity;
									loginPassword = password;
									String str = pswdEntity.getText();
									passwordField.setText(str);
									if (str != null && !"".equals(str)) {
										Selection.setSelection(
												passwordField.getText(),
												pswdEntity.getText().length());
									}
									keyboardWin.dismiss();
								}
							}

						}
					});

					keyboardWin.setCancelLister(new PswdKeyboard.CancelListener() {
						@Override
						public void onCancel() {
							keyboardWin.dismiss();
						}
					});
				}
			}
		});
		confirmButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				Logger.error("LoginPage", "login start time :"
						+ new java.util.Date().getTime());
				Logger.error("LoginPage",
						"cookie---session====" + (CookieHolder.CookieHelper.getCookie() != null));
				Logger.error("LoginPage",
						"isNeedSdCard:" + AppConfig.isConfigLoaded());

				// The card number is checked only when no config is loaded; with config the CSN
				// was already fixed in inflateViews.
				if (!AppConfig.isConfigLoaded()) {
					String str = cardNumberEdit.getText().toString().trim();
					if (str == null
							|| (str.trim().length() != 15 && str.trim()
									.length() != 18)) {
						Toast.makeText(
								LoginPage.this,
								ResourceUtil2
										.getString2(R.string.froadnfcdispatcher_enternumber),
								Toast.LENGTH_SHORT).show();
						return;
					} else {
						// Putting hiddenDigits back turns the masked, pre-filled text into the
						// full number; text without the eight asterisks passes through unchanged.
						str = str.replace("********", hiddenDigits);
						if (!str.equals(cardNumber)) {
							cardNumber = str;
						}
						loginCsn = cardNumber;
					}

				}
				// An empty loginPassword means no PIN has passed validation since the field was
				// last cleared.
				if ("".equals(loginPassword)) {
					Toast.makeText(
							LoginPage.this,
							ResourceUtil2
									.getString2(R.string.froadnfcdispatcher_enterpwd),
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					// Login does not start here; it starts from showPermissionGranted once the
					// phone-state permission step grants access.
					requestCallPermission();
				}
			}

		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.error("LoginPage",
				"onResume>>>cookie---session====" + (CookieHolder.CookieHelper.getCookie() != null));
		clearLoginState();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.error("LoginPage", "LoginPage------>>>>>>onDestroy");
		instance = null;
		if (progressDialog2 != null && progressDialog2.isShowing()) {
			progressDialog2.dismiss();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		Logger.error("LoginPage", "----onStop----- LoginPage.finish()");
	}

	@Override
	public void quitApplication() {
		Logger.debug("LoginPage", "quitOperation");
		clearLoginState();
		if (CookieHolder.CookieHelper.getCookie() != null) {
			CookieHolder.CookieHelper.clearCookie();
		}
		XmlParser.valueMap.clear();
		webView.clearCache(true);
		webView.clearHistory();
		// exitApp is skipped when the page was opened from ValueAddedMainActivity; finish runs in
		// both cases.
		if (currentPageTag == null
				|| !currentPageTag.equals("ValueAddedMainActivity")) {
			exitApp();
		}
		finish();
	}

	/**
	 * 登录
	 */
	protected Runnable loginTask = new Runnable() {

		// Called on the login worker thread to turn the login code into feedback; codes not listed
		// do nothing. For example -1 shows the connection-exception toast, 10 opens the
		// password-change flow and 9 may retry.
		private void handleLoginResult(int code) {
			switch (code) {
			case -6:
				showErrorToast(ResourceUtil2
								.getString2(R.string.basemainactivity_verifyCerError));
				break;
			case -2:
				showErrorToast(ResourceUtil2
								.getString2(R.string.froadnfcdispatcher_showtoasterrorone));
				break;
			case -1:
				showErrorToast(ResourceUtil2
								.getString2(R.string.froadnfcdispatcher_service_conection_exception));
				break;
			case 0:
				Logger.error("LoginPage", "login end time :" + new Date().getTime());
				// Groups as (tag non-null and equal) or config loaded; either one skips the bind
				// query and logs in at once.
				if (currentPageTag != null && "ValueAddedMainActivity".equals(currentPageTag)
						|| AppConfig.isConfigLoaded()) {
					loginSuccess();
					break;
				}
				// The IMEI must be 14 or 15 characters long and not all zeros before the bind
				// status is queried; any other value ends in the IMEI error dialog.
				if (doCardAction.imei != null && !"".equals(doCardAction.imei)
						&& (doCardAction.imei.length() == 15 || doCardAction.imei.length() == 14)
						&& !AppConfig.isAllZero(doCardAction.imei)) {
					// 查询绑定状态
					new Thread(new Runnable() {
						@Override
						public void run() {
							// bindQuery runs off the main thread, and its string result is posted
							// to bindStatusHandler to update the UI.
							String result = bindQuery();
							Message msg = bindStatusHandler.obtainMessage();
							msg.obj = result;
							bindStatusHandler.sendMessage(msg);
						}
					}).start();
					break;
				}
				dismissProgressDialog();
				Logger.error("LoginPage", "imei error");
				showMessageDialog(ResourceUtil2.getString2(R.string.froadbusinessbaseactivity_showdialog_title),
						ResourceUtil2.getString2(R.string.bind_imei_error_toast_str),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dismissMessageDialog();
							}
						});
				break;
			case 2:
				showErrorToast(ResourceUtil2
								.getString2(R.string.froadnfcdispatcher_getuserdataerror));
				break;
			case 5:
				showErrorToast(ResourceUtil2
								.getString2(R.string.froadnfcdispatcher_shwotoasterrortwo));
				break;
			case 9:
				Logger.error("LoginPage", "sessiontimeout");
				// The retry can reuse loginEntity because run clears it only after
				// handleLoginResult returns.
				if (SolvetecAnhuiApplication.envConfig.getStatus().equals("0")) {
					CookieHolder.CookieHelper.clearCookie();
					// On session timeout, drop the stale session and retry with the same card and
					// entity. This only happens while the env status is "0", and the retry
					// result goes back through this same switch.
					handleLoginResult(login(loginCsn, solvetecKeyboard.pinEncrypt(loginEntity)));
				}
				break;
			case 10:
				// Posted with runOnUiThread because this switch runs on the worker thread and the
				// steps below touch dialogs and activities.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						// When opened from ValueAddedMainActivity, a notice dialog's OK closes
						// this page; otherwise NewChangeLoginPassword opens, carrying loginCsn.
						if (currentPageTag != null && currentPageTag.equals("ValueAddedMainActivity")) {
							noticeDialog = MyDialog
									.showSysDialogOk(
											LoginPage.this,
											ResourceUtil2
													.getString2(R.string.newloginpsw_dialog_sqlogin_notif),
											"", ResourceUtil2
													.getString2(R.string.button_ok),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
													finish();
												}
											});
							noticeDialog.show();
						} else {
							Intent intent = new Intent();
							intent.setClass(LoginPage.this,
									NewChangeLoginPassword.class);
							intent.putExtra("loginCsn", loginCsn);
							startActivity(intent);
						}
					}
				});
				break;
			default:
				break;
			}
		}

		@Override
		public void run() {
			Logger.error("LoginPage", "checkPass>>>cookie---session===="
					+ (CookieHolder.CookieHelper.getCookie() != null));
			// Cleared before the request so that entries from an earlier request are not read as
			// part of this one, such as ISBIND.
			if (responseMap != null && responseMap.size() > 0) {
				responseMap.clear();
			}
			Logger.debug(tag,
					"testKey:"
							+ (solvetecKeyboard.pinEncrypt(loginEntity) != null));
			handleLoginResult(login(loginCsn, solvetecKeyboard.pinEncrypt(loginEntity)));
			// Cleared after the result is handled, including any session-timeout retry, so a new
			// attempt needs the PIN entered again.
			loginPassword = "";
			loginEntity = null;
		}
	};

	/**
	 * 处理绑定状态查询结果
	 */
	private Handler bindStatusHandler = new Handler() {
		// The Handler is built with no Looper argument while the activity object is constructed,
		// so handleMessage runs on the main thread and can change views directly.
		@Override
		public void handleMessage(Message msg) {
			dismissProgressDialog();
			String result = (String) msg.obj;
			// "0" means the query answered and its fields are in responseMap: ISBIND "1" logs in,
			// "2" shows ERRORMESSAGE or a default message, and any other value offers the binding
			// dialog.
			if (result.equals("0")) {
				String isBind = responseMap.get("ISBIND");
				if ("1".equals(isBind)) {
					loginSuccess();
				} else if ("2".equals(isBind)) {
					String errorMessage = responseMap.get("ERRORMESSAGE");
					String message = errorMessage == null || "".equals(errorMessage)
							? ResourceUtil2.getString2(R.string.bind_other_phone_toast_str)
							: errorMessage;
					showMessageDialog(ResourceUtil2.getString2(R.string.froadbusinessbaseactivity_showdialog_title),
							message, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dismissMessageDialog();
								}
							});
				} else {
					// Confirming opens BindAccountActivity with the welcome message, the origin
					// tag and the full card number; cancelling only closes the dialog.
					bindDialog = showPermissionDialog(ResourceUtil2.getString2(R.string.bind_not_dialog_title),
							ResourceUtil2.getString2(R.string.bind_not_dialog_msg),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									bindDialog.dismiss();
									Intent intent = new Intent();
									intent.setClass(LoginPage.this,
											BindAccountActivity.class);
									intent.putExtra("mUserinfoStr", welcomeMessage);
									intent.putExtra("fromActivity", currentPageTag);
									intent.putExtra("readPWD", cardNumber);
									startActivity(intent);
								}
							}, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									bindDialog.dismiss();
								}
							});
				}
			} else if (result.equals("-1")) {
				showErrorToast(ResourceUtil2
								.getString2(R.string.froadnfcdispatcher_service_conection_exception));
			} else {
				// Other results are split on "*" into a code and a message. "9*x" gives the
				// timeout toast, "3*Card locked" shows "Card locked", and "3" or "3*" falls back
				// to the generic user-data error, since split drops the trailing empty part.
				String[] parts = result.split("\\*");
				Logger.debug("LoginPage", "resCode:" + parts[0]);
				if ("9".equals(parts[0])) {
					showErrorToast(ResourceUtil2
									.getString2(R.string.timeout_conntionagain));
				} else if (parts.length < 2 || "".equals(parts[1])) {
					showErrorToast(ResourceUtil2
									.getString2(R.string.froadnfcdispatcher_getuserdataerror));
				} else {
					showErrorToast(parts[1]);
				}
			}
		}
	};

	/**
	 * 查询绑定状态成功，进入主页
	 */
	private void loginSuccess() {
		Logger.debug("LoginPage", "loginSuccess");
		dismissProgressDialog();
		AppConfig.loggedIn = true;
		// The card number is saved only when no config is loaded, under the key inflateViews
		// reads, so the next visit shows it masked.
		if (!AppConfig.isConfigLoaded()) {
			preferences.edit()
				.putString(
						DesCipher.encryptToHex("logincardnumber"),
						DesCipher.encryptToHex(cardNumber))
				.commit();
		}
		Intent intent = new Intent();
		// When opened from ValueAddedMainActivity the caller gets RESULT_OK; otherwise
		// MainViewBankPage opens with the welcome message.
		if (currentPageTag != null
				&& "ValueAddedMainActivity".equals(currentPageTag)) {
			Logger.debug("LoginPage", "fromActivity:" + currentPageTag);
			setResult(RESULT_OK);
		} else {
			intent.setClass(LoginPage.this,
					MainViewBankPage.class);
			intent.putExtra("mUserinfoStr", welcomeMessage);
			startActivity(intent);
		}
		// openPage is an empty override on this page, so this call has no effect here.
		openPage("", false);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key always goes to handleBackPressed, which returns true, so the default back
		// action never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return handleBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Closes only the topmost layer. It hides the loading overlay first; then it closes the second
	 * web container only when its page URL is empty, and a non-empty URL leaves everything as it
	 * is; then it removes extra web container children one at a time; last, it asks whether to
	 * quit.
	 */
	private boolean handleBackPressed() {
		if (loadingLayout2.isShown()) {
			loadingLayout2.setVisibility(View.GONE);
			openPage("", false);
		} else if (webContainer2.isShown()) {
			String url = "";
			if (webView != null) {
				url = webView.getUrl();
			}
			if (url == null || "".equals(url)) {
				webContainer.setVisibility(View.VISIBLE);
				webContainer2.setVisibility(View.GONE);
				inflateParent.requestFocus();
				openPage("", false);
			}
		} else if (webContainer.getChildCount() > 1) {
			// Removing the last child pops the newest stacked view; the first child is never
			// removed here.
			webContainer.removeViewAt(webContainer.getChildCount() - 1);
		} else {
			noticeDialog = MyDialog
					.showSysDialogOkCancle(
							this,
							ResourceUtil2
									.getString2(R.string.solvetec_is_quit_phonebank),
							"",
							ResourceUtil2.getString2(R.string.button_ok),
							ResourceUtil2.getString2(R.string.button_cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface paramDialogInterface,
										int paramInt) {
									noticeDialog.dismiss();
									// Quitting clears the session cookie, parsed values and web
									// view cache, then finishes the page.
									quitApplication();
								}
							},
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface paramDialogInterface,
										int paramInt) {
									noticeDialog.dismiss();
								}
							});
			noticeDialog.show();
		}
		return true;
	}

	@Override
	public void onClick(View view) {
		// The title-bar back button and the page's back button share the hardware back-key logic.
		switch (view.getId()) {
		case R.id.solvetec_title_back:
		case R.id.main_login_back:
			handleBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * This and the next three web-bridge callbacks have empty bodies, so they do nothing on this
	 * page.
	 */
	@Override
	public void openPage(String paramString, boolean paramBoolean) {

	}

	@Override
	public void callByNumber(String number) {

	}

	@Override
	public void getContactNumber(String callbackName) {

	}

	@Override
	public void openInBrowser(String url) {

	}

	@Override
	public void onScreenOff(int pageType) {
		// Turning the screen off closes any alert and discards the entered PIN, so it has to be
		// entered again.
		Logger.error("LoginPage", "login_page screen off.....");
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
		if (passwordField != null) {
			passwordField.setText("");
		}
		loginPassword = "";
	}

	/**
	 * Only copies the intent's fromActivity extra into currentPageTag; with no intent the tag
	 * keeps its earlier value.
	 */
	private void showSignErrorDialog() {
		Intent localIntent = getIntent();
		if (localIntent != null) {
			currentPageTag = localIntent.getStringExtra("fromActivity");
		}
	}

	private PermissionListener permissionListener;
	/**
	 * Dialogs are kept in fields so that listeners created before a dialog exists can dismiss it
	 * later.
	 */
	private Dialog bindDialog;
	private Dialog permissionDialog;
	private Dialog noticeDialog;

	/**
	 * Builds the listener used by requestCallPermission: a PermissionRequestListener bound to this
	 * page, together with a dialog shown on denial. The dialog text is two messages filled in with
	 * the app name and separated by a blank line.
	 */
	private void initPermissionListeners() {
		String deniedMsg = String
				.format(ResourceUtil2
						.getString2(R.string.phoneinfo_permission_denied_dialog_msg),
						ResourceUtil2.getString2(R.string.app_name))
				+ "\n\n"
				+ String.format(
						ResourceUtil2
								.getString2(R.string.permission_denied_dialog_setmethod),
						ResourceUtil2.getString2(R.string.app_name));

		PermissionRequestListener permissionRequestListener = new PermissionRequestListener(
				this);

		DialogOnDeniedPermissionListener dialogDeniedPermissionListener = DialogOnDeniedPermissionListener.Builder
				.withContext((Context) this)
				.withTitle(R.string.phoneinfo_permission_denied_dialog_title)
				.withMessage(deniedMsg)
				.withButtonText(R.string.permission_rationale_settings_button_text)
				.withCancleButtonText(R.string.button_cancel)
				.setRightListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Dialog dialog = DialogOnDeniedPermissionListener
								.getPerDialog();
						if (dialog != null) {
							dialog.dismiss();
						}
						// Opens this app's system details screen in a new task, so the permission
						// can be granted there.
						Intent intent = new Intent(
								Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
								Uri.parse("package:" + getPackageName()));
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				})
				.setLeftListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Dialog dialog = DialogOnDeniedPermissionListener
								.getPerDialog();
						if (dialog != null) {
							dialog.dismiss();
						}
					}
				}).build();

		permissionListener = new CompositePermissionListener(permissionRequestListener,
				dialogDeniedPermissionListener);
	}

	@Override
	public void showPermissionRationale(final PermissionToken token) {
		Logger.debug(tag, "showPermissionRationale");
		// OK resumes the pending Dexter request and cancel ends it; each button first dismisses
		// the dialog.
		permissionDialog = MyDialog.createPermissionDialog(
				this,
				ResourceUtil2
						.getString2(R.string.permission_rationale_phoneinfo_title),
				ResourceUtil2
						.getString2(R.string.permission_rationale_phoneinfo_message),
				ResourceUtil2.getString2(android.R.string.ok),
				ResourceUtil2.getString2(android.R.string.cancel),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						permissionDialog.dismiss();
						token.continuePermissionRequest();
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						permissionDialog.dismiss();
						token.cancelPermissionRequest();
					}
				}, false);
		permissionDialog.show();
	}

	@Override
	public void showPermissionDenied(String permission,
			boolean permanentlyDenied) {
		// Denial is only logged; no login starts.
		Logger.debug(tag, "showPermissionDenied");
	}

	@Override
	public void showPermissionGranted(String permission) {
		Logger.debug(tag, "showPermissionGranted");
		// A granted permission leads straight to requestContactPermission, which starts the login
		// thread.
		requestContactPermission();
	}

	private void requestCallPermission() {
		Logger.debug(tag, "requestPhoneInfoPermission");
		// Below API 23 permissions are granted at install time, so the grant callback is called
		// directly.
		if (Build.VERSION.SDK_INT < 23) {
			showPermissionGranted("");
		} else {
			Logger.debug(tag,
					"isRequestOngoing:" + Dexter.isRequestOngoing());
			// A check already in progress is not started again, so extra taps while the permission
			// dialog is up start nothing.
			if (!Dexter.isRequestOngoing()) {
				Dexter.checkPermission(permissionListener,
						Manifest.permission.READ_PHONE_STATE);
			}
		}
	}

	private void requestContactPermission() {
		// Shows progress and clears the visible PIN; loginEntity stays set until loginTask
		// finishes.
		showProgressDialog(ResourceUtil2.getString2(R.string.froadnfcdispatcher_logining));
		passwordField.setText("");
		Logger.debug(tag, "login_mcsn:" + loginCsn);
		// The network login runs on its own thread, off the main thread.
		Thread localThread = new Thread(loginTask);
		localThread.start();
	}
}
