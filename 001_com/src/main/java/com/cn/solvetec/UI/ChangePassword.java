/*
 * Runs the native password-change screen for either the login or the pay password, as chosen by
 * the "check" intent extra. The three password fields never take typing directly: each one opens
 * the shared PswdKeyBoardWin, which validates the entry and stores a PswdEntity, and later checks
 * and the server call use the pinEncrypt output of those entities rather than the visible text.
 * Submitting first verifies the SMS code with requestMsgCode(2, code) on a worker thread, and only
 * on "0" calls changePin on a second worker thread, with results posted back through
 * runOnUiThread. A one-minute Timer drives the resend button, and resetResendButton, onDestroy and
 * the result handlers all stop it. The loginAgainRequired flag changes what the back key and title
 * back button do.
 */
package com.cn.solvetec.UI;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.solvetec.Util.Logger;
import com.cn.solvetec.anhui.util.ResourceUtil2;
import com.cn.solvetec.keyboard.SolvetecKeyboard;
import com.cn.solvetec.keyboard.PswdEntity;
import com.cn.solvetec.keyboard.PswdKeyBoardWin;
import com.cn.solvetec.keyboard.PswdKeyboard;
import com.cn.solvetec.mobileplatform.AppConfig;
import com.cn.solvetec.mobileplatform.SolvetecGeneralInterFace;
import com.cn.solvetec.mobileplatform.R;
import com.cn.solvetec.mobileplatform.codec.DesCipher;
import com.cn.solvetec.page.PageContainer;
import com.cn.solvetec.page.PageNode;
import com.cn.solvetec.page.RapidClickGuard;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

/**
 * 修改密码 Activity
 * */
public class ChangePassword extends SolvetecGeneralInterFace {
	
	protected EditText oldPasswordEdit;	//旧密码密码输入框
	protected EditText newPasswordOneEdit; //输入新密码密码框
	protected EditText newPasswordTwoEdit; //确认新密码密码输入框
	protected TextView titleView;	//标题
	protected Button confirmButton2;	//确认按钮
	protected Button gobackButton;		//返回按钮
	protected LinearLayout changeLayout;	//主要内容布局
	protected LinearLayout changeShowLayout;	//重新登录布局
	protected TextView showTextView;	//提示信息
	protected Button gobackShowButton;	//返回按钮
	/**
	 * These entities, not the EditText contents, are what pinEncrypt receives, both for the
	 * pattern checks and for the final changePin call.
	 */
	private PswdEntity oldPasswordEntity; //记录旧密码密码控件的值
	private PswdEntity newPasswordOneEntity; //记录输入新密码密码框的值
	private PswdEntity newPasswordTwoEntity; //记录确认新密码密码输入框的值
	/**
	 * Plain-text copies taken from keyboard results and refreshed from the EditTexts on confirm;
	 * used only for empty and length checks.
	 */
	String oldPassword = null, newPasswordOne = null, newPasswordTwo = null;
	/**
	 * Every branch below compares against "login" or "pay"; any other value leaves the titles and
	 * the result button text unset and skips the change request.
	 */
	String checkType = null; //判断修改的类型 pay 支付密码  login 登录密码
	private String dialogTitle;	//标题文本
	private PswdKeyBoardWin keyboardWin;
	private SolvetecKeyboard keyboard= new SolvetecKeyboard();
	private EditText msgCodeEdit;
	private Button getMsgCodeButton;
	/**
	 * Decremented on the Timer thread and reset on the UI thread, hence volatile.
	 */
	private volatile int countdown = 60;
	private TextView smsHintView; // 短信验证保存提示语句
	private String msgCode = "" ; // 短信验证码
	private Timer countdownTimer=null;
	private TimerTask countdownTask=null;
	/**
	 * Set after a server "9" reply or a successful change; in login mode it makes the back key and
	 * title back button quit the application instead of going back.
	 */
	private boolean loginAgainRequired=false;
	/**
	 * Set by the get-code button; confirm refuses to submit while it is still false.
	 */
	private boolean msgCodeRequested=false; // 是否已获取过短信验证码
	/**
	 * 延迟刷新确认按钮
	 */
	public void refreshLater() {
		// The no-argument Handler binds to the calling thread's looper; onResume calls this on the
		// main thread, so the invalidate runs there 500 ms later.
		new android.os.Handler().postDelayed(new Runnable() {
			public void run() {
				confirmButton2.invalidate();
			}
		}, 500);
	}

	
	/**
	 * 当设备锁屏的时候脚本调用这个方法，finish()自己
	 * */
	@Override
	public void onScreenOff(int nPageType)
	{
		Logger.error("ChangePassword", "changepassword screen off.....");
		Logger.error("ChangePassword", "set timeout = true");
		
		// Closing on screen-off discards any entered pins and stops nothing else; the countdown
		// timer is cancelled later in onDestroy.
		finish();
		
		
	}
	
