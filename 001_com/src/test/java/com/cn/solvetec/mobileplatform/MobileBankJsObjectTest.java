package com.cn.solvetec.mobileplatform;

import static com.cn.solvetec.UI.BankPages.await;
import static com.cn.solvetec.UI.BankPages.js;
import static com.cn.solvetec.UI.BankPages.prompt;
import static com.cn.solvetec.UI.BankPages.tap;
import static com.cn.solvetec.UI.BankPages.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.PopupWindow;

import com.cn.solvetec.UI.BankPages;
import com.cn.solvetec.UI.MainViewBankPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import bankserver.BankServer;

/** Payments that the bank's pages ask for: the password on the secure keypad, then the signature (no card here). */
@RunWith(RobolectricTestRunner.class)
public class MobileBankJsObjectTest {

	private BankServer bank;
	private MainViewBankPage page;

	@Before
	public void showAccountPage() throws Exception {
		bank = BankServer.start(18080, null);
		page = BankPages.open(bank);
		BankPages.showPage(page, "账户查询");
	}

	@After
	public void stop() {
		bank.stop();
	}

	/** The keypad that the call opened; digits typed on its keys. */
	private static PopupWindow keypad(String digits) {
		PopupWindow keypad = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(keypad.isShowing());
		for (char digit : digits.toCharArray()) {
			tap(text(keypad.getContentView(), String.valueOf(digit)));
		}
		return keypad;
	}

	private static void ok(PopupWindow keypad) {
		tap(keypad.getContentView().findViewWithTag(12));
	}

	/** paySign: an empty password is refused on the keypad; a password goes to the card to sign, and with no card the page gets "NULL". */
	@Test
	public void paySignTakesThePasswordAndAsksTheCardToSign() {
		prompt(page, "nativeMethodName=paySign&token=20240101&money=100.00&payer=6228480000000000018&payee=6228480000000000026&data=d&min=6&max=6&type=1&funName=signed");
		PopupWindow keypad = keypad("");
		ok(keypad);
		assertEquals(page.getString(R.string.jsobject_pwderrorempty), ShadowToast.getTextOfLatestToast());
		assertTrue(keypad.isShowing());
		keypad("246802");
		ok(keypad);
		assertFalse(keypad.isShowing());
		assertEquals("javascript:window.signed('NULL')", js(page));
	}

	/** payNoCard checks the password's length before it signs. */
	@Test
	public void payNoCardRefusesAPasswordOfTheWrongLength() {
		prompt(page, "nativeMethodName=payNoCard&token=20240101&money=100.00&payer=p&payee=q&data=d&min=6&max=6&type=1&funName=signed&smsid=1&sms=135790");
		PopupWindow keypad = keypad("2468");
		ok(keypad);
		assertEquals("密码长度应为6", ShadowToast.getTextOfLatestToast());
		assertTrue(keypad.isShowing());
	}

	/** payDebit: the password is taken, and after the wait the page gets "FF". */
	@Test
	public void payDebitTakesThePassword() throws Exception {
		prompt(page, "nativeMethodName=payDebit&payAccount=6228480000000000018&debAccount=6228480000000000026&amount=100.00&funName=paid");
		ok(keypad("246802"));
		assertEquals("javascript:window.paid('FF')", await(() -> js(page).contains("paid") ? js(page) : null));
	}
}
