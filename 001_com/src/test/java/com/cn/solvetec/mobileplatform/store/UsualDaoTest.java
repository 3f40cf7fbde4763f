package com.cn.solvetec.mobileplatform.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cn.solvetec.mobileplatform.codec.DesCipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UsualDaoTest {

    private static UsualDao.UsualItem item(String number, String name, String show, String delete, String time) {
        UsualDao.UsualItem item = new UsualDao.UsualItem();
        item.number = DesCipher.encryptToHex(number);
        item.name = DesCipher.encryptToHex(name);
        item.type = DesCipher.encryptToHex("1");
        item.url = DesCipher.encryptToHex("?page=" + name);
        item.isShow = DesCipher.encryptToHex(show);
        item.isDelete = DesCipher.encryptToHex(delete);
        item.lastTime = time;
        return item;
    }

    @Test
    public void usualFunctionsAreKeptByNumberAndListedByTheirFlags() {
        UsualDao.database = null; // the handle an earlier test opened on its own file
        UsualDao dao = new UsualDao(RuntimeEnvironment.getApplication());
        assertNull(dao.listActive());
        dao.insert(item("1", "account", "1", "0", "2024-01-01 10:00:00"));
        dao.insert(item("2", "security", "0", "0", "2024-01-02 10:00:00"));
        dao.insert(item("3", "old", "1", "1", "2024-01-03 10:00:00"));
        assertFalse(dao.exists(DesCipher.encryptToHex("4")));

        UsualDao.UsualItem renamed = item("2", "safety", "1", "0", "");
        dao.update(renamed, renamed.number);
        dao.updateShow(DesCipher.encryptToHex("account"), DesCipher.encryptToHex("0"));

        assertTrue(dao.exists(renamed.number));
        UsualDao.UsualItem[] shown = dao.findShown();
        assertEquals(1, shown.length);
        assertEquals("old", DesCipher.decryptFromHex(shown[0].name));
        assertEquals(3, dao.findUsual().length);
        List<UsualDao.UsualItem> active = dao.listActive();
        assertEquals(2, active.size());
        assertEquals("safety", DesCipher.decryptFromHex(active.get(0).name));
        assertEquals("2024-01-02 10:00:00", active.get(0).lastTime);
        assertEquals("account", DesCipher.decryptFromHex(active.get(1).name));
    }
}
