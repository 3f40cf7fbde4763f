package com.cn.solvetec.UI;

import static com.cn.solvetec.UI.BankPages.await;
import static com.cn.solvetec.UI.BankPages.icon;
import static com.cn.solvetec.UI.BankPages.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.solvetec.Util.CookieHolder;
import com.cn.solvetec.mobileplatform.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import bankserver.BankServer;

@RunWith(RobolectricTestRunner.class)
public class MainViewBankPageTest {

	private BankServer bank;
	private MainViewBankPage page;

	@Before
	public void start() throws Exception {
		bank = BankServer.start(18080, null);
		page = BankPages.open(bank);
	}

	@After
	public void stop() {
		bank.stop();
	}

	private void back() {
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * The login's welcome on the note page; bank.xml's "Bank" page: four icons with the package's
	 * images; the type-3 icon stacks bank.xml's "More" page, whose pages show above it; back closes
	 * the page, then the "More" page.
	 */
	@Test
	public void menuIsBuiltFromBankXml() throws Exception {
		assertEquals("欢迎您，张三", ((TextView) page.findViewById(R.id.note_userinfo_context)).getText().toString());
		ViewGroup frame = page.findViewById(R.id.main_frame_layout);
		for (String label : new String[] {"账户查询", "登录密码修改", "支付密码修改", "更多服务"}) {
			assertNotNull(label, text(frame, label));
		}
		ImageView image = ((View) text(frame, "账户查询").getParent()).findViewById(R.id.ItemImage);
		assertTrue(image.getDrawable().getCurrent() instanceof BitmapDrawable);

		icon(page, "更多服务");
		assertEquals(2, frame.getChildCount());
		assertNotNull(text(frame.getChildAt(1), "解除绑定"));
		assertEquals("http://localhost:18080/Uniform.do?page=notices", BankPages.showPage(page, "公告"));
		ViewGroup over = (ViewGroup) frame.getParent();
		assertTrue(over.indexOfChild(page.getWebContainer()) > over.indexOfChild(frame));
		back();
		assertFalse(page.getWebContainer().isShown());
		assertEquals(2, frame.getChildCount());
		back();
		assertEquals(1, frame.getChildCount());
		assertNull(text(frame, "解除绑定"));
	}

	/** A type-1 icon loads the bank's page with the session cookie; the stand-in answers it with the customer's account; the page shows when loaded. */
	@Test
	public void urlIconLoadsItsPageWithTheSessionCookie() throws Exception {
		String url = BankPages.showPage(page, "账户查询");
		assertEquals("http://localhost:18080/Uniform.do?page=account", url);
		String cookie = shadowOf(page.getWebView()).getLastAdditionalHttpHeaders().get("Cookie");
		assertEquals(CookieHolder.CookieHelper.getCookie(), cookie);
		HttpURLConnection get = (HttpURLConnection) new URL(url).openConnection();
		get.setRequestProperty("Cookie", cookie);
		assertTrue(new String(get.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("张三"));
		assertTrue(page.getWebContainer().isShown());
		assertFalse(page.getLoadingLayout().isShown());
	}

	/** A payee's tag (type 0) handed to the open page: without the card's number no payment page loads, and the page says why. */
	@Test
	public void payeeTagWithoutTheCardNumberLoadsNoPage() {
		String shown = BankPages.js(page);
		page.onNewIntent(new Intent().putExtra("Type:", "0").putExtra("Data:", "http://localhost:18080/pay.do?payee=6228"));
		BankPages.idle();
		assertEquals(page.getString(R.string.froadnfcdispatcher_sdcardnumbererror), ShadowToast.getTextOfLatestToast());
		assertEquals(shown, BankPages.js(page));
	}

	/** A type-2 icon checks the session with the bank, then starts its ActivityTable screen with the icon's check. */
	@Test
	public void activityIconStartsChangePasswordInALiveSession() throws Exception {
		icon(page, "登录密码修改");
		Intent started = await(() -> shadowOf(page).getNextStartedActivity());
		assertEquals(ChangePassword.class.getName(), started.getComponent().getClassName());
		assertEquals("login", started.getStringExtra("check"));
	}

	/** When the bank answers that the session is gone (SESSION: RESPCODE 1), the icon logs out to LoginPage. */
	@Test
	public void activityIconLogsOutWhenTheBankEndedTheSession() throws Exception {
		page.logout();
		icon(page, "支付密码修改");
		Intent started = await(() -> shadowOf(page).getNextStartedActivity());
		assertEquals(LoginPage.class.getName(), started.getComponent().getClassName());
		assertEquals(page.getString(R.string.docardaction_loginagain), ShadowToast.getTextOfLatestToast());
	}
}
