package com.solvetec.froadsqbk.base.libs.modules.gesturelock;

/**
 * What a page asking for a gesture lock is told. GestureLockManager.gotoSetGestureLock runs it as
 * the setting's pending action, once the pattern is set.
 */
public interface IGestureCallbackListener extends Runnable {

    default void run() {
        onGestureLockSetupDone(null);
    }

    void onGestureLockSetupDone(byte[] gesturePasswordKey);

    void onGestureLockSetupFail(byte retryLeft);

    void onGestureLockSetupCanceled();

    void onGestureLockVerifyPass();

    void onGestureLockVerifyFail(byte retryLeft);

    void onGestureLockCanceled();
}
