package com.solvetec.froadsqbk.base.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.solvetec.froadsqbk.base.libs.modules.gesturelock.GestureAccount;
import com.solvetec.froadsqbk.base.libs.modules.gesturelock.GestureLockManager;
import com.solvetec.froadsqbk.base.libs.modules.gesturelock.GestureLockSettingActivity;
import com.solvetec.froadsqbk.base.libs.modules.gesturelock.GestureLockState;
import com.solvetec.froadsqbk.base.libs.modules.gesturelock.GestureLockValidateActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GestureLockTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> done = new ArrayList<String>();
    private final Runnable pending = new Runnable() {
        @Override public void run() { done.add("run"); }
    };

    @Before
    public void startAndLogin() throws Exception {
        BaseLib.start();
        BaseLib.login("42");
    }

    private String prompt(android.app.Activity screen) {
        return ((TextView) screen.findViewById(R.id.sq_base_gesture_prompt_textview)).getText().toString();
    }

    @Test
    public void patternIsSetByDrawingItTwice() {
        android.app.Activity page = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        GestureLockManager.getModuleManager().gotoSetGestureLock(page, pending);
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(GestureLockSettingActivity.class.getName(), started.getComponent().getClassName());
        GestureLockSettingActivity screen = Robolectric.buildActivity(GestureLockSettingActivity.class, started).setup().get();
        BaseLib.idle();
        android.view.View view = screen.findViewById(R.id.sq_base_gesture_lock_view);

        BaseLib.draw(screen, view, 1, 2, 3);
        assertEquals(app.getString(R.string.sq_base_gesture_set_lack_point_prompt), prompt(screen));
        BaseLib.draw(screen, view, 1, 2, 3, 6);
        assertEquals(app.getString(R.string.sq_base_gesture_second_set_prompt), prompt(screen));
        BaseLib.draw(screen, view, 1, 2, 3, 5);
        assertEquals(app.getString(R.string.sq_base_gesture_set_not_match_prompt), prompt(screen));
        BaseLib.draw(screen, view, 1, 2, 3, 6);
        BaseLib.draw(screen, view, 1, 2, 3, 6);

        assertEquals("1236", GestureLockState.load("42").getOrignalGestureLockValue());
        assertEquals("[run]", done.toString());
        assertTrue(screen.isFinishing());
    }

    private GestureLockValidateActivity validateScreenFor(String pattern) {
        GestureLockState state = new GestureLockState("42");
        state.setOrignalGestureLockValue(pattern);
        state.save();
        GestureLockManager manager = GestureLockManager.getModuleManager();
        manager.requireGestureAuthority();
        manager.setGestureLockPendingRunnable(pending);
        GestureLockValidateActivity screen = Robolectric.buildActivity(GestureLockValidateActivity.class).setup().get();
        BaseLib.idle();
        return screen;
    }

    @Test
    public void rightPatternRunsThePendingActionAndTheBackButtonGrantsNothing() {
        GestureLockValidateActivity screen = validateScreenFor("1478");
        android.view.View view = screen.findViewById(R.id.sq_base_gesture_lock_view);
        screen.findViewById(R.id.nav_left_btn).performClick();
        assertFalse(GestureLockManager.getModuleManager().isGestureAuthorityDone());

        BaseLib.draw(screen, view, 1, 4, 7, 9);
        assertEquals(app.getString(R.string.sq_base_wrong_gesture_prompt, 4), prompt(screen));
        assertEquals(1, GestureLockState.load("42").getGestureLockWrongTimes());
        BaseLib.draw(screen, view, 1, 4, 7, 8);
        assertTrue(GestureLockManager.getModuleManager().isGestureAuthorityDone());
        assertEquals("[run]", done.toString());
        assertEquals(0, GestureLockState.load("42").getGestureLockWrongTimes());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void fiveWrongPatternsLogOutAndOpenTheLoginPage() {
        GestureLockValidateActivity screen = validateScreenFor("1478");
        android.view.View view = screen.findViewById(R.id.sq_base_gesture_lock_view);
        for (int i = 0; i < 5; i++) {
            BaseLib.draw(screen, view, 1, 2, 3, 6);
        }
        assertFalse(GestureLockState.load("42").isSetGestureLock());
        assertEquals(null, GestureAccount.load().getAccountId());
        assertEquals("[]", done.toString());

        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("Dialog");
        ((android.app.AlertDialog) dialog.getDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        BaseLib.idle();
        Intent login = shadowOf(screen).getNextStartedActivity();
        assertEquals("http://localhost:18080/sq/login.html?returnUrl=setGesturePwd",
                login.getStringExtra("com.solvetec.froadsqbk.base.libs.views.ValueAddedStandardMainActivity.INTENT_WEBVIEW_LOAD_DEFAULT_URL"));
        assertTrue(screen.isFinishing());
    }
}
