package com.cn.solvetec.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import com.cn.solvetec.Util.ByteHexUtil;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NdefParserTest {

	@Test
	public void textRecordGivesPayloadTypeAndHexDecodedData() {
		String url = "http://localhost:18080/pay.do?payee=6228&money=10";
		NdefMessage message = new NdefMessage(
				NdefRecord.createTextRecord("en", "Type:0|" + ByteHexUtil.encode(url.getBytes())));
		NfcPayload payload = NfcPayload.parse(NdefParser.parse(message).get(0).getText());
		assertEquals("0", payload.getType());
		assertEquals(url, payload.getData());
		assertEquals("BankBusiness.class", payload.getClassName());
	}

	@Test
	public void mimeTextIsReadWhileEmptyRecordAndPlainTextGiveNoPayload() {
		NdefRecord mime = NdefRecord.createMime("text/plain", "Type:1|6869".getBytes(StandardCharsets.UTF_8));
		assertEquals("hi", NfcPayload.parse(NdefParser.parseRecords(new NdefRecord[] { mime }).get(0).getText()).getData());
		byte[] empty = new byte[0];
		assertTrue(NdefParser.parseRecords(new NdefRecord[] { new NdefRecord(NdefRecord.TNF_UNKNOWN, empty, empty, empty) }).isEmpty());
		assertNull(NfcPayload.parse("hello"));
	}
}
