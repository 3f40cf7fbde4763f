package com.cn.solvetec.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Parcelable;
import android.widget.TextView;

import com.cn.solvetec.Util.ByteHexUtil;
import com.cn.solvetec.mobileplatform.AppConfig;
import com.cn.solvetec.mobileplatform.R;
import com.cn.solvetec.mobileplatform.moudel.select.BaseMainActiviy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A tag touched to the phone: the system hands its NDEF text to the dispatcher, which routes it. */
@RunWith(RobolectricTestRunner.class)
public class SolvetecNFCDispatcherTest {

	@After
	public void endNfcLogin() {
		SolvetecNFCDispatcher.loginFlag = "false";
		AppConfig.secureMode = false;
	}

	private static Intent tag(Parcelable... messages) {
		Intent tag = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setType("text/plain");
		return messages.length == 0 ? tag : tag.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, messages);
	}

	@Test
	public void typedTextOpensTheHomeScreenAndThenTheBankPageWithItsData() {
		String url = "http://localhost:18080/pay.do?payee=6228&money=10";
		Intent tag = tag(new NdefMessage(NdefRecord.createMime("text/plain", ("Type:1|" + ByteHexUtil.encode(url.getBytes())).getBytes())));
		assertEquals(SolvetecNFCDispatcher.class.getName(),
				RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(tag, 0).activityInfo.name);
		SolvetecNFCDispatcher dispatcher = Robolectric.buildActivity(SolvetecNFCDispatcher.class, tag).setup().get();

		Intent home = shadowOf(dispatcher).getNextStartedActivity();
		assertEquals(BaseMainActiviy.class.getName(), home.getComponent().getClassName());
		assertEquals("1", home.getStringExtra("Type:"));
		assertEquals(url, home.getStringExtra("Data:"));
		assertTrue(dispatcher.isFinishing());

		// Splash, started by the home screen with these extras, routes them once loaded
		SolvetecNFCDispatcher.dispatchLoginRoute(home, dispatcher, MainViewBankPage.class, LoginPage.class);
		Intent page = shadowOf(dispatcher).getNextStartedActivity();
		assertEquals(MainViewBankPage.class.getName(), page.getComponent().getClassName());
		assertEquals(url, page.getStringExtra("Data:"));
		assertEquals("true", SolvetecNFCDispatcher.loginFlag);
	}

	@Test
	public void tagWithoutPayloadShowsTheNoBankInfoDialogWhoseButtonCloses() {
		SolvetecNFCDispatcher dispatcher = Robolectric.buildActivity(SolvetecNFCDispatcher.class, tag()).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(dispatcher.getString(R.string.froadnfcdispatcher_nobankinfo),
				((TextView) dialog.findViewById(R.id.wait_main_text)).getText().toString());
		dialog.findViewById(R.id.wait_ok_btn).performClick();
		assertTrue(dispatcher.isFinishing());
		assertNull(shadowOf(dispatcher).getNextStartedActivity());
	}
}
