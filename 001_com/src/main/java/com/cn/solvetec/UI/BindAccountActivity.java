/*
 * Lets a user bind an account, or unbind it when the "check" extra equals "canclebind", after SMS
 * code verification. initFromIntent reads the extras and builds the form. The get-code button
 * starts a 60-second countdown on a Timer and, on a worker thread, asks for a code with
 * requestMsgCode(1, ""). Submit checks the inputs, verifies the code with requestMsgCode(2, code)
 * on one worker thread, then calls bindAccount or unbindAccount on another, and posts every result
 * back with runOnUiThread. A result of "0" means success; any other result is read as
 * "code*message", where code "9" shows a dialog that quits the application.
 */
package com.cn.solvetec.UI;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.solvetec.Util.Logger;
import com.cn.solvetec.anhui.util.ResourceUtil2;
import com.cn.solvetec.mobileplatform.AppConfig;
import com.cn.solvetec.mobileplatform.SolvetecGeneralInterFace;
import com.cn.solvetec.mobileplatform.R;
import com.cn.solvetec.mobileplatform.codec.DesCipher;

import java.util.Timer;
import java.util.TimerTask;

public class BindAccountActivity extends SolvetecGeneralInterFace {
	private final String tag = "BindAccountActivity";

	/**
	 * Compared with the "check" extra; a match selects the unbind form and flow, and anything
	 * else, including null, selects bind.
	 */
	private String cancelBindKey = "canclebind";
	private LinearLayout bindLayout;
	// 标识文字
	private TextView identificationText;
	// 输入标识
	private EditText identificationEdit;
	// 标识提示文字
	private TextView cancelToastText;
	// 验证码
	private EditText smsCodeEdit;
	// 重发验证码
	private Button getSmsCodeButton;
	// 短信验证码已发送到的手机号码的文字显示
	private TextView smsSendText;
	// 提交按钮
	private Button submitButton;

	/**
	 * Seconds left before the get-code button is enabled again; each click resets it to 60, and
	 * the timer thread lowers it by one each second.
	 */
	private int countdown = 60;
	// 验证码
	private String smsCode = "";

	/**
	 * Null whenever no countdown is running; it is cancelled and cleared when the count reaches
	 * zero, when the code request fails, in finishBinding and in onDestroy.
	 */
	private Timer timer = null;
	private TimerTask timerTask = null;

	// 验证码获取状态
	private boolean codeSent = false;

	/**
	 * Taken from the identification field at submit and read later by the worker thread that calls
	 * bindAccount.
	 */
	private String identification = "";

	/**
	 * Filled from the "readPWD" extra; on a successful bind it is saved encrypted when the config
	 * is not loaded.
	 */
	private String loginCardNumber = "";// 登录的卡号

