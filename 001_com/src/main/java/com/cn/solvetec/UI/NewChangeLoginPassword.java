/*
 * Runs a two-step screen for resetting the login password inside the shared native container. The
 * first step reads an ID number, a bank card number and a transaction password from the secure
 * keyboard, then checks them with validateIdentity on a worker thread; only result 0 reveals the
 * second step. The second step takes the new password twice from the same shared PswdKeyBoardWin,
 * sends and then verifies an SMS code with requestMsgCode, and finally calls forceChangePin with
 * the encrypted new password. The validateIdentity, requestMsgCode and forceChangePin calls run on
 * plain threads and post every view change back with runOnUiThread, while one Timer drives the
 * 60-second resend countdown and is cancelled on exit and in onDestroy.
 */
package com.cn.solvetec.UI;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.solvetec.Util.Logger;
import com.cn.solvetec.anhui.util.ResourceUtil2;
import com.cn.solvetec.keyboard.SolvetecKeyboard;
import com.cn.solvetec.keyboard.PswdEntity;
import com.cn.solvetec.keyboard.PswdKeyBoardWin;
import com.cn.solvetec.keyboard.PswdKeyboard;
import com.cn.solvetec.mobileplatform.AppConfig;
import com.cn.solvetec.mobileplatform.SolvetecGeneralInterFace;
import com.cn.solvetec.mobileplatform.R;
import com.cn.solvetec.page.RapidClickGuard;
import com.karumi.dexter.utils.MyDialog;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

/**
 * 修改登录密码
 */
public class NewChangeLoginPassword extends SolvetecGeneralInterFace {
	private static final String LOG_TAG = NewChangeLoginPassword.class.getName();
	
	private Button verifyGoBackButton, verifyNextButton;
	private Button goBackButton, confirmButton3;
	/**
	 * The three password edits are made non-focusable below and only ever show text that the
	 * secure keyboard accepted; the other edits are read directly in the Next and confirm
	 * handlers.
	 */
	private EditText identificationEdit, bankCardEdit, tranPswEdit,newPswOneEdit, 
			newPswTwoEdit, msgCodeEdit;
	private Button getMsgCodeButton;
	private LinearLayout verifyLayout, changeLayout;
	/**
	 * One keyboard window is shared by the three password edits; each edit's click re-registers
	 * the OK and cancel listeners, so the edit tapped last receives the keyboard result.
	 */
	private PswdKeyBoardWin keyboardWin;
	/**
	 * Keyboard entities are passed to pinEncrypt for the pattern checks, the equality check of the
	 * two new passwords and the values sent to validateIdentity and forceChangePin; each keeps the
	 * last entity returned, even one whose text was rejected.
	 */
	private PswdEntity tranPswEntity;
	private PswdEntity newPswEntity;
	private PswdEntity confirmPswEntity;
	/**
	 * tranPsw holds the plain keyboard text until Next is pressed, then is replaced by the
	 * encrypted form that is sent to validateIdentity.
	 */
	private String identification = null, bankCard = null, tranPsw = null
			, newPsw= null, confirmPsw = null;
	/**
	 * Holds the latest confirm or exit dialog; the cancel button in requestContactPermission
	 * dismisses it through this field.
	 */
	private Dialog dialog;
	private String loginCsn = "";//登录管道号
	private SolvetecKeyboard solvetecKeyboard = new SolvetecKeyboard();
	/**
	 * Seconds left before the SMS code can be requested again; reset to 60 on each request,
	 * decremented on the Timer thread and read on the UI thread.
	 */
	private int countdown = 60;
	private TextView smsCodeSendText;
	private String msgCode = "";
	/**
	 * Non-null only while a countdown runs; each path that ends the countdown cancels it and sets
	 * it back to null.
	 */
	private Timer timer = null;
    private TimerTask timerTask = null;
    /**
     * Set as soon as the get-code button is pressed, before the server answers, and never cleared
     * in this class, so confirm refuses only when no code was requested on this screen.
     */
    private boolean msgCodeSent = false;
    
