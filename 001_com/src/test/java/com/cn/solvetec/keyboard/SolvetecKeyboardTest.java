package com.cn.solvetec.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SolvetecKeyboardTest {

	/** Presses keys by the tags PswdKeyboard gives them: digits 0-8 and 11 on the number pad,
	 * letters 0-19 and 22-27 on the letter pad (from key 20 on, two higher). */
	@Test
	public void pressedKeysMakeThePasswordThatPinEncryptGivesBack() {
		SolvetecKeyboard kb = new SolvetecKeyboard();
		String keys = kb.initKeyboard(6, 6);
		assertEquals(68, keys.length());
		for (char c : "2580".toCharArray()) {
			int i = keys.indexOf(c);
			kb.keyClickIndex(i == 9 ? 11 : i);
		}
		assertEquals(-8, kb.keyClickIndex(10)); // back drops the 0
		int x = keys.substring(10, 36).indexOf('X');
		assertEquals(4, kb.engKeyClickIndex(x < 20 ? x : x + 2));
		assertEquals(5, kb.BigEngKeyClickIndex(0));
		assertEquals(6, kb.specialCharClickIndex(keys.indexOf('#') - 36));
		assertEquals(-2, kb.keyClickIndex(0)); // six is the most
		assertEquals(-9, kb.keyClickIndex(12));

		PswdEntity entity = kb.getPassEntity();
		assertEquals(6, entity.getCurrentIndex());
		assertFalse(new String(entity.getPassword()).startsWith("258"));
		assertEquals("258xQ#", kb.pinEncrypt(entity));
		assertTrue(kb.isEqualPass(entity, kb.getPassEntity()));
	}
}