	/**
	 * From the "check" extra; it picks both the form shown in initViews2 and the submit flow.
	 */
	private String checkType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		currentActivity = this;
		super.onCreate(savedInstanceState);
		Logger.error(tag, "onCreate>>>cookie---session");
		initFromIntent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.error(tag, "LoginPage------>>>>>>onDestroy");
		// A dialog still showing when the activity is destroyed would leak its window, so it is
		// dismissed here.
		if ((progressDialog2 != null) && (progressDialog2.isShowing() == true)) {
			progressDialog2.dismiss();
		}
		// Stops further ticks from posting button updates to a destroyed activity.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public void callByNumber(String number) {
		dialPhoneNumber(number);
	}

	@Override
	public void getContactNumber(String callbackName) {
		pickContactNumber(callbackName);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back goes through finishBinding so the timer is cancelled before finish; returning true
		// consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishBinding();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * Runs on the UI thread once bindAccount returns "0". When the config is not loaded, it stores
	 * the card number with both key and value DES-encrypted to hex. Opened from
	 * ValueAddedMainActivity, it only returns RESULT_OK to the caller; otherwise it opens
	 * MainViewBankPage with the welcome message. Both paths then finish.
	 */
	private void handleLoginSuccess() {
		Logger.debug(tag, "loginSuccess");
		dismissProgressDialog();
		AppConfig.loggedIn = true;
		if (!AppConfig.isConfigLoaded()) {
			preferences.edit()
					.putString(DesCipher.encryptToHex("logincardnumber"),
							DesCipher.encryptToHex(loginCardNumber)).commit();
		}
		Intent intent = new Intent();
		if (currentPageTag != null
				&& "ValueAddedMainActivity".equals(currentPageTag)) {
			Logger.debug(tag, "fromActivity:" + currentPageTag);
			setResult(RESULT_OK);
		} else {
			intent.setClass(BindAccountActivity.this, MainViewBankPage.class);
			intent.putExtra("mUserinfoStr", welcomeMessage);
			// With CLEAR_TOP, an existing MainViewBankPage in the task has the activities above it
			// cleared rather than a second copy being stacked.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		finishBinding();
	}

	/**
	 * Sets the bind form: bind title and prompt, identification field shown, unbind notice hidden,
	 * bind submit text.
	 */
	private void showSignErrorDialog() {
		showNativeTitle(1, ResourceUtil2.getString2(R.string.bind_activity_title), "", "");
		// 标识文字
		identificationText.setText(R.string.bind_identification_text_str);
		// 输入标识
		identificationEdit.setVisibility(View.VISIBLE);
		// 标识提示文字
		cancelToastText.setVisibility(View.GONE);
		submitButton.setText(R.string.bind_submit_str);
	}

	/**
	 * Sets the unbind form, the inverse of showSignErrorDialog: no identification field, unbind
	 * notice shown, unbind title and submit text.
	 */
	private void initPermissionListeners() {
		showNativeTitle(1, ResourceUtil2.getString2(R.string.bind_cancle_activity_title), "", "");
		// 标识文字
		identificationText.setText(R.string.bind_cancle_toast_text_str);
		// 输入标识
		identificationEdit.setVisibility(View.GONE);
		// 标识提示文字
		cancelToastText.setVisibility(View.VISIBLE);
		submitButton.setText(R.string.bind_cancle_submit_str);
	}

	/**
	 * 显示错误提示界面2
	 * 
	 * @param msg
	 */
	private void showErrorDialog2(String msg) {
		// Pressing the dialog button both dismisses it and quits the application; it is used for
		// result code "9" and for unbind success.
		showMessageDialog(ResourceUtil2.getString2(R.string.froadbusinessbaseactivity_showdialog_title), msg,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// 此处关闭Custom dialog
						dismissMessageDialog();
						quitApplication();
					}
				});
	}

	/**
	 * Bind submit flow. Checks run in order: identification filled in, code filled in, code
	 * requested on this screen; the first failing check shows its toast and stops.
	 */
	private void requestCallPermission() {
		smsCode = smsCodeEdit.getText().toString();
		identification = identificationEdit.getText().toString();
		if (identification == null || "".equals(identification)) {
			showErrorToast(ResourceUtil2.getString2(R.string.bind_identification_null));
		} else {
			if (smsCode == null || "".equals(smsCode)) {
				showErrorToast(ResourceUtil2.getString2(R.string.change_msgcode_null));
			} else {
				// The field is cleared before the codeSent check, so even a refused attempt needs
				// the code typed again.
				smsCodeEdit.setText("");

				if (!codeSent) {
					// 验证码未发送
					showErrorToast(ResourceUtil2.getString2(R.string.change_msgcode_not_new));
				} else {
					showProgressDialog(ResourceUtil2.getString2( R.string.bind_account_ing ) );
					// Both server calls run off the UI thread, and the progress dialog stays up
					// across verification and binding.
					new Thread(new Runnable() {
						public void run() {

							// Type 2 verifies the entered code; type 1, in the get-code listener,
							// asks for a code to be sent.
							final String msgRes = requestMsgCode(2, smsCode);
							Logger.debug(tag, "msgRes:" + msgRes);
							if ("0".equals(msgRes)) {
								// 验证码校验成功之后绑定账号
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										// After verification it returns to the UI thread only to
										// start a second worker thread for bindAccount.
										new Thread(new Runnable() {

											@Override
											public void run() {
												final String result = bindAccount( identification );
												dismissProgressDialog();
												if( !"0".equals( result ) ) {

													runOnUiThread(new Runnable() {

														@Override
														public void run() {
															// Example: "5*Card not found" splits to ["5", "Card
															// not found"] and that text is toasted. "5*" gives
															// ["5", ""] because limit -1 keeps the trailing
															// empty part, so the default fail text is shown.
															// "9*..." quits through the dialog, and a result
															// with no "*" gets the default text.
															if( result.contains("*") ) {
																String[] data = result.split("\\*", -1);
																Logger.debug(tag, "resCode:" + data[0]);
																if( "9".equals( data[0] ) ) {
																	showErrorDialog2( ResourceUtil2.getString2( R.string.docardaction_loginagain ) );
																} else {
																	if( "".equals( data[1] ) ) {
																		showErrorToast(ResourceUtil2.getString2( R.string.bind_account_fail ) );
																	} else {
																		showErrorToast(data[1]);
																	}
																}
															} else {
																showErrorToast(ResourceUtil2.getString2( R.string.bind_account_fail ) );
															}
														}
													});
												} else {
													runOnUiThread(new Runnable() {

														@Override
														public void run() {
															handleLoginSuccess();
														}
													});
												}

											}
										}).start();
									}

								});
							} else {
								// showMsgError posts to the UI thread itself, so it can be called
								// from this worker thread.
								dismissProgressDialog();
								showMsgError(msgRes);
							}
						}

					}).start();
				}
			}
		}
	}

	/**
	 * Unbind submit flow: the same code checks and two-thread sequence as bind, but without the
	 * identification check.
	 */
	private void requestContactPermission() {
		Logger.debug(tag, "dealBindCancle");
		smsCode = smsCodeEdit.getText().toString();
		if (smsCode == null || "".equals(smsCode)) {
			showErrorToast(ResourceUtil2.getString2(R.string.change_msgcode_null));
		} else {
			smsCodeEdit.setText("");

			if (!codeSent) {
				// 验证码未发送
				showErrorToast(ResourceUtil2.getString2(R.string.change_msgcode_not_new));
			} else {
				showProgressDialog(ResourceUtil2.getString2( R.string.bind_cancle_account_ing ) );
				new Thread(new Runnable() {
					public void run() {

						final String msgRes = requestMsgCode(2, smsCode);
						Logger.debug(tag, "msgRes:" + msgRes);
						if ("0".equals(msgRes)) {
							// 验证码校验成功之后解绑账号
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									new Thread(new Runnable() {

										@Override
										public void run() {
											final String result = unbindAccount();
											dismissProgressDialog();
											if( !"0".equals( result ) ) {
												runOnUiThread(new Runnable() {

													@Override
													public void run() {
														if( result.contains("*") ) {
															String[] data = result.split("\\*", -1);
															Logger.debug(tag, "resCode:" + data[0]);
															if( "9".equals( data[0] ) ) {
																showErrorDialog2( ResourceUtil2.getString2( R.string.docardaction_loginagain ) );
															} else {
																if( "".equals( data[1] ) ) {
																	showErrorToast(ResourceUtil2.getString2( R.string.bind_cancle_account_fail ) );
																} else {
																	showErrorToast( data[1] );
																}
															}
														} else {
															showErrorToast(ResourceUtil2.getString2( R.string.bind_cancle_account_fail ) );
														}
													}
												});
											} else {
												runOnUiThread(new Runnable() {

													@Override
													public void run() {
														// Success also goes through showErrorDialog2, so
														// confirming it quits the application.
														showErrorDialog2( ResourceUtil2.getString2( R.string.bind_cancle_account_success ) );
													}
												});
											}

										}
									}).start();
								}

							});
						} else {
							dismissProgressDialog();
							showMsgError(msgRes);
						}
					}

				}).start();
			}
		}
	}

	/**
	 * Restores the button and cancels the timer so no tick fires after finish.
	 */
	private void finishBinding() {
		// 关闭该ACTIVITY时候取消定时器，并设置按钮文字为初始状态
		getSmsCodeButton.setClickable(true);
		getSmsCodeButton.setText(R.string.change_btn_resend_msgcode_str);
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		finish();
	}

	@Override
	public void onScreenOff(int type) {
		Logger.error(tag, "login_page screen off.....");
		finish();
	}

	/**
	 * 读取传入的参数并初始化界面
	 */
	public void initFromIntent() {
		// Missing extras come back as null; a null checkType leads to the bind form.
		Intent intent = getIntent();
		checkType = intent.getStringExtra("check");
		currentPageTag = intent.getStringExtra("fromActivity");
		loginCardNumber = intent.getStringExtra("readPWD");
		welcomeMessage = intent.getStringExtra("mUserinfoStr");
		initViews2();
	}

	@Override
	public void openPage(String openType, boolean canReturn) {

	}

	protected void initViews2() {

		// With a non-null root, inflate attaches the layout and returns that root, so bindLayout
		// is inflateParent itself and must be a LinearLayout.
		bindLayout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.activity_bindaccount, inflateParent);
		// 标识文字
		identificationText = (TextView) bindLayout
				.findViewById(R.id.bind_identification_text);
		// 输入标识
		identificationEdit = (EditText) bindLayout
				.findViewById(R.id.bind_identification_edit);
		// 标识提示文字
		cancelToastText = (TextView) bindLayout
				.findViewById(R.id.bind_cancle_toast_text);
		// 验证码
		smsCodeEdit = (EditText) bindLayout.findViewById(R.id.bind_smsCode_edit);
		// 重发验证码
		getSmsCodeButton = (Button) bindLayout
				.findViewById(R.id.bind_btn_get_smscode);
		// 短信验证码已发送到的手机号码的文字显示
		smsSendText = (TextView) findViewById(R.id.bind_smscode_send_text);
		// 确认按钮
		submitButton = (Button) bindLayout.findViewById(R.id.bind_submit_btn);

		// 去掉页面提示
		notePageLayout.setVisibility(View.GONE);
		// Hides the base screen's other containers so only the inflated form shows.
		loadingLayout2.setVisibility(View.GONE);
		webContainer2.setVisibility(View.GONE);
		inflateParent.setVisibility(View.VISIBLE);
		inflateParent.requestFocus();

		// 用户手机号
		String userCode = AppConfig.maskAccount(AppConfig.getUserCode());
		// The masked user code is formatted into an HTML hint that stays hidden until a code
		// request succeeds.
		smsSendText.setText(Html.fromHtml(String.format(ResourceUtil2
				.getString2(R.string.bind_smscode_send_text_str), userCode)));
		smsSendText.setVisibility(View.GONE);
		// 传过来的跳入绑定界面的类型
		if (checkType != null && checkType.equals(cancelBindKey)) {
			initPermissionListeners();// 解绑账号
		} else {
			showSignErrorDialog(); // 绑定账号
		}

		// 重新获取验证码监听
		getSmsCodeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Set before the server answers, so submit is allowed even if this request later
				// fails.
				codeSent = true;
				// The button is unclickable while the countdown runs, so a second Timer cannot
				// start until it is enabled again.
				getSmsCodeButton.setClickable(false);
				countdown = 60;
				getSmsCodeButton.setTextSize(14);
				getSmsCodeButton
						.setText(ResourceUtil2
								.getString2(R.string.change_btn_resend_msgcode_str)
								+ "(" + countdown + ")");
				timer = new Timer();
				timerTask = new TimerTask() {

					@Override
					public void run() {
						// Changed on the timer thread and read in the runnable posted to the UI
						// thread.
						countdown--;

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Example: after 60 one-second ticks, about 60 s, countdown
								// reaches 0; the button is enabled, its plain text restored, and
								// the timer cancelled.
								if (countdown == 0) {
									getSmsCodeButton.setClickable(true);
									getSmsCodeButton
											.setText(R.string.change_btn_resend_msgcode_str);
									if (timer != null) {
										timer.cancel();
										timer = null;
									}
								} else {
									getSmsCodeButton
											.setText(ResourceUtil2
													.getString2(R.string.change_btn_resend_msgcode_str)
													+ "(" + countdown + ")");
								}
							}
						});
					}
				};
				// First tick after one second, then one every second.
				timer.schedule(timerTask, 1000,
						1000);
				// 向服务器发送短信验证码请求
				new Thread(new Runnable() {
					public void run() {
						final String result = requestMsgCode(1, "");
						Logger.debug(tag, "msgRes:" + result);
						// On failure the countdown stops at once so the user can ask again, then
						// the result is read as "code*message".
						if (!"0".equals(result)) {
							// 验证码请求错误提示
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									getSmsCodeButton.setClickable(true);
									getSmsCodeButton.setText(R.string.change_btn_resend_msgcode_str);
									if (timer != null) {
										timer.cancel();
										timer = null;
									}
									if( result.contains("*") ) {
										String[] data = result.split("\\*", -1);
										Logger.debug(tag, "resCode:" + data[0]);
										if( "9".equals( data[0] ) ) {
											showErrorDialog2( ResourceUtil2.getString2( R.string.docardaction_loginagain ) );
										} else {
											if( "".equals( data[1] ) ) {
												showErrorToast(ResourceUtil2.getString2( R.string.change_msgcode_get_error ) );
											} else {
												showErrorToast( data[1] );
											}
										}
									} else {
										showErrorToast(ResourceUtil2.getString2( R.string.change_msgcode_get_error ) );
									}
								}

							});

						} else {
							// 显示验证码已发送的提示
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// Only a successful request shows the hint with the masked
									// number.
									smsSendText.setVisibility(View.VISIBLE);
								}

							});
						}

					}
				}).start();
			}
		});

		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Logger.debug(tag, "key:" + checkType);
				// The mode is checked again at submit time, so the flow always matches the form
				// chosen in initViews2.
				if (checkType != null && checkType.equals(cancelBindKey)) {// 解绑账号
					requestContactPermission();
				} else {// 绑定账号
					requestCallPermission();
				}
			}
		});
		// 点击之后直接结束Activity
		actionButton.setOnClickListener(new View.OnClickListener() {

			// The base screen's action button closes this screen through finishBinding, which also
			// stops the timer.
			@Override
			public void onClick(View v) {
				finishBinding();
			}
		});
	}

	@Override
	public void openInBrowser(String url) {
	}

	/**
	 * Used when code verification fails. A result with no "*" gets change_msgcode_error, while
	 * "code*" with an empty message gets change_msgcode_get_error.
	 */
	public void showMsgError(final String resCode) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if( resCode.contains("*") ) {
					String[] data = resCode.split("\\*", -1);
					Logger.debug(tag, "resCode:" + data[0]);
					if( "9".equals( data[0] ) ) {
						showErrorDialog2( ResourceUtil2.getString2( R.string.docardaction_loginagain ) );
					} else {
						if( "".equals( data[1] ) ) {
							showErrorToast(ResourceUtil2.getString2( R.string.change_msgcode_get_error ) );
						} else {
							showErrorToast( data[1] );
						}
					}
				} else {
					showErrorToast(ResourceUtil2.getString2( R.string.change_msgcode_error ) );
				}
			}

		});
	}

	/**
	 * Only logs; a running countdown continues while stopped and ends only at zero, on failure, in
	 * finishBinding or in onDestroy.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		Logger.error(tag, "NoticeShow onstop.....");
	}
}
