package com.cn.solvetec.mobileplatform.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DesCipherTest {

	@Test
	public void storedValuesRoundTripAndMatchByTheirHex() {
		String hex = DesCipher.encryptToHex("登录 login");
		assertNotEquals("登录 login", hex);
		assertEquals("登录 login", DesCipher.decryptFromHex(hex));
		// Rows and preferences are looked up by the hex of the plain value, so it must not vary.
		assertEquals(hex, DesCipher.encryptToHex("登录 login"));
		assertEquals("", DesCipher.decryptFromHex(DesCipher.encryptToHex("")));
	}
}