    /**
     * 读取传入的登录管道号
     */
    private void loadLoginCsn() {
    	// getStringExtra returns null when the intent has no "loginCsn" extra, replacing the ""
    	// default; that value is passed as-is to validateIdentity (which ignores it and asks for a token).
    	loginCsn = getIntent().getStringExtra("loginCsn");
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so it is already set while the superclass's onCreate
		// runs.
		currentActivity = this;
		super.onCreate(savedInstanceState);
		// Created before showSignErrorDialog, whose click listeners use it.
		keyboardWin = new PswdKeyBoardWin("LoginPage", getApplicationContext());
        loadLoginCsn();
        // Must run before showSignErrorDialog, which dereferences every view field assigned here.
        inflateViews();
        showSignErrorDialog();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops pending countdown ticks so they no longer post label updates after the activity is
		// destroyed.
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		Logger.error(LOG_TAG, "NewChangeLoginPassword onDestroy.....");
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
	public void openInBrowser(String url) {
		// Opens nothing; the given string is shown through showErrorTip.
		showErrorTip(url);
	}

	public void showErrorTip(String data) {
		showErrorToast(data);
	}

	/**
	 * Empty, yet called on every onResume.
	 */
	public void initPermissionListeners() {
	}
	
	public void inflateViews() {
		LayoutInflater inflater = LayoutInflater.from(this);
		// Because a non-null root is passed, inflate attaches the layout to inflateParent and
		// returns inflateParent itself, so the cast requires inflateParent to be a LinearLayout
		// and the lookups below search the whole container.
		LinearLayout layoutInflaterView = (LinearLayout) inflater.inflate(R.layout.newchangeloginpassword, inflateParent);
		verifyLayout = (LinearLayout) layoutInflaterView.findViewById(R.id.newloginpsw_verify_layout);
		identificationEdit = (EditText) layoutInflaterView.findViewById(R.id.newloginpsw_identification_edit);
		bankCardEdit = (EditText) layoutInflaterView.findViewById(R.id.newloginpsw_bankcard_edit);
		tranPswEdit = (EditText) layoutInflaterView.findViewById(R.id.newloginpsw_tranpsw_edit);
		verifyNextButton = (Button) layoutInflaterView.findViewById(R.id.newloginpsw_verify_next);
		verifyGoBackButton = (Button) layoutInflaterView.findViewById(R.id.newloginpsw_verify_goback);
		changeLayout = (LinearLayout) layoutInflaterView.findViewById(R.id.newloginpsw_change_layout);
		newPswOneEdit = (EditText) layoutInflaterView.findViewById(R.id.newloginpsw_one);
		newPswTwoEdit = (EditText) layoutInflaterView.findViewById(R.id.newloginpsw_two);
		smsCodeSendText = (TextView) layoutInflaterView.findViewById(R.id.newloginpsw_smscode_send_text);
		msgCodeEdit = (EditText) layoutInflaterView.findViewById(R.id.newloginpsw_edit_msgCode);
		getMsgCodeButton = (Button) layoutInflaterView.findViewById(R.id.newloginpsw_btn_get_msgcode);
		confirmButton3 = (Button) layoutInflaterView.findViewById(R.id.newloginpsw_confirm);
		goBackButton = (Button) layoutInflaterView.findViewById(R.id.newloginpsw_goback);
	}
	
	/**
	 * 显示身份校验界面并设置各控件的监听
	 */
	public void showSignErrorDialog(){
		// Hides the superclass's note, loading and web views so that only the native container
		// with the verify step is visible.
		notePageLayout.setVisibility(View.GONE);
		loadingLayout2.setVisibility(View.GONE);
		webContainer2.setVisibility(View.GONE);
		inflateParent.setVisibility(View.VISIBLE);
		inflateParent.requestFocus();
		verifyLayout.setVisibility(View.VISIBLE);
		changeLayout.setVisibility(View.GONE);
		showNativeTitle(3, ResourceUtil2.getString2(R.string.newloginpsw_title_verify_str), "", "");
		//交易密码输入
		tranPswEdit.setFocusable(false);
		tranPswEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!RapidClickGuard.isRapidClick()){
					InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);//隐藏系统软键盘
			        if (inputManager.isActive()){
			           inputManager.hideSoftInputFromWindow(tranPswEdit.getWindowToken(), 0);
			        }
			        // Cleared first so the edit stays empty until the keyboard returns an accepted
			        // value; the Next button relies on that empty text to reject a missing
			        // password.
			        tranPswEdit.setText("");
			    	keyboardWin.show(getWindow().getDecorView(), 6,
		    				Integer.valueOf(maxLength), 0,false);
			    	// Listeners are set again on every click because the keyboard window is shared
			    	// with the two new-password edits.
			    	keyboardWin.setONokLister(new PswdKeyboard.OkClickListener() {
		    			@Override
		    			public void onOkClick(PswdEntity pswdEntity) {
		    				tranPswEntity = pswdEntity;
		    				tranPsw = pswdEntity.getText();
		    				// Checks stop at the first failure with a tip and leave the keyboard
		    				// open: empty text, then length outside minLength..maxLength, then
		    				// digitsPattern matched against the pinEncrypt output. For example,
		    				// with minLength "6" and maxLength "8" a 5-character entry fails the
		    				// length check and the tip ends with 6 followed by 位.
		    				if(tranPsw.equals(""))
		    				{
		    					showErrorTip(ResourceUtil2.getString2(R.string.changepassword_pwdempty));//密码不能为空！
		    					return;
		    				}
		    				else if(tranPsw.length()> Integer.valueOf(maxLength) ||
		    						tranPsw.length() < Integer.valueOf(minLength))
		    				{
		    					showErrorTip(ResourceUtil2.getString2(R.string.changepassword_pwdlength)+minLength+"位");
		    					return;
		    				}
		    				else if(!Pattern.matches(digitsPattern, solvetecKeyboard.pinEncrypt(tranPswEntity)))
		    				{
		    					showErrorTip(ResourceUtil2.getString2(R.string.changepassword_pwdtype));//密码类型不正确！
		    					return;
		    				}
		    				else
		    				{
		    					// Only an accepted entry reaches the edit; the cursor is moved to
		    					// the end and the keyboard closed.
		    					tranPswEdit.setText(tranPsw);
		    					if (tranPsw != null && !"".equals(tranPsw)){
		    						Selection.setSelection(tranPswEdit.getText(), pswdEntity.getText().length());
		    					}
		    					keyboardWin.dismiss();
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
		// Same flow as the transaction password, plus a check with isSequentialOrRepeated.
		newPswOneEdit.setFocusable(false);
		newPswOneEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!RapidClickGuard.isRapidClick()){
					InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);//隐藏系统软键盘
			        if (inputManager.isActive()){
			           inputManager.hideSoftInputFromWindow(newPswOneEdit.getWindowToken(), 0);
			        }
			        newPswOneEdit.setText("");
			    	keyboardWin.show(getWindow().getDecorView(), 6,
		    				Integer.valueOf(maxLength), 0,false);
			    	keyboardWin.setONokLister(new PswdKeyboard.OkClickListener() {
		    			@Override
		    			public void onOkClick(PswdEntity pswdEntity) {
		    				newPswEntity = pswdEntity;
		    				newPsw = pswdEntity.getText();
		    				if(newPsw.equals(""))
		    				{
		    					showErrorTip(ResourceUtil2.getString2(R.string.changepassword_pwdempty));//密码不能为空！
		    					return;
		    				}
		    				else if(newPsw.length()> Integer.valueOf(maxLength) ||
		    						newPsw.length() < Integer.valueOf(minLength))
		    				{
		    					showErrorTip(ResourceUtil2.getString2(R.string.changepassword_pwdlength)+minLength+"位");
		    					return;
		    				}
		    				else if(!Pattern.matches(digitsPattern, solvetecKeyboard.pinEncrypt(newPswEntity)))
		    				{
		    					showErrorTip(ResourceUtil2.getString2(R.string.changepassword_pwdtype));//密码类型不正确
		    					return;
		    				}
		    				else if(isSequentialOrRepeated(solvetecKeyboard.pinEncrypt(newPswEntity)))
		    				{
		    					showErrorTip(ResourceUtil2.getString2(R.string.changepassword_pwdtypes));
		    					return;
		    				}
		    				else
		    				{
		    					newPswOneEdit.setText(newPsw);
		    					if (newPsw != null && !"".equals(newPsw)){
		    						Selection.setSelection(newPswOneEdit.getText(), pswdEntity.getText().length());
		    					}
		    					keyboardWin.dismiss();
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
		// Uses the same rules as the first new-password edit; whether the two entries match is
		// checked only when confirm is pressed.
		newPswTwoEdit.setFocusable(false);
		newPswTwoEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!RapidClickGuard.isRapidClick()){
					InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);//隐藏系统软键盘
			        if (inputManager.isActive()){
			           inputManager.hideSoftInputFromWindow(newPswTwoEdit.getWindowToken(), 0);
			        }
			        newPswTwoEdit.setText("");
			    	keyboardWin.show(getWindow().getDecorView(), 6,
		    				Integer.valueOf(maxLength), 0,false);
			    	keyboardWin.setONokLister(new PswdKeyboard.OkClickListener() {
		    			@Override
		    			public void onOkClick(PswdEntity pswdEntity) {
		    				confirmPswEntity = pswdEntity;
		    				confirmPsw = pswdEntity.getText();
		    				if(confirmPsw.equals(""))
		    				{
		    					showErrorTip(ResourceUtil2.getString2(R.string.changepassword_pwdempty));//密码不能为空！
		    					return;
		    				}
		    				else if(confirmPsw.length()> Integer.valueOf(maxLength) ||
		    						confirmPsw.length() < Integer.valueOf(minLength))
		    				{
		    					showErrorTip(ResourceUtil2.getString2(R.string.changepassword_pwdlength)+minLength+"位");
		    					return;
		    				}
		    				else if(!Pattern.matches(digitsPattern, solvetecKeyboard.pinEncrypt(confirmPswEntity)))
		    				{
		    					showErrorTip(ResourceUtil2.getString2(R.string.changepassword_pwdtype));//密码类型不正确
		    					return;
		    				}
		    				else if(isSequentialOrRepeated(solvetecKeyboard.pinEncrypt(confirmPswEntity)))
		    				{
		    					showErrorTip(ResourceUtil2.getString2(R.string.changepassword_pwdtypes));
		    					return;
		    				}
		    				else
		    				{
		    					newPswTwoEdit.setText(confirmPsw);
		    					if (confirmPsw != null && !"".equals(confirmPsw)){
		    						Selection.setSelection(newPswTwoEdit.getText(), pswdEntity.getText().length());
		    					}
		    					keyboardWin.dismiss();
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
		// Asks for confirmation before leaving, as the second step's back button and the hardware
		// back key also do.
		verifyGoBackButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				requestContactPermission();
			}
		});
		verifyNextButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Fields are checked in screen order and the first empty one stops the step with
				// its own tip.
				identification = identificationEdit.getText().toString();
				if(identification == null || identification.equals("")){
					showErrorTip(ResourceUtil2.getString2(R.string.newloginpsw_identification_hint));
					return;
				}
				bankCard = bankCardEdit.getText().toString();
				if(bankCard == null || bankCard.equals("")){
					showErrorTip(ResourceUtil2.getString2(R.string.newloginpsw_bankcard_null));
					return;
				}
				tranPsw = tranPswEdit.getText().toString();
				if(tranPsw == null || tranPsw.equals("")){
					showErrorTip(ResourceUtil2.getString2(R.string.newloginpsw_tranpsw_hint));
					return;
				}
				// The encrypted value replaces the plain text and the edit is cleared, so a failed
				// verification needs the password typed again.
				tranPsw = solvetecKeyboard.pinEncrypt(tranPswEntity);
				tranPswEdit.setText("");
				new Thread(new Runnable() {
					public void run() {
						// showProgressDialog posts its work with runOnUiThread, so it can be
						// called from this worker thread.
						showProgressDialog(ResourceUtil2.getString2(R.string.newloginpsw_verify_ing), null);
						final int verifyResult = validateIdentity(loginCsn, identification, bankCard, tranPsw);
						Logger.debug(LOG_TAG, "changeLoginPswVerifyRes:"+verifyResult);
						runOnUiThread(new Runnable() {
							public void run() {
								dismissProgressDialog();
								// 0 moves to the change step, 9 is a session timeout and -6 a
								// certificate error, both ending with an exit dialog.
								switch (verifyResult) {
								case 0:
									showNativeTitle(3, ResourceUtil2.getString2(R.string.newloginpsw_title_changepsw_str), "", "");
									verifyLayout.setVisibility(View.GONE);
									changeLayout.setVisibility(View.VISIBLE);
									break;
								case 9:
									Logger.error(LOG_TAG, "sessiontimeout");
									dismissProgressDialog();
									showDialogAndExit(ResourceUtil2.getString2(R.string.docardaction_loginagain));
									break;
								case -6:
									dismissProgressDialog();
									showDialogAndExit(ResourceUtil2.getString2(R.string.basemainactivity_verifyCerError));
									break;
								// Any other result leaves the verify step shown, with no tip and
								// the transaction password cleared.
								default:
									break;
								}
							};
							
						});
							
					};
				}).start();
			};
		});
		
		confirmButton3.setOnClickListener(new OnClickListener() {
			public void onClick(final View v) {
				msgCode = msgCodeEdit.getText().toString();
				newPsw = newPswOneEdit.getText().toString();
				confirmPsw = newPswTwoEdit.getText().toString();
				// Order of checks: both new passwords present, code present, encrypted passwords
				// equal, then code requested.
				if(newPsw == null || newPsw.equals("") || confirmPsw == null || confirmPsw.equals("")){
					showErrorTip(ResourceUtil2.getString2(R.string.newloginpsw_new_pass_hint));
					return;
				}
				if(msgCode == null || "".equals(msgCode)){
					showErrorTip(ResourceUtil2.getString2(R.string.change_msgcode_null));
					return;
				}
				// The two entries are compared by their pinEncrypt output, not by the plain text
				// in the edits.
				if(!solvetecKeyboard.pinEncrypt(newPswEntity).equals(solvetecKeyboard.pinEncrypt(confirmPswEntity))){
					showErrorTip(ResourceUtil2.getString2(R.string.changepassword_pwdnotoo));
					return;
				}
				// Cleared before the msgCodeSent check, so the typed code is discarded even when
				// that check fails.
				msgCodeEdit.setText("");
				if(!msgCodeSent){
					showErrorTip(ResourceUtil2.getString2(R.string.change_msgcode_not_new));
					return;
				}
				new Thread(new Runnable() {
					public void run() {
						// Mode 2 verifies the typed code; the password change starts only when
						// this returns "0".
						final String msgResult = requestMsgCode(2, msgCode);
						Logger.debug(LOG_TAG, "msgRes:"+msgResult);
						if(!"0".equals(msgResult)){
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// A failure is read as code*message; split with limit -1 keeps
									// a trailing empty part. "9*" gives ["9",""] and ends with the
									// re-login dialog, "3*" shows the generic code-error tip,
									// "3*text" shows text. A reply without "*" also gets the
									// generic tip.
									if(msgResult.contains("*")){
										String msgs[] = msgResult.split("\\*", -1);
										if("9".equals(msgs[0])){
											showDialogAndExit(ResourceUtil2.getString2(R.string.docardaction_loginagain));
										} else {
											if("".equals(msgs[1])){
												showErrorTip(ResourceUtil2.getString2(R.string.change_msgcode_error));
											}else{
												showErrorTip(msgs[1]);
											}
										}
									}else{
										showErrorTip(ResourceUtil2.getString2(R.string.change_msgcode_error));
									}
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								public void run() {
									// Only the edits are cleared; newPswEntity is still used for
									// forceChangePin below.
									newPswOneEdit.setText("");
									newPswTwoEdit.setText("");
									showProgressDialog(ResourceUtil2.getString2(R.string.changepassword_updatenewpwd), null);
									new Thread(new Runnable() {
										public void run() {
											final int result = forceChangePin(solvetecKeyboard.pinEncrypt(newPswEntity));
											// Posted before the result-specific runnables, so on
											// the UI thread the countdown reset runs first.
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													dismissProgressDialog();
													getMsgCodeButton.setClickable(true);
													getMsgCodeButton.setText(R.string.change_btn_resend_msgcode_str);
													if(timer != null){
														timer.cancel();
														timer = null;
													}
												}
											});
											// Same result codes as verification: 0 success, 9
											// session timeout, -6 certificate error; the success
											// and error paths close the screen through
											// showDialogAndExit, while other results leave it
											// open.
											switch (result) {
											case 0:
												Logger.error(LOG_TAG, "set timeout = false");
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														String dialogText=ResourceUtil2.getString2(R.string.newloginpsw_dialog_changepsw_success);
														showDialogAndExit(dialogText);
														// openPage is an empty override in this class, so
														// this call has no effect here.
														openPage("", false);
													}
												});
												break;
											case 9:
												Logger.error(LOG_TAG, "sessiontimeout");
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														dismissProgressDialog();
														showDialogAndExit(ResourceUtil2.getString2(R.string.docardaction_loginagain));
													}
												});
												break;
											case -6:
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														dismissProgressDialog();
														showDialogAndExit(ResourceUtil2.getString2(R.string.basemainactivity_verifyCerError));
													}
												});
												break;
											default:
												break;
											}
										};
									}).start();
								}
							});
						}
					};
				}).start();
			};
		});
		goBackButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				requestContactPermission();
			}
		});
		// The masked user code is put into the "code sent" text, which stays hidden until a send
		// succeeds.
		String afterPhone = AppConfig.maskAccount(AppConfig.getUserCode());
		Logger.debug(LOG_TAG, "phone:"+AppConfig.getUserCode()+">>>"+afterPhone);
		smsCodeSendText.setText(Html.fromHtml(String.format(ResourceUtil2.getString2(R.string.bind_smscode_send_text_str), afterPhone)));
		smsCodeSendText.setVisibility(View.GONE);
		getMsgCodeButton.setOnClickListener(new OnClickListener() 
		{		
			@Override
			public void onClick(final View v) 
			{
				// Set before the request is made, so confirm accepts a code even while the send is
				// still pending.
				msgCodeSent = true;
				getMsgCodeButton.setClickable(false);
				countdown = 60;
				getMsgCodeButton.setTextSize(14);
				// The button stays disabled while counting, so a second Timer cannot be started by
				// clicking again.
				getMsgCodeButton.setText(ResourceUtil2.getString2(R.string.change_btn_resend_msgcode_str) + "(" + countdown + ")");
				//添加定时器
				timer = new Timer();
                timerTask = new TimerTask() {			  
					@Override
					public void run() {
						// Runs on the Timer thread; only the view updates are posted to the UI
						// thread.
						countdown--;
						runOnUiThread(new Runnable() {
				    		public void run() {
				    			// After 60 ticks countdown reaches 0, the button is re-enabled
				    			// with its plain label and the timer is dropped.
				    			if(countdown <= 0){
									getMsgCodeButton.setClickable(true);
									getMsgCodeButton.setText(R.string.change_btn_resend_msgcode_str);
									if(timer != null){
										timer.cancel();
										timer = null;
									}
								} else {
									getMsgCodeButton.setText(ResourceUtil2.getString2(R.string.change_btn_resend_msgcode_str) + "(" + countdown + ")");
								}
				    		};
				    	});
					}
				};
				// First tick after one second, then one per second: the label goes "(60)", "(59)"
				// and so on.
				timer.schedule(timerTask, 1000, 1000);				
				new Thread(new Runnable() 
				{
					@Override
					public void run() {
						// Mode 1 asks for a new code; the countdown is already running while this
						// call is in flight.
						final String msgResult = requestMsgCode(1,"");
						Logger.debug(LOG_TAG, "msgRes:"+msgResult);
						if(!"0".equals(msgResult))
						{
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// A failed send stops the countdown at once so the user can
									// retry.
									getMsgCodeButton.setClickable(true);
									getMsgCodeButton.setText(R.string.change_btn_resend_msgcode_str);
									if(timer != null){
										timer.cancel();
										timer = null;
									}
									// Same code*message format as verification, with the get-code
									// error tip as fallback.
									if(msgResult.contains("*")){
										String msgs[] = msgResult.split("\\*", -1);
										Logger.debug(LOG_TAG, "resCode:"+msgs[0]);
										if("9".equals(msgs[0])){
											showDialogAndExit(ResourceUtil2.getString2(R.string.docardaction_loginagain));
										} else {
											if("".equals(msgs[1])){
												showErrorTip(ResourceUtil2.getString2(R.string.change_msgcode_get_error));
											}else{
												showErrorTip(msgs[1]);
											}
										}
									}else{
										showErrorTip(ResourceUtil2.getString2(R.string.change_msgcode_get_error));
									}
								}
							});
	                	}else{
	            			runOnUiThread(new Runnable() {
								public void run() {
									// Shown only after "0", so the masked number appears only when
									// the code was sent.
									smsCodeSendText.setVisibility(View.VISIBLE);
								}
							});
	            		}
	                	
									
					}
				}).start();
				
			}
		});
	}

	@Override
	public void openPage(String refer, boolean isAddToHistory) {
	}


	/**
	 * Builds a new cancelable dialog on each call; title becomes the message and content is not
	 * used.
	 */
	public void showProgressDialog(final String title,final String content){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressDialog2 = new ProgressDialog(NewChangeLoginPassword.this);
				progressDialog2.setMessage(title);
				progressDialog2.setIndeterminate(true);
				progressDialog2.setCancelable(true);
				progressDialog2.show();
			}
		});
	}
	/**
	 * Shows an OK/Cancel dialog for leaving; OK resets the code button and timer, then finishes,
	 * and Cancel only closes the dialog.
	 */
	public void requestContactPermission() {
		dialog = MyDialog.showSysDialogOkCancle(this, 
				ResourceUtil2.getString2(R.string.newloginpsw_dialog_title),
				ResourceUtil2.getString2(R.string.newloginpsw_change_psw_cancle_str),
				ResourceUtil2.getString2(R.string.button_ok),
				ResourceUtil2.getString2(R.string.button_cancel),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						requestCallPermission();
						finish();
					}
				}, 
				new android.content.DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						NewChangeLoginPassword.this.dialog.dismiss();
					}
				});
		dialog.show();
	}

	@Override
	public void onScreenOff(int nPageType) {
		Logger.error(LOG_TAG, "NewChangeLoginPassword screen off.....");
		finish();
	}
	/**
	 * Re-enables the get-code button, restores its label and cancels any running countdown; called
	 * before each finish triggered from a dialog.
	 */
	public void requestCallPermission() {
		// 恢复获取验证码按钮并停止倒计时
    	getMsgCodeButton.setClickable(true);
    	getMsgCodeButton.setText(R.string.change_btn_resend_msgcode_str);
		if(timer != null){
			timer.cancel();
			timer = null;
		}
    };
	/**
	 * The single OK button resets the countdown and finishes the activity, so every message shown
	 * here ends the screen.
	 */
	public void showDialogAndExit(String msg) {
		dialog = MyDialog.showSysDialogOk(NewChangeLoginPassword.this, msg, "", 
				ResourceUtil2.getString2(R.string.button_ok),
				new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					requestCallPermission();
					finish();
				}
		});
		dialog.show();
	}
	@Override
	protected void onStop() {
		super.onStop();
		Logger.error(LOG_TAG, "NewChangeLoginPassword onstop.....");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		initPermissionListeners();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {	
		// Shows the leave dialog, but the superclass result is still returned, so its back-key
		// handling also runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			requestContactPermission();
		}
		return super.onKeyDown(keyCode, event);
	}
}
