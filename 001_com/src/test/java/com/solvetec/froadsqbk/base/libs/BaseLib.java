package com.solvetec.froadsqbk.base.libs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.karumi.dexter.Dexter;
import com.solvetec.froadsqbk.base.libs.managers.ModuleEvent;
import com.solvetec.froadsqbk.base.libs.managers.ModulesManager;
import com.solvetec.froadsqbk.base.libs.views.UIHandlerManger;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** Starts the base library as the host Application does, with the singletons of an earlier test dropped. */
final class BaseLib {

    static void start() throws Exception {
        Field bus = ModulesManager.class.getDeclaredField("mInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        UIHandlerManger.getInstance().mActiveUIList.clear();
        Field dexter = Dexter.class.getDeclaredField("instance");
        dexter.setAccessible(true);
        dexter.set(null, null);
        Dexter.initialize(RuntimeEnvironment.getApplication());
        WXAPIFactory.setWXAppInstalled(false);
        SQApplication.createSQApplication(RuntimeEnvironment.getApplication(), new SQApplication());
        SQApplication.getApp().startAppService();
    }

    /** The page tells the modules who logged in (event 6). */
    static void login(String accountId) {
        Map<String, String> account = new HashMap<String, String>();
        account.put("uniqueAccount", "user" + accountId);
        account.put("uniqueAccountId", accountId);
        ModulesManager.getInstance().handleModuleEvent(new ModuleEvent(6, account));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    /** Draws the cells (1-9, row by row) on the view with one stroke, through the activity's touch dispatch. */
    static void draw(Activity activity, View view, int... cells) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= cells.length; i++) {
            int cell = cells[Math.min(i, cells.length - 1)] - 1;
            float x = at[0] + (cell % 3 + 0.5f) * view.getWidth() / 3;
            float y = at[1] + (cell / 3 + 0.5f) * view.getHeight() / 3;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(t, t + i * 20, action, x, y, 0);
            activity.dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
    }
}
