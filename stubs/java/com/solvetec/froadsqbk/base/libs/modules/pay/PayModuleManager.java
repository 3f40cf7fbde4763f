// Stand-in for the third-party pay module: the payment SDK it would wrap cannot be had here.
// No payment is ever made through it, so it never has a response.
package com.solvetec.froadsqbk.base.libs.modules.pay;

import android.os.Message;

import com.solvetec.froadsqbk.base.libs.modules.pay.models.ModuleResponse;
import com.solvetec.froadsqbk.base.libs.modules.pay.models.PayChannel;

public class PayModuleManager {

    private static PayModuleManager mInstance = null;

    public static synchronized PayModuleManager getInstance() {
        if (mInstance == null) {
            mInstance = new PayModuleManager();
        }
        return mInstance;
    }

    /** The channel's answer carried by a screen's message: none, no payment was made. */
    public ModuleResponse getResponse(PayChannel channel, Message msg) {
        return null;
    }
}
