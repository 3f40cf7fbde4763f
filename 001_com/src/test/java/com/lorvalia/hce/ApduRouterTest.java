package com.lorvalia.hce;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ApduRouterTest {

	@Test
	public void selectsAreAnsweredFromStoredResponsesOnlyWhileAcceleratorIsOn() throws Exception {
		ApduRouter router = new ApduRouter();
		byte[] ppse = { 0, (byte) 0xA4, 4, 0, 14, '2', 'P', 'A', 'Y', '.', 'S', 'Y', 'S', '.', 'D', 'D', 'F', '0', '1', 0 };
		byte[] aid = { 0, (byte) 0xA4, 4, 0, 7, (byte) 0xA0, 0, 0, 3, 0x33, 1, 1 };
		byte[] gpo = { (byte) 0x80, (byte) 0xA8, 0, 0, 2, (byte) 0x83, 0 };
		PbocAcceleratorSettings.enabled = true;
		try {
			byte[] ppseAnswer = router.getSelectedResponse(ppse);
			assertNotNull(ppseAnswer);
			assertNotSame(ppseAnswer, router.getSelectedResponse(aid));
			assertNotNull(router.getSelectedResponse(aid));
			assertNull(router.getSelectedResponse(gpo));
		} finally {
			PbocAcceleratorSettings.enabled = false;
		}
		assertNull(router.getSelectedResponse(ppse));
	}
}
