package com.LorvaLia.GTCUPAPI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cn.solvetec.Util.ByteHexUtil;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GTCUPAPITest {

	private final GTCUPAPI api = new GTCUPAPI();

	@After
	public void removeCard() {
		System.clearProperty("solvetec.card");
	}

	private String transmit(int h, String apdu) {
		byte[] rsp = new byte[512];
		int n = api.SDSCTransmitEx(h, ByteHexUtil.hexToBytes(apdu), 0, apdu.length() / 2, 0, rsp);
		return ByteHexUtil.bytesToHex(rsp).substring(0, 2 * n).toUpperCase();
	}

	/** GET PROCESSING OPTIONS with the PDOL data the card asks for; amount n12 in cents. */
	private String gpo(int h, String amount) {
		return transmit(h, "80A8000023" + "8321" + "26000080" + amount + "000000000000" + "0156"
				+ "0000000000" + "0156" + "150926" + "00" + "12345678");
	}

	@Test
	public void simulatedDeviceAnswersAPaymentFromTheCardFile() {
		System.setProperty("solvetec.card", new File("../stubs/native/card.txt").getAbsolutePath());
		int h = api.SDSCOpenDevHandle("MPAY_SSD.SYS");
		api.SDSCBind(h);
		api.SDSCConnectDev(h, 1);
		byte[] atr = new byte[128];
		assertTrue(api.SDSCResetCard(h, atr) > 1);
		assertEquals(0x3B, atr[0]);

		assertTrue(transmit(h, "00A4040007A000000333010100").endsWith("9000"));
		// within the balance of 100.00 the card approves offline (CID 40), above it asks for online (80)
		assertTrue(gpo(h, "000000000100").contains("9F270140"));
		assertTrue(gpo(h, "000001000000").contains("9F270180"));
		assertEquals("9F7906000000009900" + "9000", transmit(h, "80CA9F7900"));
		assertTrue(transmit(h, "00B2010C00").contains("6217000010001234567D2812"));
		assertEquals("6A83", transmit(h, "00B2030C00"));
		api.SDSCDisconnectDev(h);
		api.SDSCUnbind(h);
		api.SDSCCloseDevHandle(h);
	}

	@Test
	public void withoutACardThereIsNoDevice() {
		assertEquals(0, api.SDSCListDevs("").size());
		try {
			api.SDSCOpenDevHandle("MPAY_SSD.SYS");
			fail();
		} catch (SDSCException e) {
			assertEquals(GTCUPAPI.SDSC_DEV_TIMEOUT_ERROR, e.getReason());
		}
	}
}
