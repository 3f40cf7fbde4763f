// Stand-in for the third-party pay module (AllinPay): the payment SDK it would wrap cannot be had
// here. No payment is made: every payment answers unpaid (payResult=0), unless a test set another
// answer with setPayResult.
package com.solvetec.froadsqbk.base.libs.modules.pay;

import android.os.Bundle;
import android.os.Message;

import com.solvetec.froadsqbk.base.libs.modules.pay.models.AllinPayResponse;
import com.solvetec.froadsqbk.base.libs.modules.pay.models.ModuleResponse;
import com.solvetec.froadsqbk.base.libs.modules.pay.models.PayChannel;
import com.solvetec.froadsqbk.base.libs.views.BaseActivity;
import com.solvetec.froadsqbk.base.libs.views.UIHandlerManger;

import java.util.Map;

public class PayModuleManager {

    private static PayModuleManager mInstance = null;
    private static String payResult = "0";

    public static synchronized PayModuleManager getInstance() {
        if (mInstance == null) {
            mInstance = new PayModuleManager();
        }
        return mInstance;
    }

    /** For a test only: the answer that later payments get ("1" paid). */
    public static void setPayResult(String result) {
        payResult = result;
    }

    /**
     * Pays the page's order (its AllinPay fields). The answer goes to the current screen as the
     * SDK's does, as message THIRD_PAY_ALLI_PAY_FLAG naming the page to go back to: the order's
     * pickupUrl with payResult.
     */
    public void startPay(Map<String, String> payInfo) {
        String url = payInfo.get("pickupUrl");
        Bundle data = new Bundle();
        data.putString("url", url + (url.contains("?") ? "&" : "?") + "payResult=" + payResult);
        Message msg = Message.obtain();
        msg.what = BaseActivity.THIRD_PAY_ALLI_PAY_FLAG;
        msg.setData(data);
        UIHandlerManger.getInstance().postToCurrentUI(msg);
    }

    /** The channel's answer carried by a screen's message. */
    public ModuleResponse getResponse(PayChannel channel, Message msg) {
        return new AllinPayResponse(msg.getData().getString("url"));
    }
}
