package com.solvetec.froadsqbk.base.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.solvetec.froadsqbk.base.libs.modules.gesturelock.GestureLockSettingActivity;
import com.solvetec.froadsqbk.base.libs.modules.gesturelock.GestureLockState;
import com.solvetec.froadsqbk.base.libs.modules.gesturelock.GestureLockValidateActivity;
import com.solvetec.froadsqbk.base.libs.modules.gesturelock.HeartbeatService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class InactivityLockTest {

    private static Intent nextStarted(GestureLockSettingActivity screen) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            Intent intent = shadowOf(screen).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(100);
        }
        return null;
    }

    @Test
    public void theNextScreenAsksForThePatternAfterFiveMinutesWithoutATouch() throws Exception {
        BaseLib.start();
        GestureLockState state = new GestureLockState("42");
        state.setOrignalGestureLockValue("1478");
        state.save();
        BaseLib.login("42");
        // a screen of the library in front; its first registration asked nothing: the login granted authority
        GestureLockSettingActivity screen = Robolectric.buildActivity(GestureLockSettingActivity.class).setup().get();
        assertNull(shadowOf(screen).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.MINUTES);
        ServiceController<HeartbeatService> service = Robolectric.buildService(HeartbeatService.class).create();
        Thread.sleep(1500);
        assertNull(shadowOf(screen).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.MINUTES);
        Intent validate = nextStarted(screen);
        service.destroy();
        assertEquals(GestureLockValidateActivity.class.getName(), validate.getComponent().getClassName());
    }
}
