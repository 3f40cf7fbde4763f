package com.cn.solvetec.mobileplatform.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.cn.solvetec.mobileplatform.codec.DesCipher;

@RunWith(RobolectricTestRunner.class)
public class VersionDaoTest {

	@Test
	public void webUiVersionIsStoredPerTypeUnderItsHex() {
		VersionDao.database = null; // an earlier test's start leaves its handle open: this app's own database, as a new process has
		VersionDao dao = new VersionDao(RuntimeEnvironment.getApplication());
		String card = DesCipher.encryptToHex("1");
		assertEquals("-1", dao.getVersion(card));
		assertFalse(dao.exists(card));

		VersionDao.VersionInfo info = new VersionDao.VersionInfo();
		info.type = card;
		info.versionName = DesCipher.encryptToHex("webui");
		info.version = DesCipher.encryptToHex("5");
		dao.insert(info);
		info.version = DesCipher.encryptToHex("6");
		dao.update(info, card);

		assertTrue(dao.exists(card));
		assertEquals("6", DesCipher.decryptFromHex(dao.getVersion(card)));
		assertEquals("-1", dao.getVersion(DesCipher.encryptToHex("2")));
	}
}
