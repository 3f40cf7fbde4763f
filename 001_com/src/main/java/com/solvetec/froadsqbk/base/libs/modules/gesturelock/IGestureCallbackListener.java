package com.solvetec.froadsqbk.base.libs.modules.gesturelock;

/**
 * What a page asking for a gesture lock is told.
 */
public interface IGestureCallbackListener {

    void onGestureLockSetupDone(byte[] gesturePasswordKey);

    void onGestureLockSetupFail(byte retryLeft);

    void onGestureLockSetupCanceled();

    void onGestureLockVerifyPass();

    void onGestureLockVerifyFail(byte retryLeft);

    void onGestureLockCanceled();
}
