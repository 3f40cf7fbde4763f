package com.cn.solvetec.UI;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cn.solvetec.mobileplatform.AppConfig;
import com.cn.solvetec.mobileplatform.R;
import com.cn.solvetec.mobileplatform.application.SolvetecAnhuiApplication;
import com.cn.solvetec.mobileplatform.moudel.select.SelectLoginActivity;
import com.karumi.dexter.Dexter;

import dalvik.system.CloseGuard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import bankserver.BankServer;

/**
 * The program's start under Robolectric, as a phone runs it: the Application from the manifest, then
 * each screen that the one before starts, printing what the screens show as they change. Not a test;
 * run it (the bank's stand-in in-process) with
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * Tests reach the login screen with toLogin(), the stand-in running.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private static final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();
    /** The intents of other apps' screens that the app started (the phone would open those apps). */
    public static final List<Intent> outside = new ArrayList<Intent>();
    private static boolean print;
    private static String shown = "";

    @Test
    public void start() throws Exception {
        BankServer server = BankServer.start(BankServer.DEFAULT_PORT, null);
        print = true;
        CloseGuard.setEnabled(false);
        try {
            toLogin();
        } finally {
            print = false;
            server.stop();
        }
    }

    /** The no-card start: SelectLoginActivity's normal login, then Splash; returns the resumed LoginPage. */
    public static LoginPage toLogin() {
        launch(new Intent(RuntimeEnvironment.getApplication(), SelectLoginActivity.class));
        top().findViewById(R.id.select_login).performClick();
        return follow(LoginPage.class);
    }

    /**
     * Starts the screen of the intent in a new task, as the phone starts the app. The JVM keeps the
     * app's static state from an earlier test: it is set back first as a new process has it.
     */
    public static Activity launch(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        SolvetecAnhuiApplication.getInstance2().closeMobileBankModule();
        AppConfig.setConfigLoaded(true);
        SolvetecAnhuiApplication.envConfig = null;
        ((SolvetecAnhuiApplication) app).loadEnvConfig();
        try {
            Field dexter = Dexter.class.getDeclaredField("instance");
            dexter.setAccessible(true);
            dexter.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Dexter.initialize(app);
        screens.clear();
        outside.clear();
        shadowOf(app).clearNextStartedActivities();
        app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        runUntil(() -> top() != null);
        return top();
    }

    /** Runs the app until a screen of that class is on top (returned), or 30 s pass (null). */
    public static <T extends Activity> T follow(Class<T> until) {
        runUntil(() -> until.isInstance(top()));
        return until.isInstance(top()) ? until.cast(top()) : null;
    }

    /** The screen on top, null when every screen has ended. */
    public static Activity top() {
        return screens.isEmpty() ? null : screens.get(screens.size() - 1).get();
    }

    /**
     * Runs the main looper in step with the clock (the app's threads run meanwhile) and starts each
     * screen that the app starts, until done holds or 30 s pass.
     */
    public static boolean runUntil(BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            ActivityController<? extends Activity> below = screens.isEmpty() ? null : screens.get(screens.size() - 1);
            if (next != null && activityClass(next) == null) {
                outside.add(next);
            } else if (next != null) {
                if (below != null) below.pause();
                screens.add(Robolectric.buildActivity(activityClass(next), next).setup());
                if (below != null) end(below);
            } else if (below != null && below.get().isFinishing()) {
                end(below.pause());
                if (top() != null) screens.get(screens.size() - 1).restart().resume();
            }
            show();
            if (done.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    private static void end(ActivityController<? extends Activity> screen) {
        screen.stop();
        if (screen.get().isFinishing()) {
            screen.destroy();
            screens.remove(screen);
        }
    }

    /** The app's screen that the intent names, null for another app's. */
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return intent.getComponent() == null ? null : Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** Prints the top screen's name and visible texts, its dialog and the last toast, when they change. */
    private static void show() {
        if (!print) return;
        StringBuilder s = new StringBuilder(top() == null ? "(no screen)" : top().getClass().getSimpleName());
        if (top() != null) texts(top().getWindow().getDecorView(), s);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) texts(dialog.getWindow().getDecorView(), s.append("\n  dialog:"));
        if (ShadowToast.getTextOfLatestToast() != null) s.append("\n  toast: ").append(ShadowToast.getTextOfLatestToast());
        if (!s.toString().equals(shown)) System.out.println("== " + (shown = s.toString()));
    }

    private static void texts(View v, StringBuilder s) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) s.append(" [").append(((TextView) v).getText()).append(']');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), s);
    }
}
