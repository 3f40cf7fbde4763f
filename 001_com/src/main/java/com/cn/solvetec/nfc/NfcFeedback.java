/*
 * Plays a short sound and then vibrates as feedback. load must be called first: it stores the
 * vibrator and a one-stream SoundPool in static fields, releasing any earlier pool. play then
 * reads those fields on a new thread.
 */
package com.cn.solvetec.nfc;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;

import com.cn.solvetec.Util.Logger;
import com.cn.solvetec.Util.config;

public class NfcFeedback {

    private final static String tag = config.LOG_TAG;
    private static SoundPool soundPool;
    private static int soundId;
    private static Vibrator vibrator;

    public void play() {
        new Thread(playTask).start();
    }

    /**
     * Waits 500 ms, plays the loaded sound once at full volume and waits another 500 ms. It then
     * vibrates off 100, on 400, off 100, on 400 ms, and -1 means no repeat.
     */
    public static Runnable playTask = new Runnable() {
        public void run() {
            try {
                Thread.sleep(500);
                Logger.error(tag, "--------------play----------");
                soundPool.play(soundId, 1, 1, 0, 0, 1);
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            long[] pattern = {100, 400, 100, 400}; // 停止 开启 停止 开启
            vibrator.vibrate(pattern, -1);
        }
    };


    public void load(Context context, int soundId_, int srcQuality_) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (soundPool != null) {
            soundPool.release();
        }
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, srcQuality_);
        soundId = soundPool.load(context, soundId_, 1);
    }

}
