package com.solvetec.froadsqbk.base.libs.modules.gesturelock;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.solvetec.froadsqbk.base.libs.SQApplication;

/**
 * An account's gesture pattern (LockPatternView.patternToString) and its count of wrong tries.
 * A new state saved for an account clears both.
 */
public class GestureLockState {

    private String accountId;
    private String orignalGestureLockValue;
    private int gestureLockWrongTimes;

    public GestureLockState(String accountId) {
        this.accountId = accountId;
    }

    private static SharedPreferences prefs() {
        return SQApplication.getAppContext().getSharedPreferences("sq_gesture_lock_state", Context.MODE_PRIVATE);
    }

    public static GestureLockState load(String accountId) {
        GestureLockState state = new GestureLockState(accountId);
        SharedPreferences p = prefs();
        state.orignalGestureLockValue = p.getString(accountId + ".value", null);
        state.gestureLockWrongTimes = p.getInt(accountId + ".wrongTimes", 0);
        return state;
    }

    public boolean isSetGestureLock() {
        return !TextUtils.isEmpty(orignalGestureLockValue);
    }

    public String getOrignalGestureLockValue() {
        return orignalGestureLockValue;
    }

    public void setOrignalGestureLockValue(String value) {
        this.orignalGestureLockValue = value;
    }

    public int getGestureLockWrongTimes() {
        return gestureLockWrongTimes;
    }

    public void setGestureLockWrongTimes(int times) {
        this.gestureLockWrongTimes = times;
    }

    public void save() {
        prefs().edit().putString(accountId + ".value", orignalGestureLockValue)
                .putInt(accountId + ".wrongTimes", gestureLockWrongTimes).commit();
    }
}
