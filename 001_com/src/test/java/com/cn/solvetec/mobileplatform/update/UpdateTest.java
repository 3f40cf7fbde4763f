package com.cn.solvetec.mobileplatform.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.cn.solvetec.mobileplatform.AppConfig;
import com.cn.solvetec.mobileplatform.R;
import com.cn.solvetec.mobileplatform.moudel.select.SelectLoginActivity;
import com.cn.solvetec.mobileplatform.moudel.select.SolvetecSelectBaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import bankserver.BankServer;

/**
 * The app update as BaseMainActiviy.checkUpdate runs it. That screen first runs the app-signature
 * check (checkSignMd5), which the native stand-in refuses, so the check starts here behind it, on
 * a screen of the same base class (its update and han).
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    @Rule public TemporaryFolder data = new TemporaryFolder();
    private BankServer bank;
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    @Before
    public void start() throws Exception {
        Field cacheOfAnEarlierTest = AppConfig.class.getDeclaredField("cacheDirectory");
        cacheOfAnEarlierTest.setAccessible(true);
        cacheOfAnEarlierTest.set(null, app.getCacheDir().getAbsolutePath());
        bank = BankServer.start(18080, data.getRoot().toPath());
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void stop() {
        if (bank != null) {
            bank.stop();
        }
    }

    /** The bank offers version 1.0.1 (the app is 1.0.0) as the apk named, of random bytes. */
    private byte[] offer(String apk) throws Exception {
        byte[] bytes = new byte[5000];
        new Random().nextBytes(bytes);
        Files.write(data.getRoot().toPath().resolve(apk), bytes);
        Files.writeString(data.getRoot().toPath().resolve("update.properties"), "version=1.0.1\napk=" + apk + "\nmust=0\nmsg=fixes\n");
        return bytes;
    }

    /** BaseMainActiviy.checkUpdate's steps: the loading dialog, then the check off the main thread. */
    private SelectLoginActivity check(Runnable job, SelectLoginActivity screen) throws Exception {
        screen.update.showLoadingDialog(screen);
        Thread thread = new Thread(job);
        thread.start();
        thread.join();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private SelectLoginActivity check() throws Exception {
        final SelectLoginActivity screen = Robolectric.buildActivity(SelectLoginActivity.class).setup().get();
        return check(() -> screen.update.checkUpdate(screen, screen.han), screen);
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Accepts the offered update and runs the download service that this starts. */
    private void download() throws Exception {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(DownLoadService.class.getName()));
        Robolectric.buildService(DownLoadService.class, started).create().startCommand(0, 1);
    }

    private Notification await(int id, long millis) throws Exception {
        for (long end = System.currentTimeMillis() + millis; notifications.getNotification(id) == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
        return notifications.getNotification(id);
    }

    @Test
    public void anUpdateTheBankOffersIsDownloadedAndItsInstallOffered() throws Exception {
        byte[] apk = offer("bank-1.0.1.apk");
        SelectLoginActivity screen = check();
        assertTrue(shadowOf(dialog()).getTitle().toString().endsWith(screen.getString(R.string.updateutil_update)));
        Path leftover = Files.createDirectories(Path.of(AppConfig.getCacheDirectory(), "updateapk")).resolve("bank-1.0.1.apk");
        Files.write(leftover, new byte[] {1, 2, 3}); // an earlier download's file, not to be resumed
        download();
        assertTrue(screen.isFinishing());
        assertEquals(R.layout.solvetec_notification, notifications.getNotification(1003).contentView.getLayoutId());
        Intent install = shadowOf(await(1004, 20000).contentIntent).getSavedIntent();
        assertNull(notifications.getNotification(1003));
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.cn.solvetec.mobileplatform.fileprovider", install.getData().getAuthority());
        assertArrayEquals(apk, Files.readAllBytes(leftover));
    }

    @Test
    public void aDownloadThatFailsIsReported() throws Exception {
        offer("bank-gone.apk");
        check();
        Files.delete(data.getRoot().toPath().resolve("bank-gone.apk"));
        download();
        Notification failed = await(1005, 20000);
        assertEquals(app.getString(R.string.downloadservice_timeout), failed.extras.getString(Notification.EXTRA_TITLE));
        assertNull(notifications.getNotification(1004));
    }

    @Test
    public void aRefusedAppSignatureOffersNoUpdate() throws Exception {
        offer("bank-1.0.1.apk");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature(new byte[] {1, 2, 3})};
        final SelectLoginActivity screen = Robolectric.buildActivity(SelectLoginActivity.class).setup().get();
        check(() -> screen.update.verifyAppSignature(screen, screen.han, false), screen);
        assertEquals(screen.getString(R.string.basemainactivity_dataexception), shadowOf(dialog()).getMessage().toString());
        assertFalse(screen.update.verifySignature(screen, screen.han));
    }

    @Test
    public void withoutAnUpdateTheMenuOpensAndWithoutTheBankTheNetworkDialogShows() throws Exception {
        SolvetecSelectBaseActivity.isCanClick = false;
        SelectLoginActivity screen = check();
        assertTrue(SolvetecSelectBaseActivity.isCanClick);
        assertFalse(dialog().isShowing());
        bank.stop();
        bank = null;
        check(() -> screen.update.checkUpdate(screen, screen.han), screen);
        assertEquals(screen.getString(R.string.welcome_nonet_message), shadowOf(dialog()).getMessage().toString());
    }

    @Test
    public void thePollNotifiesOnlyOfANewVersion() throws Exception {
        SelectLoginActivity screen = Robolectric.buildActivity(SelectLoginActivity.class).setup().get();
        screen.update.showLoadingDialog(screen);
        UpdateService.threadStarted = false;
        UpdateUtil.updateMsg = "";
        AppConfig.skipUpdateCheck = false;
        AppConfig.sessionTimeout = 300;
        UpdateService poll = Robolectric.buildService(UpdateService.class).create().startCommand(0, 1).get();
        try {
            for (int i = 0; i < 400 && UpdateUtil.updateMsg.isEmpty(); i++) {
                Thread.sleep(50);
            }
            Thread.sleep(100);
            assertNull(notifications.getNotification(1002));
            offer("bank-1.0.1.apk");
            Notification offered = await(1002, 20000);
            assertEquals(String.format(app.getString(R.string.downloadservice_haveupdate), app.getString(R.string.app_name)),
                    offered.extras.getString(Notification.EXTRA_TEXT));
        } finally {
            poll.stopUpdateCheck();
            AppConfig.sessionTimeout = 18000 * 1000;
        }
    }
}