	/**
	 * 显示进度对话框
	 * @param title
	 * @param message
	 */
	public void showProgressDialog(final String message,String title) {
		// Wrapped in runOnUiThread so callers on any thread can use it; the dialog is kept in the
		// inherited progressDialog2 field.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				progressDialog2= new ProgressDialog(ChangePassword.this);
				progressDialog2.setMessage(message);
				progressDialog2.setIndeterminate(true);
				progressDialog2.setCancelable(true);
				progressDialog2.show(); 	
			}
		});
		
	}
	
	/**
	 * Here it loads nothing and only sets the title bar text; passing false restores dialogTitle,
	 * which onCreate reads from the "Bank" page node.
	 */
	@Override
	public void openPage(String url,boolean showTitleBar){
		if(showTitleBar){
			titleText.setText(url);
		}else{
			titleText.setText(dialogTitle);
		}
		
		
	}
	
	/**
	 * Restores the get-code button and stops the countdown; the null check and nulling of the
	 * field mean a second call only resets the button text again.
	 */
	public void resetResendButton(){
		
		getMsgCodeButton.setClickable(true);
		getMsgCodeButton.setText(R.string.change_btn_resend_msgcode_str);
		if(countdownTimer!=null){
			countdownTimer.cancel();
			countdownTimer=null;
		}
	}
	@Override
	public void callByNumber(String number){
		//下面的是此类的电话呼出功能
		dialPhoneNumber(number);
	}
	
	@Override
	public void getContactNumber(String callbackName){
		// Contact picking is delegated unchanged; the callback name is passed straight through.
		pickContactNumber(callbackName);
	}
	/**
	 * Does nothing on this page, so URLs sent here are dropped.
	 */
	@Override
	public void openInBrowser(String url){
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the field is already set while the base class's
		// onCreate runs.
		this.currentActivity = this;
		super.onCreate(savedInstanceState);
			
		Logger.error("ChangePassword", "**onCreate**mainFramelayout.getChildCount："+webContainer.getChildCount());
		
		keyboardWin=new PswdKeyBoardWin("LoginPage",getApplicationContext());
		// 设置当前页面为Login_Page
		SharedPreferences.Editor ed = preferences.edit();
		// Both the key and the value are stored DES-hex-encoded; commit writes synchronously
		// before the page continues.
		ed.putString(DesCipher.encryptToHex("LoginPage"),	DesCipher.encryptToHex("Login_Page"));
		ed.commit();
		// 取出页面传递过来的数据
		Intent intent = this.getIntent();
		checkType = intent.getStringExtra("check");
		// With a non-null root, inflate attaches the layout to inflateParent and returns that
		// root, so the views below are looked up inside it.
		LinearLayout changeLayouts = (LinearLayout)(LayoutInflater.from(this).inflate(R.layout.change, inflateParent));
		changeLayout = (LinearLayout)changeLayouts.findViewById(R.id.change);
		changeShowLayout = (LinearLayout)changeLayouts.findViewById(R.id.change_show);
		showTextView = (TextView)changeLayouts.findViewById(R.id.show);
		gobackShowButton = (Button)changeLayouts.findViewById(R.id.goback_show);
		// This button sits on the result layout; in login mode it ends the whole application, in
		// pay mode it only closes this screen.
		gobackShowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetResendButton();
				if (checkType.equals("login")) {
					quitApplication();
				}else if (checkType.equals("pay")) {
					finish();
				}
			}
		});
		
		// Hides the web-page containers so only the native form inside inflateParent is visible.
		notePageLayout.setVisibility(View.GONE);
		loadingLayout2.setVisibility(View.GONE);
		webContainer2.setVisibility(View.GONE);
		inflateParent.setVisibility(View.VISIBLE);
		inflateParent.requestFocus();  
		changeShowLayout.setVisibility(View.GONE);
		titleView = (TextView)changeLayouts.findViewById(R.id.textview);
		showNativeTitle(0,"","","");
		if (checkType.equals("login")) {
			gobackShowButton.setText(R.string.button_ok);
			titleView.setText(ResourceUtil2.getString2(R.string.changepassword_loginpwdupdate));
			titleText.setText(ResourceUtil2.getString2(R.string.changepassword_loginpwdupdates));
		}else if (checkType.equals("pay")) {
			gobackShowButton.setText(R.string.button_return);
			titleView.setText(ResourceUtil2.getString2(R.string.changepassword_paypwdupdate));
			titleText.setText(ResourceUtil2.getString2(R.string.changepassword_paypwdupdates));
		}
		
		// Not focusable, so the system keyboard never opens for it; a click opens the encrypted
		// pin keyboard instead.
		oldPasswordEdit = (EditText)changeLayouts.findViewById(R.id.old_password);
		oldPasswordEdit.setFocusable(false);
		oldPasswordEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Repeated taps within the guard's window are ignored, so the keyboard window is
				// not shown twice.
				if ( !RapidClickGuard.isRapidClick()) {
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
					if(imm.isActive()) {
						imm.hideSoftInputFromWindow(oldPasswordEdit.getWindowToken(), 0); 
					}
					// The field is cleared before each entry, so a cancelled or rejected entry
					// leaves it empty and confirm will report the old password as missing.
					oldPasswordEdit.setText("");
					keyboardWin.show(ChangePassword.this.getWindow().getDecorView(),6,Integer.valueOf(maxLength),0, false);
					// The single keyboard window is shared by all three fields, so the OK and
					// cancel listeners are replaced on every click to route the result to this
					// field.
					keyboardWin.setONokLister(new PswdKeyboard.OkClickListener() {

						@Override
						public void onOkClick(PswdEntity pswdEntity) {
							// Checks run in order: empty, then length within [minLength,
							// maxLength], then digitsPattern against the encrypted pin; with
							// minLength 6, a 5-character entry stops at the length toast. The
							// keyboard stays open after any failed check and is dismissed only on
							// success.
							oldPasswordEntity = pswdEntity;
							oldPassword = pswdEntity.getText();
							if (oldPassword.equals("")) {
								Toast.makeText(ChangePassword.this, ResourceUtil2.getString2(R.string.changepassword_pwdempty), Toast.LENGTH_SHORT).show();
							}else if (oldPassword.length()>Integer.valueOf(maxLength)||oldPassword.length()<Integer.valueOf(minLength)) {
								Toast.makeText(ChangePassword.this, ResourceUtil2.getString2(R.string.changepassword_pwdlength)+minLength+"位", Toast.LENGTH_SHORT).show();
							} else{
								if(!Pattern.matches(digitsPattern, keyboard.pinEncrypt(oldPasswordEntity))){
									Toast.makeText(ChangePassword.this, ResourceUtil2.getString2(R.string.changepassword_pwdtype), Toast.LENGTH_SHORT).show();
								}else{
									oldPasswordEdit.setText(oldPassword);
									if(oldPassword!=null&&!("".equals(oldPassword))){
										Selection.setSelection(oldPasswordEdit.getText(),pswdEntity.getText().length());
									}
									
									keyboardWin.dismiss();
								}
							}
						}
					});		
					keyboardWin.setCancelLister(new PswdKeyboard.CancelListener() {
						
						@Override
						public void onCancel() {
							//加密键盘上的强制取消按钮响应
							keyboardWin.dismiss();
						}
					});
				}
			}
		});
		
		
        // 获取Bank页面的标题
        if(PageContainer.pages.size()>=1){
        // Reads the title of the "Bank" page node, if one is registered, into dialogTitle for
        // later openPage(.., false) calls.
        @SuppressWarnings("static-access")
		ControlGroup group = (ControlGroup) PageContainer.pages.get("Bank");
        if(group != null){
              PageNode pageNode = group.getData();
              String style = pageNode.getAttribute("style");
              dialogTitle = pageNode.getAttribute("title");
        	}
        }
		newPasswordOneEdit = (EditText)changeLayouts.findViewById(R.id.new_password_one);
		newPasswordOneEdit.setFocusable(false);
		newPasswordOneEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if ( !RapidClickGuard.isRapidClick()) {
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
					if(imm.isActive()) {
						imm.hideSoftInputFromWindow(newPasswordOneEdit.getWindowToken(), 0); 
					}
					newPasswordOneEdit.setText("");
					keyboardWin.show(ChangePassword.this.getWindow().getDecorView(),6,Integer.valueOf(maxLength),0, false);
					keyboardWin.setONokLister(new PswdKeyboard.OkClickListener() {

						@Override
						public void onOkClick(PswdEntity pswdEntity) {
							// Same validation as the old password, plus the isSequentialOrRepeated
							// check on the encrypted pin, which rejects entries that pass the
							// pattern.
							newPasswordOneEntity = pswdEntity;
							newPasswordOne = pswdEntity.getText();
							if (newPasswordOne.equals("")){
								Toast.makeText(ChangePassword.this, ResourceUtil2.getString2(R.string.changepassword_pwdempty), Toast.LENGTH_SHORT).show();
							}else if (newPasswordOne.length()>Integer.valueOf(maxLength)||newPasswordOne.length()<Integer.valueOf(minLength)) {
								Toast.makeText(ChangePassword.this, ResourceUtil2.getString2(R.string.changepassword_pwdlength)+minLength+"位", Toast.LENGTH_SHORT).show();
							} else{
								if(!Pattern.matches(digitsPattern, keyboard.pinEncrypt(newPasswordOneEntity))){
									Toast.makeText(ChangePassword.this, ResourceUtil2.getString2(R.string.changepassword_pwdtype), Toast.LENGTH_SHORT).show();
								}else if (isSequentialOrRepeated(keyboard.pinEncrypt(newPasswordOneEntity))) {
									Toast.makeText(ChangePassword.this, ResourceUtil2.getString2(R.string.changepassword_pwdtypes), Toast.LENGTH_SHORT).show();
								}else{
									newPasswordOneEdit.setText(newPasswordOne);
									if(newPasswordOne!=null&&!("".equals(newPasswordOne))){
										Selection.setSelection(newPasswordOneEdit.getText(),pswdEntity.getText().length());
									}
									keyboardWin.dismiss();
								}
							}
						}
					});		
					keyboardWin.setCancelLister(new PswdKeyboard.CancelListener() {
						
						@Override
						public void onCancel() {
							//加密键盘上的强制取消按钮响应
							keyboardWin.dismiss();
						}
					});
				}
			}
		});
		
		newPasswordTwoEdit = (EditText)changeLayouts.findViewById(R.id.new_password_two);
		newPasswordTwoEdit.setFocusable(false);
		newPasswordTwoEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if ( !RapidClickGuard.isRapidClick()) {			
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
					if(imm.isActive()) {
						imm.hideSoftInputFromWindow(newPasswordTwoEdit.getWindowToken(), 0); 
					}
					newPasswordTwoEdit.setText("");
					keyboardWin.show(ChangePassword.this.getWindow().getDecorView(),6,Integer.valueOf(maxLength),0, false);
					keyboardWin.setONokLister(new PswdKeyboard.OkClickListener() {

						@Override
						public void onOkClick(PswdEntity pswdEntity) {
							// The confirmation field repeats the new-password checks; whether it
							// matches the first entry is only checked on confirm.
							newPasswordTwoEntity = pswdEntity;
							newPasswordTwo = pswdEntity.getText();
							if (newPasswordTwo.equals("")){
								Toast.makeText(ChangePassword.this, ResourceUtil2.getString2(R.string.changepassword_pwdempty), Toast.LENGTH_SHORT).show();
							}else if (newPasswordTwo.length()>Integer.valueOf(maxLength)||newPasswordTwo.length()<Integer.valueOf(minLength)) {
								Toast.makeText(ChangePassword.this, ResourceUtil2.getString2(R.string.changepassword_pwdlength)+minLength+"位", Toast.LENGTH_SHORT).show();
							} else{
								if(!Pattern.matches(digitsPattern, keyboard.pinEncrypt(newPasswordTwoEntity))){
									Toast.makeText(ChangePassword.this, ResourceUtil2.getString2(R.string.changepassword_pwdtype), Toast.LENGTH_SHORT).show();
								}else if (isSequentialOrRepeated(keyboard.pinEncrypt(newPasswordTwoEntity))) {
									Toast.makeText(ChangePassword.this, ResourceUtil2.getString2(R.string.changepassword_pwdtypes), Toast.LENGTH_SHORT).show();
								}else{
									newPasswordTwoEdit.setText(newPasswordTwo);
									if(newPasswordTwo!=null&&!("".equals(newPasswordTwo))){
										Selection.setSelection(newPasswordTwoEdit.getText(),pswdEntity.getText().length());
									}				
									keyboardWin.dismiss();
								}
							}
						}
					});		
					keyboardWin.setCancelLister(new PswdKeyboard.CancelListener() {
						
						@Override
						public void onCancel() {
							//加密键盘上的强制取消按钮响应
							keyboardWin.dismiss();
						}
					});
				}
			}
		});
		
		confirmButton2 = (Button)changeLayouts.findViewById(R.id.confirm);
		confirmButton2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The EditText contents are re-read here, so the emptiness checks reflect the
				// fields as they are now, not the last keyboard result.
				msgCode = msgCodeEdit.getText().toString();
				oldPassword = oldPasswordEdit.getText().toString();
				newPasswordOne = newPasswordOneEdit.getText().toString();
				newPasswordTwo = newPasswordTwoEdit.getText().toString();
				if(oldPassword == null || oldPassword.equals("")){
					Toast.makeText(ChangePassword.this, ResourceUtil2.getString2(R.string.changepassword_oldpwd), Toast.LENGTH_SHORT).show();
					return;
				}else if (newPasswordOne == null || newPasswordOne.equals("") 
						|| newPasswordTwo == null || newPasswordTwo.equals("")) {
					showErrorToast(ResourceUtil2.getString2(R.string.changepassword_newpwd));
				}else if(msgCode == null || "".equals(msgCode)) {
					showErrorToast(ResourceUtil2.getString2(R.string.change_msgcode_null));
				}else if (!((keyboard.pinEncrypt(newPasswordOneEntity)).equals(keyboard.pinEncrypt(newPasswordTwoEntity)))){
					showErrorToast(ResourceUtil2.getString2(R.string.changepassword_pwdnotoo));
				}else {
					// 清除验证码
					msgCodeEdit.setText("");
					if(!msgCodeRequested){
						showErrorToast(ResourceUtil2.getString2(R.string.change_msgcode_not_new));
						return;
						}
					// 提交短信验证码
					new Thread(new Runnable() {				
						@Override
						public void run() {
							// Mode 2 submits the entered code for verification; only the exact
							// reply "0" leads on to the password change.
							final String msgRes = requestMsgCode(2, msgCode);	
							Logger.debug("ChangePassword", "msgRes:"+msgRes);
							if (!"0".equals(msgRes)){
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// Replies use a "code*message" shape. "9*..." switches to
										// the re-login layout; "5*Code expired" splits into
										// ["5","Code expired"] and shows the second part; "5*"
										// splits to ["5"] because split drops trailing empty
										// strings, so the generic error toast is shown.
										if(msgRes.contains("*")){
											String[] strs = msgRes.split("\\*");
											if("9".equals(strs[0])){
												// checkType is forced to "login" so the result
												// button and the back handlers treat this as a
												// re-login case.
												loginAgainRequired = true;
												checkType = "login";
												changeLayout.setVisibility(View.GONE);
												changeShowLayout.setVisibility(View.VISIBLE);
												openPage("", false);
												showTextView.setText(R.string.docardaction_loginagain);
											}else if(strs.length < 2 || "".equals(strs[1])){
												Toast.makeText(ChangePassword.this, R.string.change_msgcode_error, Toast.LENGTH_LONG).show();
											}else{
												Toast.makeText(ChangePassword.this, strs[1], Toast.LENGTH_LONG).show();
											}
										}else{
											Toast.makeText(ChangePassword.this, R.string.change_msgcode_error, Toast.LENGTH_LONG).show();
										}
									}
								});
							}else{
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// 清除页面密码控件
										oldPasswordEdit.setText("");
										newPasswordOneEdit.setText("");
										newPasswordTwoEdit.setText("");
										if (checkType.equals("login")||checkType.equals("pay")) {
											showProgressDialog(ResourceUtil2.getString2(R.string.changepassword_updatenewpwd), null);
											new Thread(new Runnable() {	
												@Override
												public void run() {
													// Runs on its own worker thread; the boolean tells
													// changePin whether the login password (true) or the
													// pay password (false) is being changed.
													int result = changePin(keyboard.pinEncrypt(oldPasswordEntity), keyboard.pinEncrypt(newPasswordOneEntity),checkType.equals("login"));
													// The resend button is reset and the timer stopped
													// whatever the result, before the result is
													// examined.
													runOnUiThread(new Runnable() {
														@Override
														public void run() {
															// 释放一次性验证码倒计时
															getMsgCodeButton.setClickable(true);
															getMsgCodeButton.setText(R.string.change_btn_resend_msgcode_str);
															if(countdownTimer!=null){
																countdownTimer.cancel();
																countdownTimer=null;
															}
														} 
													});
													
													// Only result 0 is handled; any other value just
													// leaves the form on screen with the progress state
													// as it is.
													switch (result) {
													case 0:
														Logger.error("ChangePassword", "set timeout = false");
														
														loginAgainRequired = true;
														
														runOnUiThread(new Runnable() { 
															@Override
															public void run() { 
																String okTitle = "";
																if(checkType.equals("pay")){
																	okTitle = ResourceUtil2.getString2(R.string.changepassword_paypwdupdatesuccess);
																}else if(checkType.equals("login")){
																	okTitle = ResourceUtil2.getString2(R.string.changepassword_loginpwdupdatesuccess);
																}
																
																// Confirming the success dialog ends the whole
																// application, for both the pay and login modes.
																showMessageDialog(ResourceUtil2.getString2(R.string.froadbusinessbaseactivity_showdialog_title),okTitle, new android.content.DialogInterface.OnClickListener() {						
																	@Override
																	public void onClick(DialogInterface dialog, 
																			int which) {
																		dismissMessageDialog();
																		quitApplication();
																	}
																});
																if(checkType.equals("pay")){
																	showTextView.setText(ResourceUtil2.getString2(R.string.changepassword_paypwdupdatesuccess));
																}else if(checkType.equals("login")){
																	showTextView.setText(ResourceUtil2.getString2(R.string.changepassword_loginpwdupdatesuccess));
																}
																openPage("", false);
															}
														});
														
														break;	
													default:
														break;					
													}
												}
											}).start();	
											
										}	
									}						
								});
							}						
						}
					}).start();		
				}		
			}		
		});
		// The form's back button stops the countdown and closes only this screen.
		gobackButton = (Button)changeLayouts.findViewById(R.id.goback);
		gobackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.error("ChangePassword", "set timeout = false");
				resetResendButton();
				finish();
			}
		});
		
		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.error("ChangePassword", "solvetec_title_back>>>mainFramelayout.getChildCount"+webContainer.getChildCount());
				resetResendButton();
				// A "timeOut" last page, or a finished or forced re-login in login mode, quits the
				// application; otherwise it returns to the main page.
				if("timeOut".equalsIgnoreCase(lastPageKey)){
					quitApplication();
				}else if (checkType.equals("login")&&loginAgainRequired) {
					quitApplication();
				}else {
					returnToMainPage();
				}
			}
		});
		
		smsHintView = (TextView)changeLayouts.findViewById(R.id.change_smscode_send_text);		
		// The user code is masked before it is formatted into the hint; the hint starts hidden.
		String phoneNumber = AppConfig.getUserCode();		
		phoneNumber= AppConfig.maskAccount(phoneNumber);
		smsHintView.setText(Html.fromHtml(String.format(ResourceUtil2.getString2(R.string.bind_smscode_send_text_str), phoneNumber)));// 短信验证码提示语句	
		smsHintView.setVisibility(View.GONE);
		msgCodeEdit = (EditText)changeLayouts.findViewById(R.id.change_edit_msgCode);
		getMsgCodeButton = (Button)changeLayouts.findViewById(R.id.change_btn_get_msgcode);
		
		getMsgCodeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Recorded as soon as the button is tapped, even if the send request later fails.
				msgCodeRequested = true;
				 // 按钮禁用,并倒计时
				getMsgCodeButton.setClickable(false);
				// Example: the button first shows "(60)"; the first tick after 1000 ms gives 59,
				// and the sixtieth tick reaches 0, cancels the task and restores the plain button
				// text.
				countdown = 60;
				getMsgCodeButton.setTextSize(14);
				getMsgCodeButton.setText(ResourceUtil2.getString2(R.string.change_btn_resend_msgcode_str) + "(" + countdown + ")");
				countdownTimer = new Timer();// 重新定义一个计时器
				
				countdownTask = new TimerTask() {
					@Override
					public void run() {
						// Computed on the Timer thread, then captured as a final so the UI
						// runnable shows the same value.
						final int left = --countdown;
						if (left <= 0) {
							// Stops this task from further ticks; the Timer itself is cancelled on
							// the UI thread below.
							cancel();
						}
						runOnUiThread(new Runnable() {
							public void run() {
								if (left <= 0) {
									getMsgCodeButton.setClickable(true);
									getMsgCodeButton.setText(R.string.change_btn_resend_msgcode_str);
									if(countdownTimer!=null){
										countdownTimer.cancel();
										countdownTimer=null;
									}
								} else {
									getMsgCodeButton.setText(ResourceUtil2.getString2(R.string.change_btn_resend_msgcode_str) + "(" + left + ")");
								}
							}
						});
					}
				};
				// The first tick comes after a one-second delay, then one tick per second.
				countdownTimer.schedule(countdownTask, 1000, 1000); // 定时计时,一秒计时一次
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						// Mode 1 asks the server to send a code; any reply other than "0" ends the
						// countdown at once and re-enables the button.
						final String msgRes = requestMsgCode(1,"");	
						Logger.debug("ChangePassword", "msgRes:"+msgRes);
						if (!"0".equals(msgRes)){
							runOnUiThread(new Runnable() {						
								@Override
								public void run() {
									getMsgCodeButton.setClickable(true);
									getMsgCodeButton.setText(R.string.change_btn_resend_msgcode_str);
									if(countdownTimer!=null){
										countdownTimer.cancel();
										countdownTimer=null;
									}
									if(msgRes.contains("*")){
										String[] strs = msgRes.split("\\*");
										Logger.debug("ChangePassword", "resCode:"+strs[0]);
										// Same "code*message" handling as the verification reply,
										// with the send-specific fallback error text.
										if("9".equals(strs[0])){
											loginAgainRequired = true;
											checkType = "login";
											changeLayout.setVisibility(View.GONE);
											changeShowLayout.setVisibility(View.VISIBLE);
											openPage("", false);
											showTextView.setText(R.string.docardaction_loginagain);
										}else if(strs.length < 2 || "".equals(strs[1])){
											Toast.makeText(ChangePassword.this, R.string.change_msgcode_get_error, Toast.LENGTH_LONG).show();
									} else{
										Toast.makeText(ChangePassword.this, strs[1], Toast.LENGTH_LONG).show();	
									}
									}else{
										Toast.makeText(ChangePassword.this, R.string.change_msgcode_get_error, Toast.LENGTH_LONG).show();
								}		
								}
							});
						}		
					}
				}).start();	
				
				
			
			}
		});
	}
	/**
	 * Cancelling here stops ticks from posting UI updates after the screen is gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.error("ChangePassword", "ChangePassword onDestroy.....");
		if(countdownTimer!=null){
			countdownTimer.cancel();
			countdownTimer=null;
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mirrors the title back button for the quit cases; in every other case the key goes to
		// the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			resetResendButton();
			if("timeOut".equalsIgnoreCase(lastPageKey)){
				quitApplication();
				return true;
			}else if (checkType.equals("login")&&loginAgainRequired) {
				quitApplication();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-draws the confirm button half a second after each resume.
		this.refreshLater();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only logs; timers and dialogs are left as they are when the screen stops.
		Logger.error("ChangePassword", "NoticeShow onstop.....");
	}
}
