package com.cn.solvetec.anhui.util.hce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.cn.solvetec.Util.ByteHexUtil;
import com.cn.solvetec.mobileplatform.R;
import com.lorvalia.hce.GOTrustmicroSDHandler;
import com.lorvalia.hce.LorvaLiaHCEmicroSDService;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A reader talking to the HCE service, switched on and linked to the microSD card on the test screen. */
@RunWith(RobolectricTestRunner.class)
public class HceTestActivityTest {

	private static final String SELECT_PPSE = "00A404000E325041592E5359532E444446303100";
	private static final String SELECT_DEBIT = "00A4040008A00000033301010100";
	private static final String READ_RECORD_1 = "00B2010C00";

	private HceTestActivity screen;
	private LorvaLiaHCEmicroSDService service;

	@Before
	public void startService() {
		service = Robolectric.setupService(LorvaLiaHCEmicroSDService.class);
	}

	@After
	public void removeCard() {
		System.clearProperty("solvetec.card");
		GOTrustmicroSDHandler.getInstance().disablemicroSDPolling();
	}

	private String send(String apdu) {
		return ByteHexUtil.bytesToHex(service.processCommandApdu(ByteHexUtil.hexToBytes(apdu), null)).toUpperCase();
	}

	private void click(int id) {
		screen.findViewById(id).performClick();
	}

	private String log() {
		ListAdapter entries = ((ListView) screen.findViewById(R.id.listView)).getAdapter();
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < entries.getCount(); i++) {
			text.append(entries.getItem(i)).append('\n');
		}
		return text.toString();
	}

	@Test
	public void readerReachesTheMicroSdCardWhileTheScreenLinksItAndHceIsOn() {
		System.setProperty("solvetec.card", new File("../stubs/native/card.txt").getAbsolutePath());
		final File microSd = new File(RuntimeEnvironment.getApplication().getCacheDir(), "microsd/Android/data/app/files");
		// A phone with the microSD card in: its storage is the second external files directory.
		new GOTrustmicroSDHandler() {
			{
				attachBaseContext(RuntimeEnvironment.getApplication());
			}

			@Override
			public File[] getExternalFilesDirs(String type) {
				return new File[] { getExternalFilesDir(type), microSd };
			}
		}.onCreate();
		GOTrustmicroSDHandler.getInstance().setLogEnable(true);
		screen = Robolectric.setupActivity(HceTestActivity.class);

		assertEquals("6FFF", send(SELECT_PPSE));
		click(R.id.enable_hce);
		assertEquals("6FFE", send(SELECT_PPSE));
		click(R.id.connect_sd);
		assertTrue(log().contains("SDSCResetCard ok. Atr:3b 68"));
		assertTrue(send(SELECT_PPSE).matches("6F.*A000000333010101.*9000"));
		assertTrue(send(SELECT_DEBIT).matches("6F.*9F3818.*9000"));
		assertTrue(send(READ_RECORD_1).matches("70.*6217000010001234567D2812.*9000"));
		assertTrue(log().contains("R-APDU: 70 "));

		click(R.id.disconnect_sd);
		assertEquals("6FFE", send(READ_RECORD_1));
		click(R.id.enable_hce);
		assertEquals("6FFF", send(SELECT_PPSE));
	}

	@Test
	public void withoutAMicroSdTheLinkStaysOffAndOnlyTheDeviceInfoIsAnswered() {
		screen = Robolectric.setupActivity(HceTestActivity.class);
		click(R.id.enable_hce);
		click(R.id.connect_sd);
		assertTrue(log().contains("No HCE microSD Found!"));
		assertEquals("6FFE", send(SELECT_PPSE));
		// SELECT of the service's own AID GT.HCE.APP01: the phone's info, tag-length-value
		assertTrue(send("00A404000C47542E4843452E415050303100").matches("400C47542E4843452E415050303141.*9000"));
	}
}
