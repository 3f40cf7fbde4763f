package com.cn.solvetec.mobileplatform.moudel.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.cn.solvetec.UI.LoginPage;
import com.cn.solvetec.mobileplatform.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.List;

/** The re-login timeout: a bank screen left in the background longer than the bank's TIMEOUT has its session ended. */
@RunWith(RobolectricTestRunner.class)
public class TimeoutServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Another app comes to the front; the timeout that the bank screen starts then runs. */
    private void leave(ActivityController<LoginPage> bank) {
        ActivityManager.RunningTaskInfo home = new ActivityManager.RunningTaskInfo();
        home.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Home");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(home));
        bank.pause().stop();
        List<Intent> started = shadowOf(app).getAllStartedServices();
        Intent timeout = started.get(started.size() - 1);
        assertEquals(TimeoutService.class.getName(), timeout.getComponent().getClassName());
        Robolectric.buildService(TimeoutService.class, timeout).create().startCommand(0, 1);
    }

    private void waitPastTheTimeout() throws InterruptedException {
        Thread.sleep(800);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aBankScreenLeftLongerThanTheTimeoutIsEndedOneThatComesBackIsNot() throws Exception {
        AppConfig.sessionExpired = false;
        AppConfig.setRequestTimeout(300);
        ActivityController<LoginPage> bank = Robolectric.buildActivity(LoginPage.class,
                new Intent().putExtra("fromActivity", "ValueAddedMainActivity")).setup();
        leave(bank);
        bank.restart().resume();
        waitPastTheTimeout();
        assertFalse(AppConfig.sessionExpired);

        leave(bank);
        waitPastTheTimeout();
        assertTrue(AppConfig.sessionExpired);
    }
}
