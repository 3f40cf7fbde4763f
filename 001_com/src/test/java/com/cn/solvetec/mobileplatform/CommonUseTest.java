package com.cn.solvetec.mobileplatform;

import static com.cn.solvetec.UI.BankPages.tap;
import static com.cn.solvetec.UI.BankPages.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.cn.solvetec.UI.BankPages;
import com.cn.solvetec.UI.MainViewBankPage;
import com.cn.solvetec.UI.StartApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import bankserver.BankServer;

@RunWith(RobolectricTestRunner.class)
public class CommonUseTest {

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

	private static View box(CommonUse settings, String function) {
		return ((View) text(settings.findViewById(R.id.listview_radio), function).getParent()).findViewById(R.id.listview_checkbox);
	}

	/** The bottom bar's settings: three functions picked from usual.xml's list become the bar's three, each opening its page. */
	@Test
	public void pickedFunctionsMakeTheBottomBar() {
		tap(page.findViewById(R.id.main_bottom_img5));
		CommonUse settings = StartApp.follow(CommonUse.class);
		tap(settings.findViewById(R.id.radio_button_two));
		BankPages.idle();
		tap(box(settings, "账户查询"));
		tap(box(settings, "最新公告"));
		tap(settings.findViewById(R.id.user_common_select));
		assertTrue(settings.isFinishing());

		assertEquals(page, StartApp.follow(MainViewBankPage.class));
		List<String> opened = new ArrayList<String>();
		for (int nav : new int[] {R.id.main_bottom_img2, R.id.main_bottom_img3, R.id.main_bottom_img4}) {
			tap(page.findViewById(nav));
			opened.add(shadowOf(page.getWebView()).getLastLoadedUrl().replace("http://localhost:18080/", ""));
		}
		opened.sort(null);
		assertEquals(Arrays.asList("?notice=1", "?page=notices", "?page=security"), opened);
	}
}
