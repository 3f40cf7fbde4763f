/*
 * Timer task that watches app activity and triggers gesture validation through GestureLockManager.
 * Each run marks validation pending whenever the app is in the background. When HeartBeatMonitor's
 * elapsed time is 300000 or more, it requires gesture authority and, if the manager then reports
 * validation as required, shows the validation screen through the held HeartbeatService.
 */
package com.solvetec.froadsqbk.base.libs.modules.gesturelock;

import com.solvetec.froadsqbk.base.libs.SQApplication;
import com.solvetec.froadsqbk.base.libs.managers.HeartBeatMonitor;
import com.cn.solvetec.Util.Logger;

import java.util.TimerTask;

public class SocialBankActiveCheckerTask extends TimerTask {

    private HeartbeatService heartbeatService;

    public SocialBankActiveCheckerTask(HeartbeatService service) {
        heartbeatService = service;
    }

    /**
     * Drops the service reference, so a cancelled task no longer holds the service.
     */
    @Override
    public boolean cancel() {
        heartbeatService = null;
        return super.cancel();
    }

    @Override
    public void run() {
        GestureLockManager gestureLockManager = GestureLockManager.getModuleManager();
        if (gestureLockManager != null) {
            long elapseTime = HeartBeatMonitor.getInstance().getElapsedTime();
            Logger.debug("SocialBankActiveCheckerTask", "elapsedTime is " + elapseTime);
            boolean isAppInForeground = SQApplication.getApp().isAppOnForeground();
            Logger.debug("SocialBankActiveCheckerTask", "Current app is in foreground:" + isAppInForeground);
            // This background check is independent of the elapsed time and runs on every tick.
            if (!isAppInForeground) {
                gestureLockManager.markValidationPending();
            }
            if (elapseTime >= 300000L) {
                // 长时间未操作应用时要求手势验证
                gestureLockManager.requireGestureAuthority();
                Logger.debug("SocialBankActiveCheckerTask", "Gesture lock is required " + gestureLockManager.isGestureLockValidationRequired());
                if (gestureLockManager.isGestureLockValidationRequired()) {
                    gestureLockManager.showGestureValidation(heartbeatService);
                }
            }
        }
    }
}
