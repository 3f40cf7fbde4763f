package com.lorvalia.hce;

import android.util.Log;

import com.LorvaLia.GTCUPAPI.SDSCException;

import java.util.TimerTask;

final class SdPollTask extends TimerTask {
    private GOTrustmicroSDHandler handler;
    private byte[] buffer;
    int countdown;

    private SdPollTask(GOTrustmicroSDHandler handler) {
        super();
        this.buffer = new byte[256];
        this.handler = handler;
    }

    SdPollTask(GOTrustmicroSDHandler handler, byte ignored) {
        this(handler);
    }

    public final void setCountdown(int count) {
        this.countdown = count;
    }

    @Override
    public final void run() {
        try {
            // Skips the read while handler.busy is set, but the countdown still advances.
            synchronized (handler) {
                if(!handler.busy) {
                    handler.gtcupApi.SDSCGetSDInfo(handler.deviceHandle, this.buffer);
                }
            }

            // 0 polls until failure. For n > 0 the task runs n times; for example, with 3 it sees
            // 3, 2, 1 and cancels on 1. A negative count never reaches 1.
            if(this.countdown != 0) {
                if(this.countdown == 1) {
                    this.cancel();
                }
                else {
                    --this.countdown;
                }
            }

            return;
        }
        catch(SDSCException e) {
            Log.v("GO-Trust HCE", "microSD Polling failed.");
            // A failed read cancels the task, so no further runs follow.
            this.cancel();
            return;
        }
    }
}
