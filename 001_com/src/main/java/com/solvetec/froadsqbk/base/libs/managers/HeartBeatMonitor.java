/*
 * Measures time since the last heartbeat with SystemClock.elapsedRealtime, which keeps counting
 * through deep sleep and ignores wall-clock changes. Each instance, shared through getInstance or
 * built directly, starts its clock at creation, and performHeartBeat resets it.
 */
package com.solvetec.froadsqbk.base.libs.managers;

import android.os.SystemClock;

import com.cn.solvetec.Util.Logger;

/**
 * 心跳监听者
 */
public final class HeartBeatMonitor {

    private static final String TAG = "HeartBeatMonitor";

    private static HeartBeatMonitor instance = null;

    private long lastBeatTime;

    public HeartBeatMonitor() {
        lastBeatTime = SystemClock.elapsedRealtime();
    }

    public static synchronized HeartBeatMonitor getInstance() {
        if (instance == null) {
            instance = new HeartBeatMonitor();
        }
        return instance;
    }

    /**
     * 标记心跳
     */
    public final void performHeartBeat() {
        lastBeatTime = SystemClock.elapsedRealtime();
        Logger.debug(TAG, "performHeartBeatAction : " + lastBeatTime);
    }

    /**
     * 距上次心跳经过的毫秒数，未标记过时为0
     */
    public final long getElapsedTime() {
        // Example: a beat at 2000 and a current reading of 5000 return 3000 ms.
        return lastBeatTime > 0 ? (SystemClock.elapsedRealtime() - lastBeatTime) : 0;
    }
}
