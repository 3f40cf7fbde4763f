package com.cn.solvetec.apdu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;

import com.cn.solvetec.Util.ByteHexUtil;
import com.cn.solvetec.bankcard.CardApi;
import com.cn.solvetec.card.NfcCard;
import com.cn.solvetec.mobileplatform.AppConfig;
import com.cn.solvetec.mobileplatform.doCardAction;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The bank card read through the microSD secure element (the native stand-in's simulated card) and
 * an NFC tag. The card commands of BaseCard and NfcCard's AID are blank in the code, so reads stop
 * at the first command.
 */
@RunWith(RobolectricTestRunner.class)
public class CardReadTest {

	@After
	public void removeCard() {
		System.clearProperty("solvetec.card");
	}

	@Test
	public void microSdElementIsFoundAndConnectedUntilTheBlankInitCommand() throws Exception {
		System.setProperty("solvetec.card", new File("../stubs/native/card.txt").getAbsolutePath());
		CardApi.CardFactory.release(); // as Splash does before a read: a failed read leaves the card without its reader
		CardApi card = CardApi.CardFactory.getCard();
		try {
			assertTrue(CardAdapterManager.getCardAdapter() instanceof ScifCardApiV2);
			// the element's reader channel gives the card number and the ATR of the card file
			assertEquals("6217000010001234567F|3B6800005354414E44494E31", ((ApduCommand) card).connectAndRead());
			card.readCardNo();
			fail();
		} catch (StringIndexOutOfBoundsException e) {
			// the blank init command is sent, the card answers 6700, and BaseApdu cuts its resend from ""
		} finally {
			CardApi.CardFactory.release();
		}
	}

	@Test
	public void withoutACardNoNumberIsRead() {
		AppConfig.cardCsn = "-1";
		assertEquals("", doCardAction.readCardCsn());
	}

	@Test
	public void nfcCardIsConnectedAndReleasedWhenItAnswersAnErrorStatus() {
		Tag tag = Tag.createMockTag(new byte[] { 1, 2, 3, 4 }, new int[] { 3 /* IsoDep */ }, new Bundle[] { new Bundle() }, 0);
		NfcCard.connect(tag);
		IsoDep isoDep = ReflectionHelpers.getStaticField(NfcCardReader.class, "isoDep");
		assertTrue(isoDep.isConnected());
		// no application under the SELECT's (blank) AID
		shadowOf(isoDep).setNextTransceiveResponse(ByteHexUtil.hexToBytes("6A82"));
		assertNull(NfcCard.readCardData());
		assertFalse(isoDep.isConnected());
	}
}
