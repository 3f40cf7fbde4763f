package com.cn.solvetec.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.cn.solvetec.mobileplatform.R;
import com.cn.solvetec.mobileplatform.moudel.select.SelectLoginActivity;
import com.cn.solvetec.page.PageContainer;
import com.karumi.dexter.DexterActivity;
import com.solvetec.froadsqbk.base.libs.configurations.CommonConstants;
import com.solvetec.froadsqbk.base.libs.persistance.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.TreeSet;

import bankserver.BankServer;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /** The Application's start ran the base library's module bus (its version step), then the screens. */
    @Test
    public void startLoadsTheBanksWebUiAndShowsTheLoginScreen() throws Exception {
        assertEquals(CommonConstants.SDK_VERSION_3_1_0, PreferenceManager.getSocialBankSDKVersion());
        PageContainer.pages.clear();
        BankServer server = BankServer.start(18080, null);
        try {
            assertNotNull(StartApp.toLogin());
        } finally {
            server.stop();
        }
        assertEquals("[Bank, More]", new TreeSet<String>(PageContainer.pages.keySet()).toString());
    }

    @Test
    public void withTheBankDownTheStartToastsAndExits() {
        StartApp.launch(new Intent(RuntimeEnvironment.getApplication(), SelectLoginActivity.class));
        StartApp.top().findViewById(R.id.select_login).performClick();
        assertTrue(StartApp.runUntil(() -> StartApp.top() == null));
        assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fromTheLauncherItAsksForStorageAndWithoutACardShowsTheExitDialog() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        StartApp.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertNotNull(StartApp.follow(DexterActivity.class));
        assertTrue(StartApp.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("对不起，您还不是本行的客户，请联系开户行", shadowOf(exit).getMessage());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(StartApp.runUntil(() -> StartApp.top() == null));
    }
}
