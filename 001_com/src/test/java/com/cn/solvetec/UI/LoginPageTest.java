package com.cn.solvetec.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import com.cn.solvetec.Util.CookieHolder;
import com.cn.solvetec.mobileplatform.AppConfig;
import com.cn.solvetec.mobileplatform.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import bankserver.BankServer;

/**
 * The login screen and the screens behind it (BindAccountActivity, NewChangeLoginPassword,
 * ChangePassword). The login itself stops at codec/NoCardAdapter's blank padding, so the tests of the
 * screens behind it begin there: the stand-in's session of the app is signed in, and the screen is
 * opened with the Intent that LoginPage or the menu sends.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginPageTest {
	private static final String CUSTOMER = "100000000000000001";
	private static final String MOBILE = "13800000001";
	private BankServer server;
	private LoginPage page;

	@Before
	public void setUp() throws Exception {
		server = BankServer.start(BankServer.DEFAULT_PORT, null);
		page = StartApp.toLogin();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Job 1, blocked: the customer and password go out as GETSESSION and TOKEN, then the no-card login's padding is blank. */
	@Test
	public void loginStopsAtTheBlankPadding() throws Exception {
		Person.logIn(page, CUSTOMER, "135790");
	}

	/** A short card number, no password and one that the keypad refuses: the login sends nothing. */
	@Test
	public void shortCardNumberAndNoPasswordAreRefused() throws Exception {
		Person.type(page.findViewById(R.id.card_number), "10000000000001");
		page.findViewById(R.id.main_login_submit).performClick();
		assertEquals("请输入15位或18位卡号", ShadowToast.getTextOfLatestToast());
		Person.type(page.findViewById(R.id.card_number), "100000000000002");
		page.findViewById(R.id.main_login_submit).performClick();
		assertEquals("请输入6位密码", ShadowToast.getTextOfLatestToast());
		Person.type(page.findViewById(R.id.password_number), "1357"); // the keypad refuses 4 digits
		assertEquals("密码长度不能少于6位", ShadowToast.getTextOfLatestToast());
		page.findViewById(R.id.main_login_submit).performClick();
		assertEquals("请输入6位密码", ShadowToast.getTextOfLatestToast());
	}

	/** Job 5: back asks to quit; OK ends the bank's screens through SolvetecAnhuiApplication. */
	@Test
	public void backAsksToQuitAndQuitEndsTheApp() {
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出手机银行吗？", shadowOf(ask).getTitle());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StartApp.runUntil(() -> StartApp.top() == null);
		assertNull(StartApp.top());
	}

	/** Logs in as the customer up to the blank padding, has the stand-in sign the session in, and opens the screen. */
	private <T extends Activity> T open(String customer, String password, Intent intent, Class<T> screen) throws InterruptedException {
		Person.logIn(page, customer, password);
		server.signIn(CookieHolder.CookieHelper.getCookie(), customer);
		page.startActivity(intent.setClass(page, screen));
		return StartApp.follow(screen);
	}

	/** Gets a code sent (the stand-in's SMS to the customer's phone) and types it in. */
	private void enterSmsCode(Activity screen, int button, int edit, String suffix) {
		String before = server.smsCode(MOBILE);
		screen.findViewById(button).performClick();
		StartApp.runUntil(() -> server.smsCode(MOBILE) != null && !server.smsCode(MOBILE).equals(before));
		((EditText) screen.findViewById(edit)).setText(server.smsCode(MOBILE) + suffix);
	}

	/** Job 2: LoginPage's bind screen for an unbound device binds it and goes on to the main page; the menu's 解除绑定 unbinds and goes back to login. */
	@Test
	public void bindsThenUnbindsFromTheMenu() throws Exception {
		BindAccountActivity bind = open(CUSTOMER, "135790", new Intent().putExtra("mUserinfoStr", "").putExtra("readPWD", CUSTOMER), BindAccountActivity.class);
		((EditText) bind.findViewById(R.id.bind_identification_edit)).setText("110101199001011234");
		enterSmsCode(bind, R.id.bind_btn_get_smscode, R.id.bind_smsCode_edit, "");
		bind.findViewById(R.id.bind_submit_btn).performClick();
		MainViewBankPage main = StartApp.follow(MainViewBankPage.class);
		assertTrue(AppConfig.loggedIn);

		Person.tap(main, "进入首页");
		Person.tap(main, "更多服务");
		Person.tap(main, "解除绑定");
		BindAccountActivity unbind = StartApp.follow(BindAccountActivity.class);
		enterSmsCode(unbind, R.id.bind_btn_get_smscode, R.id.bind_smsCode_edit, "");
		unbind.findViewById(R.id.bind_submit_btn).performClick();
		Person.dialog("解除绑定成功，请重新登录").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertNotSame(page, StartApp.follow(LoginPage.class)); // every screen closed, a new login screen
		assertTrue(page.isFinishing());
	}

	@Test
	public void wrongSmsCodeIsRefused() throws Exception {
		BindAccountActivity bind = open(CUSTOMER, "135790", new Intent(), BindAccountActivity.class);
		((EditText) bind.findViewById(R.id.bind_identification_edit)).setText("110101199001011234");
		enterSmsCode(bind, R.id.bind_btn_get_smscode, R.id.bind_smsCode_edit, "0");
		bind.findViewById(R.id.bind_submit_btn).performClick();
		StartApp.runUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
	}

	/** Job 3, blocked: the reset screen that LoginPage opens on result 10 verifies ID, card and trade password; that request stops at the blank padding. */
	@Test
	public void forcedResetStopsAtTheBlankPadding() throws Exception {
		NewChangeLoginPassword reset = open("100000000000002", "975310", new Intent().putExtra("loginCsn", "100000000000002"), NewChangeLoginPassword.class);
		((EditText) reset.findViewById(R.id.newloginpsw_identification_edit)).setText("320102198505052345");
		((EditText) reset.findViewById(R.id.newloginpsw_bankcard_edit)).setText("6228480000000000026");
		Person.type(reset.findViewById(R.id.newloginpsw_tranpsw_edit), "864200");
		Person.watchThreads();
		reset.findViewById(R.id.newloginpsw_verify_next).performClick();
		Person.assertStoppedAtBlankPadding();
	}

	/** Job 4, blocked at its PIN request: from the menu's 登录密码修改, a weak new password and two that differ are refused, the SMS code checks, then the change stops at the blank padding. */
	@Test
	public void changePasswordRefusesWeakOneThenStopsAtTheBlankPadding() throws Exception {
		MainViewBankPage main = open(CUSTOMER, "135790", new Intent().putExtra("mUserinfoStr", ""), MainViewBankPage.class);
		Person.tap(main, "进入首页");
		Person.tap(main, "登录密码修改");
		ChangePassword change = StartApp.follow(ChangePassword.class);
		Person.type(change.findViewById(R.id.old_password), "135790");
		Person.type(change.findViewById(R.id.new_password_one), "123456");
		assertEquals("密码不能为连续或重复的数字", ShadowToast.getTextOfLatestToast());
		Person.press("关闭");
		Person.type(change.findViewById(R.id.new_password_one), "246813");
		Person.type(change.findViewById(R.id.new_password_two), "246810");
		enterSmsCode(change, R.id.change_btn_get_msgcode, R.id.change_edit_msgCode, "");
		change.findViewById(R.id.confirm).performClick();
		assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
		Person.type(change.findViewById(R.id.new_password_two), "246813");
		Person.watchThreads();
		change.findViewById(R.id.confirm).performClick();
		Person.assertStoppedAtBlankPadding();
	}
}
