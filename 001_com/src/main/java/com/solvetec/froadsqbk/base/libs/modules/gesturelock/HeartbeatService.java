package com.solvetec.froadsqbk.base.libs.modules.gesturelock;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Timer;

/**
 * Runs SocialBankActiveCheckerTask every second while a gesture lock is set for the account.
 */
public class HeartbeatService extends Service {

    private static final long CHECK_PERIOD = 1000L;

    private Timer timer;
    private SocialBankActiveCheckerTask task;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        timer = new Timer();
        task = new SocialBankActiveCheckerTask(this);
        timer.schedule(task, 0, CHECK_PERIOD);
    }

    @Override
    public void onDestroy() {
        task.cancel();
        timer.cancel();
        super.onDestroy();
    }
}
